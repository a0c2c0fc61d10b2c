/*
 * Loads the my-page summary with whichever cookie the user has, member or non-member, and reads
 * the user's id and name straight from that cookie. getUserCookie runs inside the constructor and
 * sets isMemeber, which parseJSONContents checks later so the "info" block is read only for
 * members, while the order list is read for both.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.Order;
import com.norvatia.shop29cm.util.UserSetting;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MypageLoader extends HttpLoader {
	
	public int infoCardCount;
	public String infoImageURL;
	public String infoClass;
	public int infoMyHeart;
	public int infoMileage;
	public int infoCoupon;
	public String userId;
	public String userName;
	
	public Order[] orders;

	public boolean isMemeber;
	
	public MypageLoader(Context context, LoadFinishListener loadingFinishListener) {
		super(context, loadingFinishListener);
		
		setRequestInfo("mypage/mypage.asp", HttpRequest.HttpMethod.POST, null);
		
		// 쿠키
		String cookie = getUserCookie(context);
		setRequestInfoCookie(cookie);
		
		if (cookie != null) {
			// The cookie is treated as "&"-separated pairs; a pair containing "UserName=" or
			// "UserID=" has that text removed and the rest URL-decoded as UTF-8, and a decode
			// failure leaves the field null.
			String[] loopCookie = cookie.split("&");
			if (loopCookie.length > 0) {
				for (String temp : loopCookie) {
					if (temp.indexOf("UserName=") > -1) {
						try {
							userName = URLDecoder.decode(temp.replace("UserName=", ""), "UTF-8");
						} catch (Exception e) {

						}
					} else if (temp.indexOf("UserID=") > -1) {
						try {
							userId = URLDecoder.decode(temp.replace("UserID=", ""), "UTF-8");
						} catch (Exception e) {

						}
					}
				}
			}
		}
	}
	
	@Override
	public String getUserCookie(Context context) {
		// Starts as member and turns false only when the member cookie is empty and the non-member
		// cookie is used instead.
		isMemeber = true;
		String cookie = UserSetting.getUserSetting(context, "MemberCookie");
		if ("".equals(cookie)) {
			isMemeber = false;
			cookie = UserSetting.getUserSetting(context, "NoMemberCookie");
		}
		return cookie;
	}
	
	@Override
	public boolean parseJSONContents(HttpResult result, APIStatus apiStatus) throws JSONException {
		if (result.isResult() && apiStatus.getResultType() == ResultType.OK) {
			String contents = result.getContents();
			JSONObject object = new JSONObject(contents);
			
			if (isMemeber && object.has("info")) {
				JSONObject info = object.getJSONObject("info");
				infoCardCount = info.getInt("cartcount");
				infoMyHeart = info.getInt("myheart");
				infoImageURL = info.getString("url");
				infoClass = info.getString("class");
				infoMileage = info.getInt("mileage");
				infoCoupon = info.getInt("coupon");
			}
			
			// "list" becomes orders; a response without it leaves orders null.
			if (object.has("list")) {
				JSONArray array = object.getJSONArray("list");
				int count = array.length();
				
				orders = new Order[count];
				for (int i = 0; i < count; i++) {
					orders[i] = new Order(array.getJSONObject(i));
				}
			}
		}
		return true;
	}
	
}
