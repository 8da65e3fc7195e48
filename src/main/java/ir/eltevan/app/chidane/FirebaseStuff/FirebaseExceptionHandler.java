/*
 * Uncaught-exception handler that logs the crash message and then passes the throwable to the
 * default handler that was installed when it was built.
 */
package ir.eltevan.app.chidane.FirebaseStuff;

import android.app.Activity;
import android.util.Log;

public class FirebaseExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public FirebaseExceptionHandler(Activity activity) {
        // Captured at construction, so this must be created before it is installed as the default
        // handler, or it would forward to itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        Log.d("Crash", "uncaughtException: " + e.getMessage());
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

}
