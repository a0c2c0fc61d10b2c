/*
 * Requests one page of a group's coupon list and parses it into public fields that the listener
 * reads once the load finishes. The constructor builds the POST parameters and attaches the member
 * cookie. parseJSONContents then fills coupons when the group is "0", or bestProducts and
 * recentProducts for any other group. It also sets the paging cursor nextIdx and isLast.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.Coupon;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListLoader extends HttpLoader {
    /**
     * Kept so that parseJSONContents can pick the response shape. It is compared with "0" by
     * value, so a null group takes the non-"0" branch.
     */
    public String mGroup;
    public Coupon[] coupons;
    public Item[] bestProducts;
    public Item[] recentProducts;
    /**
     * The server-supplied skip for the next page. It is 0 when the response has no "skip" key, and
     * keeps its old value when the response is not OK.
     */
    public int nextIdx;
    public boolean isLast;

    /**
     * First page: nextIdx 0 means no skip parameter is sent.
     */
    public CouponListLoader(Context context, String group, LoadFinishListener listener) {
        this(context, group, 0, listener);
    }

    public CouponListLoader(Context context, String group, int nextIdx, LoadFinishListener listener) {
        super(context, listener);
        mGroup = group;
        ArrayList<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
        listNameValuePair.add(new BasicNameValuePair("group", group));
        // skip is sent only for positive values, so 0 and negative values both request the first
        // page. limit is always 20.
        if (nextIdx > 0) {
            listNameValuePair.add(new BasicNameValuePair("skip", String.valueOf(nextIdx)));
        }
        listNameValuePair.add(new BasicNameValuePair("limit", String.valueOf(20)));

        setRequestInfo(ConstantInfo.SUB_URL_COUPON_LIST, HttpRequest.HttpMethod.POST, listNameValuePair);
        setRequestInfoCookie(getUserCookie(context));
    }

    @Override
    public String getUserCookie(Context context) {
        return UserSetting.getUserSetting(context, "MemberCookie");
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus apiStatus) throws JSONException {
        // On a failed result or a non-OK status nothing is parsed, and the fields keep their
        // earlier values (null arrays on a fresh loader). The method still returns true.
        if(result.isResult() && apiStatus.getResultType() == ResultType.OK) {
            String content = result.getContents();

            JSONObject json = new JSONObject(content);
            nextIdx = json.optInt("skip");
            isLast = JsonParseUtil.parseIsLast(json);

            // Group "0" reads "list" with getJSONArray, which throws JSONException if "list"
            // exists but is not an array. The other branch uses optJSONArray and simply skips such
            // a value.
            if ("0".equals(mGroup)) {
                if (json.has("list")) {
                    JSONArray listJA = json.getJSONArray("list");
                    int length = listJA.length();
                    coupons = new Coupon[length];
                    for (int i=0; i<length; i++) {
                        coupons[i] = new Coupon(listJA.getJSONObject(i));
                    }
                }

                // Replaces the value from parseIsLast, so group "0" is always treated as a single
                // page.
                isLast = true;
            } else {
                // 베스트 상품 배열
                if (json.has("list")) {
                    JSONArray listJA = json.optJSONArray("list");
                    if (listJA != null) {
                        int length = listJA.length();
                        bestProducts = new Item[length];
                        for (int i = 0; i < length; i++) {
                            bestProducts[i] = new Item(listJA.getJSONObject(i));
                        }
                    }
                }
                // 최근 상품 배열
                JSONArray recentJA = json.optJSONArray("recent");
                if (recentJA != null) {
                    recentProducts = new Item[recentJA.length()];
                    for (int i = 0; i < recentJA.length(); i++) {
                        recentProducts[i] = new Item(recentJA.getJSONObject(i));
                    }
                }
            }
        }

        return true;
    }
}
