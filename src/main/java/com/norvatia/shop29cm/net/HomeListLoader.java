/*
 * Fetches home-screen data with a GET that may use the API cache and carries the member cookie. It
 * then parses two popups, the footer settings and the category list. Footer alignment and side
 * margin go into static HomeModel fields, while the two footer text arrays are passed into each
 * HomeModel built from list. The footer therefore has to be parsed before the list loop.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.Shop29CMApplication;
import com.norvatia.shop29cm.activity.home.HomeModel;
import com.norvatia.shop29cm.data.Popup;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 홈화면의 정보들을 가져오기위해 사용합니다.
 */
public class HomeListLoader extends HttpLoader {

	/** 대분류, 중분류, 이벤트, 공지사항 */
	public final ArrayList<HomeModel> categoryList = new ArrayList<HomeModel>();
	
	/** 일반 팝업 */
	public Popup popup;
	
	/** 첫실행 팝업 */
	public Popup firstPopup;

	
	
	/**
	 * @param context 모문맥
	 * @param listener 받아오기 완료후 콜백 시킬 리스너
	 */
	public HomeListLoader(Context context, LoadFinishListener listener) {
		super(context, listener);
	
        // Whether the API cache is used is read from the application when the loader is built.
        setRequestInfo("home/home.asp", HttpRequest.HttpMethod.GET, null, Shop29CMApplication.ApplicationKeeper.getApplication().getAPICacheUsing());
        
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
            // On failure the popups stay null and categoryList stays empty.
            return true;
        }
        
        String content = result.getContents();
        JSONObject jo = new JSONObject(content);
        
        
        // 일반 팝업
        {
            if (jo.has("normalpopup")) {
                popup = new Popup(jo.getJSONObject("normalpopup"));
            }
        }
        
        // 첫 실행시 팝업
        {
            if (jo.has("firstpopup")) {
                firstPopup = new Popup(jo.getJSONObject("firstpopup"));
            }
        }
        
        // footer
        String footerAlign;
        int sideMargin;
        // Both footer arrays stay null when the response has no footer key, and every HomeModel
        // then receives null.
        String[] footerList1 = null;
        String[] footerList2 = null;
        {
            if (jo.has("footer")) {
                JSONArray ja = jo.getJSONObject("footer").getJSONArray("list");
                footerAlign = jo.getJSONObject("footer").getString("align");
                sideMargin = jo.getJSONObject("footer").getInt("sidemargin");
                
                // These are static, so each home response parsed sets them for all HomeModel
                // instances.
                HomeModel.setFooterAlign = footerAlign;
                HomeModel.sideMargin = sideMargin;
                
                int count = ja.length();
                footerList1 = new String[count];
                footerList2 = new String[count];
                
                for (int i = 0; i < count; i++) {
                	// Each footer entry is a pair whose first element fills footerList1 and second
                	// fills footerList2 at the same index. An entry that is not an array leaves
                	// both slots null. A non-string element is logged and skipped, possibly after
                	// footerList1 was already set. A pair with fewer than two elements throws
                	// JSONException.
                	JSONArray subArray = ja.optJSONArray(i);
                	if (subArray != null) {
                		try {
                			footerList1[i] = (String) subArray.get(0);
                			footerList2[i] = (String) subArray.get(1);
                		} catch (ClassCastException ex) {
                            DebugLog.error("HomeListLoader.parseJSONContents.ex=" + ex);
                		}
					}
            	}
			}
		}
		
		// 대분류, 중분류, 이벤트, 공지사항
		{
		    if (jo.has("list")) {
		        JSONArray ja = jo.getJSONArray("list");
		        int count = ja.length();
		        
		        for (int i = 0; i < count; i++) {
		            JSONObject addJO = ja.getJSONObject(i);
		            
		            // Models are appended in response order to the final categoryList, which this
		            // method never clears.
		            HomeModel addModel = new HomeModel(addJO, footerList1, footerList2);
		            categoryList.add(addModel);
		        }
		    }
		}
		
        return true;
    }

}
