/*
 * Loads one page of posts for a channel, or for one series within it, and tags each post with the
 * channel and series it was requested for. The constructor picks the endpoint and precomputes the
 * next offset. parseJSONContents appends posts to postList and sets isLast from the HttpResult.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;
import android.text.TextUtils;

import com.norvatia.shop29cm.data.ChannelPost;
import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class ChannelPostListLoader extends HttpLoader {

    public final List<ChannelPost> postList = new ArrayList<>();
    public boolean isLast;
    private String channelId;
    private String channelName;
    public String seriesId;
    private String seriesName;
    /**
     * Offset of the page after this one, fixed at construction: skip 20 with limit 10 gives 30,
     * whether or not the page comes back full.
     */
    public int skip;

    public ChannelPostListLoader(Context context, String channelId, int limit, int skip, String channelName, String seriesId, String seriesName, LoadFinishListener listener) {
        super(context, listener, true);
        this.channelId = channelId;
        this.channelName = channelName;
        this.seriesId = seriesId;
        this.seriesName = seriesName;

        ArrayList<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        list.add(new BasicNameValuePair("skip", String.valueOf(skip)));

        // With no series, the flat posts endpoint filters by a channelId parameter. With a series,
        // both ids go into the path and channelId is not sent as a parameter.
        if (TextUtils.isEmpty(seriesId)) {
            list.add(new BasicNameValuePair("channelId", channelId));
            setRequestInfo("posts", HttpRequest.HttpMethod.GET, list);
        } else {
            setRequestInfo("channels/" + channelId + "/series/" + seriesId + "/posts", HttpRequest.HttpMethod.GET, list);
        }
        setRequestInfoCookie(getUserCookie(context));
        this.skip = skip + limit;
    }

    @Override
    public String getUserCookie(Context context) {
        return UserSetting.getUserSetting(context, "MemberCookie");
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status)
            throws JSONException {

        if (result.isResult() && status.getResultType() == ResultType.OK) {
            String jsonResult = result.getContents();
            JSONArray rootArray = new JSONArray(jsonResult);
            int length = rootArray.length();
            // getJSONObject throws on an element that is not an object, leaving the posts parsed
            // before it in postList.
            for (int i = 0; i < length; i++) {
                ChannelPost tempPost = new ChannelPost(rootArray.getJSONObject(i));
                // Channel info is filled in only where the post lacks it. Series info is added
                // only for series requests, so plain channel posts get no series from this loader.
                tempPost.setChannelInfoIfAbsent(channelId, channelName);
                if (!TextUtils.isEmpty(seriesId)) {
                    tempPost.setSeriesInfoIfAbsent(seriesId, seriesName);
                }
                postList.add(tempPost);
            }
            isLast = JsonParseUtil.checkIsLastWithChannelApi(result);
        }

        return true;
    }
}
