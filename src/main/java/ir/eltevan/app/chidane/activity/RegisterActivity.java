/*
 * Runs a sign-up screen. It reads the phone, password, name, email and optional referrer fields,
 * checks them locally, and asks the server whether the phone is already taken. It can then require
 * an SMS code before posting the registration, and on success hands off to LoginActivity.Login.
 * Calls always run in this order: register click, CheckUserName, then showVerification when
 * two-factor is on, then Register. The click handler stores the entered values in static fields,
 * and the later network callbacks read them back from there.
 */
package ir.eltevan.app.chidane.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.PhoneNumberTextWatcher;
import ir.eltevan.app.chidane.helper.LocaleHelper;
import ir.eltevan.app.chidane.helper.OkHandler;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.HelperUi;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.ShowMessage;
import ir.eltevan.app.chidane.library.Urls;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Log tag; it is not used anywhere in this activity.
     */
    public static final String TAG = "Register";
    /**
     * Holds the bound views. It is rebuilt from the decor view in several places, so readers
     * should not keep a copy of it.
     */
    Ui ui;

    /**
     * Filled only by the register button handler and read later inside asynchronous callbacks.
     * Because they are static, the values outlive this activity instance and are shared by every
     * instance. username and phone always hold the same phone-field text.
     */
    private static String username, password, email, phone, family, presentor;
    private long provinceId, cityId;
    static boolean verified;

    @Override
    protected void onResume() {
        // Published first because showVerification, CustomProgress and every getString call inside
        // the HTTP callbacks go through G.currentActivity rather than this.
        G.currentActivity = this;
        ActionBar actionBar = getSupportActionBar();
        new SetActionBar(this, actionBar, null);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the locale change comes before any
        // layout is inflated.
        LocaleHelper.setLocale(this, "en");
        super.onCreate(savedInstanceState);
        // Picks the left-to-right layout or the default one. Both must contain the views that Ui
        // binds.
        if (SharedPanel.ReadLeftToRight()){
            setContentView(R.layout.activity_register_en);
        }else {
            setContentView(R.layout.activity_register);
        }
        // Built after setContentView because its constructor immediately works on views from the
        // inflated layout, such as the referrer layout, the phone field and the register button.
        ui = new Ui(getWindow().getDecorView());
        ActionBar actionBar = getSupportActionBar();
        new SetActionBar(this, actionBar, null);
    }

    /**
     * Static so it can be called with any OkHandler; it uses G.currentActivity as the dialog's
     * context. handler.handleOk runs only after the server reports the code as active. If the
     * cancelable dialog is dismissed any other way, the handler never runs.
     */
    public static void showVerification(final OkHandler handler, final String phone) {
        // custom dialog
        final Dialog dialog = new Dialog(G.currentActivity);
        // Android requires requestFeature before content is set, so this must stay above
        // setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.verify_sms);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        // A transparent window background plus MATCH_PARENT width lets the layout's own background
        // fill the screen width.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        final TextView tvSend = (TextView) dialog.findViewById(R.id.tvSend);
        final TextInputLayout tilVerify = (TextInputLayout) dialog.findViewById(R.id.tilVerify);
        final EditText etVerify = (EditText) dialog.findViewById(R.id.etVerify);
        Button btnVerify = (Button) dialog.findViewById(R.id.verifyBtn);
        TextView tvMobile = (TextView) dialog.findViewById(R.id.tvMobile);
        tvMobile.setText(phone);

        // Opening the dialog already sends one code to the phone. The reply is only reported as a
        // message and does not gate the rest of the dialog.
        AsyncHttpClient client = new AsyncHttpClient();
        Utils.SetHeaders(client);
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        client.post("https://shop.example/customer/SendAgain", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ShowMessage.show(G.currentActivity.getString(R.string.sent_verify_code));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ShowMessage.show(G.currentActivity.getString(R.string.fail_service));
            }
        });
        // Resend link. It is disabled as soon as it is tapped and nothing re-enables it. So after
        // one tap, whether the request succeeds or fails, no further resend is possible from this
        // dialog.
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CustomProgress(G.currentActivity);
                tvSend.setClickable(false);
                tvSend.setEnabled(false);
                AsyncHttpClient client = new AsyncHttpClient();
                Utils.SetHeaders(client);
                RequestParams params = new RequestParams();
                params.put("phone", phone);
                client.post("https://shop.example/customer/SendAgain", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        CustomProgress.Stop();
                        ShowMessage.show(G.currentActivity.getString(R.string.sent_verify_code));
                        tvSend.setClickable(false);
                        tvSend.setEnabled(false);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        CustomProgress.Stop();
                        ShowMessage.show(G.currentActivity.getString(R.string.fail_service));
                    }
                });
            }
        });
        // Posts the typed code together with the phone. The progress started here is stopped in
        // both callbacks before any result is handled.
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CustomProgress(G.currentActivity);
                AsyncHttpClient client = new AsyncHttpClient();
                Utils.SetHeaders(client);
                RequestParams params = new RequestParams();
                params.put("code", etVerify.getText());
                params.put("phone", phone);
                client.post("https://shop.example/customer/VerifySMS", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        CustomProgress.Stop();
                        try {

                            // getBoolean throws JSONException if "active" is missing or not a
                            // boolean. That case lands in the catch below, which only prints it,
                            // and the dialog stays open.
                            boolean active = response.getBoolean("active");
                            if (active) {
                                // Dismissed before handleOk so the next step, for example
                                // Register, starts with the dialog gone.
                                dialog.dismiss();
                                handler.handleOk();
                            } else {
                                ShowMessage.show(G.currentActivity.getString(R.string.notVerified));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        CustomProgress.Stop();

                        ShowMessage.show(G.currentActivity.getString(R.string.fail_service));
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Sends the values captured at click time, not what the fields hold now. The phone is sent as
     * both UserName and Cell. The referrer passes through Utils.ToEnglishNumber, and the device
     * Mac and IP are sent alongside. The progress started here is stopped by the response handlers
     * below.
     */
    public void Register() {
        new CustomProgress(G.currentActivity);
        // Sets the shop and device headers directly here instead of using Utils.SetHeaders as the
        // verification requests do.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        RequestParams params = new RequestParams();
        params.put("UserName", phone);
        params.put("Password", password);
        params.put("Email", email);
        params.put("Cell", phone);
        params.put("Presenter", Utils.ToEnglishNumber(presentor));
        params.put("FirstName", family);
        params.put("Mac", G.Mac());
        params.put("Ip", Utils.getIPAddress(true));
        client.post("https://shop.example/customer/register", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A null "result" stops the progress dialog started in Register and shows the
                // service error.
                boolean Free = response.isNull("result");
                try {
                    if (!Free) {
                        // On status 200 a result of 1 logs in with the stored username and
                        // password; other values stop the progress and show an error. Non-200 successes
                        // read "result" as an array of error objects and show the first "error"
                        // text.
                        if (statusCode == 200) {
                            int success = response.getInt("result");
                            if (success == 1) {
                                // The progress from the top of Register is not stopped on this
                                // path.
                                LoginActivity.Login(username, password);
                            } else {
                                CustomProgress.Stop();
                                ShowMessage.show(G.currentActivity.getString(R.string.fail_service));
                            }
                        } else {
                            JSONArray jsonArray = response.getJSONArray("result");
                            String Error = jsonArray.getJSONObject(0).getString("error");
                            ShowMessage.show("" + Error);
                            CustomProgress.Stop();
                        }
                    } else {
                        CustomProgress.Stop();
                        ShowMessage.show(G.currentActivity.getString(R.string.fail_service));
                    }
                } catch (JSONException e) {
                    // A missing or wrongly typed "result", or an empty error array, ends here. It
                    // is only printed and no message is shown.
                    e.printStackTrace();
                }
            }

            // JsonHttpResponseHandler routes a failure to one of three overloads, depending on
            // whether the body parsed as plain text, a JSON array or a JSON object. The first two
            // both show the same fixed connection-error text.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                CustomProgress.Stop();
                ShowMessage.show("خطا در ارتباط با سرور");
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                CustomProgress.Stop();
                ShowMessage.show("خطا در ارتباط با سرور");
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                // Only a 400 with a JSON object body is read for field errors. Every other failing
                // status just stops the progress without any message.
                if (statusCode == 400) {
                    try {
                        // Reads result[0].ErrorMessage and maps known codes onto fields. "a5" and
                        // "a20" mark the username layout, and "a4" marks the password layout with
                        // the same text the local length check uses. Any other code sets no field
                        // error.
                        JSONArray jsonArray = errorResponse.getJSONArray("result");
                        String Error = jsonArray.getJSONObject(0).getString("ErrorMessage");
                        if (Error.equals("a5")) {
                            // MySettings.UserNameText is placed into the %s, matching the
                            // duplicate message CheckUserName shows.
                            ui.layoutUsernameActivityRegister.setError(String.format("%s تکراری می باشد.", MySettings.UserNameText));
                            ui.layoutUsernameActivityRegister.setErrorEnabled(true);
                        } else if (Error.equals("a20")) {
                            ui.layoutUsernameActivityRegister.setError("لطفا از کارکترهای مجاز استفاده کنید");
                            ui.layoutUsernameActivityRegister.setErrorEnabled(true);
                        } else if (Error.equals("a4")) {
                            ui.layoutPasswordActivityRegister.setError("رمز عبور باید حداقل 6 کارکتر باشد");
                            ui.layoutPasswordActivityRegister.setErrorEnabled(true);

                        }
                        CustomProgress.Stop();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                CustomProgress.Stop();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Posts the phone as UserName. A result of 0 clears the username error and calls
     * handler.handleOk; any other number marks the username layout as taken. A null "result", a
     * JSON error, or any failure never calls the handler.
     */
    public void CheckUserName(final OkHandler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        RequestParams params = new RequestParams();
        params.put("UserName", phone);
        client.post("https://shop.example/customer/checkusername", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Stops the progress that the register button started just before calling this
                // method.
                CustomProgress.Stop();
                boolean Free = response.isNull("result");
                if (!Free) {
                    try {
                        int result = response.getInt("result");
                        // Rebuilt from the current window so the layout being marked belongs to
                        // the views on screen. The constructor also re-runs its listener setup.
                        ui = new Ui(getWindow().getDecorView());
                        if (result == 0) {

                            ui.layoutUsernameActivityRegister.setError(null);
                            ui.layoutUsernameActivityRegister.setErrorEnabled(false);
                            handler.handleOk();
                        } else {
                            ui.layoutUsernameActivityRegister.setErrorEnabled(true);
                            ui.layoutUsernameActivityRegister.setError(String.format("%s تکراری می باشد.", MySettings.UserNameText));

                        }

                    } catch (JSONException e) {
                        // Only printed, so a malformed "result" leaves the user with no message
                        // and no next step.
                        e.printStackTrace();
                    }
                }
            }

            // All three failure shapes show the same fixed connection-error text after stopping
            // the progress.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                CustomProgress.Stop();
                ShowMessage.show("خطا در ارتباط با سرور");
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                CustomProgress.Stop();
                ShowMessage.show("خطا در ارتباط با سرور");
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                CustomProgress.Stop();
                ShowMessage.show("خطا در ارتباط با سرور");
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Binds the screen's views through HelperUi.parseUi and wires their behaviour. The referrer
     * field is shown or hidden from MySettings.showUserReagent, the phone field gets a
     * PhoneNumberTextWatcher, and the register button starts the whole flow.
     */
    public class Ui extends HelperUi {

        /**
         * Only layoutUsernameActivityRegister, layoutedtNameRegister,
         * layoutPasswordActivityRegister and layoutUserReagent are used below. phoneNumberEt,
         * phoneNumberLayout and edtUsernameActivityRegister are bound but never read here.
         */
        public TextInputLayout layoutUsernameActivityRegister, layoutedtNameRegister, layoutPasswordActivityRegister, layoutUserReagent;
        public EditText edtUsernameActivityRegister, edtEmailActivityRegister, edtPasswordActivityRegister, edtPhoneActivityRegister, edtUserReagent, edtFamilyActivityRegister;
        public EditText phoneNumberEt;
        public TextInputLayout phoneNumberLayout;
        public Button btnRegisterActivityRegister;


        public Ui(View view) {
            parseUi(view);
            if (MySettings.showUserReagent) {
                layoutUserReagent.setVisibility(View.VISIBLE);
            } else {
                layoutUserReagent.setVisibility(View.GONE);
            }
            edtPhoneActivityRegister.addTextChangedListener(new PhoneNumberTextWatcher());
            btnRegisterActivityRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Snapshots every field into the static fields before any check. Later
                    // asynchronous steps read the values as they were at this click.
                    ui = new Ui(getWindow().getDecorView());
                    password = edtPasswordActivityRegister.getText().toString();
                    username = edtPhoneActivityRegister.getText().toString();
                    phone = username;
                    presentor = edtUserReagent.getText().toString();
                    family = edtFamilyActivityRegister.getText().toString();
                    email = edtEmailActivityRegister.getText().toString();
                    // An empty phone only flags the layout with an empty error and does not
                    // return. The flow continues into the checks below.
                    if (username.length() < 1) {
                        layoutUsernameActivityRegister.setError("");
                        layoutUsernameActivityRegister.setErrorEnabled(true);
                    }
                    // A blank name is flagged here but also does not stop the flow. It is checked
                    // again inside handleOk, which shows a message and stops there.
                    if (Utils.isNullOrWhitespace(family)) {
                        layoutedtNameRegister.setError("");
                        layoutedtNameRegister.setErrorEnabled(true);
                    } else {
                        layoutedtNameRegister.setError(null);
                        layoutedtNameRegister.setErrorEnabled(false);

                    }
                    // The only hard gate before any request: five or fewer characters stop here.
                    // For example "12345" has length 5 < 6, so it gets the error and nothing is
                    // sent, while "123456" continues to the phone check.
                    if (password.length() < 6) {
                        layoutPasswordActivityRegister.setError("رمز عبور باید حداقل 6 کارکتر باشد");
                        layoutPasswordActivityRegister.setErrorEnabled(true);
                    } else {
                        layoutPasswordActivityRegister.setError(null);
                        layoutPasswordActivityRegister.setErrorEnabled(false);


                        // An invalid phone shows a message and sends nothing. Otherwise a progress
                        // is started here, and CheckUserName's callbacks are what stop it.
                        if (!Utils.validPhone(phone)){
                            ShowMessage.show("شماره موبایل صحیح نیست.");
                        }else {
                            new CustomProgress(G.currentActivity);
                            CheckUserName(new OkHandler() {
                                @Override
                                public void handleOk() {
                                    // A blank name stops here on both paths. With two-factor
                                    // verification on, Register runs only after the SMS code is
                                    // accepted, and the password fallback check below is not
                                    // repeated on that path.
                                    if (Utils.isNullOrWhitespace(family)) {
                                        ShowMessage.show("لطفا تمام فیلد ها ی لازم را پر کنید");
                                    } else if (MySettings.EnableTwoFactorVerification){
                                        showVerification(new OkHandler() {
                                            @Override
                                            public void handleOk() {
                                                // Register runs only from this callback, so with
                                                // two-factor on the account is created after the SMS
                                                // code is accepted.
                                                Register();
                                            }
                                        }, phone);
                                    }else {
                                        // With the values from this click, the earlier gate
                                        // already guarantees at least 6 password characters and a
                                        // non-blank name. For a 6-character password, 6 > 5 holds
                                        // and Register runs.
                                        if (username.length() > 0 && password.length() > 0 && !Utils.isNullOrWhitespace(family)) {
                                            if (password.length() > 5) {
                                                Register();
                                            } else {
                                                layoutPasswordActivityRegister.setError("رمز عبور باید حداقل 6 کارکتر باشد");
                                                layoutPasswordActivityRegister.setErrorEnabled(true);
                                            }
                                        } else {
                                            ShowMessage.show("لطفا تمام فیلد ها ی لازم را پر کنید");
                                        }
                                    }

                                }
                            });
                        }

                    }

                }
            });
        }
    }
}
