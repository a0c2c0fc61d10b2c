/*
 * Fetches the series of one channel with GET channels/{channelId}/series and turns each element of
 * the returned JSON array into a ChannelSeries in seriesList.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.ChannelSeries;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChannelSeriesLoader extends HttpLoader {
    public final List<ChannelSeries> seriesList = new ArrayList<>();

    public ChannelSeriesLoader(Context context, String channelId, LoadFinishListener listener) {
        super(context, listener, true);
        setRequestInfo("channels/" + channelId + "/series", HttpRequest.HttpMethod.GET, null);
        setRequestInfoCookie(getUserCookie(context));
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status)
            throws JSONException {

        if (result.isResult() && status.getResultType() == ResultType.OK) {
            String jsonResult = result.getContents();
            // The body must be a JSON array; an element that is not an object makes getJSONObject
            // throw, keeping only the series parsed before it.
            JSONArray rootArray = new JSONArray(jsonResult);
            int length = rootArray.length();
            for (int i = 0; i < length; i++) {
                seriesList.add(new ChannelSeries(rootArray.getJSONObject(i)));
            }
        }

        // Returns true whatever the outcome, so an empty seriesList alone does not tell a failed
        // request apart from a channel with no series.
        return true;
    }
}
