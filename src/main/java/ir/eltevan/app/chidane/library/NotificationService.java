/*
 * Runs as a started Android service that schedules a repeating wake-up broadcast to
 * NotificationAlarm when started and cancels it when destroyed. Notify and NotifyNew add one to a
 * stored message count and set the locale from the stored layout direction. They then either post
 * a single ongoing notification that opens MessagesActivity, or store the count as a badge and
 * refresh the navigation drawer. checkNotification fetches one message by id over HTTPS, sending
 * the saved login cookie and shop and device headers. On a JSON object reply it hands the text to
 * Notify. State is shared through the static helpers G, SharedPanel, MySettings and Urls.
 */
package ir.eltevan.app.chidane.library;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import ir.eltevan.app.chidane.activity.MessagesActivity;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class NotificationService extends Service {
    /**
     * Both SetAlarm and CancelAlarm assign this field before using it, so neither depends on the
     * other having run first.
     */
    AlarmManager alarmManager;

    IBinder mBinder;      // interface for clients that bind
    boolean mAllowRebind; // indicates whether onRebind should be used
    /**
     * Returned by onStartCommand as the service's restart mode; nothing in this class assigns it.
     */
    int mStartMode;

    public NotificationService() {
    }

    @Override
    public void onCreate() {
        // The service is being created
    }

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start registers the alarm again. Android replaces an alarm whose PendingIntent is
        // equal (same target class, request code 0), so repeated starts keep one alarm rather than
        // stacking several.
        SetAlarm(NotificationService.this, 10000);
        return mStartMode;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A client is binding to the service with bindService()
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // All clients have unbound with unbindService()
        return mAllowRebind;
    }

    @Override
    public void onRebind(Intent intent) {
        // A client is binding to the service with bindService(),
        // after onUnbind() has already been called
    }

    @Override
    public void onDestroy() {
        // CancelAlarm rebuilds a PendingIntent equal to the one SetAlarm registered, so the cancel
        // matches it even though a different Context is passed here.
        CancelAlarm(G.context);
    }

    //Notification Request
    public void Notify(int drawable, String notificationTitle, String notificationMessage, int type) {

        // The count is saved before the visibility check, so it grows by one on every call,
        // whether a notification is shown or only a badge.
        int CountNotification = SharedPanel.readCountNotification();
        CountNotification += 1;
        SharedPanel.writeCountNotification(CountNotification);

        // A stored true selects the "en" locale; otherwise an empty tag is passed to G.setLocale.
        boolean b = SharedPanel.ReadLeftToRight();
        if (b) {
            G.setLocale("en");
        } else {
            G.setLocale("");
        }

        boolean NotificationState = SharedPanel.ReadStatusNotification();
        // The notification is posted only when the mall flag is off and the user's notification
        // setting is on. With booleans, the non-short-circuit & gives the same result as &&.
        if (!MySettings.isMall & NotificationState) {
            Intent intent = new Intent(G.context, MessagesActivity.class);
            // Request code 0 with no flags means every call reuses the same PendingIntent to
            // MessagesActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(G.context, 0, intent, 0);
            NotificationManager nm = (NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(G.context);

            builder.setAutoCancel(false);
            builder.setTicker("\u06cc\u06a9 \u067e\u06cc\u0627\u0645 \u062c\u062f\u06cc\u062f");
            builder.setContentTitle(notificationTitle);
            builder.setContentText(notificationMessage);
            builder.setSmallIcon(R.drawable.ic_logo);
            builder.setContentIntent(pendingIntent);
            // Ongoing together with auto-cancel off means the user cannot swipe the notification
            // away, and tapping it does not remove it.
            builder.setOngoing(true);
            // The shown number is fixed at 100 and does not follow the saved count.
            builder.setNumber(100);
            // The sound is the tone URI saved in preferences. It is parsed on each call, so a
            // changed setting applies to the next notification.
            builder.setSound(Uri.parse(SharedPanel.readToneNotification()));
            builder.build();

            Notification myNotication = builder.getNotification();
            // The fixed id 9999 makes each call replace the previous notification, so at most one
            // is visible. NotifyNew posts under the same id.
            nm.notify(9999, myNotication);
            switch (type) {
                default:
                    break;
            }
        } else {
            // When no notification is shown, the running count becomes the in-app badge value. The
            // drawer is refreshed only if it exists.
            G.iBadgeMessage = CountNotification;
            if (G.isDrawer)
                SetNavigationDrawer.SetBadge();
        }
    }

    //Check Notification
    private void checkNotification(int idMessage) {
        //Read Cookies
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

        // Each call builds a new client, backed by a cookie store that persists across app runs.
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        // The saved login value is sent as this cookie. Marking it secure limits it to HTTPS
        // requests.
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop-backend.example");
        newCookie.setPath("/");
        newCookie.setSecure(true);
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        Log.d(TAG, "checkNotification: https://shop-backend.example/api/notification/" + idMessage);
        // The request is asynchronous and the method returns at once; the callbacks below run when
        // the reply arrives.
        client.get(G.context, "https://shop-backend.example/api/notification/" + idMessage, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        Log.d(TAG, "checkNotification3: " + getRequestURI());
                    }

                    // All three failure overloads only log the status code. No notification is
                    // posted and the request is not retried.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Log.d(TAG, "checkNotification1: " + statusCode);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        Log.d(TAG, "checkNotification1: " + statusCode);
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        Log.d(TAG, "checkNotification1: " + statusCode);
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    // Only a JSON object reply reaches Notify, with its raw JSON text as the
                    // message and a fixed title and type 0.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.d(TAG, "checkNotification2: " + statusCode);
                        NotificationService.this.Notify(R.drawable.ic_logo, "Test", response.toString(), 0);
                    }

                }
        );
    }

    /**
     * Follows the same counting, locale and visibility rules as Notify, but posts an empty title
     * and text under id 9999, replacing any notification Notify left.
     */
    public void NotifyNew(int position) {
        int CountNotification = SharedPanel.readCountNotification();
        CountNotification += 1;
        SharedPanel.writeCountNotification(CountNotification);

        boolean b = SharedPanel.ReadLeftToRight();
        if (b) {
            G.setLocale("en");
        } else {
            G.setLocale("");
        }

        boolean NotificationState = SharedPanel.ReadStatusNotification();
        if (!MySettings.isMall & NotificationState) {
            Intent intent = new Intent(G.context, MessagesActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(G.context, 0, intent, 0);
            NotificationManager nm = (NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(G.context);

            builder.setAutoCancel(false);
            builder.setTicker("\u06cc\u06a9 \u067e\u06cc\u0627\u0645 \u062c\u062f\u06cc\u062f");
            builder.setContentTitle("");
            builder.setContentText("");
            builder.setSmallIcon(R.drawable.ic_logo);
            builder.setContentIntent(pendingIntent);
            builder.setOngoing(true);
            builder.setNumber(100);
            builder.setSound(Uri.parse(SharedPanel.readToneNotification()));
            builder.build();

            Notification myNotication = builder.getNotification();
            nm.notify(9999, myNotication);
            switch (0) {
                default:
                    break;
            }
        } else {
            G.iBadgeMessage = CountNotification;
            if (G.isDrawer)
                SetNavigationDrawer.SetBadge();
        }
    }

    /**
     * The first broadcast is due immediately, at the current wall-clock time, and then repeats
     * every interva milliseconds; RTC_WAKEUP wakes the device for it. With 10000 from
     * onStartCommand, it fires now and then about every 10 seconds.
     */
    public void SetAlarm(Context context, int interva) {
        alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);

        Intent i = new Intent(context, NotificationAlarm.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interva, pi);
    }

    /**
     * The PendingIntent must match SetAlarm's in target class and request code 0, or cancel would
     * leave the alarm running.
     */
    public void CancelAlarm(Context context) {
        Intent intent = new Intent(context, NotificationAlarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager = (AlarmManager) G.context.getSystemService(G.context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

}
