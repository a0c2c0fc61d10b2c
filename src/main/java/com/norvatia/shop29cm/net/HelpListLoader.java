/*
 * Fetches the customer-centre FAQ with a POST that has no parameters. It copies the phone number,
 * email, opening-hours lines and FAQ entries into public fields, which the caller reads once the
 * listener fires.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.Help;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 고객센터 자주 찾는 질문 목록을 가져오기위해 사용합니다.
 */
public class HelpListLoader extends HttpLoader {

    /** 목록 */
    public Help[] helps;
    
    /** 전화번호 */
    public String phone;
    
    /** 이메일 */
    public String email;
    
    /** 시간 */
    public String[] hours;
    

    
    /**
     * @param context 모문맥
     * @param listener 받아오기 완료후 콜백 시킬 리스너
     */
    public HelpListLoader(Context context, LoadFinishListener listener) {
        super(context, listener);

        setRequestInfo("cscenter/help.asp", HttpRequest.HttpMethod.POST, null);
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status) throws JSONException {
        if (!result.isResult() || status.getResultType() != ResultType.OK) {
            // On failure all four fields stay null.
            return true;
        }
        
        String content = result.getContents();
        JSONObject jo = new JSONObject(content);
        
        // Every key is read with a get method rather than opt, so a missing phone, email, hours or
        // faq throws JSONException out of this method, and the fields after it stay unset.
        phone = jo.getString("phone");
        email = jo.getString("email");
        
        JSONArray subJA = jo.getJSONArray("hours");
        int count = subJA.length();
        hours = new String[count];
        for (int i = 0; i < count; i++) {
            hours[i] = subJA.getString(i);
        }        
        
        // count is reused for the FAQ array after sizing hours.
        JSONArray ja = jo.getJSONArray("faq");
        count = ja.length();
        helps = new Help[count];
        for (int i = 0; i < count; i++) {
            helps[i] = new Help(ja.getJSONObject(i));
        }
        
        return true;
    }

}
