/*
 * Builds a POST request for one page of an event's comments, then turns the JSON reply into paging
 * values and an array of Review objects. The constructor sets the path, the parameters and the
 * stored MemberCookie value. After the listener fires, parseJSONContents has filled skip, limit,
 * isLast and comments for the caller to read.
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

/**
 * 이벤트 코멘트 목록을 받아오기위해 사용합니다. 
 */
public class EventCommentListLoader extends HttpLoader {
    
    /** 다음을 호출하기 위해 필요한 값 */
    public int skip;
    
    /** 제한 */
    public int limit;
    
    /** 결과가 마지막인지 아닌지 */
    public boolean isLast;
    
    /** 코멘트 리스트 */
    public Review[] comments;

    
    
    /**
     * 이벤트 코멘트 목록을 받아오기위해 사용합니다. 
     * @param context 모문맥
     * @param eventIdx 이벤트 아이디 
     * @param nextIdx 다음을 호출하기 위해 필요한 값
     * @param listener 받아오기 완료후 콜백 시킬 리스너
     */
    public EventCommentListLoader(Context context, String eventIdx, int nextIdx, LoadFinishListener listener) {
        super(context, listener);

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        {
            params.add(new BasicNameValuePair("eventidx", eventIdx));
            
            // A nextIdx of zero or less adds no skip, so the first request carries only eventidx
            // and limit. A positive value, such as a skip read from an earlier response, is sent
            // as is.
            if (nextIdx > 0) {
                params.add(new BasicNameValuePair("skip", String.valueOf(nextIdx)));
            }
            
            // The page size sent is always 20. The limit field is only read back from the
            // response.
            params.add(new BasicNameValuePair("limit", String.valueOf(20)));
        }
        
        setRequestInfo("event/eventcommentlist.asp", HttpRequest.HttpMethod.POST, params);
        
        
        String cookie = getUserCookie(context);
        setRequestInfoCookie(cookie);
    }
    
    @Override
    public String getUserCookie(Context context) {
        return UserSetting.getUserSetting(context, "MemberCookie");
    }
    
    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status) throws JSONException {
        // A failed request or a non-OK status returns true without touching any field. Then
        // comments stays null, and skip, limit and isLast keep their earlier values, which are 0
        // and false on a new loader.
        if (!result.isResult() || status.getResultType() != ResultType.OK) {
            return true;
        }
        
        String content = result.getContents();
        JSONObject jo = new JSONObject(content);
        
        // optInt gives 0 when skip or limit is missing, so passing that skip into a new loader
        // builds a first-page request.
        skip = jo.optInt("skip");
        limit = jo.optInt("limit");
        isLast = JsonParseUtil.parseIsLast(jo);
        
        // Without a list key, comments stays null; an empty list gives a zero-length array.
        if (jo.has("list")) {
            JSONArray jsonArray = jo.getJSONArray("list");
            int count = jsonArray.length();
            
            comments = new Review[count];
            for (int i = 0; i < count; i++) {
                comments[i] = new Review(jsonArray.getJSONObject(i));
            }
        }
        
        return true;
    }

}
