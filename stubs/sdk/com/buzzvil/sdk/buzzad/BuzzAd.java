package com.buzzvil.sdk.buzzad;

import android.content.Context;

/**
 * Stand-in for the BuzzAd SDK's BuzzAd: not served here; nothing is registered or reported.
 */
public class BuzzAd {

    public static void init(Context context, String appKey) {
    }

    public static void actionCompleted(Context context) {
    }
}
