/*
 * Shows one delivery mission and lets the user change its status or open its position on a map.
 * onCreate binds the layout through a Ui holder, fills the status spinner, reads the mission id
 * from the launching intent and wires the two click handlers. changeStatuse posts the chosen
 * spinner position to the delivery API with the stored login cookie and turns the HTTP status code
 * into the button's final state. Coordinates live in the static Longitude and Latitude fields,
 * which onCreate clears and the map link reads at click time; dialogInfo prompts the user when
 * location services are off.
 */
package ir.eltevan.app.chidane.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import ir.eltevan.app.chidane.anim.ExplodeAnimation;
import ir.eltevan.app.chidane.anim.ScaleInAnimation;
import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.ExpandableHeightListView;
import ir.eltevan.app.chidane.getjson.GetDetailsMission;
import ir.eltevan.app.chidane.helper.HelperCalendar;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.HelperUi;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.ShowMessage;
import ir.eltevan.app.chidane.library.Urls;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class DetailsMissionActivity extends BaseAppCompactActivity {

    /**
     * Static, so one value is shared by every instance and open to other classes; a value
     * containing "null" marks a mission with no recorded position.
     */
    public static String Longitude = "";
    public static String Latitude = "";
    private static HelperCalendar jCal = new HelperCalendar();
    /**
     * Mission id from the IdMission extra, later placed into the status URL; it stays 0 when the
     * extras are absent.
     */
    private int idOrder;

    @Override
    protected void onResume() {

        // Set again on resume so G.currentActivity points back at this screen after returning from
        // the map or the location settings.
        G.currentActivity = this;
        ActionBar actionBar = getSupportActionBar();
        SetActionBar setActionBar = new SetActionBar(this, actionBar, null);

        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_mission);
        // The final reference lets the click listeners below reach the same view holder.
        final Ui ui = new Ui(getWindow().getDecorView());

        // When this setting is on, the order detail block is removed from the layout entirely
        // rather than just hidden, so it takes no space.
        if (MySettings.HideOrderDetailDelivery) {
            ui.orderDetail.setVisibility(View.GONE);
        }

        // Cleared because the fields are static: without this, coordinates left over from an
        // earlier mission would still drive the map link.
        Longitude = "";
        Latitude = "";

        ui.listProductDetailsOrders.setExpanded(true);
        G.currentActivity = this;

        CustomProgress customProgress = new CustomProgress();

        // Positions 0 to 3 are sent unchanged as the status code, so reordering or inserting
        // entries changes what the server receives.
        ArrayList<String> itemStatuseMission = new ArrayList<>();
        itemStatuseMission.add("تحویل داده نشده");
        itemStatuseMission.add("تحویل داده شده");
        itemStatuseMission.add("یافت نشد");
        itemStatuseMission.add("بازگشت داده شده");

        ArrayAdapter<String> status_adapter;
        status_adapter = new ArrayAdapter<String>(DetailsMissionActivity.this, android.R.layout.simple_spinner_item, itemStatuseMission);
        // The closed spinner uses the platform row layout while the open list uses the app's own
        // dropdown row.
        status_adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        ui.spinnerStatuseMission.setAdapter(status_adapter);

        final Bundle exters = getIntent().getExtras();
        // Without extras no listeners are attached, so neither the status button nor the map link
        // responds.
        if (exters != null) {

            idOrder = exters.getInt("IdMission");

            GetDetailsMission getDetailsMission = new GetDetailsMission(idOrder);

            ui.btnChangeStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 50 puts the ActionProcessButton into its in-progress state until a request
                    // callback sets 100 or -1; for example choosing the third entry sends
                    // status=2.
                    ui.btnChangeStatus.setProgress(50);
                    changeStatuse(ui.spinnerStatuseMission.getSelectedItemPosition());
                }
            });

            // Evaluated once, with whatever the static fields hold at this moment; right after the
            // reset above both are empty strings, which contain no "null", so the link starts
            // visible.
            if (Longitude.contains("null") || Latitude.contains("null")) {
                ui.txtAddressInMap.setVisibility(View.GONE);
            } else {
                ui.txtAddressInMap.setVisibility(View.VISIBLE);
            }

            ui.txtAddressInMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks run in order: location services first (otherwise the settings
                    // dialog), then a recorded position, then connectivity, and only then the map
                    // screen opens with both coordinates as extras.
                    if (G.isLocationServiceEnabled()) {
                        if (Longitude.contains("null") || Latitude.contains("null")) {
                            ShowMessage.show("برای این سفارش موقعیتی ثبت نشده است");
                        } else {
                            if (G.checkOnlineState()) {
                                Intent intent = new Intent(G.context, DrawAddressInMapActivity.class);
                                intent.putExtra("Longitude", Longitude);
                                intent.putExtra("Latitude", Latitude);
                                startActivity(intent);
                            } else {
                                ShowMessage.show("لطفا به اینترنت وصل شوید!");
                            }
                        }
                    } else {
                        dialogInfo();
                    }

                }
            });

        }

    }

    public void changeStatuse(int status) {

        final Ui ui = new Ui(getWindow().getDecorView());

        // Reloads the shared G.cookie from the saved login value on every call, falling back to an
        // empty string when nothing is stored.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

        // A new client and cookie store are built for each status change.
        AsyncHttpClient client = new AsyncHttpClient();
        //set a cookie
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);

        // The login value travels as the .AspNet.ApplicationCookie cookie, scoped to the API host
        // and every path, so the POST below carries it.
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop-api.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);


        // Shop id and device type go out as plain headers on this request.
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        // For mission 15 with the second entry selected, this posts to
        // .../api/Delivery/15/changeStatus?status=1.
        client.post("http://shop-api.example/api/Delivery/" + idOrder + "/changeStatus?status=" + status, new JsonHttpResponseHandler() {

            // Every callback below applies the same rule whatever form the body took: status code
            // 200 shows completion (100) and any other code shows the error state (-1).
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                if (statusCode == 200) {
                    ui.btnChangeStatus.setProgress(100);
                } else {
                    ui.btnChangeStatus.setProgress(-1);
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (statusCode == 200) {
                    ui.btnChangeStatus.setProgress(100);
                } else {
                    ui.btnChangeStatus.setProgress(-1);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                if (statusCode == 200) {
                    ui.btnChangeStatus.setProgress(100);
                } else {
                    ui.btnChangeStatus.setProgress(-1);
                }
            }

            // The failure callbacks repeat the check on the status code, so which callback fires
            // does not decide the outcome; only a code of 200 leads to completion.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (statusCode == 200) {
                    ui.btnChangeStatus.setProgress(100);
                } else {
                    ui.btnChangeStatus.setProgress(-1);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (statusCode == 200) {
                    ui.btnChangeStatus.setProgress(100);
                } else {
                    ui.btnChangeStatus.setProgress(-1);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (statusCode == 200) {
                    ui.btnChangeStatus.setProgress(100);
                } else {
                    ui.btnChangeStatus.setProgress(-1);
                }
            }


        });

    }

    /**
     * Builds a centred, cancelable prompt without a title bar that sends the user to the system
     * location settings.
     */
    public void dialogInfo() {

        final Dialog dialog = new Dialog(this);
        // The no-title feature has to be requested before setContentView, or Android rejects the
        // request.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_location_settings);
        Window window = dialog.getWindow();
        // A transparent window background leaves only the dialog layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);

        TextView txtOnLocation = (TextView) dialog.findViewById(R.id.txtOnLocation);
        TextView txtCloseDialogLocation = (TextView) dialog.findViewById(R.id.txtCloseDialogLocation);
        final LinearLayout lnrMainDialogLocation = (LinearLayout) dialog.findViewById(R.id.lnrMainDialogLocation);

        // Animation
        ScaleInAnimation scaleInAnimation = new ScaleInAnimation(lnrMainDialogLocation);
        // The scale-in animation is started on the content before the dialog appears.
        scaleInAnimation.animate();

        dialog.show();

        txtOnLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the system location settings and closes the prompt; the activity resumes
                // when the user comes back.
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(myIntent);
                dialog.dismiss();
            }
        });

        txtCloseDialogLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ExplodeAnimation explodeAnimation = new ExplodeAnimation(lnrMainDialogLocation);
                explodeAnimation.animate();

                // The 500 ms delay on the shared G.HANDLER lets the explode animation play before
                // the dialog is dismissed.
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
     * Holds the screen's views as public fields; onCreate and changeStatuse each build their own
     * holder from the window's decor view.
     */
    public static class Ui extends HelperUi {
        public TextView txtDiscountCodeAuto;
        public TextView txtTotalPriceOrderActivityDetailsOrders;
        public TextView txtPostCostPayment;
        public TextView txtTaxCostPayment;

        public TextView txtIdOrder;
        public TextView txtNameCustomer;
        public TextView txtPhoneCustomer;
        public TextView txtMobileCustomer;
        public TextView txtEmailCustomer;

        public TextView txtNumberOrderActivityDetailsOrders;
        public TextView txtStatuseOrderActivityDetailsOrders;
        public TextView txtIdOrderActivityDetailsOrders;
        public TextView txtDateOrderActivityDetailsOrders;
        public TextView txtAddressReceiverOrderActivityDetailsOrders;
        public TextView txtPostalCodeReceiverOrderActivityDetailsOrders;
        public TextView txtMobileReceiverOrderActivityDetailsOrders;
        public TextView txtPhoneReceiverOrderActivityDetailsOrders;
        public TextView txtCommentsReceiverOrderActivityDetailsOrders;
        public TextView txtNameReceiverOrderActivityDetailsOrders;
        public TextView txtDiscountCodeOrderActivityDetailsOrders;
        public TextView txtTotalPaymentDetailsOrders;
        public TextView txtPaymentInformationOrderActivityDetailsOrders;
        public TextView txtNameBankOrderActivityDetailsOrders;
        public TextView txtIdBankOrderActivityDetailsOrders;
        public TextView txtFishBankOrderActivityDetailsOrders;
        public TextView txtDatePaymentOrderActivityDetailsOrders;
        public TextView txtAddressInMap;

        /**
         * Container that onCreate removes when MySettings.HideOrderDetailDelivery is set.
         */
        public LinearLayout orderDetail;

        public ExpandableHeightListView listProductDetailsOrders;
        public Spinner spinnerStatuseMission;

        /**
         * Shows the status request's progress: 50 while sending, then 100 or -1 from the response
         * code.
         */
        public ActionProcessButton btnChangeStatus;


        public Ui(View view) {
            parseUi(view);
        }
    }

}
