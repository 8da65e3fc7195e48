/*
 * Looks up an order by a tracking code the user types. A non-empty code hides the result panel,
 * puts the button into its progress animation and posts the code to the tracking endpoint. Success
 * passes the whole JSON response as text to DetailsOrdersActivity with the Track flag set, then
 * closes this screen. A 404 resets the button and shows the status panel. Any other failure shows
 * a snackbar that stays until acted on, and its refresh action repeats the lookup with the same
 * code.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class OrderTrackingActivity extends BaseAppCompactActivity {
    /**
     * These views are bound in onCreate and read later by the click listener and the response
     * callbacks.
     */
    ActionProcessButton btnCheckOrderTracking;
    EditText edtOrderTracking;
    LinearLayout lnrStatusTrackingOrder;
    TextView txtStatusTrackingOrder;

    @Override
    protected void onResume() {
        G.currentActivity = this;
        ActionBar actionBar = getSupportActionBar();
        SetActionBar actionBarSet = new SetActionBar(this, actionBar, null);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_tracking);
        G.currentActivity = this;
        edtOrderTracking = (EditText) findViewById(R.id.edtOrderTracking);
        lnrStatusTrackingOrder = (LinearLayout) findViewById(R.id.lnrStatusTrackingOrder);
        btnCheckOrderTracking = (ActionProcessButton) findViewById(R.id.btnCheckOrderTracking);
        // In ENDLESS mode the setProgress calls below switch the button's state: 1 starts the
        // animation, 100 shows completion and 0 returns it to normal.
        btnCheckOrderTracking.setMode(ActionProcessButton.Mode.ENDLESS);
        txtStatusTrackingOrder = (TextView) findViewById(R.id.txtStatusTrackingOrder);
        btnCheckOrderTracking.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View p1) {
                // Only an empty field is rejected. Text made only of spaces passes this check and
                // is sent as it is.
                if (edtOrderTracking.getText().length() > 0) {
                    lnrStatusTrackingOrder.setVisibility(View.GONE);
                    btnCheckOrderTracking.setProgress(1);
                    getTracking(edtOrderTracking.getText().toString());

                } else {
                    edtOrderTracking.setError("لطفا کد رهگیری خود را وارد کنید");
                }
            }
        });
    }

    private void getTracking(final String code) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        // Uri.encode escapes the code so that spaces or characters such as & cannot break the
        // query string. For example, "A B&1" is sent as A%20B%261.
        client.post("http://shop.example/order/track?code=" + Uri.encode(code), new JsonHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                btnCheckOrderTracking.setProgress(100);
                super.onSuccess(statusCode, headers, response);

                Intent GoDetailsOrder = new Intent(G.context, DetailsOrdersActivity.class);
                GoDetailsOrder.putExtra("Track", true);
                // An Intent cannot carry a JSONObject, so the response is sent as its string form
                // under the key "JSONObject".
                GoDetailsOrder.putExtra("JSONObject", response.toString());
                startActivity(GoDetailsOrder);
                // Finishing here means pressing back from the details screen does not return to
                // this one.
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                super.onFailure(statusCode, headers, responseString, throwable);
                // A 404 is handled as a result rather than a connection error. Setting 100 and
                // then 0 ends the animation and returns the button to normal, and then the status
                // panel is shown.
                if (statusCode == 404) {
                    btnCheckOrderTracking.setProgress(100);
                    btnCheckOrderTracking.setProgress(0);
                    lnrStatusTrackingOrder.setVisibility(View.VISIBLE);
                } else {
                    // Any status other than 404 goes to the snackbar. The code is passed along so
                    // that a retry sends the same value.
                    showSnackBar(G.currentActivity.getWindow().getDecorView(), code);

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The JSON-object and JSON-array overloads below repeat the same 404 and retry
                // split as the string overload above.
                if (statusCode == 404) {
                    btnCheckOrderTracking.setProgress(100);
                    btnCheckOrderTracking.setProgress(0);
                    lnrStatusTrackingOrder.setVisibility(View.VISIBLE);
                } else {
                    showSnackBar(G.currentActivity.getWindow().getDecorView(), code);

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (statusCode == 404) {
                    btnCheckOrderTracking.setProgress(100);
                    btnCheckOrderTracking.setProgress(0);
                    lnrStatusTrackingOrder.setVisibility(View.VISIBLE);
                } else {
                    showSnackBar(G.currentActivity.getWindow().getDecorView(), code);

                }
            }

        });
    }


    /**
     * The button is reset to normal before the snackbar appears. The refresh action calls
     * getTracking directly with the captured code.
     */
    public void showSnackBar(View view, final String code) {
        CustomProgress.Stop();
        btnCheckOrderTracking.setProgress(0);

        final Snackbar snackbar = Snackbar.with(G.context) // context
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet)) // text to display
                .actionLabel(G.context.getResources().getString(R.string.refresh)) // action button label
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        getTracking(code);

                    }
                });
        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // As elsewhere, the stored direction setting picks 0 or 1 as the last argument to
        // SnackbarManager.show.
        boolean isLeftToRight = SharedPanel.ReadLeftToRight();
        if (isLeftToRight) {
            SnackbarManager.show(
                    snackbar, G.currentActivity, 0);
        } else {
            SnackbarManager.show(
                    snackbar, G.currentActivity, 1);
        }


    }
}
