/*
 * Fetches the privacy text with a GET and keeps the "text" value; privacyText stays null when the
 * response fails or lacks that key.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyTextLoader extends HttpLoader {
	
	public String privacyText;

	public PrivacyTextLoader(Context context, LoadFinishListener loadingFinishListener) {
		super(context, loadingFinishListener);
		
		setRequestInfo("setting/privacy.asp", HttpRequest.HttpMethod.GET, null);
	}
	
	@Override
	public boolean parseJSONContents(HttpResult result, APIStatus apiStatus) throws JSONException {
		if (result.isResult() && apiStatus.getResultType() == ResultType.OK) {
			String contents = result.getContents();
			JSONObject object = new JSONObject(contents);
			if (object.has("text")) {
				privacyText = object.getString("text");
			}
		}
		// Returns true in every case that does not throw.
		return true;
	}

}
