/*
 * Keeps an in-memory back stack of screens, each a fragment tagged with a MenuType and its
 * argument Bundle, plus a table of display names for each MenuType. addPage pushes onto the end of
 * one list, getCurrentPage and removeCurrentPage work on the last entry, and the index-based
 * methods reach any depth, with index 0 the oldest page. All callers share that list through the
 * single instance from getInstance.
 */
package com.norvatia.shop29cm.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class MenuManager {

    /**
     * Ordered oldest to newest; the last element is the page on top, which the stack-style methods
     * read or remove.
     */
    private ArrayList<FragmentPage> mArrayFragmentPages = new ArrayList<>();

    /**
     * Assigned only inside getInstance when still null, so the page list lives as long as the
     * process.
     */
    private static MenuManager mMenuManager = null;

    private MenuManager() {

    }

    // 싱글톤
    public static MenuManager getInstance() {
        // The first call builds the manager; later calls return the same object and its page list.
        if (mMenuManager == null)
            mMenuManager = new MenuManager();
        return mMenuManager;
    }


    public enum MenuType {
        HOME,
        SHOP,
        SHOP_SUB,
        PRODUCT,
        PRODUCT_REVIEW,
        PRODUCT_REVIEW_WRITE,
        PRODUCT_QNA,
        PRODUCT_QNA_WRITE,
        PRODUCT_DELIVERY,
        SPECIAL_ORDER,
        PT,
        PT_DETAIL,
        LUCKY_DRAW,
        BRAND,
        BRAND_DETAIL,
        EVENT,
        EVENT_DETAIL,
        EVENT_COMMENT,
        SETTING,
        SETTING_TERMS,
        SETTING_PRIVACY,
        SETTING_VERSION,
        SETTING_NOTICE,
        SETTING_29CM,
        SIGN_UP,
        SIGN_IN,
        TEST_CAST_LIST,
        MY_PAGE,
        MY_CART,
        MY_HEART,
        MY_COUPON,
        MY_COUPON_DETAIL,
        MY_ORDER,
        MY_ORDER_COMPLETE,
        HELP,
        SEARCH,
        SEARCH_DETAIL,
        KEYWORD,
        LINK,
        BWL,
        CHANNEL,
        POST,
        NEW;
    }

    /**
     * Maps each MenuType to a fixed display name, e.g. PT gives "PT List" while PT_DETAIL gives
     * "PT". Switching on a null argument throws NullPointerException rather than reaching default.
     */
    public String getPageName(MenuType menuType) {
        switch (menuType) {
            case HOME:
                return "Home";
            case SHOP:
                return "Shop Main";
            case SHOP_SUB:
                return "Shop Detail";
            case PRODUCT:
                return "Product";
            case PRODUCT_REVIEW:
                return "Product Review";
            case PRODUCT_QNA:
                return "Product QnA";
            case PRODUCT_DELIVERY:
                return "Product Delivery";
            case SPECIAL_ORDER:
                return "Special Order";
            case PT:
                return "PT List";
            case PT_DETAIL:
                return "PT";
            case LUCKY_DRAW:
                return "Lucky Draw";
            case BRAND:
                return "Brand List";
            case BRAND_DETAIL:
                return "Brand";
            case EVENT:
                return "EventList";
            case EVENT_DETAIL:
                return "Event";
            case EVENT_COMMENT:
                return "Event Comment";
            case SETTING:
                return "Setting";
            case SETTING_NOTICE:
                return "Setting Notice";
            case SETTING_TERMS:
                return "Setting Terms";
            case SETTING_PRIVACY:
                return "Setting Privacy";
            case SETTING_VERSION:
                return "Setting Version";
            case SETTING_29CM:
                return "Setting About";
            case SIGN_UP:
                return "Signup";
            case SIGN_IN:
                return "Login";
            case TEST_CAST_LIST:
                return "testcastlist";
            case MY_PAGE:
                return "My Page";
            case MY_CART:
                return "Cart";
            case MY_HEART:
                return "My Heart";
            case MY_COUPON:
                return "Coupon List";
            case MY_COUPON_DETAIL:
                return "Coupon";
            case MY_ORDER:
                return "My Order";
            case HELP:
                return "Help";
            case SEARCH:
                return "Search";
            case SEARCH_DETAIL:
                return "Search Result";
            case KEYWORD:
                return "Keyword";
            case LINK:
                return "Link";
            case MY_ORDER_COMPLETE:
                return "Order Complete";
            case PRODUCT_REVIEW_WRITE:
                return "Review Write";
            case PRODUCT_QNA_WRITE:
                return "QnA Write";
            case BWL:
                return "Black We Love";
            case CHANNEL:
                return "Channel";
            case POST:
                return "Post";
            case NEW:
                return "New";
            // Every current constant has a case, so this empty string is only returned for a
            // constant added without one.
            default:
                return "";
        }
    }

    /**
     * One stack entry; as a non-static inner class each instance keeps a reference to the
     * MenuManager that made it, and its fields stay public and mutable.
     */
    public class FragmentPage {
        public MenuType menuType;
        public Fragment fragment;
        public Bundle bundle;

        public FragmentPage(MenuType menuType, Fragment fragment, Bundle bundle) {
            this.menuType = menuType;
            this.fragment = fragment;
            this.bundle = bundle;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // The parts have no separator, so a HOME page prints as "menuType : HOMEbundle : "
            // followed by the bundle's text; a null bundle makes this throw NullPointerException.
            sb.append("menuType : ").append(menuType.name()).append("bundle : ").append(bundle.toString());
            return sb.toString();
        }
    }

    /**
     * Pushes a new top page; the same MenuType or fragment may appear more than once.
     */
    public void addPage(MenuType menuType, Fragment fragment, Bundle bundle) {
        mArrayFragmentPages.add(new FragmentPage(menuType, fragment, bundle));
    }

    /**
     * Position counts from the bottom of the stack; an index outside 0 to getPageCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public Fragment getPage(int position) {
        return mArrayFragmentPages.get(position).fragment;
    }

    public FragmentPage getFragmentPage(int position) {
        return mArrayFragmentPages.get(position);
    }

    /**
     * Returns null on an empty stack, so callers must check before using the entry.
     */
    public FragmentPage getCurrentPage() {
        return mArrayFragmentPages.size() > 0 ? mArrayFragmentPages.get(mArrayFragmentPages.size() - 1) : null;
    }

    public void removeCurrentPage() {
        // Needs at least one page: on an empty list the index is -1 and ArrayList.remove throws.
        mArrayFragmentPages.remove(mArrayFragmentPages.size() - 1);
    }

    public int getPageCount() {
        return mArrayFragmentPages.size();
    }

    public void remove(int position) {
        // Clears the fragment first, so anyone still holding this entry sees null after it leaves
        // the stack.
        mArrayFragmentPages.get(position).fragment = null;
        mArrayFragmentPages.remove(position);
    }

    public void removeAll() {
        // Unlike remove, dropped entries keep their fragment references.
        mArrayFragmentPages.clear();
    }
}
