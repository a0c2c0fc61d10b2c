/*
 * Builds a POST request for one page of a shop's product list and parses the reply into an array
 * of items plus paging state. The constructor assembles form parameters (shop code, sort, an
 * optional skip offset and an optional brand), sets the endpoint and attaches the stored member
 * cookie. parseJSONContents then fills items, nextIdx and isLast. nextIdx can be passed back as
 * afterIdx to ask for the following page.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.Brand;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListLoader extends HttpLoader {

    /**
     * Stays null until an OK reply that contains a "list" array is parsed; an empty array there
     * gives a zero-length array, not null.
     */
    public Item[] items;
    private Brand mBrand;
    /**
     * Holds the requested offset until a reply is parsed, then the reply's "skip", which optInt
     * turns into 0 when the key is absent.
     */
    public int nextIdx;
    public boolean isLast;

    private String mShopCode;
    private int mSort;

    public ProductListLoader(Context context, String shopCode, int sort, Brand brand, LoadFinishListener listener) {
        // Asks for the first page: an offset of 0 keeps "skip" out of the request.
        this(context, shopCode, sort, brand, 0, listener);
    }

    public ProductListLoader(Context context, String shopCode, int sort, Brand brand, int afterIdx, LoadFinishListener listener) {
        super(context, listener);

        mShopCode = shopCode;
        mSort = sort;
        mBrand = brand;
        nextIdx = afterIdx;

        // shopcode 서비스 구분자
        // sort 정렬 방식
        // skip 마지막에 불러온 아이템의 인덱스, 0이면 처음부터

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("shopcode", mShopCode));
        nameValuePairs.add(new BasicNameValuePair("sort", String.valueOf(mSort)));
        // Only positive offsets are sent, so 0 and negative values both request the list from the
        // start.
        if (afterIdx > 0) {
            nameValuePairs.add(new BasicNameValuePair("skip", String.valueOf(afterIdx)));
        }
        if (mBrand != null) {
            // The brand filter is optional; with a null brand the server receives no "brand"
            // parameter at all.
            nameValuePairs.add(new BasicNameValuePair("brand", mBrand.idx));
        }

        setRequestInfo("shop/productlist.asp", HttpRequest.HttpMethod.POST, nameValuePairs);
        setRequestInfoCookie(getUserCookie(context));
    }

    @Override
    public String getUserCookie(Context context) {
        return UserSetting.getUserSetting(context, "MemberCookie");
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status) throws JSONException {
        if (result.isResult() && status.getResultType() == ResultType.OK) {
            String contents = result.getContents();

            JSONObject jsonObject = new JSONObject(contents);
            if (jsonObject != null) {
                nextIdx = jsonObject.optInt("skip");
                isLast = JsonParseUtil.parseIsLast(jsonObject);

                if (jsonObject.has("list")) {
                    JSONArray itemArray = jsonObject.getJSONArray("list");
                    int count = itemArray.length();
                    items = new Item[count];
                    for (int i = 0; i < count; i++) {
                        items[i] = new Item(itemArray.getJSONObject(i));
                    }
                }
            }
        }
        // Returns true on every path, including a failed or non-OK reply, in which case items,
        // nextIdx and isLast keep their earlier values.
        return true;
    }
}
