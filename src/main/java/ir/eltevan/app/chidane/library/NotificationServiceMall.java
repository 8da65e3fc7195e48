/*
 * Mall counterpart of the notification service: starting it schedules a repeating broadcast to
 * NotificationAlarmMall with a 10000 ms interval, and destroying it cancels that broadcast. Its
 * Notify skips the count, badge and settings checks of the other service and always posts one
 * ongoing notification that opens MessagesActivity. It also switches the shared shop id to the
 * mall id.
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

import ir.eltevan.app.chidane.activity.MessagesActivity;

import www.photonsec.ir.R;

public class NotificationServiceMall extends Service {
    AlarmManager alarmManager;

    IBinder mBinder;      // interface for clients that bind
    boolean mAllowRebind; // indicates whether onRebind should be used
    int mStartMode;

    public NotificationServiceMall() {
    }

    @Override
    public void onCreate() {
        // The service is being created
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Re-registering on each start replaces the earlier alarm, because the PendingIntent is
        // equal.
        SetAlarm(NotificationServiceMall.this, 10000);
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
        // Cancels through an equal PendingIntent built from the application context.
        CancelAlarm(G.context);
    }

    //Notification Request
    public void Notify(int drawable, String notificationTitle, String notificationMessage) {

        boolean b = SharedPanel.ReadLeftToRight();
        if (b) {
            G.setLocale("en");
        } else {
            G.setLocale("");
        }

        // Every notification overwrites the global shop id, so later requests that read
        // Urls.SHOP_ID go to the mall shop.
        Urls.SHOP_ID = Urls.SHOP_ID_MALL;
        Intent intent = new Intent(G.context, MessagesActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(G.context, 0, intent, 0);
        NotificationManager nm = (NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(G.context);

        builder.setAutoCancel(false);
        builder.setTicker("\u06cc\u06a9 \u067e\u06cc\u0627\u0645 \u062c\u062f\u06cc\u062f");
        builder.setContentTitle(notificationTitle);
        builder.setContentText(notificationMessage);
        builder.setSmallIcon(R.drawable.ic_logo);
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(true);
        builder.setNumber(100);
        builder.setSound(Uri.parse(SharedPanel.readToneNotification()));
        builder.build();

        Notification myNotication = builder.getNotification();
        // The same id 9999 as NotificationService, so notifications from the two services replace
        // each other.
        nm.notify(9999, myNotication);
    }

    /**
     * Targeting NotificationAlarmMall keeps this PendingIntent distinct from
     * NotificationService's, even though both use request code 0, so the two alarms can run and be
     * cancelled independently.
     */
    public void SetAlarm(Context context, int interva) {
        alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);

        Intent i = new Intent(context, NotificationAlarmMall.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interva, pi);
    }

    public void CancelAlarm(Context context) {
        Intent intent = new Intent(context, NotificationAlarmMall.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager = (AlarmManager) G.context.getSystemService(G.context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

}
