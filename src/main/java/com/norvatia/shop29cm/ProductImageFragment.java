/*
 * Builds one pager page showing a single downloaded product image at a given height. newInstance
 * stores the page position in the arguments, setItem stores the URL and height in fields, and
 * onCreateView builds a TextImageView from them. onSaveInstanceState writes the URL and height so
 * a page recreated by the framework can read them back.
 */
package com.norvatia.shop29cm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.widget.TextImageView;

/**
 * One page of a product image pager. setItem must be called before the view is created, or no view
 * is built; a page recreated by the framework restores the URL and height it saved instead.
 */
public class ProductImageFragment extends BaseFragment {

	private int mPosition;
	private String mImageUrl;
	private int mImageHeight;

	private final static String FRAG_PARAM_PAGE_POS = "frag_param_page_pos";
	private final static String FRAG_STATE_IMAGE_URL = "frag_state_image_url";
	private final static String FRAG_STATE_IMAGE_HEIGHT = "frag_state_image_height";

	/**
	 * The position goes into the arguments so it survives recreation; onCreateView reads it back
	 * and falls back to 0.
	 */
	public static ProductImageFragment newInstance(int position) {

		ProductImageFragment nrf = new ProductImageFragment();
		Bundle args = new Bundle();
		args.putInt(FRAG_PARAM_PAGE_POS, position);
		nrf.setArguments(args);

		return nrf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mPosition = getArguments().getInt(FRAG_PARAM_PAGE_POS, 0);
		// Saved values are used only when setItem has not already given a URL, so values set after
		// recreation win over restored ones.
		if (mImageUrl == null && savedInstanceState != null) {
			mImageUrl = savedInstanceState.getString(FRAG_STATE_IMAGE_URL);
			mImageHeight = savedInstanceState.getInt(FRAG_STATE_IMAGE_HEIGHT, 0);
		}
		// With no URL, initRoootView builds nothing and mRootView is returned as it stands.
		initRoootView(container);

		return mRootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(FRAG_STATE_IMAGE_URL, mImageUrl);
		outState.putInt(FRAG_STATE_IMAGE_HEIGHT, mImageHeight);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void initRoootView(ViewGroup container) {
		Log.e("Test", "mImageUrl " + mImageUrl);

		if (mImageUrl != null) {
			@SuppressWarnings("deprecation")
			Context context = getActivity();
			
			mRootView = new ImageView(context);
			TextImageView productImage = new TextImageView(context);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

			productImage.setLayoutParams(params);

			// Color 0 makes the image view's background fully transparent.
			productImage.setBackgroundColor(0);

			// The image does not follow text movement and skips the load-complete animation; the
			// stored height goes to setImage with the URL.
			productImage.setFollowingTextMove(false);
			productImage.setDontAnimationOnLoadComplete(true);
			productImage.setIsDownloadImage(true).setImage(mImageUrl, mImageHeight);

			RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) productImage.getImageView().getLayoutParams();

			productImage.getImageView().setLayoutParams(imageViewParams);

			Log.e("Test", "initView attach image// : " + mImageUrl + ", height : " + mImageHeight);

			// The TextImageView replaces the ImageView assigned above and becomes the page's root
			// view.
			mRootView = productImage;
		}
	}

	/**
	 * Values only go into fields; they reach the screen on the next onCreateView and are written
	 * out by onSaveInstanceState.
	 */
	public void setItem(String imageUrl, int imageHeight) {
		mImageUrl = imageUrl;
		mImageHeight = imageHeight;
	}
}
