/*
 * Loads one style book by idx with a POST and the member cookie. It reads its title, its items and
 * its share data. The requested idx is kept so that the parsed share link points back to this same
 * style book.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.data.Share;
import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StyleBookLoader extends HttpLoader {
    /**
     * Remembered from the constructor because the share target needs it after the reply arrives.
     */
    private String mIdx;
    public String title;
    public Share share;
    public Item[] items;

    public StyleBookLoader(Context context, String idx, LoadFinishListener loadFinishListener) {
        super(context, loadFinishListener);

        ArrayList<NameValuePair> getPostList = new ArrayList<NameValuePair>();
        getPostList.add(new BasicNameValuePair("idx", idx));
        mIdx = idx;
        setRequestInfo("stylebook/stylebook.asp",
                HttpRequest.HttpMethod.POST,
                getPostList);
        setRequestInfoCookie(UserSetting.getUserSetting(context, "MemberCookie"));
    }

    @Override
    public boolean parseJSONContents(HttpResult response, APIStatus apiStatus) throws JSONException {
        if (response.isResult() && apiStatus.getResultType() == ResultType.OK) {
            String result = response.getContents();
            JSONObject json = new JSONObject(result);

            // Title, items and share are each set only when their key is present; otherwise they
            // stay null.
            if (json.has("title")) title = json.getString("title");
            if (json.has("list")) {
                JSONArray array = json.getJSONArray("list");
                int length = array.length();
                items = new Item[length];
                for (int i = 0; i < length; i++) {
                    items[i] = new Item(array.getJSONObject(i));
                }
            }
            if (json.has("share")) {
                share = new Share(json.getJSONObject("share"));
                // Replaces whatever target Share parsed, so sharing opens the "stylebook" menu
                // with the requested idx as value1.
                share.contentsLink.menu = "stylebook";
                share.contentsLink.value1 = mIdx;
            }
        }

        // Always true, even for a non-OK reply.
        return true;
    }
}
