/*
 * Holds a titled product entry that is parsed from JSON or carried across a Parcel. The "subject"
 * and "product" keys are required, while the title is optional.
 */
package com.norvatia.shop29cm.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BWL implements Parcelable {

    public String title;
    public String itemCode;
    public ProductCell productItem;

    public BWL() {
    }

    public BWL(JSONObject json) throws JSONException {
        title = json.optString("title");
        // getString throws JSONException when "subject" is absent, unlike optString on the title,
        // which yields an empty string.
        itemCode = json.getString("subject");

        productItem = new ProductCell(json.getJSONObject("product"));
    }

    /**
     * Reads title, itemCode and productItem in the same order that writeToParcel writes them;
     * changing either side alone misaligns every field.
     */
    public BWL(Parcel in) {
        title = in.readString();
        itemCode = in.readString();
        productItem = in.readParcelable(ProductCell.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(itemCode);
        dest.writeParcelable(productItem, 0);
    }

    public static final Creator<BWL> CREATOR = new Creator<BWL>() {
        @Override
        public BWL createFromParcel(Parcel source) {
            return new BWL(source);
        }

        @Override
        public BWL[] newArray(int size) {
            return new BWL[size];
        }
    };
}
