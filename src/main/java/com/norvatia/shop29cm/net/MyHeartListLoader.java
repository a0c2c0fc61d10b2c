/*
 * Loads the signed-in member's heart list with a POST carrying the group value and the stored
 * member cookie, then fills one of two arrays from the response's "list". The group string given
 * at construction decides which array parseJSONContents fills, so callers read products or brands
 * to match the group they asked for.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.Brand;
import com.norvatia.shop29cm.data.Product;
import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHeartListLoader extends HttpLoader {	
	
	/**
	 * Kept so parsing can choose the result type: "0" fills products, "1" fills brands, and any
	 * other value leaves both null.
	 */
	public String mGroupIdx;
	public String nextIdx;
	public Product[] products;
	public Brand[] brands;
	
	public MyHeartListLoader(Context context, String groupIdx, LoadFinishListener loadingFinishListener) {
		super(context, loadingFinishListener);
		
		this.mGroupIdx = groupIdx;
		
		List<NameValuePair> attrs = new ArrayList<NameValuePair>();
		attrs.add(new BasicNameValuePair("group", groupIdx));
		setRequestInfo("mypage/heartlist.asp", HttpRequest.HttpMethod.POST, attrs);
		
		// 쿠키
		String cookie = getUserCookie(context);
		setRequestInfoCookie(cookie);
	}
	
	@Override
	public String getUserCookie(Context context) {
		return UserSetting.getUserSetting(context, "MemberCookie");
	}
	
	@Override
	public boolean parseJSONContents(HttpResult result, APIStatus apiStatus) throws JSONException {		
		// Only a successful result with an OK status is parsed; otherwise the method still returns
		// true and the arrays stay null.
		if (result.isResult() && apiStatus.getResultType() == ResultType.OK) {
			String contents = result.getContents();
			JSONObject object = new JSONObject(contents);
			
			if (object.has("list")) {
				JSONArray array = object.getJSONArray("list");
				int count = array.length();
				
				if ("0".equals(mGroupIdx)) {
					products = new Product[count];
					for (int i = 0; i < count; i++) {
						products[i] = new Product(array.getJSONObject(i));
					}
				} else if ("1".equals(mGroupIdx)) {
					brands = new Brand[count];
					for (int i = 0; i < count; i++) {
						brands[i] = new Brand(array.getJSONObject(i));
					}
				}
			}	
		}
		return true;
	}

}
