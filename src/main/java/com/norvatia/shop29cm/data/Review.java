/*
 * Holds one product review: id, text, date, author, rating, an ownership flag and optional images.
 * The JSON constructor reads the scalar values through ParsingUtil and builds each entry of the
 * image array with ImageItem's JSON constructor. The Parcel pair writes the scalars first and the
 * image array last.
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
 *  @description 상품 REVIEW DATA
 */
public class Review implements Parcelable {
	
	public String idx, date, userId, text;
	public int rating;
	public boolean isMine;
	public ImageItem[] imageItems;
	
	public Review() {}
	
	public Review(JSONObject obj) throws JSONException {
		idx = ParsingUtil.parseString(obj, "idx");
		text = ParsingUtil.parseString(obj, "text");
		date = ParsingUtil.parseString(obj, "date");
		// The author id is read from the key user, not from userId.
		userId = ParsingUtil.parseString(obj, "user");
		rating = ParsingUtil.parseInt(obj, "rating");
		
		String tempMine = ParsingUtil.parseString(obj, "ismine");
		// Accepts "y" or "Y"; anything else, including a missing key, gives false.
		isMine = "y".equals(tempMine) || "Y".equals(tempMine);
		
		// Without an image key, imageItems stays null; an empty image array gives a zero-length
		// array instead.
		if(obj.has("image")) {
			JSONArray imageArray = obj.getJSONArray("image");
			int length = imageArray.length();
			
			imageItems = new ImageItem[length];
			
			for (int i = 0; i < length; i++) {
				JSONObject imageObj = imageArray.getJSONObject(i);
				imageItems[i] = new ImageItem(imageObj);
			}
		}
	}

	/**
     * 내부 Parcel로 변환되는 생성자
     * @param in data
     */
    @SuppressWarnings("unchecked")
	public Review(Parcel in) {
    	idx = in.readString();
    	text = in.readString();
    	date = in.readString();
    	userId = in.readString();
    	rating = in.readInt();
    	isMine = in.readInt() == 1;
    	
    	// createTypedArray returns null when writeTypedArray was given null, so a review without
    	// images still has a null imageItems after a round trip.
    	imageItems = in.createTypedArray(ImageItem.CREATOR);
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
    	dest.writeString(idx);
    	dest.writeString(text);
    	dest.writeString(date);
    	dest.writeString(userId);
    	dest.writeInt(rating);
    	dest.writeInt(isMine ? 1 : 0);
    	
    	dest.writeTypedArray(imageItems, 0);
    }
    
    public static final Parcelable.Creator<Review> CREATOR = new Parcelable.Creator<Review>() {

        @Override
        public Review createFromParcel(Parcel in) {
            return new Review(in);
        }

        @Override
        public Review[] newArray(int size) {
            return new Review[size];
        }
    };
}
