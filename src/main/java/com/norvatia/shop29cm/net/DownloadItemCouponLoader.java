/*
 * Posts one idx, with the member cookie, to the item coupon download endpoint. Nothing from the
 * response is parsed, because parseJSONContents returns true unconditionally.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DownloadItemCouponLoader extends HttpLoader {

    public DownloadItemCouponLoader(Context context, String idx, LoadFinishListener listener) {
        super(context, listener);

        ArrayList<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
        listNameValuePair.add(new BasicNameValuePair("idx", idx));
        setRequestInfo(ConstantInfo.SUB_URL_DOWNLOAD_ITEM_COUPON, HttpRequest.HttpMethod.POST, listNameValuePair);
        setRequestInfoCookie(getUserCookie(context));
    }

    @Override
    public String getUserCookie(Context context) {
        return UserSetting.getUserSetting(context, "MemberCookie");
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus apiStatus) {
        return true;
    }
}
