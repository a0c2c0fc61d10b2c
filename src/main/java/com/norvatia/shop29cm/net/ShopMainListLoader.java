/*
 * Fetches one page of a shop's main list for one group with a GET request, paging by skip with a
 * fixed page size of 20. The constructor builds the query and attaches the member cookie.
 * parseJSONContents fills nextIdx, isLast and items from the reply. A caller gets the next page by
 * building a new loader with nextIdx as skip until isLast is set.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopMainListLoader extends HttpLoader
{
    private String mShopCode;
    public String mGroupIdx;
    public boolean isLast;
    /**
     * Starts as the requested skip and is overwritten with the server's "skip" after an OK reply;
     * optInt yields 0 when the key is missing.
     */
    public int nextIdx;
    public Item[] items;

    public ShopMainListLoader(Context context, String shopCode, String group, int skip, LoadFinishListener loadFinishListener) {
        super(context, loadFinishListener);

        mShopCode = shopCode;
        mGroupIdx = group;
        nextIdx = skip;

        ArrayList<NameValuePair> getList = new ArrayList<NameValuePair>();
        getList.add(new BasicNameValuePair("shopcode", mShopCode));
        getList.add(new BasicNameValuePair("group", mGroupIdx));
        // skip is sent only when positive, so a first page (skip 0) omits it. Example: skip 40
        // sends shopcode, group, skip=40 and limit=20.
        if (skip > 0)	getList.add(new BasicNameValuePair("skip", String.valueOf(skip)));
        getList.add(new BasicNameValuePair("limit", String.valueOf(20)));

        // The fourth argument is fixed at false, where ShopNewListLoader passes the application's
        // getAPICacheUsing() value.
        setRequestInfo("shop/mainlist.asp",
                HttpRequest.HttpMethod.GET,
                getList,
                false);
        setRequestInfoCookie(getUserCookie(context));
    }

    @Override
    public String getUserCookie(Context context) {
        return UserSetting.getUserSetting(context, "MemberCookie");
    }

    @Override
    public boolean parseJSONContents(HttpResult httpResult, APIStatus apiStatus) throws JSONException {
        if (httpResult.isResult() && apiStatus.getResultType() == ResultType.OK) {
            String result = httpResult.getContents();
            JSONObject json = new JSONObject(result);
            if (json != null) {
                nextIdx = json.optInt("skip");
                isLast = JsonParseUtil.parseIsLast(json);

                if (json.has("list")) {
                    JSONArray array = json.getJSONArray("list");
                    int length = array.length();
                    // A new array sized to the reply's list replaces any earlier one; items stays
                    // null when the reply has no "list".
                    items = new Item[length];
                    for (int i = 0; i < length; i++) {
                        items[i] = new Item(array.getJSONObject(i));
                    }
                }
            }
        }

        // Returns true whether or not the reply was OK, so a failed load is not signalled through
        // this value.
        return true;
    }
}
