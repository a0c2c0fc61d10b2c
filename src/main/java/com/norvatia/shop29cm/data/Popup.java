/*
 * Holds a popup with a background color, an alpha and a list of pages. Each page is stored at the
 * same index in four parallel arrays: image URL, image height, Link and color. The JSON
 * constructor sizes all arrays from the list and fills them in one pass. The Parcel constructor
 * reads the arrays in the order writeToParcel writes them.
 */
package com.norvatia.shop29cm.data;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norvatia.shop29cm.net.JsonParseUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Popup implements Parcelable {
	public String idx;
	public int color;
	public int alpha;
	public String[] imageURLs;
	public int[] imageHeights;
	public Link[] links;
	public int[] colors;
	
	public Popup(){}
	
	public Popup(Parcel in) {
		this.idx = in.readString();
		this.color = in.readInt();
		this.alpha = in.readInt();
		this.imageURLs = in.createStringArray();
		this.imageHeights = in.createIntArray();
		this.links = in.createTypedArray(Link.CREATOR);
		this.colors = in.createIntArray();
    }

	public Popup(JSONObject jobj) throws JSONException {
		
		idx = jobj.optString("idx");
		// The popup's color falls back to Color.BLACK and each page's color falls back to
		// Color.WHITE, passed as defaults to parseColor.
		color = JsonParseUtil.parseColor(jobj, Color.BLACK);
		// alpha is required; getInt throws JSONException if it is missing.
		alpha = jobj.getInt("alpha");
		
		JSONArray jarray = jobj.optJSONArray("list");
		int count = jarray.length();
		
		imageURLs = new String[count];
		imageHeights = new int[count];
		links = new Link[count];
		colors = new int[count];
		
		for(int i = 0; i < count; i++) {
			JSONObject childObj = jarray.getJSONObject(i);
			
			JSONObject imgObj = childObj.getJSONObject("image");
			String imgURL = imgObj.optString("path");
			// An image with a non-empty path uses a ratio-based height. Otherwise url and height
			// are both required, and getString or getInt throws if either is missing.
			if (!TextUtils.isEmpty(imgURL)) {
				imageURLs[i] = imgURL;
				imageHeights[i] = JsonParseUtil.parseImageHeightByRatio(imgObj);
			}
			else {
				imageURLs[i] = imgObj.getString("url");
				imageHeights[i] = imgObj.getInt("height");
			}
			
			// Every page must carry a link object, because getJSONObject throws otherwise.
			links[i] = new Link(childObj.getJSONObject("link"));
			colors[i] = JsonParseUtil.parseColor(childObj, Color.WHITE);
		}
	}

	public static final Parcelable.Creator<Popup> CREATOR = new Parcelable.Creator<Popup>() {
		public Popup createFromParcel(Parcel in) {
			return new Popup(in);
		}
	
		public Popup[] newArray(int size) {
			return new Popup[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.idx);
		out.writeInt(this.color);
		out.writeInt(this.alpha);
		out.writeStringArray(this.imageURLs);
		out.writeIntArray(this.imageHeights);
		// Links are written as a typed array and read back with Link.CREATOR, so Link's own parcel
		// field order applies to each element.
		out.writeTypedArray(this.links, 0);
		out.writeIntArray(this.colors);
	}
}
