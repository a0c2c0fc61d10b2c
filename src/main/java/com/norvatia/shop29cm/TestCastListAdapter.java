/*
 * Turns Items into list rows of two kinds: BASIC rows with an image, title and text, and
 * CONTROL_MOVIE or SHOW_MOVIE rows with a movie thumbnail whose tap reports movieURL to an
 * OnMovieClickListener. Image heights are scaled from a 640-pixel-wide design to the screen width.
 * The scroll state set through setState chooses the sample size for image loading. Each row
 * records its kind by setting its view id to the layout resource id, so a recycled view is reused
 * only for the same kind.
 */
package com.norvatia.shop29cm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.TextImageView;

import java.util.ArrayList;
import java.util.List;

public class TestCastListAdapter extends BaseAdapter
{
	public interface OnMovieClickListener
	{
		public void onMovieClick(final Object item);
	}

	private Context mContext;
	private LayoutInflater mInflater;
	private View.OnClickListener clickListener;
	private List<Item> mItems;

	private int mScreenWidth;
	private int mScrollState;
	private OnMovieClickListener mListener;
	private Typeface mBold;
	private Typeface mMedium;
	private Typeface mBoldKR;
	private Typeface mMediumKR;

	public TestCastListAdapter(final Context context, final Item[] items, final View.OnClickListener clickListener)
	{
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItems = new ArrayList<Item>();
		mScreenWidth = Util.getScreenWidth(context);
		this.clickListener = clickListener;

		final AssetTypeface assetTypeface = AssetTypeface.getInit();
		mBold = assetTypeface.getTypeface(mContext, "fonts/Campton_Bold.otf");
		mBoldKR = assetTypeface.getTypeface(mContext, "fonts/NanumBarunGothicBold.ttf");
		mMedium = assetTypeface.getTypeface(mContext, "fonts/Campton_Medium.otf");
		mMediumKR = assetTypeface.getTypeface(mContext, "fonts/NanumBarunGothic.ttf");

		setItems(items);
	}

	/**
	 * Appends each item to the current list without clearing it or removing duplicates, so a
	 * second call adds rows instead of replacing them; it does not call notifyDataSetChanged, and
	 * a null array throws.
	 */
	public void setItems(final Item[] items)
	{
		for (final Item item : items)
		{
			mItems.add(item);
		}
	}

	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public Item getItem(final int position)
	{
		return mItems.get(position);
	}

