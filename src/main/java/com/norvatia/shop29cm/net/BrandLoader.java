/*
 * Loads one brand's detail page. The constructor posts the brand idx with the member cookie, and
 * parseJSONContents turns a successful response into public fields that the caller reads. The
 * brand itself and the heart flag are always parsed. The store, about and share sections are each
 * read only when their key is present, so an absent section leaves its fields at earlier or
 * default values. After parsing, a content-view event is logged with the brand's Korean name.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.Brand;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.data.Share;
import com.norvatia.shop29cm.util.FacebookLogger;
import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandLoader extends HttpLoader {
    public Brand brand;
    public Share share;
    public boolean isMyHeart;

    public String mIdx;

    public String storeTitle;
    public String storeImageURL;
    public int storeImageHeight;
    /**
     * Stays null when the response has no store or a null store list; otherwise it is sized
     * exactly to the list.
     */
    public ProductCell [] products;
    /**
     * The store's skip value, the offset that BrandProductListMoreLoader takes as nextIdx; it is 0
     * when missing.
     */
    public int storeNextIdx = 0;
    public boolean isLast = false;

    public String aboutText;
    public String aboutLinkTitle;
    public String aboutLinkURL;
    public String aboutImageURL;
    public int aboutImageHeight;

    public BrandLoader(Context c, String idx, LoadFinishListener listener) {
        super(c, listener);

        mIdx = idx;

        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("idx", idx));
        setRequestInfo("brand/brand.asp", HttpRequest.HttpMethod.POST, list);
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

            brand = new Brand(jObj);

            // Any case of "y" counts as a heart; a missing key defaults to "n", which gives false.
            isMyHeart = "y".equalsIgnoreCase(jObj.optString("myheart", "n"));

            // Once store exists, its title, image and image path are required: getString and
            // getJSONObject throw JSONException if any of them is missing.
            if(jObj.has("store")) {
                JSONObject store = jObj.getJSONObject("store");
                storeTitle = store.getString("title");
                JSONObject imageObject  = store.getJSONObject("image");
                storeImageURL = imageObject.getString("path");;
                storeImageHeight = JsonParseUtil.parseImageHeightByRatio(imageObject);
                storeNextIdx = store.optInt("skip");
                isLast = JsonParseUtil.parseIsLast(store);

                if(store.has("list") && !store.isNull("list")) {
                    JSONArray list = store.getJSONArray("list");
                    int productCount = list.length();
                    products = new ProductCell[productCount];
                    for(int i=0;i<productCount;i++) {
                        ProductCell product = new ProductCell(list.getJSONObject(i));
                        products[i] = product;
                    }
                }
            }

            // Once about exists, its text, link title, link url and image path must all be
            // present, or the parse throws.
            if(jObj.has("about")) {
                JSONObject about = jObj.getJSONObject("about");
                aboutText = about.getString("text");
                JSONObject link = about.getJSONObject("link");
                aboutLinkTitle = link.getString("title");
                aboutLinkURL = link.getString("url");

                JSONObject imageObject  = about.getJSONObject("image");
                aboutImageURL = imageObject.getString("path");
                aboutImageHeight = JsonParseUtil.parseImageHeightByRatio(imageObject);
            }

            if (jObj.has("share")) {
                share = new Share(jObj.getJSONObject("share"));
                // Replaces the share link's menu and value1 with "brand" and this idx, whatever
                // the server sent.
                share.contentsLink.menu = "brand";
                share.contentsLink.value1 = mIdx;
            }

            // Runs only when everything above parsed, since an earlier JSONException skips it.
            FacebookLogger.viewdContent(mContext, "brand", mIdx, brand.brandKr);
        }

        return result_;
    }
}
