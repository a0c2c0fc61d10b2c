/*
 * Registers a coupon number for the member by POSTing it to mypage/addcoupon.asp with the member
 * cookie.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddCouponLoader extends HttpLoader {

    public AddCouponLoader(Context context, String couponID, LoadFinishListener listener) {
        super(context, listener);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("couponnumber", couponID));

        setRequestInfo("mypage/addcoupon.asp", HttpRequest.HttpMethod.POST, params);
        // Sends only the member cookie, with none of the shopping-bag fallback that AddCartLoader
        // uses.
        setRequestInfoCookie(getUserCookie(context));
    }

    @Override
    public String getUserCookie(Context context) {
        return UserSetting.getUserSetting(context, "MemberCookie");
    }

    /**
     * The reply body is never read, and true is returned for every result, success or not.
     */
    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus resultStates) {
        boolean success = true;
        return success;
    }
}
