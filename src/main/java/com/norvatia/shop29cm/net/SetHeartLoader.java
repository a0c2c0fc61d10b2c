/*
 * Adds or removes a heart on a product or a brand by POSTing to the path given as action, and
 * mirrors the outcome into the application's static heart maps. The constructor builds a group
 * parameter and an optional idx parameter. For ACTION_ADD it logs a wish-list event to the
 * Facebook logger before the request is sent. After an OK reply, parseJSONContents stores true or
 * false under idx in the product or brand map chosen by group. ACTION_REMOVE_ALL and any other
 * path leave both maps unchanged.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.Shop29CMApplication;
import com.norvatia.shop29cm.util.FacebookLogger;
import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 하트 추가 | 삭제
 */
public class SetHeartLoader extends HttpLoader {

    /**
     * These constants are endpoint paths used directly as the request path, so the chosen action
     * picks both the endpoint and the cache update.
     */
    public final static String ACTION_ADD           =   "mypage/addheart.asp";
    public final static String ACTION_REMOVE        =   "mypage/removeheart.asp";
    public final static String ACTION_REMOVE_ALL    =   "mypage/removeallheart.asp";

    public final static int GROUP_PRODUCT = 0;
    /**
     * Any group other than GROUP_PRODUCT is treated as a brand, both when logging and when
     * caching.
     */
    public final static int GROUP_BRAND = 1;

    private String mAction;

    /**
     * 상품, 브랜드 인덱스
     */
    private String mIdx;

    /**
     * 상품, 브랜드 구분코드 (0:상품 1:브랜드)
     */
    public int group;

    public SetHeartLoader(Context context, String action, String idx, String title, int group, LoadFinishListener listener) {
        // A price of 0 is used when the caller gives none.
        this(context, action, idx, title, group, 0, listener);
    }

    /**
     * @param action                    ACTION_ADD, ACTION_REMOVE, ACTION_REMOVE_ALL 중 하나
     */
    public SetHeartLoader(Context context, String action, String idx, String title, int group, int price, LoadFinishListener listener) {
        super(context, listener);

        mAction = action;

        mIdx = idx;             // idx 상품, 브랜드 인덱스
        this.group = group;     //group 상품, 브랜드 구분코드 (0:상품 1:브랜드)

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("group", String.valueOf(group)));

        // idx is optional, so a null idx, as a remove-all request might use, sends only "group".
        if (mIdx != null) {
            nameValuePairs.add(new BasicNameValuePair("idx", mIdx));
        }

        // The wish-list event is logged at construction, whether or not the request later
        // succeeds.
        if (ACTION_ADD.equals(mAction)) {
            if(group == GROUP_PRODUCT){
                FacebookLogger.addToWishList(mContext, idx, title, "product", price);
            }else{
                // Brands are always logged with a price of 0, whatever price was passed.
                FacebookLogger.addToWishList(mContext, idx, title, "brand", 0);
            }
        }

        // mAction itself is the request path, so any string passed as action is posted to as-is.
        setRequestInfo(mAction, HttpRequest.HttpMethod.POST, nameValuePairs);
        setRequestInfoCookie(getUserCookie(context));
    }

    @Override
    public String getUserCookie(Context context) {
        return UserSetting.getUserSetting(context, "MemberCookie");
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status) {
        // A request the server refused changes no heart, so nothing is cached for it.
        if (status.getResultType() != ResultType.OK) {
            return true;
        }
        // 하트 상태를 로컬에 캐싱
        if (ACTION_ADD.equals(mAction)) {
            if (group == GROUP_PRODUCT) {
                Shop29CMApplication.mapProductHearts.put(mIdx, true);
            } else {
                Shop29CMApplication.mapBrandHearts.put(mIdx, true);
            }

        } else if (ACTION_REMOVE.equals(mAction)) {
            if (group == GROUP_PRODUCT) {
                // Stores false rather than removing the key, so the map keeps an explicit "no
                // heart" state for this idx.
                Shop29CMApplication.mapProductHearts.put(mIdx, false);
            } else {
                Shop29CMApplication.mapBrandHearts.put(mIdx, false);
            }

        }

        // Returns true both for refused and for applied requests.
        return true;
    }

}
