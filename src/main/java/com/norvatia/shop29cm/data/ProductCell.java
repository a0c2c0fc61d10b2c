/*
 * Holds the summary of one product as used in lists and on the detail page. It is built either
 * from a JSON object, with defaults filled in for missing keys, or from a Parcel. Tag strings from
 * the JSON are mapped through PRODUCT_TAG into a private list, which the
 * isNew/isSale/isCoupon/isSoldout checks query. The price getters switch to the discounted price
 * only when a discount percent is set. Parcelling writes the scalar fields in a fixed order, then
 * the tag count followed by each tag's ordinal, and the Parcel constructor reads them back in that
 * same order.
 */
package com.norvatia.shop29cm.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norvatia.shop29cm.net.JsonParseUtil;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCell implements Parcelable {

    /**
     * Known tag values, each keyed by the exact string that appears in the JSON "tags" array.
     */
    public enum PRODUCT_TAG {

        UNKNOWN("unspecified"),
        NEW("new"),
        SOLDOUT("soldout"),
        COUPON("coupon"),
        SALE("sale"),

        ADULT("buyadult");
        private final String strValue;

        /**
         * Filled by the static block after every constant is constructed, mapping each JSON string
         * to its constant.
         */
        private final static Map<String, PRODUCT_TAG> valueMap = new HashMap<String, PRODUCT_TAG>();

        static {
            for (PRODUCT_TAG value : PRODUCT_TAG.values()) {
                valueMap.put(value.strValue, value);
            }
        }

        PRODUCT_TAG(String value) {
            this.strValue = value;
        }

        /**
         * Returns null for a null or empty string and for any string not in valueMap; lookups are
         * case-sensitive.
         */
        @Nullable
        public final static PRODUCT_TAG getTag(String tag) {
            return TextUtils.isEmpty(tag) ? null : (PRODUCT_TAG) valueMap.get(tag);
        }
    }

    /**
     * Recognised tags in JSON order; duplicates in the input are kept as duplicates.
     */
    private final ArrayList<PRODUCT_TAG> productArray = new ArrayList<PRODUCT_TAG>();

    public final String id;
    public final String imagePath;
    public final int imageHeight;
    private final int price;
    public final int discountPercent;
    private final int discountPrice;
    public final String title;
    public boolean isDownload;
    private boolean isBuyNow;
    public boolean isBuyAdult;

    /**
     * true의 경우 해당 상품이 사용자가 좋아요한 상품
     */
    public boolean isHeart;
    public final int heartCount;

    public final int reviewCount;

    public final String recentReview;

    public final String startTime;
    public final String endTime;

    /**
     * The discount price wins only when the percent is positive; for example price 30000 with
     * discount 20%/24000 gives 24000, while percent 0 gives 30000 even if a discount price is
     * present.
     */
    public int getPrice() {
        return discountPercent > 0 ? discountPrice : price;
    }

    public String getPriceString() {
        return Util.convertPriceNumberFormat(discountPercent > 0 ? discountPrice : price);
    }

    public String getOriginPriceString() {
        return Util.convertPriceNumberFormat(price);
    }

    /**
     * Zero hearts produce an empty string, so no count is shown, rather than "0".
     */
    public String getHeartCountString() {
        return heartCount == 0 ? "" : String.valueOf(heartCount);
    }

    public boolean isBuyNow() {
        return isBuyNow;
    }

    public boolean isNew() {
        return productArray.contains(PRODUCT_TAG.NEW);
    }

    public boolean isSale() {
        return productArray.contains(PRODUCT_TAG.SALE);
    }

    public boolean isCoupon() {
        return productArray.contains(PRODUCT_TAG.COUPON);
    }

    public boolean isSoldout() {
        return productArray.contains(PRODUCT_TAG.SOLDOUT);
    }

    /**
     * Reads the separate "buyadult" key, not the ADULT tag, so the two can disagree.
     */
    public boolean isForAdult() {
        return isBuyAdult;
    }

    /**
     * Computed on every call from endTime, so the result depends on when it is called.
     */
    public int getDday() {
        return JsonParseUtil.getDdayGap(endTime);
    }

    /**
     * A missing "image" gives an empty path and height 0; a missing "discount" gives percent and
     * price 0, which makes getPrice fall back to the base price.
     */
    public ProductCell(@NonNull JSONObject obj) {
        id = obj.optString("id");

        JSONObject image = obj.optJSONObject("image");
        if (image != null) {
            imagePath = image.optString("path");
            imageHeight =  JsonParseUtil.parseImageHeightByRatio(image);
        } else {
            imagePath = "";
            imageHeight = 0;
        }

        price = obj.optInt("price");
        JSONObject discount = obj.optJSONObject("discount");
        if (discount != null) {
            discountPercent = discount.optInt("percent");
            discountPrice = discount.optInt("price");
        } else {
            discountPrice = 0;
            discountPercent = 0;
        }
        title = Util.replaceLineTag(obj.optString("title"));
        JSONArray tagArray = obj.optJSONArray("tags");
        if (tagArray != null && tagArray.length() > 0) {
            for (int i = 0; i < tagArray.length(); i++) {
                try {
                    // Non-string tag entries are turned into their string form; any tag that
                    // getTag cannot map is dropped, and a failing entry is only logged, so the
                    // remaining tags are still read.
                    String tagStr = String.valueOf(tagArray.get(i));
                    PRODUCT_TAG tag = PRODUCT_TAG.getTag(tagStr);
                    if (tag != null) productArray.add(tag);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        isDownload = JsonParseUtil.parseBoolean(obj, "isDownload", false);

        // Unlike the option flags in Product, this comparison ignores case, so "Y" also counts.
        isBuyNow = "y".equalsIgnoreCase(obj.optString("buynow"));

        isBuyAdult = "y".equalsIgnoreCase(obj.optString("buyadult"));

        isHeart = JsonParseUtil.parseBoolean(obj, "isHeart", false);
        heartCount = obj.optInt("heartCount");

        reviewCount = obj.optInt("reviewCount");
        recentReview = Util.replaceLineTag(obj.optString("recentReview"));

        startTime = obj.optString("startTime");
        endTime = obj.optString("endTime");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(imagePath);
        out.writeInt(imageHeight);
        out.writeInt(price);
        out.writeInt(discountPercent);
        out.writeInt(discountPrice);
        out.writeString(title);
        out.writeInt(isDownload ? 1 : 0);
        out.writeInt(isBuyNow ? 1 : 0);
        out.writeInt(isBuyAdult ? 1 : 0);
        out.writeInt(isHeart ? 1 : 0);
        out.writeInt(heartCount);
        out.writeInt(reviewCount);
        out.writeString(recentReview);
        out.writeString(startTime);
        out.writeString(endTime);
        // Tags are written as a count followed by one ordinal per tag.
        out.writeInt(productArray.size());
        for (PRODUCT_TAG tag : productArray) {
            out.writeInt(tag.ordinal());
        }
    }

    public ProductCell(Parcel in) {
        id = in.readString();
        imagePath = in.readString();
        imageHeight = in.readInt();
        price = in.readInt();
        discountPercent = in.readInt();
        discountPrice = in.readInt();
        title = in.readString();
        isDownload = in.readInt() == 1;
        isBuyNow = in.readInt() == 1;
        isBuyAdult = in.readInt() == 1;
        isHeart = in.readInt() == 1;
        heartCount = in.readInt();

        reviewCount = in.readInt();
        recentReview = in.readString();

        startTime = in.readString();
        endTime = in.readString();
        int tagCount = in.readInt();
        for (int i = 0; i < tagCount; i++) {
            // Rebuilds each tag by indexing values() with the ordinal written earlier, so both
            // ends must use the same constant order; reordering PRODUCT_TAG changes which tag an
            // ordinal maps to.
            productArray.add(PRODUCT_TAG.values()[in.readInt()]);
        }
    }

    public static final Parcelable.Creator<ProductCell> CREATOR
            = new Parcelable.Creator<ProductCell>() {
        public ProductCell createFromParcel(Parcel in) {
            return new ProductCell(in);
        }

        public ProductCell[] newArray(int size) {
            return new ProductCell[size];
        }
    };

    @Override
    public String toString(){
        // Shows only id and title.
        return new StringBuilder()
                .append("[ProductCell id='")
                .append(id).append("' title='").append(title).append("']").toString();
    }

}
