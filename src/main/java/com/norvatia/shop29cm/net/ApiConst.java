/*
 * Key names for server JSON replies and request parameters, shared by the parsers and loaders so
 * each spelling is written once, plus a default page size. org.json matches keys exactly and
 * case-sensitively, so mixed styles here, such as isLast beside buyadult, must stay as the server
 * sends them.
 */
package com.norvatia.shop29cm.net;

/**
 * API에서 사용되어지는 값들 <br>
 * <br>
 */

public class ApiConst {
    /*
        공통
    */
    public static final String SLIDE = "slide";
    /**
     * LIST names the array that BWLListLoader reads its entries from.
     */
    public static final String LIST = "list";
    public static final String GROUP = "group";
    public static final String LINK = "link";
    public static final String SRC = "src";
    public static final String ALPHA = "alpha";
    public static final String COLOR = "color";
    public static final String IS_LAST = "isLast";
    public static final String NAME = "name";
    public static final String TITLE = "title";
    /**
     * SKIP is both a request parameter and a reply key. BWLListLoader sends it to ask for a later
     * page and reads the next value back under the same name.
     */
    public static final String SKIP = "skip";
    public static final String APP_LINK = "appLink";
    public static final String TYPE = "type";
    public static final String BACKGROUND = "background";
    public static final String ID = "id";
    public static final String TAGS = "tags";
    public static final String SIDE_MARGIN = "sidemargin";
    public static final String PERCENT = "percent";
    public static final String RATIO = "ratio";
    /**
     * PATH is read inside the image object to get the image url in StyleBook and TestCast.
     */
    public static final String PATH = "path";
    public static final String VIDEO = "video";
    public static final String COVER = "cover";
    public static final String IDX = "idx";
    /**
     * IMAGE is both a reply key and the request parameter under which AddReviewCommentLoader sends
     * its photo array.
     */
    public static final String IMAGE = "image";
    public static final String ALIGN = "align";
    /**
     * TEXT is the parameter name AddEventCommentLoader uses for the comment body.
     */
    public static final String TEXT = "text";
    public static final String END_TIME = "endTime";
    public static final String START_TIME = "startTime";
    public static final String SUBJECT = "subject";
    public static final String DESCRIPTION = "description";
    public static final String BUY_ADULT = "buyadult";
    public static final String LIMIT_FREE = "limitfree";
    public static final String STORE = "store";
    public static final String RECENT_REIVEW = "recentReview";
    public static final String IS_DOWNLOADED = "isDownload";
    public static final String HEART_COUNT = "heartCount";
    public static final String BUY_NOW = "buynow";
    public static final String COUPON = "coupon";
    public static final String IS_MY_HEART = "isHeart";
    public static final String POST_ID = "postId";
    public static final String CHANNEL_PARSE_KEY_ID = "channel_list";
    /**
     * Holds the same string as LINK, but as a separate constant, so changing one does not change
     * the other.
     */
    public static final String CHANNEL_HEADER_KEY = "link";
    public static final String CHANNEL_HEADER_ISLAST_VALUE = "next";
    public static final String DELIVERY_GUIDE = "deliveryguide";
    public static final String DELIVERY = "delivery";
    public static final String META = "meta";
    public static final String PRODUCT_COUNT = "productCount";

    /*
        카테고리
     */
    public static final String BRAND_KR = "brandkr";
    public static final String BRAND_EN = "branden";
    public static final String BRAND_ORDER = "brandorder";

    /*
        제품
     */
    public static final String CONTENTS = "contents";
    public static final String GOODS = "goods";
    public static final String PRICE = "price";

    /*
     기타
     */
    public static final String DISCOUNT = "discount";

    /*
     공통2
     */
    public static final String FOOTER = "footer";
    public static final String LIMIT = "limit";

    /*
     ETC
     */
    public static final String PRODUCT = "product";
    public static final String REVIEW_COUNT = "reviewCount";

    /*
        API URL 파라메터 들
     */
    public static final String STATE = "state";
    /**
     * The only int here; every other constant is a String key.
     */
    public static final int DEFAULT_LIMIT = 20;
    public static final String RELATED = "related";

}
