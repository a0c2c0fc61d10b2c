/*
 * Parses a brand from JSON and carries it across a Parcel, with a comparator that orders brands by
 * heart count. The yes/no flags arrive as "y" or other strings and are stored as booleans. In a
 * parcel they are written as 1 or 0 ints.
 */
package com.norvatia.shop29cm.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvatia.shop29cm.net.JsonParseUtil;
import com.norvatia.shop29cm.util.ParsingUtil;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class Brand implements Parcelable {
    public String idx;
    public String brandKr;
    public String brandEn;
    public int heart;
    public String imageURL;
    public int imageHeight;
    public boolean isBrandTitleKR ;
    public boolean isMyHeart;
    public boolean isNew;

    public int productCount;

    public Brand() {
    }

    /**
     * The heart value is parsed through ParsingUtil. When that yields 0, "heartCount" is tried
     * instead, and that key also defaults to 0 when it is missing.
     */
    public Brand(JSONObject json) throws JSONException {
        idx = ParsingUtil.parseString(json, "idx");
        brandKr = ParsingUtil.parseString(json, "brandkr");
        brandEn = ParsingUtil.parseString(json, "branden");
        heart = ParsingUtil.parseInt(json, "heart");
        if( heart ==0) {
            heart = json.optInt( "heartCount");
        }
        JSONObject iconJson = json.optJSONObject("image");
        if (iconJson != null) {
            imageURL = iconJson.optString("path");
            imageHeight = JsonParseUtil.parseImageHeightByRatio(iconJson);
        }
        // Only "y", in any case, sets isNew; a missing key defaults to "n" and gives false.
        isNew = "y".equalsIgnoreCase(json.optString("isnew","n"));

        // isMyHeart changes only when the key exists, so an absent "myheart" leaves it false.
        if( json.has("myheart")) {
            isMyHeart = "y".equalsIgnoreCase(json.optString("myheart","n"));
        }
        productCount = json.optInt("productCount");
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, with each boolean decoded
     * from its int as 1 meaning true.
     */
    public Brand(Parcel in) {
        idx = in.readString();
        brandKr = in.readString();
        brandEn = in.readString();
        heart = in.readInt();

        imageURL = in.readString();
        imageHeight = in.readInt();
        isBrandTitleKR = in.readInt()==1;
        isMyHeart = in.readInt()==1;
        productCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idx);
        dest.writeString(brandKr);
        dest.writeString(brandEn);
        dest.writeInt(heart);
        dest.writeString(imageURL);
        dest.writeInt(imageHeight);
        dest.writeInt(isBrandTitleKR? 1:0);
        dest.writeInt(isMyHeart? 1:0);
        dest.writeInt((productCount));
    }

    public static final Creator<Brand> CREATOR = new Creator<Brand>() {
        @Override
        public Brand createFromParcel(Parcel source) {
            return new Brand(source);
        }

        @Override
        public Brand[] newArray(int size) {
            return new Brand[size];
        }
    };

    /**
     * Sorts in descending order of heart; for example, lhs 12 and rhs 5 gives 5 - 12 = -7, so the
     * brand with 12 comes first.
     */
    public static final class BrandComparator implements Comparator<Brand> {
        @Override
        public int compare(Brand lhs, Brand rhs) {
            //하트가 높은것이 상위로 가기위해서 이와 같이 처리함.
            return rhs.heart - lhs.heart;
        }
    }

}
