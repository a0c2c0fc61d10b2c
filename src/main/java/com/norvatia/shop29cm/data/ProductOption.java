/*
 * Holds one purchasable option and, through productOptions, any nested sub-options. Together they
 * form a tree that is parsed recursively from JSON and carried through a Parcel as typed arrays.
 * In JSON, title and limitbuy are required, while optioncode and sellstatus go through
 * ParsingUtil.
 */
package com.norvatia.shop29cm.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvatia.shop29cm.util.ParsingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *  @description 상품 옵션 DATA
 */
public class ProductOption implements Parcelable {

	public String title, optionCode;
	public int limitbuy, sellstatus;
	public ProductOption[] productOptions;

	public ProductOption() {}

	public ProductOption(JSONObject obj) throws  JSONException {
		title = obj.getString("title");
		limitbuy = obj.getInt("limitbuy");
		optionCode = ParsingUtil.parseString(obj, "optioncode");
		sellstatus = ParsingUtil.parseInt(obj, "sellstatus");

		// Each list entry is parsed by this same constructor, so nesting can go to any depth. Any
		// exception from the child list is caught, so the parent keeps its own fields, and
		// productOptions holds whatever was built before the exception.
		if(obj.has("list")) {
			try{
				JSONArray listObj = obj.getJSONArray("list");
				int length = listObj.length();
				productOptions = new ProductOption[length];

				for (int i = 0; i < length; i++) {
					productOptions[i] = new ProductOption(listObj.getJSONObject(i));
				}
			}catch (Exception e) {}

		}
	}

	/**
     * 내부 Parcel로 변환되는 생성자
     * @param in data
     */
    @SuppressWarnings("unchecked")
	public ProductOption(Parcel in) {
		// The order here must match writeToParcel: title, limitbuy, optionCode, sellstatus, then
		// the child array.
		title = in.readString();
		limitbuy = in.readInt();
		optionCode = in.readString();
		sellstatus = in.readInt();

		// createTypedArray reads back what writeTypedArray wrote, including a null array when no
		// list was parsed. It builds each child through CREATOR, which recurses into this
		// constructor.
		productOptions = in.createTypedArray(ProductOption.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel로 변환되는 메소드
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(title);
    	dest.writeInt(limitbuy);
    	dest.writeString(optionCode);
    	dest.writeInt(sellstatus);
    	// The flag 0 is passed on to each child's writeToParcel.
    	dest.writeTypedArray(productOptions, 0);
    }

    public static final Parcelable.Creator<ProductOption> CREATOR = new Parcelable.Creator<ProductOption>() {

        @Override
        public ProductOption createFromParcel(Parcel in) {
            return new ProductOption(in);
        }

        @Override
        public ProductOption[] newArray(int size) {
            return new ProductOption[size];
        }
    };

}
