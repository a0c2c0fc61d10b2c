/*
 * Shows a product size chart that the launching intent passes as a ProductSizeChart parcelable,
 * and builds the whole screen in onCreate. It picks an optional illustration by chart type. It
 * then fills a measurement table, an info list and a care list by inflating row layouts and adding
 * TextViews in code, and hides the table section when there are no records. The close button leads
 * to finish, which plays the exit animation. onResume and onPause pair the tracking session start
 * and end calls.
 */
package com.norvatia.shop29cm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.IgawCommon;
import com.norvatia.shop29cm.activity.common.BaseActivity;
import com.norvatia.shop29cm.data.ProductSizeChart;
import com.norvatia.shop29cm.util.AssetTypeface;

public class SizeChartActivity extends BaseActivity implements OnClickListener {

	/**
	 * Extra key under which callers put the ProductSizeChart parcelable that this screen reads.
	 */
	public static final String	INTENT_SIZECHART	= "sizechart";

	private ProductSizeChart	mSizeChart;
	private ImageButton			btnClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The slide-in from the top is set here, and finish plays the matching slide-out to the
		// bottom.
		overridePendingTransition(R.anim.activity_slide_in_top, 0);
		setContentView(R.layout.activity_sizechart);

		if(getIntent() != null) {
			mSizeChart = getIntent().getParcelableExtra(INTENT_SIZECHART);
		}

