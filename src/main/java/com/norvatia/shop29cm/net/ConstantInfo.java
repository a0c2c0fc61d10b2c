/*
 * Holds the server endpoint table and the helpers that turn a relative endpoint path into a full
 * request URL. Base addresses come from the shop.server system property when it is set, and from
 * fixed hosts otherwise. They are fixed once the class is initialized. The relative path constants
 * are joined to a base by buildUrl or buildChannelUrl, which also add the device query parameter.
 * Loaders in this package hand the same path constants to HttpLoader.setRequestInfo.
 */
package com.norvatia.shop29cm.net;

import java.util.Random;

public class ConstantInfo {
    // -Dshop.server=http://host:port points the server addresses at that server; unset, they are the given ones
    public static final String LOCAL_SERVER = System.getProperty("shop.server");
    public static final String SERVER_BASE_URL = LOCAL_SERVER == null ? "http://www.shop.example/app/v3/" : LOCAL_SERVER + "/app/v3/";
    /**
     * With the property set, channel requests go to the "/api/" path of that single server rather
     * than to the root of a separate host.
     */
    public static final String SERVER_CHANNEL_BASE_URL = LOCAL_SERVER == null ? "http://api.shop.example/" : LOCAL_SERVER + "/api/";
    /**
     * Used by buildUrl only when isCaching is true. Under shop.server it becomes
     * "<server>/cache/app/v3/".
     */
    public static final String SERVER_BASE_CACHE_URL = LOCAL_SERVER == null ? "http://cache.shop.example/app/v3/" : LOCAL_SERVER + "/cache/app/v3/";
    public static final String USER_AGENT = "AppShop";

    /**
     * Absolute URLs such as this one and the adult confirmation page are not built from the bases.
     * Setting shop.server does not redirect them.
     */
    public static final String URL_UPLOAD_IMAGE = "http://upload.shop.example/source/procuploadapp.asp";

    // 성인 인증 페이지
    public static final String URL_AGREE_ADULT = "http://www.shop.example/app/confirm/adult.asp";

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * API
     */
    public static final String SUB_URL_HOME = "home/home.asp";
    public static final String SUB_URL_HOME_CHANNEL = "home/channelList.asp";
    public static final String SUB_URL_HOME_ISSUE = "home/saleList.asp";
    public static final String SUB_URL_HOME_SHOP = "home/shopMore.asp";

    public static final String SUB_URL_PT = "pt/pt.asp";
    public static final String SUB_URL_PTLLST = "pt/ptlist.asp";
    public static final String SUB_URL_PTLIST_MORE = "pt/ptlistmore.asp";
    public static final String SUB_URL_PT_PRODUCT = "pt/ptProductList.asp";
    public static final String SUB_URL_PT_ADDLUCKY = "pt/addlucky.asp";

    public static final String SUB_URL_BWL_LIST = "bwl/bwllist.asp";
    public static final String SUB_URL_BWL_LIST_MORE = "bwl/bwllistmore.asp";

    public static final String SUB_URL_SIGNUP = "user/signup.asp";
    public static final String SUB_URL_LOGIN = "user/login.asp";
    public static final String SUB_URL_LOGOUT = "user/logout.asp";
    public static final String SUB_URL_GUEST = "user/guest.asp";

    public static final String SUB_URL_MYPAGE = "mypage/mypage.asp";
    public static final String SUB_URL_CARTCOUNT = "mypage/cartcount.asp";
    public static final String SUB_URL_HEART_LIST = "mypage/heartlist.asp";
    public static final String SUB_URL_ORDER = "mypage/order.asp";
    public static final String SUB_URL_ORDER_LIST = "mypage/orderlist.asp";
    public static final String SUB_URL_ORDER_LIST_MORE = "mypage/orderlistmore.asp";
    public static final String SUB_URL_SPECIALORDER_LIST = "specialorder/specialorderlist.asp";
    public static final String SUB_URL_SPECIALORDER_LIST_MORE = "specialorder/specialorderlistmore.asp";
    public static final String SUB_URL_COUPON = "mypage/coupon.asp";
    public static final String SUB_URL_COUPON_LIST = "mypage/couponlist.asp";
    public static final String SUB_URL_COUPON_LIST_MORE = "mypage/couponlistmore.asp";
    public static final String SUB_URL_ADD_COUPON = "mypage/addcoupon.asp";
    public static final String SUB_URL_DOWNLOAD_COUPON = "mypage/downloadcoupon.asp";
    public static final String SUB_URL_DOWNLOAD_ITEM_COUPON = "mypage/downloaditemcoupon.asp";
    public static final String SUB_URL_ADD_HEART = "mypage/addheart.asp";
    public static final String SUB_URL_REMOVE_HEART = "mypage/removeheart.asp";
    public static final String SUB_URL_REMOVE_ALL_HEART = "mypage/removeallheart.asp";

    public static final String SUB_URL_SETTING = "setting/setting.asp";
    public static final String SUB_URL_PRIVACY = "setting/privacy.asp";
    public static final String SUB_URL_TERMS = "setting/terms.asp";
    public static final String SUB_URL_NOTICELIST = "setting/noticelist.asp";
    public static final String SUB_URL_NOTICELIST_MORE = "setting/noticelistmore.asp";
    public static final String SUB_URL_UPDATE_SETTING = "setting/updatesetting.asp";
    public static final String SUB_URL_CSCENTER_HELP = "cscenter/help.asp";

