/*
 * Sends one analytics event for a menu screen through the application's app tracker. setApp must
 * store the application first; until then sendTrackin does nothing. The application is held
 * statically, so the static sender never needs the instance that getInstance returns.
 */
package com.norvatia.shop29cm.net;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norvatia.shop29cm.Shop29CMApplication;
import com.norvatia.shop29cm.util.MenuManager;

public class GoogleAnalytics29Manager {
	private static GoogleAnalytics29Manager uniqueInstance;
	
	private static Shop29CMApplication thisApplication;
	
	
	public GoogleAnalytics29Manager() {
		
	}
	
	public static GoogleAnalytics29Manager getInstance() {
		if(uniqueInstance == null) {
			uniqueInstance = new GoogleAnalytics29Manager();
		}
		
		return uniqueInstance;
	}

	public static void setApp(Shop29CMApplication application) {
		thisApplication = application;
	}
	
	public static void sendTrackin(MenuManager.MenuType type, String categoryName, String lableName) {
		if(thisApplication != null) {
			MenuManager manger = MenuManager.getInstance();
			
			
			Tracker t = thisApplication.getTracker(
		            Shop29CMApplication.TrackerName.APP_TRACKER);

			t.enableAdvertisingIdCollection(true);
		    
		    // The screen name is set only for this hit and cleared straight after it, so later
		    // hits from the same tracker are not tagged with this screen.
		    t.setScreenName(manger.getPageName(type));
		    
		    // The page name for the menu type serves as both the screen and the event category.
		    // categoryName becomes the action and lableName the label, with a fixed value of 1.
		    t.send(new HitBuilders.EventBuilder()
		            .setCategory(manger.getPageName(type))
		            .setAction(categoryName)
		            .setLabel(lableName)
		            .setValue(1)
		            .build());
		    
		    t.setScreenName(null);
		}
	}

}
