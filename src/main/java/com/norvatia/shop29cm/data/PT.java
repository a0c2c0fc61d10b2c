/*
 * Holds a PT entry with its Link and either a single image URL or a list of image URLs. The JSON
 * constructor takes idx from the link's value1 and accepts the image key as an array, as an object
 * with a list, or as an object with a path. Parcel reading and writing share one field order,
 * ending with the string array and the nested Link.
 */
package com.norvatia.shop29cm.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvatia.shop29cm.net.JsonParseUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PT implements Parcelable {
	public String idx;
	public String title;
	public String imageURL;
	public int imageHeight;
	public String[] images;
	public String start;
	public String end;
    public Link link;
	
	public PT(){}
	
	public PT(Parcel in) {
		this.idx = in.readString();
		this.title = in.readString();
		this.start = in.readString();
		this.end = in.readString();
		this.imageURL = in.readString();
		this.imageHeight = in.readInt();
		
		this.images = in.createStringArray();
		this.link=in.readParcelable(Link.class.getClassLoader()); 
    }
	
	public PT(JSONObject jobj) throws JSONException {
		title = jobj.optString("title");
		start =jobj.optString("startTime");
		end = jobj.optString("endTime");
		
		JSONObject linkObj = jobj.optJSONObject("link");
		if (linkObj != null) {
			link = new Link(linkObj);
			// idx stays null when there is no link object. A link without value1 gives an empty
			// idx, since Link reads with optString.
			idx = link.value1;
		}
		
		if (jobj.has("image")) { // image 는 배열이거나 object 일 수 있음
			// The array form fills images only, leaving imageURL null and imageHeight 0.
			if (isArray(jobj, "image")) {
				JSONArray jarray =  jobj.getJSONArray("image");
				images = new String[jarray.length()];
				for (int i = 0; i < images.length; i++) {
					images[i] = jarray.getString(i);
				}
			}
			else {
				JSONObject imgObj = jobj.optJSONObject("image");
				// An image value that is neither an array nor an object stops parsing here,
				// leaving all image fields unset.
				if (imgObj == null) {
					return;
				}
				imageHeight = JsonParseUtil.parseImageHeightByRatio(imgObj);
				
				// An object with a list fills images and still keeps the ratio-based height;
				// otherwise its path becomes imageURL.
				if (imgObj.has("list")) {
					JSONArray jarray =  imgObj.getJSONArray("list");
					images = new String[jarray.length()];
					for (int i = 0; i < images.length; i++) {
						images[i] = jarray.getString(i);
					}
				}
				else {
					imageURL = imgObj.optString("path");
				}
			}
		}
	}
	
	/**
	 * Returns true only when getJSONArray succeeds for the key; a missing key or a non-array value
	 * is caught and yields false.
	 */
	public boolean isArray(JSONObject jobj, String key){
		boolean isArray = true;
		
		try {
			jobj.getJSONArray(key);
		} catch (JSONException e) {
			isArray = false;
		}catch(Exception e){
			isArray = false;
		}
		
		return isArray;
	}
	public static final Parcelable.Creator<PT> CREATOR = new Parcelable.Creator<PT>() {
		public PT createFromParcel(Parcel in) {
			return new PT(in);
		}
	
		public PT[] newArray(int size) {
			return new PT[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.idx);
		out.writeString(this.title);
		out.writeString(this.start);
		out.writeString(this.end);
		out.writeString(this.imageURL);
		out.writeInt(this.imageHeight);
		
		// writeStringArray and createStringArray carry a null images array through as null.
		out.writeStringArray(this.images);
		// The link is written with flags 0 and read back with Link's class loader; a null link is
		// restored as null.
		out.writeParcelable(link, 0);
	}
}
