/*
 * Turns an incoming Firebase data message into a system notification. onMessageReceived reads a
 * numeric id from the message body, checkNotification fetches that notification's details from the
 * server with a blocking HTTP call, and Notify bumps the stored badge counter, builds the tap
 * intent and posts the notification. The chosen target reaches the app's screens through static
 * fields on G (ItemProduct, GroupProduct, GotoMsg); the intents carry no extras. G.context must be
 * set before the later steps run. When the mall flag is on or notifications are switched off, only
 * the badge count is updated.
 */
package ir.eltevan.app.chidane.FirebaseStuff;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import ir.eltevan.app.chidane.activity.HomeActivity;
import ir.eltevan.app.chidane.activity.MessagesActivity;
import ir.eltevan.app.chidane.activity.SplashScreenActivity;
import ir.eltevan.app.chidane.getjson.GetShopInfo;
import ir.eltevan.app.chidane.getjson.PostTrace;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetNavigationDrawer;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.service.ItemDynamicListsHome;
import ir.eltevan.app.chidane.service.ItemProducts;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called by Firebase when the registration token changes; the new token is handed to
     * Utils.SaveToken.
     */
    @Override
    public void onNewToken(String token) {
        Utils.SaveToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Set first because checkNotification and Notify read G.context for the package name,
        // package manager and system services.
        G.context = getApplicationContext();
        try {

            // The data field "body" must hold a decimal notification id, e.g. "57" leads to
            // checkNotification(57); a missing, empty or non-numeric body makes parseInt throw,
            // and the catch below only logs it.
            String message = (String) remoteMessage.getData().get("body");
            String TAG = "MyFirebaseMsgService";
            Log.d(TAG, "Notification Message Body: " + message);
            int idNotification = Integer.parseInt(message);
            Log.d("MyFirebaseMsgService", "onMessageReceived: " + idNotification);
            // An id of 0 is treated as no notification and ignored.
            if (idNotification != 0)
                checkNotification(idNotification);
        } catch (Exception ex) {
            Log.d("MyFirebaseMsgService", "ex: " + ex.getMessage());
        }
    }

    /**
     * Request code for back-stack PendingIntents; it is incremented on each use so every such
     * notification gets a distinct PendingIntent. Being static, it restarts from its initial value
     * whenever the process is recreated.
     */
    private static int UNIQUE_REQUEST_CODE = 22222;

    private void checkNotification(final int lastIdMessage) {

        // SyncHttpClient runs the request on the calling thread, so the response handler below has
        // finished before checkNotification returns; onMessageReceived already runs off the main
        // thread.
        AsyncHttpClient client = new SyncHttpClient();
        Utils.SetHeaders(client);
        Log.d("MyFirebaseMsgService", "checkNotificationsdf: " + G.context.getPackageName());

        Log.d("MyFirebaseMsgService", "checkNotification: " + "http://shop.example/api/notification/" + lastIdMessage);
        try {
            String url;
            RequestParams params = PostTrace.GetParams();
            params.put("NotificationId", lastIdMessage);
            // Version code of the installed package, sent as AppVersion; a NameNotFoundException
            // here ends in the outer catch and no request is made.
            PackageInfo pInfo = G.context.getPackageManager().getPackageInfo(G.context.getPackageName(), 0);
            params.put("NotificationId", lastIdMessage);
            url = "http://shop.example/api/notification/" + String.valueOf(lastIdMessage);
            // Device details travel as query parameters on the GET URL, which ends with the
            // notification id as its last path segment.
            Uri uri = Uri.parse(url)
                    .buildUpon()
                    .appendQueryParameter("Serial", G.GetSerialDevice())
                    .appendQueryParameter("Size", G.GetScreenDevice(G.currentActivity))
                    .appendQueryParameter("Version", G.GetVersionAndroid())
                    .appendQueryParameter("AppVersion", String.valueOf(pInfo.versionCode))
                    .appendQueryParameter("Brand", G.GetBrandDevice()).appendQueryParameter("Mac", G.Mac()).appendQueryParameter("Ip", Utils.getIPAddress(true)).build();
            url = uri.toString();
            params.put("NotificationId", lastIdMessage);
            // The failure callbacks only log the status code, so a failed fetch shows no
            // notification.
            client.get(url
                    , new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                            super.onFailure(statusCode, headers, responseString, throwable);
                            Log.d("MyFirebaseMsgService", "checkNotification1: " + statusCode);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            Log.d("MyFirebaseMsgService", "checkNotification1: " + statusCode);
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                            Log.d("MyFirebaseMsgService", "checkNotification1: " + statusCode);
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.d("MyFirebaseMsgService", "checkNotification2: " + response.toString());

                            try {
                                Log.d(TAG, "response: " + response.toString());
                                // Title, Description and Content fall back to an empty string when
                                // the key is absent or JSON null.
                                String Title = "";
                                if (!response.isNull("Title"))
                                    Title = response.getString("Title");
                                String Description = "";

                                if (!response.isNull("Description"))
                                    Description = response.getString("Description");
                                String Content = "";

                                if (!response.isNull("Content"))
                                    Content = response.getString("Content");

                                int Id = response.optInt("Id");
                                // optInt yields 0 for a missing ContentType, which Notify treats
                                // as a plain message.
                                int ContentType = response.optInt("ContentType");
                                ItemDynamicListsHome item = null;
                                // Type 2 requires a Link object; if it is missing, getJSONObject
                                // throws, the catch below swallows it and no notification is
                                // posted.
                                if (ContentType == 2) {
                                    JSONObject link;
                                    link = response.getJSONObject("Link");
                                    if (link != null) {
                                        item = new ItemDynamicListsHome();
                                        item.name = Utils.optString(link, "Name");
                                        item.id = (int) link.getLong("Id");
                                        item.expire = Utils.optString(link, "Expire");
                                    }
                                }

                                Log.d("MyFirebaseMsgService", "checkNotification2: " + Title);

                                // Content is passed as the code argument; for type 1 it must be a
                                // product id string.
                                Notify(R.drawable.ic_logo, Title, Description, ContentType, Content, item);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }


                    });
        } catch (Exception e) {
            Log.d("MyFirebaseMsgService", e.toString());
        }
    }

    public void Notify(int iconNotification,
                       String notificationTitle,
                       String notificationMessage, int notificationType, String code, Object object) {
        // The unread counter is incremented and written back before anything else, so it grows
        // even when no notification is shown.
        int iBadgeMessage = SharedPanel.readCountNotification();
        iBadgeMessage++;
        G.context = getApplicationContext();

        SharedPanel.writeCountNotification(iBadgeMessage);
        Log.d("MyFirebaseMsgService", "1: 1");

        boolean Rtl = SharedPanel.ReadLeftToRight();

        Log.d("MyFirebaseMsgService", "1: 2");

        if (Rtl) {
            G.setLocale("en");
        } else {
            G.setLocale("");
        }

        boolean isOn = SharedPanel.ReadStatusNotification();


        // Non-short-circuit &, so both flags are evaluated; the notification is built only when
        // the mall flag is off and notifications are enabled, otherwise only the in-app badge is
        // refreshed.
        if (!MySettings.isMall & isOn) {
            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            // Compares the package of the topmost running task with this app's package to tell
            // whether the app is in front; the result is also published in G.isActivityFound.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);

            boolean isActivityFound = false;

            if (taskInfo.get(0).topActivity.getPackageName().toString().equalsIgnoreCase(this.getPackageName().toString())) {
                isActivityFound = true;
            }

            G.isActivityFound = isActivityFound;
            // When the app is not in front, shop info is fetched and parsed synchronously before
            // the notification is posted; a failed request is not reported.
            if (!isActivityFound) {
                AsyncHttpClient client = new SyncHttpClient();
                Utils.SetHeaders(client);
                client.get("http://shop.example/customer/shopinfo"
                        , new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                GetShopInfo.success = true;
                                GetShopInfo.ReadJson(response);
                            }

                        });
            }
            Boolean intentLogin = false;
            // Login is demanded only for types other than 0 when the user is signed out and the
            // app requires login; it forces the single-activity PendingIntent below.
            if (!MySettings.isAuthenticated && MySettings.loginRequired && notificationType != 0) {

                intentLogin = true;
            }


            Intent notificationIntent = null;


            Log.d("MyFirebaseMsgService", "Notify: como");
            // Type 1 opens the splash screen with G.ItemProduct set to the product id parsed from
            // code (parseInt throws if code is not numeric). Type 2 opens it with G.GroupProduct
            // set from the link item. Type 0 opens the messages screen with G.GotoMsg set. Any
            // other type leaves notificationIntent null.
            switch (notificationType) {

                case 1:

                    notificationIntent = new Intent(G.context, SplashScreenActivity.class);
                    ItemProducts itemProducts = new ItemProducts();
                    itemProducts.id = Integer.parseInt(code);
                    itemProducts.expire = "";
                    itemProducts.forbid = true;
                    G.ItemProduct = itemProducts;
                    break;
                case 2:
                    notificationIntent = new Intent(G.context, SplashScreenActivity.class);
                    if (object != null)
                        if (object.getClass() == ItemDynamicListsHome.class) {
                            G.GroupProduct = (ItemDynamicListsHome) object;
                        }

                    break;
                case 0:
                    notificationIntent = new Intent(G.context, MessagesActivity.class);
                    G.GotoMsg = true;
                    break;
            }
            PendingIntent contentIntent;

            // With BackToMain and no login needed, type 1 and 2 notifications, and any
            // notification while the app is in front, get a two-activity stack with HomeActivity
            // under the target, so Back returns home. Example: type 0 while the app is in the
            // background takes the first branch and opens MessagesActivity alone.
            if (MySettings.BackToMain && !intentLogin) {
                if ((!isActivityFound) && (notificationType != 1) && (notificationType != 2)) {
                    contentIntent = PendingIntent.getActivity(G.context, 0, notificationIntent, 0);
                } else {
                    // open the home screen underneath the target screen
                    Intent backIntent = new Intent(G.context, HomeActivity.class);
                    backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // FLAG_ONE_SHOT lets this PendingIntent be sent only once; the incremented
                    // request code keeps it distinct from earlier ones.
                    contentIntent = PendingIntent.getActivities(G.context, UNIQUE_REQUEST_CODE++, new Intent[]{backIntent, notificationIntent}, PendingIntent.FLAG_ONE_SHOT);
                }
            } else {
                // Request code 0 with no flags means a later notification whose intent targets the
                // same screen gets back the same PendingIntent.
                contentIntent = PendingIntent.getActivity(G.context, 0, notificationIntent, 0);
            }

            //Access NotificationManager from Android.
            NotificationManager notificationManager = (NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Create Notification builder.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(G.context);

            notificationBuilder
                    // Configure auto cancel. i.e when the user taps on the notification, it'll auto dismiss it.
                    .setAutoCancel(true)
                    .setTicker("\u06cc\u06a9 \u067e\u06cc\u0627\u0645 \u062c\u062f\u06cc\u062f")
                    // set notification title.
                    .setContentTitle(notificationTitle)
                    // set notification text. Text displayed when the notification drawn in the notification panel.
                    .setContentText(notificationMessage)
                    // Small icons appear in the status bar.
                    .setSmallIcon(R.drawable.ic_notify)
                    // set an intent to be executed when the user taps the notification.
                    .setContentIntent(contentIntent)
                    // Not ongoing, so the user can swipe the notification away.
                    .setOngoing(false)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    // number that can be shown on notification icons to provide additional details about the notification.
                    .setNumber(100);
            // sound that is played when new notification is sounded.
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder.setSound(soundUri);
            notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

            notificationBuilder.build();

            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);

            // wake the screen for a short while if it is off
            if (!powerManager.isScreenOn()) {
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),
                        "MyLock");
                wakeLock.acquire(10000);
                PowerManager.WakeLock cpuLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
                cpuLock.acquire(10000);
            }


            //Making notification.
            Notification myNotication = notificationBuilder.getNotification();
            //Fire notification.
            notificationManager.notify(9999, myNotication);
        } else {
            // In mall mode or with notifications disabled, only publish the new count, and refresh
            // the drawer badge when a drawer is present.
            G.iBadgeMessage = iBadgeMessage;

            if (G.isDrawer) {
                SetNavigationDrawer.SetBadge();
            }
        }
    }
}
