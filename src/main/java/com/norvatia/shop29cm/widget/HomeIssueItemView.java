/*
 * Fills one issue-style home-list row from a DataCell: image height, video mode, title,
 * description and the cell image. The title is a FollowingTextView, so it shifts with the shared
 * list-scroll offset that FollowingTextView keeps.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.data.DataCell;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.DebugLog;

public class HomeIssueItemView extends RelativeLayout {
	private final FollowingTextView titleTextView;
	private final TextView descTextView;
	private final TextImageView cellImageView;
	
	private final int SUBJECT_BLACK_COLOR;
	
	/**
	 * The layout must hold a FollowingTextView under the title id, or the cast fails when the view
	 * is built.
	 */
	public HomeIssueItemView(Context context) {
		super(context);
		inflate(context, R.layout.view_home_issue, this);
		cellImageView = (TextImageView) findViewById(R.id.view_data_cell_image);
		titleTextView = (FollowingTextView) findViewById(R.id.view_data_cell_title);
		descTextView = (TextView) findViewById(R.id.view_data_cell_description);
		titleTextView.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/NanumBarunGothicBold.ttf"));
		descTextView.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Light.otf"));
		SUBJECT_BLACK_COLOR = context.getResources().getColor(R.color.black_groups);
	}
	
	/**
	 * A null cell is logged and leaves the row as it was. An empty title or description hides only
	 * that text view.
	 */
	public void update(DataCell dataCell, int scrollState) {
		if(dataCell==null){ 
			DebugLog.error("HomeIssueItemView.update - datacell is null");
			return;
		}
		
		if(cellImageView!=null&&cellImageView.getLayoutParams()!=null)
			cellImageView.getLayoutParams().height = dataCell.imageHeight;
		
		// Video mode is set whenever the cell has a non-empty video path.
		cellImageView.setVideoMode(!TextUtils.isEmpty(dataCell.videoPath));
		
		if(TextUtils.isEmpty(dataCell.title)) {
			titleTextView.setVisibility(View.GONE);
		} else {
			titleTextView.setText(dataCell.title);
			titleTextView.setTextColor(dataCell.titleColor);
			titleTextView.setVisibility(View.VISIBLE);
		}
		
		if(TextUtils.isEmpty(dataCell.description)) {
			descTextView.setVisibility(View.GONE);
		} else {
			descTextView.setTextColor(dataCell.descriptionColor);
			descTextView.setText(dataCell.description);
			descTextView.setVisibility(View.VISIBLE);
		}
		
		// Flinging gives the image a sample size of 6 instead of 1. Any scroll state not listed
		// leaves the image unchanged.
		switch(scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: 
			cellImageView.setSampleSize(1).setIsDownloadImage(true).setImage(dataCell.imagePath, dataCell.imageHeight);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			cellImageView.setSampleSize(6).setIsDownloadImage(true).setImage(dataCell.imagePath, dataCell.imageHeight);
			break;
		}
	}
}
