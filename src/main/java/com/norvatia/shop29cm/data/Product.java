/*
 * Models a product detail page: it is built from a JSON response and passed between Android
 * components as a Parcelable. The JSON constructor reads each optional section into its own
 * fields. As it goes, it records through addContentType which content blocks the page shows
 * (enableContentsType) and which of them belong to the folded view (foldedContentsType), in the
 * order the sections are parsed. Nested pieces such as coupons, the main product cell, items,
 * options and the size chart are parsed by their own classes. writeToParcel and the Parcel
 * constructor move the same fields in the same sequence, so any field added to one must be added
 * to the other at the same position.
 */
package com.norvatia.shop29cm.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvatia.shop29cm.net.JsonParseUtil;
import com.norvatia.shop29cm.util.ParsingUtil;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Parcelable {

    /**
     * Kinds of content block a product page can show; the order of these constants is not the
     * display order, which comes from the order of entries in the two lists below.
     */
    public enum ContentsType {
        SPECIAL_ORDER,
        PRODUCT,
        GALLERY,
        SLIDE,
        FEATURE,
        EXPAND_INFO,
        DESCRIPTION,
        STYLE_BOOK,
        RELATED,
        BANNER,
        REVIEW_ETC,
        BRAND,
        ITEM_COUPON,
        COUPON,
        DUMMY
    }

    /**
     * Blocks enabled by the JSON constructor, in the order its addContentType calls run; each type
     * is added at most once per parse.
     */
    public final List<ContentsType> enableContentsType = new ArrayList<ContentsType>();
    /**
     * Folded-view blocks: the enabled blocks added with the folded flag, plus EXPAND_INFO, which
     * is only ever put here and never into enableContentsType.
     */
    public final List<ContentsType> foldedContentsType = new ArrayList<ContentsType>();

    public Coupon itemCoupon;
    public Coupon coupon;

    public String specialOrderSale;
    public String specialOrderDate;
    /**
     * Stays -1 when the response has no "specialorder" section.
     */
    public int specialOrderDday = -1;
    public int specialOrderImageHeight;
    public String specialOrderImageURL;

    public ProductCell productItem;

    public String[] infoTitles;
    public String[] infoTexts;

    public Brand brand;
    public String brandNotice;

    public int reviewCount;
    public int qnaCount;

    /**
     * Height of the tallest slide seen while parsing "slide"; stays 0 when there are no slides.
     */
    public int galleryHeight;
    public final List<Item> galleryItems = new ArrayList<Item>();

    public String[] featureTitles;
    public String[] featureTexts;

    public String descBasic;
    public String descCaution;
    public String descDelivery;
    public String descAS;

    public Item[] items;
    public Item[] bannerItems;
    public ProductStylebook[] stylebooks;
    public final List<Item> relatedItems = new ArrayList<Item>();

    public boolean isOptionLoaded;
    public boolean isOptionMessage;
    public boolean isOptionCheckMessage;
    public String defaultMessage;
    public boolean isOptionLimitDisplay;
    public ProductOption[] options;
    public String[] optionTitles;

    public String[] sizeChartList;
    public boolean isSizeChart;
    public boolean isSelected;
    public ProductSizeChart sizeChart;

    public Share share;

    public int orderCount;
    public int orderMileage;
    public String orderOptionCode;
    public String orderOptiontext;
    public String orderOptionMessage;
    public int orderPrice;
    public String reservationDate;

    /**
     * Leaves every list empty and every other field at its default; only the JSON and Parcel
     * constructors fill anything in.
     */
    public Product() {
    }
    public static final Parcelable.Creator<Product> CREATOR
            = new Parcelable.Creator<Product>() {
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    /**
     * Parcels are read sequentially, so each read here must match the type and position of the
     * write in writeToParcel; one read out of order shifts every later field.
     */
    public Product(Parcel in) {
        itemCoupon = in.readParcelable(Coupon.class.getClassLoader());
        coupon = in.readParcelable(Coupon.class.getClassLoader());
        specialOrderSale = in.readString();
        specialOrderDate = in.readString();
        specialOrderDday = in.readInt();
        specialOrderImageHeight = in.readInt();
        specialOrderImageURL = in.readString();
        productItem = in.readParcelable(ProductItem.class.getClassLoader());
        infoTitles = in.createStringArray();
        infoTexts = in.createStringArray();
        brand = in.readParcelable(Brand.class.getClassLoader());
        brandNotice = in.readString();
        reviewCount = in.readInt();
        qnaCount = in.readInt();
        galleryHeight = in.readInt();
        in.readTypedList(galleryItems, Item.CREATOR);
        featureTitles = in.createStringArray();
        featureTexts = in.createStringArray();
        descBasic = in.readString();
        descCaution = in.readString();
        descDelivery = in.readString();
        descAS = in.readString();
        items = in.createTypedArray(Item.CREATOR);
        stylebooks = in.createTypedArray(ProductStylebook.CREATOR);
        in.readTypedList(relatedItems, Item.CREATOR);

        bannerItems = in.createTypedArray(Item.CREATOR);
        // Booleans travel as ints: 1 reads back as true, any other value as false.
        isOptionLoaded = (in.readInt() == 1) ? true : false;
        isOptionMessage = (in.readInt() == 1) ? true : false;
        isOptionCheckMessage = (in.readInt() == 1) ? true : false;
        defaultMessage = in.readString();
        isOptionLimitDisplay = (in.readInt() == 1) ? true : false;
        options = in.createTypedArray(ProductOption.CREATOR);
        optionTitles = in.createStringArray();
        sizeChartList = in.createStringArray();
        isSizeChart = (in.readInt() == 1) ? true : false;
        sizeChart = in.readParcelable(ProductSizeChart.class.getClassLoader());
        share = in.readParcelable(Share.class.getClassLoader());
        orderCount = in.readInt();
        orderMileage = in.readInt();
        orderOptionCode = in.readString();
        orderOptiontext = in.readString();
        orderOptionMessage = in.readString();
        orderPrice = in.readInt();
        reservationDate =in.readString();
        // The lists are final, so their entries are appended in place rather than assigned.
        in.readList(enableContentsType, ContentsType.class.getClassLoader());
        in.readList(foldedContentsType, ContentsType.class.getClassLoader());
    }

    /**
     * Optional sections are guarded by has(); inside a present section, get* calls throw
     * JSONException when a required key is missing, while opt* calls fall back to defaults.
     */
    public Product(JSONObject obj) throws JSONException {

        // ITEM_COUPON is enabled but not folded, so it appears only in the full list.
        if (obj.has("itemcoupon")) {
            addContentType(ContentsType.ITEM_COUPON, false);
            itemCoupon = new Coupon(obj.getJSONObject("itemcoupon"));
            itemCoupon.type = "2"; // 상품쿠폰
        }
        if (obj.has("coupon")) {
            coupon = new Coupon(obj.getJSONObject("coupon"));
            coupon.type = "1"; // 카테고리쿠폰

        }

        // The nested "image" object and its "path" are required once "specialorder" exists,
        // otherwise a JSONException aborts the whole parse.
        if(obj.has("specialorder")){
            JSONObject specialorder = obj.getJSONObject("specialorder");
            String start = specialorder.optString("startTime");
            String end = specialorder.optString("endTime");
            specialOrderDate = JsonParseUtil.getEventPeriod(start, end);
            specialOrderDday = JsonParseUtil.getDdayGap(end);
            JSONObject image = specialorder.getJSONObject("image");
            specialOrderImageURL = image.getString("path");
            specialOrderImageHeight = JsonParseUtil.parseImageHeightByRatio(image);
        }

        // PRODUCT is both enabled and folded; it comes before everything except an item coupon,
        // because it is added at this point in the parse.
        if (obj.has("product")) {
            addContentType(ContentsType.PRODUCT, true);

            JSONObject product = obj.getJSONObject("product");
            productItem = new ProductCell(product);

            // "info" is read only inside this branch, so info rows are ignored when "product" is
            // absent.
            if (obj.has("info")) {
                JSONArray infoArray = obj.getJSONArray("info");
                final int length = infoArray.length();
                infoTitles = new String[length];
                infoTexts = new String[length];
                for (int i = 0; i < length; i++) {
                    JSONObject subObj = infoArray.getJSONObject(i);
                    infoTitles[i] = ParsingUtil.parseString(subObj, "title");
                    infoTexts[i] = ParsingUtil.parseString(subObj, "text");
                }
            }
        }


        // optString returns an empty string for a missing key, so these four are never null after
        // JSON parsing.
        descBasic = obj.optString("desc_basic");
        descCaution = obj.optString("desc_caution");
        descDelivery = obj.optString("desc_delivery");
        descAS = obj.optString("desc_as");


        // Each feature entry must have both "title" and "text"; the two arrays share indexes, so
        // title i pairs with text i.
        if (obj.has("feature")) {
            addContentType(ContentsType.FEATURE, false);
            JSONArray featureArray = obj.optJSONArray("feature");
            int length = featureArray.length();
            featureTitles = new String[length];
            featureTexts = new String[length];
            for (int i = 0; i < length; i++) {
                JSONObject sub = featureArray.getJSONObject(i);
                featureTitles[i] = sub.getString("title");
                featureTexts[i] = sub.getString("text");
            }
        }

        if (obj.has("list")) {
            JSONArray itemArray = obj.optJSONArray("list");
            // optJSONArray returns null when "list" is not an array, and then DESCRIPTION is not
            // enabled and items stays null.
            if (itemArray != null) {
                addContentType(ContentsType.DESCRIPTION, false);
                final int length = itemArray.length();
                items = new Item[length];
                for (int i = 0; i < length; i++) {
                    items[i] = new Item(itemArray.getJSONObject(i));
                }
            }
        }
        // Only the titles of the size chart rows are kept here; the full chart is parsed again
        // into sizeChart further down.
        if (obj.has("sizechart")) {
            JSONObject sizeChartObject = obj.optJSONObject("sizechart");

            JSONArray sizeChartListArray = sizeChartObject.optJSONArray("list");
            if (sizeChartListArray != null) {
                sizeChartList = new String[sizeChartListArray.length()];
                for (int i = 0; i < sizeChartListArray.length(); i++) {
                    JSONObject sizeChart = sizeChartListArray.optJSONObject(i);
                    sizeChartList[i] = sizeChart.optString("title");
                }
            }
        }
        if (obj.has("brandlink")) {
            brand = new Brand(obj.optJSONObject("brandlink"));
        }

        brandNotice = ParsingUtil.parseString(obj, "brandnotice");
        reviewCount = ParsingUtil.parseInt(obj, "reviewCount");
        qnaCount = ParsingUtil.parseInt(obj, "qnaCount");


        // Each slide's JSON has its "type" overwritten before the Item is built, which changes the
        // caller's JSONObject. The height is the maximum over the slides, for example slides of
        // 300, 500 and 400 give 500.
        if (obj.has("slide")) {
            JSONArray slideArr = obj.optJSONArray("slide");
            for (int i=0; i<slideArr.length(); i++) {
                JSONObject subObejct = slideArr.getJSONObject(i);
                subObejct.put("type", Item.Type.SLIDE_ITEM.origin);
                Item tempItem =  new Item(subObejct);
                galleryItems.add(tempItem);

                // gallery height is the tallest slide
                if(tempItem.type == Item.Type.DATA_CELL) {
                    galleryHeight = Math.max(galleryHeight, tempItem.dataCell.imageHeight);
                } else{
                    galleryHeight = Math.max(galleryHeight, tempItem.galleryHeight);
                }
            }
        }

        if (obj.has("stylebook")) {
            addContentType(ContentsType.STYLE_BOOK, false);

            JSONArray stylebookArray = obj.optJSONArray("stylebook");
            final int length = stylebookArray.length();
            stylebooks = new ProductStylebook[length];
            for(int i=0; i<length; i++) {
                stylebooks[i] = new ProductStylebook(stylebookArray.getJSONObject(i));
            }
        }

        // BANNER is enabled and folded; each banner Item is built with the extra "banner"
        // argument.
        if (obj.has("banner")) {
            addContentType(ContentsType.BANNER, true);

            JSONArray bannerArray = obj.optJSONArray("banner");
            final int length = bannerArray.length();
            bannerItems = new Item[length];
            for(int i=0; i<length; i++) {
                bannerItems[i] = new Item(bannerArray.getJSONObject(i), "banner");
            }
        }

        // isOptionLoaded is set only when "option" is a JSON object; each flag is true only for an
        // exact lowercase "y".
        if(obj.has("option")) {
            JSONObject option = obj.optJSONObject("option");
            if(option != null) {
                isOptionLoaded = true;

                isOptionMessage = "y".equals(ParsingUtil.parseString(option, "ismessage"));
                isOptionCheckMessage = "y".equals(ParsingUtil.parseString(option, "checkmessage"));
                defaultMessage = ParsingUtil.parseString(option, "defaultmessage");
                isOptionLimitDisplay = "y".equals(ParsingUtil.parseString(option, "islimitdisplay"));

                if(option.has("list")) {
                    JSONArray optionArray = option.optJSONArray("list");
                    final int length = optionArray.length();
                    options = new ProductOption[length];
                    for(int i=0; i<length; i++) {
                        options[i] = new ProductOption(optionArray.getJSONObject(i));
                    }
                }
                if(option.has("layout")) {
                    JSONArray layoutArray = option.optJSONArray("layout");
                    final int length = layoutArray.length();
                    optionTitles = new String[length];
                    for(int i=0; i<length; i++) {
                        optionTitles[i] = layoutArray.getString(i);
                    }
                }
            }
        }

        // Added directly rather than through addContentType, so EXPAND_INFO is always in the
        // folded list, after PRODUCT and BANNER when present.
        foldedContentsType.add(ContentsType.EXPAND_INFO);

        // Added for every response, so REVIEW_ETC always comes after the optional blocks above and
        // before RELATED and DUMMY.
        addContentType(ContentsType.REVIEW_ETC, true);

        if (obj.has("related")) {
            JSONArray itemArray = obj.optJSONArray("related");
            final int length = itemArray.length();
            Item[] tempArray = new Item[length];
            for(int i=0; i<length; i++) {
                tempArray[i] = new Item(itemArray.getJSONObject(i));
            }
            // The parsed related items are passed with 3 through Util.convertMergedItemList, and
            // its result is what fills relatedItems.
            relatedItems.addAll(Util.convertMergedItemList(tempArray, 3));
            addContentType(ContentsType.RELATED, true);
        }


        // dummy
        addContentType(ContentsType.DUMMY, true);

        isSizeChart = obj.has("sizechart");
        if(isSizeChart){
            sizeChart = new ProductSizeChart(obj.optJSONObject("sizechart"));
        }

        // Reads productItem.id, so it relies on "product" having been parsed earlier in this
        // constructor; it must stay after that block.
        if(obj.has("share")) {
            share = new Share(obj.optJSONObject("share"));
            share.contentsLink.menu = "product";
            share.contentsLink.value1 = productItem.id;
        }

        // Missing keys in "order" default to 0 for numbers and an empty string for text.
        if(obj.has("order")){
            JSONObject order = obj.optJSONObject("order");
            orderCount = order.optInt("count");
            orderMileage = order.optInt("mileage");
            orderOptionCode = order.optString("optioncode");
            orderOptiontext = order.optString("optiontext");
            orderOptionMessage = order.optString("message");
            orderPrice = order.optInt("price");
        }

        if(obj.has("reservation")) {
            JSONObject reservationObject = obj.getJSONObject("reservation");
            String start = reservationObject.optString("startTime");
            String end = reservationObject.optString("endTime");
            reservationDate = JsonParseUtil.getPreorderPeriod(start, end);
        }

    }

    /**
     * The call order of this helper decides the order of both lists; folded types go into both
     * lists, the others only into enableContentsType.
     */
    private void addContentType(ContentsType type, boolean isfoldedItem) {
        enableContentsType.add(type);
        if(isfoldedItem){
            foldedContentsType.add(type);
        }
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(itemCoupon, 0);
        out.writeParcelable(coupon, 0);
        out.writeString(specialOrderSale);
        out.writeString(specialOrderDate);
        out.writeInt(specialOrderDday);
        out.writeInt(specialOrderImageHeight);
        out.writeString(specialOrderImageURL);
        out.writeParcelable(productItem, 0);
        out.writeStringArray(infoTitles);
        out.writeStringArray(infoTexts);
        out.writeParcelable(brand, 0);
        out.writeString(brandNotice);
        out.writeInt(reviewCount);
        out.writeInt(qnaCount);
        out.writeInt(galleryHeight);
        out.writeTypedList( galleryItems );
        out.writeStringArray(featureTitles);
        out.writeStringArray(featureTexts);
        out.writeString(descBasic );
        out.writeString(descCaution);
        out.writeString(descDelivery);
        out.writeString(descAS);
        out.writeTypedArray(items, 0);
        out.writeTypedArray(stylebooks, 0);
        out.writeTypedList(relatedItems);
        out.writeTypedArray(bannerItems, 0);
        out.writeInt(isOptionLoaded ? 1 : 0);
        out.writeInt(isOptionMessage ? 1 : 0);
        out.writeInt(isOptionCheckMessage ? 1 : 0);
        out.writeString(defaultMessage);
        out.writeInt(isOptionLimitDisplay ? 1 : 0);
        out.writeTypedArray(options, 0);
        out.writeStringArray(optionTitles);
        out.writeStringArray(sizeChartList);
        out.writeInt(isSizeChart ? 1 : 0);
        out.writeParcelable(sizeChart, 0);
        out.writeParcelable(share, 0);
        out.writeInt(orderCount);
        out.writeInt(orderMileage);
        out.writeString(orderOptionCode);
        out.writeString(orderOptiontext);
        out.writeString(orderOptionMessage);
        out.writeInt(orderPrice);
        out.writeString(reservationDate);
        // The enum lists are written last, through the generic list path, and are read back into
        // the final lists in the same order.
        out.writeList(enableContentsType);
        out.writeList(foldedContentsType);
    }
}
