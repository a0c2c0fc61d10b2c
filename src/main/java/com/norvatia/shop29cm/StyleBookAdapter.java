/*
 * Feeds a list with two kinds of rows built from an array of Item objects: slide rows that hold a
 * SlideImageView gallery with a SlideIndexView indicator, and product rows that hold an
 * ExpandableHeightGridView backed by a StyleBookItemAdapter. getView switches on each item's type
 * and either inflates a row or reuses a recycled one. It marks each row with its layout id, and
 * slide rows also with their bound item, so a later bind can tell whether a recycled view fits.
 * For galleries with more than one slide, a progress listener made per row drives the indicator
 * bar, its background and the center description while the user slides. setItems replaces the
 * data, and setBottomHeight supplies extra padding for the last row.
 */
package com.norvatia.shop29cm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.ExpandableHeightGridView;
import com.norvatia.shop29cm.widget.SlideImageView;
import com.norvatia.shop29cm.widget.SlideIndexView;

import java.util.ArrayList;
import java.util.List;

public class StyleBookAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The adapter's own list, refilled by setItems. Replacing slots in the caller's array
     * afterwards does not reach it until setItems is called again.
     */
    private List<Item> mItems;

    /**
     * Read once in the constructor and never refreshed. Gallery heights scale against it from a
     * 640-wide reference.
     */
    private int mScreenWidth;
    /**
     * Bottom padding for the last row. It stays 0 until setBottomHeight is called.
     */
    private int mBottomHeight;
    /**
     * Attached to every product grid on each bind.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Both slide listeners are shared by every gallery row, but the progress listener is only
     * added to galleries with more than one slide.
     */
    private SlideImageView.OnSlideItemClickListener mOnSlideItemClickListener;
    private SlideImageView.OnSlideProgressListener mOnSlideProgressListener;

    /**
     * Loaded once in the constructor and shared by all rows, so binding a row never reads a font
     * asset.
     */
    private Typeface mBold;
    private Typeface mBoldKR;
    private Typeface mMedium;
    private Typeface mMediumKR;
    private int mSlideIdx;

    public StyleBookAdapter(Context context, Item[] items,
                            AdapterView.OnItemClickListener onItemClickListener,
                            SlideImageView.OnSlideProgressListener onSlidePorgressListener,
                            SlideImageView.OnSlideItemClickListener onItemClickTouchListener) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItems = new ArrayList<Item>();

        mScreenWidth = Util.getScreenWidth(context);
        mOnSlideItemClickListener = onItemClickTouchListener;

        itemClickListener = onItemClickListener;
        mOnSlideProgressListener = onSlidePorgressListener;

        AssetTypeface assetTypeface = AssetTypeface.getInit();
        mBold = assetTypeface.getTypeface(mContext, "fonts/Campton_Bold.otf");
        mBoldKR = assetTypeface.getTypeface(mContext, "fonts/NanumBarunGothicBold.ttf");
        mMedium = assetTypeface.getTypeface(mContext, "fonts/Campton_Medium.otf");
        mMediumKR = assetTypeface.getTypeface(mContext, "fonts/NanumBarunGothic.ttf");

        mSlideIdx = 0;
        // Runs last because it needs mItems to exist and calls notifyDataSetChanged.
        setItems(items);
    }

    /**
     * Replaces the whole data set. The array must not be null, because the for-each loop throws
     * NullPointerException on it. An empty array leaves getCount at 0. notifyDataSetChanged makes
     * the attached list rebind its rows.
     */
    public void setItems(Item[] items) {
        mItems.clear();
        for (Item item : items) {
            mItems.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Item getItem(int position) {
        // A position outside 0 to getCount() - 1 throws from the list lookup.
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot and not an item, and it changes
        // meaning after setItems.
        return position;
    }

    /**
     * Rows are inflated without a parent, which the annotation allows. The root's layout_
     * attributes in the XML are then not applied, so sizes are set in code.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Item item = mItems.get(position);

        switch (item.type) {
            case SLIDE:
                // The layout resource id is stored as the view id, so a recycled view is reused
                // only when it was inflated from this same layout. A view inflated for the other
                // row type, or bound to a different item, fails the check and is inflated again, so
                // its index position, bar state, visibility, touch and listeners are set up afresh.
                if(convertView == null || convertView.getId() != R.layout.view_item_gallery_shop
                        || convertView.getTag() != item){
                    convertView = mInflater.inflate(R.layout.view_item_gallery_shop, null);
                    mSlideIdx++;
                    convertView.setId(R.layout.view_item_gallery_shop);

                    final SlideImageView view = (SlideImageView) convertView.findViewById(R.id.view_slide_images);
                    // Integer scaling from a 640-pixel reference width, e.g. galleryHeight 800 on
                    // a 1080-wide screen gives 800 * 1080 / 640 = 1350, and any fraction is
                    // dropped.
                    view.getLayoutParams().height = item.galleryHeight * mScreenWidth / 640;
                    view.setSizeZoomEffect(mScreenWidth);

                    view.setIsTitleUnderLine(true);
                    view.setIsTextChangeColor(true);
                    view.setIsAutoSlideEnable(false);

                    view.setOnItemClickListener(mOnSlideItemClickListener);
                    SlideIndexView slideIndexView;
                    // Only galleries with two or more slides get the indicator and the progress
                    // listeners. A one-slide gallery takes the else branch.
                    if (item.items.size() > 1) {
                        view.addOnSlideProgressListener(mOnSlideProgressListener);
                        final View finalConvertView = convertView;
                        // This listener is attached only when the view is first inflated. A slide
                        // row is reused only for the same item, so the item it reads from
                        // finalConvertView's tag is the one it was set up for.
                        view.addOnSlideProgressListener(new SlideImageView.OnSlideProgressListener() {

                            // The last slide pair seen while animating. Callbacks with isAnim
                            // false or a null currentItem keep the previous pair, so the color
                            // test below compares the last animated pair.
                            private Item currentItem;
                            private Item effectItem;

                            @Override
                            public void slideProgress(boolean isAnim, float percent, Item currentItem, Item effectItem, boolean isLeft) {
                                if(isAnim && currentItem != null) {
                                    this.currentItem = currentItem;
                                    this.effectItem = effectItem;
                                }
                                SlideIndexView slideIndexView =
                                        (SlideIndexView) finalConvertView.findViewById(R.id.view_item_gallery_slide_index);
                                slideIndexView.setCurrentPosition(isAnim, isLeft, percent);

                                // Missing colors become empty strings, so two slides without a
                                // color compare equal and leave the bar and background untouched.
                                String curColor = "";
                                String effColor = "";
                                if(this.currentItem != null && this.currentItem.color != null) {
                                    curColor = this.currentItem.color;
                                }
                                if(this.effectItem != null && this.effectItem.color != null) {
                                    effColor = this.effectItem.color;
                                }

                                // The bar and background change only when the two slides' colors
                                // differ. With effColor "b" they follow 1 - percent: at percent
                                // 0.3 the value 0.7 keeps the bar shown on bg_slider_wh, and at
                                // 0.8 the value 0.2 hides it on bg_slider_bk. For any other
                                // effColor they follow percent itself, so the same percents give
                                // the opposite results.
                                if(!curColor.equals(effColor)) {
                                    if("b".equals(effColor)) {
                                        setAlpha(slideIndexView.getBar(), 1f - percent);
                                        if (1f - percent >= 0.5f) {
                                            slideIndexView.getBg().setBackgroundResource(R.drawable.bg_slider_wh);
                                        } else {
                                            slideIndexView.getBg().setBackgroundResource(R.drawable.bg_slider_bk);
                                        }
                                    } else {
                                        setAlpha(slideIndexView.getBar(), percent);
                                        if (percent >= 0.5f) {
                                            slideIndexView.getBg().setBackgroundResource(R.drawable.bg_slider_wh);
                                        } else {
                                            slideIndexView.getBg().setBackgroundResource(R.drawable.bg_slider_bk);
                                        }
                                    }
                                }
                                // Repeats the first-bind styling of the center description on
                                // every callback, so this block and the one in the inflate branch
                                // must be changed together to stay alike.
                                final SlideImageView view = (SlideImageView) finalConvertView.findViewById(R.id.view_slide_images);
                                TextView tvCenterDescription = view.getCenterDescriptionTextView();
                                tvCenterDescription.setMaxLines(5);
                                tvCenterDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                tvCenterDescription.setTypeface(mMedium);

                                // The description comes from the slide at the index view's current
                                // position. That position must stay within the bound item's items, or the get
                                // call throws.
                                Item boundItem = (Item) finalConvertView.getTag();
                                if (boundItem.items.get(slideIndexView.getPosition()).text != null)
                                    view.getImgCenter().setDescription(boundItem.items.get(slideIndexView.getPosition()).text);

                                DebugLog.data(":::::item.items.get(viewSlideIndex.getPosition()).color :::  " + boundItem.items.get(slideIndexView.getPosition()).color);

                                // Text color follows the slide at the current index: black_groups
                                // for "b", white for any other value, null included.
                                if ("b".equals(boundItem.items.get(slideIndexView.getPosition()).color)) {
                                    tvCenterDescription.setTextColor(mContext.getResources().getColor(R.color.black_groups));
                                } else {
                                    tvCenterDescription.setTextColor(Color.WHITE);
                                }

                                int horizontalMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.shop_title_horizontal_margin);
                                int bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.stylebook_detail_text_bottom);
                                int topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.shop_desc_top_margin);

                                RelativeLayout.LayoutParams tvDescriptionParams = (RelativeLayout.LayoutParams) tvCenterDescription.getLayoutParams();
                                tvDescriptionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                tvDescriptionParams.setMargins(horizontalMargin, topMargin, horizontalMargin, 0);
                                tvCenterDescription.setLayoutParams(tvDescriptionParams);
                                tvCenterDescription.setLineSpacing(14, 1);
                                tvCenterDescription.setPadding(0, 0, 0, bottomMargin);

                            }
                        });
                        slideIndexView =
                                (SlideIndexView) convertView.findViewById(R.id.view_item_gallery_slide_index);
                        slideIndexView.setMaxIndex(item.items.size());

                        // The starting bar state follows the color of the slide at the indicator's
                        // current position. "b" hides the bar on bg_slider_bk, and anything else
                        // shows it on bg_slider_wh, the same ends the progress logic reaches at
                        // percent 0 and 1.
                        if ("b".equals(item.items.get(slideIndexView.getPosition()).color)) {
                            setAlpha(slideIndexView.getBar(), 0f);
                            slideIndexView.getBg().setBackgroundResource(R.drawable.bg_slider_bk);
                        } else {
                            setAlpha(slideIndexView.getBar(), 1f);
                            slideIndexView.getBg().setBackgroundResource(R.drawable.bg_slider_wh);
                        }
                    } else {
                        slideIndexView =
                                (SlideIndexView) convertView.findViewById(R.id.view_item_gallery_slide_index);
                        // A single slide needs no indicator, so the index view leaves the layout
                        // and the gallery takes no touch.
                        slideIndexView.setVisibility(View.GONE);
                        view.setTouchEnable(false);
                    }

                    TextView tvCenterDescription = view.getCenterDescriptionTextView();
                    TextView tvEffectDescription = view.getEffectDescriptionTextView();

                    TextView tvCenterTitle = view.getCenterTitleTextView();
                    TextView tvEffectTitle = view.getEffectTitleTextView();

                    tvCenterDescription.setMaxLines(5);
                    tvEffectDescription.setMaxLines(2);

                    tvCenterTitle.setMaxLines(2);
                    tvEffectTitle.setMaxLines(2);

                    tvCenterDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    tvEffectDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                    tvCenterTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                    tvEffectTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

                    tvCenterDescription.setTypeface(mMedium);
                    tvEffectDescription.setTypeface(mBoldKR);

                    tvCenterTitle.setTypeface(mMedium);
                    tvEffectTitle.setTypeface(mMediumKR);

                    // Reads item directly rather than the tag, because the tag is only set after
                    // this branch ends.
                    if (item.items.get(slideIndexView.getPosition()).text != null)
                        view.getImgCenter().setDescription(item.items.get(slideIndexView.getPosition()).text);

                    DebugLog.data(":::::item.items.get(viewSlideIndex.getPosition()).color :::  " + item.items.get(slideIndexView.getPosition()).color);

                    if ("b".equals(item.items.get(slideIndexView.getPosition()).color)) {
                        tvCenterDescription.setTextColor(mContext.getResources().getColor(R.color.black_groups));
                    } else {
                        tvCenterDescription.setTextColor(Color.WHITE);
                    }

                    int horizontalMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.shop_title_horizontal_margin);
                    int bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.stylebook_detail_text_bottom);
                    int topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.shop_desc_top_margin);

                    RelativeLayout.LayoutParams tvDescriptionParams = (RelativeLayout.LayoutParams)tvCenterDescription.getLayoutParams();
                    // Both descriptions are pinned to the bottom of the gallery layout, with the
                    // bottom gap applied as padding rather than as a margin.
                    tvDescriptionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    tvDescriptionParams.setMargins(horizontalMargin,topMargin,horizontalMargin,0);
                    tvCenterDescription.setLayoutParams(tvDescriptionParams);
                    tvCenterDescription.setLineSpacing(14,1);
                    tvCenterDescription.setPadding(0, 0, 0, bottomMargin);

                    RelativeLayout.LayoutParams tvEffectDescriptionParams = (RelativeLayout.LayoutParams)tvEffectDescription.getLayoutParams();
                    tvEffectDescriptionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    tvEffectDescriptionParams.setMargins(horizontalMargin,topMargin,horizontalMargin,0);
                    tvEffectDescription.setLayoutParams(tvEffectDescriptionParams);
                    tvEffectDescription.setPadding(0, 0, 0, bottomMargin);

                    RelativeLayout.LayoutParams tvCenterTitleParams = (RelativeLayout.LayoutParams)tvCenterTitle.getLayoutParams();
                    // Each title is anchored above its matching description's id, so a title moves
                    // up as its description grows to more lines.
                    tvCenterTitleParams.addRule(RelativeLayout.ABOVE, tvCenterDescription.getId());
                    tvCenterTitleParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);
                    tvCenterTitle.setLayoutParams(tvCenterTitleParams);

                    RelativeLayout.LayoutParams tvEffectTitleParams = (RelativeLayout.LayoutParams)tvEffectTitle.getLayoutParams();
                    tvEffectTitleParams.addRule(RelativeLayout.ABOVE, tvEffectDescription.getId());
                    tvEffectTitleParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);
                    tvEffectTitle.setLayoutParams(tvEffectTitleParams);
                } else {
                    // recycled view of the same item: refresh size and index range
                    final SlideImageView view = (SlideImageView) convertView.findViewById(R.id.view_slide_images);
                    // A slide row recycled for the same item gets its height and maximum index
                    // refreshed here. Its listeners, visibility and text styling are left as they
                    // were first set for that item.
                    view.getLayoutParams().height = item.galleryHeight * mScreenWidth / 640;
                    view.setSizeZoomEffect(mScreenWidth);
                    view.setIsTitleUnderLine(true);
                    view.setIsTextChangeColor(true);
                    view.setIsAutoSlideEnable(false);
                    SlideIndexView slideIndexView =
                            (SlideIndexView) convertView.findViewById(R.id.view_item_gallery_slide_index);
                    slideIndexView.setMaxIndex(item.items.size());
                }

                final SlideImageView view = (SlideImageView) convertView.findViewById(R.id.view_slide_images);
                // The tag is set before the slides are handed over, so the listener's getTag
                // lookup and the reuse check on the next bind both see this item.
                convertView.setTag(item);
                // Slides are handed to the gallery on every bind, for new and reused rows alike.
                view.setItems(item.items);

                break;

            case PRODUCT_LIST:
                // Grid rows are reused by layout id alone, with no item check, so a grid row may
                // be rebound to a different product list item. The new adapter below replaces its
                // content.
                if(convertView == null || convertView.getId() != R.layout.view_style_book_grid){
                    convertView = mInflater.inflate(R.layout.view_style_book_grid, null);
                    convertView.setId(R.layout.view_style_book_grid);
                }
                final ExpandableHeightGridView gridView = (ExpandableHeightGridView) convertView.findViewById(R.id.gridview);
                // A new StyleBookItemAdapter is created on each bind. Right after setAdapter the
                // adapter is not null, so the click listener inside this check is attached on
                // each bind.
                gridView.setAdapter(new StyleBookItemAdapter(mContext, item.items));
                if (gridView.getAdapter() != null) {
                    gridView.setOnItemClickListener(itemClickListener);
                }
                gridView.setBackgroundColor(Color.parseColor("#f5f7f6"));
                break;
        }

        // Padding is set on every bind so a recycled row never keeps another row's padding.
        // Position 0 is tested first, so in a one-item list the only row gets the header padding
        // and not mBottomHeight. The last row gets mBottomHeight even when it is a product list.
        if (position == 0) {
            convertView.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.common_header_height), 0, 0);
        } else if (position == getCount() - 1) {
            convertView.setPadding(0, 0, 0, mBottomHeight);
        } else if (item.type == Item.Type.PRODUCT_LIST) {
            convertView.setPadding(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.view_slide_index_top_margin));
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }

        return convertView;
    }

    /**
     * Only stores the value. The last row picks it up on its next bind, because nothing here calls
     * notifyDataSetChanged.
     */
    public void setBottomHeight(int bottomHeight) {
        this.mBottomHeight = bottomHeight;
    }

    /**
     * No alpha is applied: the value only toggles visibility around 0.5. A GONE view becomes
     * VISIBLE at 0.5 or more, a VISIBLE one becomes GONE below 0.5, and an INVISIBLE view is never
     * changed. For example, 0.5 on a hidden bar shows it, and 0.49 on a shown bar hides it.
     */
    public void setAlpha(View view, float a) {
        if (view.getVisibility() == View.GONE && a >= 0.5f) {
            view.setVisibility(View.VISIBLE);
        } else if (view.getVisibility() == View.VISIBLE && a < 0.5f) {
            view.setVisibility(View.GONE);
        }
    }
}
