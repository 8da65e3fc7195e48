/*
 * Sends a password-reset request for an entered email address. A click with a non-empty field puts
 * the button into endless progress and calls getTracking, which posts the encoded address with
 * shop and device headers. Status 202 shows the reset message and any other success code shows a
 * generic message. A 404 puts the button into its error state, and any other failure shows a
 * snackbar whose action repeats the post with the same address.
 */
package ir.eltevan.app.chidane.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.ShowMessage;
import ir.eltevan.app.chidane.library.Urls;

import org.apache.http.Header;

import www.photonsec.ir.R;

public class ForgetPasswordActivity extends BaseAppCompactActivity {

    TextView txtStatusTrackingOrder;
    /**
     * Hidden on each submit; no code in this class makes it visible.
     */
    LinearLayout lnrStatusTrackingOrder;
    ActionProcessButton btnCheckOrderTracking;
    EditText edtMail;

    @Override
    protected void onResume() {
        G.currentActivity = this;
        ActionBar actionBar = getSupportActionBar();
        new SetActionBar(ForgetPasswordActivity.this, actionBar, null);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        G.currentActivity = this;

        edtMail = (EditText) findViewById(R.id.edtMail);
        lnrStatusTrackingOrder = (LinearLayout) findViewById(R.id.lnrStatusTrackingOrder);
        btnCheckOrderTracking = (ActionProcessButton) findViewById(R.id.btnCheckOrderTracking);
        // In endless mode, a progress value between 1 and 99 animates without showing a value
        // until the handlers set 100, -1 or 0.
        btnCheckOrderTracking.setMode(ActionProcessButton.Mode.ENDLESS);
        txtStatusTrackingOrder = (TextView) findViewById(R.id.txtStatusTrackingOrder);

        btnCheckOrderTracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, so any non-empty text, including spaces, is sent.
                if (edtMail.getText().length() > 0) {
                    // The error text is set before the request so that the -1 state set in
                    // onFailure displays it.
                    btnCheckOrderTracking
                            .setErrorText("ایمیل موجود نیست");
                    lnrStatusTrackingOrder.setVisibility(View.GONE);
                    btnCheckOrderTracking.setProgress(1);
                    getTracking(edtMail.getText().toString());
                } else {
                    edtMail.setError("لطفا ایمیل خود را وارد کنید");
                }
            }
        });
    }

    /**
     * code holds the email address. The failure handler captures it so that the snackbar retry can
     * resend the same value.
     */
    private void getTracking(final String code) {

        final AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        client.post("http://shop.example/customer/forgotpassword?email=" + Uri.encode(code), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Any success code completes the button, but only 202 shows the reset message. For
                // example, a 200 gives a finished button with the generic message.
                btnCheckOrderTracking.setProgress(100);
                if (statusCode == 202) {
                    ShowMessage.show(G.context.getResources().getString(
                            R.string.forgetPassword));
                } else {
                    ShowMessage.show("خطا");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A 404 gets the button's error state with the preset text; every other failure
                // status goes to the retry snackbar.
                if (statusCode == 404) {
                    btnCheckOrderTracking.setProgress(-1);
                    btnCheckOrderTracking
                            .setErrorText("ایمیل موجود نیست");
                } else {
                    showSnackBar(
                            G.currentActivity.getWindow().getDecorView(),
                            code);
                }
            }
        });
    }
    public void showSnackBar(View view, final String code) {
        CustomProgress.Stop();
        // Returns the button to its normal state so it can be pressed again.
        btnCheckOrderTracking.setProgress(0);
        Snackbar snackbar = Snackbar
                .with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(
                        R.string.error_connecting_to_the_internet))
                .actionLabel(
                        G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        // The retry posts again without putting the button back into progress.
                        getTracking(code);
                    }
                });

        snackbar.setTextDirection(4);
        snackbar.actionColor(G.context.getResources().getColor(
                R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        boolean isLeftToRight = SharedPanel.ReadLeftToRight();
        // Placement index passed to show: 0 for left-to-right, 1 otherwise.
        if (isLeftToRight) {
            SnackbarManager.show(snackbar, G.currentActivity, 0);
        } else {
            SnackbarManager.show(snackbar, G.currentActivity, 1);
        }
    }
}
