/*
 * Sends a product review, either as an edit of an existing review or as a new review tied to an
 * order, with optional photos packed into a JSON array string. The edit constructor posts to
 * shop/updatereview.asp. The order constructor posts to shop/addreview.asp and keeps the product
 * index, title and rating so that parseJSONContents can log the rating after a successful add.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.ImageItem;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.FacebookLogger;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 후기 달기
 */

public class AddReviewCommentLoader extends HttpLoader {

    /**
     * Set only by the second constructor; after the edit constructor they remain null, null and 0.
     */
    private String mIdx;
    private String mTitle;
    private int mRating;

    /**
     * Edits the review identified by reviewIdx. It sends idx, and none of the order, option,
     * delivery or price fields that the order constructor sends.
     */
    public AddReviewCommentLoader(Context context, String productIdx, String reviewIdx, String text, int rating, ImageItem[] data, LoadFinishListener listener) {
        super(context, listener);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("productidx", productIdx));
        params.add(new BasicNameValuePair("idx", reviewIdx));
        params.add(new BasicNameValuePair("text", Util.encodingString(text)));
        params.add(new BasicNameValuePair("rating", String.valueOf(rating)));

        // For a null or empty array the image parameter is left out entirely rather than sent as
        // "[]".
        if (data != null && data.length > 0) {
            params.add(new BasicNameValuePair(ApiConst.IMAGE, getImagesParam(data)));
        }

        setRequestInfo("shop/updatereview.asp", HttpRequest.HttpMethod.POST, params);
        setRequestInfoCookie(getUserCookie(context));
    }

    public AddReviewCommentLoader(Context context, String orderNumber, String optioncode, String deliveryDate, String sellprice,
                                  String productIdx, String productTitle, String text, int rating, ImageItem[] data, LoadFinishListener listener) {
        super(context, listener);

        mIdx = productIdx;
        mTitle = productTitle;
        mRating = rating;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("productidx", productIdx));
        params.add(new BasicNameValuePair("text", Util.encodingString(text)));
        params.add(new BasicNameValuePair("rating", String.valueOf(rating)));

        if (data != null && data.length > 0) {
            params.add(new BasicNameValuePair(ApiConst.IMAGE, getImagesParam(data)));
        }

        params.add(new BasicNameValuePair("ordernumber", orderNumber));
        params.add(new BasicNameValuePair("optioncode", optioncode));
        params.add(new BasicNameValuePair("deliverydate", deliveryDate));
        params.add(new BasicNameValuePair("usersellprice", sellprice));

        setRequestInfo("shop/addreview.asp", HttpRequest.HttpMethod.POST, params);
        setRequestInfoCookie(getUserCookie(context));
    }

    /**
     * Each item adds its own JSONObject. An item whose getJSONObject throws is logged and skipped,
     * so three items with one failure give a two-element array, and a null array yields "[]".
     */
    public String getImagesParam(ImageItem[] data) {
        JSONArray array = new JSONArray();
        if (data != null) {
            for(ImageItem item : data) {
                try {
                    JSONObject jsonObject = item.getJSONObject();
                    array.put(jsonObject);

                } catch (JSONException e) {
                    DebugLog.error("getImagesParam [JSONException] " + e.getMessage());
                }
            }
        }

        DebugLog.data("getImagesParam " + array.toString());
        return array.toString();
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus resultStates) {
        if (result.isResult() && resultStates.getResultType() == ResultType.OK) {
            // The rating is logged only when mUrl equals the path the order constructor passes to
            // setRequestInfo, so edits never reach FacebookLogger.addRate.
            if ("shop/addreview.asp".equals(mUrl)) {
                FacebookLogger.addRate(mContext, mIdx, mTitle, mRating);
            }
        }
        return true;
    }

    @Override
    public String getUserCookie(Context context) {
        return UserSetting.getUserSetting(context, "MemberCookie");
    }
}
