/*
 * Holds app-wide state moved between components through a Parcel: version, cart count, share data,
 * many menu groups, paging limits and a store link. Only the Parcel constructor fills fields here,
 * and the no-argument constructor leaves everything null or 0. The Parcel constructor reads fields
 * in the same order writeToParcel writes them: version, cartCount, share, eleven Menu lists, the
 * menu strings, three limits, marketUrl, versionUpdateMessage and cacheEnable.
 */
package com.norvatia.shop29cm.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/*
 *
 *  @description 상태 데이터 (status.json)
 */
public class Status implements Parcelable {
	
	public String version, versionUpdateMessage, marketUrl;
	public int cartCount;
	public int limitPost, limitRelatedPost, limitGoods;
	public int cacheEnable;

	public List<String> menu;
	public List<Menu> shopMenus, shopMainGroup, shopPtGroup, shopBrandGroup, heartGroup, couponGroup, eventGroup, faqGroup, newGroup;
	public List<Menu> channels, news;

	public Share share;
	
	public Status() {}
	
    public Status(Parcel in) {
    	version = in.readString();
    	cartCount = in.readInt();
    	share = in.readParcelable(Share.class.getClassLoader());
    	// readTypedList and readStringList fill an existing list instead of returning a new one,
    	// so every list is created before any read.
    	shopMenus = new ArrayList<Menu>();
    	shopMainGroup = new ArrayList<Menu>();
    	shopPtGroup = new ArrayList<Menu>();
    	shopBrandGroup = new ArrayList<Menu>();
    	heartGroup = new ArrayList<Menu>();
    	couponGroup = new ArrayList<Menu>();
    	eventGroup = new ArrayList<Menu>();
    	faqGroup = new ArrayList<Menu>();
    	newGroup = new ArrayList<Menu>();
    	channels = new ArrayList<Menu>();
    	news = new ArrayList<Menu>();
    	menu = new ArrayList<String>();
    	// The eleven lists are read in the order they are written. Because they all share the Menu
    	// type, swapping two of them would put one group's menus into the other with no error.
    	in.readTypedList(shopMenus, Menu.CREATOR);
    	in.readTypedList(shopMainGroup, Menu.CREATOR);
    	in.readTypedList(shopPtGroup, Menu.CREATOR);
    	in.readTypedList(shopBrandGroup, Menu.CREATOR);
    	in.readTypedList(heartGroup, Menu.CREATOR);
    	in.readTypedList(couponGroup, Menu.CREATOR);
    	in.readTypedList(eventGroup, Menu.CREATOR);
    	in.readTypedList(faqGroup, Menu.CREATOR);
    	in.readTypedList(newGroup, Menu.CREATOR);
    	in.readTypedList(channels, Menu.CREATOR);
    	in.readTypedList(news, Menu.CREATOR);
    	in.readStringList(menu);
    	
    	limitPost = in.readInt();
    	limitRelatedPost = in.readInt();
    	limitGoods = in.readInt();
    	
    	marketUrl = in.readString();
    	versionUpdateMessage = in.readString();
    	cacheEnable = in.readInt();
    }
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(version);
		dest.writeInt(cartCount);
		// writeParcelable stores the class name with share, which lets readParcelable rebuild it
		// with Share's class loader.
		dest.writeParcelable(share, 0);
		dest.writeTypedList(shopMenus);
		dest.writeTypedList(shopMainGroup);
		dest.writeTypedList(shopPtGroup);
		dest.writeTypedList(shopBrandGroup);
		dest.writeTypedList(heartGroup);
		dest.writeTypedList(couponGroup);
		dest.writeTypedList(eventGroup);
		dest.writeTypedList(faqGroup);
		dest.writeTypedList(newGroup);
		dest.writeTypedList(channels);
		dest.writeTypedList(news);
		dest.writeStringList(menu);
		
		// The three limits follow the string list. Inserting a new field anywhere in this method
		// needs the same insertion at the same point in the Parcel constructor.
		dest.writeInt(limitPost);
		dest.writeInt(limitRelatedPost);
		dest.writeInt(limitGoods);
		
		dest.writeString(marketUrl);
		dest.writeString(versionUpdateMessage);
		dest.writeInt(cacheEnable);
	}


	 public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {

	        @Override
	        public Status createFromParcel(Parcel in) {
	            return new Status(in);
	        }

	        @Override
	        public Status[] newArray(int size) {
	            return new Status[size];
	        }
	    };
	
}
