/*
 * Shows the order summary before payment and relays the payment result back to whoever opened this
 * screen. onCreate fills the recipient sentence from the static InfoBuy fields, picks the product
 * list adapter and calls getReview. getReview posts InfoBuy.OrderParams to the order review
 * endpoint. Its success callback fills the price rows, writes TotalPayment and PayAmount back into
 * InfoBuy and enables the discount breakdown dialog. The continue button starts
 * ChoosePaymentActivity with request code 1, and onActivityResult finishes this screen with
 * RESULT_OK when that activity succeeds.
 */
package ir.eltevan.app.chidane.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import ir.eltevan.app.chidane.adapter.AdapterBought;
import ir.eltevan.app.chidane.adapter.AdapterReviewProduct;
import ir.eltevan.app.chidane.anim.ExplodeAnimation;
import ir.eltevan.app.chidane.anim.ScaleInAnimation;
import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.ExpandableHeightListView;
import ir.eltevan.app.chidane.custom.InfoBuy;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.ShowMessage;
import ir.eltevan.app.chidane.library.Urls;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class ReviewOrderActivity extends BaseAppCompactActivity {
    /**
     * Price labels stay empty until getReview's success callback fills them from the server
     * response.
     */
    TextView txtTypePostOrder, txtOffPriceReview, txtPostCostReview, txtTaxCostReview,
            txtTotalPriceReview, txtFinalPriceReview, txtFinalExchange;
    /**
     * llPoint is hidden when MySettings.ShowPoint is false; llExchange is made visible only when
     * the response carries a positive TotalExchange.
     */
    LinearLayout llPoint,llExchange;
    TextView txtPoint;

    /**
     * Holds the discount breakdown icon, which is only usable once the three discount amounts from
     * the review response are known.
     */
    ImageView imgShowDiscount;
    ExpandableHeightListView lstReviewProduct;

    @Override
    protected void onResume() {
        // The SetActionBar instance is not kept, so whatever it sets up on the action bar happens
        // in its constructor, and this repeats on every resume.
        ActionBar actionBar = getSupportActionBar();
        SetActionBar setActionBar = new SetActionBar(ReviewOrderActivity.this, actionBar,null);
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used to start ChoosePaymentActivity in onCreate. On RESULT_OK
        // this screen passes RESULT_OK to its own caller with an empty Intent and closes, so a
        // finished payment unwinds the checkout chain. Any other code or result leaves the screen
        // open.
        if (requestCode == 1)
        {
            if(resultCode == RESULT_OK){
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_order);
        // Created before the review request; each success and failure callback in getReview calls
        // CustomProgress.Stop.
        new CustomProgress();


        TextView txtPersonalInformationReview = (TextView) findViewById(R.id.txtPersonalInformationReview);
        txtTypePostOrder = (TextView) findViewById(R.id.txtTypePostOrder);
        txtOffPriceReview = (TextView) findViewById(R.id.txtOffPriceReview);
        txtPostCostReview = (TextView) findViewById(R.id.txtPostCostReview);
        txtTaxCostReview = (TextView) findViewById(R.id.txtTaxCostReview);
        txtTotalPriceReview = (TextView) findViewById(R.id.txtTotalPriceReview);
        txtFinalPriceReview = (TextView) findViewById(R.id.txtFinalPriceReview);
        txtFinalExchange = (TextView) findViewById(R.id.txtFinalExchange);
        imgShowDiscount = (ImageView) findViewById(R.id.imgShowDiscount);
        // Kept hidden so the dialog cannot open before the discount values exist; the success
        // callback reveals it.
        imgShowDiscount.setVisibility(View.GONE);

        llPoint = (LinearLayout) findViewById(R.id.llPoint);
        llExchange = (LinearLayout) findViewById(R.id.exchange);
        txtPoint = (TextView) findViewById(R.id.txtPoint);
        if (!MySettings.ShowPoint) {
            llPoint.setVisibility(View.GONE);
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.lnrPostReview);

         lstReviewProduct = (ExpandableHeightListView) findViewById(R.id.lstReviewProduct);

        lstReviewProduct.setExpanded(true);

        LinearLayout lnrGoChoosePaymenyt = (LinearLayout) findViewById(R.id.lnrGoChoosePaymenyt);

        // Both default to empty strings. If InfoBuy.NAME or InfoBuy.ADDRESS is null, replaceAll
        // throws and the exception is swallowed, leaving the failed value empty. Example: a NAME
        // of "A%20null" becomes "A ", because "%20" turns into a space and "null" is removed.
        String name = "", address = "";
        try {
            name = InfoBuy.NAME.replaceAll("%20"," ").replaceAll("null","");
            address = InfoBuy.ADDRESS.replaceAll("%20"," ");
        } catch (Exception e) {
        }
        // Builds one sentence saying the order goes to the name, the address and InfoBuy.MOBILE.
        txtPersonalInformationReview.setText("این سفارش به " + name + " به آدرس " + address
                + " و شماره تماس " +InfoBuy.MOBILE+ " تحویل میگردد");

        lnrGoChoosePaymenyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses request code 1 so that onActivityResult recognises the payment screen's
                // answer.
                Intent intent = new Intent(G.context, ChoosePaymentActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        // A stored order (pay later) lists its own products, not the cart's.
        lstReviewProduct.setAdapter(OrderInfoActivity.idOrder > 0 ? new AdapterBought() : new AdapterReviewProduct());
        // The request body itself comes from InfoBuy.OrderParams, which getReview rebuilds just
        // before posting.
        getReview(InfoBuy.DISCOUNT_CODE, InfoBuy.PAYMENT_TYPE, InfoBuy.DELIVERY_ID);
    }


    /**
     * Sets up the login cookie, the shop and device headers, and the order parameters, then posts
     * them for a price review. The answer arrives asynchronously in the handler below.
     */
    public void getReview(String discountCode, int peymentType, int deliveryid) {
        // Refreshes G.cookie from the "pk" entry of "INFOLOGIN" storage, defaulting to an empty
        // string when none is saved.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        // The cookie is added to a PersistentCookieStore under the name .AspNet.ApplicationCookie,
        // scoped to the shop domain and the root path.
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        // Must run before client.post, because the post reads InfoBuy.OrderParams at call time.
        InfoBuy.BuildParams();

        client.post("https://shop.example/order/review", InfoBuy.OrderParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                CustomProgress.Stop();
                super.onSuccess(statusCode, headers, response);

                // The whole response is handed to Utils.RemoveDeletedFromCart before any totals
                // are read.
                Utils.RemoveDeletedFromCart(response);

                // optDouble without a fallback gives NaN for a missing key. Only TotalPoint falls
                // back to 0.
                final double totalPrice = response.optDouble("TotalPrice");
                final double totalPayment = response.optDouble("TotalPayment");
                final double discountCode = response.optDouble("DiscountCode");
                final double autoDiscount = response.optDouble("AutoDiscount");
                final double payMethodDiscount = response.optDouble("PayMethodDiscount");
                double taxCost = response.optDouble("TaxCost");
                double postCost = response.optDouble("PostCost");
                double totalExchange = response.optDouble("TotalExchange");
                double payAmount = response.optDouble("PayAmount");
                double points = response.optDouble("TotalPoint", 0);

                txtPoint.setText(String.valueOf(points));

                txtFinalPriceReview.setText(G.setNumberDecimal(totalPayment) + " " + Utils.currencyUnit());
                txtTotalPriceReview.setText(G.setNumberDecimal(totalPrice) + " " + Utils.currencyUnit());

                txtPostCostReview.setText(G.setNumberDecimal(postCost) + " " + Utils.currencyUnit());
                txtTaxCostReview.setText(G.setNumberDecimal(taxCost) + " " + Utils.currencyUnit());
                // The discount row is the sum of the three discounts. For example 1000 + 500 + 0
                // gives 1500, formatted by G.setNumberDecimal and followed by the currency unit.
                txtOffPriceReview.setText(G.setNumberDecimal(discountCode + autoDiscount + payMethodDiscount) + " " + Utils.currencyUnit());

                // The exchange row is only ever shown here, never hidden again, so it stays
                // visible after any response with a positive value.
                if(totalExchange > 0){
                    llExchange.setVisibility(View.VISIBLE);
                    txtFinalExchange.setText(G.setNumberDecimal(totalExchange));
                }

                // Kept in static InfoBuy fields, which outlive this activity.
                InfoBuy.TOTAL_PRICE = totalPayment;
                InfoBuy.PayAmount = payAmount;

                // The listener captures the same three final values that make up the discount row,
                // so the dialog parts add up to that row.
                imgShowDiscount.setVisibility(View.VISIBLE);
                imgShowDiscount.setOnClickListener( new View.OnClickListener() {
                    public void onClick(View view) {
                        dialogInfo(discountCode, autoDiscount, payMethodDiscount);

                    }
                });


                CustomProgress.Stop();
            }

            // All three failure overloads, for string, JSON object and JSON array bodies, stop the
            // progress indicator and show the same connection problem message.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                CustomProgress.Stop();
                ShowMessage.show("مشکل در ارتباط با سرور");

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                CustomProgress.Stop();
                ShowMessage.show("مشکل در ارتباط با سرور");

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                CustomProgress.Stop();
                ShowMessage.show("مشکل در ارتباط با سرور");

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Opens a centred, wrap-sized dialog with a transparent window background that lists the code,
     * automatic and payment-method discounts, each with the currency unit. The panel scales in
     * when the dialog opens.
     */
    public void dialogInfo(final double code, final double auto, final double wayPayment) {
        final Dialog dialog = new Dialog(ReviewOrderActivity.this);
        // requestFeature has to come before setContentView, otherwise Android throws once content
        // has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_discount);
        final Window window = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        // With the dialog cancelable, the back key closes it straight away, without the explode
        // animation.
        dialog.setCancelable(true);

        final TextView txtCode = (TextView) dialog.findViewById(R.id.txtCode);
        final TextView txtAuto = (TextView) dialog.findViewById(R.id.txtAuto);
        final TextView txtWayPayment = (TextView) dialog.findViewById(R.id.txtWayPayment);
        TextView txtClose = (TextView) dialog.findViewById(R.id.txtClose);
        final LinearLayout lnrMainDialogDiscount = (LinearLayout) dialog.findViewById(R.id.lnrMainDialogDiscount);
        ScaleInAnimation scaleInAnimation = new ScaleInAnimation(lnrMainDialogDiscount);
        scaleInAnimation.animate();


        txtCode.setText(G.setNumberDecimal(code) + " " + Utils.currencyUnit());
        txtAuto.setText(G.setNumberDecimal(auto) + " " + Utils.currencyUnit());
        txtWayPayment.setText(G.setNumberDecimal(wayPayment) + " " + Utils.currencyUnit());

        dialog.show();
        // Runs the explode animation, then dismisses after 500 ms on G.HANDLER so the animation
        // can be seen before the window disappears.
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExplodeAnimation animation = new ExplodeAnimation(lnrMainDialogDiscount);
                animation.animate();
                // dismiss once the close animation has run
                G.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 500);

            }
        });
    }

}
