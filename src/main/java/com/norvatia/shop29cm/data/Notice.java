/*
 * Builds one notice from JSON. isNew is true only for "y" in either case, and a missing "isnew"
 * counts as "n".
 */
package com.norvatia.shop29cm.data;

import org.json.JSONObject;

/**
 * 공지사항 항목 (noticelist.asp의 list)
 */
public class Notice {
	public String title;
	public String text;
	public boolean isNew;
	public Link link;

	public Notice(JSONObject jobj) {
		title = jobj.optString("title");
		text = jobj.optString("text");
		isNew = "y".equalsIgnoreCase(jobj.optString("isnew", "n"));
		link = new Link(jobj.optJSONObject("link"));
	}
}
