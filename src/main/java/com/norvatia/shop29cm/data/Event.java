/*
 * Holds one event entry: title, tag, period text, days remaining, image and link. It is parsed
 * from one of two JSON layouts or restored from a Parcel. Both JSON constructors turn "startTime"
 * and "endTime" into a display period through getEventPeriod and into a day count through
 * getDdayGap, and build a Link only when "link" is present. The first layout nests title and tag
 * in objects holding text and colour. The second, selected by the extra boolean, has them as plain
 * strings plus a "text" description. The Parcel pair shares one field order, and isNew is not
 * among the fields written.
 */
package com.norvatia.shop29cm.data;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvatia.shop29cm.net.JsonParseUtil;
import com.norvatia.shop29cm.util.ParsingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Parcelable {

    public String idx;              // 인덱스
    public String title;            // 이벤트 제목
    public int titleColor;
    public boolean isNew;           // NEW 구분자의 노출 여부
    public String text;             // 이벤트 설명
    public String date;             // 이벤트 기간
    public int dday;
    public String tag;              // 라벨 텍스트 제공
    public int tagColor;
    public String imageURL;         // 이벤트 이미지 URL ( 옵션 )
    public int imageHeight;

    public Link link;               // 이벤트 클릭시 네비게이션 정보

    public Event(JSONObject jsonObject) throws JSONException {
        idx = ParsingUtil.parseString(jsonObject, "idx");
        // A missing title object leaves title null but sets its colour to black. The tag below
        // follows the same rule.
        JSONObject subJsonObject = jsonObject.optJSONObject("title");
        if ( subJsonObject != null ) {
            title = subJsonObject.optString("text");
            titleColor = JsonParseUtil.parseColor(subJsonObject, Color.BLACK);
        } else {
            titleColor = Color.BLACK;
        }
        subJsonObject = jsonObject.optJSONObject("tag");
        if ( subJsonObject != null ) {
            tag = subJsonObject.optString("text");
            tagColor = JsonParseUtil.parseColor(subJsonObject, Color.BLACK);
        } else {
            tagColor = Color.BLACK;
        }


        // Missing times arrive as empty strings from optString before being passed to the period
        // and d-day helpers.
        String startTime = jsonObject.optString("startTime");
        String endTime = jsonObject.optString("endTime");
        date = JsonParseUtil.getEventPeriod(startTime, endTime);
        dday = JsonParseUtil.getDdayGap(endTime);

        JSONObject imageObject= jsonObject.optJSONObject("image");

        if ( imageObject != null ) {
            imageURL = imageObject.optString("path");
            imageHeight = JsonParseUtil.parseImageHeightByRatio(imageObject);
        }
        // has() only checks that the key exists, so a "link" value that is not an object makes
        // getJSONObject throw JSONException.
        if ( jsonObject.has("link") ) {
            link = new Link(jsonObject.getJSONObject("link"));
        }
    }

    /**
     * The oldType value is never read; it only selects this overload. Title, text and tag here are
     * plain strings.
     */
    public Event(JSONObject jsonObject, boolean oldType) throws JSONException {
        idx = jsonObject.optString("idx");
        title = jsonObject.optString("title");
        text = jsonObject.optString("text");
        String startTime = jsonObject.optString("startTime");
        String endTime = jsonObject.optString("endTime");
        date = JsonParseUtil.getEventPeriod(startTime, endTime);
        dday = JsonParseUtil.getDdayGap(endTime);

        tag = jsonObject.optString("tag");
        // This layout has no tag colour, so it is always black.
        tagColor = Color.BLACK;
        if ( jsonObject.has("image") ) {
            JSONObject imageObject = jsonObject.getJSONObject("image");
            // getString throws JSONException when the image object has no "path". The other
            // constructor's optString would give an empty string instead.
            imageURL = imageObject.getString("path");
            imageHeight = JsonParseUtil.parseImageHeightByRatio(imageObject);
        }
        if ( jsonObject.has("link") ) {
            link = new Link(jsonObject.getJSONObject("link"));
        }
    }

    public Event() {
    }

    /**
     * The read order mirrors writeToParcel exactly. Adding a field means changing both in the same
     * position.
     */
    public Event(Parcel in) {
        this.idx = in.readString();
        this.title = in.readString();
        this.titleColor = in.readInt();
        this.text = in.readString();
        this.date = in.readString();
        this.dday  = in.readInt();
        this.tag = in.readString();
        this.tagColor = in.readInt();
        this.imageURL = in.readString();
        this.imageHeight = in.readInt();

        // Link's class loader lets readParcelable rebuild the nested link, or null if none was
        // written.
        this.link = in.readParcelable(Link.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.idx);
        dest.writeString(this.title);
        dest.writeInt(this.titleColor);
        dest.writeString(this.text);
        dest.writeString(this.date);
        dest.writeInt(this.dday);
        dest.writeString(this.tag);
        dest.writeInt(this.tagColor);
        dest.writeString(this.imageURL);
        dest.writeInt(this.imageHeight);
        // A null link is written as null and restored as null.
        dest.writeParcelable(this.link, 0);
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
