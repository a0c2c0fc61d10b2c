package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Play services SDK's HitBuilders: not served here; the builders the app
 * chains, each building an empty hit for the Tracker stand-in.
 */
public class HitBuilders {

    /**
     * Setters are ignored; the SDK's build returns the hit's fields, here an empty map.
     */
    public static class EventBuilder {

        public EventBuilder setCategory(String category) {
            return this;
        }

        public EventBuilder setAction(String action) {
            return this;
        }

        public EventBuilder setLabel(String label) {
            return this;
        }

        public EventBuilder setValue(long value) {
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }

    public static class AppViewBuilder {

        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
