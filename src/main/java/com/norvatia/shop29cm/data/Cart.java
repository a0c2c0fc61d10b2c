/*
 * Holds one brand's group in the cart: brand names, delivery terms, the brand's order totals and
 * its products. It is built from JSON or rebuilt from a Parcel, and the parcel order mirrors
 * writeToParcel.
 */
package com.norvatia.shop29cm.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cart implements Parcelable {

    public String idx;
    public String brandKr;
    public String brandEn;

    /**
     * deliveryPrice and deliveryLimitFree come from "deliveryguide"; they stay 0 when that object
     * or its keys are absent.
     */
    public int deliveryPrice;
    public int deliveryLimitFree;

    /**
     * brandOrderPrice and brandOrderDelivery come from "brandorder", with the same default of 0.
     */
    public int brandOrderPrice;
    public int brandOrderDelivery;

    /**
     * The list is final and created empty, so both constructors fill the same instance instead of
     * replacing it.
     */
    public final List<Product> list = new ArrayList<>();

    public Cart(JSONObject json) throws JSONException {
        idx = json.optString("idx");
        brandKr = json.optString("brandkr");
        brandEn = json.optString("branden");

        // Each section is read only when its key exists. A present key whose value is not an
        // object or array makes getJSONObject or getJSONArray throw JSONException.
        if(json.has("deliveryguide") ){
            JSONObject deliveryguide = json.getJSONObject("deliveryguide");
            deliveryPrice = deliveryguide.optInt("price");
            deliveryLimitFree  = deliveryguide.optInt("limitfree");
        }
        if(json.has("brandorder") ){
            JSONObject brandorder = json.getJSONObject("brandorder");
            brandOrderPrice = brandorder.optInt("price");
            brandOrderDelivery = brandorder.optInt("delivery");
        }

        if(json.has("list") ){
            JSONArray arr= json.getJSONArray("list");
            final int len = arr.length();
            for (int i = 0; i < len; i++) {
                // Each element becomes a Product, and list order follows the JSON array order.
                list.add(new Product(arr.getJSONObject(i)));
            }
        }
    }

    public Cart(Parcel in) {
        idx = in.readString();
        brandKr = in.readString();
        brandEn = in.readString();

        deliveryPrice = in.readInt();
        deliveryLimitFree = in.readInt();

        brandOrderPrice = in.readInt();
        brandOrderDelivery = in.readInt();

        // readTypedList fills the existing list in place. It must come last because writeToParcel
        // writes the list after the six scalar fields.
        in.readTypedList(list, Product.CREATOR);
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

        dest.writeInt(deliveryPrice);
        dest.writeInt(deliveryLimitFree);

        dest.writeInt(brandOrderPrice);
        dest.writeInt(brandOrderDelivery);

        dest.writeTypedList(list);
    }

    public static final Creator<Cart> CREATOR = new Creator<Cart>() {
        @Override
        public Cart createFromParcel(Parcel source) {
            return new Cart(source);
        }

        @Override
        public Cart[] newArray(int size) {
            return new Cart[size];
        }
    };
}
