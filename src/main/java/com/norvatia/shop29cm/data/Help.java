/*
 * Holds one FAQ entry read from a JSON object; optString gives "" for any missing key.
 */
package com.norvatia.shop29cm.data;

import org.json.JSONObject;

/**
 * 자주 묻는 질문 항목 (help.asp의 faq)
 */
public class Help {
	public String menu;
	public String question;
	public String answer;
	public String group;

	public Help(JSONObject jobj) {
		menu = jobj.optString("menu");
		question = jobj.optString("question");
		answer = jobj.optString("answer");
		group = jobj.optString("group");
	}
}
