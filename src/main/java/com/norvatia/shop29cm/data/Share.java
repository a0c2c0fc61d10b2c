/*
 * Share data read from JSON or a Parcel. Each string field starts as "" and contentsLink starts as
 * an empty Link, so a null JSON object keeps those defaults. The Parcel form writes the five
 * strings, then contentsLink, and reads them back in that order.
 */
package com.norvatia.shop29cm.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 공유 정보. 값이 없으면 ""이고, contentsLink는 항상 존재한다(로더가 menu/value1을 채운다).
 */
public class Share implements Parcelable {
	public String title = "";
	public String text = "";
	public String link = "";
	public String image = "";
	public String thumb = "";

	public Link contentsLink = new Link();

	public Share(JSONObject jobj) {
		// A null object returns here, keeping every default.
		if (jobj == null) return;

		title = jobj.optString("title");
		text = jobj.optString("text");
		link = jobj.optString("link");
		image = jobj.optString("image");
		// contentsLink is not read from JSON; it keeps the empty Link from its initializer.
		thumb = jobj.optString("thumb");
	}

	public Share(Parcel in) {
		this.title = in.readString();
		this.text = in.readString();
		this.link = in.readString();
		this.image = in.readString();
		this.thumb = in.readString();
		// Replaces the default Link with the one from the Parcel, in the order writeToParcel wrote
		// it.
		this.contentsLink = in.readParcelable(Link.class.getClassLoader());
	}

	public static final Parcelable.Creator<Share> CREATOR = new Parcelable.Creator<Share>() {
		public Share createFromParcel(Parcel in) {
			return new Share(in);
		}

		public Share[] newArray(int size) {
			return new Share[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.title);
		out.writeString(this.text);
		out.writeString(this.link);
		out.writeString(this.image);
		out.writeString(this.thumb);
		out.writeParcelable(this.contentsLink, flags);
	}
}