	@Override
	public long getItemId(final int position)
	{
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		final Item item = getItem(position);

		int paddingTop = 0;
		if (item.type == Item.Type.BASIC)
		{
			if (convertView == null || convertView.getId() != R.layout.view_testcast_basic_image)
			{
				convertView = mInflater.inflate(R.layout.view_testcast_basic_image, null);
				convertView.setId(R.layout.view_testcast_basic_image);
			}

			final TextImageView tivImage = (TextImageView) convertView.findViewById(R.id.view_basic_image);
			RelativeLayout.LayoutParams getLayoutParamsImg = (RelativeLayout.LayoutParams) tivImage.getLayoutParams();
			// Integer maths that multiplies first and then truncates: imageHeight 320 on a
			// 1080-pixel screen gives 320 * 1080 / 640 = 540.
			getLayoutParamsImg.height = item.imageHeight * mScreenWidth / 640;
			tivImage.setLayoutParams(getLayoutParamsImg);

			if (!"".equals(item.imageURL) && item.imageURL != null)
				tivImage.setVisibility(View.VISIBLE);
			else
				tivImage.setVisibility(View.GONE);

			// Idle and touch scrolling load the image at sample size 1, and a fling loads it at
			// size 6; any other state value sets no image.
			switch (mScrollState)
			{
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					tivImage.setSampleSize(1).setIsDownloadImage(true).setImage(item.imageURL, item.imageHeight);
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					tivImage.setSampleSize(6).setIsDownloadImage(true)
							.setImage(item.imageURL, item.imageHeight);
					break;
			}
			final TextView tvBasicImageTitle = (TextView) convertView.findViewById(R.id.tv_basic_image_title);
			final TextView tvBasicImageText = (TextView) convertView.findViewById(R.id.tv_basic_image_text);

			tvBasicImageTitle.setTypeface(mBold);
			tvBasicImageText.setTypeface(mMedium);

			// These calls replace the two before them, so the title and text end up with the Nanum
			// faces.
			tvBasicImageTitle.setTypeface(mBoldKR);
			tvBasicImageText.setTypeface(mMediumKR);

			if (!"".equals(item.title) && item.title != null)
			{
				tvBasicImageTitle.setVisibility(View.VISIBLE);
				tvBasicImageTitle.setText(item.title);
			} else
			{
				tvBasicImageTitle.setVisibility(View.GONE);
			}

			if (!"".equals(item.text) && item.text != null)
			{
				tvBasicImageText.setVisibility(View.VISIBLE);
				// The body text goes through replaceLineTag before it is shown, while the title is
				// shown as is.
				tvBasicImageText.setText(Util.replaceLineTag(item.text));
			} else
			{
				tvBasicImageText.setVisibility(View.GONE);
			}
		} else if (item.type == Item.Type.CONTROL_MOVIE || item.type == Item.Type.SHOW_MOVIE)
		{
			if (convertView == null || convertView.getId() != R.layout.view_item_controllmovie)
			{
				convertView = mInflater.inflate(R.layout.view_item_controllmovie, null);
				convertView.setId(R.layout.view_item_controllmovie);
			}

			final ImageView viewImage = (ImageView) convertView.findViewById(R.id.view_image);
			final ViewGroup.LayoutParams params = viewImage.getLayoutParams();
			// The movie height is scaled the same way as the basic image: movieHeight 360 on a
			// 720-pixel screen gives 360 * 720 / 640 = 405.
			final int imageStandardHeight = mScreenWidth;
			viewImage.setLayoutParams(new RelativeLayout.LayoutParams(params.width, item.movieHeight
					* imageStandardHeight / 640));

			final TextImageView tivImage = (TextImageView) convertView.findViewById(R.id.view_text_image);
			// The recycled view's old image is released before the new size and source are set.
			tivImage.recycleImage();
			final ViewGroup.LayoutParams paramsText = tivImage.getLayoutParams();
			final int imageStandardHeightText = mScreenWidth;
			tivImage.setLayoutParams(new RelativeLayout.LayoutParams(paramsText.width, item.movieHeight
					* imageStandardHeightText / 640));
			// This changes the Item itself: imageURL becomes movieImageURL and imageHeight becomes
			// the scaled pixel height, so those fields differ from the loaded data after the first
			// bind.
			item.imageURL = item.movieImageURL;
			item.imageHeight = tivImage.getLayoutParams().height;

			tivImage.setClickable(true);
			// A new listener is attached on each bind; it passes movieURL, not the Item, and does
			// nothing while no OnMovieClickListener is set.
			tivImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					if (mListener != null)
						mListener.onMovieClick(item.movieURL);
				}
			});

			switch (mScrollState)
			{
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					tivImage.setSampleSize(1).setIsDownloadImage(true).setImage(item.imageURL, tivImage.getLayoutParams().height
							);
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					tivImage.setSampleSize(6).setIsDownloadImage(true)
							.setImage(item.imageURL, tivImage.getLayoutParams().height);
					break;
			}

			// Only an empty string hides the thumbnail; a null imageURL leaves it visible.
			if (("").equals(item.imageURL))
				tivImage.setVisibility(View.GONE);
			else
				tivImage.setVisibility(View.VISIBLE);

			// Movie rows get item_padding_horizontal as top padding, while BASIC rows get none.
			paddingTop = mContext.getResources().getDimensionPixelSize(R.dimen.item_padding_horizontal);
		}

		// The first row is padded by common_header_height instead, whatever its kind.
		if (position == 0)
		{
			convertView.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.common_header_height), 0, 0);
		} else
		{
			convertView.setPadding(0, paddingTop, 0, 0);
		}
		return convertView;
	}

	/**
	 * Only stores the state; the caller must redraw the list for it to affect rows already bound.
	 */
	public void setState(final int state)
	{
		mScrollState = state;
	}

	public int getState()
	{
		return mScrollState;
	}

	/**
	 * Passing null turns off movie tap reporting.
	 */
	public void setOnMovieClickListener(final OnMovieClickListener listener)
	{
		mListener = listener;
	}
}
