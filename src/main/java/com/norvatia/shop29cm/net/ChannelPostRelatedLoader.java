/*
 * Loads one page of posts related to a given post with GET posts/{postId}/related, and also sends
 * postId as a parameter. Results are appended to relatedPost as ChannelPost objects, and isLast is
 * read from the HttpResult.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;
import android.support.annotation.NonNull;

import com.norvatia.shop29cm.data.ChannelPost;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class ChannelPostRelatedLoader extends HttpLoader {
    public boolean isLast;
    /**
     * Never cleared, so each parse on the same loader adds to the earlier results.
     */
    public List<ChannelPost> relatedPost = new ArrayList<>();

    public ChannelPostRelatedLoader(@NonNull Context context, @NonNull String postId, int skip, int limit, LoadFinishListener listener) {
        super(context, listener, true);

        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("postId", postId));
        // skip is sent only when positive, so skip 0 requests the first page with postId and limit
        // alone.
        if (skip > 0) {
            list.add(new BasicNameValuePair("skip", String.valueOf(skip)));
        }
        list.add(new BasicNameValuePair("limit", String.valueOf(limit)));

        setRequestInfo("posts/" + postId + "/related", HttpRequest.HttpMethod.GET, list);
        setRequestInfoCookie(getUserCookie(context));
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status) throws JSONException {
        if (result.isResult() && status.getResultType() == ResultType.OK) {
            String jsonResult = result.getContents();
            JSONArray relatedArray = new JSONArray(jsonResult);

            if (relatedArray != null) {
                int relatedArrCount = relatedArray.length();
                for (int index = 0; index < relatedArrCount; index++) {
                    // optJSONObject returns null for an element that is not an object instead of
                    // throwing, unlike the getJSONObject used by ChannelPostListLoader.
                    relatedPost.add(new ChannelPost(relatedArray.optJSONObject(index)));
                }
            }
            isLast = JsonParseUtil.checkIsLastWithChannelApi(result);
        }

        return true;
    }
}
