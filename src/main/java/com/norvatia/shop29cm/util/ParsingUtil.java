/*
 * Read one field from a JSONObject and turn any failure, such as a missing key, wrong type or null
 * object, into a fallback value ("", 0 or null) instead of an exception.
 */
package com.norvatia.shop29cm.util;

import java.util.Locale;

import org.json.JSONObject;

public class ParsingUtil {

    public static String parseString(JSONObject json, String id) {
        try {
            String temp = json.getString(id);
            // Text equal to null in any letter case, such as "null" or "Null", also becomes "".
            if ("NULL".equals(temp.toUpperCase(Locale.getDefault()))) {
                return "";
            } else {
                return temp;
            }
        } catch (Exception e) {
        }

        return "";
    }

    public static int parseInt(JSONObject json, String id) {
        try {
            return json.getInt(id);
        } catch (Exception e) {
        }

        return 0;
    }

    public static JSONObject parseJSONObject(JSONObject json, String id) {
        try {
            return json.getJSONObject(id);
        } catch (Exception e) {
        }

        return null;
    }

}
