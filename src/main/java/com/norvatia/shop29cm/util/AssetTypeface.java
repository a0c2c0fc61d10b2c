/*
 * Loads font files from the app's assets once and hands back the same Typeface for later requests,
 * through one lazily created shared instance that keeps a name-to-Typeface map.
 */
package com.norvatia.shop29cm.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class AssetTypeface {

    public static final String FONT_DEFAULT = "fonts/Roboto-Black.ttf";
    public static final String FONT_NEO_SANS_BOLD = "fonts/Campton_Bold.otf";
    public static final String FONT_NEO_SANS_MEDIUM = "fonts/Campton_Medium.otf";
    public static final String FONT_NEO_SANS_REGULAR = "fonts/Campton_Light.otf";

    public static final String FONT_NEO_SANS_KR_BOLD = "fonts/NanumBarunGothicBold.ttf";
    public static final String FONT_NEO_SANS_KR_MEDIUM = "fonts/NanumBarunGothic.ttf";

    private static AssetTypeface mTypeFace;

    private HashMap<String, Typeface> mMapTypeface = new HashMap<String, Typeface>();

    private AssetTypeface() {
    }

    /**
     * Created on the first call; every later call returns that same instance and its cache.
     */
    public static AssetTypeface getInit() {
        if (mTypeFace == null) {
            mTypeFace = new AssetTypeface();
        }
        return mTypeFace;
    }

    public Typeface getTypeface(Context context, String name) {
        Typeface typeface = mMapTypeface.get(name);
        // A failed load falls back to FONT_DEFAULT, and that fallback is cached under the
        // requested name, so the failing path is not tried again.
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                typeface = Typeface.createFromAsset(context.getAssets(), FONT_DEFAULT);
            }

            mMapTypeface.put(name, typeface);
        }

        return typeface;

    }

}
