/*
 * Shows the delivery and payment choices for an order and leads on to the review step. Each resume
 * clears both InfoBuy selections and posts InfoBuy.OrderParams to the order-info endpoint.
 * onSuccess fills the shared G.item_delivery and G.item_payments lists, binds the delivery list,
 * and shows the controls for each payment type code from 0 to 4 that the server returned. Radio
 * clicks store a code in InfoBuy.PAYMENT_TYPE. The go-review button checks the selections and
 * opens ReviewOrderActivity with request code 1; an OK result from it closes this screen with OK.
 * Any request failure shows a snackbar that stays until acted on, and its refresh action runs
 * getOrderInfo again.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import ir.eltevan.app.chidane.adapter.AdapterDelivery;
import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.ExpandableHeightListView;
import ir.eltevan.app.chidane.custom.InfoBuy;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.HelperUi;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.ShowMessage;
import ir.eltevan.app.chidane.service.ItemDelivery;
import ir.eltevan.app.chidane.service.ItemPayments;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class OrderInfoActivity extends BaseAppCompactActivity {
    public ExpandableHeightListView recycler_view_delivery;
    /**
     * Static, so it is shared by every instance. It is set in onCreate from the IdOrder extra and
     * read by getOrderInfo to choose which request params to send.
     */
    public static int idOrder;

    @Override
    protected void onResume() {
        G.currentActivity = this;
        ActionBar actionBar = getSupportActionBar();
        SetActionBar actionBarSet = new SetActionBar(this, actionBar, null);
        Ui ui = new Ui(OrderInfoActivity.this.getWindow().getDecorView());
        // Clearing the group and setting both InfoBuy values back to -1 means the user must choose
        // again each time the screen returns. -1 is the unset value that the go-review check tests
        // for.
        ui.radioGroupChoosePayment.clearCheck();
        InfoBuy.DELIVERY_ID = -1;
        InfoBuy.PAYMENT_TYPE = -1;

        CustomProgress progress = new CustomProgress();
        // Runs on every resume, not only on creation, so both lists are fetched again each time
        // the screen comes back into view.
        getOrderInfo();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent returnedIntent) {
        // Request code 1 is the one used to open ReviewOrderActivity. An OK result there becomes
        // an OK result for this activity's caller and closes it; any other result leaves this
        // screen open, and onResume then reloads it.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        Ui ui = new Ui(OrderInfoActivity.this.getWindow().getDecorView());
        Bundle extras = getIntent().getExtras();
        // With no extras at all, idOrder is 0. Bundle.getInt also returns 0 when extras exist but
        // lack the IdOrder key, so both cases end up with the same value.
        if (extras != null) {
            idOrder = extras.getInt("IdOrder");
        } else {
            idOrder = 0;
        }
        G.currentActivity = this;
        recycler_view_delivery = (ExpandableHeightListView) findViewById(R.id.recycler_view_delivery);
        recycler_view_delivery.setExpanded(true);
        new LinearLayoutManager(getApplicationContext());
    }

    /**
     * Both shared lists are cleared before the request, so a failed request leaves them empty; the
     * go-review button is hidden until a load succeeds.
     */
    private void getOrderInfo() {
        G.item_delivery.clear();
        G.item_payments.clear();
        // The handler below reads this Ui, so it must be final. Constructing it also attaches the
        // click listeners again.
        final Ui ui = new Ui(OrderInfoActivity.this.getWindow().getDecorView());
        ui.lnrGoReview.setVisibility(View.GONE);
        AsyncHttpClient client = new AsyncHttpClient();
        Utils.SetHeaders(client);
        // Existing OrderParams are reused for a cart; an order (idOrder) gets its own params.
        if (InfoBuy.OrderParams == null || idOrder > 0) {
            // For example, idOrder 57 replaces any earlier params with Id=57. With idOrder 0 and
            // params already present, those params are sent unchanged.
            InfoBuy.OrderParams = new RequestParams();
            InfoBuy.OrderParams.put("Id", idOrder);
        }
        // The post is asynchronous, so getOrderInfo returns at once. The lists stay empty until
        // onSuccess fills them.
        client.post("http://shop.example/order/orderinfo", InfoBuy.OrderParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                JSONArray paymentsJson = response.optJSONArray("Payments");
                JSONArray deliveryJson = response.optJSONArray("Delivery");
                for (int i = 0; i < paymentsJson.length(); i++) {
                    JSONObject p = paymentsJson.optJSONObject(i);
                    int Type = p.optInt("Type");
                    double Discount = p.optDouble("Discount");
                    String Description = p.optString("Description");
                    // optString turns a JSON null into the text "null", so that text is mapped to
                    // an empty description here and again for deliveries.
                    if (Description.equals("null")) {
                        Description = "";
                    }
                    boolean IsPercent = p.optBoolean("IsPercent");
                    ItemPayments item_payments_new = new ItemPayments();
                    item_payments_new.setDescription(Description);
                    item_payments_new.setDiscount(Discount);
                    item_payments_new.setPercent(IsPercent);
                    item_payments_new.setType(Type);
                    G.item_payments.add(item_payments_new);
                }
                for (int i = 0; i < deliveryJson.length(); i++) {
                    JSONObject p = deliveryJson.optJSONObject(i);
                    String Name = p.optString("Name");
                    String Description = p.optString("Description");
                    if (Description.equals("null")) {
                        Description = "";
                    }
                    int Id = p.optInt("Id");
                    // A missing or non-numeric Cost becomes 0. By contrast, Discount above uses
                    // optDouble without a fallback, so a missing Discount is NaN.
                    double Cost = p.optDouble("Cost", 0);
                    ItemDelivery item_delivery_new = new ItemDelivery();
                    item_delivery_new.setName(Name);
                    item_delivery_new.setDescription(Description);
                    item_delivery_new.setId(Id);
                    item_delivery_new.setCost(Cost);
                    G.item_delivery.add(item_delivery_new);
                }
                // The adapter is bound only after both loops finish, so it receives the complete
                // delivery list.
                recycler_view_delivery.setAdapter(new AdapterDelivery(G.item_delivery));

                // The go-review button reappears only on success. Each card section is made
                // visible only when its list has at least one entry.
                ui.lnrGoReview.setVisibility(View.VISIBLE);
                if (G.item_delivery.size() > 0) {
                    ui.card_view_post.setVisibility(View.VISIBLE);
                }
                if (G.item_payments.size() > 0) {
                    ui.card_view_payment.setVisibility(View.VISIBLE);
                }


                // Type codes map to controls: 0 online, 1 Fish, 2 Cash, 3 Ussd, 4 pay later. Types
                // 1 to 4 also show their lnrPayment container, type 4 sets no description text,
                // and unknown codes match no case. For example, Payments [{Type:2}] shows only the
                // Cash radio, its description and lnrPayment2.
                for (int i = 0; i < G.item_payments.size(); i++) {

                    ItemPayments item_payments = G.item_payments.get(i);
                    int type = item_payments.getType();
                    switch (type) {
                        case 0:
                            ui.RadioButtonOnline.setVisibility(View.VISIBLE);
                            ui.txtDecOnline.setVisibility(View.VISIBLE);
                            ui.txtDecOnline.setText(item_payments.getDescription());
                            break;
                        case 1:
                            ui.RadioButtonFish.setVisibility(View.VISIBLE);
                            ui.txtDecFish.setVisibility(View.VISIBLE);
                            ui.lnrPayment1.setVisibility(View.VISIBLE);
                            ui.txtDecFish.setText(item_payments.getDescription());

                            break;
                        case 2:
                            ui.RadioButtonCash.setVisibility(View.VISIBLE);
                            ui.txtDecCash.setVisibility(View.VISIBLE);
                            ui.lnrPayment2.setVisibility(View.VISIBLE);
                            ui.txtDecCash.setText(item_payments.getDescription());

                            break;
                        case 3:
                            ui.RadioButtonUssd.setVisibility(View.VISIBLE);
                            ui.txtDecUssd.setVisibility(View.VISIBLE);
                            ui.lnrPayment3.setVisibility(View.VISIBLE);
                            ui.txtDecUssd.setText(item_payments.getDescription());

                            break;
                        case 4:
                            ui.rbPayLater.setVisibility(View.VISIBLE);
                            ui.lnrPayment4.setVisibility(View.VISIBLE);
                            break;
                    }
                }

                // The progress indicator is stopped only after every view above has been updated.
                CustomProgress.Stop();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showSnackBar(OrderInfoActivity.this.getWindow().getDecorView());
                super.onFailure(statusCode, headers, responseString, throwable);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                showSnackBar(OrderInfoActivity.this.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                showSnackBar(OrderInfoActivity.this.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }


        });
    }

    /**
     * Stops the progress indicator and empties the delivery list, then shows a snackbar that stays
     * until acted on. Its refresh action opens a progress indicator on the current activity and
     * calls getOrderInfo again.
     */
    public void showSnackBar(View view) {
        CustomProgress.Stop();
        G.item_delivery.clear();
        final Snackbar snackbar = Snackbar.with(G.context) // context
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet)) // text to display
                .actionLabel(G.context.getResources().getString(R.string.refresh)) // action button label
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        CustomProgress progress = new CustomProgress(G.currentActivity);
                        G.item_brands.clear();
                        getOrderInfo();

                    }
                });
        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // The stored left-to-right setting picks the last argument to SnackbarManager.show: 0 when
        // it is true, 1 otherwise.
        boolean isLeftToRight = SharedPanel.ReadLeftToRight();
        if (isLeftToRight) {
            SnackbarManager.show(
                    snackbar, G.currentActivity, 0);
        } else {
            SnackbarManager.show(
                    snackbar, G.currentActivity, 1);
        }


    }

    /**
     * parseUi must fill these fields from the given root before the listeners below are attached.
     * Otherwise those calls would dereference null. Each new Ui sets the listeners again on the
     * same views, and each setOnClickListener call replaces the view's earlier listener.
     */
    public class Ui extends HelperUi {
        public RadioButton RadioButtonOnline;
        public RadioButton RadioButtonFish;
        public RadioButton RadioButtonCash;
        public RadioButton RadioButtonUssd;
        public RadioButton rbPayLater;
        public LinearLayout lnrGoReview;
        public LinearLayout card_view_payment;
        public LinearLayout lnrPayment1;
        public LinearLayout lnrPayment2;
        public LinearLayout lnrPayment3;
        public LinearLayout lnrPayment4;
        public LinearLayout card_view_post;
        public RadioGroup radioGroupChoosePayment;
        public TextView txtDecOnline;
        public TextView txtDecFish;
        public TextView txtDecCash;
        public TextView txtDecUssd;

        public Ui(View view) {
            parseUi(view);
            lnrGoReview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View p1) {
                    // Delivery is checked before payment, and each check applies only when the
                    // server returned options of that kind. For example, with no deliveries, two
                    // payments and PAYMENT_TYPE at -1, the payment-method prompt is shown.
                    if (InfoBuy.DELIVERY_ID == -1 && G.item_delivery.size() > 0) {
                        ShowMessage.show("لطفا شیوه ارسال را انتخاب کنید");
                    } else if (InfoBuy.PAYMENT_TYPE == -1 && G.item_payments.size() > 0) {
                        ShowMessage.show("لطفا روش پرداخت را انتخاب کنید");
                    } else {

                        Intent intent = new Intent(G.context, ReviewOrderActivity.class);
                        // Request code 1 is the value onActivityResult checks for.
                        OrderInfoActivity.this.startActivityForResult(intent, 1);

                    }
                }
            });
            RadioButtonFish.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View p1) {
                    // Each radio stores the same code that the payment switch in onSuccess used to
                    // reveal it: Fish 1, Cash 2, Online 0, Ussd 3, pay later 4.
                    InfoBuy.PAYMENT_TYPE = 1;
                }
            });
            RadioButtonCash.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View p1) {
                    InfoBuy.PAYMENT_TYPE = 2;
                }
            });
            RadioButtonOnline.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View p1) {
                    InfoBuy.PAYMENT_TYPE = 0;
                }
            });
            RadioButtonUssd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View p1) {
                    InfoBuy.PAYMENT_TYPE = 3;
                }
            });

            rbPayLater.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View p1) {
                    InfoBuy.PAYMENT_TYPE = 4;
                }
            });
        }
    }

}
