/*
 * Item turns one JSON node of a content feed into a flat object with public fields, and its Type
 * decides which keys setData reads. Container types (scroll, slide, gallery and product list) walk
 * their "list" arrays and add a child Item for each entry to items. The type comes from the node's
 * "type" string, or is inferred from a "price" key when that string is empty, and it must be set
 * before setData runs. Parcelable support writes and reads every field in one fixed order,
 * recursing into child items.
 */
package com.norvatia.shop29cm.data;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norvatia.shop29cm.net.JsonParseUtil;
import com.norvatia.shop29cm.util.ParsingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Item implements Parcelable {
    /**
     * Each constant carries the wire string it is matched against when parsing and written as when
     * parcelling.
     */
    public enum Type {
        GALLERY("gallery"),
        GALLERY_ITEM("gallery_item"),
        ISSUE("issue"),
        IMAGE("image"),
        SHOW_MOVIE("showmovie"),
        CONTROL_MOVIE("controlmovie"),
        PRODUCT("product"),
        PRODUCT_IMAGE("productimage"),
        PRODUCT_LIST("productlist"),
        PRODUCT_ITEM("productitem"),
        SLIDE("slide"),
        SLIDE_ITEM("slide_item"),
        GIFT("gift"),
        BANNER("banner"),
        BASIC("basic"),
        PRODUCT_CELL("productcell"),
        MERGED_PRODUCT_CELL("productcellMerged"),
        DATA_CELL("datacell"),
        FOOTER("datacell"),
        SCROLL("scroll");

        public final String origin;

        Type(String origin) {
            this.origin = origin;
        }

        /**
         * Compares case-insensitively and returns the first match in declaration order, so
         * "ProductCellMerged" gives MERGED_PRODUCT_CELL and "datacell" gives DATA_CELL, which
         * comes before FOOTER. An empty or null string, or one with no match, gives null.
         */
        @Nullable
        public static Type getTypeByStringValue(String str) {
            if (!TextUtils.isEmpty(str)) {
                for (Type t : Type.values()) {
                    if (t.origin.equalsIgnoreCase(str)) {
                        return t;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Stays null after the default constructor or after setType with an unrecognized string.
     */
    public Type type;
    /**
     * Set by SLIDE and GALLERY parents and by slide items from the image ratio that JsonParseUtil
     * computes.
     */
    public int galleryHeight;
    public String color;
    public String text;
    public String text1;
    public String text2;
    public String date;

    public String movieURL;
    public String movieImageURL;
    public String movieSource;
    public int movieHeight;

    public String title;
    public String idx;
    public String price;
    public String salePrice;

    public boolean buyNow;
    public boolean isNew;
    public boolean isSale;
    public boolean isCoupon;
    public boolean download;
    public boolean myHeart;

    public String imageURL;
    public int imageHeight;
    public Link link;
    public String subject;

    public DataCell dataCell;
    public ProductCell productCell;

    /**
     * Final and never null; filled only by the SCROLL, SLIDE, GALLERY and PRODUCT_LIST branches
     * and by the parcel constructor.
     */
    public final List<Item> items = new ArrayList<>();

    public int ratioW;
    public int ratioH;

    /**
     * Leaves type null, and writeToParcel dereferences type, so callers must set type before
     * parcelling.
     */
    public Item() {
    }

    /**
     * A node without a type is a cell: one with a "price" key becomes PRODUCT_CELL, any other
     * becomes DATA_CELL.
     */
    public Item(JSONObject jsonObject) throws JSONException {
        String type = jsonObject.optString("type");
        if (TextUtils.isEmpty(type)) {
            // Without an explicit type, objects carrying a price are product cells
            if (jsonObject.has("price")) {
                this.type = Type.PRODUCT_CELL;
            } else {
                this.type = Type.DATA_CELL;
            }
        } else {
            setType(type);
        }
        setData(jsonObject);
    }

    /**
     * The given type wins over any "type" key inside the JSON.
     */
    public Item(JSONObject jsonObject, String type) throws JSONException {
        setType(type);
        setData(jsonObject);
    }

    /**
     * Reads only the keys of the current type's branch. A null type makes the switch throw
     * NullPointerException. getJSONObject, getJSONArray and getString throw JSONException when
     * their key is missing.
     */
    private void setData(JSONObject jsonObject) throws JSONException {
        switch (type) {
            case PRODUCT_CELL: {
                productCell = new ProductCell(jsonObject);
                // Product cells are matched by idx in setCellHearts, so idx copies the cell's id.
                idx = productCell.id;
            }
            break;

            case DATA_CELL: {
                dataCell = new DataCell(jsonObject);
                link = dataCell.link;
            }
            break;

            case SCROLL: {
                title = jsonObject.optString("title");

                // "list" is required, and non-object entries are skipped; each child infers its
                // own type.
                JSONArray subArr = jsonObject.getJSONArray("list");

                for (int i = 0; i < subArr.length(); i++) {
                    JSONObject subObejct = subArr.optJSONObject(i);
                    if (subObejct != null) {
                        Item item = new Item(subObejct);
                        items.add(item);
                    }
                }
            }
            break;

            case SLIDE:
            case GALLERY: {
                galleryHeight = JsonParseUtil.parseImageHeightByRatio(jsonObject);

                // Each child's JSON is changed in place to carry "slide_item" and the parent
                // height. That makes GALLERY children parse as slide items too.
                JSONArray slideArr = jsonObject.getJSONArray("list");
                for (int i = 0; i < slideArr.length(); i++) {
                    JSONObject subObejct = slideArr.optJSONObject(i);
                    if (subObejct != null) {
                        subObejct.put("type", Type.SLIDE_ITEM.origin);
                        subObejct.put("imageheight", galleryHeight);
                        Item item = new Item(subObejct);
                        items.add(item);
                    }
                }
            }
            break;

            case SLIDE_ITEM:
            case GALLERY_ITEM: {
                // GALLERY_ITEM is normalized, so any item built in this branch reports SLIDE_ITEM.
                this.type = Type.SLIDE_ITEM;

                JSONObject imageObject = jsonObject.optJSONObject("image");
                if (imageObject != null) {
                    imageURL = imageObject.optString("path");
                    // Sets both heights from this image's own ratio, replacing the zero left by
                    // the field default.
                    imageHeight = galleryHeight = JsonParseUtil.parseImageHeightByRatio(imageObject);
                }

                // link is always assigned here, even when the node has no "link" key and
                // optJSONObject returns null.
                link = new Link(jsonObject.optJSONObject("link"));

                if (jsonObject.has("color")) {
                    color = jsonObject.getString("color");
                }

                if (jsonObject.has("text1")) {
                    text1 = jsonObject.getString("text1");
                }
                if (jsonObject.has("text2")) {
                    text2 = jsonObject.getString("text2");
                }
                if (jsonObject.has("text")) {
                    text = jsonObject.getString("text");
                }
            }
            break;

            case CONTROL_MOVIE:
            case SHOW_MOVIE: {
                // "contents" is required. Once "movieurl" is present, "movieimage" and
                // "moviesource" must be present as well, or getString throws.
                JSONObject contentsObject = jsonObject.getJSONObject("contents");
                if (contentsObject.has("movieurl")) {
                    movieURL = contentsObject.getString("movieurl");
                    movieImageURL = contentsObject.getString("movieimage");
                    movieSource = contentsObject.getString("moviesource");
                    if (contentsObject.has("movieheight")) {
                        movieHeight = ParsingUtil.parseInt(contentsObject, "movieheight");
                    }
                }
            }
            break;

            case PRODUCT_LIST: {
                JSONArray productArr = jsonObject.getJSONArray("list");

                for (int i = 0; i < productArr.length(); i++) {
                    // Unlike SCROLL, a non-object entry throws JSONException instead of being
                    // skipped. Every entry is tagged "productitem" before it is parsed.
                    JSONObject subObejct = productArr.getJSONObject(i);
                    subObejct.put("type", Type.PRODUCT_ITEM.origin);
                    Item item = new Item(subObejct);
                    items.add(item);
                }
            }
            break;

            case PRODUCT_ITEM: {
                if (jsonObject.has("title")) {
                    title = jsonObject.getString("title");
                }

                if (jsonObject.has("idx")) {
                    idx = jsonObject.getString("idx");
                }

                if (jsonObject.has("imageurl")) {
                    imageURL = jsonObject.getString("imageurl");
                }

                if (jsonObject.has("price")) {
                    price = jsonObject.getString("price");
                }

                if (jsonObject.has("saleprice")) {
                    salePrice = jsonObject.getString("saleprice");
                }
            }
            break;

            case BANNER: {
                if (jsonObject.has("title")) {
                    title = jsonObject.getString("title");
                }

                if (jsonObject.has("image")) {
                    JSONObject imageObject = jsonObject.optJSONObject("image");
                    if (imageObject != null) {
                        imageURL = imageObject.optString("path");
                        imageHeight = JsonParseUtil.parseImageHeightByRatio(imageObject);
                    }
                }

                if (jsonObject.has("link")) {
                    link = new Link(jsonObject.getJSONObject("link"));
                }

                if (jsonObject.has("color")) {
                    color = jsonObject.getString("color");
                }
            }
            break;

            case IMAGE:
            case ISSUE:
            case GIFT:
            case BASIC:
            case PRODUCT_IMAGE: {
                // Only "contents" is required; every field inside it is optional and keeps its
                // previous value when absent.
                JSONObject contentsObject = jsonObject.getJSONObject("contents");

                if (contentsObject.has("subject")) {
                    subject = contentsObject.getString("subject");
                }

                if (contentsObject.has("color")) {
                    color = contentsObject.getString("color");
                }

                if (contentsObject.has("title")) {
                    title = contentsObject.getString("title");
                }
                if (contentsObject.has("text")) {
                    text = contentsObject.getString("text");
                }

                if (contentsObject.has("text1")) {
                    text1 = contentsObject.getString("text1");
                }
                if (contentsObject.has("text2")) {
                    text2 = contentsObject.getString("text2");
                }

                if (contentsObject.has("date")) {
                    date = contentsObject.getString("date");
                }

                if (contentsObject.has("link")) {
                    link = new Link(contentsObject.getJSONObject("link"));
                }

                if (contentsObject.has("image")) {
                    JSONObject imageObject = contentsObject.optJSONObject("image");
                    if (imageObject != null) {
                        imageURL = imageObject.optString("path");
                        imageHeight = JsonParseUtil.parseImageHeightByRatio(imageObject);
                    }
                }
            }
            break;

            case PRODUCT: {
                // "title", "idx", "price", "saleprice" and the five flag keys are all required;
                // only "buynow", "link" and "image" are optional.
                JSONObject contentsObject = jsonObject.getJSONObject("contents");

                title = contentsObject.getString("title");

                idx = contentsObject.getString("idx");
                price = contentsObject.getString("price");
                salePrice = contentsObject.getString("saleprice");

                if (contentsObject.has("buynow")) {
                    String buy = contentsObject.getString("buynow");
                    // A flag is true only for the exact lowercase "y", so "Y" or "yes" read as
                    // false.
                    this.buyNow = "y".equals(buy);
                }

                isNew = "y".equals(contentsObject.getString("isnew"));
                isSale = "y".equals(contentsObject.getString("issale"));
                isCoupon = "y".equals(contentsObject.getString("iscoupon"));
                download = "y".equals(contentsObject.getString("download"));
                myHeart = "y".equals(contentsObject.getString("myheart"));

                if (contentsObject.has("link")) {
                    this.link = new Link(contentsObject.getJSONObject("link"));
                } else {
                    // Without a link, the item links to its own product page through menu
                    // "product" and its idx.
                    this.link = new Link();
                    this.link.menu = "product";
                    this.link.value1 = idx;
                }

                if (contentsObject.has("image")) {
                    JSONObject subObejct = contentsObject.getJSONObject("image");
                    // The product image uses "url" and "height" rather than the "path" and ratio
                    // keys read elsewhere.
                    imageURL = subObejct.getString("url");
                    imageHeight = ParsingUtil.parseInt(subObejct, "height");
                }
            }
            break;
        }
    }

    /** Writes the hearts that {@code hearts} (product idx → hearted) holds onto a merged row's product cells, which draw productCell.isHeart. */
    public void setCellHearts(Map<String, Boolean> hearts) {
        // Cells with no entry keep their current heart. A matched cell needs a productCell, which
        // only the PRODUCT_CELL branch creates, or the write throws NullPointerException.
        for (Item cell : items) {
            Boolean heart = hearts.get(cell.idx);
            if (heart != null) {
                cell.productCell.isHeart = heart;
            }
        }
    }

    public int getColor() {
        // Only "b" maps to black; any other value, null included, gives white.
        return "b".equals(this.color) ? Color.BLACK : Color.WHITE;
    }

    public void setType(String type) {
        this.type = Type.getTypeByStringValue(type);
    }

    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes must match the parcel constructor exactly, because fields are read
        // back by position.
        dest.writeString(this.type.origin);
        dest.writeInt(this.galleryHeight);
        // Children go through this same method recursively, so a nested tree is flattened
        // depth-first.
        dest.writeTypedList(items);
        dest.writeString(this.color);
        dest.writeString(this.text);
        dest.writeString(this.text1);
        dest.writeString(this.text2);
        dest.writeString(this.date);
        dest.writeString(this.movieURL);
        dest.writeString(this.movieImageURL);
        dest.writeString(this.movieSource);
        dest.writeInt(this.movieHeight);
        dest.writeString(this.title);
        dest.writeString(this.idx);
        dest.writeString(this.price);
        dest.writeString(this.salePrice);
        // Booleans are written as 1 or 0 and read back by comparing with 1.
        dest.writeInt(this.buyNow ? 1 : 0);
        dest.writeInt(this.isNew ? 1 : 0);
        dest.writeInt(this.isSale ? 1 : 0);
        dest.writeInt(this.isCoupon ? 1 : 0);
        dest.writeInt(this.download ? 1 : 0);
        dest.writeInt(this.myHeart ? 1 : 0);
        dest.writeString(this.imageURL);
        dest.writeInt(this.imageHeight);
        // A null link, dataCell or productCell is allowed, since writeParcelable records null and
        // readParcelable returns it.
        dest.writeParcelable(this.link, 0);
        dest.writeString(this.subject);
        dest.writeParcelable(this.dataCell, 0);
        dest.writeParcelable(this.productCell, 0);
        dest.writeInt(this.ratioW);
        dest.writeInt(this.ratioH);
    }

    public Item(Parcel in) {
        // An origin that matches no Type leaves type null.
        setType(in.readString());
        this.galleryHeight = in.readInt();
        // Reads into the final list, which is why items is filled in place rather than reassigned.
        in.readTypedList(items, CREATOR);
        this.color = in.readString();
        this.text = in.readString();
        this.text1 = in.readString();
        this.text2 = in.readString();
        this.date = in.readString();
        this.movieURL = in.readString();
        this.movieImageURL = in.readString();
        this.movieSource = in.readString();
        this.movieHeight = in.readInt();
        this.title = in.readString();
        this.idx = in.readString();
        this.price = in.readString();
        this.salePrice = in.readString();
        this.buyNow = in.readInt() == 1;
        this.isNew = in.readInt() == 1;
        this.isSale = in.readInt() == 1;
        this.isCoupon = in.readInt() == 1;
        this.download = in.readInt() == 1;
        this.myHeart = in.readInt() == 1;
        this.imageURL = in.readString();
        this.imageHeight = in.readInt();
        // The class loader of each concrete type lets the parcel rebuild the nested Parcelable.
        this.link = in.readParcelable(Link.class.getClassLoader());
        this.subject = in.readString();
        this.dataCell = in.readParcelable(DataCell.class.getClassLoader());
        this.productCell = in.readParcelable(ProductCell.class.getClassLoader());
        this.ratioW = in.readInt();
        this.ratioH = in.readInt();
    }

    @Override
    public String toString() {
        return "[Item type='" + type + "' + idx='" + idx + "']";
    }
}
