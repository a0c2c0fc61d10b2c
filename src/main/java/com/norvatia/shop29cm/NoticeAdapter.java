/*
 * Backs the notice list as an accordion. Each row shows a title and a new badge, and at most one
 * row, the one whose index is in mSelectedIndex, is expanded to show its message and link. Tapping
 * a row's box calls setSelectedIndex, which toggles that index and calls notifyDataSetChanged so
 * that getView redraws the visible rows in the right state. Taps on the expanded link go to the
 * OnLinkClickListener the host set. Items are only appended, through the constructor or addItem,
 * so positions stay stable between loads.
 */
package com.norvatia.shop29cm;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Link;
import com.norvatia.shop29cm.data.Notice;
import com.norvatia.shop29cm.util.AssetTypeface;

import java.util.ArrayList;
import java.util.List;

public class NoticeAdapter extends BaseAdapter {
	/**
	 * Callback for a tap on the expanded row's link; it receives that notice's Link.
	 */
	public interface OnLinkClickListener {
		public void onLinkClick(Link link);
	}

	private LayoutInflater mInflater;
	private Context mContext;
	private List<Notice> mItems;
	private OnLinkClickListener mOnLinkClickListener;

	/**
	 * Index of the one expanded row, or -1 when no row is expanded; only setSelectedIndex changes
	 * it after construction.
	 */
	private int mSelectedIndex;

	public NoticeAdapter(Context context, Notice[] notices) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mItems = new ArrayList<Notice>();
		this.mSelectedIndex = -1;

		addItem(notices);
	}

	public void setOnLinkClickListener(OnLinkClickListener onLinkClickListener) {
		this.mOnLinkClickListener = onLinkClickListener;
	}

	/**
	 * Appends the notices in array order after the existing ones and refreshes the list; a null
	 * array throws a NullPointerException from the loop before anything is added.
	 */
	public void addItem(Notice[] notices) {
		for (Notice notice : notices) {
			mItems.add(notice);
		}
		notifyDataSetChanged();
	}

	/**
	 * Toggles the selection. Tapping the row that is already expanded collapses it back to -1, and
	 * any other position becomes the expanded one, which collapses the previous row. For example,
	 * with index 2, a tap on 2 gives -1 and a tap on 4 gives 4.
	 */
	public void setSelectedIndex(int position) {
		if (mSelectedIndex == position) {
			mSelectedIndex = -1;
		} else {
			mSelectedIndex = position;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Notice getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Notice item = getItem(position);

		// Fonts are set only when a row is freshly inflated, because recycled rows keep them. The
		// views are then looked up again below for every bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_notice, null);

			AssetTypeface assetTypeface = AssetTypeface.getInit();
			Typeface abBold = assetTypeface.getTypeface(mContext, "fonts/Roboto-Black.ttf");
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_item_notice_title);
			TextView tvText = (TextView) convertView.findViewById(R.id.tv_item_notice_message);
			TextView tvLink = (TextView) convertView.findViewById(R.id.tv_item_notice_link);
			tvTitle.setTypeface(abBold);
			tvText.setTypeface(abBold);
			tvLink.setTypeface(abBold);
		}

		// VIEW INITIALIZE
		RelativeLayout viewBox = (RelativeLayout) convertView.findViewById(R.id.view_item_notice_box);
		ImageView imgNew = (ImageView) convertView.findViewById(R.id.img_item_notice_new);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_item_notice_title);
		TextView tvText = (TextView) convertView.findViewById(R.id.tv_item_notice_message);
		TextView tvLink = (TextView) convertView.findViewById(R.id.tv_item_notice_link);

		// SET DATA
		tvTitle.setText(item.title);
		tvText.setText(item.text);
		tvLink.setText(item.link.title);
		imgNew.setVisibility(item.isNew ? View.VISIBLE : View.GONE);

		// The click listener is rebuilt on each bind because a recycled view may have shown
		// another position.
		viewBox.setClickable(true);
		viewBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedIndex(position);
			}
		});

		// Collapsed rows hide the message and link with GONE, so the row shrinks to its title.
		if (position == mSelectedIndex) {
			viewBox.setSelected(true);
			tvText.setVisibility(View.VISIBLE);
			tvLink.setVisibility(View.VISIBLE);

			// LINK CLICK
			tvLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnLinkClickListener != null) {
						mOnLinkClickListener.onLinkClick(item.link);
					}
				}
			});
		} else {
			viewBox.setSelected(false);
			tvText.setVisibility(View.GONE);
			tvLink.setVisibility(View.GONE);
		}

		// Only the first row gets top padding equal to the common header height, so it starts
		// below the header. Other rows reset the padding to zero, because a recycled first row
		// would otherwise keep it.
		if (position == 0) {
			convertView.setPadding(0,
					mContext.getResources().getDimensionPixelSize(R.dimen.common_header_height),
					0,
					0);
		} else {
			convertView.setPadding(0, 0, 0, 0);
		}
		return convertView;
	}
}
