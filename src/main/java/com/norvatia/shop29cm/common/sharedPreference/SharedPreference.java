/*
 * Static helpers that read or write one typed value per call. The key is used both as the
 * preferences file name and as the entry name, so every key lives in its own private file. When
 * the context is null, the getters return a fallback value and the setters do nothing. Writes use
 * commit, so they run on the calling thread.
 */
package com.norvatia.shop29cm.common.sharedPreference;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {

    /*-----------------------------------------------------------
     |  String 값을 가져온다.
     */
    public static String getStringValue(final Context context, final String key) {
        // Starts as the empty string, so a null context and an absent key return the same value.
        String value = "";
        if (context != null) {
            // Opens the file named after the key; for example, key "count" reads entry "count"
            // from file "count".
            SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            if (sp != null) {
                value = sp.getString(key, "");
            }
        }
        return value;
    }

    /**
     * An absent key and a null context both return defaultvalue here.
     */
    public static String getStringValue(final Context context, final String key, final String defaultvalue) {
        String value = defaultvalue;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            if (sp != null) {
                value = sp.getString(key, defaultvalue);
            }
        }
        return value;
    }

    public static void setStringValue(final Context context, final String key, final String value) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    editor.putString(key, value);
                    // commit writes synchronously and blocks until the value is stored.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Boolean 값을 가져온다.
     */
    public static boolean getBooleanValue(final Context context, final String key) {
        boolean value = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            if (sp != null) {
                value = sp.getBoolean(key, false);
            }
        }
        return value;
    }

    /**
     * defaultResult is used only when the context is present and the key is absent.
     */
    public static boolean getBooleanValue(final Context context, final String key, final boolean defaultResult) {
        boolean value = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            if (sp != null) {
                value = sp.getBoolean(key, defaultResult);
            }
        }
        return value;
    }

    /**
     * Boolean 값을 저장한다.
     */
    public static void setBooleanValue(final Context context, final String key, final boolean value) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    editor.putBoolean(key, value);
                    editor.commit();
                }
            }
        }
    }

    /**
     * int 값을 저장한다.
     */
    public static void setIntValue(final Context context, final String key, final int value) {
        // The value written here is read back only through the int getters, because the stored
        // type must match.
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    editor.putInt(key, value);
                    editor.commit();
                }
            }
        }
    }

    /**
     * int 값을 가져온다.
     */
    public static int getIntValue(final Context context, final String key) {
        int value = 0;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            if (sp != null) {
                value = sp.getInt(key, 0);
            }
        }
        return value;
    }

    /**
     * defaultVal applies only when the context is present and the key is absent.
     */
    public static int getIntValue(final Context context, final String key, int defaultVal) {
        int value = 0;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            if (sp != null) {
                value = sp.getInt(key, defaultVal);
            }
        }
        return value;
    }

    /**
     * long 값을 저장한다.
     */
    public static void setLongValue(final Context context, final String key, final long value) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    editor.putLong(key, value);
                    editor.commit();
                }
            }
        }
    }

    /**
     * long 값을 가져온다.
     */
    public static long getLongValue(final Context context, final String key) {
        // Returns 0 when the context is null or the key is absent.
        long value = 0;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            if (sp != null) {
                value = sp.getLong(key, 0);
            }
        }
        return value;
    }

}
