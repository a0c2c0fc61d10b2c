/*
 * Loads the next page of special orders. The constructor posts the given idx to the more-list
 * endpoint, and parseJSONContents fills the public fields that the finish listener reads back from
 * the loader.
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

public class SpecialorderListMoreLoader extends HttpLoader {

	/**
	 * Stays null until a response with a list key is parsed; it is then sized to that list.
	 */
	public SpecialOrder[] specialOrders;
	public String nextIdx;

	public SpecialorderListMoreLoader(Context context, String idx, LoadFinishListener loadFinishListener) {
		super(context, loadFinishListener);

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("idx", idx));
		
		setRequestInfo("specialorder/specialorderlistmore.asp", HttpRequest.HttpMethod.POST, nameValuePairs);
	}
	
	@Override
	public boolean parseJSONContents(HttpResult result, APIStatus apiStatus) {
		// A failed request or a non-OK status returns true, so the listener reports the API status
		// instead of a parse error; false means only malformed JSON.
		if (!result.isResult() || apiStatus.getResultType() != ResultType.OK) {
			return true;
		}

		String contents = result.getContents();
		try {
			JSONObject jsonObject = new JSONObject(contents);
			// Both keys are optional. A missing nextidx leaves nextIdx unchanged, and a list of 3
			// objects yields an array of 3 SpecialOrder entries in the same order.
			if (jsonObject.has("nextidx")) {
				nextIdx = jsonObject.getString("nextidx");
			}
			if (jsonObject.has("list")) {
				JSONArray itemSetArray = jsonObject.getJSONArray("list");
				int length = itemSetArray.length();
				specialOrders = new SpecialOrder[length];
				for (int i = 0; i < length; i++) {
					JSONObject obj = itemSetArray.getJSONObject(i);
					SpecialOrder specialOrder = new SpecialOrder(obj);
					specialOrders[i] = specialOrder; 
				}
				
			}
		} catch (JSONException e) {
			return false;
		}
		return true;
	}

}
