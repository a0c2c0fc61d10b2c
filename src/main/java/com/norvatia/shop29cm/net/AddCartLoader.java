/*
 * Sends an add-to-cart POST for one product option. On a successful reply it records the new cart
 * count and logs the addition through FacebookLogger. The constructor stores the fields and sets
 * the parameters and cookie, and parseJSONContents later reads those stored fields for the log
 * entry.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.FacebookLogger;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 장바구니 담기
 */

public class AddCartLoader extends HttpLoader {
    public int cartCount;
    public int count;
    public String idx;
    public String title;
    public String optioncode;
    public String message;
    public int price = 0;

    public AddCartLoader(Context context, String idx, String title, int count, int price, String optioncode, String msg, LoadFinishListener listener) {
        super(context, listener);
        // An empty option code becomes "0000" in both the request and the logged label. A null one
        // stays null, since "".equals(null) is false.
        if ("".equals(optioncode)) {
            optioncode = "0000";
        }

        this.idx = idx;
        this.title = title;
        this.count = count;
        this.optioncode = optioncode;
        this.message = msg;
        this.price = price;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("idx", idx));
        params.add(new BasicNameValuePair("count", String.valueOf(count)));
        params.add(new BasicNameValuePair("optioncode", optioncode));
        // Only the request copy of the message is encoded; the message field keeps the raw text
        // for the log label.
        params.add(new BasicNameValuePair("message", Util.encodingString(msg)));

        setRequestInfo("order/addcart.asp", HttpRequest.HttpMethod.POST, params);
        setRequestInfoCookie(getUserCookie(context));
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus resultStates) throws JSONException {
        DebugLog.data(result.getContents());

        if (result.isResult() && resultStates.getResultType() == ResultType.OK) {
            String responseText = result.getContents();
            JSONObject rootObejct = new JSONObject(responseText);

            // getInt throws JSONException when cartcount is missing, which also skips the log call
            // below.
            cartCount = rootObejct.getInt("cartcount");

            // The logged value is unit price times quantity; for example, price 12000 and count 3
            // give 36000.
            FacebookLogger.addToCart(mContext, idx, count, title + " [" + optioncode + "] " + message, price * count);
        }
        return true;
    }


    @Override
    public String getUserCookie(Context context) {
        String cookie = UserSetting.getUserSetting(context, "MemberCookie");
        // Falls back to the shopping-bag cookie only when the member cookie is the empty string.
        if ("".equals(cookie)) {
            cookie = UserSetting.getUserSetting(context, "ShoppingbagCookie");
        }
        return cookie;
    }
}
