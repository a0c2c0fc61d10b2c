/*
 * Fetches the detail of one product with a GET request and parses it into a Product plus skip,
 * limit and isLast values. The fourth argument to setRequestInfo is false for logged-in users and
 * takes the application-wide API cache setting for guests. The member cookie is attached in both
 * cases. On an OK reply, parsing also reports a product view with the product's title and price to
 * the Facebook logger.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.Shop29CMApplication;
import com.norvatia.shop29cm.data.Product;
import com.norvatia.shop29cm.util.FacebookLogger;
import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductLoader extends HttpLoader {

    public Product product;
    public int skip;
    public int limit;
    public boolean isLast;
    public String mProductIdx;

    public ProductLoader(Context context, String productIdx, LoadFinishListener listener) {
        super(context, listener);

        mProductIdx = productIdx;

        // idx 상품 인덱스

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("idx", productIdx));

        // The login check happens once, at construction, so logging in or out afterwards does not
        // change how this loader's request is set up.
        if (UserSetting.isLogged(context)) {
            setRequestInfo("shop/product.asp", HttpRequest.HttpMethod.GET, nameValuePairs, false);
        } else {
            setRequestInfo("shop/product.asp", HttpRequest.HttpMethod.GET, nameValuePairs, Shop29CMApplication.ApplicationKeeper.getApplication().getAPICacheUsing());
        }

        setRequestInfoCookie(getUserCookie(context));
    }

    @Override
    public String getUserCookie(Context context) {
        return UserSetting.getUserSetting(context, "MemberCookie");
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status) throws JSONException  {
        if (result.isResult() && status.getResultType() == ResultType.OK) {
            String contents = result.getContents();

            JSONObject jsonObject = new JSONObject(contents);
            product = new Product(jsonObject);
            // optInt yields 0 for an absent "skip" or "limit", so both stay 0 when the reply
            // carries no paging data.
            skip = jsonObject.optInt("skip");
            limit = jsonObject.optInt("limit");
            isLast = JsonParseUtil.parseIsLast(jsonObject);

            // Runs after product is built, so the title and price come from this reply; a failed
            // or non-OK result skips both parsing and logging.
            FacebookLogger.viewdProduct(mContext, mProductIdx, product.productItem.title, product.productItem.getPrice());
        }
        return true;
    }
}
