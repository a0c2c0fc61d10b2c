/*
 * Converts density-independent sizes to pixels and reports the screen width, reading display
 * metrics from the application context.
 */
package com.norvatia.shop29cm.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.norvatia.shop29cm.Shop29CMApplication;

public class DisplayUtils {

    static private int displayWidth = -1;

    static public int getDisplayWidth() {
        // -1 marks the width as not yet read; it is fetched once and cached, from resources or, if
        // those report no width, from the window manager's default display.
        if (displayWidth < 0) {
            Context context = Shop29CMApplication.ApplicationKeeper.getApplication();
            int pixel = context.getResources().getDisplayMetrics().widthPixels;
            if (pixel <= 0) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);

                displayWidth = dm.widthPixels;

            } else {
                displayWidth = pixel;
            }
        }
        return displayWidth;
    }

    static public int toPixel(float dip) {
        float scale = getDisplayDensity();
        // Adding 0.5 before truncating rounds to the nearest pixel: 15dp at density 1.5 gives 22.5
        // + 0.5 = 23.
        return (int) (dip * scale + 0.5f);
    }

    static public float getDisplayDensity() {
        Context context = Shop29CMApplication.ApplicationKeeper.getApplication();
        return context.getResources().getDisplayMetrics().density;
    }
}
