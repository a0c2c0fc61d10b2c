/*
 * Holds one product as shown in lists and carts, built either from a server JSON object or from a
 * Parcel. The JSON constructor reads plain values through ParsingUtil and reads the nested image,
 * delivery and reservation objects only when their keys exist, so a missing section leaves its
 * fields null, false or 0. writeToParcel and the Parcel constructor must handle the same fields in
 * the same order, and that order differs from the field declarations: imageHeight comes before
 * imageURL. CREATOR rebuilds instances through the Parcel constructor.
 */
package com.norvatia.shop29cm.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvatia.shop29cm.net.JsonParseUtil;
import com.norvatia.shop29cm.util.ParsingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *  @description 상품 Item 
 */
public class ProductItem implements Parcelable {

    /**
     * String fields stay null when their JSON section is skipped, and Parcel's writeString and
     * readString carry that null through a round trip.
     */
    public String title, idx, price, salePrice, imageURL, couponIdx, option, step, message;
    public String deliveryTitle, deliverySerial, deliveryLink;
    public String reservationDate, reservationMessage;
    public boolean isBuyNow, isNew, isSale, isCoupon, isDownload, isMyHeart, isBuyAdult;
    public int imageHeight, count;

    public ProductItem() {}

    public ProductItem(JSONObject obj) throws JSONException {
        title = ParsingUtil.parseString(obj, "title");
        idx = ParsingUtil.parseString(obj, "idx");
        price = ParsingUtil.parseString(obj, "price");
        salePrice = ParsingUtil.parseString(obj, "saleprice");

        // The null check keeps trim from running on a missing sale price; with it, a value such as
        // " 9000 " is stored as "9000".
        if(salePrice != null) {
        	salePrice = salePrice.trim();
        }

        // The whole flag block depends on buynow. When buynow is present, isnew, issale, iscoupon,
        // download and myheart are read with getString, which throws JSONException if any of them
        // is absent, while buyadult goes through ParsingUtil. Only a lowercase "y" sets a flag, so
        // "Y" reads as false.
        if (obj.has("buynow")) {
            isBuyNow = "y".equals(obj.getString("buynow"));
            isNew = "y".equals(obj.getString("isnew"));
            isSale = "y".equals(obj.getString("issale"));
            isCoupon = "y".equals(obj.getString("iscoupon"));
            isDownload = "y".equals(obj.getString("download"));
            isMyHeart = "y".equals(obj.getString("myheart"));
            isBuyAdult = "y".equals(ParsingUtil.parseString(obj, "buyadult"));
        }

        if (obj.has("couponidx")) {
            couponIdx = ParsingUtil.parseString(obj, "couponidx");
        }

        // imageURL and imageHeight come from the same image object, so either both are set or both
        // keep their defaults.
        if (obj.has("image")) {
            JSONObject imgObj = obj.getJSONObject("image");
            imageURL = JsonParseUtil.parseImagePath(imgObj);
            imageHeight = JsonParseUtil.parseImageHeightByRatio(imgObj);
        }

        count = ParsingUtil.parseInt(obj, "count");
        option = ParsingUtil.parseString(obj, "option");
        step = ParsingUtil.parseString(obj, "step");
        message = ParsingUtil.parseString(obj, "message");

        // Once delivery exists, all three keys are required, and a missing one throws and aborts
        // construction.
        if(obj.has("delivery")) {
        	JSONObject deliveryObj = obj.getJSONObject("delivery");
        	deliveryTitle = deliveryObj.getString("title");
        	deliverySerial = deliveryObj.getString("serial");
        	deliveryLink = deliveryObj.getString("link");
        }

        // optString returns an empty string for an absent startTime, endTime or text, so a partial
        // reservation object does not throw. The period text is built by JsonParseUtil from the
        // two times.
        if(obj.has("reservation")) {
		    JSONObject reservationObj = obj.getJSONObject("reservation");

            String startTime = reservationObj.optString("startTime");
            String endTime = reservationObj.optString("endTime");

            reservationDate = JsonParseUtil.getPreorderPeriod(startTime, endTime);

            reservationMessage = reservationObj.optString("text");
        }
    }

    /**
     * 내부 Parcel로 변환되는 생성자
     * @param in data
     */
    @SuppressWarnings("unchecked")
    public ProductItem(Parcel in) {
        title = in.readString();
        idx = in.readString();
        price = in.readString();
        salePrice = in.readString();
        imageHeight = in.readInt();
        imageURL = in.readString();

        // Booleans travel as ints, 1 for true and 0 for false, to match writeToParcel; any other
        // value reads as false.
        isBuyNow = in.readInt() == 1;
        isNew = in.readInt() == 1;
        isSale = in.readInt() == 1;
        isCoupon = in.readInt() == 1;
        isDownload = in.readInt() == 1;
        isMyHeart = in.readInt() == 1;
        isBuyAdult = in.readInt() == 1;
        couponIdx = in.readString();
        count = in.readInt();
        option = in.readString();
        step = in.readString();
        message = in.readString();

        deliveryTitle = in.readString();
        deliverySerial = in.readString();
        deliveryLink = in.readString();

        reservationDate = in.readString();
        reservationMessage = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Parcel로 변환되는 메소드
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here pairs with the read at the same position in the Parcel constructor. A
        // new field must be added to both at the same spot, or every later field is read from the
        // wrong offset.
        dest.writeString(title);
        dest.writeString(idx);
        dest.writeString(price);
        dest.writeString(salePrice);
        dest.writeInt(imageHeight);
        dest.writeString(imageURL);

        dest.writeInt(isBuyNow ? 1 : 0);
        dest.writeInt(isNew ? 1 : 0);
        dest.writeInt(isSale ? 1 : 0);
        dest.writeInt(isCoupon ? 1 : 0);
        dest.writeInt(isDownload ? 1 : 0);
        dest.writeInt(isMyHeart ? 1 : 0);
        dest.writeInt(isBuyAdult ? 1 : 0);
        dest.writeString(couponIdx);
        dest.writeInt(count);
        dest.writeString(option);
        dest.writeString(step);
        dest.writeString(message);

        dest.writeString(deliveryTitle);
        dest.writeString(deliverySerial);
        dest.writeString(deliveryLink);

        dest.writeString(reservationDate);
        dest.writeString(reservationMessage);
    }

    /**
     * Parcel uses this to rebuild items, and so do containers such as ProductStylebook through
     * createTypedArray.
     */
    public static final Parcelable.Creator<ProductItem> CREATOR = new Parcelable.Creator<ProductItem>() {

        @Override
        public ProductItem createFromParcel(Parcel in) {
            return new ProductItem(in);
        }

        @Override
        public ProductItem[] newArray(int size) {
            return new ProductItem[size];
        }
    };
}
