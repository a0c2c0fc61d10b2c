/*
 * Holds one coupon, read from a server JSON object or restored from a Parcel, and writes itself
 * back to a Parcel so it can be passed between Android components. The JSON constructor copies the
 * string fields through ParsingUtil and reads the download flag from the key "isDownload", with
 * false as the default. Image url and height are filled only when an "image" object is present.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.norvatia.shop29cm.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvatia.shop29cm.net.JsonParseUtil;
import com.norvatia.shop29cm.util.ParsingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Coupon implements Parcelable {

    /**
     * Type codes are kept as strings, to match the String type field.
     */
    public static final String TYPE_VIP_IDX = "0";
    public static final String TYPE_PRODUCT_IDX = "1";
    public static final String TYPE_ITEM_COUPON = "2";

    public String idx;          // 쿠폰 인덱스
    public String type;         // 타입(비필수)
    public String sale;         // 할인 정보
    public String title;        // 문장
    public String date;         // 문자열이므로 date객체로 변환필요
    public boolean download;    // 다운로드 여부(비필수)
    public String couponIdx;    // 쿠폰 인덱스(비필수)
    public String url;          // 이미지 URL
    public int height;          // 이미지 높이

    public Coupon() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them. Changing the order in only one
     * of the two shifts every later value to the wrong field.
     */
    public Coupon(Parcel in) {
        idx = in.readString();
        type = in.readString();
        sale = in.readString();
        title = in.readString();
        date = in.readString();
        // The boolean travels as an int. Only 1 reads back as true.
        download = (in.readInt() == 1);
        couponIdx = in.readString();
        url = in.readString();
        height = in.readInt();
    }

    /**
     * Throws JSONException when an "image" key exists but its value is not a JSON object, because
     * getJSONObject is used for it.
     */
    public Coupon(JSONObject jsonObject) throws JSONException {
        idx = ParsingUtil.parseString(jsonObject, "idx");
        type = ParsingUtil.parseString(jsonObject, "type");
        sale = ParsingUtil.parseString(jsonObject, "sale");
        title = ParsingUtil.parseString(jsonObject, "title");
        date = ParsingUtil.parseString(jsonObject, "date");
        download = JsonParseUtil.parseBoolean(jsonObject, "isDownload", false);
        couponIdx = ParsingUtil.parseString(jsonObject, "couponidx");

        // Without an "image" key, url stays null and height stays 0.
        if ( jsonObject.has("image") ) {
            JSONObject imageObject = jsonObject.getJSONObject("image");
            url = ParsingUtil.parseString(imageObject, "path");
            height = JsonParseUtil.parseImageHeightByRatio(imageObject);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idx);
        dest.writeString(type);
        dest.writeString(sale);
        dest.writeString(title);
        dest.writeString(date);
        dest.writeInt(download ? 1 : 0);
        dest.writeString(couponIdx);
        dest.writeString(url);
        dest.writeInt(height);
    }

    /**
     * Android uses this creator to rebuild Coupon instances, and arrays of them, from a Parcel.
     */
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel source) {
            return new Coupon(source);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

}
