package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.Shop29CMApplication;
import com.norvatia.shop29cm.data.Event;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이벤트 아이템 리스트를 가져오기위해 사용합니다.
 */
public class EventListLoader extends HttpLoader {
    
    /** 이벤트 */
    public Event[] events;
    
    /** 다음을 호출하기위한 값 */
    public int nextIdx;
    
    /** 결과가 마지막인지 아닌지 */
    public boolean isLast;

    /** 이벤트 그룹 */
    public String mGroupIdx;

    
    
    /**
     * 처음부터 이벤트 아이템 리스트를 가져오기위해 사용합니다.
     * @param context 모문맥
     * @param groupIdx  이벤트 그룹
     * @param listener 받아오기 완료후 콜백 시킬 리스너
     */
    public EventListLoader(Context context, String groupIdx, LoadFinishListener listener) {
        this(context, groupIdx, 0, listener);
    }
    
    /**
     * 다음부터 이벤트 아이템 리스트를 가져오기위해 사용합니다.
     * @param context 모문맥
     * @param groupIdx  이벤트 그룹
     * @param nextIdx 다음을 호출하기 위해 필요한 값
     * @param listener 받아오기 완료후 콜백 시킬 리스너
     */
    public EventListLoader(Context context, String groupIdx, int nextIdx, LoadFinishListener listener) {
        super(context, listener);

        // Kept so callers know which offset this request used until parsing replaces it with the
        // server's next skip.
        this.nextIdx = nextIdx;
        mGroupIdx = groupIdx;
        
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        {
            params.add(new BasicNameValuePair("group", groupIdx));
            
            // Zero, the value the short constructor passes, means the first page, so no skip is
            // sent.
            if (nextIdx > 0) {
                params.add(new BasicNameValuePair("skip", String.valueOf(nextIdx)));
            }
        }

        // Unlike the comment loaders this request is GET, sends no cookie and may be cached when
        // the application enables API caching.
        setRequestInfo("event/eventlist.asp", HttpRequest.HttpMethod.GET, params, Shop29CMApplication.ApplicationKeeper.getApplication().getAPICacheUsing());
    }
        
    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status) throws JSONException {
        // On failure events stays null and nextIdx keeps the value passed in.
        if (!result.isResult() || status.getResultType() != ResultType.OK) {
            return true;
        }
        
        String content = result.getContents();
        JSONObject jo = new JSONObject(content);
        
        // After a successful parse nextIdx holds the offset to pass to the next request, which is
        // zero if the response has no "skip".
        nextIdx = jo.optInt("skip");
        isLast = JsonParseUtil.parseIsLast(jo);
        
        // A missing "list" leaves events null, not empty.
        if (jo.has("list")) {
            JSONArray jsonArray = jo.getJSONArray("list");
            int count = jsonArray.length();
            
            events = new Event[count];
            for (int i = 0; i < count; i++) {
                events[i] = new Event(jsonArray.getJSONObject(i));
            }
        }
        
        return true;
    }

}
