/*
 * Requests one page of the PT list for a group with GET, using the application's API cache
 * setting, and keeps the parsed PT entries with the paging values for the next request. The
 * five-argument constructor serves both the first page (nextIdx 0) and later pages.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.Shop29CMApplication;
import com.norvatia.shop29cm.data.PT;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTListLoader extends HttpLoader {
	
	public String group;
	public PT[] pts;

	public boolean isLast;
	public int nextIdx;
	
	/**
	 * Stored unchanged from the constructor; only the group string is sent to the server.
	 */
	public final int requestedGroupIndex;

	public PTListLoader(Context context, int groupIndex, String group, LoadFinishListener loadingFinishListener) {
		this(context, groupIndex, group, 0, loadingFinishListener);
	}
	
	public PTListLoader(Context context, int groupIndex, String group, int nextIdx, LoadFinishListener loadingFinishListener) {
		super(context, loadingFinishListener);
		
		requestedGroupIndex = groupIndex;
		this.group = group;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("group", group));
		// Zero omits "skip" entirely, so the first page is asked for without an offset.
		if (nextIdx > 0) {
			params.add(new BasicNameValuePair("skip", String.valueOf(nextIdx)));
		}
		setRequestInfo("pt/ptlist.asp", HttpRequest.HttpMethod.GET, params,
				Shop29CMApplication.ApplicationKeeper.getApplication().getAPICacheUsing());
	}
	
	@Override
	public boolean parseJSONContents(HttpResult result, APIStatus apiStatus) throws JSONException {
		if (result.isResult() && apiStatus.getResultType() == ResultType.OK) {
			String contents = result.getContents();
			JSONObject object = new JSONObject(contents);
			
			// optInt gives 0 when "skip" is missing, and passing that back as nextIdx requests the
			// first page again.
			nextIdx = object.optInt("skip");
			isLast = JsonParseUtil.parseIsLast(object);
			
			if (object.has("list")) {
				JSONArray array = object.getJSONArray("list");
				int count = array.length();
				
				pts = new PT[count];
				for (int i = 0; i < count; i++) {
					pts[i] = new PT(array.getJSONObject(i));
				}
			}
			
		}
		return true;
	}
	
}