		btnClose = (ImageButton)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);

		ImageView imgSizeChart = (ImageView) findViewById(R.id.img_sizechart);
		// A type of zero or less means there is no illustration, so the image view is removed from
		// the layout.
		if(mSizeChart.type > 0) {
			int[] sizechartImageResid = {
					R.drawable.img_size_img2,
					R.drawable.img_size_img3,
					R.drawable.img_size_img4,
					R.drawable.img_size_img12,
					R.drawable.img_size_img13,
					R.drawable.img_size_img11,
					R.drawable.img_size_img5,
					R.drawable.img_size_img8,
					R.drawable.img_size_img18,
					R.drawable.img_size_img9,
					R.drawable.img_size_img6,
					R.drawable.img_size_img10,
					R.drawable.img_size_img17,
					R.drawable.img_size_img16,
					R.drawable.img_size_img14,
					R.drawable.img_size_img1,
					R.drawable.img_size_img7,
					R.drawable.img_size_img15,
					R.drawable.img_size_img19,
					R.drawable.img_size_img21,
					R.drawable.img_size_img20 };
			// type is 1-based, so type 1 shows the first entry and type 21 the last; type must be
			// between 1 and 21 for this table.
			imgSizeChart.setBackgroundResource(sizechartImageResid[mSizeChart.type-1]);
		} else {
			imgSizeChart.setVisibility(View.GONE);
		}
		Typeface tfMedium = AssetTypeface.getInit().getTypeface(this, "fonts/Campton_Medium.otf");

		if(mSizeChart.sizeRecords != null && mSizeChart.sizeRecords.size() > 0) {
			// sizeRecords is indexed by column first: each array holds one column's values, one
			// per measurement row. rowSize therefore comes from the first column's length, and the
			// cell at row i, column j is sizeRecords.get(j)[i].
			int rowSize = mSizeChart.sizeRecords.get(0).length;
			int columnSize = mSizeChart.sizeTitles.length;

			LinearLayout viewSizeTitles = (LinearLayout)((LinearLayout)findViewById(R.id.view_sizechart_title)).findViewById(R.id.view_item_sizechart_text);
			LinearLayout viewSizeRecords = (LinearLayout)findViewById(R.id.view_sizechart_record);

			boolean titlesAdded = false;
			for(int i = 0; i < rowSize; i++) {
				// A row is shown only when its first-column value is nonzero. For example, a first
				// column of {90, 0, 70} with two titles shows rows 0 and 2, each with two cells,
				// and skips row 1.
				if(mSizeChart.sizeRecords.get(0)[i] != 0) {
					View view  = getLayoutInflater().inflate(R.layout.view_item_sizechart, null);
					LinearLayout viewItems = ((LinearLayout)view.findViewById(R.id.view_item_sizechart_text));
					TextView tvSizeChartTitle = ((TextView)view.findViewById(R.id.tv_item_sizechart_title));
					// The row label comes from the string array at the same row index i, so that
					// array needs at least rowSize entries.
					tvSizeChartTitle.setText(getResources().getStringArray(R.array.sizechart_info_title_array)[i]);
					viewSizeRecords.addView(view);

					// Each column index j reads sizeRecords.get(j), so sizeRecords needs at least
					// as many arrays as sizeTitles has titles.
					for(int j = 0; j < columnSize; j++) {
						// Header cells are added only once, during the first row that is not
						// skipped.
						if(!titlesAdded) {
							TextView tvTitle = new TextView(this);
							// Zero width with weight 1 splits the row evenly among the columns, so
							// header cells line up with record cells.
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
							lp.weight = 1.0f;
							tvTitle.setLayoutParams(lp);
							tvTitle.setGravity(Gravity.CENTER);
							tvTitle.setTextColor(getResources().getColor(R.color.black_groups));
							tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
							tvTitle.setTypeface(tfMedium);
							tvTitle.setText(mSizeChart.sizeTitles[j]);
							viewSizeTitles.addView(tvTitle);
						}

						TextView tvRecord = new TextView(this);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
						lp.weight = 1.0f;
						tvRecord.setLayoutParams(lp);
						tvRecord.setGravity(Gravity.CENTER);
						tvRecord.setTextColor(getResources().getColor(R.color.black_groups));
						tvRecord.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
						tvRecord.setTypeface(tfMedium);
						tvRecord.setText(String.valueOf(mSizeChart.sizeRecords.get(j)[i]));
						viewItems.addView(tvRecord);
					}
					titlesAdded = true;
				}
			}
		} else {
			// Without records, the title row, the table and their dividers are hidden, and the
			// info divider gets a top margin instead.
			View viewTitle = findViewById(R.id.view_sizechart_title);
			View viewTitleLine = findViewById(R.id.view_sizechart_title_line);
			View viewRecordLine = findViewById(R.id.view_sizechart_record_line);
			View viewInfoLine = findViewById(R.id.view_sizechart_infos_line);
			LinearLayout viewSizeRecords = (LinearLayout)findViewById(R.id.view_sizechart_record);

			viewTitle.setVisibility(View.GONE);
			viewTitleLine.setVisibility(View.GONE);
			viewRecordLine.setVisibility(View.GONE);
			viewSizeRecords.setVisibility(View.GONE);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)viewInfoLine.getLayoutParams();
			lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.sizechart_nodata_info_line_margin_top), 0, 0);
			viewInfoLine.setLayoutParams(lp);
		}

		// Each info row pairs sizeInfoTitles[i] with sizeInfoTexts[i], so the texts array must be
		// at least as long as the titles array.
		if(mSizeChart.sizeInfoTitles != null && mSizeChart.sizeInfoTitles.length > 0) {
			LinearLayout viewSizeInfos = (LinearLayout)findViewById(R.id.view_sizechart_infos);
			int size = mSizeChart.sizeInfoTitles.length;
			for(int i = 0; i < size; i++) {
				View view  = getLayoutInflater().inflate(R.layout.view_item_sizechart, null);
				LinearLayout.LayoutParams lp = null;

				TextView tvSizeChartTitle = ((TextView)view.findViewById(R.id.tv_item_sizechart_title));
				tvSizeChartTitle.setText(mSizeChart.sizeInfoTitles[i]);

				// set textview value
				LinearLayout viewText = ((LinearLayout)view.findViewById(R.id.view_item_sizechart_text));
				TextView textValue = new TextView(this);
				lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
				lp.weight = 1.0f;
				textValue.setLayoutParams(lp);
				// Info values are right-aligned, unlike the centered table cells.
				textValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				textValue.setTextColor(getResources().getColor(R.color.black_groups));
				textValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
				textValue.setTypeface(tfMedium);
				textValue.setText(String.valueOf(mSizeChart.sizeInfoTexts[i]));
				viewText.addView(textValue);

				viewSizeInfos.addView(view);
			}
		}

		if(mSizeChart.sizeCareTitles != null && mSizeChart.sizeCareTitles.length > 0) {
			LinearLayout viewSizeInfos = (LinearLayout)findViewById(R.id.view_sizechart_care);
			int size = mSizeChart.sizeCareTitles.length;
			// Every care label gets this same fixed pixel height.
			int height = getResources().getDimensionPixelSize(R.dimen.sizechart_care_text_height);

			for(int i = 0; i < size; i++) {
				TextView tvSizeChartCare = new TextView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
				tvSizeChartCare.setLayoutParams(lp);
				tvSizeChartCare.setGravity(Gravity.CENTER_HORIZONTAL);
				// A care item is drawn black when its flag is "y" or "Y", and gray for any other
				// value, including null.
				if("y".equals(mSizeChart.sizeCareTexts[i]) || "Y".equals(mSizeChart.sizeCareTexts[i])) {
					tvSizeChartCare.setTextColor(getResources().getColor(R.color.black_groups));
				} else {
					tvSizeChartCare.setTextColor(getResources().getColor(R.color.gray_groups));
				}
				tvSizeChartCare.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
				tvSizeChartCare.setTypeface(tfMedium);
				tvSizeChartCare.setText(String.valueOf(mSizeChart.sizeCareTitles[i]));
				viewSizeInfos.addView(tvSizeChartCare);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(btnClose == v) {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so that the exit slides down to the bottom instead of using
		// the default transition.
		overridePendingTransition(0, R.anim.activity_slide_out_bottom);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The session started here is paired with endSession in onPause.
		IgawCommon.startSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		IgawCommon.endSession();
	}
}
