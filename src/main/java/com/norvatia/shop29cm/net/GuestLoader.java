/*
 * Asks one endpoint for a guest session in one of two ways. Buying sends a plain POST. Looking up
 * a guest order sends the order number, the buyer's name, the stored registration id and the
 * current time. The constructor chosen sets mLoginType, and parseJSONContents uses it to choose
 * which cookie counts as success and which setting key stores the cookies. The JSON body is never
 * read; only the response cookies matter.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GuestLoader extends HttpLoader {
    
    /**
     * Chosen by the constructor. It decides which marker cookie proves success and under which
     * setting key the cookies are saved.
     */
    enum LoginType {
        
        /**
         * 구매하기 실행시 사용 
         */
        BUY,
        
        /**
         * 구매내역 조회시 사용
         */
        ORDER,
    }
    
    private LoginType mLoginType;

    /** 주문번호 */
    private String mOrderId;

    /** 주문자 이름 */
    private String mName;
    

    
    /** 구매하기 실행시 비회원 쿠키를 받아와 저장하는 용도로 사용합니다.
     * @param context 모문맥
     * @param listener 받아오기 완료후 콜백 시킬 리스너
     */
    public GuestLoader(Context context, LoadFinishListener listener) {
        super(context, listener);

        mLoginType = LoginType.BUY;

        // The buying case sends no parameters.
        setRequestInfo("user/guest.asp", HttpRequest.HttpMethod.POST, null);
    }

    /**
     * 구매내역 조회시 사용합니다.
     * @param context 모문맥
     * @param orderId 주문번호
     * @param name 주문자 이름
     * @param listener 받아오기 완료후 콜백 시킬 리스너
     */
    public GuestLoader(Context context, String orderId, String name, LoadFinishListener listener) {
        super(context, listener);

        mLoginType = LoginType.ORDER;
        
        mOrderId = orderId;
        mName = name;

        String registId = UserSetting.getUserSetting(context, "registration_id");
        
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("data1", Util.encodingString(mOrderId)));
        params.add(new BasicNameValuePair("data2", Util.encodingString(mName)));
        params.add(new BasicNameValuePair("data3", Util.encodingString(registId)));
        // Dividing currentTimeMillis by 1000 gives whole seconds, e.g. 1500 ms becomes 1. Each
        // value goes through Util.encodingString before it is sent.
        params.add(new BasicNameValuePair("data4", Util.encodingString(String.valueOf(System.currentTimeMillis() / 1000))));

        setRequestInfo("user/guest.asp", HttpRequest.HttpMethod.POST, params);
    }
    
    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status) {
        // On failure nothing is stored, and any cookie saved earlier stays as it was.
        if (!result.isResult() || status.resultType != ResultType.OK) {
            return true;
        }
        
        String[] cookies = result.getCookie();
        boolean isReulstOk = false;
        
        // Success needs a single cookie string that contains GInfo and also contains GuestCartUser
        // for buying, or OrderSerial for an order lookup. Both checks are substring matches.
        for (String cookie : cookies) {
            if (cookie.indexOf("GInfo")  > -1) {
                
                switch (mLoginType) {
                case BUY:
                    if (cookie.indexOf("GuestCartUser")  > -1) {
                        isReulstOk = true;
                    }
                    break;

                case ORDER:
                    if (cookie.indexOf("OrderSerial")  > -1) {
                        isReulstOk = true;
                    }
                    break;
                    
                default:
                    break;
                }
            }
        }
        
        if (isReulstOk) {
            // All response cookies are joined, not only the matching one, each followed by ";";
            // cookies a and b give "a;b;".
            StringBuilder stringBuilder = new StringBuilder();
            for (String cookie : cookies) {
                stringBuilder.append(cookie).append(";");
            }
            
            switch (mLoginType) {
            case BUY:
                // Buying stores under ShoppingbagCookie and an order lookup under NoMemberCookie.
                // Without a matching cookie, neither key is written.
                UserSetting.setUserSetting(mContext, "ShoppingbagCookie", stringBuilder.toString());
                break;

            case ORDER:
                UserSetting.setUserSetting(mContext, "NoMemberCookie", stringBuilder.toString());
                break;
                
            default:
                break;
            }
        }
        
        // Returns true whether or not cookies were stored, so callers see success only through the
        // saved settings.
        return true;
    }

}
