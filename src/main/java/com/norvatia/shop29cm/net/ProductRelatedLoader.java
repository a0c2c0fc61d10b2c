/*
 * Fetches one page of items related to a product with a GET request that uses the application-wide
 * cache setting. It stores the items grouped three to a row for display. relatedItems is final and
 * only ever appended to, so each successful parse adds rows after those already there. skip, limit
 * and isLast are refreshed from each OK reply.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.Shop29CMApplication;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductRelatedLoader extends HttpLoader {

    /**
     * Holds row groups produced by Util.convertMergedItemList, not single items, so its size is
     * the number of rows.
     */
    public final List<Item> relatedItems = new ArrayList<Item>();
    public int skip;
    public int limit;
    public boolean isLast;
    public String mProductIdx;

    public ProductRelatedLoader(Context context, String productIdx, int skip, int limit, LoadFinishListener listener) {
        super(context, listener);

        mProductIdx = productIdx;

        // idx 상품 인덱스
        // skip 시작
        // limit 갯수

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("idx", productIdx));

        // Both skip and limit are always sent, even when zero, unlike loaders here that leave out
        // a zero skip.
        nameValuePairs.add(new BasicNameValuePair("skip", String.valueOf(skip)));
        nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));

        setRequestInfo("shop/productRelatedList.asp", HttpRequest.HttpMethod.GET, nameValuePairs, Shop29CMApplication.ApplicationKeeper.getApplication().getAPICacheUsing());
        setRequestInfoCookie(getUserCookie(context));
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status) throws JSONException  {
        if (result.isResult() && status.getResultType() == ResultType.OK) {
            String contents = result.getContents();

            JSONObject jsonObject = new JSONObject(contents);
            if (jsonObject.has("list")) {
                JSONArray itemArray = jsonObject.optJSONArray("list");
                int count = itemArray.length();
                // The items are collected in a temporary array first, because grouping into rows
                // needs the whole page at once.
                Item[] tempItems = new Item[count];

                for (int i = 0; i < count; i++) {
                    tempItems[i] = new Item(itemArray.getJSONObject(i));
                }

                // 한 줄에 3개씩 묶음
                relatedItems.addAll(Util.convertMergedItemList(tempItems, 3));
            }

            // The paging fields are read even when "list" is absent; optInt gives 0 for a missing
            // "skip" or "limit".
            this.skip = jsonObject.optInt("skip");
            this.limit = jsonObject.optInt("limit");
            this.isLast = JsonParseUtil.parseIsLast(jsonObject);
        }
        return true;
    }
}
