/*
 * Holds one special exhibition entry: a title plus the product it wraps, with a period string and
 * a day gap derived from that product's start and end times. The Parcel pair stores the derived
 * values directly, so the receiving side does not recompute them from the product.
 */
package com.norvatia.shop29cm.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvatia.shop29cm.net.JsonParseUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *  @description 기획전 Item 
 */
public class SpecialOrder implements Parcelable {
    public String title, date;
    public int dday;

    public ProductCell productItem;

    public SpecialOrder() {}

    public SpecialOrder(JSONObject obj) throws JSONException {
        title = obj.optString("title");
        // productItem must be built before the next two lines, which read its startTime and
        // endTime; a missing product key throws here.
        productItem = new ProductCell(obj.getJSONObject("product"));

        date = JsonParseUtil.getEventPeriod(productItem.startTime, productItem.endTime);
        dday = JsonParseUtil.getDdayGap(productItem.endTime);
    }

    public SpecialOrder(Parcel in) {
        title = in.readString();
        dday = in.readInt();
        date = in.readString();

        // Read last because writeToParcel writes it after the three plain fields.
        productItem = in.readParcelable(ProductCell.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(dday);
        dest.writeString(date);

        dest.writeParcelable(productItem, 0);
    }

    public static final Parcelable.Creator<SpecialOrder> CREATOR = new Parcelable.Creator<SpecialOrder>() {

        @Override
        public SpecialOrder createFromParcel(Parcel in) {
            return new SpecialOrder(in);
        }

        @Override
        public SpecialOrder[] newArray(int size) {
            return new SpecialOrder[size];
        }
    };
}
