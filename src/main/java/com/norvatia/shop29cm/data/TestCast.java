/*
 * Keeps the same fields and parcel layout as StyleBook in a separate Parcelable type. One JSON
 * entry is parsed into color, title, idx, date and an optional image height and url, then written
 * to a Parcel and read back in that order.
 */
package com.norvatia.shop29cm.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvatia.shop29cm.net.ApiConst;
import com.norvatia.shop29cm.net.JsonParseUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 캐스트
 */
public class TestCast implements Parcelable {
    public int idx;
    public String color;
    public String title;
    public String date;

    public int height; // image height
    public String url; // image url

    public TestCast(JSONObject jsonObject) throws JSONException {
        color = jsonObject.getString(ApiConst.COLOR);
        title = jsonObject.getString(ApiConst.TITLE);
        idx = jsonObject.getInt(ApiConst.IDX);
        // The date key is a literal rather than an ApiConst name; like the other keys it must be
        // present, or getString throws.
        date = jsonObject.getString("date");
        if (jsonObject.has(ApiConst.IMAGE)) {
            JSONObject obj = jsonObject.getJSONObject(ApiConst.IMAGE);

            // Reached only when image exists. The image object must then carry a path, and height
            // comes from JsonParseUtil.parseImageHeightByRatio.
            height = JsonParseUtil.parseImageHeightByRatio(obj);
            url = obj.getString(ApiConst.PATH);
        }
    }

    protected TestCast(Parcel in) {
        color = in.readString();
        title = in.readString();
        idx = in.readInt();
        date = in.readString();
        height = in.readInt();
        url = in.readString();
    }

    /**
     * createFromParcel hands the Parcel to the protected constructor, which must read in the same
     * order writeToParcel writes.
     */
    public static final Creator<TestCast> CREATOR = new Creator<TestCast>() {
        @Override
        public TestCast createFromParcel(Parcel in) {
            return new TestCast(in);
        }

        @Override
        public TestCast[] newArray(int size) {
            return new TestCast[size];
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
