/*
 * Sends a POST asking the server to clear every heart in one group (product or brand) for the
 * member identified by the stored cookie. The reply body is never read. Unlike SetHeartLoader, no
 * local heart map is changed here.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RemoveAllHeartLoader extends HttpLoader {

    public int group;

    public RemoveAllHeartLoader(Context context, int group, LoadFinishListener listener) {
        super(context, listener);

        this.group = group;
        // group 상품, 브랜드 구분코드 (0:상품 1:브랜드)

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("group", String.valueOf(group)));

        setRequestInfo("mypage/removeallheart.asp", HttpRequest.HttpMethod.POST, nameValuePairs);
        setRequestInfoCookie(getUserCookie(context));
    }

    @Override
    public String getUserCookie(Context context) {
        return UserSetting.getUserSetting(context, "MemberCookie");
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status) {
        // Returns true without looking at the result or status, so a refused request looks the
        // same as a successful one from here.
        return true;
    }
}
