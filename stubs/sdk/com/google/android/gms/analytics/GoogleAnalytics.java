package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the Google Play services SDK's GoogleAnalytics: not served here; it hands out
 * trackers that send nothing.
 */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    /**
     * Ignores the resource, which the SDK reads tracker settings from.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
