/*
 * Adapts a growing list of BWL entries to list rows, each showing an item code, a title, the
 * linked product's name, its price and a product image. The owning list adds each page through
 * setItem and reports the scroll state through setState. getView reads that state to pick the
 * image sample size, so the caller must call notifyDataSetChanged after either change before
 * visible rows show it. Rows also get extra top padding at the first position and bottom padding
 * at the last.
 */
package com.norvatia.shop29cm;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatia.shop29cm.data.BWL;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.FollowingTextView;
import com.norvatia.shop29cm.widget.TextImageView;

import java.util.ArrayList;
import java.util.List;

public class BWLAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private List<BWL> mItems;
	private Context mContext;
	
	/**
	 * Holds the latest AbsListView scroll state. It starts at 0, which is SCROLL_STATE_IDLE, so
	 * rows bound before any scroll request images at sample size 1.
	 */
	private int mScrollState;
	
	public BWLAdapter(Context context, BWL[] item) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItems = new ArrayList<BWL>();
		setItem(item);
	}

	/**
	 * Appends rather than replaces, so calling it once per loaded page keeps earlier pages in
	 * order. A null array makes the for-each loop throw NullPointerException.
	 */
	public void setItem(BWL[] bwls){
		for(BWL item : bwls){
			mItems.add(item);
		}
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public BWL getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * The id is the position itself, which stays consistent here because setItem only appends and
	 * never shifts existing entries.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BWL item = getItem(position);
		
		// Typefaces are applied only when a row is freshly inflated. A recycled convertView keeps
		// the faces set on it earlier, so only text, colors, visibility, image and padding are
		// rebound below.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.view_item_bwl, null);
			
			AssetTypeface assetTypeface = AssetTypeface.getInit();
    		Typeface typefaceBold = assetTypeface.getTypeface(mContext, "fonts/NanumBarunGothicBold.ttf");    		
    		Typeface typefaceMedium = assetTypeface.getTypeface(mContext, "fonts/NanumBarunGothic.ttf");
    		
    		TextView tvLable = (TextView)convertView.findViewById(R.id.tv_item_bwl_lable);
    		TextView tvItemCode = (TextView)convertView.findViewById(R.id.tv_item_bwl_item_code);
			FollowingTextView tvTitle = (FollowingTextView)convertView.findViewById(R.id.tv_following);
    		TextView tvDesc = (TextView)convertView.findViewById(R.id.tv_item_bwl_description);
    		TextView tvPrice = (TextView)convertView.findViewById(R.id.tv_item_bwl_price);
    		TextView tvSalePrice = (TextView)convertView.findViewById(R.id.tv_item_bwl_sale_price);
    		
    		tvLable.setTypeface(typefaceMedium);
    		tvItemCode.setTypeface(typefaceMedium);    		
    		tvTitle.setTypeface(typefaceBold);
    		tvDesc.setTypeface(typefaceBold);
    		tvPrice.setTypeface(typefaceBold);
    		tvSalePrice.setTypeface(typefaceBold);
		}

		TextView tvItemCode = (TextView)convertView.findViewById(R.id.tv_item_bwl_item_code);
		FollowingTextView tvTitle = (FollowingTextView)convertView.findViewById(R.id.tv_following);
		TextView tvDesc = (TextView)convertView.findViewById(R.id.tv_item_bwl_description);
		TextView tvPrice = (TextView)convertView.findViewById(R.id.tv_item_bwl_price);
		TextView tvSalePrice = (TextView)convertView.findViewById(R.id.tv_item_bwl_sale_price);
		TextImageView imageView = (TextImageView)convertView.findViewById(R.id.img_item_bwl);
		
		tvItemCode.setText(item.itemCode);
		tvTitle.setText(item.title);
		tvDesc.setText(item.productItem.title);
		
		// Both branches set the color, the strike-through and the sale-price visibility because a
		// recycled row may carry the other branch's styling. For example, a row that last showed a
		// discounted item would otherwise keep its gray struck-out price for a full-price one.
		if(item.productItem.discountPercent > 0){
			tvPrice.setText(item.productItem.getOriginPriceString());
			tvPrice.setTextColor(mContext.getResources().getColor(R.color.gray_groups));			
			Util.setStrikeThruText(tvPrice, true);
			tvSalePrice.setText(item.productItem.getPriceString());
			tvSalePrice.setVisibility(View.VISIBLE);
		}else{
			tvPrice.setTextColor(mContext.getResources().getColor(R.color.black_groups));			
			tvPrice.setText(item.productItem.getPriceString());
			Util.setStrikeThruText(tvPrice, false);
			tvSalePrice.setVisibility(View.GONE);
		}
		
		// full-resolution images while idle or touch-scrolling, downsampled while flinging
		if(mScrollState == OnScrollListener.SCROLL_STATE_IDLE
				|| mScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
			
			imageView
				.setSampleSize(1)
				.setIsDownloadImage(true)
				.setImage(item.productItem.imagePath, item.productItem.imageHeight);
		}else if(mScrollState == OnScrollListener.SCROLL_STATE_FLING){
			imageView
			.setSampleSize(6)
			.setIsDownloadImage(true)
			.setImage(item.productItem.imagePath, item.productItem.imageHeight);
		}
		
		// The first row is pushed down by the header height so it starts below the common header,
		// and the last row gets 20dp of bottom space. With a single item only the top padding
		// applies, because position 0 is checked first. Other rows are reset to zero because
		// recycled views keep their old padding.
		if(position == 0){
			convertView.setPadding(0,
					mContext.getResources()
					.getDimensionPixelSize(R.dimen.common_header_height), 0, 0);
		}else if(position == getCount() - 1){
			convertView.setPadding(0, 0, 0, Util.getDPToPx(mContext, 20));
		}else{
			convertView.setPadding(0, 0, 0, 0);
		}
		
		return convertView;
	}

	public void setState(int state){
		mScrollState = state;
	}
	
	public int getState(){
		return mScrollState;
	}
	
}
