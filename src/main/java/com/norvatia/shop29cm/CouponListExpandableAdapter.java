/*
 * Shows coupons as the rows of an ExpandableListView, each coupon one group with no children. The
 * adapter copies the given arrays into its own list; addItems appends and notifies, and removeAll
 * clears without notifying, leaving the caller to refresh the list. getGroupView inflates and
 * styles a row only when none is recycled, binds the coupon's sale, title and date on every call,
 * and sends row taps to the listener with the position and the coupon.
 */
package com.norvatia.shop29cm;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Coupon;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CouponListExpandableAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Coupon> mItems;
	private OnCouponItemClickListener mListener;
	public int mScreenWidth;

	/**
	 * The list starts empty and is filled by addItems, so a null array gives an adapter with no
	 * groups.
	 */
	public CouponListExpandableAdapter(Context context, Coupon[] items, OnCouponItemClickListener listener) {
		mContext = context;
		mItems = new ArrayList<Coupon>();
		mScreenWidth = Util.getScreenWidth(mContext);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListener = listener;
		addItems(items);
	}

	/**
	 * No notifyDataSetChanged here; CouponFragment sets the adapter on the list again when the
	 * next page comes in.
	 */
	public void removeAll() {
		mItems.clear();
	}

	public void setItems(Coupon[] items) {
		mItems.clear();
		addItems(items);
	}

	public void addItems(Coupon[] items) {
		// A null array adds nothing, but observers are still notified.
		if (items != null) {
			for (Coupon tag : items) {
				mItems.add(tag);
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mItems.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each coupon is a single group row, so there are never children and getChild and
		// getChildView are not called for display.
		return 0;
	}

	@Override
	public Coupon getGroup(int groupPosition) {
		return mItems.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, and hasStableIds returns false to match, since positions shift
		// when rows are added or cleared.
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
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final Coupon item = getGroup(groupPosition);

		// Typefaces are set only when a row is inflated; a recycled row keeps the ones it already
		// has.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_coupon, null);

			TextView tvVIP = (TextView) convertView.findViewById(R.id.tv_item_coupon_vip);
			TextView tvPercent = (TextView) convertView.findViewById(R.id.tv_item_coupon_percent);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_item_coupon_title);
			TextView tvDate = (TextView) convertView.findViewById(R.id.tv_item_coupon_date);

			AssetTypeface assetNanum = AssetTypeface.getInit();
			Typeface campton = assetNanum.getTypeface(mContext, "fonts/Campton_Medium.otf");
			Typeface nanumR = assetNanum.getTypeface(mContext, "fonts/NanumBarunGothic.ttf");

			tvVIP.setTypeface(campton);
			tvPercent.setTypeface(campton);
			tvTitle.setTypeface(nanumR);
			tvDate.setTypeface(nanumR);
		}

		// find
		View viewSelector = convertView.findViewById(R.id.view_item_coupon_selector);
		LinearLayout viewCoupon = (LinearLayout) convertView.findViewById(R.id.view_item_coupon);
		TextView tvVIP = (TextView) convertView.findViewById(R.id.tv_item_coupon_vip);
		TextView tvPercent = (TextView) convertView.findViewById(R.id.tv_item_coupon_percent);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_item_coupon_title);
		TextView tvDate = (TextView) convertView.findViewById(R.id.tv_item_coupon_date);

		viewSelector.setClickable(true);
		// The listener is set on every bind so a recycled row reports its current position and
		// coupon, not those it was inflated for.
		viewSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCouponItemClick(groupPosition, item);
				}
			}
		});

		// view
		if ("0".equals(item.type)) {
			tvVIP.setVisibility(View.VISIBLE);
			viewCoupon.setBackgroundResource(R.drawable.bg_coupon_circle_gn_126);
		} else {
			tvVIP.setVisibility(View.GONE);
			viewCoupon.setBackgroundResource(R.drawable.bg_coupon_circle_rd_126);
		}

		tvPercent.setText(item.sale);
		tvTitle.setText(item.title);
		tvDate.setText(item.date);

		// The first row gets top padding and the last row bottom padding; in a one-coupon list
		// position 0 is also last but gets only the top padding, because the first test wins.
		if (groupPosition == 0) {
			convertView.setPadding(0, mContext.getResources().getDimensionPixelSize(
					R.dimen.common_top_tab_group_top_margin), 0, 0);
		} else if (groupPosition == getGroupCount() - 1) {
			convertView.setPadding(0, 0, 0, mContext.getResources()
					.getDimensionPixelSize(R.dimen.common_bottom_optional_layer_height));
		} else {
			convertView.setPadding(0, 0, 0, 0);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/*******************************************
	 * interface : START
	 ******************************************/
	public interface OnCouponItemClickListener {
		void onCouponItemClick(int position, Coupon item);
	}
	/*******************************************
	 * interface : END
	 ******************************************/
}
