/*
 * Loads one customer order from the shop backend and fills the order-details screen with it,
 * keeping a per-order JSON copy on disk. Constructing the object clears the shared purchased-items
 * list and calls getApi at once, which sends an authenticated GET; the response handler then
 * chooses between the fresh response and the cached file. Every render goes through getFromSdCard,
 * which reads the cache file and passes the parsed object to ReadJson, so the screen is filled
 * from disk rather than straight from the network object. ReadJson fills G.item_boughts, sets the
 * text views of DetailsOrdersActivity.Ui on the current activity and attaches an AdapterBought to
 * the product list. On failure a snackbar offers a retry that calls getApi again.
 */
package ir.eltevan.app.chidane.getjson;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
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

import ir.eltevan.app.chidane.activity.DetailsOrdersActivity;
import ir.eltevan.app.chidane.activity.WebViewMenuActivity;
import ir.eltevan.app.chidane.adapter.AdapterBought;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.InfoBuy;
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

public class GetDetailsOrder {
    private int IdOrder;
    /**
     * Static, so all instances share one converter; ReadJson converts a date and reads the result
     * back with toString before converting the next one.
     */
    private static HelperCalendar jCal = new HelperCalendar();
    private String sdPath;

    public GetDetailsOrder(int id) {
        // The cache name comes from the order id, so each order has its own file; id 42 gives
        // DetailsOrder42.dll under G.DIR_FILE_JSON.
        sdPath = "DetailsOrder"  + id + ".dll";
        // Rows from a previously opened order are dropped before the new request runs; ReadJson
        // clears the list again before refilling it.
        G.item_boughts.clear();
        IdOrder = id;

        // The request starts inside the constructor, so creating the object is enough to load and
        // render the order; sdPath and IdOrder must be set before this call.
        getApi();

    }

