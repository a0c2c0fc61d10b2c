/*
 * Loads the detail of one coupon, chosen by idx, together with a page of related product cells.
 * The constructor posts idx, plus an optional skip, with the member cookie. parseJSONContents
 * fills the info fields and a numbered guide text from "info". It fills items, nextIdx and isLast
 * from the rest of the response.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponLoader extends HttpLoader {
    public ProductCell[] items;
    public int nextIdx;
    public boolean isLast;
    /**
     * All of these stay null until an OK response containing "info" has been parsed.
     */
    public String infoIdx, infoType, infoSale, infoTitle, infoDate, guide;

    public CouponLoader(Context context, String idx, LoadFinishListener listener) {
        this(context, idx, 0, listener);
    }

    public CouponLoader(Context context, String idx, int nextIdx, LoadFinishListener listener) {
        super(context, listener);
        ArrayList<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
        listNameValuePair.add(new BasicNameValuePair("idx", idx));
        // skip is sent only when positive. Unlike the coupon list request, no limit parameter is
        // sent.
        if (nextIdx > 0) {
            listNameValuePair.add(new BasicNameValuePair("skip", String.valueOf(nextIdx)));
        }
        setRequestInfo(ConstantInfo.SUB_URL_COUPON, HttpRequest.HttpMethod.POST, listNameValuePair);
        setRequestInfoCookie(getUserCookie(context));
    }

    @Override
    public String getUserCookie(Context context) {
        return UserSetting.getUserSetting(context, "MemberCookie");
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus apiStatus) throws JSONException {
        if(result.isResult() && apiStatus.getResultType() == ResultType.OK) {
            String content = result.getContents();

            JSONObject json = new JSONObject(content);
            if (json.has("info")) {
                // Every info key is read with getString or getJSONArray. A single missing key
                // throws JSONException out of this method, and the item list below is then never
                // parsed.
                JSONObject infoJO = json.getJSONObject("info");
                infoIdx = infoJO.getString("idx");
                infoType = infoJO.getString("type");
                infoSale = infoJO.getString("sale");
                infoTitle = infoJO.getString("title");
                infoDate = infoJO.getString("date");
                JSONArray guideJA = infoJO.getJSONArray("guide");

                int length = guideJA.length();
                StringBuilder sb = new StringBuilder();
                // Numbers each guide entry from 1 and separates entries with a blank line. For
                // example, ["A","B"] becomes "1. A\n\n2. B\n\n", with each entry passed through
                // Util.replaceLineTag first. The text always ends in a blank line, and an empty
                // array gives "".
                for (int i = 0; i < length; i++) {
                    sb.append(i + 1);
                    sb.append(". ");
                    sb.append(Util.replaceLineTag(guideJA.getString(i)));
                    sb.append("\n\n");
                }
                guide = sb.toString();
            }
            // 0 when "skip" is absent from the response.
            nextIdx = json.optInt("skip");
            isLast = JsonParseUtil.parseIsLast(json);
            if (json.has("list")) {
                JSONArray listJA = json.getJSONArray("list");
                int length = listJA.length();
                items = new ProductCell[length];
                for (int i=0; i < length; i++) {
                    items[i] = new ProductCell(listJA.getJSONObject(i));
                }
            }
        }

        return true;
    }
}
