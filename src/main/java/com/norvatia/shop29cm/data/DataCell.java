/*
 * Describes one display cell: an image, an optional video, three coloured text lines, a link and a
 * time window. A cell is built from one of two JSON layouts or restored from a Parcel. The
 * single-argument constructor reads separate "image", "video", "subject", "title", "description"
 * and "link" objects, and falls back to empty strings and colour 0 when one is missing. The
 * two-argument constructor reads a channel-post layout with its media under "background"; there
 * subject, times and link are always null, and the video height reuses the image height. Every
 * field is final, so each constructor path assigns each field exactly once.
 */
package com.norvatia.shop29cm.data;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norvatia.shop29cm.net.JsonParseUtil;
import com.norvatia.shop29cm.util.DisplayUtils;
import com.norvatia.shop29cm.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCell implements Parcelable {

    public final String imagePath;
    public final int imageHeight;

    public final String videoPath;
    public final String videoType;
    public final int videoHeight;

    public final String subject;
    public final int subjectColor;

    public final String title;
    public final int titleColor;

    public final String description;
    public final int descriptionColor;

    public final Link link;

    public final String startTime;
    public final String endTime;


    /**
     * jsonObject is dereferenced right away, so it must not be null. Missing nested objects are
     * tolerated instead.
     */
    public DataCell(@NonNull JSONObject jsonObject) {
        JSONObject tempJsonObj;

        tempJsonObj = jsonObject.optJSONObject("image");
        if (tempJsonObj != null) {
            imagePath = tempJsonObj.optString("path");
            imageHeight = JsonParseUtil.parseImageHeightByRatio(tempJsonObj);
        } else {
            imagePath = "";
            imageHeight = 0;
        }

        tempJsonObj = jsonObject.optJSONObject("video");
        if (tempJsonObj != null) {
            String tempVideoPath;
            videoType = tempJsonObj.optString("type");
            tempVideoPath = tempJsonObj.optString("path");
            videoHeight = JsonParseUtil.parseImageHeightByRatio(tempJsonObj);

            // When the video object has a type but no path of its own, the path comes from the
            // cell's top-level "path" key. For example, {"video":{"type":"v"},"path":"p"} gives
            // videoPath "p".
            if (!TextUtils.isEmpty(videoType) && TextUtils.isEmpty(tempVideoPath)) {
                tempVideoPath = jsonObject.optString("path");
            }

            videoPath =  tempVideoPath;
        } else {
            videoPath = "";
            videoType = "";
            videoHeight = 0;
        }

        tempJsonObj = jsonObject.optJSONObject("subject");
        if (tempJsonObj != null) {
            // Text passes through Util.replaceLineTag before it is stored. When the subject object
            // is missing, the colour is 0, which as an Android colour int is fully transparent
            // rather than the black default used inside parseColor.
            subject = Util.replaceLineTag(tempJsonObj.optString("text"));
            subjectColor = JsonParseUtil.parseColor(tempJsonObj, Color.BLACK);
        } else {
            subject = "";
            subjectColor = 0;
        }

        tempJsonObj = jsonObject.optJSONObject("title");
        if (tempJsonObj != null) {
            title = Util.replaceLineTag(tempJsonObj.optString("text"));
            titleColor = JsonParseUtil.parseColor(tempJsonObj, Color.BLACK);
        } else {
            title = "";
            titleColor = 0;
        }

        tempJsonObj = jsonObject.optJSONObject("description");
        if (tempJsonObj != null) {
            description = Util.replaceLineTag(tempJsonObj.optString("text"));
            descriptionColor = JsonParseUtil.parseColor(tempJsonObj, Color.BLACK);
        } else {
            description = "";
            descriptionColor = 0;
        }

        // optString returns an empty string for an absent key, so these times are never null in
        // this constructor.
        startTime = jsonObject.optString("startTime");
        endTime = jsonObject.optString("endTime");

        // link stays null when the JSON has no "link" object, so callers must check it.
        tempJsonObj = jsonObject.optJSONObject("link");
        if (tempJsonObj != null) {
            link = new Link(tempJsonObj);
        } else {
            link = null;
        }

    }

    /**
     * The boolean only selects this constructor over the single-argument one; its value is never
     * read.
     */
    public DataCell(@NonNull JSONObject jsonObject, boolean channelPost) {
        String tempImagePath = null;
        int tempImageHeight = 0;

        // 배경 이미지
        try {
            // If any step of the chain background, then image array, then first element is
            // missing, a JSONException is thrown and swallowed. That leaves the image path null
            // and its height 0.
            JSONObject tempJsonObj = jsonObject.getJSONObject("background").getJSONArray("image").getJSONObject(0);

            tempImagePath = tempJsonObj.optString("src");
            // The height scales the image to the display width. For example, a 600 by 400 image on
            // a 1080 pixel wide display gives 400 / 600 * 1080 = 720.
            int imageWidth = tempJsonObj.optInt("width");
            // The height is clamped to at least 1; a zero or missing width leaves the height at 0.
            int imageHeight = Math.max(1, tempJsonObj.optInt("height"));
            // 이미지 비율에 맞춰 디스플레이 폭 기준으로 높이 계산
            tempImageHeight = imageWidth > 0 ? (int) ( (float) imageHeight / imageWidth * DisplayUtils.getDisplayWidth()) : 0;
        } catch (JSONException e) {
        }

        imagePath = tempImagePath == null ? null : tempImagePath;
        imageHeight = tempImageHeight;

        // 배경 비디오
        JSONObject tempJsonObj = jsonObject.optJSONObject("background");
        // A video is taken only when "background" contains a "video" object. Its "id", not a
        // "path", becomes videoPath.
        if ( tempJsonObj != null && tempJsonObj.optJSONObject("video") != null ) {
            JSONObject videoObject = tempJsonObj.optJSONObject("video");

            videoPath = videoObject.optString("id");
            videoType = videoObject.optString("type");
        } else {
            videoPath = null;
            videoType = null;
        }
        // The video height copies the computed image height, so it is 0 whenever the image chain
        // failed.
        videoHeight = this.imageHeight;


        // 텍스트 3종 세트
        subjectColor = Color.BLACK;
        // This layout carries no subject. It is always null, with colour black.
        subject = null;


        tempJsonObj = jsonObject.optJSONObject("title");
        if (tempJsonObj != null) {
            // Unlike the single-argument constructor, this text is not passed through
            // replaceLineTag, and a missing object yields null instead of an empty string.
            title = tempJsonObj.optString("text");
            titleColor = JsonParseUtil.parseColor(tempJsonObj, Color.BLACK);
        } else {
            title = null;
            titleColor = Color.BLACK;
        }

        tempJsonObj = jsonObject.optJSONObject("description");
        if (tempJsonObj != null) {
            description = tempJsonObj.optString("text");
            descriptionColor = JsonParseUtil.parseColor(tempJsonObj, Color.BLACK);
        } else {
            description = null;
            descriptionColor = Color.BLACK;
        }

        // With endTime null here, getDday passes null to getDdayGap for channel-post cells.
        startTime = null;
        endTime = null;

        link = null;
    }

    /**
     * Returns whatever JsonParseUtil.getDdayGap computes from the stored endTime string.
     */
    public int getDday() {
        return JsonParseUtil.getDdayGap(endTime);
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field.
        dest.writeString(this.imagePath);
        dest.writeInt(this.imageHeight);
        dest.writeString(this.videoPath);
        dest.writeString(this.videoType);
        dest.writeInt(this.videoHeight);
        dest.writeString(this.subject);
        dest.writeInt(this.subjectColor);
        dest.writeString(this.title);
        dest.writeInt(this.titleColor);
        dest.writeString(this.description);
        dest.writeInt(this.descriptionColor);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        // writeParcelable records the Link's class and also accepts null, so a cell without a link
        // round-trips as null.
        dest.writeParcelable(this.link, 0);
    }

    public DataCell(Parcel in) {
        this.imagePath = in.readString();
        this.imageHeight = in.readInt();
        this.videoPath = in.readString();
        this.videoType = in.readString();
        this.videoHeight = in.readInt();
        this.subject = in.readString();
        this.subjectColor = in.readInt();
        this.title = in.readString();
        this.titleColor = in.readInt();
        this.description = in.readString();
        this.descriptionColor = in.readInt();
        this.startTime = in.readString();
        this.endTime = in.readString();

        // Link's class loader is passed so the unparcelled link can be resolved outside the system
        // loader.
        this.link = in.readParcelable(Link.class.getClassLoader());
    }

    public static final Parcelable.Creator<DataCell> CREATOR = new Parcelable.Creator<DataCell>() {
        @Override
        public DataCell createFromParcel(Parcel source) {
            return new DataCell(source);
        }

        @Override
        public DataCell[] newArray(int size) {
            return new DataCell[size];
        }
    };

    @Override
    public String toString() {
        // Only the paths, texts and link are printed. Heights other than imageHeight, colours and
        // times are left out.
        return "DataCell{" +
                "imagePath='" + imagePath + '\'' +
                ", imageHeight=" + imageHeight +
                ", videoPath='" + videoPath + '\'' +
                ", videoType='" + videoType + '\'' +
                ", subject='" + subject + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", link=" + link +
                '}';
    }
}
