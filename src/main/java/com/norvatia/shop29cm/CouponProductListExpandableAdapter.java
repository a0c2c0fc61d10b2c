/*
 * Shows product items in an expandable list with up to two groups, a "RECENT" header followed by a
 * "BEST" header, where a group appears only when its list is non-empty. Incoming arrays pass
 * through Util.convertMergedItemList before they are stored, and each child is drawn by one of two
 * view paths chosen by the item's type. The scroll state, which callers set through setState, is
 * read on each child bind to pick the image sample size. Heart, click and long-click events go to
 * the shared CommonItemClickListener.
 */
package com.norvatia.shop29cm;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.MergedProductCellView;
import com.norvatia.shop29cm.widget.TextImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Group positions are not fixed. Position 0 means RECENT only while the recent list is non-empty,
 * and every other case resolves to BEST.
 */
public class CouponProductListExpandableAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Set once from the screen width at construction and not read again in this class.
     */
    public int mScreenWidth;
    /**
     * 화면에 아이템이 보여지는 상태 0(Idle) 1(touch scroll) 2(flinging)
     */
    private int mScrollState;
    /**
     * Holds the stored rows, already run through Util.convertMergedItemList, so sizes here are row
     * counts rather than the lengths of the arrays passed in.
     */
    private final List<Item> mRecentItems = new ArrayList<Item>();
    private final List<Item> mBestItems = new ArrayList<Item>();
    private CommonItemClickListener commonItemClickListener;

    public CouponProductListExpandableAdapter(Context context, Item[] recent, Item[] best, CommonItemClickListener onItemClickListener) {
        mContext = context;
        mScreenWidth = Util.getScreenWidth(mContext);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        commonItemClickListener = onItemClickListener;
        addItems(recent, best);
    }

    /**
     * Clears both lists without calling notifyDataSetChanged, so the list view keeps showing stale
     * rows until the next notify.
     */
    public void removeAll() {
        mRecentItems.clear();
        mBestItems.clear();
    }

    public void setItems(Item[] recent, Item[] best) {
        mRecentItems.clear();
        mBestItems.clear();
        addItems(recent, best);
    }

    /**
     * Appends to the existing rows instead of replacing them, and a null array skips only that
     * group. notifyDataSetChanged runs even when both arrays are null.
     */
    public void addItems(Item[] recent, Item[] best) {
        if (recent != null) {
            List<Item> mergeList = Util.convertMergedItemList(recent, 2);
            mRecentItems.addAll(mergeList);
        }
        if (best != null) {
            List<Item> mergeList = Util.convertMergedItemList(best, 2);
            mBestItems.addAll(mergeList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        int count = 0;
        if (mRecentItems != null && mRecentItems.size() > 0) {
            count++;
        }
        if (mBestItems != null && mBestItems.size() > 0) {
            count++;
        }
        return count;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        if (groupPosition == 0 && mRecentItems != null && mRecentItems.size() > 0) {
            count = mRecentItems.size();
        } else {
            count = mBestItems.size();
        }
        return count;
    }

    @Override
    public String getGroup(int groupPosition) {
        String group = "";
        if (groupPosition == 0 && mRecentItems != null && mRecentItems.size() > 0) {
            group = "RECENT";
        } else {
            group = "BEST";
        }
        return group;
    }

    @Override
    public Item getChild(int groupPosition, int childPosition) {
        Item child = null;
        if (groupPosition == 0 && mRecentItems != null && mRecentItems.size() > 0) {
            child = mRecentItems.get(childPosition);
        } else {
            child = mBestItems.get(childPosition);
        }
        return child;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final String mItem = getGroup(groupPosition);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_item_coupon_product_header, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_item_coupon_product_header_title);
            AssetTypeface aTypeface = AssetTypeface.getInit();
            Typeface cBold = aTypeface.getTypeface(mContext, "fonts/Campton_Bold.otf");
            tvTitle.setTypeface(cBold);
        }
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_item_coupon_product_header_title);
        tvTitle.setText(mItem);
        // Padding is set in both branches because a recycled header may move between group 0 and
        // group 1. Without the reset, a BEST header could keep the top margin it had at position
        // 0.
        if (groupPosition == 0) {
            convertView.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.common_top_tab_group_top_margin), 0, 0);
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Item item = getChild(groupPosition,childPosition);
        switch (item.type) {
            case MERGED_PRODUCT_CELL:
                MergedProductCellView mergedProductCellView;
                if (convertView == null || !(convertView instanceof MergedProductCellView)) {
                    mergedProductCellView = new MergedProductCellView(mContext);
                    convertView = mergedProductCellView;
                } else {
                    mergedProductCellView = (MergedProductCellView)convertView;
                }
                mergedProductCellView.update(item, mScrollState, commonItemClickListener);
                break;
            default:
                // The view id is set to the layout resource id as a marker for product rows. Any
                // other convertView, including a merged cell, is replaced by a fresh inflate.
                if (convertView == null || convertView.getId() != R.layout.view_item_product) {
                    convertView = mInflater.inflate(R.layout.view_item_product, null);
                    convertView.setId(R.layout.view_item_product);
                    TextImageView tivShopImage = (TextImageView) convertView.findViewById(R.id.view_text_image);
                    tivShopImage.setClickable(true);
                    tivShopImage.setLongClickable(true);
                }

                ImageView imgProductNew = (ImageView) convertView.findViewById(R.id.img_item_product_new);
                ImageView imgProductSale = (ImageView) convertView.findViewById(R.id.img_item_product_sale);
                ImageView imgProductCoupon = (ImageView) convertView.findViewById(R.id.img_item_product_coupon);
                ImageView imgProductSoldOut = (ImageView) convertView.findViewById(R.id.img_item_product_soldout);
                final ImageButton btnProductHeart = (ImageButton) convertView.findViewById(R.id.btn_item_product_heart);
                btnProductHeart.setSelected(item.myHeart);
                // Listeners are replaced on every bind so they capture the item now shown. A
                // recycled row would otherwise report the item it showed before.
                btnProductHeart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(commonItemClickListener != null){
                            commonItemClickListener.onHeartClick(btnProductHeart, item);
                        }
                    }
                });
                TextView tvProductName = (TextView) convertView.findViewById(R.id.tv_item_product_name);
                TextView tvProductPrice = (TextView) convertView.findViewById(R.id.tv_item_product_price);
                TextView tvProductSalePrice = (TextView) convertView.findViewById(R.id.tv_item_product_sale_price);
                TextImageView tivProductImage = (TextImageView) convertView.findViewById(R.id.view_text_image);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tivProductImage.getLayoutParams();
                // Makes the image square by copying the width into the params object, which is
                // changed in place. That height is then passed to setImage below.
                layoutParams.height = layoutParams.width;
                tivProductImage.setClickable(true);
                tivProductImage.setLongClickable(true);
                tivProductImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (commonItemClickListener != null) {
                            commonItemClickListener.onItemClick(view, item);
                        }
                    }
                });
                // A long press on the image sends the same heart event as tapping the heart
                // button. Returning true consumes the press, so no click follows it.
                tivProductImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (commonItemClickListener != null) {
                            commonItemClickListener.onHeartClick(btnProductHeart, item);
                        }
                        return true;
                    }
                });
                imgProductNew.setVisibility((item.isNew)? View.VISIBLE : View.GONE);
                imgProductSale.setVisibility((item.isSale)? View.VISIBLE : View.GONE);
                imgProductCoupon.setVisibility((item.isCoupon)? View.VISIBLE : View.GONE);
                // The logic is inverted: the sold-out badge shows when buyNow is false.
                imgProductSoldOut.setVisibility((item.buyNow)? View.GONE : View.VISIBLE);
                btnProductHeart.setSelected(item.myHeart);
                tvProductName.setText(item.title);
                tvProductPrice.setText(item.price);
                tvProductSalePrice.setText(item.salePrice);
                // A null or empty sale price hides the sale field and shows the regular price in
                // black. Otherwise the regular price turns gray next to the sale price.
                if(item.salePrice == null || "".equals(item.salePrice)){
                    tvProductSalePrice.setVisibility(View.GONE);
                    tvProductPrice.setTextColor(mContext.getResources().getColor(R.color.black_groups));
                }else{
                    tvProductSalePrice.setVisibility(View.VISIBLE);
                    tvProductPrice.setTextColor(mContext.getResources().getColor(R.color.gray_groups));
                }
                AssetTypeface aTypeface = AssetTypeface.getInit();
                Typeface tBold = aTypeface.getTypeface(mContext, "fonts/Campton_Bold.otf");
                Typeface tMedium = aTypeface.getTypeface(mContext, "fonts/Campton_Medium.otf");
                tvProductName.setTypeface(tBold);
                tvProductPrice.setTypeface(tMedium);
                tvProductSalePrice.setTypeface(tMedium);
                // Idle loads at sample size 1. Touch scroll and fling load at 2. Any other state
                // value leaves the image as it was.
                if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    tivProductImage.setSampleSize(1);
                    tivProductImage.setImage(item.imageURL, layoutParams.height);
                } else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                        || mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    tivProductImage.setSampleSize(2);
                    tivProductImage.setImage(item.imageURL, layoutParams.height);
                }
                break;
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Read only when a row is bound, so rows already on screen keep the sample size they were
     * bound with until they are bound again.
     */
    public void setState(int scrollState) {
        mScrollState = scrollState;
    }

    public int getState() {
        return mScrollState;
    }
}
