/*
 * Submits a product question under the member cookie and does not use the reply content.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 제품 QNA 글 달기
 */

public class AddQNACommentLoader extends HttpLoader {
    /**
     * The email is encoded and sent as data1. The reply-by-email choice goes as data2: "y" when
     * isSendByEmail is true, otherwise "n". The text is encoded too.
     */
    public AddQNACommentLoader(Context context, String productIdx, String email, boolean isSendByEmail, String text, LoadFinishListener listener) {
        super(context, listener);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("productidx", productIdx));
        params.add(new BasicNameValuePair("text", Util.encodingString(text)));
        params.add(new BasicNameValuePair("data1", Util.encodingString(email)));
        params.add(new BasicNameValuePair("data2", isSendByEmail ? "y" : "n"));

        setRequestInfo("shop/addqna.asp", HttpRequest.HttpMethod.POST, params);
        setRequestInfoCookie(getUserCookie(context));
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus resultStates) {
        // Nothing is read from the reply, and true is returned for success and failure alike.
        if (result.isResult() && resultStates.getResultType() == ResultType.OK) {
        }
        return true;
    }

    @Override
    public String getUserCookie(Context context) {
        return UserSetting.getUserSetting(context, "MemberCookie");
    }
}
