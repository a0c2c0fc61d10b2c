/*
 * Posts a comment on an event and, on success, reads back the saved comment and a next index from
 * the reply. The results land in public fields, which stay null when the reply lacks them or the
 * request fails.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.Review;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이벤트 한마디 달기
 */

public class AddEventCommentLoader extends HttpLoader {
    public Review comment;
    public String nextIdx;

    /**
     * The productIdx argument is sent as the eventidx parameter. The text goes under
     * ApiConst.TEXT, "text", after Util.encodingString.
     */
    public AddEventCommentLoader(Context context, String productIdx, String text, LoadFinishListener listener) {
        super(context, listener);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("eventidx", productIdx));
        params.add(new BasicNameValuePair(ApiConst.TEXT, Util.encodingString(text)));

        setRequestInfo("event/addeventcomment.asp", HttpRequest.HttpMethod.POST, params);
        setRequestInfoCookie(getUserCookie(context));
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus resultStates) throws JSONException {
        if (result.isResult() && resultStates.getResultType() == ResultType.OK) {
            String responseText = result.getContents();
            JSONObject rootObejct = new JSONObject(responseText);

            // Each key is optional and checked with has, so a reply carrying neither still returns
            // true with both fields null.
            if (rootObejct.has("nextidx")) {
                nextIdx = rootObejct.getString("nextidx");
            }

            if (rootObejct.has("comment")) {
                // getJSONObject or the Review constructor may throw JSONException, which
                // propagates because this method declares it.
                comment = new Review(rootObejct.getJSONObject("comment"));
            }
        }
        return true;
    }


    @Override
    public String getUserCookie(Context context) {
       return UserSetting.getUserSetting(context, "MemberCookie");
    }
}
