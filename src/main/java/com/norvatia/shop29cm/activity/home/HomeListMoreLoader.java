/*
 * Loads the next page of home items for one tab type. The constructor builds the request: skip
 * only when it is positive, limit always, an endpoint chosen by type (GET with the app's cache
 * setting for issue and channel, POST for shop), and the stored member cookie. parseJSONContents()
 * reads the response into the public fields skip, limit, isLast and contentList for the caller.
 */
package com.norvatia.shop29cm.activity.home;

import android.content.Context;

import com.norvatia.shop29cm.Shop29CMApplication;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.HttpRequest;
import com.norvatia.shop29cm.net.HttpResult;
import com.norvatia.shop29cm.net.JsonParseUtil;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List view 컨텐츠 추가를 통한 더 보기 Request & Response & Parsing을 위해 사용하는 HttpLoader.
 * 
 * @see HomePageFragment
 * @see HomeModel
 */
public class HomeListMoreLoader extends HttpLoader {
	private final HomeModel.HOME_TYPE type;
	public List<Item> contentList = new ArrayList<Item>();

	/**
	 * These start at zero and false, and parseJSONContents replaces them with the server's values
	 * only when the result is OK.
	 */
	public int skip = 0;
	public int limit = 0;
	public boolean isLast = false;

	public HomeListMoreLoader(Context context, HomeModel.HOME_TYPE type, int skip, int limit, HttpLoader.LoadFinishListener loadFinishListener) {
		super(context, loadFinishListener);

		this.type = type;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// A skip of 0 or less leaves the skip parameter out of the query.
		if (skip > 0) {
			params.add(new BasicNameValuePair("skip", String.valueOf(skip)));
		}
		params.add(new BasicNameValuePair("limit", String.valueOf(limit)));// cell 갯수
		switch (type) {
		case ISSUE: // homeissue
		{
			final String apiURL = "home/saleList.asp";
			setRequestInfo(apiURL, HttpRequest.HttpMethod.GET, params, Shop29CMApplication.ApplicationKeeper.getApplication().getAPICacheUsing());
			break;
		}
		case CHANNEL: // homechannel
		{
			final String apiURL = "home/channelList.asp";
			setRequestInfo(apiURL, HttpRequest.HttpMethod.GET, params, Shop29CMApplication.ApplicationKeeper.getApplication().getAPICacheUsing());
			break;
		}
		case SHOP: // homeshop
		{
			final String apiURL = "home/shopMore.asp";

			this.setRequestInfo(apiURL, HttpRequest.HttpMethod.POST, params);
			break;
		}
		default:
			throw new IllegalStateException("Unexpected type" + type.name());
		}
		this.setRequestInfoCookie(this.getUserCookie(context));
	}

	@Override
	public String getUserCookie(Context context) {
		return UserSetting.getUserSetting(context, "MemberCookie");
	}

	@Override
	public boolean parseJSONContents(HttpResult result, HttpLoader.APIStatus status) throws JSONException {
		boolean isSuccess = false;
		// Anything other than a successful result with status OK returns false and leaves every
		// field unchanged.
		if (result.isResult() && status.getResultType() == ResultType.OK) {
			final String contentsText = result.getContents();
			final JSONObject responseJSONObject = new JSONObject(contentsText);
			if (responseJSONObject != null) {
				skip = responseJSONObject.optInt("skip");
				limit = responseJSONObject.optInt("limit");
				isLast = JsonParseUtil.parseIsLast(responseJSONObject);
				if (responseJSONObject.has("list") == true) {
					final JSONArray listJSONArray = responseJSONObject.optJSONArray("list");
					if (listJSONArray != null) {
						for (int i = 0; i < listJSONArray.length(); i++) {
							final JSONObject itemJSONObject = listJSONArray.optJSONObject(i);
							if (itemJSONObject != null) {
								try {
									// An item that fails to parse is logged and skipped, and the
									// rest of the page still loads.
									contentList.add(new Item(itemJSONObject));

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
	
						// For the shop tab, the parsed items are passed to
						// Util.convertMergedItemList with 3, and the result replaces contentList.
						if (type == HomeModel.HOME_TYPE.SHOP) {
							final Item[] itemArray = contentList.toArray(new Item[contentList.size()]);
							contentList = Util.convertMergedItemList(itemArray, 3);
						}
					}
				} else {
					isLast = true;// list 가 없으면 마지막 페이지로 처리
				}
				// Success is reported even when the response has no list.
				isSuccess = true;
			}//end if(JSONObject)
		}//end if(ResultOK)
		return isSuccess;
	}//parseJSONContents 
}