    public void getApi() {
        // The session token saved under INFOLOGIN/pk is reread on every call, so a retry from the
        // snackbar picks up a token saved since; an absent value yields an empty string.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);


        // The token is sent as the ASP.NET application cookie, scoped to the backend domain and
        // root path so the store attaches it to the order request.
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop-backend.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);


        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);



        client.get("https://shop-backend.example/customer/order/" + IdOrder, new JsonHttpResponseHandler() {
            // The handler resolves the cache file once when it is created; the failure callbacks
            // build their own File for the same path.
            File file = new File(G.DIR_FILE_JSON + sdPath);
            @Override
            public void onStart() {
                // When offline with a cached copy, the old data is rendered at request start
                // instead of waiting for the request to fail.
                if (file.exists()){
                    if (!G.checkOnlineState()){
                        getFromSdCard(sdPath);
                    }
                }
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                CustomProgress.Stop();
                // The response is cached first; the branches below then render either through
                // GetJson or straight from the file.
                G.createCacheFile(G.context,sdPath,response.toString());
                // With no cached file, the response is kept in ResponseJson and GetJson writes it
                // and then renders from that file; with a file present, rendering reads it
                // directly, but only when G.checkOnlineState reports online.
                if (!file.exists()){
                    ResponseJson=response;
                    new GetJson().execute(response);
                }else if (file.exists()) {
                    if (G.checkOnlineState()) {
                        getFromSdCard(sdPath);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Each failure overload renders the cached copy if one exists and then shows the
                // retry snackbar, so stored order data stays visible under the error.
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()){
                    getFromSdCard(sdPath);
                }
                showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, responseString, throwable);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // Same cache-then-snackbar path as the text overload, for a JSON array error body.
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()){
                    getFromSdCard(sdPath);
                }
                showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Same cache-then-snackbar path, for a JSON object error body.
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()){
                    getFromSdCard(sdPath);
                }
                showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }



        });
    }

    /**
     * Holds the success response for GetJson, whose doInBackground reads this field instead of its
     * varargs argument.
     */
    JSONObject ResponseJson;
    /**
     * Moves the cache write off the main thread; onPostExecute runs back on the main thread, where
     * getFromSdCard updates the views.
     */
    private class GetJson extends AsyncTask<JSONObject, Void, String> {

        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(JSONObject... responses) {
            G.createCacheFile(G.context,sdPath,ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            getFromSdCard(sdPath);
        }
    }

    /**
     * The only route into ReadJson: reads the cached text for FileName and parses it; malformed
     * JSON is printed and the screen keeps its current content.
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




    private void ReadJson(JSONObject response) {

        // The view holder is built from whichever activity G.currentActivity holds at render time,
        // so the fields are looked up in the activity in front.
        DetailsOrdersActivity.Ui ui=
                new DetailsOrdersActivity.Ui(G.currentActivity.getWindow().getDecorView());
        JSONObject ObjOrder = null;
        JSONObject ObjPayment = null;


        int Status ;
        String StrStatus = "";
        String date ;
        String Time;

        int year;
        int month;
        int day;

        int Id;
        String Code;
        String Description;
        String Address;
        String Phone;
        String PostalCode;
        String ReceiverName;
        String Mobile;
        Double TotalPrice;

        int TypePayment;
        String FishNumber;
        String DiscountCode;
        String PaymentType = "";
        String datePayment;
        Double TotalPayment;
        String DiscountCodeAuto;

        try {
            G.item_boughts.clear();
            ObjOrder = response.getJSONObject("order");
            ObjPayment = response.getJSONObject("payment");
            // order, payment and products are all required; a missing one throws before any row is
            // added and no text field is updated.
            JSONArray ArrayProducts = response.getJSONArray("products");

            Log.d("pppp", "ReadJson: "+ArrayProducts);

            // Items are appended to the shared G.item_boughts. It is emptied at the start of
            // each render.
            for (int j = 0; j < ArrayProducts.length(); j++) {
                JSONObject ObjProduct = ArrayProducts.getJSONObject(j);

                String name = ObjProduct.getString("name");
                Double price = ObjProduct.getDouble("price");
                // quantity defaults to 0 and the three option names go through Utils.optString, so
                // these may be absent; name, price and piclink are required and a missing one ends
                // the parse.
                int count = ObjProduct.optInt("quantity",0);
                String piclink = ObjProduct.getString("piclink");
                String size = Utils.optString(ObjProduct,"osname");

                ItemBought item = new ItemBought();

                item.name = name;
                item.price = price;
                item.count = count;
                // Image paths are relative and get the Urls.IMAGE base prepended.
                item.pic_link = Urls.IMAGE+piclink;
                item.size_name = size;
                item.colorName = Utils.optString(ObjProduct,"ocname");
                item.companyName = Utils.optString(ObjProduct,"odname");

                G.item_boughts.add(item);
            }


            Status = ObjOrder.getInt("Status");
            Id = ObjOrder.getInt("Id");
            date = ObjOrder.getString("date");
            Code = ObjOrder.getString("Code");
            Description = ObjOrder.getString("Description");
            Address = ObjOrder.getString("Address");
            // Address and receiver name are also copied into InfoBuy's static fields, so they stay
            // available to other code after this screen.
            InfoBuy.ADDRESS=Address;
            Phone = ObjOrder.getString("Phone");
            PostalCode = ObjOrder.getString("PostalCode");
            ReceiverName = ObjOrder.getString("ReceiverName");
            InfoBuy.NAME=ReceiverName;
            Mobile = ObjOrder.getString("Mobile");
            TotalPrice = ObjOrder.getDouble("TotalPrice");



            //------>Json InfoPayment--<

            TypePayment = ObjPayment.getInt("Type");
            FishNumber = ObjPayment.getString("FishNumber");
            DiscountCode = ObjPayment.getString("DiscountCode");
            DiscountCodeAuto = ObjPayment.getString("DiscountCode2");
            TotalPayment = ObjPayment.getDouble("TotalPayment");
            datePayment = ObjPayment.getString("Date");
            // optInt turns a fractional amount into an int before it is widened to double, so 12.5
            // shows as 12; a missing key gives 0.
            double PostCost = ObjPayment.optInt("PostCost",0);
            double TaxCost = ObjPayment.optInt("TaxCost",0);


            // A value of ten or more characters is read as an ISO date; below 16 characters the
            // time is empty, so a 10-character value shows the converted date followed by a space.
            if (date.length() > 9) {
                // Offsets count from the start of a "yyyy-MM-ddTHH:mm:ss" value: 0..4 gives the
                // year, 5..7 the month, 8..10 the day, and 11..16 the "HH:mm" time.
                Time = date.length() >= 16 ? date.substring(11, 16) : "";
                year = Integer.parseInt(date.substring(0, 4));
                month = Integer.parseInt(date.substring(5, 7));
                day = Integer.parseInt(date.substring(8, 10));
                // GregorianToPersian stores the result in the shared jCal, and toString reads it
                // back on the next line.
                jCal.GregorianToPersian(year, month, day);
                date = jCal.toString() + " " +
                        FormatNumberHelper.toPersianNumber(Time);
            }
            if (datePayment.length() > 9) {
                // Same offsets as the order date, but only the calendar part is kept.
                year = Integer.parseInt(datePayment.substring(0, 4));
                month = Integer.parseInt(datePayment.substring(5, 7));
                day = Integer.parseInt(datePayment.substring(8, 10));
                jCal.GregorianToPersian(year, month, day);
                datePayment = jCal.toString();
            }

            // Status codes 0 to 5 pick a label; any other value leaves StrStatus empty and the
            // status field blank.
            switch (Status) {
                case 0:{
                    StrStatus = "در انتظار تایید";
                }break;
                case 1:{
                    StrStatus = "تایید شده" ;
                }break;
                case 2:{
                    StrStatus = "تایید نشده";
                }break;
                case 3:{
                    StrStatus = "ارسال شده";
                }break;
                case 4:{
                    StrStatus = "دریافت شده";
                }break;
                case 5:{
                    StrStatus = "بازگشت خورده";
                }break;
            }
            // Payment types 0 to 3 are labelled; any other value leaves the payment text empty.
            switch (TypePayment) {
                case 0:{
                    PaymentType = "پرداخت آنلاین";
                }break;
                case 1:{
                    PaymentType = "فیش بانکی";
                }break;
                case 2:{
                    PaymentType = "پرداخت در محل";
                }break;
                case 3:{
                    PaymentType = "پرداخت با USSD";
                }break;
            }

            ui.imgInfoDiscount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Both the order-number and bank-id fields show Code, and two fields show Id; numbers
            // pass through FormatNumberHelper.toPersianNumber for display digits.
            ui.txtStatuseOrderActivityDetailsOrders.setText(StrStatus);
            ui.txtNumberOrderActivityDetailsOrders.setText("" + FormatNumberHelper.toPersianNumber(Code));
            ui.txtDateOrderActivityDetailsOrders.setText(date);
            ui.txtPaymentInformationOrderActivityDetailsOrders.setText(PaymentType);
            // Amounts are formatted by G.setNumberDecimal and followed by the currency unit from
            // Utils.
            ui.txtTotalPriceOrderActivityDetailsOrders.setText(G.setNumberDecimal(TotalPrice) + "" + " " + Utils.currencyUnit());
            ui.txtIdOrderActivityDetailsOrders.setText(FormatNumberHelper.toPersianNumber(Id+""));
            ui.txtIdBankOrderActivityDetailsOrders.setText("" + FormatNumberHelper.toPersianNumber(Code));
            ui.txtDatePaymentOrderActivityDetailsOrders.setText(datePayment+"");
            ui.txtCommentsReceiverOrderActivityDetailsOrders.setText(Description+"");
            ui.txtAddressReceiverOrderActivityDetailsOrders.setText(Address+"");
            ui.txtPhoneReceiverOrderActivityDetailsOrders.setText("" + FormatNumberHelper.toPersianNumber(Phone));
            ui.txtPostalCodeReceiverOrderActivityDetailsOrders.setText("" + FormatNumberHelper.toPersianNumber(PostalCode));
            ui.txtNameReceiverOrderActivityDetailsOrders.setText(ReceiverName+"");
            ui.txtMobileReceiverOrderActivityDetailsOrders.setText("" + FormatNumberHelper.toPersianNumber(Mobile));
            ui.txtPostCostPayment.setText(G.setNumberDecimal(PostCost)+"" + " " + Utils.currencyUnit());
            ui.txtTaxCostPayment.setText(G.setNumberDecimal(TaxCost)+"" + " " + Utils.currencyUnit());
            ui.txtTotalPaymentDetailsOrders.setText(G.setNumberDecimal(TotalPayment)+ "" + " " + Utils.currencyUnit());
            ui.txtIdOrder.setText(FormatNumberHelper.toPersianNumber(Id + "") );


// بررسی مقادیر پرداخت
            if ( FishNumber.equals("null") ) {
                ui.txtFishBankOrderActivityDetailsOrders.setText("ندارد");
            } else {
                ui.txtFishBankOrderActivityDetailsOrders.setText(FishNumber);
            }
            if (DiscountCode.equals("null")) {
                ui.txtDiscountCodeOrderActivityDetailsOrders.setText("ندارد");
            }else {
                ui.txtDiscountCodeOrderActivityDetailsOrders.setText(DiscountCode);
            }
            if (DiscountCodeAuto.equals("null")) {
                ui.txtDiscountCodeAuto.setText("ندارد");
            }else {
                ui.txtDiscountCodeAuto.setText(DiscountCodeAuto);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Set outside the try, so the list gets an adapter even after a parse error; rows added to
        // G.item_boughts before the error are already in place when it is created.
        ui.listProductDetailsOrders.setAdapter(new AdapterBought());
    }
    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading; the static
     * synchronized list records shown URIs across all instances and threads, so later loads of the
     * same URI appear without animation. A null bitmap records nothing.
     */
    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
               final ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Rows come from G.item_menu_part2 by position rather than from the list given to the
     * constructor, so that shared list must be at least as long as the adapter's count.
     */
    public class ListAdapter extends ArrayAdapter<ItemMenuPart2> {

        public ListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public ListAdapter(Context context, int resource, List<ItemMenuPart2> items) {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());
                // Inflated without a parent, so the layout parameters of the item root are not
                // applied.
                v = vi.inflate(R.layout.item_menu, null);
            }

            final ItemMenuPart2 p = G.item_menu_part2.get(position);

            TextView txtTitleMenu = (TextView) v.findViewById(R.id.txtTitleMenu);


            // A null entry keeps whatever title the recycled row already had.
            if (p != null) {
                txtTitleMenu.setText(p.title);
            }


            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The tapped entry's title and content go to WebViewMenuActivity as extras,
                    // and the right-hand drawer is closed if it is open.
                    Intent intent = new Intent(G.context, WebViewMenuActivity.class);

                    intent.putExtra("TypeHtml", p.title);
                    intent.putExtra("Content", p.content);

                    G.currentActivity.startActivity(intent);

                    if (SetNavigationDrawer.drawerLayout.isDrawerOpen(Gravity.RIGHT))
                        SetNavigationDrawer.drawerLayout.closeDrawer(Gravity.RIGHT);

                }
            });
            return v;
        }
    }

    public void showSnackBar(View view){
        // Stops any progress dialog first, so the error replaces the loading state.
        CustomProgress.Stop();
        Snackbar snackbar = Snackbar
                .with(G.context) // context
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))// text to display
                .actionLabel(G.context.getResources().getString(R.string.refresh)) // action button label
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        // Retry shows a fresh CustomProgress and reruns getApi with the same order
                        // id; the snackbar has indefinite duration, so it stays until it is acted
                        // on or dismissed.
                        new CustomProgress(G.currentActivity);
                        getApi();
                    }
                }); // action button's ActionClickListener

        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // The stored left-to-right setting chooses the third argument passed to
        // SnackbarManager.show: 0 when it is set, 1 otherwise.
        boolean b = SharedPanel.ReadLeftToRight();
        if (b){
            SnackbarManager.show(snackbar, G.currentActivity, 0);
        }else {
            SnackbarManager.show(snackbar, G.currentActivity, 1);
        }


    }

}
