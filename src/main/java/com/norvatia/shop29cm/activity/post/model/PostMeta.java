/*
 * Reads a post's header: its name text and colour, and its first image with a ratio-based height.
 * Absent parts fall back to an empty name, white, a null path and height 0.
 */
package com.norvatia.shop29cm.activity.post.model;

import android.graphics.Color;

import com.norvatia.shop29cm.net.JsonParseUtil;
import com.norvatia.shop29cm.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 포스팅 정보
 */
public class PostMeta {
    public final String name;
    public final int nameColor;

    public String imagePath;
    public int imageHeight;

    /**
     * JSONObject를 파라미터로 받는 생성자
     *
     * @param rootObject {@link JSONObject}
     */
    public PostMeta(JSONObject rootObject) {
        JSONObject tempObject;

        // A name value that is not a JSON object is treated as missing.
        tempObject = rootObject.optJSONObject("name");
        if (tempObject != null) {
            this.name = Util.replaceLineTag(tempObject.optString("text"));
            this.nameColor = JsonParseUtil.parseColor(tempObject, Color.WHITE);
        } else {
            this.name = "";
            this.nameColor = Color.WHITE;
        }

        JSONArray jsonArray = rootObject.optJSONArray("image");
        if (jsonArray != null && jsonArray.length() > 0) {
            this.imagePath = jsonArray.optJSONObject(0).optString("src");
            // The height is computed from the whole meta object, not from the image entry whose
            // src is read above.
            this.imageHeight = JsonParseUtil.parseImageHeightByRatio(rootObject);
        } else {
            this.imagePath = null;
            this.imageHeight = 0;
        }
    }

    @Override
    public String toString() {
        return "PostMeta{" +
                "imagePath='" + imagePath + '\'' +
                ", imageHeight=" + imageHeight +
                ", name='" + name + '\'' +
                ", nameColor=" + nameColor +
                '}';
    }
}
