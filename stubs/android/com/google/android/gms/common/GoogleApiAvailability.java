package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for the Play services availability check. The host has no Play services to ask, so it
 * answers {@link ConnectionResult#SUCCESS} unless a test sets another status with
 * {@link #setStatusForTesting(int)}.
 */
public class GoogleApiAvailability {

    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private volatile int status = ConnectionResult.SUCCESS;

    protected GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** The status {@link #isGooglePlayServicesAvailable} answers from now on. */
    public void setStatusForTesting(int status) {
        this.status = status;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }

    /**
     * minApkVersion is ignored here; the library reports SERVICE_VERSION_UPDATE_REQUIRED when the
     * installed services are older.
     */
    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return status;
    }

    /** Whether the user could fix the status (missing, outdated or disabled services). */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED
                || errorCode == ConnectionResult.SERVICE_INVALID;
    }

    /** A dialog explaining the status, or null for SUCCESS. The request code is not used. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(getErrorString(errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public String getErrorString(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return "SUCCESS";
            case ConnectionResult.SERVICE_MISSING:
                return "Google Play services is missing.";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return "Google Play services must be updated.";
            case ConnectionResult.SERVICE_DISABLED:
                return "Google Play services is disabled.";
            case ConnectionResult.SERVICE_INVALID:
                return "Google Play services is not authentic.";
            default:
                return "Google Play services error " + errorCode + ".";
        }
    }
}
