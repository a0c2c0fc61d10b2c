/*
 * Holds one channel series, with an id, a name and its color, a background image and its color,
 * and a state. It is built either from explicit values or from JSON, and black is the fallback
 * color. Every field is final, so an instance does not change after construction.
 */
package com.norvatia.shop29cm.data;

import android.graphics.Color;

import com.norvatia.shop29cm.net.JsonParseUtil;
import com.norvatia.shop29cm.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelSeries {

    public final String id;

    public final String name;
    public final int nameColor;

    public final String background;
    public final int backgroundColor;

    public final String state;

    /**
     * Stores the values as given, with no defaults or checks.
     */
    public ChannelSeries(String id, String name, int nameColor, String background, int backgroundColor, String state) {
        this.id = id;
        this.name = name;
        this.nameColor = nameColor;
        this.background = background;
        this.backgroundColor = backgroundColor;
        this.state = state;
    }

    /**
     * A missing "name" object gives an empty name and black; otherwise the text passes through
     * Util.replaceLineTag with a space.
     */
    public ChannelSeries(JSONObject seriesObject) throws JSONException {
        id = seriesObject.optString("id");

        JSONObject name;

        name = seriesObject.optJSONObject("name");
        if (name != null) {
            this.name = Util.replaceLineTag(name.optString("text"), " ");
            this.nameColor = JsonParseUtil.parseColor(name, Color.BLACK);
        } else {
            this.name = "";
            this.nameColor = Color.BLACK;
        }

        JSONObject bg;
        bg = seriesObject.optJSONObject("background");
        // A background object needs an "image" array with at least one entry, because getJSONArray
        // and getJSONObject(0) throw JSONException otherwise. Only the first entry's src is kept.
        if (bg != null) {
            this.backgroundColor = JsonParseUtil.parseColor(bg, Color.BLACK);
            JSONArray bgImgArray = bg.getJSONArray("image");
            if (bgImgArray != null) {
                background = bgImgArray.getJSONObject(0).optString("src");
            } else {
                background = null;
            }
        } else {
            // Without a background object, the image is null and the color is black.
            background = null;
            this.backgroundColor = Color.BLACK;
        }

        // optString yields an empty string when "state" is absent.
        state = seriesObject.optString("state");
    }

    @Override
    public String toString() {
        return "[ChannelSeries " +
                "id='" + id + '\'' +
                " name='" + name + '\'' +
                " nameColor='" + nameColor + '\'' +
                " bg='" + background + '\'' +
                " bgColor='" + backgroundColor + '\'' +
                ']';
    }
}
