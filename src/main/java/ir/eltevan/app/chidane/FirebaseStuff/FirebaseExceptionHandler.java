package ir.eltevan.app.chidane.FirebaseStuff;

import android.app.Activity;
import android.util.Log;

public class FirebaseExceptionHandler implements Thread.UncaughtExceptionHandler {
    public FirebaseExceptionHandler(Activity activity) {
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        Log.d("Crash", "uncaughtException: " + e.getMessage());
    }

}
