/*
 * Draws one channel post row: an image with a series badge, title, event period and countdown,
 * each hidden when its data is missing. The constructor inflates the layout and sets fonts and the
 * dark badge text color once. update fills the fields from a ChannelPost and picks the image
 * sample size from the list's scroll state.
 */
package com.norvatia.shop29cm.activity.channel;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.data.ChannelPost;
import com.norvatia.shop29cm.net.JsonParseUtil;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.widget.TextImageView;

public class ChannelPostView extends RelativeLayout
{
	private final TextImageView mTivImage;
	private final TextView seriesTextView;
	private final TextView titleTextView;
	private final TextView periodTextView;
	private final TextView ddayTextView;
	/**
	 * Badge text color used when the badge background is white.
	 */
	private final int SUBJECT_BLACK_COLOR;

	public ChannelPostView(Context context)
	{
		this(context, null);
	}

	public ChannelPostView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ChannelPostView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Inflates the row layout into this view, so the child lookups below search it.
		inflate(context, R.layout.view_channel_post, this);

		mTivImage = (TextImageView) findViewById(R.id.channel_post_image);
		seriesTextView = (TextView) findViewById(R.id.channel_post_series_title);
		titleTextView = (TextView) findViewById(R.id.channel_post_post_title);
		periodTextView = (TextView) findViewById(R.id.channel_post_post_period);
		ddayTextView = (TextView) findViewById(R.id.channel_post_dday);

		seriesTextView.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/NanumBarunGothicBold.ttf"));
		titleTextView.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/NanumBarunGothicBold.ttf"));
		periodTextView.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Medium.otf"));
		ddayTextView.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Medium.otf"));

		SUBJECT_BLACK_COLOR = context.getResources().getColor(R.color.black_groups);
	}

	public void update(ChannelPost post, int scrollState)
	{
		// A null post leaves the view showing whatever it held before.
		if (post == null)
		{
			DebugLog.error("DataCellViewHolder.update - datacell is null");
			return;
		}
		if (mTivImage != null && mTivImage.getLayoutParams() != null)
		{
			// The image area takes the post's height before the image is requested.
			mTivImage.getLayoutParams().height = post.imageHeight;
		}
		ChannelInfo channelInfo = post.channelInfo;
		if (TextUtils.isEmpty(channelInfo.seriesName))
		{
			seriesTextView.setVisibility(View.GONE);
		}
		else
		{
			seriesTextView.setText(channelInfo.seriesName);
			// Keeps contrast: a white badge gets the dark text color, and any other badge color
			// gets white text.
			seriesTextView.setTextColor(post.titleColor == Color.WHITE ? SUBJECT_BLACK_COLOR : Color.WHITE);
			seriesTextView.setBackgroundColor(post.titleColor);
			seriesTextView.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(channelInfo.postName))
		{
			titleTextView.setVisibility(View.GONE);
		}
		else
		{
			titleTextView.setTextColor(post.titleColor);
			titleTextView.setText(channelInfo.postName);
			titleTextView.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(post.startTime) || TextUtils.isEmpty(post.endTime))
		{
			periodTextView.setVisibility(View.GONE);
		}
		else
		{
			// The period shows only when both start and end times are present.
			periodTextView.setText(JsonParseUtil.getEventPeriod(post.startTime, post.endTime));
			periodTextView.setTextColor(post.titleColor);
			periodTextView.setVisibility(View.VISIBLE);
		}

		// Countdown shows only for 0 to 5 days. For example, 0 gives "D-day", 3 gives "D-3", and 6
		// or -1 hide it.
		if (post.dday > 5 || post.dday < 0)
		{
			ddayTextView.setVisibility(View.GONE);
		}
		else
		{
			if (post.dday == 0)
			{
				ddayTextView.setText("D-day");
			}
			else
			{
				ddayTextView.setText("D-" + post.dday);
			}
			ddayTextView.setVisibility(View.VISIBLE);
		}

		switch (scrollState)
		{
		// Only the first image path is used. The fragment rebinds rows when scrolling goes idle,
		// so fling-time images are replaced at full sample size.
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			// 해상도 너무 낮으면 이미지가 매우 작게 변하지만 처리가 빨라짐
			if (!post.imagePathList.isEmpty())
			{
				mTivImage.setSampleSize(6).setIsDownloadImage(true).setImage(post.imagePathList.get(0), post.imageHeight);
			}
			break;
		// Idle and touch scrolling both load at sample size 1; any other state, or an empty path
		// list, leaves the image as it is.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			if (!post.imagePathList.isEmpty())
			{
				mTivImage.setSampleSize(1).setIsDownloadImage(true).setImage(post.imagePathList.get(0), post.imageHeight);
			}
			break;
		}

	}
}
