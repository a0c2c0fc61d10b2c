/*
 * Feeds a list view with shop rows of several kinds. For each row it picks a custom cell view, a
 * cached slide gallery, an inflated product layout or an inflated image banner, according to the
 * item's type. Items arrive as an array, pass through Util.convertMergedItemList and are appended
 * to one list that getCount, getItem and getView read. Recycled views are recognised either by
 * their class or by a view id set to the layout resource they were inflated from. The scroll state
 * stored through setState is read on each bind to choose image sample sizes and is handed to the
 * cell views' update calls, while taps are delegated to the listeners given to the constructor.
 */
package com.norvatia.shop29cm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.DataCellView;
import com.norvatia.shop29cm.widget.FollowingTextView;
import com.norvatia.shop29cm.widget.MergedProductCellView;
import com.norvatia.shop29cm.widget.ProductCellView;
import com.norvatia.shop29cm.widget.SlideImageView;
import com.norvatia.shop29cm.widget.SlideImageView.OnSlideItemClickListener;
import com.norvatia.shop29cm.widget.SlideImageView.OnSlideProgressListener;
import com.norvatia.shop29cm.widget.SlideIndexView;
import com.norvatia.shop29cm.widget.TextImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Deprecation warnings are silenced for the whole class, which covers calls such as
 * Resources.getColor(int) made while binding rows.
 */
@SuppressWarnings("deprecation")
public class ShopMainAdapter extends BaseAdapter {

    // 상품 레이아웃 interface
    public interface OnSelectedProductItemListener {
        public void onSelectedProduct(String url);
    }

    private LayoutInflater mInflater;

    private Context mContext;

    /**
     * Backing rows for the list; created once in the constructor and never replaced, so setItems
     * and removeItems always act on the same instance.
     */
    private List<Item> mItems;

    /**
     * Screen width in pixels, read once at construction; gallery and image heights are scaled
     * against a 640-unit reference width with it.
     */
    private int mScreenWidth;

    /**
     * Last value passed to setState; getView compares it with the OnScrollListener constants, and
     * the default 0 equals SCROLL_STATE_IDLE.
     */
    private int mScrollState;

    /**
     * Receives taps and long taps from slide, product, data and image rows; it may be null, and
     * every call site in getView checks it first.
     */
    private OnSlideItemClickListener mOnSlideItemClickListener;

    private OnSlideProgressListener mOnSlideProgressListener;

    private CommonItemClickListener commonItemClickListener;

    /**
     * Single gallery view built the first time a SLIDE or GALLERY row is bound and handed back for
     * such rows afterwards, so its slides, listeners and text layout are set up only once.
     */
    private View mGalleryView;

    public ShopMainAdapter(Context context, Item[] items, OnSlideProgressListener onSlidePorgressListener,
                           OnSlideItemClickListener onSlideItemClickListener, CommonItemClickListener commonItemClickListener) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list must exist before setItems runs at the end of the constructor, because setItems
        // appends into it.
        mItems = new ArrayList<Item>();
        mScreenWidth = Util.getScreenWidth(context);
        mOnSlideProgressListener = onSlidePorgressListener;
        mOnSlideItemClickListener = onSlideItemClickListener;
        this.commonItemClickListener = commonItemClickListener;

