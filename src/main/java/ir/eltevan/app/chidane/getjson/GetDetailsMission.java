/*
 * Fetches one order's delivery details from the server, caches the JSON response in a file named
 * after the order id, and fills the details screen from that cached file. The constructor starts
 * the request right away. On success the cache is written, and the screen is then rendered either
 * through the GetJson background task or directly from the file, depending on whether a cache file
 * already existed and whether the device is online. Each failure callback renders any existing
 * cache and offers a retry snackbar. Every render goes through getFromSdCard and ReadJson, which
 * rebuild the shared G.item_boughts product list and set text on DetailsMissionActivity.Ui views.
 * The class also holds an image fade-in listener and a menu list adapter that opens a web view
 * screen.
 */
package ir.eltevan.app.chidane.getjson;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.eltevan.app.chidane.activity.DetailsMissionActivity;
import ir.eltevan.app.chidane.activity.WebViewMenuActivity;
import ir.eltevan.app.chidane.adapter.AdapterBought;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.HelperCalendar;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.FormatNumberHelper;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetNavigationDrawer;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemBought;
import ir.eltevan.app.chidane.service.ItemMenuPart2;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetDetailsMission {
    /**
     * Order id placed into the request path; it is assigned only in the constructor.
     */
    private int IdOrder;
    /**
     * Cache file name relative to G.DIR_FILE_JSON; for example, id 42 gives DetailsMission42.dll.
     * The request callbacks and GetJson both use it, so it must be set before getApi runs.
     */
    private String sdPath;
    /**
     * Latest successful response. It is stored just before GetJson starts because doInBackground
     * reads this field rather than its parameters.
     */
    JSONObject ResponseJson;
    /**
     * Shared by every instance. GregorianToPersian stores the converted date inside it and
     * toString reads it back, so each conversion must be followed directly by its own toString.
     */
    private static HelperCalendar jCal = new HelperCalendar();

    /**
     * sdPath is assigned before getApi because the response handler builds its File from it as
     * soon as it is created.
     */
    public GetDetailsMission(int id) {
        this.sdPath = "DetailsMission" + id + ".dll";
        G.item_boughts.clear();
        IdOrder = id;
        getApi();
    }

    /**
     * Sends an authenticated GET for this order's details. The login token saved under
     * INFOLOGIN/pk is copied into G.cookie and added as a secure application cookie to a
     * persistent cookie store. Shop id and device type headers are attached to the client. The
     * snackbar's refresh action calls this method again.
     */
    public void getApi() {

        // With no saved login the default "" is used, so the cookie is sent with an empty value.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient CLinet = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        CLinet.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop.example");
        newCookie.setPath("/");
        newCookie.setSecure(true);
        myCookieStore.addCookie(newCookie);
        CLinet.addHeader("shopid", Urls.SHOP_ID);
        CLinet.addHeader("device", Urls.DEVICE_TYPE);
        CLinet.get("https://shop.example/api/Delivery/" + IdOrder + "/orderdetail", new JsonHttpResponseHandler() {
            // Built once per request from sdPath. exists() is checked again in each callback, so
            // it sees files written after the request started.
            File file = new File(G.DIR_FILE_JSON + sdPath);

            @Override
            public void onStart() {
                // Offline with a cache: the screen is filled from the file immediately, while the
                // request still runs and may fill it again later.
                if (file.exists() == true && G.checkOnlineState() == false) {
                    getFromSdCard(sdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The progress dialog is dismissed before anything is rendered.
                CustomProgress.Stop();
                // The cache is written with the new response before the branch below checks
                // whether the file exists.
                G.createCacheFile(G.context, sdPath, response.toString());
                // No cache file: the field is set first, then GetJson writes the cache off the UI
                // thread and renders from it in onPostExecute.
                if (file.exists() == false) {
                    ResponseJson = response;
                    new GetJson().execute(response);
                } else if (file.exists() == true && G.checkOnlineState() == true) {
                    getFromSdCard(sdPath);
                }
            }

            // All three failure overloads do the same thing: render the cache if one exists, then
            // show a retry snackbar over the current activity's decor view.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists() == true) {
                    getFromSdCard(sdPath);
                }
                showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists() == true) {
                    getFromSdCard(sdPath);
                }
                showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists() == true) {
                    getFromSdCard(sdPath);
                }
                showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Reads the cached file, parses it and hands it to ReadJson. A parse failure is only logged,
     * and the screen keeps whatever it showed before.
     */
    private void getFromSdCard(String FileName) {
        try {
            File file = new File(G.DIR_FILE_JSON + FileName);
            String response = G.readFile(file);
            JSONObject jsonObject = new JSONObject(response);
            ReadJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the details screen from one object with order, payment, customer and products members.
     * G.item_boughts is rebuilt first, then each text view is set. Any JSONException skips the
     * remaining fields, but the adapter at the end is still attached, so the products read so far
     * are shown.
     */
    private void ReadJson(JSONObject response) {
        // Cleared here as well because one request can render twice (cache first, then fresh
        // data), which would otherwise duplicate rows.
        G.item_boughts.clear();
        DetailsMissionActivity.Ui ui = new DetailsMissionActivity.Ui(G.currentActivity.getWindow().getDecorView());

        try {

            JSONObject ObjOrder = response.optJSONObject("order");
            JSONObject ObjPayment = response.optJSONObject("payment");
            JSONObject ObjCustomer = response.optJSONObject("customer");
            JSONArray ArrayProducts = response.optJSONArray("products");
            // Each product becomes one ItemBought. A missing quantity gives 0, and the picture
            // link is prefixed with Urls.IMAGE.
            for (int j = 0; j < ArrayProducts.length(); j++) {
                JSONObject ObjProduct = ArrayProducts.optJSONObject(j);
                String name = ObjProduct.optString("name");
                Double price = ObjProduct.optDouble("price");
                int count = ObjProduct.optInt("quantity", 0);
                String piclink = ObjProduct.optString("piclink");
                String size = ObjProduct.optString("size");
                ItemBought itemBought = new ItemBought();
                itemBought.name = name;
                itemBought.price = price;
                itemBought.count = count;
                itemBought.pic_link = Urls.IMAGE + piclink;
                itemBought.size_name = size;
                itemBought.latinName = Utils.optString(ObjProduct, "LatinName");
                G.item_boughts.add(itemBought);

            }
            // Status is read from the top level rather than from order. It serves as the spinner
            // position and selects the label below.
            int Status = response.optInt("status");
            int Id = ObjOrder.optInt("Id");
            String Time, date, DiscountCode, DiscountCodeAuto;
            // optString turns a JSON null into the text "null", so this check swaps it for the
            // not_found resource string. The fields below follow the same pattern.
            if (ObjOrder.optString("Date").equals("null")) {
                date = G.context.getResources().getString(R.string.not_found);
            } else {
                date = ObjOrder.optString("Date");
            }
            String Code = ObjOrder.optString("Code");
            String Description;
            // Unlike optString, getString throws when Description is absent. That jumps to the
            // catch and leaves the rest of the screen unset. PostalCode below behaves the same
            // way.
            if (ObjOrder.getString("Description").equals("null")) {
                Description = G.context.getResources().getString(R.string.not_found);
            } else {
                Description = ObjOrder.optString("Description");
            }
            String Address;
            if (ObjOrder.optString("Address").equals("null")) {
                Address = G.context.getResources().getString(R.string.not_found);
            } else {
                Address = ObjOrder.optString("Address");
            }
            String Phone;
            if (ObjOrder.optString("Phone").equals("null")) {
                Phone = G.context.getResources().getString(R.string.not_found);
            } else {
                Phone = ObjOrder.optString("Phone");
            }
            String PostalCode;
            if (ObjOrder.getString("PostalCode").equals("null")) {
                PostalCode = G.context.getResources().getString(R.string.not_found);
            } else {
                PostalCode = ObjOrder.optString("PostalCode");
            }
            String ReceiverName;
            if (ObjOrder.optString("ReceiverName").equals("null")) {
                ReceiverName = G.context.getResources().getString(R.string.not_found);
            } else {
                ReceiverName = ObjOrder.optString("ReceiverName");
            }
            String Mobile;
            if (ObjOrder.optString("Mobile").equals("null")) {
                Mobile = G.context.getResources().getString(R.string.not_found);
            } else {
                Mobile = ObjOrder.optString("Mobile");
            }
            Double TotalPrice = ObjOrder.optDouble("TotalPrice");
            int TypePayment = ObjPayment.optInt("Type");
            String FishNumber;
            if (ObjPayment.optString("FishNumber").equals("null")) {
                FishNumber = G.context.getResources().getString(R.string.not_found);
            } else {
                FishNumber = ObjPayment.optString("FishNumber");
            }
            if (ObjPayment.optString("DiscountCode").equals("null")) {
                DiscountCode = G.context.getResources().getString(R.string.not_found);
            } else {
                DiscountCode = ObjPayment.optString("DiscountCode");
            }
            if (ObjPayment.optString("DiscountCode2").equals("null")) {
                DiscountCodeAuto = G.context.getResources().getString(R.string.not_found);
            } else {
                DiscountCodeAuto = ObjPayment.optString("DiscountCode2");
            }
            Double TotalPayment = ObjPayment.optDouble("TotalPayment");
            String datePayment;
            if (ObjPayment.optString("Date").equals("null")) {
                datePayment = G.context.getResources().getString(R.string.not_found);
            } else {
                datePayment = ObjPayment.optString("Date");
            }
            // Both costs are read as ints and then widened, so a value of 12.5 becomes 12.0; a
            // missing key gives 0.
            double PostCost = ObjPayment.optInt("PostCost", 0);
            double TaxCost = ObjPayment.optInt("TaxCost", 0);
            String FirstNameCustomer;
            if (ObjCustomer.optString("FirstName").equals("null")) {
                // A null first name shows a fixed label, while a null last name becomes empty, so
                // the joined name shows only one placeholder.
                FirstNameCustomer = "ندارد";
            } else {
                FirstNameCustomer = ObjCustomer.optString("FirstName");
            }
            String LastNameCustomer;
            if (ObjCustomer.optString("LastName").equals("null")) {
                LastNameCustomer = "";
            } else {
                LastNameCustomer = ObjCustomer.optString("LastName");
            }
            String PhoneNumberCustomer;
            if (ObjCustomer.optString("PhoneNumber").equals("null")) {
                PhoneNumberCustomer = G.context.getResources().getString(R.string.not_found);
            } else {
                PhoneNumberCustomer = ObjCustomer.optString("PhoneNumber");
            }
            String EmailCustomer;
            if (ObjCustomer.optString("Email").equals("null")) {
                EmailCustomer = G.context.getResources().getString(R.string.not_found);
            } else {
                EmailCustomer = ObjCustomer.optString("Email");
            }
            String MobileCustomer;
            if (ObjCustomer.optString("Cell").equals("null")) {
                MobileCustomer = G.context.getResources().getString(R.string.not_found);
            } else {
                MobileCustomer = ObjCustomer.optString("Cell");
            }
            // Coordinates are stored as raw strings in static fields of the activity, where they
            // can be read outside this method.
            DetailsMissionActivity.Longitude = ObjOrder.optString("Longitude");
            DetailsMissionActivity.Latitude = ObjOrder.optString("Latitude");
            // convert the Gregorian dates to the Persian calendar
            if (date.length() > 9) {
                // Expects a yyyy-MM-dd prefix. Characters 0–4 give the year, 5–7 the month, 8–10
                // the day, and 11–16 the hour and minute when the text is at least 16 characters
                // long. Text 10 to 15 characters long gets an empty time.
                Time = date.length() >= 16 ? date.substring(11, 16) : "";
                int year = Integer.parseInt(date.substring(0, 4));
                int month = Integer.parseInt(date.substring(5, 7));
                int day = Integer.parseInt(date.substring(8, 10));
                jCal.GregorianToPersian(year, month, day);
                // The result is the Persian date, a space and the time. The time's digits are
                // converted once alone and again as part of the whole string.
                date = FormatNumberHelper.toPersianNumber((jCal.toString() + " " + FormatNumberHelper.toPersianNumber(Time)));
            }

            // The payment date uses the same layout but keeps only the date part, with no time and
            // no numeral conversion.
            if (datePayment.length() > 9) {
                int year = Integer.parseInt(datePayment.substring(0, 4));
                int month = Integer.parseInt(datePayment.substring(5, 7));
                int day = Integer.parseInt(datePayment.substring(8, 10));
                jCal.GregorianToPersian(year, month, day);
                datePayment = jCal.toString();
            }
            String StrStatus = "", PaymentType = "";
            // Status doubles as the spinner index, so the spinner entries must follow the same
            // order as codes 0–5 below.
            ui.spinnerStatuseMission.setSelection(Status);
            // Codes outside 0–5 leave the status label empty.
            switch (Status) {
                case 0:
                    StrStatus = "در حال انجام";
                    break;
                case 1:
                    StrStatus = "تحویل داده شد";
                    break;
                case 2:
                    StrStatus = "یافت نشد";
                    break;
                case 3:
                    StrStatus = "برگشت خورده";
                    break;
                case 4:
                    StrStatus = "دریافت شده";
                    break;
                case 5:
                    StrStatus = "بازگشت خورده";
                    break;
            }

            // Payment types 0–3 map to fixed labels; any other value leaves the label empty.
            switch (TypePayment) {
                case 0:
                    PaymentType = "پرداخت آنلاین";
                    break;
                case 1:
                    PaymentType = "فیش بانکی";
                    break;
                case 2:
                    PaymentType = "پرداخت در محل";
                    break;
                case 3:
                    PaymentType = "پرداخت با USSD";
                    break;
            }
            ui.txtStatuseOrderActivityDetailsOrders.setText(StrStatus);
            ui.txtNumberOrderActivityDetailsOrders.setText("" + FormatNumberHelper.toPersianNumber(Code));
            ui.txtDateOrderActivityDetailsOrders.setText(date);
            ui.txtPaymentInformationOrderActivityDetailsOrders.setText(PaymentType);
            // Amounts are formatted by G.setNumberDecimal and followed by the currency unit from
            // Utils.
            ui.txtTotalPriceOrderActivityDetailsOrders.setText(G.setNumberDecimal(TotalPrice) + " " + Utils.currencyUnit());
            ui.txtIdOrderActivityDetailsOrders.setText(FormatNumberHelper.toPersianNumber(Id + ""));
            // The bank id field shows the order Code, the same value as the order number above.
            ui.txtIdBankOrderActivityDetailsOrders.setText("" + FormatNumberHelper.toPersianNumber(Code));
            ui.txtDatePaymentOrderActivityDetailsOrders.setText(datePayment + "");
            ui.txtCommentsReceiverOrderActivityDetailsOrders.setText(Description + "");
            ui.txtAddressReceiverOrderActivityDetailsOrders.setText(Address + "");
            ui.txtPhoneReceiverOrderActivityDetailsOrders.setText("" + FormatNumberHelper.toPersianNumber(Phone));
            ui.txtPostalCodeReceiverOrderActivityDetailsOrders.setText("" + FormatNumberHelper.toPersianNumber(PostalCode));
            ui.txtNameReceiverOrderActivityDetailsOrders.setText(ReceiverName + "");
            ui.txtMobileReceiverOrderActivityDetailsOrders.setText("" + FormatNumberHelper.toPersianNumber(Mobile));
            ui.txtPostCostPayment.setText(G.setNumberDecimal(PostCost) + " " + Utils.currencyUnit());
            ui.txtTaxCostPayment.setText(G.setNumberDecimal(TaxCost) + " " + Utils.currencyUnit());
            ui.txtTotalPaymentDetailsOrders.setText(G.setNumberDecimal(TotalPayment) + " " + Utils.currencyUnit());
            ui.txtNameCustomer.setText(FirstNameCustomer + " " + LastNameCustomer);
            ui.txtEmailCustomer.setText(EmailCustomer + "");
            ui.txtPhoneCustomer.setText(PhoneNumberCustomer + "");
            ui.txtMobileCustomer.setText(MobileCustomer + "");
            ui.txtIdOrder.setText(FormatNumberHelper.toPersianNumber(Id + ""));
            if (FishNumber.equals("null")) {
                ui.txtFishBankOrderActivityDetailsOrders.setText("ندارد");
            } else {
                ui.txtFishBankOrderActivityDetailsOrders.setText(FishNumber);
            }
            if (DiscountCode.equals("null")) {
                ui.txtDiscountCodeOrderActivityDetailsOrders.setText("ندارد");
            } else {
                ui.txtDiscountCodeOrderActivityDetailsOrders.setText(DiscountCode);
            }
            if (DiscountCodeAuto.equals("null")) {
                ui.txtDiscountCodeAuto.setText("ندارد");
            } else {
                ui.txtDiscountCodeAuto.setText(DiscountCodeAuto);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Placed outside the try so the product list is attached even when a field read failed
        // partway.
        ui.listProductDetailsOrders.setAdapter(new AdapterBought());
    }

    /**
     * Dismisses the progress dialog and shows an indefinite right-to-left snackbar. Its refresh
     * action opens a new progress dialog and repeats getApi. The position argument passed to
     * SnackbarManager is 0 or 1, chosen by the saved left-to-right setting.
     */
    public void showSnackBar(View view) {
        CustomProgress.Stop();
        Snackbar snackbar = null;
        snackbar = Snackbar.with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        new CustomProgress(G.currentActivity);
                        getApi();
                    }
                });
        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        boolean b = SharedPanel.ReadLeftToRight();
        if (b == true) {
            SnackbarManager.show(snackbar, G.currentActivity, 0);
        } else {
            SnackbarManager.show(snackbar, G.currentActivity, 1);
        }
    }

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading. The static
     * synchronized list remembers shown URIs for the life of the process and is shared by all
     * listeners, so later loads of the same URI appear without animation.
     */
    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed load passes a null bitmap; it is neither animated nor recorded, so a later
            // successful load of that URI still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Menu rows; a click opens WebViewMenuActivity with the row item's title and content.
     */
    public class ListAdapter extends ArrayAdapter<ItemMenuPart2> {
        public ListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public ListAdapter(Context context, int resource, List<ItemMenuPart2> items) {
            super(context, resource, items);
        }

        /**
         * Reuses convertView when given. The row's item is taken from G.item_menu_part2 at the
         * same position, not from the adapter's own list, so G.item_menu_part2 must cover every
         * position the adapter reports.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.item_menu, null);
            }
            final ItemMenuPart2 p = G.item_menu_part2.get(position);
            TextView txtTitleMenu = (TextView) v.findViewById(R.id.txtTitleMenu);
            // A null entry keeps whatever title the recycled view already showed.
            if (p != null) {
                txtTitleMenu.setText(p.title);
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(G.context, WebViewMenuActivity.class);
                    intent.putExtra("TypeHtml", p.title);
                    intent.putExtra("Content", p.content);
                    G.currentActivity.startActivity(intent);
                    // After the screen starts, the right-side drawer is closed if it is open.
                    if (SetNavigationDrawer.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        SetNavigationDrawer.drawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                }
            });

            return v;

        }
    }

    /**
     * Writes the cache from ResponseJson on a background thread, then renders from that file on
     * the UI thread.
     */
    private class GetJson extends AsyncTask<JSONObject, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(JSONObject... params) {
            // The params argument is ignored, so ResponseJson must be set before execute is
            // called.
            G.createCacheFile(G.context, sdPath, ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, where ReadJson can update the views.
            getFromSdCard(sdPath);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
