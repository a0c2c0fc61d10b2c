/*
 * Reads and writes app settings as key/value pairs in one private SharedPreferences file, with
 * string, int and boolean overloads keyed by the PREF_TAG constants. Each setter and removal
 * commits on the calling thread before returning. removeAll wipes the file but carries the
 * registration id and app version across, and isLogged treats a stored member cookie as the login
 * state.
 */
package com.norvatia.shop29cm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class UserSetting {
    private static final String PREF_FILE_NAME = "shop29";

    /**
     * PREF_TAG_REG_ID and PREF_TAG_APP_VERSION are the only keys removeAll writes back.
     */
    public static final String PREF_TAG_REG_ID = "registration_id";
    public static final String PREF_TAG_APP_VERSION = "appVersion";
    public static final String PREF_TAG_NEW_USER_POPUP = "new_user_popup";
    public static final String PREF_TAG_NO_MEMBER_COOKIE = "NoMemberCookie";
    public static final String PREF_TAG_MEMBER_COOKIE = "MemberCookie";
    public static final String PREF_TAG_SHOPPINGBAG_COOKIE = "ShoppingbagCookie";
    public static final String PREF_TAG_USER_IS_ADURT = "isUserAdurt";
    public static final String PREF_TAG_COMMON_POPUP_IDX = "popupIdx";
    public static final String PREF_TAG_UPDATE_CHECK = "is_check_old_user";


    public UserSetting() {

    }

    /****************************************************************
     * 설정정보 로드
     ****************************************************************/
    public static String getUserSetting(Context context, String tag) {
        // Any exception, including a non-string value stored under tag, is swallowed and yields
        // "", the same as a missing key.
        try {
            SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
            if (pref != null)
                return pref.getString(tag, "");
        } catch (Exception e) {
        }
        return "";
    }

    public static int getUserSettingInt(Context context, String tag, int defValue) {
        // Unlike getUserSetting, nothing is caught, so a non-int value under tag throws
        // ClassCastException to the caller.
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (pref != null)
            return pref.getInt(tag, defValue);

        return defValue;
    }

    public static boolean getUserSettingBoolean(Context context, String tag, boolean defValue) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (pref != null)
            return pref.getBoolean(tag, defValue);

        return defValue;
    }

    /****************************************************************
     * 설정정보 업데이트
     ****************************************************************/
    public static void setUserSetting(Context context, String tag, String value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            Editor edit = pref.edit();
            edit.putString(tag, value);
            // commit writes synchronously and returns a success flag that is dropped here.
            edit.commit();
        }
    }

    public static void setUserSetting(Context context, String tag, int value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            Editor edit = pref.edit();
            edit.putInt(tag, value);
            edit.commit();
        }
    }

    public static void setUserSetting(Context context, String tag, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            Editor edit = pref.edit();
            edit.putBoolean(tag, value);
            edit.commit();
        }
    }

    public static void removeSetting(Context context, String tag) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            Editor edit = pref.edit();
            edit.remove(tag);
            edit.commit();
        }
    }

    public static void removeAll(Context context) {
        // Read before clearing, since clear erases them; a missing id comes back as "" and a
        // missing version as 0, and those fallbacks are what get written back.
        String regId = getUserSetting(context, PREF_TAG_REG_ID);
        int appVersion = getUserSettingInt(context, PREF_TAG_APP_VERSION, 0);

        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            Editor edit = pref.edit();
            edit.clear();
            // The clear and the two restores are three separate commits, so a reader in between
            // can find both keys gone.
            edit.commit();

            setUserSetting(context, PREF_TAG_REG_ID, regId);
            setUserSetting(context, PREF_TAG_APP_VERSION, appVersion);
        }
    }

    /**
     * Logged in means the member cookie key holds any non-empty string; a missing key or failed
     * read both give "" and count as logged out.
     */
    public static boolean isLogged(Context cxt) {
        String memberCookie = UserSetting.getUserSetting(cxt, UserSetting.PREF_TAG_MEMBER_COOKIE);

        return !"".equals(memberCookie);
    }
}