        setItems(items);
    }

    /**
     * Appends rather than replaces: the array is converted by Util.convertMergedItemList with the
     * argument 2 and the result is added after the current rows, so a refresh needs removeItems
     * first, and the list view only redraws once notifyDataSetChanged is called.
     */
    public void setItems(Item[] items) {
        List<Item> convertedItems = Util.convertMergedItemList(items, 2);

        mItems.addAll(convertedItems);
    }

    /**
     * Clearing does not notify the list view; mItems is always non-null after construction, so the
     * check only guards direct misuse.
     */
    public void removeItems() {
        if (mItems != null) mItems.clear();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Item getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Ids are just positions, so they do not stay attached to an item across setItems or
     * removeItems.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflation below passes a null root, which the lint suppression covers; with no parent, the
     * layout_ attributes on each inflated root are ignored.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each branch reuses convertView when it matches the row kind or creates a new view, then
        // binds the item; a type the switch does not handle returns convertView unchanged, which
        // may be null.
        final Item item = getItem(position);

        switch (item.type) {

            case MERGED_PRODUCT_CELL: {
                MergedProductCellView cellViewHolder;
                // A recycled view is reused only if it already is a MergedProductCellView; expand
                // mode is enabled once at creation and kept across reuse.
                if (convertView == null || !(convertView instanceof MergedProductCellView)) {
                    cellViewHolder = new MergedProductCellView(mContext);
                    convertView = cellViewHolder;

                    cellViewHolder.setSupportExpandMode(true);
                } else {
                    cellViewHolder = (MergedProductCellView) convertView;
                }

                // The scroll state and the shared click listener are passed on, so the cell view
                // decides its own image loading and click handling.
                cellViewHolder.update(item, mScrollState, commonItemClickListener);
                break;
            }

            case PRODUCT_CELL: {
                ProductCellView cellViewHolder;
                if (convertView == null || !(convertView instanceof ProductCellView)) {
                    cellViewHolder = new ProductCellView(mContext);
                    convertView = cellViewHolder;

                    convertView.setClickable(true);
                    convertView.setLongClickable(true);
                } else {
                    cellViewHolder = (ProductCellView) convertView;
                }

                // Listeners are reattached on every bind, not only at creation, because they
                // capture this position's item; a reused view would otherwise report the item it
                // was first bound to.
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnSlideItemClickListener != null) {
                            mOnSlideItemClickListener.onItemClickListener(item);
                        }
                    }
                });

                // A long press looks up the heart button inside the cell and reports it with the
                // item; without such a button nothing is reported, and returning true in both
                // cases consumes the press.
                convertView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mOnSlideItemClickListener != null) {
                            ImageButton btnProductHeart = (ImageButton) v.findViewById(R.id.btn_item_product_heart);
                            if (btnProductHeart != null) {
                                mOnSlideItemClickListener.onItemLongClickListener(btnProductHeart, item);
                            }
                        }
                        return true;
                    }
                });

                ProductCell productCell = item.productCell;

                cellViewHolder.update(productCell, mScrollState);
                break;
            }

            case DATA_CELL: {
                DataCellView dataCellView;
                if (convertView == null || !(convertView instanceof DataCellView)) {
                    dataCellView = new DataCellView(mContext);
                    convertView = dataCellView;

                    convertView.setClickable(true);
                } else {
                    dataCellView = (DataCellView) convertView;
                }

                // Reattached per bind for the same reason as in the product cell branch, so taps
                // report this row's item.
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnSlideItemClickListener != null) {
                            mOnSlideItemClickListener.onItemClickListener(item);
                        }
                    }
                });

                dataCellView.update(item.dataCell, mScrollState);
                break;
            }

            case SLIDE:
            case GALLERY: {
                // A recycled gallery view is returned as it is, without rebinding, so later
                // changes to the item's slide list are not applied. The id test matches because
                // the view's id was set to its layout resource id when it was built.
                if (convertView != null && convertView.getId() == R.layout.view_item_gallery_shop) {
                    break;
                } else {
                    if (mGalleryView == null) {
                        mGalleryView = mInflater.inflate(R.layout.view_item_gallery_shop, null);
                        mGalleryView.setId(R.layout.view_item_gallery_shop);

                        SlideImageView slideImageView = (SlideImageView) mGalleryView
                                .findViewById(R.id.view_slide_images);
                        // Scales the item's gallery height from a 640-wide design to the screen:
                        // galleryHeight 800 on a 1080-pixel screen gives 800 * 1080 / 640 = 1350
                        // pixels, with integer division truncating.
                        slideImageView.getLayoutParams().height = (item.galleryHeight * mScreenWidth) / 640;
                        slideImageView.setSizeZoomEffect(mScreenWidth);
                        slideImageView.setIsTitleUnderLine(true);
                        slideImageView.setIsTextChangeColor(true);
                        slideImageView.setItems(item.items);
                        slideImageView.setOnItemClickListener(mOnSlideItemClickListener);
                        // Two progress listeners are registered: the caller's, and the one below
                        // that drives the slide index bar and its background.
                        slideImageView.addOnSlideProgressListener(mOnSlideProgressListener);
                        slideImageView.addOnSlideProgressListener(new OnSlideProgressListener() {
                            // These fields hold the pair from the last animated callback that had
                            // a non-null current item, so non-animated callbacks still compare the
                            // colors of the pair being animated.
                            private Item currentItem;

                            private Item effectItem;

                            @Override
                            public void slideProgress(boolean isAnim, float percent, Item currentItem, Item effectItem, boolean directionLeft) {
                                if (isAnim && currentItem != null) {
                                    this.currentItem = currentItem;
                                    this.effectItem = effectItem;
                                }

                                SlideIndexView viewSlideIndex = (SlideIndexView) mGalleryView.findViewById(R.id.view_item_gallery_slide_index);
                                viewSlideIndex.setCurrentPosition(isAnim, directionLeft, percent);

                                // Missing colors count as empty strings, so a colored slide next
                                // to an uncolored one counts as a change, while two uncolored
                                // slides do not.
                                String currentColor = "", effectColor = "";
                                if (this.currentItem != null && this.currentItem.color != null) {
                                    currentColor = this.currentItem.color;
                                }
                                if (this.effectItem != null && this.effectItem.color != null) {
                                    effectColor = this.effectItem.color;
                                }
                                // Only a color change between the two slides moves the bar and
                                // background. For an incoming "b" slide the value falls with
                                // percent: at 0.3 it is 1 - 0.3 = 0.7, so the bar stays and
                                // bg_slider_wh is used; at 0.6 it is 0.4, which hides the bar and
                                // switches to bg_slider_bk.
                                if (!currentColor.equals(effectColor)) {
                                    if ("b".equals(effectColor)) {
                                        setAlpha(viewSlideIndex.getBar(), 1.0f - percent);
                                        if (1.0f - percent >= 0.5f) {
                                            viewSlideIndex.getBg().setBackgroundResource(R.drawable.bg_slider_wh);
                                        } else {
                                            viewSlideIndex.getBg().setBackgroundResource(R.drawable.bg_slider_bk);
                                        }
                                    } else {
                                        // For any other incoming color the value rises with
                                        // percent: at 0.3 the bar is hidden with bg_slider_bk, and
                                        // from 0.5 on it shows with bg_slider_wh.
                                        setAlpha(viewSlideIndex.getBar(), percent);
                                        if (percent >= 0.5f) {
                                            viewSlideIndex.getBg().setBackgroundResource(R.drawable.bg_slider_wh);
                                        } else {
                                            viewSlideIndex.getBg().setBackgroundResource(R.drawable.bg_slider_bk);
                                        }
                                    }
                                }
                            }
                        });

                        SlideIndexView viewSlideIndex = (SlideIndexView) mGalleryView.findViewById(R.id.view_item_gallery_slide_index);
                        // The starting look comes from the first slide, so item.items must hold at
                        // least one entry; get(0) throws on an empty list.
                        viewSlideIndex.setMaxIndex(item.items.size());
                        // A first slide colored "b" hides the bar, since 0 is below 0.5, and uses
                        // bg_slider_bk; any other color shows it over bg_slider_wh.
                        if ("b".equals(item.items.get(0).color)) {
                            setAlpha(viewSlideIndex.getBar(), 0f);
                            viewSlideIndex.getBg().setBackgroundResource(R.drawable.bg_slider_bk);
                        } else {
                            setAlpha(viewSlideIndex.getBar(), 1f);
                            viewSlideIndex.getBg().setBackgroundResource(R.drawable.bg_slider_wh);
                        }

                        // 텍스트 위치 및 사이즈 변경
                        TextView tvCenterDescription = slideImageView.getCenterDescriptionTextView();
                        TextView tvEffectDescription = slideImageView.getEffectDescriptionTextView();
                        TextView tvCenterTitle = slideImageView.getCenterTitleTextView();
                        TextView tvEffectTitle = slideImageView.getEffectTitleTextView();
                        // Both the centre and the effect copies get the same caps and sizes: two
                        // lines each, 13sp for descriptions and 30sp for titles.
                        tvCenterDescription.setMaxLines(2);
                        tvEffectDescription.setMaxLines(2);
                        tvCenterTitle.setMaxLines(2);
                        tvEffectTitle.setMaxLines(2);
                        tvCenterDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        tvEffectDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        tvCenterTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                        tvEffectTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                        // The first dimension becomes the left and right margin of all four texts;
                        // right_margin, read from shop_desc_bottom_padding, is used as the
                        // descriptions' bottom padding, and bottom_margin, read from
                        // shop_desc_top_margin, as their top margin.
                        int margin = mContext.getResources().getDimensionPixelOffset(R.dimen.shop_title_horizontal_margin);
                        int right_margin = mContext.getResources().getDimensionPixelOffset(R.dimen.shop_desc_bottom_padding);
                        int bottom_margin = mContext.getResources().getDimensionPixelOffset(R.dimen.shop_desc_top_margin);

                        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) tvCenterDescription.getLayoutParams();
                        // Descriptions are pinned to the parent bottom first, and titles are then
                        // placed above them by id, so each title stacks over its own description.
                        param2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        param2.setMargins(margin, bottom_margin, margin, 0);
                        tvCenterDescription.setLayoutParams(param2);
                        tvCenterDescription.setPadding(0, 0, 0, right_margin);

                        RelativeLayout.LayoutParams param3 = (RelativeLayout.LayoutParams) tvEffectDescription.getLayoutParams();
                        param3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        param3.setMargins(margin, bottom_margin, margin, 0);
                        tvEffectDescription.setLayoutParams(param3);
                        tvEffectDescription.setPadding(0, 0, 0, right_margin);

                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) tvCenterTitle.getLayoutParams();
                        // The ABOVE rule relies on the description view having an id, which comes
                        // from the gallery layout.
                        param.addRule(RelativeLayout.ABOVE, tvCenterDescription.getId());
                        param.setMargins(margin, 0, margin, 0);
                        tvCenterTitle.setLayoutParams(param);

                        RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) tvEffectTitle.getLayoutParams();
                        param1.addRule(RelativeLayout.ABOVE, tvEffectDescription.getId());
                        param1.setMargins(margin, 0, margin, 0);
                        tvEffectTitle.setLayoutParams(param1);
                    }

                    convertView = mGalleryView;
                    break;
                }
            }

            case PRODUCT: {
                // Product rows are inflated from a layout and tagged with its resource id so reuse
                // can be detected; a view of any other kind is replaced.
                if (convertView == null || convertView.getId() != R.layout.view_item_product) {
                    convertView = mInflater.inflate(R.layout.view_item_product, null);
                    convertView.setId(R.layout.view_item_product);
                    convertView.setClickable(true);
                    convertView.setLongClickable(true);
                }

                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnSlideItemClickListener != null) {
                            mOnSlideItemClickListener.onItemClickListener(item);
                        }
                    }
                });

                // This long-press handler passes the heart button without a null check, so the
                // product layout is expected to contain btn_item_product_heart.
                convertView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mOnSlideItemClickListener != null) {
                            ImageButton btnProductHeart = (ImageButton) v.findViewById(R.id.btn_item_product_heart);
                            mOnSlideItemClickListener.onItemLongClickListener(btnProductHeart, item);
                        }
                        return true;
                    }
                });

                ImageView imgProductNew = (ImageView) convertView.findViewById(R.id.img_item_product_new);
                ImageView imgProductSale = (ImageView) convertView.findViewById(R.id.img_item_product_sale);
                ImageView imgProductCoupon = (ImageView) convertView.findViewById(R.id.img_item_product_coupon);
                ImageView imgProductSoldOut = (ImageView) convertView.findViewById(R.id.img_item_product_soldout);
                ImageButton btnProductHeart = (ImageButton) convertView.findViewById(R.id.btn_item_product_heart);
                btnProductHeart.setSelected(item.myHeart);
                // Tapping the heart goes to the same long-click callback as a long press on the
                // row, with the heart button as the view.
                btnProductHeart.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnSlideItemClickListener != null) {
                            mOnSlideItemClickListener.onItemLongClickListener(v, item);
                        }
                    }
                });

                TextView tvProductName = (TextView) convertView.findViewById(R.id.tv_item_product_name);
                TextView tvProductPrice = (TextView) convertView.findViewById(R.id.tv_item_product_price);
                TextView tvProductSalePrice = (TextView) convertView.findViewById(R.id.tv_item_product_sale_price);
                TextImageView imageView = (TextImageView) convertView.findViewById(R.id.view_text_image);

                // Copies the layout width into the height, which makes the image area square when
                // the width is a fixed pixel size.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                lp.height = lp.width;

                imgProductNew.setVisibility((item.isNew) ? View.VISIBLE : View.GONE);
                imgProductSale.setVisibility((item.isSale) ? View.VISIBLE : View.GONE);
                imgProductCoupon.setVisibility((item.isCoupon) ? View.VISIBLE : View.GONE);

                item.buyNow = true;
                imgProductSoldOut.setVisibility((item.buyNow) ? View.GONE : View.VISIBLE);
                btnProductHeart.setSelected(item.myHeart);

                tvProductName.setText(item.title);
                tvProductPrice.setText(item.price);
                tvProductSalePrice.setText(item.salePrice);


                // A null or empty sale price hides the sale text and draws the regular price in
                // black_groups; otherwise both are shown and the regular price turns gray_groups.
                if (item.salePrice == null || "".equals(item.salePrice)) {
                    tvProductSalePrice.setVisibility(View.GONE);
                    tvProductPrice.setTextColor(mContext.getResources().getColor(R.color.black_groups));
                } else {
                    tvProductSalePrice.setVisibility(View.VISIBLE);
                    tvProductPrice.setTextColor(mContext.getResources().getColor(R.color.gray_groups));
                }

                // Typefaces are fetched from AssetTypeface and applied on every bind, so reused
                // rows get them again.
                AssetTypeface typeface = AssetTypeface.getInit();
                Typeface tfBold = typeface.getTypeface(mContext, "fonts/Campton_Bold.otf");
                Typeface tfMedium = typeface.getTypeface(mContext, "fonts/Campton_Medium.otf");

                tvProductName.setTypeface(tfBold);
                tvProductPrice.setTypeface(tfMedium);
                tvProductSalePrice.setTypeface(tfMedium);

                // Flinging asks for sample size 3 instead of 2 for the product image; a state
                // value matching none of the three constants leaves the image unset.
                switch (mScrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                        imageView.setSampleSize(2).setIsDownloadImage(true).setImage(item.imageURL, item.imageHeight);
                        break;
                    }

                    case OnScrollListener.SCROLL_STATE_FLING: {
                        imageView.setSampleSize(3).setIsDownloadImage(true).setImage(item.imageURL, item.imageHeight);
                        break;
                    }
                }
                break;
            }

            case IMAGE: {
                // Fonts are set only when the layout is inflated, because a reused image row keeps
                // the typefaces it already has.
                if (convertView == null || convertView.getId() != R.layout.view_item_image_shop) {
                    convertView = mInflater.inflate(R.layout.view_item_image_shop, null);
                    convertView.setId(R.layout.view_item_image_shop);
                    convertView.setClickable(true);

                    // 폰트 변경
                    FollowingTextView fText = (FollowingTextView) convertView.findViewById(R.id.tv_following);
                    TextView tDesc = (TextView) convertView.findViewById(R.id.tv_text_desc);

                    fText.setTypeface(AssetTypeface.getInit().getTypeface(mContext, "fonts/Campton_Bold.otf"));
                    tDesc.setTypeface(AssetTypeface.getInit().getTypeface(mContext, "fonts/NanumBarunGothicBold.ttf"));
                }

                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnSlideItemClickListener != null) {
                            mOnSlideItemClickListener.onItemClickListener(item);
                        }
                    }
                });

                TextImageView imageView = (TextImageView) convertView.findViewById(R.id.view_text_image);
                // Same 640-based scaling as the gallery: imageHeight 320 on a 720-pixel screen
                // gives 320 * 720 / 640 = 360 pixels.
                imageView.getLayoutParams().height = (item.imageHeight * mScreenWidth) / 640;

                TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_following);
                TextView tvDesc = (TextView) convertView.findViewById(R.id.tv_text_desc);
                int color = mContext.getResources().getColor(R.color.black_groups);
                // A "b" item gets white title text on a black_groups background with black_groups
                // description text; any other value, null included, gets the inverse with a white
                // description.
                if ("b".equals(item.color)) {
                    tvTitle.setTextColor(Color.WHITE);
                    tvTitle.setBackgroundColor(color);
                    tvDesc.setTextColor(color);
                } else {
                    tvTitle.setTextColor(color);
                    tvTitle.setBackgroundColor(Color.WHITE);
                    tvDesc.setTextColor(Color.WHITE);
                }
                tvTitle.setText(item.text1);
                tvDesc.setText(item.text2);


                // Banner images load with sample size 1 while idle or touch-scrolling and 6 while
                // flinging.
                switch (mScrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                        imageView.setSampleSize(1).setIsDownloadImage(true).setImage(item.imageURL, item.imageHeight);
                        break;
                    }

                    case OnScrollListener.SCROLL_STATE_FLING: {
                        imageView.setSampleSize(6).setIsDownloadImage(true).setImage(item.imageURL, item.imageHeight);
                        break;
                    }
                }
                break;
            }
        }
        return convertView;
    }

    /**
     * Only affects rows bound after the call; rows already on screen keep what they were bound
     * with until the list view asks for them again.
     */
    public void setState(int state) {
        mScrollState = state;
    }

    public int getState() {
        return mScrollState;
    }

    /**
     * Only toggles visibility around a 0.5 threshold and never sets the view's alpha: a GONE view
     * becomes VISIBLE at 0.5 or above, a VISIBLE view becomes GONE below 0.5, and an INVISIBLE
     * view is left alone. For example, 0.7 shows a gone bar and 0.4 hides a visible one.
     */
    public void setAlpha(View v, float alpha) {
        if (v.getVisibility() == View.GONE && alpha >= 0.5f) {
            v.setVisibility(View.VISIBLE);
        } else if (v.getVisibility() == View.VISIBLE && alpha < 0.5f) {
            v.setVisibility(View.GONE);
        }
    }
}
