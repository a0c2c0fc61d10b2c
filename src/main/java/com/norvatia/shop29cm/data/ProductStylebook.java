/*
 * Holds a stylebook image together with the products shown in it, parsed from a JSON object that
 * must contain both image and list. Each list entry becomes a ProductItem through its JSON
 * constructor, so that constructor's rules apply and one failing entry aborts the whole stylebook.
 * A Parcel round trip writes the image height, then the URL, then the item array.
 */
package com.norvatia.shop29cm.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvatia.shop29cm.net.JsonParseUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *  @description 상품 스타일북 DATA
 */
public class ProductStylebook implements Parcelable {
	public ProductItem[] items;
	public int imageHeight;
	public String imageURL;
	
	public ProductStylebook() {}

	public ProductStylebook(JSONObject obj) throws JSONException {
		JSONObject imgObj = obj.getJSONObject("image");
		imageHeight = JsonParseUtil.parseImageHeightByRatio(imgObj);
		// The URL is taken straight from the path key, whereas ProductItem goes through
		// JsonParseUtil.parseImagePath.
		imageURL = imgObj.getString("path");
		
		JSONArray jsonList = obj.getJSONArray("list");
		int length = jsonList.length();
		items = new ProductItem[length];
		
		for (int i = 0; i < length; i++) {
			items[i] = new ProductItem(jsonList.getJSONObject(i));
		}
	}

	 /**
     * 내부 Parcel로 변환되는 생성자
     * @param in data
     */
    @SuppressWarnings("unchecked")
	public ProductStylebook(Parcel in) {
    	imageHeight = in.readInt();
    	imageURL = in.readString();
    	
    	// Items are rebuilt with ProductItem.CREATOR, which matches the writeTypedArray call in
    	// writeToParcel.
    	items = in.createTypedArray(ProductItem.CREATOR);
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
    	dest.writeInt(imageHeight);
    	dest.writeString(imageURL);
    	
    	dest.writeTypedArray(items, 0);
    }

    public static final Parcelable.Creator<ProductStylebook> CREATOR = new Parcelable.Creator<ProductStylebook>() {

        @Override
        public ProductStylebook createFromParcel(Parcel in) {
            return new ProductStylebook(in);
        }

        @Override
        public ProductStylebook[] newArray(int size) {
            return new ProductStylebook[size];
        }
    };
	
}
