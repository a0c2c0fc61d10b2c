/*
 * Holds one order summary, parsed from a JSON object or restored from a parcel. The JSON
 * constructor requires every key and throws JSONException when any is missing, including the
 * nested image object. The image URL comes from that object, and the height is computed from its
 * ratio by JsonParseUtil.
 */
package com.norvatia.shop29cm.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvatia.shop29cm.net.JsonParseUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Order implements Parcelable {
	public String idx;
	public String type;
	public String date;
	public String title;
	public int caseCount;
	public String step;
	public String imageURL;
	public int imageHeight;

	public Order(){}
	
	public Order(Parcel in) {
		this.idx = in.readString();
		this.type = in.readString();
		this.date = in.readString();
		this.title = in.readString();
		this.caseCount = in.readInt();
		this.step = in.readString();
		this.imageHeight = in.readInt();
		this.imageURL = in.readString();
    }
	
	public Order(JSONObject jobj) throws JSONException {
        // All fields use the throwing getters, so a partial JSON object yields no Order at all.
        idx = jobj.getString("idx");
        type = jobj.getString("type");
        date = jobj.getString("date");
        title = jobj.getString("title");
        caseCount = jobj.getInt("casecount");
        step = jobj.getString("step");
        JSONObject imgObj = jobj.getJSONObject("image");
        imageURL = imgObj.getString("path");
        imageHeight = JsonParseUtil.parseImageHeightByRatio(imgObj);
	}
	
	public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
		public Order createFromParcel(Parcel in) {
			return new Order(in);
		}
	
		public Order[] newArray(int size) {
			return new Order[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.idx);
		out.writeString(this.type);
		out.writeString(this.date);
		out.writeString(this.title);
		out.writeInt(this.caseCount);
		out.writeString(this.step);
		// imageHeight is written before imageURL, matching the read order in the Parcel
		// constructor; changing one side alone breaks restoring.
		out.writeInt(this.imageHeight);
		out.writeString(this.imageURL);
	}
}
