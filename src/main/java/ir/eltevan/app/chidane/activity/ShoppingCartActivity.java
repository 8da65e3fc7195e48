/*
 * Shows the shopping cart held in G.Pins, has the server price it with an optional discount code,
 * and leads on to checkout. initialiseCard turns each pin into indexed form fields in
 * InfoBuy.OrderParams. getReview posts those fields with the discount code, removes any pins the
 * server lists as deleted, rebinds the list, and fills the total, discount, final-price and point
 * rows. Views, flags and the cart count are static fields, so the static methods can work without
 * an instance, but they expect onCreate to have bound the views already. initialiseCard must run
 * before getReview, because getReview writes into the OrderParams object that initialiseCard
 * replaces.
 */
package ir.eltevan.app.chidane.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.eltevan.app.chidane.Models.OrderProductPin;
import ir.eltevan.app.chidane.adapter.AdapterShoppingCart;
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
import ir.eltevan.app.chidane.service.ItemShoppingCart;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class ShoppingCartActivity extends BaseAppCompactActivity {

    /**
     * The views are static so that static methods and the network callbacks can update them. They
     * are null until onCreate binds them.
     */
    public static ExpandableHeightListView lstShoppingCart;
    public static EditText edtDiscountActivityShoppingCart;
    public static Button btnDiscountActivityShoppingCart;
    public static LinearLayout lnrBuyShoppingCart, lnrDiscountShoppingCart, lnrOffPriceShoppingCart, lnrFinalPriceShoppingCart, lnrTotalPriceShoppingCart;
    public static TextView txtTotalPriceShoppingCart;
    public static TextView txtEmptyShoppingCart;
    public static TextView txtOffPriceShoppingCart, txtFinalPriceShoppingCart;
    /**
     * Total price from the last successful review response. startActivity compares it against
     * MySettings.MinTotalPriceOrder.
     */
    public static double totalPrice;
    /**
     * Set once a review reports a positive code discount. While set, the discount field is locked
     * and the button's next click removes the code. onDestroy and the remove branch of the button
     * handler clear it.
     */
    public static boolean flag_discount = false;
    public static boolean flag_discount_auto = false;
    public static boolean DissCountIsAuto = false;
    public static boolean DissCountIsWithCode = false;
    public static boolean IsAmountCode = false;
    public static boolean IsAmountAuto = false;
    /**
     * Marks a review started by the discount button, so only that response shows the valid or
     * invalid code message. The object success handler clears it at the end.
     */
    public static boolean clickDisscountCode = false;

    /**
     * Number of pins, refreshed from G.Pins.size() in onCreate and initialiseItems. The button
     * handlers treat zero as an empty cart.
     */
    public static int count;
    /**
     * File name under G.DIR_FILE_JSON that onCreate deletes when G.checkOnlineState() returns
     * true.
     */
    String SdPath = "ShoppingCart.dll";
    static String idProductsUrl = "";
    public static RequestParams ProductParams = new RequestParams();
    static String code1 = "";
    public static int orderid = 0;
    public static TextView tvPoint;
    public static LinearLayout llPoint;
    private GoogleApiClient client2;
    String link = "";

    @Override
    protected void onResume() {
        // G.currentActivity is used by dialogQuestion and startActivity to show the dialog and
        // start the next screens, so it must point at this screen whenever it resumes.
        G.currentActivity = this;
        final ActionBar actionBar = getSupportActionBar();
        new SetActionBar(this, actionBar, null);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears the static discount flags so a later instance does not start with an applied
        // code. The other static fields keep their values.
        flag_discount = false;
        flag_discount_auto = false;
        DissCountIsAuto = false;
        DissCountIsWithCode = false;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relaxes the thread policy on API levels above 9, which lets the main thread do disk and
        // network work.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.activity_shopping_cart);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Each new screen starts with no validated discount and zero discount amounts in InfoBuy.
        InfoBuy.isValidDisCountAuto = false;
        InfoBuy.isValidDisCountCode = false;
        InfoBuy.Discount_PRICE_CODE = 0;
        InfoBuy.Discount_PRICE_AUTO = 0;
        txtTotalPriceShoppingCart = (TextView) findViewById(R.id.txtTotalPriceShoppingCart);
        tvPoint = (TextView) findViewById(R.id.txtPoint);
        llPoint = (LinearLayout) findViewById(R.id.llPoint);

        // Hides only the row when MySettings.ShowPoint is false. getReview still writes the point
        // total into tvPoint.
        if (!MySettings.ShowPoint)
            llPoint.setVisibility(View.GONE);

        txtOffPriceShoppingCart = (TextView) findViewById(R.id.txtOffPriceShoppingCart);
        txtFinalPriceShoppingCart = (TextView) findViewById(R.id.txtFinalPriceShoppingCart);
        txtEmptyShoppingCart = (TextView) findViewById(R.id.txtEmptyShoppingCart);
        edtDiscountActivityShoppingCart = (EditText) findViewById(R.id.edtDiscountActivityShoppingCart);
        lstShoppingCart = (ExpandableHeightListView) findViewById(R.id.lstShoppingCart);
        lnrBuyShoppingCart = (LinearLayout) findViewById(R.id.lnrBuyShoppingCart);
        lnrDiscountShoppingCart = (LinearLayout) findViewById(R.id.lnrDiscountShoppingCart);
        lnrTotalPriceShoppingCart = (LinearLayout) findViewById(R.id.lnrTotalPriceShoppingCart);
        lnrOffPriceShoppingCart = (LinearLayout) findViewById(R.id.lnrOffPriceShoppingCart);
        lnrFinalPriceShoppingCart = (LinearLayout) findViewById(R.id.lnrFinalPriceShoppingCart);
        btnDiscountActivityShoppingCart = (Button) findViewById(R.id.btnDiscountActivityShoppingCart);

        lstShoppingCart.setExpanded(true);

        // The button toggles. With no applied discount it sends the typed code for review. With
        // flag_discount set it sends an empty code and clears the local code state.
        btnDiscountActivityShoppingCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.checkOnlineState()) {
                    if (count > 0) {
                        if (edtDiscountActivityShoppingCart.getText().length() > 0) {
                            if (!flag_discount) {
                                // A CustomProgress is created before the request. Every review
                                // callback except the string failure variant calls
                                // CustomProgress.Stop() first.
                                CustomProgress customProgress = new CustomProgress(G.currentActivity);
                                clickDisscountCode = true;
                                // The typed code goes through G.convertToEnglishDigits before it
                                // is sent and stored.
                                String number = G.convertToEnglishDigits(edtDiscountActivityShoppingCart.getText().toString());
                                getReview(number);
                                // InfoBuy.DISCOUNT_CODE is set right after the request starts,
                                // before the server has judged the code; a rejected code clears it.
                                InfoBuy.DISCOUNT_CODE = number + "";
                            } else {
                                // Removing the code sends a review with an empty code. The local
                                // fields are reset right away, without waiting for that response.
                                getReview("");
                                InfoBuy.DISCOUNT_CODE = "";
                                InfoBuy.isValidDisCountCode = false;
                                edtDiscountActivityShoppingCart.setText("");
                                flag_discount = false;
                            }
                        } else {
                            ShowMessage.show("لطفا یک کد تخفیف وارد کنید");
                        }
                    } else {
                        ShowMessage.show("سبد خرید خالی میباشد");
                    }
                } else {
                    Toast toast = Toast.makeText(G.context, "لطفا به اینترنت وصل شوید", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        // Checkout needs a non-empty cart. If the value read from INFOLOGIN/pk into G.cookie is
        // non-empty, the order fields are rebuilt and the minimum check runs. If it is empty,
        // dialogQuestion opens instead.
        lnrBuyShoppingCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count > 0) {
                    G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
                    if (G.cookie.length() > 0) {
                        // initialiseCard replaces OrderParams with the current pins, which also
                        // drops the Payment.DiscountCode field that getReview had added.
                        initialiseCard();
                        startActivity();
                    } else {
                        dialogQuestion();
                    }
                } else {
                    ShowMessage.show("سبد خرید خالی است!");
                }
            }
        });
        // get size card
        count = G.Pins.size();
        G.currentActivity = this;
        CustomProgress customProgress = new CustomProgress(this);
        // The file at G.DIR_FILE_JSON + SdPath is deleted only when G.checkOnlineState() returns
        // true.
        if (G.checkOnlineState()) {

            File file = new File(G.DIR_FILE_JSON + SdPath);
            if (file.exists()) {
                file.delete();
            }
        }
        // Order matters here: initialiseCard must fill OrderParams before initialiseItems calls
        // getReview, which posts it.
        initialiseCard();
        initialiseItems();
    }

    /**
     * Recounts the pins and switches between the cart rows and the empty-cart text. For a
     * non-empty cart it requests a review with the current text of the discount field, so a
     * locked, applied code is sent again.
     */
    public static void initialiseItems() {

        count = G.Pins.size();

        if (count > 0) {

            // The discount row appears only when the cart has items and MySettings.isShowDiscount
            // is true.
            if (MySettings.isShowDiscount) {
                lnrDiscountShoppingCart.setVisibility(View.VISIBLE);
            } else {
                lnrDiscountShoppingCart.setVisibility(View.GONE);
            }

            lnrBuyShoppingCart.setVisibility(View.VISIBLE);
            lnrTotalPriceShoppingCart.setVisibility(View.VISIBLE);
            txtEmptyShoppingCart.setVisibility(View.GONE);
            getReview(edtDiscountActivityShoppingCart.getText().toString());

        } else {
            lnrDiscountShoppingCart.setVisibility(View.GONE);
            lnrBuyShoppingCart.setVisibility(View.GONE);
            lnrTotalPriceShoppingCart.setVisibility(View.GONE);
            txtEmptyShoppingCart.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Posts InfoBuy.OrderParams with the given discount code and applies the JSON object response
     * to the static views. The response can also shrink G.Pins, so the count and list may change
     * after any call.
     */
    public static void getReview(String discountCode, boolean... from) {

        AsyncHttpClient client = new AsyncHttpClient();

        if (from.length > 0) {
            boolean flag = from[0];
        }
        Utils.SetHeaders(client);
        // RequestParams keeps one value per key, so repeated calls on the same OrderParams carry
        // only the most recent code.
        InfoBuy.OrderParams.put("Payment.DiscountCode", discountCode);
        client.post("https://shop.example/order/review", InfoBuy.OrderParams, new JsonHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                CustomProgress.Stop();

                // Each entry in Deleted is matched against the pins by product, size, color and
                // company id. A missing field reads as 0, which matches pins whose field is 0.
                JSONArray deleted = response.optJSONArray("Deleted");
                for (int i = 0; i < deleted.length(); i++) {
                    JSONObject jsonObject = deleted.optJSONObject(i);
                    int productid = jsonObject.optInt("ProductId", 0);
                    int colorId = jsonObject.optInt("ColorId", 0);
                    int companyId = jsonObject.optInt("CompanyId", 0);
                    int sizeId = jsonObject.optInt("SizeId", 0);

                    // Walking backwards keeps the remaining indexes valid during removal and
                    // removes every matching pin, not just the first.
                    for (int j = G.Pins.size() - 1; j >= 0; j--) {

                        OrderProductPin pin = G.Pins.get(j);
                        // CompanyId from the response is compared with the pin's DistributionId,
                        // which is the same field initialiseCard sends as CompanyId.
                        if (pin.ProductId == productid
                                && pin.SizeId == sizeId
                                && pin.ColorId == colorId
                                && pin.DistributionId == companyId) {

                            // The pins file is written again after every single removal.
                            G.Pins.remove(j);
                            SharedPanel.writePins();
                        }
                    }
                }

                // A new adapter is bound after the removals on every successful object response.
                final AdapterShoppingCart adapterShoppingCart = new AdapterShoppingCart();
                lstShoppingCart.setAdapter(adapterShoppingCart);

                // optDouble without a default gives NaN for a missing key, and NaN fails every
                // comparison below. TotalPoint alone falls back to 0.
                totalPrice = response.optDouble("TotalPrice");
                response.optDouble("TotalPayment");
                double DissCount = response.optDouble("DiscountCode");
                double DissCountAuto = response.optDouble("AutoDiscount");
                double totalpoint = response.optDouble("TotalPoint", 0);

                tvPoint.setText(String.valueOf(totalpoint));
                // Example: TotalPrice 1000, DiscountCode 100 and AutoDiscount 50 give an off price
                // of 150 and a final price of 850, and both rows are shown.
                if (DissCount > 0 || DissCountAuto > 0) {
                    double offPrice = DissCount + DissCountAuto;
                    double finalPrice = totalPrice - offPrice;
                    txtOffPriceShoppingCart.setVisibility(View.VISIBLE);
                    txtOffPriceShoppingCart.setText(G.setNumberDecimal(offPrice) + " " + Utils.currencyUnit());
                    txtFinalPriceShoppingCart.setText(G.setNumberDecimal(finalPrice) + " " + Utils.currencyUnit());
                    lnrFinalPriceShoppingCart.setVisibility(View.VISIBLE);
                    lnrOffPriceShoppingCart.setVisibility(View.VISIBLE);

                } else {
                    // When both discounts are zero the off-price and final-price rows are hidden.
                    if ((DissCount + DissCountAuto) == 0) {
                        lnrOffPriceShoppingCart.setVisibility(View.GONE);
                        lnrFinalPriceShoppingCart.setVisibility(View.GONE);
                    }
                }

                // Only a positive code discount sets flag_discount here. Nothing in this handler
                // clears it.
                if (DissCount > 0) {
                    flag_discount = true;
                }

                // Only a review started from the button reports validity. A zero code discount
                // clears the stored code and marks it invalid. Any other value marks it valid.
                if (clickDisscountCode) {
                    if (DissCount == 0) {
                        InfoBuy.isValidDisCountCode = false;
                        InfoBuy.DISCOUNT_CODE = "";
                        ShowMessage.show("کد تخفیف معتبر نیست");
                    } else {
                        InfoBuy.isValidDisCountCode = true;
                        ShowMessage.show("تخفیف اعمال شد");
                    }
                }
                txtTotalPriceShoppingCart.setText(G.setNumberDecimal(totalPrice) + " " + Utils.currencyUnit());
                // When flag_discount is set, the field is locked and the button gets the label for
                // its remove branch. Otherwise the field is editable and the button gets the check
                // label.
                if (flag_discount) {
                    btnDiscountActivityShoppingCart.setText("حذف");
                    edtDiscountActivityShoppingCart.setEnabled(false);
                } else {
                    edtDiscountActivityShoppingCart.setEnabled(true);
                    btnDiscountActivityShoppingCart.setText("بررسی");
                }
                clickDisscountCode = false;
                CustomProgress.Stop();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                CustomProgress.Stop();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                CustomProgress.Stop();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                CustomProgress.Stop();
            }

            // Of the failure variants, only this one shows a message. The JSON variants only stop
            // the progress.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                ShowMessage.show("مشکل در ارتباط با سرور");
                CustomProgress.Stop();
            }
        });
    }

    /**
     * Opens a centered, untitled dialog with a transparent background on G.currentActivity,
     * offering registration, login, or continuing to checkout. Each button plays ExplodeAnimation
     * on the dialog body. The button then posts its action through G.HANDLER with a 500 ms delay,
     * so the animation plays before the screen changes.
     */
    private static void dialogQuestion() {
        final Dialog dialog = new Dialog(G.currentActivity);
        // requestFeature must be called before setContentView. Android throws if window features
        // are requested after the content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_question_account);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        final LinearLayout lnr_main_dialog_question = (LinearLayout) dialog.findViewById(R.id.lnr_main_dialog_question);
        Button btnGoLoginDialogQuestion = (Button) dialog.findViewById(R.id.btnGoLoginDialogQuestion);
        Button btnGoShoppingInformationDialogQuestion = (Button) dialog.findViewById(R.id.btnGoShoppingInformationDialogQuestion);
        Button btnRegisterDialogQuestion = (Button) dialog.findViewById(R.id.btnRegisterDialogQuestion);
        ScaleInAnimation scaleInAnimation = new ScaleInAnimation(lnr_main_dialog_question);
        scaleInAnimation.animate();
        btnRegisterDialogQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(G.context, RegisterActivity.class);
                ExplodeAnimation explodeAnimation = new ExplodeAnimation(lnr_main_dialog_question);
                explodeAnimation.animate();
                // The register and login choices start their screens and then dismiss the dialog
                // inside the delayed runnable.
                G.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        G.currentActivity.startActivity(intent);
                        dialog.dismiss();
                    }
                }, 500);

            }
        });
        btnGoLoginDialogQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(G.context, LoginActivity.class);
                ExplodeAnimation explodeAnimation = new ExplodeAnimation(lnr_main_dialog_question);
                explodeAnimation.animate();
                G.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        G.currentActivity.startActivity(intent);
                        dialog.dismiss();
                    }
                }, 500);


            }
        });
        // Continuing here rebuilds OrderParams and runs the same minimum-total check as the buy
        // button's logged-in path.
        btnGoShoppingInformationDialogQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ExplodeAnimation explodeAnimation = new ExplodeAnimation(lnr_main_dialog_question);
                explodeAnimation.animate();
                G.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initialiseCard();
                        startActivity();
                    }
                }, 500);
            }
        });

        dialog.show();


    }

    /**
     * Blocks checkout while totalPrice is below MySettings.MinTotalPriceOrder and shows the
     * minimum, cast to long, with MySettings.Currency. Example: a minimum of 50000.0 and a total
     * of 42000 shows the message with 50000. totalPrice comes from the last review, so it already
     * reflects any pins the server removed.
     */
    static void startActivity() {
        if (totalPrice < MySettings.MinTotalPriceOrder) {
            ShowMessage.show(String.format("حداقل مبلغ مجاز جهت ثبت سفارش %d %s مي باشد.", (long) MySettings.MinTotalPriceOrder, MySettings.Currency));
        } else {
            Intent intent = new Intent(G.context, InformationTransfereeActivity.class);
            G.currentActivity.startActivity(intent);
        }
    }

    /**
     * Empties InfoBuy.PRODUCTS and replaces OrderParams with one field group per pin, indexed by
     * the pin's position. Zero size, color, depot and company ids are sent as empty strings.
     * Example: a first pin with ProductId 7, Count 2 and SizeId 0 yields Pins[0].ProductId 7,
     * Pins[0].Count 2 and an empty Pins[0].SizeId.
     */
    public static void initialiseCard() {
        InfoBuy.PRODUCTS = "";
        InfoBuy.OrderParams = new RequestParams();

        for (int i = 0; i < G.Pins.size(); i++) {
            OrderProductPin pin = G.Pins.get(i);
            InfoBuy.OrderParams.put("Pins[" + i + "].ProductId", pin.ProductId + "");
            InfoBuy.OrderParams.put("Pins[" + i + "].Count", pin.Count + "");
            InfoBuy.OrderParams.put("Pins[" + i + "].SizeId", pin.SizeId == 0 ? "" : pin.SizeId + "");
            InfoBuy.OrderParams.put("Pins[" + i + "].ColorId", pin.ColorId == 0 ? "" : pin.ColorId + "");
            InfoBuy.OrderParams.put("Pins[" + i + "].DepotId", pin.DepotId == 0 ? "" : pin.DepotId + "");
            InfoBuy.OrderParams.put("Pins[" + i + "].CompanyId", pin.DistributionId == 0 ? "" : pin.DistributionId + "");
        }
    }

    /**
     * Fades each image in over 500 ms the first time its URI loads. The URI is then kept in a
     * static synchronized list shared by all instances, so later loads of the same URI show
     * without the fade. A null bitmap is skipped and not recorded.
     */
    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
     * Inflates item_list_shopping_cart when there is no recycled row and otherwise returns
     * convertView unchanged.
     */
    public class ListAdapter extends ArrayAdapter<ItemShoppingCart> {
        public ListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public ListAdapter(Context context, int resource, List<ItemShoppingCart> items) {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.item_list_shopping_cart, null);
            }

            return v;
        }
    }
}
