/*
 * Sends shopping and app-use events to Facebook's app events logger, one static method per event.
 * Each method first initializes the SDK with the given context if that has not happened yet,
 * creates a logger, packs its arguments into a Bundle of standard event parameters and logs the
 * event. Any exception is caught and ignored, so a logging failure never reaches the caller. Money
 * values are tagged as Korean won.
 */
package com.norvatia.shop29cm.util;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

public class FacebookLogger {

	public static void activedApp(Context context) {
		try {
			if (!FacebookSdk.isInitialized()) {
				// sdkInitialize runs only when the SDK reports it is not yet initialized, so
				// repeated calls skip it.
				FacebookSdk.sdkInitialize(context);
			}
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			// Logs the activated-app event with no parameters and no value.
			logger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
		} catch (Exception e) {
		}
	}

	public static void checkout(Context context, int totalPrice) {
		try {
			if (!FacebookSdk.isInitialized()) {
				FacebookSdk.sdkInitialize(context);
			}
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			Bundle parameters = new Bundle();
			parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "KRW");
			parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
			// totalPrice becomes the event's value, with currency and content type fixed to KRW
			// and product.
			logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, totalPrice, parameters);
		} catch (Exception e) {
		}
	}

	public static void addToCart(Context context, String idx, int count, String desc, int totalPrice) {
		try {
			if (!FacebookSdk.isInitialized()) {
				FacebookSdk.sdkInitialize(context);
			}
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			Bundle parameters = new Bundle();
			parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "KRW");
			parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
			parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, idx);
			parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, count);
			parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, desc);
			// totalPrice is logged as the value and count goes into the number-of-items parameter;
			// nothing here multiplies them, so the caller passes the total it computed.
			logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, totalPrice, parameters);
		} catch (Exception e) {
		}
	}

	public static void addRate(Context context, String idx, String title, int rate) {
		try {
			if (!FacebookSdk.isInitialized()) {
				FacebookSdk.sdkInitialize(context);
			}
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			Bundle parameters = new Bundle();
			parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
			parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, idx);
			parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, title);
			// The maximum rating is fixed at 5, and the given rate is logged as the event value
			// against that maximum.
			parameters.putInt(AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE, 5);
			logger.logEvent(AppEventsConstants.EVENT_NAME_RATED, rate, parameters);
		} catch (Exception e) {
		}
	}

	public static void viewdContent(Context context, String type, String idx, String name) {
		try {
			if (!FacebookSdk.isInitialized()) {
				FacebookSdk.sdkInitialize(context);
			}
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			Bundle parameters = new Bundle();
			parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, type);
			parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, idx);
			parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, name);
			// Logged without a value, unlike viewdProduct, which logs the same event name with the
			// price as value and a KRW currency.
			logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, parameters);
		} catch (Exception e) {
		}
	}

	public static void viewdProduct(Context context, String idx, String name, int price) {
		try {
			if (!FacebookSdk.isInitialized()) {
				FacebookSdk.sdkInitialize(context);
			}
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			Bundle parameters = new Bundle();
			parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "KRW");
			parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
			parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, idx);
			parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, name);
			logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, price, parameters);
		} catch (Exception e) {
		}
	}

	public static void logPurchase(Context context, String type, String totalPrice) {
		try {
			if (!FacebookSdk.isInitialized()) {
				FacebookSdk.sdkInitialize(context);
			}
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			Bundle parameters = new Bundle();
			parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, type);
			BigDecimal bigDecimal = null;
			try {
				// The text is trimmed, then "won" and commas are removed before parsing, so
				// "12,000won" becomes "12000". Anything that still fails to parse, including a
				// null price, logs a purchase of 0.
				bigDecimal = new BigDecimal(totalPrice.trim().replace("won", "").replace(",", ""));
			} catch (Exception e) {
				DebugLog.error(e.getMessage());
			}
			if (bigDecimal == null) {
				bigDecimal = new BigDecimal(0);
			}
			// Currency comes from Locale.KOREA rather than the "KRW" string the other methods use;
			// both name Korean won.
			logger.logPurchase(bigDecimal, Currency.getInstance(Locale.KOREA), parameters);
		} catch (Exception e) {
		}
	}

	public static void search(Context context, String type, String keyword, boolean success) {
		try {
			if (!FacebookSdk.isInitialized()) {
				FacebookSdk.sdkInitialize(context);
			}
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			Bundle parameters = new Bundle();
			parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, type);
			parameters.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, keyword);
			// The boolean success is sent as 1 or 0.
			parameters.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, success ? 1 : 0);
			logger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, parameters);
		} catch (Exception e) {
		}
	}

	public static void addToWishList(Context context, String idx, String title, String type, int price) {
		try {
			if (!FacebookSdk.isInitialized()) {
				FacebookSdk.sdkInitialize(context);
			}
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			Bundle parameters = new Bundle();
			parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, idx);
			parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, title);
			parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, type);
			// A positive price is logged as the value with KRW currency; a zero or negative price
			// logs the event without value or currency.
			if (price > 0) {
				parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "KRW");
				logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, price, parameters);
			} else {
				logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, parameters);
			}
		} catch (Exception e) {
		}
	}

	public static void registration(Context context) {
		try {
			if (!FacebookSdk.isInitialized()) {
				FacebookSdk.sdkInitialize(context);
			}
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			Bundle parameters = new Bundle();
			// The registration method is always the same fixed label.
			parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "이메일");
			logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
		} catch (Exception e) {
		}
	}
}
