/*
 * Loads the shopping-bag contents and order totals with a POST request that carries no parameters.
 * It uses the member cookie or, when that is empty, the shopping-bag cookie. parseJSONContents
 * reads an optional class string, an optional totalorder block and the cart array into public
 * fields.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.Cart;
import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartListLoader extends HttpLoader {
    public List<Cart> listCart;

    /**
     * Totals taken from totalorder. optInt yields 0 for any missing entry, and when totalorder
     * itself is absent these fields keep their earlier values.
     */
    public int totalCount;
    public int totalProductPrice;
    public int mileage;
    public int delivery;
    public int totalPrice;

    public String class29CM;

    public CartListLoader(Context c, LoadFinishListener listener) {
        super(c, listener);

        setRequestInfo("order/cartlist.asp", HttpRequest.HttpMethod.POST, null);
        setRequestInfoCookie(getUserCookie(c));
    }

    @Override
    public String getUserCookie(Context context) {
        String cookie = UserSetting.getUserSetting(context, "MemberCookie");
        // Same fallback as CartCountLoader: the shopping-bag cookie is used only when the member
        // cookie is empty.
        if("".equals(cookie)) {
            cookie = UserSetting.getUserSetting(context, "ShoppingbagCookie");
        }
        return cookie;
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status)
            throws JSONException {
        boolean result_ = true;

        if (result.isResult() && status.getResultType() == ResultType.OK) {
            String jsonResult = result.getContents();
            JSONObject jObj = new JSONObject(jsonResult);

            if(jObj.has("class")) {
                class29CM = jObj.getString("class");
            }

            if(jObj.has("totalorder")) {
                JSONObject totalOrder = jObj.getJSONObject("totalorder");
                totalCount = totalOrder.optInt("count");
                totalProductPrice = totalOrder.optInt("price");
                mileage = totalOrder.optInt("mileage");
                delivery = totalOrder.optInt("delivery");
                totalPrice = totalOrder.optInt("totalprice");
            }

            // Recreated on every successful parse, so it is empty rather than null when the
            // response has no cart array.
            listCart = new ArrayList<Cart>();
            if(jObj.has("cart")) {
                JSONArray list = jObj.getJSONArray("cart");
                int cartCount = list.length();
                for(int i=0;i<cartCount;i++) {
                    listCart.add(new Cart(list.getJSONObject(i)));
                }
            }
        }

        return result_;
    }
}
