/*
 * Fetches the app-wide status document with a GET request. It sends the member cookie, or the
 * shopping-bag cookie when no member cookie is stored. On an OK reply it builds a fresh Status
 * holding version, cart count, share content, many menu groups, list limits, market URL and cache
 * flag. Keys read with get* are required and throw JSONException when absent, while keys read with
 * opt* or checked with has are optional. Unlike most loaders here, it returns false for a non-OK
 * reply.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.Menu;
import com.norvatia.shop29cm.data.Share;
import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 여러 정보를 일괄적으로 가져오는 역할을 하는 로더
 * - 아래와 같은 정보를 가져옴
 *  - shop 메뉴 
 *  - share 정보
 *  - 장바구니 수량 
 *  - 기본 정보(API version 등) 
 * 
 */
public class StatusLoader extends HttpLoader
{
	/**
	 * Assigned before any field is parsed, so a JSONException partway through leaves a partly
	 * filled Status; a non-OK reply leaves the previous value untouched.
	 */
	public com.norvatia.shop29cm.data.Status status;
	
	public StatusLoader(Context context, LoadFinishListener loadFinishListener, boolean useCache) {
		super(context, loadFinishListener);

		// The 3000 timeout is applied only when useCache is true; otherwise the loader's default
		// timeout stands.
		if(useCache)
			setNetworkTimeout(3000);

		String user_cookie = getUserCookie(context);
		setRequestInfo("status2016.asp",
				HttpRequest.HttpMethod.GET,
				null,
				useCache);
		setRequestInfoCookie(user_cookie);
	}
	
	@Override
	public String getUserCookie(Context context) {
		String user_cookie = UserSetting.getUserSetting(context, "MemberCookie");
		// Falls back to ShoppingbagCookie only when MemberCookie is exactly the empty string.
		if ("".equals(user_cookie)) {
			user_cookie = UserSetting.getUserSetting(context, "ShoppingbagCookie");
		}
		return user_cookie;
	}
	
	@Override
	public boolean parseJSONContents(HttpResult response, APIStatus apiStatus) throws JSONException {
		if (response.isResult() && apiStatus.getResultType() == ResultType.OK) {
			JSONArray _Marray;
			
			String result = response.getContents();
			status = new com.norvatia.shop29cm.data.Status();
			
			JSONObject json = new JSONObject(result);
			status.version = json.getString("version_and");
			status.cartCount = json.getInt("cartcount");
			status.share = new Share(json.getJSONObject("sharecontents"));
			// Overrides the parsed share target so sharing opens the share's own link as value1.
			status.share.contentsLink.menu = "openurl";
			status.share.contentsLink.value1 = status.share.link;
			JSONArray array = json.getJSONArray("shopmenu");
			status.shopMenus = new ArrayList<Menu>();
			int length = array.length();
			for (int i = 0; i < length; i++) {
				status.shopMenus.add(new Menu(array.getJSONObject(i)));
			}
			
			// channels is optional and stays unassigned when the key is missing or JSON null,
			// unlike faqGroup and newGroup, which always get a list.
			if (json.has("channels") && !json.isNull("channels")){
				array = json.getJSONArray("channels");
				status.channels = new ArrayList<Menu>();
				length = array.length();
				for (int i = 0; i < length; i++) {
					status.channels.add(new Menu(array.getJSONObject(i)));
				}
			}
			
			// The single "news" object is wrapped in a one-element list; news is not assigned when
			// the key is missing.
			JSONObject jsonMenuNews = json.optJSONObject("news");
			if (jsonMenuNews != null){
				status.news = new ArrayList<Menu>();
				status.news.add(new Menu(jsonMenuNews));
			}
				
			// This group and the five that follow are required: getJSONArray throws if any is
			// missing, aborting the rest of the parse.
			array = json.getJSONArray("shopmaingroup");
			status.shopMainGroup = new ArrayList<Menu>();
			length = array.length();
			for (int i = 0; i < length; i++) {
				status.shopMainGroup.add(new Menu(array.getJSONObject(i)));
			}
			
			array = json.getJSONArray("ptgroup");
			status.shopPtGroup = new ArrayList<Menu>();
			length = array.length();
			for (int i = 0; i < length; i++) {
				status.shopPtGroup.add(new Menu(array.getJSONObject(i)));
			}
			
			array = json.getJSONArray("brandgroup");
			status.shopBrandGroup = new ArrayList<Menu>(); 
			length = array.length();
			for (int i = 0; i < length; i++) {
				status.shopBrandGroup.add(new Menu(array.getJSONObject(i)));
			}
			
			array = json.getJSONArray("heartgroup");
			status.heartGroup = new ArrayList<Menu>();
			length = array.length();
			for (int i = 0; i < length; i++) {
				status.heartGroup.add(new Menu(array.getJSONObject(i)));
			}
			
			array = json.getJSONArray("coupongroup");
			status.couponGroup = new ArrayList<Menu>();
			length = array.length();
			for (int i = 0; i < length; i++) {
				status.couponGroup.add(new Menu(array.getJSONObject(i)));
			}
			
			array = json.getJSONArray("eventgroup");
			status.eventGroup = new ArrayList<Menu>();
			length = array.length();
			for (int i = 0; i < length; i++) {
				status.eventGroup.add(new Menu(array.getJSONObject(i)));
			}

			// faqGroup is always a non-null list, empty when "faqgroup" is missing or not an
			// array.
			_Marray = json.optJSONArray("faqgroup");
			status.faqGroup = new ArrayList<Menu>();
			if( _Marray != null) {
				length = _Marray.length();
				for (int i = 0; i < length; i++) {
					status.faqGroup.add(new Menu(_Marray.getJSONObject(i)));
				}
			}

			_Marray = json.optJSONArray("newgroup");
			status.newGroup = new ArrayList<Menu>();
			if( _Marray != null) {
				length = _Marray.length();
				for (int i = 0; i < length; i++) {
					status.newGroup.add(new Menu(_Marray.getJSONObject(i)));
				}
			}
			
			JSONObject limitationJson = json.optJSONObject("limitation");
			if (limitationJson != null) {
				// Each limit defaults to 20, whether one key or the whole object is missing.
				// Example: {"post":30} gives limitPost 30 and 20 for the other two.
				status.limitPost = limitationJson.optInt("post", 20);
				status.limitRelatedPost = limitationJson.optInt("relatedPost", 20);
				status.limitGoods = limitationJson.optInt("goods", 20);
			} else {
				status.limitPost = 20;
				status.limitRelatedPost = 20;
				status.limitGoods = 20;
			}
			
			// menus is always a list of strings, empty when the key is missing.
			array = json.optJSONArray("menus");
			status.menu = new ArrayList<String>();
			if (array != null) {
				length = array.length();
				for (int i = 0; i < length; i++) {
					status.menu.add(array.getString(i));
				}
			}
			
			// Both nested objects and their "android" entries are required.
			status.marketUrl = json.getJSONObject("market_url").getString("android");
			status.versionUpdateMessage = json.getJSONObject("version_update_message").getString("android");
			status.cacheEnable = json.getInt("cache_enable");
		} else {
			// A non-OK reply returns false without touching status.
			return false;
		}
		
		return true;
	}
}
