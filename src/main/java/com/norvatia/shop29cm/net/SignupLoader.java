/*
 * Registers a new member by POSTing ten fields named data1 to data10, each passed through Util's
 * encoding helpers. On an OK reply, parseJSONContents stores the response cookie containing
 * "UInfo" as MemberCookie and reports a registration through FacebookLogger. Unlike the other
 * loaders here, the request attaches no cookie.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.util.FacebookLogger;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 회원정보 등록 로더
 * 
 */
public class SignupLoader extends HttpLoader
{
	public SignupLoader(
			Context context, 
			String userId, 
			String password, 
			String nickname, 
			String email, 
			String smsNumber,
			boolean isReceiveEmail,
			boolean isReceivePush,
			boolean isReceiveSms,
			LoadFinishListener loadFinishListener) 
	{
		super(context, loadFinishListener);

		// The stored push registration id is sent as data5.
		String regId = UserSetting.getUserSetting(context, "registration_id");

		ArrayList<NameValuePair> getPostList = new ArrayList<NameValuePair>();
		getPostList.add(new BasicNameValuePair("data1", Util.encodingString(userId)));
		// The password is the only field encoded together with another value, userId.
		getPostList.add(new BasicNameValuePair("data2", Util.encodingPassword(userId, password)));
		getPostList.add(new BasicNameValuePair("data3", Util.encodingString(nickname)));
		getPostList.add(new BasicNameValuePair("data4", Util.encodingString(email)));
		getPostList.add(new BasicNameValuePair("data5", Util.encodingString(regId)));
		// Sends the current time in whole seconds; integer division drops the milliseconds, e.g.
		// 12,345 ms becomes "12".
		getPostList.add(new BasicNameValuePair("data6", Util.encodingString(String.valueOf(System.currentTimeMillis()/1000L))));
		// Booleans become "y" or "n" before encoding; data7, data8 and data10 follow the same
		// rule.
		getPostList.add(new BasicNameValuePair("data7", Util.encodingString(isReceiveEmail ? "y":"n")));
		getPostList.add(new BasicNameValuePair("data8", Util.encodingString(isReceivePush ? "y":"n")));
		getPostList.add(new BasicNameValuePair("data9", Util.encodingString(smsNumber)));
		getPostList.add(new BasicNameValuePair("data10", Util.encodingString(isReceiveSms ? "y" : "n")));


		setRequestInfo("user/signup.asp", HttpRequest.HttpMethod.POST, getPostList);
	}
	
	@Override
	public boolean parseJSONContents(HttpResult response, APIStatus apiStatus) 
	{
		if (response.isResult() && apiStatus.getResultType() == ResultType.OK) {
			String[] cookies = response.getCookie();
			// Every cookie containing "UInfo" anywhere overwrites MemberCookie, so if several
			// match, the last one wins.
			for (String cookie : cookies) {
				if (cookie.indexOf("UInfo") > -1) {
					UserSetting.setUserSetting(mContext, "MemberCookie", cookie);
				}
			}
			// Runs only after an OK reply, after the cookie has been saved.
			FacebookLogger.registration(mContext);
		}

		return true;
	}
}
