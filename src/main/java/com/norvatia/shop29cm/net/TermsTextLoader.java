/*
 * Fetches the service terms with a GET request that attaches no cookie and stores the reply's
 * "text" in termsText. It returns false when the reply is not OK.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 서비스 약관을 가져오는 로더
 * 
 */
public class TermsTextLoader extends HttpLoader
{
	public String termsText;
	
	public TermsTextLoader(Context context, LoadFinishListener loadFinishListener) {
		super(context, loadFinishListener);

		setRequestInfo("setting/terms.asp",
				HttpRequest.HttpMethod.GET,
				null);
	}
	
	@Override
	public boolean parseJSONContents(HttpResult response, APIStatus apiStatus) throws JSONException {
		if (response.isResult() && apiStatus.getResultType() == ResultType.OK) {
			String result = response.getContents();
			JSONObject json = new JSONObject(result);

			// "text" is required; if it is missing, getString throws JSONException to the caller
			// instead of returning false.
			termsText = json.getString("text");
		} else {
			return false;
		}
		
		return true;
	}
}
