/*
 * Shows the contact screen for either the regular shop or the mall, with contact HTML, a map link,
 * a dial button and a message form posted to the server. onCreate binds the views, loads the
 * contact text and wires the listeners. The send button checks the four fields and, if all are
 * filled, puts the button in progress and calls sendMessage. A successful post clears the form and
 * marks the button complete. Any failure goes through showSnackBar, which marks the button as
 * failed and offers a retry. onResume and onCreate both set G.currentActivity, which the failure
 * callbacks use to show the snackbar.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.WebViewWithTitle;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SetNavigationDrawer;
import ir.eltevan.app.chidane.library.SettingsMall;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class AboutActivity extends BaseAppCompactActivity {

    WebViewWithTitle contact_webview;
    EditText edtNameContact, edtMobileContact, edtEmailContact, edtMessageContact;
    ImageView imgGoMapActivity, imgCallAbout;
    TextView txtGoMapActivity;
    ActionProcessButton btnSendMessage;
    /**
     * True when the last press of the send button found an empty field. The snackbar retry reads
     * it again, so a retry only resends if that last check passed.
     */
    boolean flag = false;

    @Override
    protected void onResume() {
        // Rebuilds the action bar and drawer each time the screen returns to the front. It also
        // points G.currentActivity back here, because the network failure callbacks show their
        // snackbar on G.currentActivity.
        ActionBar supportActionBar = getSupportActionBar();
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        new SetActionBar(this, supportActionBar, drawerLayout);
        new SetNavigationDrawer(this, drawerLayout);
        G.currentActivity = this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_about);
        G.currentActivity = this;

        contact_webview = (WebViewWithTitle) findViewById(R.id.contact_webview);
        edtNameContact = (EditText) findViewById(R.id.edtNameContact);
        edtMobileContact = (EditText) findViewById(R.id.edtMobileContact);
        edtEmailContact = (EditText) findViewById(R.id.edtEmailContact);
        edtMessageContact = (EditText) findViewById(R.id.edtMessageContact);
        imgGoMapActivity = (ImageView) findViewById(R.id.imgGoMapActivity);
        imgCallAbout = (ImageView) findViewById(R.id.imgCallAbout);
        btnSendMessage = (ActionProcessButton) findViewById(R.id.btnSendMessage);

        // The mall's drawer opens this screen under the mall's id: then the mall's contact shows.
        final boolean mall = Urls.SHOP_ID.equals(Urls.SHOP_ID_MALL);
        // With a null base URL the settings HTML is loaded directly as data, so the shown text is
        // whatever the chosen settings class holds in Contact.
        contact_webview.loadDataWithBaseURL(null, mall ? SettingsMall.Contact : MySettings.Contact, "text/html", "utf-8", null);
        imgGoMapActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a location query from the chosen coordinates. For example, a latitude of
                // 35.7 and a longitude of 51.4 give a URI ending in q=loc:35.7,51.4, which the
                // system hands to any app that can view it.
                String geoUri = "http://maps.google.com/maps?q=loc:" + (mall ? SettingsMall.latitude + "," + SettingsMall.longitude : MySettings.latitude + "," + MySettings.longitude);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                startActivity(i);
            }
        });

        imgCallAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse("tel:" + (mall ? SettingsMall.cell_number : MySettings.cell_number)));
                startActivity(i);
            }
        });

        btnSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is reset on each press so that errors from an earlier attempt do not
                // block this one. The four checks do not stop at the first failure, so every empty
                // field gets its error at the same time.
                flag = false;
                if (edtEmailContact.getText().length() == 0) {
                    edtEmailContact.setError("لطفا ایمیل خود را وارد کنید");
                    flag = true;
                }
                if (edtNameContact.getText().length() == 0) {
                    edtNameContact.setError("لطفا نام خود را وارد کنید");
                    flag = true;
                }
                if (edtMobileContact.getText().length() == 0) {
                    edtMobileContact.setError("لطفا شماره موبایل خود را وارد کنید");
                    flag = true;
                }
                if (edtMessageContact.getText().length() == 0) {
                    edtMessageContact.setError("لطفا پیام خود را وارد کنید");
                    flag = true;
                }
                if (!flag) {
                    // On this button, 50 is the in-progress state. Success later sets it to 100
                    // and failure sets it to -1.
                    btnSendMessage.setProgress(50);
                    sendMessage();
                }
            }
        });

    }


    private void sendMessage() {
        // Reloads the stored login value before each send, falling back to the default when
        // nothing has been saved.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        // Adds the login value as the application cookie for the server's domain under path "/",
        // so the cookie store attaches it to the post.
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);
        // Tells the server which shop and which device type the message comes from.
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        // Sends the four form fields, read at send time, as request parameters.
        RequestParams params = new RequestParams();
        params.put("Name", edtNameContact.getText().toString());
        params.put("Email", edtEmailContact.getText().toString());
        params.put("PhoneNumber", edtMobileContact.getText().toString());
        params.put("Content", edtMessageContact.getText().toString());
        client.post("https://shop.example/api/message", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The fields are cleared only on success, so after a failure the text stays in
                // place for the retry.
                edtEmailContact.setText("");
                edtNameContact.setText("");
                edtMobileContact.setText("");
                edtMessageContact.setText("");
                btnSendMessage.setProgress(100);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The three failure overloads cover a text, a JSON object and a JSON array error
                // body. Each one shows the same retry snackbar.
                super.onFailure(statusCode, headers, responseString, throwable);
                showSnackBar(G.currentActivity.getWindow().getDecorView());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                showSnackBar(G.currentActivity.getWindow().getDecorView());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                showSnackBar(G.currentActivity.getWindow().getDecorView());
            }
        });

    }

    /**
     * Stops the shared progress indicator, puts the button into its error state, and shows a
     * snackbar that stays until it is dismissed and carries a refresh action.
     */
    public void showSnackBar(View view) {
        CustomProgress.Stop();
        btnSendMessage.setProgress(-1);
        Snackbar snackbar = Snackbar
                .with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {

                        // Retries only if the last validation passed. It resends whatever the
                        // fields hold at the moment of the click.
                        if (!flag) {
                            btnSendMessage.setProgress(50);
                            sendMessage();
                        }

                    }
                });
        // The snackbar's text and layout are set right-to-left to match the app's text.
        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // The stored left-to-right setting picks 0 or 1 as the last argument passed to show.
        boolean b = SharedPanel.ReadLeftToRight();
        if (b)
            SnackbarManager.show(snackbar, G.currentActivity, 0);
        else
            SnackbarManager.show(snackbar, G.currentActivity, 1);
    }
}
