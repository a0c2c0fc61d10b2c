package com.google.android.gms.common;

/**
 * Stand-in for the Google Play services SDK's ConnectionResult: not served here; only the code
 * the app compares with.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
