/*
 * Holds one style-book entry read from a server JSON object and passes it between Android
 * components as a Parcelable. The JSON constructor fills the fields and writeToParcel flattens
 * them. CREATOR rebuilds them through the Parcel constructor, so the reads and writes must keep
 * the six fields in one order.
 */
package com.norvatia.shop29cm.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvatia.shop29cm.net.ApiConst;
import com.norvatia.shop29cm.net.JsonParseUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StyleBook implements Parcelable {
    public int idx;
    public String color;
    public String title;
    public String date;

    public int height;          // image height
    public String url;          // image url

    /**
     * Each getString or getInt throws JSONException when its key is absent, so color, title, idx
     * and date are required. The image block is optional; when it is absent, height stays 0 and
     * url stays null.
     */
    public StyleBook(JSONObject jsonObject) throws JSONException {
        color = jsonObject.getString(ApiConst.COLOR);
        title = jsonObject.getString(ApiConst.TITLE);
        idx = jsonObject.getInt(ApiConst.IDX);
        date = jsonObject.getString("date");
        if (jsonObject.has(ApiConst.IMAGE)) {
            JSONObject obj = jsonObject.getJSONObject(ApiConst.IMAGE);

            height = JsonParseUtil.parseImageHeightByRatio(obj);
            url = obj.getString(ApiConst.PATH);
        }
    }

    /**
     * Reads color, title, idx, date, height, url, the exact order writeToParcel writes; a new or
     * moved field must change both methods.
     */
    protected StyleBook(Parcel in) {
        color = in.readString();
        title = in.readString();
        idx = in.readInt();
        date = in.readString();
        height = in.readInt();
        url = in.readString();
    }

    public static final Creator<StyleBook> CREATOR = new Creator<StyleBook>() {
        @Override
        public StyleBook createFromParcel(Parcel in) {
            return new StyleBook(in);
        }

        @Override
        public StyleBook[] newArray(int size) {
            return new StyleBook[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(color);
        dest.writeString(title);
        dest.writeInt(idx);
        dest.writeString(date);
        dest.writeInt(height);
        dest.writeString(url);
    }
}
