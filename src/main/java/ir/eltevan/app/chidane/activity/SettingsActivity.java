/*
 * Settings screen for the notification tone, the language direction and notification on or off,
 * plus app sharing and version details. The nested Ui class loads the saved values into the views
 * and wires every action. The tone picker is launched from G.currentActivity with request code 5,
 * and onActivityResult stores the picked URI and refreshes the tone label. Saving writes both
 * radio choices, then after one second restarts the app at SplashScreenActivity. sendLink asks the
 * server for a share link and passes it to G.ShareLinkApp.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.HelperUi;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.ShowMessage;
import ir.eltevan.app.chidane.library.Urls;

import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class SettingsActivity extends BaseAppCompactActivity
{

    /**
     * Keeps G.currentActivity pointing here, which the tone picker and save handlers rely on to
     * reach this screen.
     */
    @Override protected void onResume()
    {
        G.currentActivity = SettingsActivity.this;
        final ActionBar actionBar = getSupportActionBar();
        final SetActionBar bar = new SetActionBar(this, actionBar, null);
        super.onResume();
    }

    /**
     * An empty stored tone shows the silent label; otherwise the label shows the ringtone's title.
     * If RingtoneManager cannot resolve the URI, the label is left as it was. Each call builds a
     * new Ui, which reapplies the saved radio states and listeners.
     */
    private void setTitleRingTone()
    {
        String tone = SharedPanel.readToneNotification();
        Ui ui = new Ui(getWindow().getDecorView());
        if (tone.length() > 0)
        {
            Uri uri = Uri.parse(tone);
            Ringtone ringtone = RingtoneManager.getRingtone(
                    SettingsActivity.this, uri);

            if (ringtone != null)
                ui.txtTitleDefaultRingTone.setText(ringtone.getTitle(SettingsActivity.this));
        }
        else
        {
            ui.txtTitleDefaultRingTone.setText("بی صدا");
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Request code 5 matches the picker launched from the tone row. Choosing silent gives a
        // null URI, which is stored as "" and shown as the silent label.
        if (resultCode == RESULT_OK && requestCode == 5)
        {
            Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null)
            {
                SharedPanel.writeToneNotification(uri.toString());
                setTitleRingTone();
            }
            else
            {
                SharedPanel.writeToneNotification("");
                setTitleRingTone();
            }
        }
    }

    /**
     * The layout must be set before setTitleRingTone, because the Ui it builds reads views from
     * the decor view.
     */
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        G.currentActivity = SettingsActivity.this;
        setTitleRingTone();
    }

    public static void sendLink() throws IOException {
        AsyncHttpClient client = new AsyncHttpClient();

        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        client.post("http://api.example/Notification/Version?tid=4", new JsonHttpResponseHandler() {

            @Override public void onStart() {
            }

            @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (statusCode == 200) {
                    try {
                        String Link = response.getString("Link");
                        if (MySettings.domain.length() > 4) {
                            G.ShareLinkApp(MySettings.domain + "/" + Link);
                        }
                        else {
                            G.ShareLinkApp("http://admin.example/" + Link);
                        }
                        CustomProgress.Stop();
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // A 404 that reaches the success callback gets the same not-available message as a
                // failure.
                if (statusCode == 404)
                {
                    ShowMessage.show("لینک در دسترس نمیباشد");
                    CustomProgress.Stop();
                }
            }

            // Any failure, including no response (status 0), shows a message and stops the
            // progress dialog.
            @Override public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ShowMessage.show("لینک در دسترس نمیباشد");
                CustomProgress.Stop();
            }

            // JSON array and object error bodies are handled in the same way as a plain-text
            // failure.
            @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ShowMessage.show("لینک در دسترس نمیباشد");
                CustomProgress.Stop();
            }

            @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ShowMessage.show("لینک در دسترس نمیباشد");
                CustomProgress.Stop();
            }
        });
    }

    /**
     * Every public field is read right after parseUi(view), so parseUi must set them first. The
     * constructor then checks the radio buttons that match the saved language and notification
     * values.
     */
    public static class Ui extends HelperUi
    {
        public LinearLayout lnrSaveSettings, lnrChooseRingTone, lnrLanguageSettings;
        public RadioGroup RadioGroupNotification, radioGroupLanguage;
        public TextView txtShareAppSettings, txtTitleDefaultRingTone, txtLastUpdate, txtShareLinkAppSettings;
        public TextView txtVersion;

        public Ui(View view)
        {
            parseUi(view);
            if (SharedPanel.ReadLeftToRight())
                radioGroupLanguage.check(R.id.radioEnglish);
            else
                radioGroupLanguage.check(R.id.radioFarsi);

            if (SharedPanel.ReadStatusNotification())
                RadioGroupNotification.check(R.id.RadioOnNotification);
            else
                RadioGroupNotification.check(R.id.RadioOffNotification);

            // In mall mode the language section is hidden, so the language choice keeps its loaded
            // value.
            if (MySettings.isMall)
                lnrLanguageSettings.setVisibility(View.GONE);

            txtShareAppSettings.setOnClickListener(new View.OnClickListener()
            {

                @Override public void onClick(View v)
                {
                    try
                    {
                        G.ShareApp(G.currentActivity);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

            txtShareLinkAppSettings.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    // The progress is created before the request, and the sendLink callbacks stop
                    // it. Offline, no request is made.
                    if (G.checkOnlineState()) {
                        try {
                            CustomProgress dialog = new CustomProgress();
                            sendLink();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        ShowMessage.show("لینک در دسترس نمیباشد");
                    }
                }
            });

            lnrChooseRingTone.setOnClickListener(new View.OnClickListener()
            {

                @Override public void onClick(View v)
                {
                    // An empty stored tone parses to an empty Uri, which is passed as the picker's
                    // current selection.
                    Uri uri = Uri.parse(SharedPanel.readToneNotification());

                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
                    // Started through G.currentActivity, so the result goes to that activity's
                    // onActivityResult with code 5.
                    G.currentActivity.startActivityForResult(intent, 5);
                }
            });

            lnrSaveSettings.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {

                    CustomProgress p = new CustomProgress();

                        SharedPanel.writeIsDefaultLanguage(false);

                        // The checked button's index within the group sets the direction: 0 is
                        // right-to-left and 2 is left-to-right. Any other index, including -1 when
                        // nothing is found, falls back to right-to-left.
                        int radioButtonID = radioGroupLanguage.getCheckedRadioButtonId();
                        View radioButton = radioGroupLanguage.findViewById(radioButtonID);
                        int idx = radioGroupLanguage.indexOfChild(radioButton);

                        switch (idx)
                        {
                            case 0:
                                SharedPanel.WriteLeftToRight(false);
                                break;
                            case 2:
                                SharedPanel.WriteLeftToRight(true);
                                break;
                            default:
                                SharedPanel.WriteLeftToRight(false);
                                break;
                        }

                        // The same index mapping applies: 0 turns notifications on, 2 turns them
                        // off, and anything else leaves them on.
                        int radioButtonID1 = RadioGroupNotification.getCheckedRadioButtonId();
                        View radioButton1 = RadioGroupNotification.findViewById(radioButtonID1);
                        int idx1 = RadioGroupNotification.indexOfChild(radioButton1);

                        switch (idx1) {
                            case 0:
                                SharedPanel.WriteStatusNotification(true);
                                break;
                            case 2:
                                SharedPanel.WriteStatusNotification(false);
                                break;
                            default:
                                SharedPanel.WriteStatusNotification(true);
                                break;
                        }
                        // The settings are already written. After 1000 ms the message is shown,
                        // the progress is stopped and SplashScreenActivity is started with
                        // CLEAR_TOP, so the app reloads with the new settings. The current
                        // activity is then finished.
                        G.HANDLER.postDelayed(new Runnable()
                        {
                            @Override public void run()
                            {

                                ShowMessage.show("تنظیمات با موفقیت ذخیره شد");
                                CustomProgress.Stop();
                                Intent intent = new Intent(G.context, SplashScreenActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                G.currentActivity.startActivity(intent);
                                G.currentActivity.finish();
                            }
                        }, 1000);

                    }

            });

            // A blank LastUpdate hides the label; otherwise its digits go through ToPersianNumber
            // before display.
            if (Utils.isNullOrWhitespace(MySettings.LastUpdate))
                txtLastUpdate.setVisibility(View.GONE);
            else
                txtLastUpdate.setText("آخرین به روز رسانی: " + Utils.ToPersianNumber(MySettings.LastUpdate));

            try {
                // versionCode is the integer build number, so a build with code 12 shows "Version
                // 12". If the package lookup fails, the label keeps its layout text.
                PackageInfo packageInfo = G.context.getPackageManager().getPackageInfo(G.context.getPackageName(), 0);
                txtVersion.setText("Version " + packageInfo.versionCode);
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void checkUpdateApp()
    {
    }
}
