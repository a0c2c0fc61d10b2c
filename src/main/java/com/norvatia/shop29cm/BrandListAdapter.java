/*
 * Adapter for a flat list of brands, one row each with image, names, product count, new badge and
 * heart count. Brands are only appended by addBrands or all dropped by removeAll, and each change
 * notifies the list. Taps on a heart, or long presses on the image, report HEART with the heart
 * view; taps on the image report BRAND. The scroll state given by setState picks how finely each
 * row's image is loaded.
 */
package com.norvatia.shop29cm;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Brand;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.DisplayUtils;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.TextImageView;

import java.util.ArrayList;
import java.util.List;

public class BrandListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<Brand> mItems;
    private final Context mContext;
    private final int mScreenWidth;
    private final OnBrandItemClickListener mOnItemClickListener;

    /**
     * Last scroll state from setState; 0 equals SCROLL_STATE_IDLE.
     */
    private int mScrollState = 0;
    private int mTopHeight = 0;
    private int mBottomHeight = 0;

    /**
     * Callback for row actions; HEART passes the row's heart view, BRAND the tapped image.
     */
    public interface OnBrandItemClickListener{
        enum BrandActionType{
            HEART,
            BRAND
        }

        void onBrandItemClick(BrandActionType type, View view, Brand brand);
    }

    public BrandListAdapter(Context context, Brand[] initItems, OnBrandItemClickListener listener){
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mItems = new ArrayList<Brand>();
        mScreenWidth = Util.getScreenWidth(context);
        mTopHeight = 0;
        mBottomHeight = mContext.getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height);

        mOnItemClickListener = listener;

        addBrands(initItems);
    }

    /**
     * Appends in the given order; a null array adds nothing but still notifies the list.
     */
    public void addBrands(Brand[] items){
        if(items != null){
            for(Brand item : items){
                mItems.add(item);
            }
        }

        notifyDataSetChanged();
    }

    public void removeAll(){
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Brand getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Typefaces are set only when a row is inflated; recycled rows keep theirs.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.view_item_brand, null);

            TextView tvItemBrandTitleKr = (TextView)convertView.findViewById(R.id.tv_item_brand_title_kr);
            TextView tvItemBrandTitleEn = (TextView)convertView.findViewById(R.id.tv_item_brand_title_en);
            TextView btnHeart = (TextView)convertView.findViewById(R.id.btn_item_brand_heart);

            Typeface tfMedium = AssetTypeface.getInit().getTypeface(mContext, "fonts/Campton_Medium.otf");

            tvItemBrandTitleKr.setTypeface(tfMedium);
            tvItemBrandTitleEn.setTypeface(tfMedium);
            btnHeart.setTypeface(tfMedium);
        }

        final Brand brand = getItem(position);

        TextImageView imgBrand = (TextImageView)convertView.findViewById(R.id.img_item_brand);
        TextView tvItemBrandTitleKr = (TextView)convertView.findViewById(R.id.tv_item_brand_title_kr);
        TextView tvItemBrandTitleEn = (TextView)convertView.findViewById(R.id.tv_item_brand_title_en);
        ImageView imgNew = (ImageView)convertView.findViewById(R.id.img_item_brand_new);
        final TextView btnHeart = (TextView)convertView.findViewById(R.id.btn_item_brand_heart);

        // The image height is set only for a positive value; otherwise the row keeps the height it
        // already had.
        if(brand.imageHeight > 0){
            imgBrand.getLayoutParams().height = brand.imageHeight;
        }

        tvItemBrandTitleKr.setText(brand.brandKr);
        // Example: brandEn "Acme" with 12 products shows "Acme / 12"; with 0 products only "Acme".
        tvItemBrandTitleEn.setText(brand.brandEn + (brand.productCount > 0 ? " / " + brand.productCount : ""));
        imgNew.setVisibility(brand.isNew ? View.VISIBLE : View.GONE);


        btnHeart.setVisibility(View.VISIBLE);
        btnHeart.setSelected(brand.isMyHeart);
        // Listeners are set again on each bind so they act on this row's brand, not one bound
        // before to a recycled row.
        btnHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onBrandItemClick(OnBrandItemClickListener.BrandActionType.HEART, btnHeart, brand);
                }
            }
        });

        // With no hearts the count button is hidden, yet a long press on the image still reports
        // HEART with that hidden view.
        if(brand.heart > 0){
            btnHeart.setText(String.valueOf(brand.heart));
            btnHeart.setSelected(brand.isMyHeart);

            btnHeart.setVisibility(View.VISIBLE);
        }else{
            btnHeart.setVisibility(View.GONE);
        }


        imgBrand.setClickable(true);
        imgBrand.setLongClickable(true);

        imgBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onBrandItemClick(OnBrandItemClickListener.BrandActionType.BRAND, v, brand);
                }
            }
        });

        imgBrand.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onBrandItemClick(OnBrandItemClickListener.BrandActionType.HEART, btnHeart, brand);
                }

                return true;
            }
        });


        // Full-resolution image unless flinging, where a coarser sample is loaded.
        if(mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
            // Sample size 1 while idle or dragged by touch, 6 during a fling; both resize to the
            // display width and the brand's image height.
            imgBrand.setSampleSize(1).setResizeParam(DisplayUtils.getDisplayWidth(), brand.imageHeight).setIsDownloadImage(true).setImage(brand.imageURL, brand.imageHeight);
        }else if(mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){

            imgBrand.setSampleSize(6).setResizeParam(DisplayUtils.getDisplayWidth(), brand.imageHeight).setIsDownloadImage(true).setImage(brand.imageURL, brand.imageHeight);
        }

        return convertView;
    }

    /**
     * Only stores the state; rows pick it up the next time they are bound.
     */
    public void setState(int state) {
        mScrollState = state;
    }

    public int getState() {
        return mScrollState;
    }

    public void setTopHeight(int topHeight){
        mTopHeight = topHeight;
    }

    public void setBottomHeight(int bottomHeight){
        mBottomHeight = bottomHeight;
    }
}
