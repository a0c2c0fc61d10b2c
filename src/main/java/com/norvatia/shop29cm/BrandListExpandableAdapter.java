/*
 * Binds each brand row of the expandable brand list, using the group and child lookup of the
 * superclass for the keyed map of brand lists. getChildView rebinds text, badge, heart state and
 * click listeners on every call, because a recycled row may have shown another brand. The one
 * piece of state shared across calls is mScrollState, which the owner updates through setState and
 * getChildView reads to pick the image sample size. Every tap is forwarded to the listener only
 * when one was given.
 */
package com.norvatia.shop29cm;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Brand;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.DisplayUtils;
import com.norvatia.shop29cm.widget.TextImageView;

import java.util.List;
import java.util.Map;

/**
 * Brand screen list: the groups of ShopBrandListExpandableAdapter with BrandListAdapter's image
 * rows (name, heart count, new badge). Taps go to the OnBrandClickListener, and the image sample
 * size follows the scroll state set through setState.
 */
public class BrandListExpandableAdapter extends ShopBrandListExpandableAdapter {

	/**
	 * Receives the row taps; onHeartClick also gets the heart TextView, so the receiver can change
	 * the count and selection shown on that row.
	 */
	public interface OnBrandClickListener {
		void onBrandClick(Brand brand);

		void onHeartClick(View view, Brand brand);
	}

	private Context mContext;
	private LayoutInflater mInflater;
	private OnBrandClickListener mListener;

	/**
	 * Holds an AbsListView scroll-state constant; 0 is SCROLL_STATE_IDLE.
	 */
	private int mScrollState = 0;

	/**
	 * The listener may be null, and then image taps, long presses and heart taps do nothing.
	 */
	public BrandListExpandableAdapter(Context context, List<String> keys, Map<String, List<Brand>> mapBrands, OnBrandClickListener listener) {
		super(context, keys, mapBrands);
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListener = listener;
	}

	/**
	 * Callers must call notifyDataSetChanged afterward; this only swaps references.
	 */
	public void setBrandList(List<String> keys, Map<String, List<Brand>> mapBrands) {
		setItems(keys, mapBrands);
	}

	/**
	 * Expects one of the AbsListView.OnScrollListener scroll-state constants. Rows already on
	 * screen keep the sample size they were bound with; the new value only affects rows bound
	 * after this call.
	 */
	public void setState(int state) {
		mScrollState = state;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Typefaces are set only when a row is inflated; recycled rows keep them.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_brand, null);

			Typeface tfMedium = AssetTypeface.getInit().getTypeface(mContext, "fonts/Campton_Medium.otf");
			((TextView) convertView.findViewById(R.id.tv_item_brand_title_kr)).setTypeface(tfMedium);
			((TextView) convertView.findViewById(R.id.tv_item_brand_title_en)).setTypeface(tfMedium);
			((TextView) convertView.findViewById(R.id.btn_item_brand_heart)).setTypeface(tfMedium);
		}

		// Declared final so the click listeners below capture this row's brand. Those listeners
		// are replaced on every bind, so a recycled row always reports its current brand.
		final Brand brand = getChild(groupPosition, childPosition);

		TextImageView imgBrand = (TextImageView) convertView.findViewById(R.id.img_item_brand);
		TextView tvItemBrandTitleKr = (TextView) convertView.findViewById(R.id.tv_item_brand_title_kr);
		TextView tvItemBrandTitleEn = (TextView) convertView.findViewById(R.id.tv_item_brand_title_en);
		ImageView imgNew = (ImageView) convertView.findViewById(R.id.img_item_brand_new);
		// Final so the heart and long-press listeners pass this exact view to the callback.
		final TextView btnHeart = (TextView) convertView.findViewById(R.id.btn_item_brand_heart);

		// Only a positive height is written to the layout params; with 0 or less the row keeps
		// whatever height its params already hold.
		if (brand.imageHeight > 0) {
			imgBrand.getLayoutParams().height = brand.imageHeight;
		}

		// The name of the group's language goes on the first line, as in the shop brand list.
		if (brand.isBrandTitleKR) {
			tvItemBrandTitleKr.setText(brand.brandKr);
			tvItemBrandTitleEn.setText(brand.brandEn);
		} else {
			tvItemBrandTitleKr.setText(brand.brandEn);
			tvItemBrandTitleEn.setText(brand.brandKr);
		}
		imgNew.setVisibility(brand.isNew ? View.VISIBLE : View.GONE);

		// BrandFragment reads and rewrites the count on this view when a heart request ends.
		btnHeart.setText(String.valueOf(brand.heart));
		btnHeart.setSelected(brand.isMyHeart);
		btnHeart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null check matches the constructor, which accepts a null listener.
				if (mListener != null) {
					mListener.onHeartClick(btnHeart, brand);
				}
			}
		});

		imgBrand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onBrandClick(brand);
				}
			}
		});

		// A long press on the image acts like tapping the heart and consumes the event.
		imgBrand.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mListener != null) {
					mListener.onHeartClick(btnHeart, brand);
				}

				return true;
			}
		});

		// Full-resolution image unless flinging, where a coarser sample is loaded.
		int sampleSize = (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) ? 6 : 1;
		// The resize target is the display width by the brand's image height, and the same height
		// is passed to setImage with the URL. With a sample size of 6 while flinging and 1
		// otherwise, a row bound mid-fling keeps the coarser image until it is bound again.
		imgBrand.setSampleSize(sampleSize).setResizeParam(DisplayUtils.getDisplayWidth(), brand.imageHeight).setIsDownloadImage(true).setImage(brand.imageURL, brand.imageHeight);

		return convertView;
	}
}
