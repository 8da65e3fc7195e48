/*
 * Startup screen that registers itself in G.currentActivity and exposes its image, last-update
 * label and root layout through static fields. onCreate copies the saved mission flag into
 * MySettings, posts the device only on the first run, then creates PostTrace and GetShopInfo and
 * loads the stored pins. A Play Services check is also offered, which can show the platform's own
 * resolution dialog.
 */
package ir.eltevan.app.chidane.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import ir.eltevan.app.chidane.custom.BaseActivity;
import ir.eltevan.app.chidane.getjson.GetShopInfo;
import ir.eltevan.app.chidane.getjson.PostAndroidDevice;
import ir.eltevan.app.chidane.getjson.PostTrace;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SharedPanel;

import org.json.JSONException;

import www.photonsec.ir.R;

public class SplashScreenActivity extends BaseActivity {
    public static ImageView imgSplashScreen;
    public static TextView txtLastUpdate;
    public static ViewGroup lnrMainSplash;
    static boolean initialized = false;

    /**
     * Returns true only when Play Services reports SUCCESS. For any other status it returns false,
     * and first shows the platform's error dialog when the user can resolve the problem.
     */
    public boolean isGooglePlayServicesAvailable(Activity activity) {
        Log.d("PLS", "isGooglePlayServicesAvailable: ");
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                // 2404 is passed as the dialog's request code.
                googleApiAvailability.getErrorDialog(activity, status, 2404).show();
            }
            return false;
        }
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        G.currentActivity = this;

        imgSplashScreen = (ImageView) findViewById(R.id.imgSplashScreen);
        txtLastUpdate = (TextView) findViewById(R.id.txtLastUpdate);
        lnrMainSplash = (ViewGroup) findViewById(R.id.lnrMainSplash);
        // Loaded before the network objects are created, so MySettings.isMission already holds the
        // persisted value while they run.
        MySettings.isMission = SharedPanel.readIsMission();

        //is first run
        if (SharedPanel.readFirstRunApp()) {
            // Runs only when SharedPanel reports a first run; on later launches the device is not
            // posted again.
            new PostAndroidDevice();
        }
        PostTrace postTrace = new PostTrace();
        GetShopInfo getShopInfo = new GetShopInfo();
        // A JSONException from the stored pins is printed and ignored, so startup still finishes.
        try {
            SharedPanel.readPins();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
