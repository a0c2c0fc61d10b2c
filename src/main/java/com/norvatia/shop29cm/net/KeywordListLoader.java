/*
 * Fetches one page of a recommended keyword product list and keeps its title, subtitle, paging
 * value and products on the loader for the listener to read. The constructor always sends idx and
 * adds skip only for a positive next index, so the first page omits it. After an OK response, the
 * server's skip is stored as nextIdx for building the next page's loader.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.net.HttpRequest.HttpMethod;
import com.norvatia.shop29cm.util.ParsingUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 추천 검색 리스트 로더
 */
public class KeywordListLoader extends HttpLoader {
	public String idx;
	public int nextIdx;
	public ProductCell []products;
	public String title;
	public String subTitle;
	public boolean isLast;
	
	public KeywordListLoader(Context context, String idx, LoadFinishListener loadFinishListener) {
		this(context, idx, 0, loadFinishListener);
	}
	
	public KeywordListLoader(Context context, String idx, int nxtIdx, LoadFinishListener loadFinishListener) {
		super(context, loadFinishListener);
		this.idx = idx;
		this.nextIdx = nxtIdx;
		
    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("idx", idx));
    // Zero or a negative value requests the first page. For example, nxtIdx 20 sends skip=20.
    if(nxtIdx > 0) {
      params.add(new BasicNameValuePair("skip", String.valueOf(nxtIdx)));
    }
    
    setRequestInfo("search/keywordlist.asp", HttpMethod.POST, params);
	}

	@Override
	public boolean parseJSONContents(HttpResult result, APIStatus status) throws JSONException {
		// On failure or a non-OK status, the fields keep their earlier values.
		if (result.isResult() && status.getResultType() == ResultType.OK) {
			JSONObject object = new JSONObject(result.getContents());

      title = ParsingUtil.parseString(object, "title");
      subTitle = ParsingUtil.parseString(object, "text");
			// optInt returns 0 when skip is absent, so a loader built from that value asks for the
			// first page.
			nextIdx = object.optInt("skip");

			isLast = JsonParseUtil.parseIsLast(object);

      // Without a "list" key, products keeps its previous value, which is null on a new loader.
      if(object.has("list")) {
        JSONArray suggestListJsonArray = object.getJSONArray("list");
        int count = suggestListJsonArray.length();
        products = new ProductCell[count];

        for(int i=0; i < count; i++) {
        	products[i] = new ProductCell(suggestListJsonArray.getJSONObject(i));
        }


      }
		}
		
		// Returns true even when nothing was parsed, so the listener has to check the status.
		return true;
	}
}
