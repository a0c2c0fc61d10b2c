package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for the Google Play services SDK's analytics Tracker: not served here; hits are
 * dropped.
 */
public class Tracker {

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
