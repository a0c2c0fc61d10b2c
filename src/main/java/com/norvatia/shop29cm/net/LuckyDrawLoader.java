/*
 * Submits a lucky-draw entry for item idx with the entrant's name, phone number, address and
 * email. Each value except idx is encoded by Util.encodingString and sent by POST. The member
 * cookie stored by LoginLoader goes with the request.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.net.HttpRequest.HttpMethod;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 응모하기
 */
public class LuckyDrawLoader extends HttpLoader {

  public LuckyDrawLoader(Context context, String idx, String name, String tellNo, String address, String email, LoadFinishListener listener) {

    super(context, listener);

    ArrayList<NameValuePair> params = new ArrayList<>();
    params.add(new BasicNameValuePair("idx", idx));
    params.add(new BasicNameValuePair("data1", Util.encodingString(name)));
    params.add(new BasicNameValuePair("data2", Util.encodingString(tellNo)));
    params.add(new BasicNameValuePair("data3", Util.encodingString(address)));
    params.add(new BasicNameValuePair("data4", Util.encodingString(email)));

    setRequestInfo("pt/addlucky.asp", HttpMethod.POST, params);

    // The cookie is read once at construction, so a login after this loader is created is not
    // reflected.
    setRequestInfoCookie(getUserCookie(context));

  }

  @Override
  public String getUserCookie(Context context) {
    // Reads the same setting as the inherited method.
    return UserSetting.getUserSetting(context, "MemberCookie");
  }

  @Override
  public boolean parseJSONContents(HttpResult result, APIStatus status) {

    return true;
  }
}
