/*
 * Represents an in-app navigation target as a menu key, up to three string values and a title. A
 * Link can be built from a JSON object, from a parcel, or from an incoming URI. The URI
 * constructor maps custom-scheme push or deep links and certain shop web pages onto menu keys. For
 * notification links it may also add menus to the shared refresh list or switch the menu. showLink
 * dispatches on menu to a MainActivity fragment or an outside activity and reports whether
 * anything matched, while getUri rebuilds the custom-scheme form from the fields.
 */
package com.norvatia.shop29cm.data;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;

import com.norvatia.shop29cm.KeywordFragment;
import com.norvatia.shop29cm.MainActivity;
import com.norvatia.shop29cm.Shop29CMApplication;
import com.norvatia.shop29cm.activity.channel.ChannelInfo;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

import java.util.List;

import org.json.JSONObject;

public class Link implements Parcelable {
	/**
	 * Keys compared against menu in showLink. MENU_CART, MENU_MY_PAGE and MENU_PRODUCT are also
	 * used as entries in the shared refresh list.
	 */
	public static final String MENU_HOME = "home";	
	public static final String MENU_SHOP_MAIN = "shopmain";
	public static final String MENU_SHOP_LIST = "shoplist";
	public static final String MENU_PRODUCT = "product";
	public static final String MENU_BRAND_LIST = "brandlist";
	public static final String MENU_BRAND = "brand";	
	public static final String MENU_PT_LIST = "ptlist";
	public static final String MENU_PT = "pt";
	public static final String MENU_EVENT_LIST = "eventlist";
	public static final String MENU_EVENT = "event";
	public static final String MENU_KEYWORD = "keyword";	
	public static final String MENU_STYLEBOOKKITE = "stylebookite";
	public static final String MENU_TEST_CAST_LIST = "testcastlist";
	public static final String MENU_WEB = "web";
	public static final String MENU_WEB_EXT = "openurl";
	public static final String MENU_CART = "cart";
	public static final String MENU_ORDER_COMPLETE = "ordercomplete";
	public static final String MENU_MY_PAGE = "mypage";
	public static final String MENU_LOGIN = "login";
	public static final String MENU_SIGNUP = "signup";
	
	public static final String MENU_SETTING = "setting";
	public static final String MENU_APP_SETTING_EXT = "settingext";
	public static final String MENU_PUSH_SETTING = "pushsetting";
	public static final String MENU_COUPON = "couponlist";
	
	public static final String MENU_REDIRECT_LOGIN = "redirectlogin";
	public static final String MENU_REDIRECT_SIGNUP = "redirectsignup";
	
	public static final String MENU_POST = "post";
	public static final String MENU_CHANNEL = "channel";
	
	public static final String MENU_BWL = "blackwelove";
	public static final String MENU_SHOP_NEW = "newlist";
	public static final String MENU_SPECIALORDER = "specialorder";
	
	public static final String MENU_STYLE_BOOK = "stylebook";
	public static final String MENU_STYLE_BOOK_LIST = "stylebooklist";
	public static final String MENU_STYLE_BOOK_STYLE = "stylebookstyle";		
	
	/**
	 * Selects the showLink branch. The meaning of value1..value3 depends on the menu: a product
	 * idx in value1, a post id in value3, or for redirect menus the target menu in value1 and its
	 * value in value2.
	 */
	public String menu;
	public String value1;
	public String value2;
	public String value3;
	
	public String title;
	
