/*
 * Lists help questions as an accordion: each row shows a tag and a question, and tapping a row's
 * box opens its answer and closes any other. setSelectedIndex toggles the single open index, which
 * getView reads to show or hide the answer views. Both setItem overloads replace the whole list
 * and redraw.
 */
package com.norvatia.shop29cm;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Help;
import com.norvatia.shop29cm.util.AssetTypeface;

import java.util.ArrayList;
import java.util.List;

public class HelpAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Help> mItems;
	/**
	 * -1 means no row is open; at most one index is open at a time.
	 */
	private int mSelectedIndex;
	
	public HelpAdapter(Context context, Help[] items) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItems = new ArrayList<Help>();
		mSelectedIndex = -1;
		
		setItem(items);
	}
	
	public void setItem(Help[] items) {
		mItems.clear();
		
		for (Help item : items) {
			mItems.add(item);
		}
		notifyDataSetChanged();
	}
	
	public void setSelectedIndex(int index) {
		// Tapping the open row again closes it: with 3 open, setSelectedIndex(3) gives -1, while
		// setSelectedIndex(5) opens 5 and so closes 3.
		mSelectedIndex = mSelectedIndex == index ? -1 : index;
		notifyDataSetChanged();
	}
	
	public void setItem(List<Help> items) {
		mItems.clear();
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Help getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Help item = getItem(position);
		
		// Fonts are set only when a row view is first inflated and stay with recycled views, so
		// only text, visibility and padding are set on every call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_help, null);
			
			AssetTypeface assetTypeface = AssetTypeface.getInit();
			Typeface medium = assetTypeface.getTypeface(mContext, "fonts/Campton_Medium.otf");
			Typeface bold = assetTypeface.getTypeface(mContext, "fonts/Campton_Bold.otf");
			
			TextView tvTag = (TextView) convertView.findViewById(R.id.tv_item_help_tag);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_item_help_title);
			TextView tvReply = (TextView) convertView.findViewById(R.id.tv_item_help_reply_title);
			TextView tvReplyMessage = (TextView) convertView.findViewById(R.id.tv_item_help_reply_message);
			
			tvTag.setTypeface(medium);
			tvTitle.setTypeface(bold);
			tvReply.setTypeface(bold);
			tvReplyMessage.setTypeface(medium);
		}
		
		RelativeLayout viewBox = (RelativeLayout) convertView.findViewById(R.id.view_item_help_box);
		TextView tvTag = (TextView) convertView.findViewById(R.id.tv_item_help_tag);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_item_help_title);
		TextView tvReply = (TextView) convertView.findViewById(R.id.tv_item_help_reply_title);
		TextView tvReplyMessage = (TextView) convertView.findViewById(R.id.tv_item_help_reply_message);
		
		tvTag.setText(item.menu);
		tvTitle.setText(item.question);
		tvReplyMessage.setText(item.answer);
		
		viewBox.setClickable(true);
		// A new listener is made on each bind and captures this position, so a recycled view
		// always toggles the row it currently shows.
		viewBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedIndex(position);
			}
		});
		
		if (position == mSelectedIndex) {
			viewBox.setSelected(true);
			tvReply.setVisibility(View.VISIBLE);
			tvReplyMessage.setVisibility(View.VISIBLE);
		} else {
			viewBox.setSelected(false);
			tvReply.setVisibility(View.GONE);
			tvReplyMessage.setVisibility(View.GONE);
		}
		
		// The first row gets a top margin, and the last row gets bottom padding the height of the
		// bottom tab so it can scroll clear of the tab bar; other rows reset to zero because views
		// are recycled. In a one-row list, position 0 takes the first branch and gets no bottom
		// padding.
		if (position == 0) {
			convertView.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.listview_item_top_margin), 0, 0);
		} else if (position == getCount()-1) {
			convertView.setPadding(0, 0, 0, (int) mContext.getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height));
		} else {
			convertView.setPadding(0, 0, 0, 0);
		}
		
		return convertView;
	}

}
