/*
 * Named accessors over SharedPreference for two app settings: whether API caching is used, which
 * is off by default, and the app download URL.
 */
package com.norvatia.shop29cm.common.sharedPreference;

import android.content.Context;

public class CommonSharedPreference extends SharedPreference {
    public static final String PREF_API_CACHE_USING = "api_cache_using";
    public static final String PREF_APP_DOWNLOAD_URL = "app_download_url";

    public static boolean getAPICacheUsing(Context context) {
        return getBooleanValue(context, PREF_API_CACHE_USING, false);
    }

    public static void setAPICacheUsing(Context context, boolean isUsing) {
        setBooleanValue(context, PREF_API_CACHE_USING, isUsing);
    }

    public static String getAppDownloadUrl(Context context) {
        // When nothing is stored, the default is built on every call from the running app's
        // package name.
        return getStringValue(context, PREF_APP_DOWNLOAD_URL, "market://details?id=" + context.getPackageName());
    }

    public static void setAppDownloadUrl(Context context, String url) {
        // Stores the URL as given; a later get returns it in place of the package-based default.
        setStringValue(context, PREF_APP_DOWNLOAD_URL, url);
    }
}
