/*
 * Fetches a single channel post by id with GET posts/{postId}. It parses the response into a Post,
 * sets isLast from the HttpResult and logs a content view with the post's meta name.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvatia.shop29cm.activity.post.model.Post;
import com.norvatia.shop29cm.util.FacebookLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelPostLoader extends HttpLoader {
    public boolean isLast;
    public Post post;
    public String postId;

    public ChannelPostLoader(@NonNull Context context, @Nullable String channelId, @Nullable String seriesId, @NonNull String postId, LoadFinishListener listener) {
        super(context, listener, true);

        this.postId = postId;
        setRequestInfo("posts/" + postId, HttpRequest.HttpMethod.GET, null);
        setRequestInfoCookie(getUserCookie(context));
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status) throws JSONException {

        if (result.isResult() && status.getResultType() == ResultType.OK) {
            String jsonResult = result.getContents();
            JSONObject jObj = new JSONObject(jsonResult);
            // post stays null until a response succeeds; a malformed body throws before the view
            // event is logged.
            post = new Post(jObj);
            isLast = JsonParseUtil.checkIsLastWithChannelApi(result);

            FacebookLogger.viewdContent(mContext, "post", postId, post.meta.name);
        }

        return true;
    }
}
