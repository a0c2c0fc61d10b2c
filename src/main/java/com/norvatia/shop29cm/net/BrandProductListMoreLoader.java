/*
 * Fetches the next page of a brand's store products. The constructor posts the brand idx and the
 * skip offset with the member cookie, and parseJSONContents stores the products, the following
 * offset and the last-page flag for the caller to read.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandProductListMoreLoader extends HttpLoader {
    public String mIdx;

    public ProductCell [] products;
    /**
     * Offset for the request after this one, taken from the response's skip; optInt gives 0 when
     * it is absent.
     */
    public int storeNextIdx = 0;
    public boolean isLast = false;

    public BrandProductListMoreLoader(Context c, String idx, int nextIdx, LoadFinishListener listener) {
        super(c, listener);

        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("idx", idx));
        // The offset is sent as a decimal string, so a nextIdx of 40 goes out as skip=40.
        list.add(new BasicNameValuePair("skip", String.valueOf(nextIdx)));
        setRequestInfo("brand/brandproductlist.asp", HttpRequest.HttpMethod.POST, list);
        setRequestInfoCookie(getUserCookie(c));
    }

    @Override
    public String getUserCookie(Context context) {
        return UserSetting.getUserSetting(context, "MemberCookie");
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status)
            throws JSONException {
        boolean result_ = true;

        if (result.isResult() && status.getResultType() == ResultType.OK) {
            String jsonResult = result.getContents();
            JSONObject jObj = new JSONObject(jsonResult);

            storeNextIdx = jObj.optInt("skip");
            isLast = JsonParseUtil.parseIsLast(jObj);

            // Without a list key, products keeps its previous value, which is null on a new
            // loader, rather than becoming an empty array.
            if(jObj.has("list")) {
                JSONArray list = jObj.getJSONArray("list");
                int productCount = list.length();
                products = new ProductCell[productCount];
                for(int i=0;i<productCount;i++) {
                    ProductCell product = new ProductCell(list.getJSONObject(i));
                    products[i] = product;
                }
            }
        }

        return result_;
    }
}
