/*
 * Turns one entry of a post's contents array into either a link block or a plain content block,
 * chosen by whether the entry holds a "link" object. Both branches read the first image and scale
 * its height to the display width. A part that fails to parse is skipped and leaves null or 0, so
 * the whole post still builds. Only the content branch fills colours, alignment, video data and
 * the red-dot product taken from the first coordinate. The two getters turn the stored alignment
 * strings into values a layout can use.
 */
package com.norvatia.shop29cm.activity.post.model;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.norvatia.shop29cm.data.Link;
import com.norvatia.shop29cm.net.JsonParseUtil;
import com.norvatia.shop29cm.util.DisplayUtils;
import com.norvatia.shop29cm.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 스토리그룹 상세내 컨텐트 상품
 */
public class PostContent {

    public final Type type;
    public String imagePath;
    public int imageHeight;
    public String videoPath;        // 동영상 id
    public String videoType;        // 동영상 타입

    public String title;
    public String description;
    public Link link;

    public int titleColor;
    public int descriptionColor;

    public String redDotImagePath = null;
    public String redDotProductId = null;
    public String redDotProductTitle = null;
    public String redDotProductPrice = null;
    public int redDotProductDiscountPercent;
    public int redDotImageHeight;

    public String alignHorizontal = "left";
    public String alignVertical = "center";

    public String startTime;
    public String endTime;
    public int videoHeight;

    /**
     * JSONObject를 파라미터로 받는 생성자
     *
     * @param rootObject {@link JSONObject}
     */
    public PostContent(@NonNull JSONObject rootObject) {

        // A "link" key whose value is not a JSON object falls through to the content branch.
        if (rootObject.has("link") && rootObject.optJSONObject("link") != null) {
            this.type = Type.LINK;

            JSONObject tempObj;
            JSONObject tempJsonObj = rootObject.optJSONObject("link");
            tempObj = tempJsonObj.optJSONObject("title");
            if (tempObj != null) {
                this.title = tempObj.optString("text");
            }
            tempObj = tempJsonObj.optJSONObject("description");
            if (tempObj != null) {
                this.description = tempObj.optString("text");
            }

            String path = null;
            int imageHeight = 0;
            try {
                // A missing image array or first entry throws and is caught, so the block keeps a
                // null path and height 0.
                tempJsonObj = tempJsonObj.getJSONArray("image").getJSONObject(0);
                path = tempJsonObj.optString("src");
                int width = tempJsonObj.optInt("width");
                // Height is at least 1; a missing or zero width leaves the height at 0. Example:
                // 600x900 on a 1080 px display gives 1620.
                int height = Math.max(1, tempJsonObj.optInt("height"));
                imageHeight = width > 0 ? (int) (((float) height / width) * DisplayUtils.getDisplayWidth()) : 0;
            } catch (JSONException exception) {
            }

            this.imagePath = path == null ? null : path;
            this.imageHeight = imageHeight;

            // tempJsonObj was reused for the image entry above, so the link object is read again
            // from the root.
            tempJsonObj = rootObject.optJSONObject("link").optJSONObject("appLink");
            if (tempJsonObj != null) {
                this.link = new Link(tempJsonObj);
            }
        } else {
            this.type = Type.CONTENT;

            String path = null;
            int imageHeight = 0;
            try {
                // Catching Exception also covers a missing background object, with the same null
                // path and zero height.
                JSONObject tempJsonObj = rootObject.getJSONObject("background").getJSONArray("image").getJSONObject(0);
                path = tempJsonObj.optString("src");
                int width = tempJsonObj.optInt("width");
                int height = Math.max(1, tempJsonObj.optInt("height"));
                imageHeight = width > 0 ? (int) (((float) height / width) * DisplayUtils.getDisplayWidth()) : 0;
            } catch (Exception exception) {
            }

            this.imagePath = path == null ? null : path;
            this.imageHeight = imageHeight;

            JSONObject tempJsonObj = rootObject.optJSONObject("background");
            // Only the video id and type are kept; without a video object both stay null.
            if (tempJsonObj != null && tempJsonObj.optJSONObject("video") != null) { // video link 찾기
                tempJsonObj = tempJsonObj.optJSONObject("video");
                this.videoPath = tempJsonObj.optString("id");
                this.videoType = tempJsonObj.optString("type");
            } else {
                this.videoPath = null;
                this.videoType = null;
            }
            // The video gets the same scaled height as the background image.
            this.videoHeight = imageHeight;

            tempJsonObj = rootObject.optJSONObject("title");
            if (tempJsonObj != null) {
                this.title = tempJsonObj.optString("text");
                this.titleColor = JsonParseUtil.parseColor(tempJsonObj, Color.BLACK);
            } else {
                this.title = null;
                this.titleColor = Color.BLACK;
            }

            tempJsonObj = rootObject.optJSONObject("description");
            if (tempJsonObj != null) {
                this.description = tempJsonObj.optString("text");
                this.descriptionColor = JsonParseUtil.parseColor(tempJsonObj, Color.BLACK);
            } else {
                this.description = null;
                this.descriptionColor = Color.BLACK;
            }

            // align is read as [horizontal, vertical]. A one-element array changes only the
            // horizontal value, so vertical stays "center".
            JSONArray jsonArray = rootObject.optJSONArray("align");
            if (jsonArray != null && jsonArray.length() > 0) {
                alignHorizontal = jsonArray.optString(0);
                if (jsonArray.length() > 1) {
                    alignVertical = jsonArray.optString(1);
                }
            }

            try {
                // The red dot comes only from the first coordinate's product. A missing id throws
                // after the title is already set, and the catch keeps whatever was assigned before
                // the failure.
                JSONObject dotObject = rootObject.getJSONArray("coords").getJSONObject(0).getJSONObject("good");
                this.redDotProductTitle = dotObject.optString("title");
                this.redDotProductId = dotObject.getString("id");
                if (dotObject.has("discount")) {
                    JSONObject discountObject = dotObject.optJSONObject("discount");
                    this.redDotProductPrice = Util.convertPriceNumberFormat(discountObject.optLong("price"));
                    this.redDotProductDiscountPercent = discountObject.optInt("percent");
                }

                // The plain price is used when there is no discount object or when its formatted
                // price came back empty.
                if (TextUtils.isEmpty(this.redDotProductPrice)) {
                    this.redDotProductPrice = Util.convertPriceNumberFormat(dotObject.optLong("price"));
                }

                // A product with no image object throws on the next line, leaving redDotImagePath
                // null.
                JSONObject imageObject = dotObject.optJSONObject("image");
                this.redDotImagePath = imageObject.optString("path");
                this.redDotImageHeight = JsonParseUtil.parseImageHeightByRatio(imageObject);
            } catch (Exception exception) {
            }

            this.startTime = null;
            this.endTime = null;
            this.link = null;
        }
    }

