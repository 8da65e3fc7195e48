/*
 * Signs a user in with a user name and password and routes them to the next screen. Ui wires the
 * form: it filters and checks the input, shows progress and calls the static Login, which POSTs
 * the credentials. On a successful response for an active account, Login saves the session and
 * profile data and decides whether to open the profile or the home screen. Every outcome of the
 * response handler reaches CustomProgress.Stop except a response whose result is null.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.RegexWatcher;
import ir.eltevan.app.chidane.helper.LocaleHelper;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.HelperUi;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.ShowMessage;
import ir.eltevan.app.chidane.library.Urls;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        G.currentActivity = this;
        ActionBar actionBar = getSupportActionBar();
        new SetActionBar(LoginActivity.this, actionBar, null);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is set before super.onCreate and setContentView, so the layout is inflated
        // with it.
        LocaleHelper.setLocale(this, "en");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Ui ui = new Ui(getWindow().getDecorView());
        Bundle extera = getIntent().getExtras();
        // LoginOrRegisterActivity passes the typed name as "Email"; when present it prefills the
        // user name field.
        if (extera != null) {
            ui.edtUserNameActivityLogin.setText((String) extera.getString("Email"));

        }
    }

    /**
     * Static, so it works only through the globals G.currentActivity and G.context. The caller
     * should show CustomProgress first, because the handlers stop it.
     */
    public static void Login(final String UserName, final String Password) {

        AsyncHttpClient client = new AsyncHttpClient();

        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        final PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        // The cookie store is cleared before the request, so the cookies saved after login are
        // only those this response sets.
        myCookieStore.clear();
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("UserName", UserName);
        params.put("Password", Password);

        client.post("http://shop.example/customer/login", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // A null or missing "result" skips all handling, so no message is shown.
                boolean resultIsNull = response.isNull("result");
                try {
                    if (!resultIsNull) {
                        // A non-integer "result" throws JSONException, which is caught below and
                        // only printed.
                        int result = response.getInt("result");// 1 = OK
                        // A missing IsActive counts as inactive, so such an account gets the
                        // disabled-account message even with result 1.
                        boolean IsActive = response.optBoolean("IsActive", false);
                        String FirstName;
                        if (!response.isNull("FirstName")) {
                            FirstName = response.getString("FirstName");
                        } else {
                            // Without a FirstName the user name is stored as the display name.
                            FirstName = UserName;
                        }
                        int type = response.optInt("Type", 0);
                        int roleId = response.optInt("roleId", 0);
                        long depotId = response.optLong("DepotId", 0);

                        if (result == 1) {
                            if (IsActive) {
                                // Nothing is written to SharedPanel unless saveLoginInfo returns
                                // true; on false only an error message is shown.
                                boolean saved = G.saveLoginInfo(myCookieStore, UserName, Password);
                                if (saved) {
                                    // Type 0 clears isMission and any other value sets it, and the
                                    // flag is persisted next.
                                    if (type == 0) {
                                        MySettings.isMission = false;
                                    } else {
                                        MySettings.isMission = true;
                                    }
                                    SharedPanel.writeIsMission(MySettings.isMission);
                                    SharedPanel.WriteStateLogin(true);
                                    SharedPanel.Write("User", "UserName", UserName);
                                    SharedPanel.Write("User", "Password", Password);
                                    SharedPanel.Write("User", "FirstName", FirstName);
                                    SharedPanel.Write("User", "roleId", roleId + "");
                                    SharedPanel.Write("User", "DepotId", depotId + "");
                                    MySettings.MinTotalPriceOrder = response.optDouble("MinTotalPriceOrder", 0);
                                    CustomProgress.Stop();
                                    MySettings.isAuthenticated = true;
                                    ShowMessage.show((String) G.currentActivity.getResources().getString(R.string.successLogin));
                                    MySettings.DepotId = depotId;
                                    // When depot selection is required in the profile and the user
                                    // has no depot (DepotId 0), ProfileActivity opens and this
                                    // screen finishes. Every other case opens HomeActivity in a
                                    // cleared task, so Back does not return to the login flow.
                                    if (MySettings.SelectDepot && MySettings.DepotInProfile) {
                                        if (depotId == 0) {
                                            Intent i = new Intent(G.currentActivity, ProfileActivity.class);
                                            G.currentActivity.startActivity(i);
                                            G.currentActivity.finish();
                                        } else {
                                            Intent i = new Intent(G.currentActivity, HomeActivity.class);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            G.currentActivity.startActivity(i);
                                        }
                                    } else {
                                        Intent i = new Intent(G.currentActivity, HomeActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        G.currentActivity.startActivity(i);
                                    }
                                } else {
                                    ShowMessage.show("مشکل در وارد شدن");
                                    CustomProgress.Stop();
                                }
                            } else {
                                ShowMessage.show("نام کاربری شما غیرفعال شده است");
                                CustomProgress.Stop();
                            }
                        } else {
                            ShowMessage.show("نام کاربری یا رمز عبور اشتباه است");
                            CustomProgress.Stop();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Both failure variants show the same error message and stop the progress.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ShowMessage.show("مشکل در وارد شدن");
                CustomProgress.Stop();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ShowMessage.show("مشکل در وارد شدن");
                CustomProgress.Stop();
            }
        });
    }

    /**
     * Form binding. The public field names are what parseUi fills from the view, and the listeners
     * use those fields right after it.
     */
    public class Ui extends HelperUi {
        public EditText edtPasswordActivityLogin, edtUserNameActivityLogin;
        public TextView txtGoForgetPassword;
        public Button btnRegisterActivityLogin;
        public TextInputLayout TextInputLayout01;

        public Ui(View view) {
            parseUi(view);
            // The user name field only takes characters that pass RegexWatcher with the pattern
            // [A-Za-z0-9_].
            edtUserNameActivityLogin.setFilters(new InputFilter[]{new RegexWatcher("[A-Za-z0-9_]")});
            btnRegisterActivityLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String UserName, Password;
                    // Digits are converted by Utils.ToEnglishNumber before the empty check, and
                    // that converted text is what gets sent.
                    UserName = Utils.ToEnglishNumber(edtUserNameActivityLogin.getText().toString());
                    Password = edtPasswordActivityLogin.getText().toString();
                    // Both fields must be non-empty; otherwise a message naming
                    // MySettings.UserNameText is shown and no request is made.
                    if (UserName.length() > 0 & Password.length() > 0) {
                        new CustomProgress(LoginActivity.this);
                        Login(UserName, Password);
                    } else {
                        ShowMessage.show(String.format("لطفا %s و رمز عبور خود را وارد کنید", MySettings.UserNameText));
                    }
                }
            });
            txtGoForgetPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(G.context, ForgetPasswordActivity.class);
                    startActivity(intent);
                    // Login is finished when moving to password recovery, so Back from there does
                    // not return here.
                    LoginActivity.this.finish();
                }
            });
        }
    }
}
