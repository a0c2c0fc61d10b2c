/*
 * Fills one home-list row from a DataCell: image height and video mode, an underlined subject, a
 * title, the cell image, and a D-day badge. Subject and title are hidden when empty. The scroll
 * state passed in sets the sample size given to the image view, 6 while flinging and 1 otherwise.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.data.DataCell;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.DebugLog;

public class HomeChannelItemView extends RelativeLayout {	
	private final TextView subjectText;
	private final TextView titleText;
	private final TextView ddayTextView;
	private final TextImageView cellImageView;
	
	public HomeChannelItemView(Context context) {
		super(context);
		inflate(context, R.layout.view_home_channel, this);
		cellImageView = (TextImageView) findViewById(R.id.view_data_cell_image);
		subjectText = (TextView) findViewById(R.id.view_data_cell_subject);
		titleText = (TextView) findViewById(R.id.view_data_cell_title);
		ddayTextView = (TextView) findViewById(R.id.view_data_cell_dday);
		
		// Typefaces are loaded once, when the view is built, so update only sets text, colour and
		// visibility.
		subjectText.setAlpha(0.9f);
		subjectText.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Bold.otf"));
		titleText.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/NanumBarunGothicBold.ttf"));
	}
	
	/**
	 * A null cell is logged and leaves the row showing its previous content.
	 */
	public void update(DataCell dataCell, int scrollState) {
		if(dataCell==null) { 
			DebugLog.error("HomeChannelItemView.update : datacell argument is null");
			return;
		}
		
		if(cellImageView!=null&&cellImageView.getLayoutParams()!=null)
			cellImageView.getLayoutParams().height = dataCell.imageHeight;
		
		cellImageView.setVideoMode(!TextUtils.isEmpty(dataCell.videoPath));
		
		if(TextUtils.isEmpty(dataCell.subject)) {
			subjectText.setVisibility(View.GONE);
		} else {
			// The subject is wrapped in an underline tag and parsed as HTML, so markup in the
			// subject text is applied rather than shown as text.
			subjectText.setText(Html.fromHtml("<u>"+dataCell.subject+"</u>"));
			subjectText.setTextColor(dataCell.subjectColor);
			subjectText.setVisibility(View.VISIBLE);
		}
		
		if(TextUtils.isEmpty(dataCell.title)) {
			titleText.setVisibility(View.GONE);
		} else {
			titleText.setTextColor(dataCell.titleColor);
			titleText.setText(dataCell.title);
			titleText.setVisibility(View.VISIBLE);
		}
		
		// Scroll states other than the three listed leave the image unchanged.
		switch(scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: 
			cellImageView.setSampleSize(1).setIsDownloadImage(true).setImage(dataCell.imagePath, dataCell.imageHeight);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			cellImageView.setSampleSize(6).setIsDownloadImage(true).setImage(dataCell.imagePath, dataCell.imageHeight);
			break;
		}
		
		// A negative day count hides the badge and 0 shows "D-Day". Otherwise it shows "D-n", red
		// for 3 days or fewer and grey beyond that: 2 gives a red "D-2" and 5 a grey "D-5".
		int diffDay = dataCell.getDday();
		if(diffDay<0) {
			ddayTextView.setVisibility(View.GONE);
		} else {
			if(diffDay==0) {
				ddayTextView.setText("D-Day");
			} else {
				ddayTextView.setText("D-" + diffDay);
			}
			
			if(diffDay<=3) ddayTextView.setBackgroundColor(getContext().getResources().getColor(R.color.red_title));
			else ddayTextView.setBackgroundColor(getContext().getResources().getColor(R.color.gray_title));
			ddayTextView.setVisibility(View.VISIBLE);
		}
	}
	
}
