/*
 * Application subclass with multidex support that initializes the Facebook SDK at startup and
 * holds process-wide state: a static self reference, product and brand heart maps, a list of
 * fragment ids to refresh, an API cache flag and lazily created Google Analytics trackers.
 */
package com.norvatia.shop29cm;

import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

public class Shop29CMApplication extends MultiDexApplication {

	/**
	 * Set in onCreate; ApplicationKeeper throws if it is read before then.
	 */
	private static Shop29CMApplication application;
	
	public static final class ApplicationKeeper {

		public static Shop29CMApplication getApplication() {
			if (application == null) {
				throw new RuntimeException("Application is not loaded");
			}
			return application;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		application = this;
		
		FacebookSdk.sdkInitialize(this);
		FacebookSdk.setIsDebugEnabled(false);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
	}

	/**
	 * Static, so shared by the whole process; the heart maps are cleared in onTerminate.
	 */
	public static HashMap<String, Boolean> mapProductHearts = new HashMap<String, Boolean>();
	public static HashMap<String, Boolean> mapBrandHearts = new HashMap<String, Boolean>();
	public static ArrayList<String> arrRefreshMenu = new ArrayList<String>();
	
	//API cache 사용유무 global값 설정
	private static boolean mCacheUsing = false;
	

	/**
	 * Linear scan with equals; returns false for a null or empty list or when fragmentId is
	 * absent.
	 */
	public static boolean isRefreshMenu(String fragmentId) {

		if (arrRefreshMenu == null || arrRefreshMenu.isEmpty()) {
			return false;
		}

		for (String s : arrRefreshMenu) {
			if (s.equals(fragmentId)) {
				return true;
			}
		}

		return false;
	}

	// Google Analytics property id
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Creates each tracker at most once, on first request, and caches it; synchronized so
	 * concurrent callers get the same instance. APP_TRACKER uses the property id, the others their
	 * XML configs.
	 */
	synchronized public Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker tracker;
			if (trackerId == TrackerName.APP_TRACKER) {
				tracker = analytics.newTracker(PROPERTY_ID);
			} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				tracker = analytics.newTracker(R.xml.global_tracker);
			} else {
				tracker = analytics.newTracker(R.xml.ecommerce_tracker);
			}
			mTrackers.put(trackerId, tracker);
		}
		return mTrackers.get(trackerId);
	}

	@Override
	public void onTerminate() {
		mapProductHearts.clear();
		mapBrandHearts.clear();
		super.onTerminate();
	}
	
	/**
	 * The flag is static, so the value set through any instance is seen by every caller.
	 */
	public void setAPICacheUsing(boolean useCaching){
		mCacheUsing = useCaching;
	}
	
	public boolean getAPICacheUsing(){
		return mCacheUsing;
	}

}
