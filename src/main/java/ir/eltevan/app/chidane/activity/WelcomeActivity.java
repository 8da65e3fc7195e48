/*
 * Welcome screen that shows either a welcome text configured in MySettings, as HTML in a web view,
 * or a default text built from resources. The Ui inner class binds the views and wires two buttons
 * that open the login or register screen and close this one. onResume registers the activity in
 * G.currentActivity and styles the action bar.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ir.eltevan.app.chidane.custom.WebViewWithTitle;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.HelperUi;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetActionBar;

import www.photonsec.ir.R;

public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        G.currentActivity = WelcomeActivity.this;
        android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
        new SetActionBar(this, actionBar, null);//Background, Title, etc

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);


        // Ui binds the views in its constructor, so the fields used below are ready once it
        // returns.
        Ui ui = new Ui(getWindow().getDecorView());

        // The app name is inserted into the welcomeText resource through String.format.
        final String def = String.format(G.context.getResources().getString(R.string.welcomeText), G.context.getResources().getString(R.string.app_name));

        WebViewWithTitle contact_webview = (WebViewWithTitle) findViewById(R.id.contact_webview);
        // A null or whitespace-only configured text falls back to the default and hides the web
        // view; otherwise the text view is hidden and the HTML is loaded.
        if (Utils.isNullOrWhitespace(MySettings.WelcomeText)) {
            ui.txtGoForgetPassword.setText(def);
            contact_webview.setVisibility(View.GONE);
        } else {
            ui.txtGoForgetPassword.setVisibility(View.GONE);
            // No base URL is given, so the HTML must use absolute references.
            contact_webview.loadDataWithBaseURL(null, MySettings.WelcomeText, "text/html", "utf-8", null);
        }
    }

    /**
     * Inner class, so its click handlers can call the activity's startActivity and finish.
     */
    public class Ui extends HelperUi {
        public Button btnRegisterActivityLogin;
        public TextView txtGoForgetPassword;
        public Button txtGoToRegisterInLoginOrRegister;

        public Ui(View _v) {
            // Must run before the listeners are set, because the fields used below are filled by
            // parseUi.
            parseUi(_v);

            btnRegisterActivityLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(G.context, LoginActivity.class));
                    // Finishing here means Back from the login screen does not return to the
                    // welcome screen; the register button below does the same.
                    finish();
                }
            });
            //Go Register
            txtGoToRegisterInLoginOrRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(G.context, RegisterActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }
}
