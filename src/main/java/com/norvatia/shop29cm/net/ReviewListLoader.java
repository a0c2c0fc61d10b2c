/*
 * Requests one page of up to 20 reviews for an idx by POST with the member cookie. It parses the
 * reply into Review objects, paging values and several optional order-related fields. Each
 * optional field is written only when its key is present, so a missing key leaves the value the
 * field already held. The "list" array is required: when an OK reply lacks it, getJSONArray throws
 * JSONException out of parseJSONContents.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.Review;
import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewListLoader extends HttpLoader {

    public Review[] reviews;
    public int skip;
    public boolean isLast;

    public String orderNumber;
    public String optionCode;
    public String deliveryDate;
    public String userSellPrice;
    /**
     * Stays 0 unless the reply has a "reviewer" key.
     */
    public int reviewer;

    public ReviewListLoader(Context context, String idx, LoadFinishListener listener) {
        // An offset of 0 requests the first page without a "skip" parameter.
        this(context, idx, 0, listener);
    }

    public ReviewListLoader(Context context, String idx, int skip, LoadFinishListener listener) {
        super(context, listener);

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("idx", idx));

        // Only positive offsets are sent; 0 or below starts from the beginning.
        if (skip > 0) {
            nameValuePairs.add(new BasicNameValuePair("skip", String.valueOf(skip)));
        }

        // The page size is fixed at 20.
        nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(20)));

        setRequestInfo("shop/reviewlist.asp", HttpRequest.HttpMethod.POST, nameValuePairs);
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
            // optInt gives 0 for a missing "skip", which points back to the start of the list.
            this.skip = jsonObject.optInt("skip");
            this.isLast = JsonParseUtil.parseIsLast(jsonObject);

            if(jsonObject.has("reviewer")){
                // getInt throws JSONException when the value cannot be read as an int, which stops
                // parsing before the list is read.
                this.reviewer = jsonObject.getInt("reviewer");
            }

            if(jsonObject.has("ordernumber")){
                this.orderNumber = jsonObject.getString("ordernumber");
            }

            if(jsonObject.has("optioncode")){
                this.optionCode = jsonObject.getString("optioncode");
            }

            if(jsonObject.has("deliverydate")){
                this.deliveryDate = jsonObject.getString("deliverydate");
            }

            if(jsonObject.has("usersellprice")){
                this.userSellPrice = jsonObject.getString("usersellprice");
            }

            // Unlike the other loaders here, this read is not guarded by has(), so a reply without
            // "list" fails instead of leaving reviews null.
            JSONArray itemArray = jsonObject.getJSONArray("list");
            int count = itemArray.length();
            reviews = new Review[count];

            for (int i=0 ; i<count ; i++){
                reviews[i] = new Review(itemArray.getJSONObject(i));
            }
        }
        return true;
    }
}
