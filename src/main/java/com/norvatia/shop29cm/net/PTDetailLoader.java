/*
 * Loads one PT entry by index, or with a positive skip only its next page of product items, and
 * spreads the response over public fields: title, current flag, PT items, store image and items,
 * paging state, lucky images and share data. Store items from either the "store" block or a paged
 * top-level "list" are built into an array, passed through Util.convertMergedItemList with 2, and
 * kept in storeItems. Each successful parse also records a content view under "pt" with the index
 * and title.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.data.Share;
import com.norvatia.shop29cm.util.FacebookLogger;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTDetailLoader extends HttpLoader {
	
	public String title;
	public Share share;
	
	public Item[] items;

	public boolean isNow;
	public String storeImageURL;
	public int storeImageHeight;
	public Item[] storeItems;
	
	public boolean isLast;
	
	public boolean isLuckyTry;
	public int luckyTopMargin;
	public String luckyColor;
	public String luckyImageURL;
	public int luckyImageHeight;
	public String[] luckyImageURLs;
	public int[] luckyImageHeights;
	
	public String mIdx;
	public int skip;

	public PTDetailLoader(Context context, String idx, int skip, LoadFinishListener loadingFinishListener) {
		super(context, loadingFinishListener);
		
		mIdx = idx;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("idx", idx));
		
		// A positive skip asks the product-list path for 20 items from that offset; zero or a
		// negative value requests the full page and leaves the skip field at 0.
		if (skip > 0) {
			this.skip = skip;
			params.add(new BasicNameValuePair("skip", String.valueOf(skip)));
			params.add(new BasicNameValuePair("limit", String.valueOf(20)));
			
			setRequestInfo("pt/ptProductList.asp", HttpRequest.HttpMethod.POST, params);
		} else {
			setRequestInfo("pt/pt.asp", HttpRequest.HttpMethod.POST, params);
		}
		
		// 쿠키
		String cookie = getUserCookie(context);
		setRequestInfoCookie(cookie);
	}
	
	@Override
	public String getUserCookie(Context context) {
		String cookie = UserSetting.getUserSetting(context, "MemberCookie");
		return cookie;
	}
	
	@Override
	public boolean parseJSONContents(HttpResult result, APIStatus apiStatus) throws JSONException {
		JSONArray array2;
		if (result.isResult() && apiStatus.getResultType() == ResultType.OK) {
			String contents = result.getContents();
			JSONObject object = new JSONObject(contents);
			
			title = object.optString("title");
			isNow = "y".equalsIgnoreCase(object.optString("isnow"));
			
			JSONObject pt = object.optJSONObject("pt");
			if (pt != null) {
				array2 = pt.optJSONArray("list");
				int count2 = array2.length();
				items = new Item[count2];
				for (int i = 0; i < count2; i++) {
					items[i] = new Item(array2.getJSONObject(i));
				}
			}
			
			JSONArray array = null;
			JSONObject store = object.optJSONObject("store");
			if (store != null) {
				JSONObject image = store.getJSONObject("image");
				storeImageURL = image.getString("url");
				storeImageHeight = image.getInt("height");
				
				array = store.getJSONArray("list");
				// Overwrites the constructor's skip with the store's own paging offset, 0 when
				// absent; isLast comes from the same block.
				skip = store.optInt("skip");
				isLast = JsonParseUtil.parseIsLast(store);
				
			} else {
				// With no store block the list counts as finished unless the paged branch below
				// resets isLast.
				isLast = true;
			}
			
			// A paged response has no "store" block, so its items, skip and isLast come from the
			// top level; a loader built with skip 20, for example, reads the object's own "list".
			if (skip > 0 && array == null) {
				array = object.getJSONArray("list");
				if (object != null) {
					skip = object.optInt("skip");
					isLast = JsonParseUtil.parseIsLast(object);
				}
			}
			
			if (array != null) {
				int count = array.length();
				// This local array shadows the items field, so the PT items parsed above stay as
				// they are.
				Item items[] = new Item[count];
				for (int i = 0; i < count; i++) {
					items[i] = new Item(array.getJSONObject(i));
				}
				
				List<Item> _itemList = Util.convertMergedItemList(items, 2);
				if (_itemList != null) {
					storeItems = _itemList.toArray(new Item[_itemList.size()]);
				}
			}
			
			if (object.has("lucky")) {
				JSONObject lucky = object.getJSONObject("lucky");
				isLuckyTry = "y".equalsIgnoreCase(lucky.optString("try"));
				luckyTopMargin = lucky.getInt("topmargin");
				luckyColor = lucky.getString("color");
				JSONObject image = lucky.getJSONObject("image");
				luckyImageURL = image.getString("url");
				luckyImageHeight = image.getInt("height");
				
				// Each lucky list entry gives a path and a height from
				// JsonParseUtil.parseImageHeightByRatio; a non-object entry leaves a null URL and
				// a 0 height at that position.
				if (lucky.has("list")){
					array2 = lucky.optJSONArray("list");
					int count2 = array2.length();
					luckyImageURLs = new String[count2];
					luckyImageHeights = new int[count2];
					JSONObject item = null;
					for (int i = 0; i < count2; i++) {
						item = array2.optJSONObject(i);
						if (item != null) {
							luckyImageURLs[i] = item.optString("path");
							luckyImageHeights[i] = JsonParseUtil.parseImageHeightByRatio(item);
						}
					}
				}
			}
			
			if (object.has("share")) {
				share = new Share(object.optJSONObject("share"));
				// Menu and value1 are overwritten with "pt" and this loader's index, whatever the
				// share block held.
				share.contentsLink.menu = "pt";
				share.contentsLink.value1 = mIdx;
			}
			
			// 컨텐츠 보기(컨텐츠 번호)) 기록
			FacebookLogger.viewdContent(mContext, "pt", mIdx, title);
		}
		
		return true;
	}
	
}
