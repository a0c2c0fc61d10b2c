/*
 * Loads test cast list pages of Item entries with POST requests and the member cookie. The
 * two-argument constructor asks the first-page endpoint with no parameters. The idx constructor
 * asks the "more" endpoint, passing idx as the cursor. parseJSONContents stores the "nextidx"
 * cursor and the item array, which the caller uses to request the following page.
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

public class TestCastListLoader extends HttpLoader {
    public Item[] items;
    /**
     * A string cursor from "nextidx"; it stays null when the reply omits it.
     */
    public String nextIdx;

    public TestCastListLoader(Context context, LoadFinishListener loadFinishListener) {
        super(context, loadFinishListener);

        setRequestInfo("cast/testcastlist.asp",
                HttpRequest.HttpMethod.POST,
                null);
        setRequestInfoCookie(UserSetting.getUserSetting(context, "MemberCookie"));
    }


    public TestCastListLoader(Context context, String idx, LoadFinishListener loadFinishListener) {
        super(context, loadFinishListener);

        ArrayList<NameValuePair> getPostList = new ArrayList<NameValuePair>();
        // Posted unchanged as the paging cursor.
        getPostList.add(new BasicNameValuePair("idx", idx));

        setRequestInfo("cast/testcastlistmore.asp",
                HttpRequest.HttpMethod.POST,
                getPostList);
        setRequestInfoCookie(UserSetting.getUserSetting(context, "MemberCookie"));
    }

    @Override
    public boolean parseJSONContents(HttpResult response, APIStatus apiStatus) throws JSONException {
        if (response.isResult() && apiStatus.getResultType() == ResultType.OK) {
            String result = response.getContents();
            JSONObject json = new JSONObject(result);

            if (json.has("nextidx")) nextIdx = json.getString("nextidx");
            if (json.has("list")) {
                JSONArray array = json.getJSONArray("list");
                int length = array.length();
                // A fresh array sized to the list; it is left unchanged when "list" is absent.
                items = new Item[length];
                for (int i = 0; i < length; i++) {
                    items[i] = new Item(array.getJSONObject(i));
                }
            }
        }

        // Returns true even when the reply is not OK.
        return true;
    }
}
