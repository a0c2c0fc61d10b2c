/*
 * List adapter that turns SpecialOrder entries into rows showing a D-day badge, date, title,
 * product name, price and image. It holds items in its own list, filled through the constructor or
 * setItem. getView reuses recycled rows, which is why colors, strike-through and padding are
 * written for both outcomes of each condition. The scroll state stored with setState decides which
 * sample size row images are loaded with on later getView calls.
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

import com.norvatia.shop29cm.data.SpecialOrder;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.FollowingTextView;
import com.norvatia.shop29cm.widget.TextImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpecialOrderAdapter extends BaseAdapter {

	/**
	 * Adapter-owned list; setItem adds to it and never clears it.
	 */
	private final List<SpecialOrder>	mItems		= new ArrayList<SpecialOrder>();
	private LayoutInflater				mInflater;
	private Context						mContext;
	/**
	 * Last scroll state passed to setState. It starts at 0, which is SCROLL_STATE_IDLE, so images
	 * use sample size 1 until a state is set.
	 */
	private int							mScrollState;

	public SpecialOrderAdapter(Context context, final SpecialOrder[] items) {
		mContext   = context;
		mInflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setItem(items);
	}

	public void setItem(final SpecialOrder[] items) {
		if(items != null) {
			// Appends after the existing items; a null array leaves the list unchanged.
			Collections.addAll(mItems, items);
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public SpecialOrder getItem(final int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final SpecialOrder item = getItem(position);
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_specialorder, null);

			// Typefaces are applied only when a row is first inflated, because recycled rows keep
			// them.
			AssetTypeface assetTypeface = AssetTypeface.getInit();
			Typeface tfBold = assetTypeface.getTypeface(mContext, "fonts/Campton_Bold.otf");
			Typeface tfMedium = assetTypeface.getTypeface(mContext, "fonts/Campton_Medium.otf");

			TextView tvDDay = (TextView)convertView.findViewById(R.id.tv_item_specialorder_d_day);
			TextView tvDate = (TextView)convertView.findViewById(R.id.tv_item_specialorder_date);
			FollowingTextView tvTitle = (FollowingTextView)convertView.findViewById(R.id.tv_following);
			TextView tvDescription = (TextView)convertView.findViewById(R.id.tv_item_specialorder_description);
			TextView tvPrice = (TextView)convertView.findViewById(R.id.tv_item_specialorder_price);
			TextView tvSalePrice = (TextView)convertView.findViewById(R.id.tv_item_specialorder_sale_price);

			tvDDay.setTypeface(tfMedium);
			tvDate.setTypeface(tfMedium);
			tvTitle.setTypeface(tfBold);
			tvDescription.setTypeface(tfBold);
			tvPrice.setTypeface(tfBold);
			tvSalePrice.setTypeface(tfBold);
		}

		TextView tvDDay = (TextView)convertView.findViewById(R.id.tv_item_specialorder_d_day);
		TextView tvDate = (TextView)convertView.findViewById(R.id.tv_item_specialorder_date);
		FollowingTextView tvTitle = (FollowingTextView)convertView.findViewById(R.id.tv_following);
		TextView tvDescription = (TextView)convertView.findViewById(R.id.tv_item_specialorder_description);
		TextView tvPrice = (TextView)convertView.findViewById(R.id.tv_item_specialorder_price);
		TextView tvSalePrice = (TextView)convertView.findViewById(R.id.tv_item_specialorder_sale_price);
		TextImageView imgImage   = (TextImageView)convertView.findViewById(R.id.img_item_specialorder);

		// The badge is gray when more than five days remain and red from five down. For example,
		// dday 7 gives gray "D-7", dday 3 gives red "D-3", and dday 0 or below gives red "D-day".
		if(item.dday > 5) {
			tvDDay.setBackgroundColor(mContext.getResources().getColor(R.color.gray_title));
		} else {
			tvDDay.setBackgroundColor(mContext.getResources().getColor(R.color.red_title));
		}

		if(item.dday <= 0) {
			tvDDay.setText("D-day");
		} else {
			tvDDay.setText("D-" + item.dday);
		}

		tvDate.setText(item.date);
		tvTitle.setText(item.title);
		tvDescription.setText(item.productItem.title);

		int discountPercent = item.productItem.discountPercent;
		// With a discount, for example 20, the original price is struck through in gray, and the
		// sale line reads "20% " followed by the sale price.
		if(discountPercent > 0) {
			// have discount value
			tvPrice.setText(item.productItem.getOriginPriceString());
			tvPrice.setTextColor(mContext.getResources().getColor(R.color.gray_groups));
			Util.setStrikeThruText(tvPrice, true);

			tvSalePrice.setText(item.productItem.discountPercent + "% " + item.productItem.getPriceString());
			tvSalePrice.setVisibility(View.VISIBLE);
		} else {
			// no have discount value
			tvPrice.setTextColor(mContext.getResources().getColor(R.color.black_groups));
			tvPrice.setText(item.productItem.getPriceString());
			Util.setStrikeThruText(tvPrice, false);
			tvSalePrice.setVisibility(View.GONE);
		}

		// Touch scrolling loads the image like idle, with sample size 1, while flinging passes 6.
		// Any other state leaves the image as the recycled row had it.
		switch (mScrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE :
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :
				imgImage.setSampleSize(1)
							.setIsDownloadImage(true)
							.setImage(item.productItem.imagePath, item.productItem.imageHeight);
				break;
			case OnScrollListener.SCROLL_STATE_FLING :
				imgImage.setSampleSize(6)
							.setIsDownloadImage(true)
							.setImage(item.productItem.imagePath, item.productItem.imageHeight);
				break;
			default :
				break;
		}

		// Only the first row is padded down by the header height. Other rows are reset to zero
		// because a recycled view may still carry that padding.
		if(position == 0) {
			convertView.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.common_header_height), 0, 0);
		} else {
			convertView.setPadding(0, 0, 0, 0);
		}

		return convertView;
	}

	/**
	 * This only stores the state; rows already on screen keep their images until getView runs for
	 * them again.
	 */
	public void setState(int state) {
		mScrollState = state;
	}

	public int getState() {
		return mScrollState;
	}
}
