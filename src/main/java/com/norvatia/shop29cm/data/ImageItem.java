/*
 * Holds a review image's URL and pixel size, plus ratioHeight, the height when the image is scaled
 * to the display width. It is built from JSON or a Parcel and sent back as JSON or a Parcel.
 */
package com.norvatia.shop29cm.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvatia.shop29cm.util.DisplayUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 리뷰 이미지 {url, width, height}
 */
public class ImageItem implements Parcelable {
	public String url;
	public int width;
	public int height;
	public int ratioHeight;		// 화면 폭에 맞춘 높이

	public ImageItem() {
	}

	public ImageItem(JSONObject jobj) {
		url = jobj.optString("url");
		width = jobj.optInt("width");
		height = jobj.optInt("height");
		// Example: on a 1080-wide display, an image 600 wide and 400 high gives 1080 * (400 / 600)
		// = 720. A missing width (0) is replaced by 1, so the division never divides by zero.
		ratioHeight = (int) (DisplayUtils.getDisplayWidth() * ((float) height / Math.max(1, width)));
	}

	/**
	 * Reads fields in the order writeToParcel writes them, ratioHeight included, so it is not
	 * recomputed.
	 */
	public ImageItem(Parcel in) {
		this.url = in.readString();
		this.width = in.readInt();
		this.height = in.readInt();
		this.ratioHeight = in.readInt();
	}

	/**
	 * ratioHeight is left out; it is recomputed when the JSON constructor reads this object again.
	 */
	public JSONObject getJSONObject() throws JSONException {
		JSONObject jobj = new JSONObject();
		jobj.put("url", url);
		jobj.put("width", width);
		jobj.put("height", height);
		return jobj;
	}

	public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {
		public ImageItem createFromParcel(Parcel in) {
			return new ImageItem(in);
		}

		public ImageItem[] newArray(int size) {
			return new ImageItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.url);
		out.writeInt(this.width);
		out.writeInt(this.height);
		out.writeInt(this.ratioHeight);
	}
}
