package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.Brand;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 찜한 상품, 애장 브랜드 목록을 가져오기위해 사용합니다.
 */
public class HeartListLoader extends HttpLoader {

    /** 찜한 상품 */
    public ProductCell[] products;
    
    /** 애장 브랜드 */
    public Brand[] brands;
    
    /** 결과가 마지막인지 아닌지 */
    public boolean isLast;
    
    /** 다음을 호출하기 위해서 필요한 값 */
    public int nextIdx;
    
    /** 그룹(상품, 브랜드) */
    public String mGroup;

    
    /**
     * 처음부터 읽어오기 위한 용도로 사용합니다.
     * @param context 모문맥
     * @param group  그룹
     * @param listener 받아오기 완료후 콜백 시킬 리스너
     */
    public HeartListLoader(Context context, String group, LoadFinishListener listener) {
        this(context, group, 0, listener);
    }
    
    /**
     * @param context 모문맥
     * @param group  그룹
     * @param nextIdx 다음을 호출하기 위해서 필요한 값
     * @param listener 받아오기 완료후 콜백 시킬 리스너
     */
    public HeartListLoader(Context context, String group, int nextIdx, LoadFinishListener listener) {
        super(context, listener);
       
        mGroup = group;
        this.nextIdx = nextIdx;
        
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        {
            params.add(new BasicNameValuePair("group", group));
            
            // Zero, the value the short constructor passes, means reading from the start.
            if (nextIdx > 0) {
                params.add(new BasicNameValuePair("skip", String.valueOf(nextIdx)));
            }
        }
        
        setRequestInfo("mypage/heartlist.asp", HttpRequest.HttpMethod.POST, params);
        
        String cookie = getUserCookie(context);
        setRequestInfoCookie(cookie);
    }
    
    @Override
    public String getUserCookie(Context context) {
        return UserSetting.getUserSetting(context, "MemberCookie");
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status) throws JSONException {
        if (!result.isResult() || status.getResultType() != ResultType.OK) {
            return true;
        }
        
        String content = result.getContents();
        JSONObject jo = new JSONObject(content);
        
        // Holds the offset for the next request; it is zero when the response has no "skip".
        nextIdx = jo.optInt("skip");
        isLast = JsonParseUtil.parseIsLast(jo);

        // 상품
        if ("0".equals(mGroup)) {
            if (jo.has("list")) {
                JSONArray jsonArray = jo.getJSONArray("list");
                int count = jsonArray.length();
                
                products = new ProductCell[count];
                for (int i = 0; i < count; i++) {
                    products[i] = new ProductCell(jsonArray.getJSONObject(i));
                }
            }
        
        // 브랜드
        } else {
            if (jo.has("list")) {
                JSONArray jsonArray = jo.getJSONArray("list");
                int count = jsonArray.length();
                
                brands = new Brand[count];
                for (int i = 0; i < count; i++) {
                    brands[i] = new Brand(jsonArray.getJSONObject(i));
                }
            }
        }
        
        return true;
    }

}
