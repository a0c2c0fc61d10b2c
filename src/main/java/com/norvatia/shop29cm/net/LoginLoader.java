/*
 * Sends a login request by POST. It carries the id, the password passed through
 * Util.encodingPassword, the stored registration id and the current time in seconds, each under a
 * dataN name. On an OK response it stores any cookie containing UInfo as the member cookie that
 * later loaders send. It also reads the cart count from the body.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.net.HttpRequest.HttpMethod;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그인 로더
 */
public class LoginLoader extends HttpLoader {
	public String mId, mPw;
	public int cartCount;
	
	public LoginLoader(Context context, String id, String pw, LoadFinishListener loadFinishListener) {
		super(context, loadFinishListener);
		
		mId = id;
		mPw = pw;
		
		String regiId = UserSetting.getUserSetting(context, "registration_id");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("data1", Util.encodingString(id)));
		params.add(new BasicNameValuePair("data2", Util.encodingPassword(id, pw)));
		params.add(new BasicNameValuePair("data3", Util.encodingString(regiId)));
		// Dividing by 1000 drops the milliseconds, so 12345678 ms becomes "12345" before encoding.
		params.add(new BasicNameValuePair("data4", Util.encodingString(String.valueOf(System.currentTimeMillis() / 1000))));
		
		setRequestInfo("user/login.asp", HttpMethod.POST, params);
	}

	@Override
	public boolean parseJSONContents(HttpResult result, APIStatus status) throws JSONException {
		if (result.isResult() && status.resultType == ResultType.OK) {
			for(String str : result.getCookie()) {
				// Each matching cookie overwrites the setting, so the last match wins.
				if(str.indexOf("UInfo") > -1) {
					UserSetting.setUserSetting(mContext, "MemberCookie", str);
				}
			}

			JSONObject jb = new JSONObject(result.getContents());
			// A body without "cartcount" throws, and HttpLoader reports that as a failure.
			cartCount = jb.getInt("cartcount");
		}
		
		// Returns true even for non-OK statuses, so the listener decides from the status.
		return true;
	}
	
	
}
