package com.nispok.snackbar;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the snackbar library's manager (the served class is left out of the build).
 * It keeps at most one snackbar on screen: showing a new one takes the current one away first.
 * The showing itself is done by the served {@link Snackbar}. Every call is moved to the main
 * thread.
 *
 * The app calls {@code show(snackbar, activity, direction)}: direction 0 (or false) lays the bar
 * out left-to-right, anything else (or true) right-to-left.
 */
public final class SnackbarManager {

    private static final String TAG = "SnackbarManager";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static WeakReference<Snackbar> current = new WeakReference<>(null);

    private SnackbarManager() {
    }

    /** Shows in the activity's content view; 0 = left-to-right, any other value = right-to-left. */
    public static void show(Snackbar snackbar, Activity activity, int direction) {
        show(snackbar, activity, direction != 0);
    }

    /** Shows in the activity's content view; false = left-to-right, true = right-to-left. */
    public static void show(final Snackbar snackbar, final Activity activity, final boolean rightToLeft) {
        if (snackbar == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                snackbar.setLayoutDirection(rightToLeft ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
                showInActivity(snackbar, activity);
            }
        });
    }

    /** Shows in the activity the snackbar was made with, when that context is an activity. */
    public static void show(final Snackbar snackbar) {
        if (snackbar == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Activity activity = snackbar.getContext() instanceof Activity ? (Activity) snackbar.getContext() : null;
                showInActivity(snackbar, activity);
            }
        });
    }

    public static void show(final Snackbar snackbar, final Activity activity) {
        if (snackbar == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                showInActivity(snackbar, activity);
            }
        });
    }

    public static void show(final Snackbar snackbar, final ViewGroup parent) {
        if (snackbar == null || parent == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!prepare(snackbar)) {
                    return;
                }
                snackbar.show(parent);
                current = new WeakReference<>(snackbar);
            }
        });
    }

    public static void show(final Snackbar snackbar, final ViewGroup parent, final boolean usePhoneLayout) {
        if (snackbar == null || parent == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!prepare(snackbar)) {
                    return;
                }
                snackbar.show(parent, usePhoneLayout);
                current = new WeakReference<>(snackbar);
            }
        });
    }

    /** Takes the snackbar on screen away, if there is one. */
    public static void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Snackbar shown = current.get();
                if (shown != null && shown.isShowing() && !shown.isDimissing()) {
                    shown.dismiss();
                }
            }
        });
    }

    /** The last snackbar handed to this manager, or null. */
    public static Snackbar getCurrentSnackbar() {
        return current.get();
    }

    private static void showInActivity(Snackbar snackbar, Activity activity) {
        if (activity == null || activity.isFinishing() || isDestroyed(activity)
                || activity.findViewById(android.R.id.content) == null) {
            Log.w(TAG, "no live activity to show the snackbar in");
            return;
        }
        if (!prepare(snackbar)) {
            return;
        }
        snackbar.show(activity);
        current = new WeakReference<>(snackbar);
    }

    /** Removes the snackbar on screen so the new one takes its place; false if nothing to do. */
    private static boolean prepare(Snackbar snackbar) {
        if (snackbar.getParent() != null) {
            // Already on screen (shown twice): leave it as it is.
            return false;
        }
        Snackbar shown = current.get();
        if (shown != null && shown != snackbar && shown.getParent() != null
                && shown.isShowing() && !shown.isDimissing()) {
            // The bar on screen goes away; the served Snackbar puts the new one on top.
            shown.dismissByReplace();
        }
        return true;
    }

    private static boolean isDestroyed(Activity activity) {
        return Build.VERSION.SDK_INT >= 17 && activity.isDestroyed();
    }

    private static void runOnMain(Runnable r) {
        // On the main thread the call runs at once, unlike the library's manager, which always
        // posts it to the main looper, so the show happens after the caller returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
