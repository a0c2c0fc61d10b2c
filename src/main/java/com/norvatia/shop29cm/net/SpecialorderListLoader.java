/*
 * Loads one page of special orders with a POST, paging by skip. parseJSONContents fills
 * specialOrders, nextIdx and isLast, and a caller passes nextIdx to the skip constructor to get
 * the next page.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.SpecialOrder;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialorderListLoader extends HttpLoader
{
	public SpecialOrder[] specialOrders;
	public boolean isLast;
	public int nextIdx;
	
	public SpecialorderListLoader(Context context, LoadFinishListener loadFinishListener) {
		// Delegates with skip 0, which sends an empty parameter list.
		this(context, 0, loadFinishListener);
	}
	
	public SpecialorderListLoader(Context context, int skip, LoadFinishListener loadFinishListener) {
		super(context, loadFinishListener);

		ArrayList<NameValuePair> getPostList = new ArrayList<NameValuePair>();
		// skip is posted only when positive; no page size is sent.
		if (skip > 0) getPostList.add(new BasicNameValuePair("skip", String.valueOf(skip)));

		setRequestInfo("specialorder/specialorderlist.asp", HttpRequest.HttpMethod.POST, getPostList);
	}
	
	@Override
	public boolean parseJSONContents(HttpResult response, APIStatus apiStatus) throws JSONException {
		if (response.isResult() && apiStatus.getResultType() == ResultType.OK) {
			String result = response.getContents();
			JSONObject json = new JSONObject(result);
			// Taken from the reply's "skip"; a missing key yields 0.
			nextIdx = json.optInt("skip");
			isLast = JsonParseUtil.parseIsLast(json);
			if (json.has("list")) {
				JSONArray array = json.getJSONArray("list");
				int length = array.length();
				specialOrders = new SpecialOrder[length];
				for (int i = 0; i < length; i++) {
					specialOrders[i] = new SpecialOrder(array.getJSONObject(i));
				}
			}
		}
		
		// Returns true even when the reply was not OK.
		return true;
	}
}
