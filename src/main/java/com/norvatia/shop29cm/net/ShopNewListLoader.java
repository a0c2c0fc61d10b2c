/*
 * Fetches one page of a shop's new-item list with a GET request. It pages by skip with a fixed
 * limit of 20 and attaches the member cookie. The flag passed as the last argument of
 * setRequestInfo comes from the application's getAPICacheUsing() setting. After an OK reply,
 * parseJSONContents sets nextIdx, isLast and items, and a caller passes nextIdx back as skip for
 * the following page.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.Shop29CMApplication;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopNewListLoader extends HttpLoader
{
    public String mShopCode;
    public boolean isLast;
    public int nextIdx;
    public Item[] items;

    public ShopNewListLoader(Context context, String shopCode, int skip, LoadFinishListener loadFinishListener) {
        super(context, loadFinishListener);

        mShopCode = shopCode;
        nextIdx = skip;

        ArrayList<NameValuePair> getList = new ArrayList<NameValuePair>();
        getList.add(new BasicNameValuePair("shopcode", mShopCode));
        // skip is added only when positive, so the first page sends just shopcode and limit=20;
        // skip 20 adds skip=20.
        if (skip > 0)	getList.add(new BasicNameValuePair("skip", String.valueOf(skip)));
        getList.add(new BasicNameValuePair("limit", String.valueOf(20)));

        // The last argument is read from the application object at construction time, so a later
        // change to that setting does not affect an already built loader.
        setRequestInfo("shop/newlist.asp",
                HttpRequest.HttpMethod.GET,
                getList,
                Shop29CMApplication.ApplicationKeeper.getApplication().getAPICacheUsing());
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
                // Replaced by the server's "skip"; a missing key gives 0, not the skip that was
                // requested.
                nextIdx = json.optInt("skip");
                isLast = JsonParseUtil.parseIsLast(json);

                if (json.has("list")) {
                    JSONArray array = json.getJSONArray("list");
                    int length = array.length();
                    // items is recreated per parse with the list length; it is left untouched when
                    // "list" is absent.
                    items = new Item[length];
                    for (int i  = 0; i < length; i++) {
                        items[i] = new Item(array.getJSONObject(i));
                    }
                }
            }
        }

        // Always true, even for a non-OK reply.
        return true;
    }
}
