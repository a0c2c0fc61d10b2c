/*
 * Removes a set of products from the cart and reads back the updated cart. The constructor
 * serializes each product's id, option code and count into a JSON array, posted as "list". It uses
 * the member cookie, or the shopping-bag cookie when that is empty. parseJSONContents then fills
 * the order totals and the remaining cart rows.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.Cart;
import com.norvatia.shop29cm.data.Product;
import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCartLoader extends HttpLoader {
    public List<Cart> listCart;
    public String totalProductPrice, totalPrice, delivery, mileage;
    public int totalCount;
    /**
     * The caller's list itself, not a copy, kept on the loader next to the parsed response.
     */
    public List<Product> products;

    public DeleteCartLoader(Context context, List<Product> products, LoadFinishListener listener) {
        super(context, listener);
        this.products = products;
        try {
            JSONArray jsonArray = new JSONArray();
            for (Product p : products) {
                JSONObject productJson = new JSONObject();
                // A product with orderCount 2 contributes {"idx":…, "optioncode":…, "count":2}.
                // All products go into one request.
                productJson.put("idx", p.productItem.id);
                productJson.put("optioncode", p.orderOptionCode);
                productJson.put("count", p.orderCount);
                jsonArray.put(productJson);
            }
            ArrayList<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
            listNameValuePair.add(new BasicNameValuePair("list", jsonArray.toString()));
            setRequestInfo(ConstantInfo.SUB_URL_DELETE_CART, HttpRequest.HttpMethod.POST, listNameValuePair);
            setRequestInfoCookie(getUserCookie(context));
        } catch (JSONException e) {
        }
    }

    @Override
    public String getUserCookie(Context context) {
        String cookie = UserSetting.getUserSetting(context, "MemberCookie");
        // Falls back only on an exact empty string. A null member cookie is returned as null.
        if ("".equals(cookie)) {
            cookie = UserSetting.getUserSetting(context, "ShoppingbagCookie");
        }
        return cookie;
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus apiStatus) throws JSONException {
        if(result.isResult() && apiStatus.getResultType() == ResultType.OK) {
            String content = result.getContents();
            JSONObject json = new JSONObject(content);

            // The totals are copied only when "totalorder" is present; otherwise they keep their
            // earlier values.
            if (json.has("totalorder")) {
                JSONObject totalorderJO = json.getJSONObject("totalorder");
                totalCount = totalorderJO.getInt("count");
                totalProductPrice = totalorderJO.getString("price");
                mileage = totalorderJO.getString("mileage");
                delivery = totalorderJO.getString("delivery");
                totalPrice = totalorderJO.getString("totalprice");
            }

            // Recreated on every OK response. listCart is therefore an empty list, not null, when
            // "cart" is missing. It is null only while no OK response has been parsed.
            listCart = new ArrayList<Cart>();
            if (json.has("cart")) {
                JSONArray listJA = json.getJSONArray("cart");
                int length = listJA.length();
                for (int i=0; i < length; i++) {
                    listCart.add(new Cart(listJA.getJSONObject(i)));
                }
            }
        }

        return true;
    }
}
