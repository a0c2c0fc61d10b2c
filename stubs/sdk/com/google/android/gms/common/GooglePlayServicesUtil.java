package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for the Google Play services SDK's GooglePlayServicesUtil: not served here; the
 * services always count as available, so there is never an error to resolve.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Always false here; the SDK gives true for some recoverable codes.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /**
     * No error ever needs a dialog here, so there is none: null, as the real one gives for
     * SUCCESS.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
