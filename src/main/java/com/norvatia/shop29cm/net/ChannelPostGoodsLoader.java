/*
 * Loads one page of goods attached to a channel post with a GET to goods, passing postId, limit
 * and, when positive, skip. Parsed products are appended to goodsList. isLast is worked out from
 * the whole HttpResult by JsonParseUtil.checkIsLastWithChannelApi.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;
import android.support.annotation.NonNull;

import com.norvatia.shop29cm.data.ProductCell;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class ChannelPostGoodsLoader extends HttpLoader {
    /**
     * Created once per loader and only ever appended to, so parsing a second response into the
     * same instance adds to the earlier items.
     */
    public List<ProductCell> goodsList = new ArrayList<>();
    public boolean isLast;

    public ChannelPostGoodsLoader(@NonNull Context context, @NonNull String postId, int skip, int limit, LoadFinishListener listener) {
        // Uses the three-argument HttpLoader constructor with true, and takes getUserCookie from
        // HttpLoader because this class does not override it.
        super(context, listener, true);

        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("postId", postId));
        // The first page omits skip entirely: skip 0 sends only postId and limit, while skip 20
        // adds skip=20.
        if (skip > 0) {
            list.add(new BasicNameValuePair("skip", String.valueOf(skip)));
        }
        list.add(new BasicNameValuePair("limit", String.valueOf(limit)));

        setRequestInfo("goods", HttpRequest.HttpMethod.GET, list);
        setRequestInfoCookie(getUserCookie(context));
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status) throws JSONException {
        if (result.isResult() && status.getResultType() == ResultType.OK) {
            String jsonResult = result.getContents();
            // The body must be a top-level JSON array; an object body throws JSONException.
            JSONArray jArr = new JSONArray(jsonResult);

            if (jArr != null) {
                int goodsArrCount = jArr.length();
                for (int index = 0; index < goodsArrCount; index++) {
                    goodsList.add(new ProductCell(jArr.optJSONObject(index)));
                }
            }
            isLast = JsonParseUtil.checkIsLastWithChannelApi(result);
        }

        return true;
    }
}