	public Link(){
		
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them (menu, value1, value2,
	 * value3, title), so both sides must change together.
	 */
	public Link(Parcel in) {
		this.menu = in.readString();
		this.value1 = in.readString();
		this.value2 = in.readString();
		this.value3 = in.readString();
		this.title = in.readString();
    }
	
	public static final Parcelable.Creator<Link> CREATOR = new Parcelable.Creator<Link>() {
		public Link createFromParcel(Parcel in) {
			return new Link(in);
		}
	
		public Link[] newArray(int size) {
			return new Link[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.menu);
		out.writeString(this.value1);
		out.writeString(this.value2);
		out.writeString(this.value3);
		out.writeString(this.title);
	}
	
	public Link(JSONObject jobj) {
		// A null object leaves every field null. Otherwise optString yields an empty string for a
		// missing key, so the fields are non-null and getUri then appends them with empty values.
		if (jobj == null) return;
		
		menu = jobj.optString("menu");
		value1 = jobj.optString("value1");
		value2 = jobj.optString("value2");
		value3 = jobj.optString("value3");
		title = jobj.optString("title");
	}

    public String getUri()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("app29cm://link");
		if(menu != null)
		{
			sb.append("?menu=").append(menu);
		}
		if(value1 != null){
			sb.append("&value1=").append(value1);
		}
		if(value2 != null){
			sb.append("&value2=").append(value2);
		}
		if(value3 != null){
			sb.append("&value3=").append(value3);
		}
        return sb.toString();
    }

	/**
	 * Fields stay null when neither the scheme branch nor the web-host branch matches. data must
	 * be non-null because getScheme is called on it directly.
	 */
	public Link(Uri data) 
	{
		if("app29cm".equals(data.getScheme()) || "kakaoYOUR_KAKAO_APP_KEY".equals(data.getScheme())) { // 푸시에서 들어왔거나 카카오에서딥링크로 들어왔거나
			// Custom-scheme links carry the link fields directly as query parameters; the title is
			// never set from a URI.
			menu = data.getQueryParameter("menu");
			value1 = data.getQueryParameter("value1");
			value2 = data.getQueryParameter("value2");
			value3 = data.getQueryParameter("value3");
			DebugLog.data("ShowLink menu : " + data.toString());
			String noti = data.getQueryParameter("noti");
			// Without a noti parameter the link is used as the query gave it. With one, the noti
			// type may override menu or the values, or add menus to the shared refresh list.
			if(noti == null) return;
			String nv1 = data.getQueryParameter("nvalue1");
			String nv2 = data.getQueryParameter("nvalue2");
			String nv3 = data.getQueryParameter("nvalue3");

			if("ordercancel".equals(noti)) {
				// ordercancel and cartrefresh only add refresh keys; menu and the values stay as
				// given in the query.
				Shop29CMApplication.arrRefreshMenu.add(MENU_CART);
				Shop29CMApplication.arrRefreshMenu.add(MENU_MY_PAGE);
			}else if("adultcert".equals(noti)) {
				Shop29CMApplication.arrRefreshMenu.add(MENU_PRODUCT);
                // Uses the static MainActivity.mainActivity as the context for storing the
                // setting.
                UserSetting.setUserSetting(MainActivity.mainActivity, "isUserAdurt", true);
			}else if("devicesetting".equals(noti)) {
				menu = MENU_APP_SETTING_EXT;
			}else if("pushsetting".equals(noti)) {
                menu = MENU_PUSH_SETTING;
			}else if("openurl".equals(noti)) {
				// openurl replaces all three values with nvalue1..nvalue3, even when they are
				// null, and sends the link to showLink's ACTION_VIEW branch.
				menu = MENU_WEB_EXT;
				value1 = nv1;
				value2 = nv2;
				value3 = nv3;
			}else if("cartrefresh".equals(noti)) {
				Shop29CMApplication.arrRefreshMenu.add(MENU_CART);
			}
		}else if(("http".equals(data.getScheme()) || "https".equals(data.getScheme())) && ("www.shop.example".equals(data.getHost()) || "channel.shop.example".equals(data.getHost()))){ // 웹에서 들어왔을때
			// Pages on the two accepted hosts are matched by substring of the path in this order,
			// so a path containing several markers takes the first match. A path such as
			// /brandshop.asp matches the brand branch.
			String path = data.getPath();
			if(path.indexOf("shop_detail.asp") > -1){
				menu = MENU_PRODUCT;
				value1 = data.getQueryParameter("idx");
			}
			else if(path.indexOf("event.asp") > -1){
				menu = MENU_EVENT;
				value1 = data.getQueryParameter("eC");
			}
			else if(path.indexOf("brand.asp") > -1 || path.indexOf("brandshop.asp") > -1){
				menu = MENU_BRAND;
				value1 = data.getQueryParameter("idx");
			}
			else if(path.indexOf("posts") > -1){
				menu = MENU_POST;
				// value3 is everything after /posts/ in the full URI string, query included: a
				// path /posts/42 with query x=1 gives "42?x=1". When "posts" appears elsewhere in
				// the path, the pattern does not match and the whole URI is kept.
				value3 = data.toString().replaceFirst("^https?://(www|channel)\\.shop\\.example/posts/", "");				
			}
			else{
				// Any other page opens outside the app. device=android is appended unless the URI
				// already has a device parameter, using & when a ? is present: a page /about
				// becomes /about?device=android.
				String device = data.getQueryParameter("device");
				menu = MENU_WEB_EXT;
				value1 = data.toString();
				// device 쿼리스트링이 없으면 추가
				if(device == null){
					if( value1.indexOf("?") > -1)
					{
						value1 = value1 + "&device=android";
					}
					else
					{
						value1 = value1 + "?device=android";
					}
				}
			}
		}
	}	
	
	/**
	 * @param activity
	 * @return 링크를 처리했으면 true, 처리하지 못했으면 false
	 */
	public boolean showLink(MainActivity activity){
		// Every branch that is reached falls through to return true. Only an unmatched menu (null
		// included) or a post/channel link lacking its required ids returns false.
		boolean res = false;
		// One bundle is shared by all branches; the branches that pass null to setFragment leave
		// it unused.
		Bundle bundle = new Bundle();
		
		if(MENU_HOME.equals(menu)){
		    activity.goHome();
		}
		else if(MENU_SHOP_MAIN.equals(menu)){
			// Numeric indexes arrive as strings and are converted with Util.parseToInt before
			// being put in the bundle.
			bundle.putInt("menu_index", Util.parseToInt(value1));
			bundle.putInt("group_index", Util.parseToInt(value2));
			activity.setFragment(MenuManager.MenuType.SHOP, bundle, false);
		}
		else if(MENU_SHOP_LIST.equals(menu)){
			bundle.putInt("header_menu_index", Util.parseToInt(value1));
			bundle.putInt("sub_menu_shop_index", Util.parseToInt(value2));
			bundle.putInt("sub_menu_group_index", Util.parseToInt(value3));
			activity.setFragment(MenuManager.MenuType.SHOP_SUB, bundle, false);
		}
		else if(MENU_PRODUCT.equals(menu)){				
			bundle.putString("product_idx", value1);
			activity.setFragment(MenuManager.MenuType.PRODUCT, bundle, false);
		}
		else if(MENU_BRAND_LIST.equals(menu)){
			activity.setFragment(MenuManager.MenuType.BRAND, null, false);
		}
		else if(MENU_BRAND.equals(menu)){
			bundle.putString("idx", value1);
			activity.setFragment(MenuManager.MenuType.BRAND_DETAIL, bundle, false);
		}
		else if(MENU_PT_LIST.equals(menu)){
			activity.setFragment(MenuManager.MenuType.PT, null, false);
		}
		else if(MENU_PT.equals(menu)){
			bundle.putString("idx", value1);				
			activity.setFragment(MenuManager.MenuType.PT_DETAIL, bundle, false);
		}
		else if(MENU_SPECIALORDER.equals(menu)){
			activity.setFragment(MenuManager.MenuType.SPECIAL_ORDER, null, false);
		}	
		else if(MENU_EVENT_LIST.equals(menu)){
			bundle.putInt("group_index", Util.parseToInt(value1));
			activity.setFragment(MenuManager.MenuType.EVENT, bundle, false);
		}	
		else if(MENU_EVENT.equals(menu)){
			bundle.putString("idx", value1);
			activity.setFragment(MenuManager.MenuType.EVENT_DETAIL, bundle, false);
		}	
		else if(MENU_KEYWORD.equals(menu)){
			bundle.putString(KeywordFragment.BUNDLE_KEYWORD_IDX, value1);
			activity.setFragment(MenuManager.MenuType.KEYWORD, bundle, false);
		}
		else if(MENU_STYLEBOOKKITE.equals(menu)){
		}
		else if(MENU_TEST_CAST_LIST.equals(menu)){
			activity.setFragment(MenuManager.MenuType.TEST_CAST_LIST, null, false);
		}	
		else if(MENU_WEB.equals(menu)){
			// MENU_WEB shows the decoded URL inside the app's LINK fragment. MENU_WEB_EXT instead
			// hands the decoded URL to whatever activity handles ACTION_VIEW.
			bundle.putString("url", Uri.decode(value1));
			activity.setFragment(MenuManager.MenuType.LINK, bundle, false);
		}
		else if(MENU_WEB_EXT.equals(menu)){
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Uri.decode(value1)));
            // startActivity throws ActivityNotFoundException if no installed app handles the
            // intent.
            activity.startActivity(i);
		}
		else if(MENU_ORDER_COMPLETE.equals(menu)){
			bundle.putString("idx", value1);
			activity.setFragment(MenuManager.MenuType.MY_ORDER_COMPLETE, bundle, false);
		}
		else if(MENU_MY_PAGE.equals(menu)){
			activity.setFragment(MenuManager.MenuType.MY_PAGE, bundle, false);
		}	
		else if(MENU_LOGIN.equals(menu)){
			bundle.putInt("login_type", 2);
			activity.setFragment(MenuManager.MenuType.SIGN_IN, bundle, false);
		}
		else if(MENU_SIGNUP.equals(menu)){
			activity.setFragment(MenuManager.MenuType.SIGN_UP, bundle, false);
		}
		//환경설정
		else if(MENU_SETTING.equals(menu)){
			activity.setFragment(MenuManager.MenuType.SETTING, bundle, false);
		}
		else if(MENU_PUSH_SETTING.equals(menu)) {
            // Push settings open the same SETTING fragment with the same empty bundle as general
            // settings.
            activity.setFragment(MenuManager.MenuType.SETTING, bundle, false);
		}		
		else if(MENU_COUPON.equals(menu)){
			activity.setFragment(MenuManager.MenuType.MY_COUPON, bundle, false);
		}		
		else if (MENU_REDIRECT_LOGIN.equals(menu)) {
			// The nested Link takes its menu from value1 and its value1 from value2; value3 and
			// the title are dropped. Example: redirectlogin/product/123 yields a redirect Link
			// product/123, which is parceled for the sign-in fragment.
			Link redirectLink = new Link();
			redirectLink.menu = this.value1;
			redirectLink.value1 = this.value2;
			
			bundle.putInt("login_type", 2);
			bundle.putParcelable("redirect_link", redirectLink);
			activity.setFragment(MenuManager.MenuType.SIGN_IN, bundle, false);
		}
		else if(MENU_REDIRECT_SIGNUP.equals(menu)){
			Link redirectLink = new Link();
			redirectLink.menu = this.value1;
			redirectLink.value1 = this.value2;
			
			bundle.putParcelable("redirect_link", redirectLink);
			activity.setFragment(MenuManager.MenuType.SIGN_UP, bundle, false);
		}
		else if(MENU_POST.equals(menu)){
			ChannelInfo info = new ChannelInfo();
			
			// A post needs a post id in value3, otherwise nothing is shown and false is returned.
			// Series and channel ids are set only when non-empty.
			if(TextUtils.isEmpty(value3)) return res;
			info.postId = value3;
			
			if(!TextUtils.isEmpty(value2)){
				info.seriesId = value2;
			}
			if(!TextUtils.isEmpty(value1)){
				info.channelId = value1;
				
			}
			
			bundle.putParcelable("channelInfo.bundle", info);
			activity.setFragment(MenuManager.MenuType.POST, bundle, false);
		}
		else if(MENU_CHANNEL.equals(menu)){
			ChannelInfo info = new ChannelInfo();
			
			// Without a channel id, a post id in value3 opens the post directly; with neither id,
			// false is returned.
			if(TextUtils.isEmpty(value1)){
				if(!TextUtils.isEmpty(value3)){
					info.postId = value3;
					bundle.putParcelable("channelInfo.bundle", info);
					activity.setFragment(MenuManager.MenuType.POST, bundle, false);
					return true;
				}else{
					return res;
				}
			}else{
				info.channelId = value1;
				
				// channelName comes from the first status channel whose idx equals value1 and
				// stays unset when none matches. The loop variable shadows the menu field inside
				// this loop.
				List<Menu> menuList = activity.getStatus().channels;
				for(Menu menu : menuList){
					if(value1.equals(menu.idx)){
						info.channelName = menu.title;
						break;
					}
				}
			}
			
			if(!TextUtils.isEmpty(value2)){
				info.seriesId = value2;
			}
			
			bundle.putParcelable("channelInfo.bundle", info);
			// Unlike every other branch, this one passes true as setFragment's third argument.
			activity.setFragment(MenuManager.MenuType.CHANNEL, bundle, true);
		}
		else if(MENU_APP_SETTING_EXT.equals(menu)) {
			// Opens the system app-details settings screen for this package, the target of
			// devicesetting notifications.
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse("package:" + activity.getPackageName()));
			activity.startActivity(intent);			
		}
		else if(MENU_SHOP_NEW.equals(menu)){
			bundle.putInt("group_index", Util.parseToInt(value1));
			activity.setFragment(MenuManager.MenuType.NEW, bundle, false);
		}
		else return res;
		
		return true;
	}

	@Override
	public String toString(){
		// The title is left out of the string.
		return "[Link menu='" + menu + "' v1='" + value1 + "' v2='" + value2 + "' v3='" + value3 + "']";
	}
}
