package com.igaworks;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the IGAWorks SDK's IgawCommon: not served here; sessions are not tracked or sent.
 */
public class IgawCommon {

    public static void startApplication(Context context) {
    }

    public static void startSession(Activity activity) {
    }

    public static void endSession() {
    }
}
