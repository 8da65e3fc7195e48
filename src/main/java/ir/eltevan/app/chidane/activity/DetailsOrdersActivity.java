/*
 * Shows one order's details, either from a JSON order passed in the starting intent or by order
 * id. With a JSON order, set parses the products, order and payment objects, converts dates with
 * the shared calendar helper, maps status and payment codes to labels and fills the views found
 * through Ui. With an id, the screen can show a pay-later button that is enabled only after a
 * server check reports the order payable, and that button opens OrderInfoActivity with the same
 * id. G.currentActivity is shared state that set and dialogInfo rely on, so it is reassigned on
 * create and on every resume.
 */
package ir.eltevan.app.chidane.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import ir.eltevan.app.chidane.adapter.AdapterBought;
import ir.eltevan.app.chidane.anim.ExplodeAnimation;
import ir.eltevan.app.chidane.anim.ScaleInAnimation;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.ExpandableHeightListView;
import ir.eltevan.app.chidane.getjson.GetDetailsOrder;
import ir.eltevan.app.chidane.helper.HelperCalendar;
import ir.eltevan.app.chidane.helper.OkHandler;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.HelperUi;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemBought;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class DetailsOrdersActivity extends AppCompatActivity {
    /**
     * Static, so every instance shares one converter. Each GregorianToPersian call writes into it
     * and toString reads that result back, so a conversion and its toString call must stay next to
     * each other.
     */
    private static HelperCalendar jCal = new HelperCalendar();
    /**
     * Order id from the IdOrder extra. It is assigned only on the non-tracking path, so it keeps
     * its default of 0 when the screen opens with a JSON order.
     */
    private int idOrder;

    @Override
    protected void onResume() {
        // Reassigned on resume so that code building dialogs or looking up views through
        // G.currentActivity targets this screen again after the user returns to it.
        G.currentActivity = this;
        ActionBar actionBar = getSupportActionBar();
        // Configures the support action bar; the SetActionBar instance itself is not kept.
        SetActionBar setActionBar = new SetActionBar(this, actionBar, null);

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_orders);
        final Ui ui = new Ui(getWindow().getDecorView());
        ui.listProductDetailsOrders.setExpanded(true);
        G.currentActivity = this;
        CustomProgress mCustomProgress = new CustomProgress();
        Bundle exters = getIntent().getExtras();

        if (exters != null) {
            // Bundle.getBoolean returns false when the Track key is absent, so any launch without
            // it takes the order-id path.
            if (exters.getBoolean("Track")) {
                try {
                    // The order arrives as JSON text in the JSONObject extra. Malformed text
                    // throws JSONException, which is only logged, and the views keep their layout
                    // defaults.
                    JSONObject object = new JSONObject(exters.getString("JSONObject"));
                    Log.d("ordertrack", "JSONObject: " + object);
                    set(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // getInt returns 0 when IdOrder is absent, and that 0 is then used for the check,
                // the click extra and the lookup.
                idOrder = exters.getInt("IdOrder");
                if (MySettings.PayLater) {
                    // The button is shown but disabled until checkOrder confirms the order can be
                    // paid. If the request fails or reports false, it stays disabled.
                    ui.payLateBtn.setVisibility(View.VISIBLE);
                    ui.payLateBtn.setClickable(false);

                    ui.payLateBtn.setEnabled(false);
                    checkOrder(idOrder, new OkHandler() {
                        @Override
                        public void handleOk() {
                            ui.payLateBtn.setClickable(true);

                            ui.payLateBtn.setEnabled(true);
                        }
                    });
                }
                // Passes the same order id on to OrderInfoActivity.
                ui.payLateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(DetailsOrdersActivity.this, OrderInfoActivity.class);
                        i.putExtra("IdOrder", idOrder);
                        startActivity(i);
                    }
                });


                // Constructed with the order id. The instance is not kept, so whatever it does
                // starts from its constructor.
                new GetDetailsOrder(idOrder);


            }
        }

    }

    /**
     * Asks the server whether the order is payable and calls handler.handleOk only when the JSON
     * reply has a true pay field. A reply without pay throws JSONException, which is logged. Only
     * the JSON-object success callback is overridden, so a failed request never reaches the
     * handler.
     */
    private void checkOrder(int idOrder, final OkHandler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Headers are applied to the client before post so the request carries them.
        Utils.SetHeaders(client);

        client.post("https://store.example/Customer/CheckOrder/" + idOrder, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    Boolean pay = response.getBoolean("pay");
                    if (pay) {
                        handler.handleOk();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows three amounts in a centered dialog, each formatted by G.setNumberDecimal and followed
     * by the currency unit. It is static and uses G.currentActivity as the dialog context, so that
     * field must point at a live activity when this runs.
     */
    public static void dialogInfo(double code, double auto, final double wayPayment) {
        final Dialog dialog = new Dialog(G.currentActivity);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_discount);
        Window window = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        TextView txtCode = (TextView) dialog.findViewById(R.id.txtCode);
        TextView txtAuto = (TextView) dialog.findViewById(R.id.txtAuto);
        TextView txtWayPayment = (TextView) dialog.findViewById(R.id.txtWayPayment);
        TextView txtClose = (TextView) dialog.findViewById(R.id.txtClose);
        final LinearLayout lnrMainDialogDiscount = (LinearLayout) dialog.findViewById(R.id.lnrMainDialogDiscount);
        // The entry animation starts on the dialog's root layout before show is called.
        ScaleInAnimation mScaleInAnimation = new ScaleInAnimation(lnrMainDialogDiscount);
        mScaleInAnimation.animate();
        txtCode.setText(G.setNumberDecimal(code) + " " + Utils.currencyUnit());
        txtAuto.setText(G.setNumberDecimal(auto) + " " + Utils.currencyUnit());
        txtWayPayment.setText(G.setNumberDecimal(wayPayment) + " " + Utils.currencyUnit());
        dialog.show();
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExplodeAnimation mAnim = new ExplodeAnimation(lnrMainDialogDiscount);
                mAnim.animate();
                // Dismissal waits 500 ms so the explode animation can play on the still-visible
                // dialog. Dismissing at once would cut the animation off.
                G.HANDLER.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 500);
            }
        });
    }

    /**
     * Fills the whole screen from one response holding order, payment and products. It clears and
     * refills the shared G.item_boughts list, then reads the order and payment fields. A missing
     * required key throws JSONException, which ends parsing there and leaves every later view
     * unset.
     */
    private void set(JSONObject response) {
        G.item_boughts.clear();
        JSONObject ObjOrder;
        JSONObject ObjPayment;
        JSONArray ArrayProducts;
        // Views are looked up through G.currentActivity's window rather than this activity's own,
        // so both must be the same screen when set runs.
        final Ui ui = new Ui(G.currentActivity.getWindow().getDecorView());
        try {
            ObjOrder = response.getJSONObject("order");
            ObjPayment = response.getJSONObject("payment");
            ArrayProducts = response.getJSONArray("products");
            for (int j = 0; j < ArrayProducts.length(); j++) {
                JSONObject ObjProduct = ArrayProducts.getJSONObject(j);
                String name = ObjProduct.getString("name");
                String piclink = ObjProduct.getString("piclink");
                Double price = ObjProduct.getDouble("price");
                String size = ObjProduct.getString("size");
                // Quantity is optional and defaults to 0. Name, piclink, price and size are
                // required, and a missing one ends the loop through the JSONException path.
                int count = ObjProduct.optInt("quantity", 0);
                ItemBought bought = new ItemBought();
                bought.name = name;
                bought.price = price;
                bought.count = count;
                // piclink is appended to Urls.IMAGE to form the stored picture link.
                bought.pic_link = Urls.IMAGE + piclink;
                bought.size_name = size;
                bought.latinName = Utils.optString(ObjProduct, "LatinName");
                G.item_boughts.add(bought);
            }

            int Status = ObjOrder.getInt("Status");
            int Id = ObjOrder.getInt("Id");
            String date = ObjOrder.getString("date");
            String Code = ObjOrder.getString("Code");
            String Description;
            // A JSON null description becomes an empty string instead of being read with
            // getString.
            if (ObjOrder.isNull("Description")) {
                Description = "";
            } else
                Description = ObjOrder.getString("Description");

            String Address = ObjOrder.getString("Address");
            String Phone = ObjOrder.getString("Phone");
            String PostalCode = ObjOrder.getString("PostalCode");
            String ReceiverName = ObjOrder.getString("ReceiverName");
            String Mobile = ObjOrder.getString("Mobile");
            Double TotalPrice = ObjOrder.getDouble("TotalPrice");
            double TotalExchange = ObjOrder.getDouble("TotalExchanged");
            int TypePayment = ObjPayment.getInt("Type");
            String FishNumber = Utils.optString(ObjPayment, "FishNumber");
            String DiscountCode = Utils.optString(ObjPayment, "DiscountCode");
            String DiscountCodeAuto = Utils.optString(ObjPayment, "DiscountCode2");
            String datePayment = ObjPayment.getString("Date");
            Double TotalPayment = ObjPayment.getDouble("TotalPayment");
            Double TaxCost = ObjPayment.getDouble("TaxCost");
            Double PostCost = ObjPayment.getDouble("PostCost");
            // The exchange row is made visible only for a positive TotalExchanged. At zero or
            // below it keeps its layout visibility.
            if (TotalExchange > 0) {
                ui.exchange.setVisibility(View.VISIBLE);
                ui.totalExchange.setText(G.setNumberDecimal(TotalExchange));
            }
            // The offsets assume a timestamp that starts "yyyy-MM-ddTHH:mm". Year is
            // substring(0, 4), month (5, 7), day (8, 10) and Time is (11, 16), which drops
            // the seconds to show "HH:mm".
            if (date.length() > 9) {
                // The time part needs at least 16 characters. A date of 10 to 15 characters is
                // converted with an empty time, which leaves a trailing space after the calendar
                // text.
                String Time = date.length() >= 16 ? date.substring(11, 16) : "";
                // Integer.parseInt throws NumberFormatException on non-digit parts, and the
                // JSONException handler below does not catch it.
                int year = Integer.parseInt(date.substring(0, 4));
                int month = Integer.parseInt(date.substring(5, 7));
                int day = Integer.parseInt(date.substring(8, 10));
                jCal.GregorianToPersian(year, month, day);
                date = jCal.toString() + " " + Time;
            }
            // Uses the same layout as the order date, but only the calendar part is
            // converted. The payment time is not shown.
            if (datePayment.length() > 9) {
                // A payment date of 9 characters or fewer skips this block and is shown exactly as
                // received.
                int year = Integer.parseInt(datePayment.substring(0, 4));
                int month = Integer.parseInt(datePayment.substring(5, 7));
                int day = Integer.parseInt(datePayment.substring(8, 10));

                // This reuses the static jCal, which overwrites the order-date conversion. That
                // conversion was already turned into a string above, so it is not lost.
                jCal.GregorianToPersian(year, month, day);
                datePayment = jCal.toString();
            }
            // Both labels start empty, so an unrecognised status or payment code shows a blank
            // field.
            String StrStatus = "";
            String PaymentType = "";

            // Status codes 0 through 5 each select a fixed label. Any other value falls to default
            // and keeps the empty label.
            switch (Status) {
                case 0:
                    StrStatus = "در انتظار تایید";
                    break;
                case 1:
                    StrStatus = "تایید شده";
                    break;
                case 2:
                    StrStatus = "تایید نشده";

                    break;
                case 3:
                    StrStatus = "ارسال شده";
                    break;
                case 4:
                    StrStatus = "دریافت شده";
                    break;
                case 5:
                    StrStatus = "بازگشت خورده";
                    break;
                default:
                    break;
            }

            // Payment type codes 0 through 3 select the method label. Other values keep it empty.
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
                default:
                    break;
            }

            ui.txtStatuseOrderActivityDetailsOrders.setText(StrStatus);
            // Code fills both this field and the bank id field below. Id likewise fills two
            // fields.
            ui.txtNumberOrderActivityDetailsOrders.setText(Code + "");
            ui.txtDateOrderActivityDetailsOrders.setText(date);
            ui.txtPaymentInformationOrderActivityDetailsOrders.setText(PaymentType);
            ui.txtTotalPriceOrderActivityDetailsOrders.setText(G.setNumberDecimal(TotalPrice) + " " + Utils.currencyUnit());
            ui.txtPostCostPayment.setText(G.setNumberDecimal(PostCost) + " " + Utils.currencyUnit());
            ui.txtTaxCostPayment.setText(G.setNumberDecimal(TaxCost) + " " + Utils.currencyUnit());
            ui.txtIdOrderActivityDetailsOrders.setText(Id + "");
            ui.txtIdBankOrderActivityDetailsOrders.setText(Code + "");
            ui.txtDatePaymentOrderActivityDetailsOrders.setText(datePayment + "");
            ui.txtCommentsReceiverOrderActivityDetailsOrders.setText(Description + "");
            ui.txtAddressReceiverOrderActivityDetailsOrders.setText(Address + "");
            ui.txtPhoneReceiverOrderActivityDetailsOrders.setText(Phone + "");
            ui.txtPostalCodeReceiverOrderActivityDetailsOrders.setText(PostalCode + "");
            ui.txtNameReceiverOrderActivityDetailsOrders.setText(ReceiverName + "");
            ui.txtMobileReceiverOrderActivityDetailsOrders.setText(Mobile + "");
            ui.txtTotalPaymentDetailsOrders.setText(G.setNumberDecimal(TotalPayment) + " " + Utils.currencyUnit());
            ui.txtIdOrder.setText(Id + "");
            // A value equal to the text null is shown as a fixed placeholder label instead. The
            // same rule applies to both discount codes below.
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
        // The adapter is set after the try block, so it is attached even when parsing stopped
        // early. Products added before a failure remain in G.item_boughts.
        ui.listProductDetailsOrders.setAdapter(new AdapterBought());
    }

    /**
     * Holds typed references to this screen's views. The constructor hands the root view to
     * parseUi, which it inherits from HelperUi.
     */
    public static class Ui extends HelperUi {
        public TextView txtNumberOrderActivityDetailsOrders;
        public TextView txtStatuseOrderActivityDetailsOrders;

        public TextView txtTotalPriceOrderActivityDetailsOrders;
        public TextView txtPostCostPayment;
        public TextView txtTaxCostPayment;
        public TextView txtTotalPaymentDetailsOrders;
        public TextView txtDateOrderActivityDetailsOrders;
        public TextView txtPaymentInformationOrderActivityDetailsOrders;
        public TextView txtIdOrderActivityDetailsOrders;
        public TextView txtNameBankOrderActivityDetailsOrders;
        public TextView txtIdBankOrderActivityDetailsOrders;
        public TextView txtDatePaymentOrderActivityDetailsOrders;
        public TextView txtCommentsReceiverOrderActivityDetailsOrders;
        public TextView txtAddressReceiverOrderActivityDetailsOrders;
        public TextView txtPhoneReceiverOrderActivityDetailsOrders;
        public TextView txtPostalCodeReceiverOrderActivityDetailsOrders;
        public TextView txtNameReceiverOrderActivityDetailsOrders;
        public TextView txtMobileReceiverOrderActivityDetailsOrders;
        public TextView txtFishBankOrderActivityDetailsOrders;
        public TextView txtDiscountCodeOrderActivityDetailsOrders;
        public TextView txtDiscountCodeAuto;

        public ImageView imgInfoDiscount;

        public ExpandableHeightListView listProductDetailsOrders;
        public TextView txtIdOrder;
        public Button payLateBtn;
        public LinearLayout exchange;
        public TextView totalExchange;

        public Ui(View v) {
            parseUi(v);
        }
    }
}