    /**
     * 가로 정렬 값을 Gravity로 변환한다.
     *
     * @return {@link Gravity} 값
     */
    public int getHorizontalGravity() {
        // "center" and "right" match regardless of case; any other value, "start" or empty
        // included, gives LEFT.
        return alignHorizontal.equalsIgnoreCase("center")
                ? Gravity.CENTER_HORIZONTAL
                : alignHorizontal.equalsIgnoreCase("right")
                ? Gravity.RIGHT
                : Gravity.LEFT;
    }

    /**
     * 세로 정렬 값을 RelativeLayout 규칙으로 변환한다.
     *
     * @param isLastComponent 하단 정렬을 허용할지 여부
     * @return {@link RelativeLayout} 규칙 값
     */
    public int getVerticalAlign(boolean isLastComponent) {
        // "start" or "top" gives top. "end" or "bottom" aligns to the bottom only for the last
        // component. For example, "bottom" with false gives CENTER_IN_PARENT, and so does any
        // unknown value.
        return alignVertical.equalsIgnoreCase("start") || alignVertical.equalsIgnoreCase("top")
                ? RelativeLayout.ALIGN_PARENT_TOP
                : (isLastComponent && (alignVertical.equalsIgnoreCase("end") || alignVertical.equalsIgnoreCase("bottom")))
                ? RelativeLayout.ALIGN_PARENT_BOTTOM
                : RelativeLayout.CENTER_IN_PARENT;
    }

    /**
     * 포스트 컨텐츠의 타입
     */
    public enum Type {
        /**
         * The constructor assigns only CONTENT or LINK.
         */
        CONTENT,
        LINK,
        POST,
    }

    /**
     * toString() 구현
     *
     * @return {@link String}
     */
    @Override
    public String toString() {
        // Leaves out the colours, the alignment, the times and the red dot's product fields.
        return "PostContent{" +
                "type=" + type +
                ", imagePath='" + imagePath + '\'' +
                ", imageHeight=" + imageHeight +
                ", videoPath='" + videoPath + '\'' +
                ", videoType='" + videoType + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", redDotImagePath='" + redDotImagePath + '\'' +
                ", link=" + link +
                '}';
    }
}
