package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.Shop29CMApplication;
import com.norvatia.shop29cm.data.Brand;
import com.norvatia.shop29cm.data.Event;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.data.Review;
import com.norvatia.shop29cm.data.Share;
import com.norvatia.shop29cm.util.FacebookLogger;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이벤트 홈 화면의 정보를 가져오기위해 사용합니다.
 */
public class EventLoader extends HttpLoader {
	
	/** 해당 이벤트 아이템의 인덱스 번호 */
	public String mIdx;

	/** 코멘트 남길수 있는 이벤트 인지 */
	public boolean isComment;

	/** 결과가 마지막인지 아닌지 */
	public boolean isLast;
	
	/** 다음을 호출하기 위해서 필요한 값 */
	public int skip;

	/** 이벤트 정보 */
	public Event event;

	/** 이미지 슬라이드 이미지 아아템 */
	public List<Item> galleryItems;
	
	/** 이미지 슬라이드 높이 */
	public int galleryHeight;

	/** 상품 정보 */
    public Item[] products;
	
	/** 이벤트 아이템 정보 */
	public Item[] items;

	/** 코멘트 리스트 */    
	public Review[] comments;
	
	/** 브랜드 */
	public Brand brand;
	
	/** 공유하기 정보 */
	public Share share;
	

	
	/**
	 * @param context 모문맥
	 * @param idx  해당 이벤트 아이템의 인덱스 번호
	 * @param listener 받아오기 완료후 콜백 시킬 리스너
	 */
	public EventLoader(Context context, String idx, LoadFinishListener listener) {
		this(context, idx, 0, listener);
	}
	
	/**
	 * @param context 모문맥
	 * @param idx  해당 이벤트 아이템의 인덱스 번호
	 * @param nextIdx  다음을 호출하기 위해서 필요한 값 
	 * @param listener 받아오기 완료후 콜백 시킬 리스너
	 */
	public EventLoader(Context context, String idx, int nextIdx, LoadFinishListener listener) {
		super(context, listener);
	
		mIdx = idx;
		
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        {
            params.add(new BasicNameValuePair("idx", String.valueOf(idx)));
            
            // 더보기를 이용한 요청시
            if (nextIdx > 0) {
                params.add(new BasicNameValuePair("skip", String.valueOf(nextIdx)));
                params.add(new BasicNameValuePair("limit", String.valueOf(20)));

                setRequestInfo("event/eventProductList.asp", HttpRequest.HttpMethod.POST, params);
    
            } else {
                
                setRequestInfo("event/event.asp", HttpRequest.HttpMethod.GET, params, Shop29CMApplication.ApplicationKeeper.getApplication().getAPICacheUsing());
            }
        }
		
		

		// The cookie is set for both endpoints because it is applied after either branch.
		String cookie = getUserCookie(context);
		setRequestInfoCookie(cookie);
	}
	
	
	// 이벤트 상세 정보에 대한 쿠키는 여기서주면 됩니다.(회원 정보관련)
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
		
		// isComment
		String commentString = jo.optString("iscomment");
		// Only "y" in any case counts as true; a missing key gives an empty string and so false.
		isComment = "y".equalsIgnoreCase(commentString);
		
		skip = jo.optInt("skip");
		isLast = JsonParseUtil.parseIsLast(jo);
		
		// event
		if (jo.has("info")) {
			event = new Event(jo.getJSONObject("info"), true);
		}

		// slide images
		if (jo.has("slide")) {
			JSONArray jsonArray = jo.getJSONArray("slide");
			
			galleryItems = new ArrayList<Item>(jsonArray.length());
			for (int i = 0; i < jsonArray.length(); ++i) {
			    JSONObject item = jsonArray.getJSONObject(i);
			    // Each slide object is marked with the slide type before it is turned into an
			    // Item, so the JSON from the server is changed in place.
			    item.put("type", Item.Type.SLIDE_ITEM.origin);
			    Item each = new Item(item);
			    galleryItems.add(each);
			    
			    // 가로세로 비율통일(제일높은 높이)
			    galleryHeight = Math.max(galleryHeight, each.galleryHeight);
			}
		}
		
		// product
        if (jo.has("list")) {
            JSONArray jsonArray = jo.getJSONArray("list");
            int count = jsonArray.length();
            
            Item[] tmp = new Item[count];
            for (int i = 0; i < count; i++) {
                tmp[i] = new Item(jsonArray.getJSONObject(i));
            }
            
            // Products are merged two per entry, so products can be shorter than "list"; if the
            // merge returns null, products stays null.
            List<Item> list = Util.convertMergedItemList(tmp, 2);
            if (list != null) {
                products = list.toArray(new Item[list.size()]);
            }
        }
		
		// eventItems
		if (jo.has("contents")) {
			JSONArray jsonArray = jo.getJSONArray("contents");
			int count = jsonArray.length();
			
			items = new Item[count];
			for (int i = 0; i < count; i++) {
				items[i] = new Item(jsonArray.getJSONObject(i));
			}
		}
		
		// comments
		if (jo.has("comment")) {
			JSONArray jsonArray = jo.getJSONArray("comment");
			int count = jsonArray.length();
			
			comments = new Review[count];
			for (int i = 0; i < count; i++) {
				comments[i] = new Review(jsonArray.getJSONObject(i));
			}
		}
		
		// brand
		if (jo.has("brand")) {
			brand = new Brand(jo.getJSONObject("brand"));
		}
		
		// share
		if (jo.has("share")) {
			share = new Share(jo.getJSONObject("share"));
			
			// The share link is pointed back at this event so a shared link opens the same event.
			share.contentsLink.menu = "event";
			share.contentsLink.value1 = mIdx;
		}
		
		// 페이스북 로그 - content 조회
		if(event != null) {
			FacebookLogger.viewdContent(mContext, "event", mIdx, event.title);
		}
		
		return true;
	}

}
