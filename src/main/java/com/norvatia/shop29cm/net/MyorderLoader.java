/*
 * Fetches one order's details by its index, from either the order page or the order-complete page,
 * and copies the response's steps, product items, purchaser, payment and delivery values into
 * public fields. The constructor picks the path and the cookie from the same flag, and
 * parseJSONContents reads that flag again to log a purchase only for a completed order. Every
 * section is read with getJSONArray, getJSONObject or getString, so a response lacking any of them
 * throws JSONException and leaves the later fields unset.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.ProductItem;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.FacebookLogger;
import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyorderLoader extends HttpLoader {
	public String idx;
	public String paySerial;
	public String payType;
	public String payTotalPrice;
	public String payDeliveryPrice;
	public String payUseMileage;
	public String payUseCoupon;
	public String deliveryName;
	public String deliveryPhone;
	public String deliveryMobile;
	public String deliveryAddress;
	public String deliveryMessage;
	
	public String purchaserName;
	public String purchaserEmail;
	public String purchaserPhone;
	public String purchaserMobile;
	
	public String payDate;
	
	/**
	 * Parallel arrays of equal length: stepTitle[i] and stepCount[i] come from the same entry of
	 * "step".
	 */
	public String[] stepTitle;
	public int[] stepCount;
	
	public ProductItem[] products;
	
	/**
	 * Set once in the constructor; it decides both the request path and whether parsing logs a
	 * purchase.
	 */
	private boolean mIsCompleteOrder = false;

	public MyorderLoader(Context context, String orderIdx, boolean isCompleteOrder, LoadFinishListener loadingFinishListener) {
		super(context, loadingFinishListener);
		
		idx = orderIdx;
		mIsCompleteOrder = isCompleteOrder;
		
		List<NameValuePair> attrs = new ArrayList<NameValuePair>();
		attrs.add(new BasicNameValuePair("idx", orderIdx));
		
		// The order-complete path replaces the order page when isCompleteOrder is true; both
		// requests send the index as the "idx" POST field.
		String urlPath = "mypage/order.asp";
		if (isCompleteOrder) {
			urlPath = "order/ordercomplete.asp";
		}
		setRequestInfo(urlPath, HttpRequest.HttpMethod.POST, attrs);
		
		// 쿠키
		String cookie = getUserCookie(context, isCompleteOrder);
		setRequestInfoCookie(cookie);
	}
	
	/**
	 * Falls back only when the member cookie is empty: a completed-order request then sends the
	 * fixed guest cookie, while an order-page request sends the stored non-member cookie.
	 */
	public String getUserCookie(Context context, boolean isCompleteOrder) {
		String cookie = UserSetting.getUserSetting(context, "MemberCookie");
		if ("".equals(cookie)) {
			if (isCompleteOrder) {
				// 비회원 쿠키가 없는데.. 연결을 시개 해야하나?
				cookie = "GInfo=GuestCartUser=on";
			} else {
				cookie = UserSetting.getUserSetting(context, "NoMemberCookie");
			}
		}
		return cookie;
	}
	
	@Override
	public boolean parseJSONContents(HttpResult result, APIStatus apiStatus) throws JSONException {
		if (result.isResult() && apiStatus.getResultType() == ResultType.OK) {
			String contents = result.getContents();
			JSONObject object = new JSONObject(contents);
			DebugLog.error(contents);
			
			JSONArray stepArray = object.getJSONArray("step");
			int stepArraySize = stepArray.length();
			stepTitle = new String[stepArraySize];
			stepCount = new int[stepArraySize];
			for (int i = 0; i < stepArraySize; i++) {
				JSONObject stepObj = stepArray.getJSONObject(i);
				stepTitle[i] = stepObj.getString("title");
				stepCount[i] = stepObj.getInt("count");
			}
			
			JSONArray productsArray = object.getJSONArray("product");
			int productsLength = productsArray.length();
			products = new ProductItem[productsLength];
			for (int i = 0; i < productsLength; i++) {
				products[i] = new ProductItem(productsArray.getJSONObject(i));
			}
			
			JSONObject purchaser = object.getJSONObject("purchaser");
			purchaserName = purchaser.getString("name");
			purchaserEmail = purchaser.getString("email");
			purchaserPhone = purchaser.getString("phone");
			purchaserMobile = purchaser.getString("mobile");
			
			JSONObject payment = object.getJSONObject("payment");
			payType = payment.getString("method");
			payDate = payment.getString("date");
			payDeliveryPrice = payment.getString("deliveryprice");
			payUseMileage = payment.getString("usemileage");
			payUseCoupon = payment.getString("usecoupon");
			payTotalPrice = payment.getString("totalprice");	// 결제금액
			paySerial = payment.getString("serial");	// 주문번호
			
			JSONObject delivery = object.getJSONObject("delivery");
			deliveryName = delivery.getString("name");
			deliveryPhone = delivery.getString("phone");
			deliveryMobile = delivery.getString("mobile");
			deliveryAddress = delivery.getString("address");
			deliveryMessage = delivery.getString("message");
			
			// The total is passed as the string read from "totalprice", with "product" as the
			// content type.
			if (mIsCompleteOrder) {
				// 구매 성공 기록(결제금액)
				FacebookLogger.logPurchase(mContext, "product", payTotalPrice);
			}
		}
		
		// Returns true even when nothing was parsed; failures surface only as a thrown
		// JSONException.
		return true;
	}
	
}
