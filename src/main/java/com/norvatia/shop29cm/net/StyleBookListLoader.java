/*
 * Loads style-book list pages with POST requests, always sending the member cookie. The
 * two-argument constructor requests the first page with no parameters. The idx constructor calls a
 * separate "more" endpoint with that idx as the cursor. parseJSONContents stores the reply's
 * "nextidx" cursor and the StyleBook array, and a caller feeds nextIdx into the idx constructor to
 * continue.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.StyleBook;
import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StyleBookListLoader extends HttpLoader {
    public StyleBook[] items;
    /**
     * A string cursor rather than a numeric skip; it stays null when the reply has no "nextidx".
     */
    public String nextIdx;

    public StyleBookListLoader(Context context, LoadFinishListener loadFinishListener) {
        super(context, loadFinishListener);

        setRequestInfo("stylebook/stylebooklist.asp",
                HttpRequest.HttpMethod.POST,
                null);
        setRequestInfoCookie(UserSetting.getUserSetting(context, "MemberCookie"));
    }

    public StyleBookListLoader(Context context, String idx, LoadFinishListener loadFinishListener) {
        super(context, loadFinishListener);

        ArrayList<NameValuePair> getPostList = new ArrayList<NameValuePair>();
        // The cursor is posted exactly as given.
        getPostList.add(new BasicNameValuePair("idx", idx));

        setRequestInfo("stylebook/stylebooklistmore.asp",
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
                // Rebuilt at the list's length on each OK reply that has "list"; otherwise items
                // keeps its earlier value.
                items = new StyleBook[length];
                for (int i  = 0; i < length; i++) {
                    items[i] = new StyleBook(array.getJSONObject(i));
                }
            }
        }

        // Returns true regardless of the reply status.
        return true;
    }
}
