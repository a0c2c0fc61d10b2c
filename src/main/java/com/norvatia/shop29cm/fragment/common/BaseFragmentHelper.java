/*
 * Static hooks that BaseFragment calls from its lifecycle callbacks, one per callback. Every body
 * here is empty, so those calls change nothing, and behavior for all such fragments would be added
 * in this one place.
 */
package com.norvatia.shop29cm.fragment.common;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class BaseFragmentHelper {
    private static final String TAG = BaseFragmentHelper.class.getSimpleName();

    public static void onAttach(Activity activity, Fragment fragment) {
    }

    public static void onCreate(Fragment fragment) {
    }

    public static void onCreateView(Fragment fragment) {
    }

    public static void onStart(Fragment fragment) {
    }

    public static void onResume(Fragment fragment) {
    }

    public static void onPause(Fragment fragment) {
    }

    public static void onStop(Fragment fragment) {
    }

    public static void onDestroyView(Fragment fragment) {
    }

    public static void onDestroy(Fragment fragment) {
    }

    /**
     * Takes no fragment, and BaseFragment never calls it.
     */
    public static void onBackPressed() {
    }
}
