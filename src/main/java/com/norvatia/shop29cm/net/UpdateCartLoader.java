/*
 * Sends one cart line change (product idx, quantity, old and new option code, message) as a POST
 * to order/updatecart.asp and reads back the refreshed cart. The constructor queues the request
 * with the cookie chosen by getUserCookie, and parseJSONContents later fills the public fields
 * from the response so the listener's caller can read them.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.Cart;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCartLoader extends HttpLoader {

    public String class29CM;

    public String idx, optioncode, message;
    public int count;

    public int totalCount;
    public String totalProductPrice, mileage, delivery, totalPrice;
    public List<Cart> listCart;

    public UpdateCartLoader(Context context, String idx, int count, String prevoptioncode, String optioncode, String message, LoadFinishListener loadFinishListener) {
        super(context, loadFinishListener);

        // An empty previous option code is sent as "0000"; a null one is not replaced and goes
        // through as is.
        if ("".equals(prevoptioncode)) prevoptioncode = "0000";

        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("idx", idx));
        postParams.add(new BasicNameValuePair("count", String.valueOf(count)));
        postParams.add(new BasicNameValuePair("prevoptioncode", prevoptioncode));
        // The new option code is left out of the request entirely when it is null or empty, rather
        // than sent blank.
        if(optioncode != null && !"".equals(optioncode)) postParams.add(new BasicNameValuePair("optioncode", optioncode));
        postParams.add(new BasicNameValuePair("message", Util.encodingString(message)));

        setRequestInfo("order/updatecart.asp", HttpRequest.HttpMethod.POST, postParams);
        setRequestInfoCookie(getUserCookie(context));
    }

    @Override
    public String getUserCookie(Context context) {
        String userCookie = UserSetting.getUserSetting(context, "MemberCookie");
        // The member cookie is used when set; only when that setting is empty does the request
        // fall back to the shopping bag cookie.
        if ("".equals(userCookie)) userCookie = UserSetting.getUserSetting(context, "ShoppingbagCookie");
        return userCookie;
    }


    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status) throws JSONException {
        if (result.isResult() && status.getResultType() == HttpLoader.ResultType.OK) {
            JSONObject jsonObject = new JSONObject(result.getContents());
            // "class" is read with getString, so a successful response without it throws
            // JSONException out of this method.
            this.class29CM = jsonObject.getString("class");

            // Totals are optional: when "totalorder" is absent the total fields keep their earlier
            // values, null or 0 on a fresh loader.
            if (jsonObject.has("totalorder")) {
                JSONObject totalOrderObj = jsonObject.getJSONObject("totalorder");
                this.totalCount = totalOrderObj.getInt("count");
                this.totalProductPrice = totalOrderObj.getString("price");
                this.mileage = totalOrderObj.getString("mileage");
                this.delivery = totalOrderObj.getString("delivery");
                this.totalPrice = totalOrderObj.getString("totalprice");
            }

            // Each successful parse replaces listCart with a new list, empty if "cart" is missing;
            // a failed result leaves it untouched, so it stays null until a parse succeeds.
            listCart = new ArrayList<Cart>();
            if (jsonObject.has("cart")) {
                JSONArray arrays = jsonObject.getJSONArray("cart");
                int c = arrays.length();
                for (int idx = 0; idx < c; idx++) {
                    Cart item = new Cart(arrays.getJSONObject(idx));
                    listCart.add(item);
                }
            }

        }
        return true;
    }

}
