/*
 * Runs a product search by POST with an encoded keyword, a sort code and an optional skip offset.
 * It parses the result count, paging state and an array of ProductCell entries. After parsing,
 * every call reports the search to the Facebook logger, marked as successful only when the reply
 * was OK and resultCount is positive. The raw keyword and the sort stay in public fields.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.util.FacebookLogger;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultListLoader extends HttpLoader {

    public ProductCell[] products;
    public int nextIdx;
    public boolean isLast;
    public int resultCount;
    public String keyword;
    public int sort;

    public SearchResultListLoader(Context context, String keyword, int sort, LoadFinishListener listener) {
        // The first page uses offset 0, which leaves "skip" out of the request.
        this(context, keyword, sort, 0, listener);
    }

    public SearchResultListLoader(Context context, String keyword, int sort, int afterIdx, LoadFinishListener listener) {
        super(context, listener);

        this.keyword = keyword;
        this.sort = sort;
        nextIdx = afterIdx;

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // The keyword goes through Util.encodingString before sending, while the field keeps the
        // unencoded text that the logger later reports.
        nameValuePairs.add(new BasicNameValuePair("keyword", Util.encodingString(keyword)));
        nameValuePairs.add(new BasicNameValuePair("sort", String.valueOf(sort)));

        // Only positive offsets are sent.
        if (afterIdx > 0) {
            nameValuePairs.add(new BasicNameValuePair("skip", String.valueOf(afterIdx)));
        }

        setRequestInfo("search/resultlist.asp", HttpRequest.HttpMethod.POST, nameValuePairs);

    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status) throws JSONException  {
        if (result.isResult() && status.getResultType() == ResultType.OK) {
            String contents = result.getContents();

            JSONObject jsonObject = new JSONObject(contents);

            // optInt gives 0 when "skip" is absent.
            nextIdx = jsonObject.optInt("skip");
            isLast = JsonParseUtil.parseIsLast(jsonObject);

            // resultCount stays 0 when the key is missing, so such a search is logged as having no
            // results.
            if(jsonObject.has("resultcount")){
                this.resultCount = jsonObject.getInt("resultcount");
            }

            if(jsonObject.has("list")){
                JSONArray listArray = jsonObject.getJSONArray("list");
                int count = listArray.length();
                // Stays null unless the reply has a "list" array.
                products = new ProductCell[count];

                for (int i = 0; i < count; i++) {
                    products[i] = new ProductCell(listArray.getJSONObject(i));
                }
            }
        }

        // Runs for failed replies too. For example, an OK reply with resultcount 12 logs true,
        // while an OK reply with 0 or a failed request logs false.
        FacebookLogger.search(mContext, "product", keyword, (result.isResult() && status.getResultType() == ResultType.OK) && resultCount > 0);

        return true;
    }
}
