/*
 * Posts the user's setting flags to setting/updatesetting.asp as y/n form fields, sent with the
 * member cookie; the response is not stored in any field.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateSettingLoader extends HttpLoader {

    public boolean isSelectedPT, isSelectedSpecialOrder, isSelectedETC;
    public String currentVersion;

    public UpdateSettingLoader(Context context, boolean isPT, boolean isSpecialOrder, boolean isStylebook, boolean isETC, LoadFinishListener loadFinishListener) {
        super(context, loadFinishListener);

        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        // Each chosen boolean is sent as the string "y" when true and "n" when false.
        postParams.add(new BasicNameValuePair("pt", isPT ? "y" : "n"));
        postParams.add(new BasicNameValuePair("specialorder", isSpecialOrder ? "y" : "n"));
        postParams.add(new BasicNameValuePair("stylebook", "n" ));
        postParams.add(new BasicNameValuePair("event", "n"));
        postParams.add(new BasicNameValuePair("etc", isETC ? "y" : "n"));

        setRequestInfo("setting/updatesetting.asp", HttpRequest.HttpMethod.POST, postParams);
        setRequestInfoCookie(getUserCookie(context));
    }

    @Override
    public String getUserCookie(Context context) {
        // Only the member cookie is used here; unlike UpdateCartLoader there is no fallback to the
        // shopping bag cookie.
        return UserSetting.getUserSetting(context, "MemberCookie");
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status) {
        if (result.isResult() && status.getResultType() == HttpLoader.ResultType.OK) {
        }
        return true;
    }

}
