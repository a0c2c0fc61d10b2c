/*
 * Requests the settings endpoint with a POST that has no parameters and carries the stored member
 * cookie. It then copies the push-menu switches and the advertised Android version from the JSON
 * reply into public fields, which the listener reads. A field keeps its previous value when the
 * reply is not OK or lacks the matching key.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.util.ParsingUtil;
import com.norvatia.shop29cm.util.UserSetting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 설정 정보를 가져오는 로더
 *
 */
public class SettingLoader extends HttpLoader {
    /**
     * Set only when the reply contains "version_and"; otherwise it stays null or keeps the value
     * from an earlier parse.
     */
    public String currentVersion;
    public boolean isSelectedPT;
    public boolean isSelectedSpecialOrder;
    public boolean isSelectedETC;
    public boolean isSelectedEvent;
    public boolean isSelectedStyleBook;

    public SettingLoader(Context context, LoadFinishListener loadFinishListener) {
        super(context, loadFinishListener);

        setRequestInfo("setting/setting.asp",
                HttpRequest.HttpMethod.POST,
                null);
        setRequestInfoCookie(getUserCookie(context));
    }

    @Override
    public String getUserCookie(Context context) {
        return UserSetting.getUserSetting(context, "MemberCookie");
    }

    @Override
    public boolean parseJSONContents(HttpResult httpResult, APIStatus apiStatus) throws JSONException {
        if (httpResult.isResult() && apiStatus.getResultType() == ResultType.OK) {
            String result = httpResult.getContents();
            JSONObject json = new JSONObject(result);

            if (json.has("pushmenu")) {
                JSONObject pushmeneJson = json.getJSONObject("pushmenu");

                // Only the exact lowercase string "y" turns a switch on; any other value returned
                // by ParsingUtil.parseString leaves it false.
                isSelectedPT = "y".equals(ParsingUtil.parseString(pushmeneJson, "pt"));
                isSelectedSpecialOrder = "y".equals(ParsingUtil.parseString(pushmeneJson, "specialorder"));
                isSelectedETC = "y".equals(ParsingUtil.parseString(pushmeneJson, "etc"));
            }

            if (json.has("version_and")) {
                currentVersion = json.getString("version_and");
            }
        }

        // Returns true even when the request failed or parsing was skipped, so failure cannot be
        // read from this return value.
        return true;
    }
}
