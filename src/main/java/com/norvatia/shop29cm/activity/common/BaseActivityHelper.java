/*
 * Static lifecycle hooks, one for each activity callback, each receiving the activity whose
 * callback is running.
 */
package com.norvatia.shop29cm.activity.common;

import android.app.Activity;

/**
 * Shared hook points for every BaseActivity and BaseFragmentActivity lifecycle step; all are
 * currently empty, so any logic added here runs for every activity.
 */
public class BaseActivityHelper {
    private static final String TAG = BaseActivityHelper.class.getSimpleName();

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
