/*
 * Fetches notices, either the first page or the page after a given index, and keeps the parsed
 * notices and the next index from the response. The constructor used decides the path and whether
 * "nextidx" is sent, while parsing is the same for both.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.Notice;
import com.norvatia.shop29cm.util.ParsingUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListLoader extends HttpLoader {
	
	public Notice[] notices;
	public String nextIdx;

	public NoticeListLoader(Context context, LoadFinishListener loadingFinishListener) {
		super(context, loadingFinishListener);
		
		setRequestInfo("setting/noticelist.asp", HttpRequest.HttpMethod.POST, null);
	}
	
	public NoticeListLoader(Context context, String nextIdx, LoadFinishListener loadingFinishListener) {
		super(context, loadingFinishListener);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("nextidx",String.valueOf(nextIdx)));
		setRequestInfo("setting/noticelistmore.asp", HttpRequest.HttpMethod.POST, params);
	}
	
	@Override
	public boolean parseJSONContents(HttpResult result, APIStatus apiStatus) throws JSONException {
		if (result.isResult() && apiStatus.getResultType() == ResultType.OK) {
			String contents = result.getContents();
			JSONObject object = new JSONObject(contents);
			// Assigned on every successful response, whether or not it has a "list"; the value can
			// be passed to the second constructor to request the following page.
			nextIdx = ParsingUtil.parseString(object, "nextidx");
			if (object.has("list")) {
				JSONArray array = object.getJSONArray("list");
				int count = array.length();
				
				notices = new Notice[count];
				for (int i = 0; i < count; i++) {
					notices[i] = new Notice(array.getJSONObject(i));
				}
			}
		}
		return true;
	}
	
}
