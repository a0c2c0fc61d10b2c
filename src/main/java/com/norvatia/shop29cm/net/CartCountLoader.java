/*
 * Fetches the number of items in the shopping bag with a GET request, identifying the shopper by
 * the member cookie or, failing that, by the shopping-bag cookie.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.util.UserSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class CartCountLoader extends HttpLoader {

    public int mCartCount = 0;

    public CartCountLoader(Context c, LoadFinishListener listener) {
        super(c, listener);

        setRequestInfo("mypage/cartcount.asp", HttpRequest.HttpMethod.GET, null);
        setRequestInfoCookie(getUserCookie(c));
    }

    @Override
    public String getUserCookie(Context context) {
        String cookie = UserSetting.getUserSetting(context, "MemberCookie");
        // Falls back to the shopping-bag cookie only when the member cookie is empty.
        if("".equals(cookie)) {
            cookie = UserSetting.getUserSetting(context, "ShoppingbagCookie");
        }
        return cookie;
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status)
            throws JSONException {
        // Starts false and becomes true only after a count is read. A missing cartcount throws
        // before that, and mCartCount then keeps 0 or its last value.
        boolean result_ = false;

        if (result.isResult() && status.getResultType() == ResultType.OK) {
            String jsonResult = result.getContents();
            JSONObject jObj = new JSONObject(jsonResult);

            mCartCount = jObj.getInt("cartcount");
            result_ = true;
        }

        return result_;
    }
}
