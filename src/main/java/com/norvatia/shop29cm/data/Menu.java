/*
 * A menu entry parsed from JSON, with child entries parsed recursively into list and an optional
 * Link. It is also Parcelable, writing the nested list and link in the same order the Parcel
 * constructor reads them.
 */
package com.norvatia.shop29cm.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * status의 메뉴/그룹 항목 (shopmenu, channels, news, 각종 group)
 */
public class Menu implements Parcelable {
	public String idx;
	public String title;
	public String type;
	public String alias;

	public List<Menu> list;		// 하위 메뉴 (샵 메뉴의 그룹)
	public Link link;			// news 항목의 링크

	public Menu(JSONObject jobj) throws JSONException {
		idx = jobj.optString("idx");
		title = jobj.optString("title");
		type = jobj.optString("type");
		alias = jobj.optString("alias");

		// list is never null: entries without a "list" array get an empty list.
		list = new ArrayList<Menu>();
		JSONArray jarray = jobj.optJSONArray("list");
		if (jarray != null) {
			int count = jarray.length();
			for (int i = 0; i < count; i++) {
				// Each child is parsed by this same constructor, so nesting of any depth is built.
				// A non-object element makes getJSONObject throw JSONException.
				list.add(new Menu(jarray.getJSONObject(i)));
			}
		}

		// link stays null when the key is absent; a present but non-object "link" makes
		// getJSONObject throw.
		if (jobj.has("link")) {
			link = new Link(jobj.getJSONObject("link"));
		}
	}

	public Menu(Parcel in) {
		this.idx = in.readString();
		this.title = in.readString();
		this.type = in.readString();
		this.alias = in.readString();
		this.list = new ArrayList<Menu>();
		// readTypedList rebuilds the children with Menu.CREATOR, which re-enters this constructor
		// for each nested level.
		in.readTypedList(this.list, Menu.CREATOR);
		// A null link is written by writeParcelable as null and read back as null.
		this.link = in.readParcelable(Link.class.getClassLoader());
	}

	public String getMenuTitle() {
		return title;
	}

	public static final Parcelable.Creator<Menu> CREATOR = new Parcelable.Creator<Menu>() {
		public Menu createFromParcel(Parcel in) {
			return new Menu(in);
		}

		public Menu[] newArray(int size) {
			return new Menu[size];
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
		out.writeString(this.type);
		out.writeString(this.alias);
		out.writeTypedList(this.list);
		out.writeParcelable(this.link, flags);
	}
}