    public static final String SUB_URL_ADD_CART = "order/addcart.asp";
    public static final String SUB_URL_CARTLIST = "order/cartlist.asp";
    public static final String SUB_URL_UPDATE_CART = "order/updatecart.asp";
    public static final String SUB_URL_DELETE_CART = "order/deletecart.asp";
    public static final String SUB_URL_CHECKOUT = "order/CartProcess.asp";
    public static final String SUB_URL_ORDER_COMPLETE = "order/ordercomplete.asp";
    public static final String SUB_URL_SEARCH = "search/search.asp";
    public static final String SUB_URL_KEYWORD_LIST = "search/keywordlist.asp";
    public static final String SUB_URL_KEYWORD_LIST_MORE = "search/keywordlistmore.asp";
    public static final String SUB_URL_SEARCH_RESULT = "search/resultlist.asp";

    public static final String SUB_URL_SHOP_MAIN_LIST = "shop/mainlist.asp";

    public static final String SUB_URL_SHOP_PRODUCT_LIST = "shop/productlist.asp";
    public static final String SUB_URL_SHOP_PRODUCT_LIST_MORE = "shop/productlistmore.asp";

    public static final String SUB_URL_SHOP_NEW_LIST = "shop/newlist.asp";
    public static final String SUB_URL_SHOP_NEW_LIST_MORE = "shop/newlistmore.asp";
    public static final String SUB_URL_BRAND = "brand/brand.asp";
    public static final String SUB_URL_BRAND_LIST = "brand/brandlist.asp";
    public static final String SUB_URL_BRAND_PRODUCT_LIST_MORE = "brand/brandproductlist.asp";

    public static final String SUB_URL_SHOP_PRODUCT = "shop/product.asp";
    public static final String SUB_URL_SHOP_PRODUCT_OPTION = "shop/productOption.asp";
    public static final String SUB_URL_SHOP_PRODUCT_RELATED_LIST = "shop/productRelatedList.asp";
    public static final String SUB_URL_SHOP_PRODUCT_BRAND_LIST = "shop/productbrandlist.asp";
    public static final String SUB_URL_SHOP_REVIEW_LIST = "shop/reviewlist.asp";
    public static final String SUB_URL_SHOP_REVIEW_LIST_MORE = "shop/reviewlistmore.asp";
    public static final String SUB_URL_SHOP_ADD_REVIEW = "shop/addreview.asp";
    public static final String SUB_URL_SHOP_UPDATE_REVIEW = "shop/updatereview.asp";
    public static final String SUB_URL_SHOP_DELETE_REVIEW = "shop/deletereview.asp";
    public static final String SUB_URL_SHOP_QNA_LIST = "shop/qnalist.asp";
    public static final String SUB_URL_SHOP_QNA_LIST_MORE = "shop/qnalistmore.asp";
    public static final String SUB_URL_SHOP_ADD_QNA = "shop/addqna.asp";
    public static final String SUB_URL_SHOP_DELETE_QNA = "shop/deleteqna.asp";

    public static final String SUB_URL_STYLE_BOOK = "stylebook/stylebook.asp";
    public static final String SUB_URL_STYLE_BOOK_LIST = "stylebook/stylebooklist.asp";
    public static final String SUB_URL_STYLE_BOOK_LIST_MORE = "stylebook/stylebooklistmore.asp";

    public static final String SUB_URL_TEST_CAST_LIST = "cast/testcastlist.asp";
    public static final String SUB_URL_TEST_CAST_LIST_MORE = "cast/testcastlistmore.asp";

    public static final String SUB_URL_EVENT = "event/event.asp";
    public static final String SUB_URL_EVENT_LIST = "event/eventlist.asp";
    public static final String SUB_URL_EVENT_PRODUCT_LIST = "event/eventProductList.asp";
    public static final String SUB_URL_EVENT_COMMENT_LIST = "event/eventcommentlist.asp";
    public static final String SUB_URL_EVENT_COMMENT_LIST_MORE = "event/eventcommentlistmore.asp";
    public static final String SUB_URL_EVENT_ADD_COMMENT = "event/addeventcomment.asp";
    public static final String SUB_URL_EVENT_DELETE_COMMENT = "event/deleteeventcomment.asp";

    public static final String SUB_URL_STATUS = "status2016.asp";

    public static final int IMAGE_SAMPLE_SIZE = 6;

    /**
     * Non-cached form, identical to buildUrl(subUrl, false).
     */
    public static String buildUrl(String subUrl) {
        return buildUrl(subUrl, false);
    }

    public static String buildUrl(String subUrl, boolean isCaching) {
        StringBuilder urlBuilder;
        if (isCaching) {
            urlBuilder = new StringBuilder(SERVER_BASE_CACHE_URL);
        } else {
            urlBuilder = new StringBuilder(SERVER_BASE_URL);
        }

        urlBuilder.append(subUrl).append("?device=android");

        return urlBuilder.toString();
    }

    public static String buildChannelUrl(String subUrl) {
        StringBuilder urlBuilder = new StringBuilder(SERVER_CHANNEL_BASE_URL);
        Random rand = new Random();
        urlBuilder.append(subUrl).append("?device=android").append("&rnd=").append(Integer.toString(rand.nextInt(1000)));
        return urlBuilder.toString();
    }

    public static final String TYPE_CHECKOUT_SHOP_DETAIL = "DO";
    public static final String TYPE_CHECKOUT_CART = "OCK";
    public static final String TYPE_CHECKOUT_CART_BUYNOW = "DO1";
}
