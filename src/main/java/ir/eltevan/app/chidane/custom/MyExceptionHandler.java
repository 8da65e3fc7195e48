/*
 * Uncaught-exception handler that arms a one-shot alarm to relaunch the splash activity as a fresh
 * task, then closes the current activity and ends the process.
 */
package ir.eltevan.app.chidane.custom;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ir.eltevan.app.chidane.activity.SplashScreenActivity;
import ir.eltevan.app.chidane.library.G;

public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultUEH;

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // restart the app from the splash screen shortly after the crash
        Intent intent = new Intent(G.context, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(G.context, 0,
                intent, intent.getFlags());
        AlarmManager mgr = (AlarmManager) G.context.getSystemService(Context.ALARM_SERVICE);
        // The alarm must be set before System.exit, since nothing after exit runs; RTC fires one
        // second later by wall clock without waking the device.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
        G.currentActivity.finish();
        System.exit(2);
    }
}
