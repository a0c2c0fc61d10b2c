/*
 * Shows a product's delivery and after-sales (AS) text under the common header. Both texts come
 * from the fragment arguments under the two BUNDLE keys, pass through Util.replaceLineTag, and are
 * set in their views; the titles use the bold asset face and the bodies the medium one. The back
 * and menu buttons forward to the hosting MainActivity.
 */
package com.norvatia.shop29cm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.Util;

public class ProductDeliveryFragment
		extends BaseFragment
		implements View.OnClickListener {

	/**
	 * Argument keys under which the caller stores the delivery text and the AS text.
	 */
	public static final String BUNDLE_PRODUCT_DELIVERY = "delivery";
	public static final String BUNDLE_PRODUCT_AS = "as";

	private ImageButton btnBack, btnMenu;

	private TextView tvTitle, tvDeliveryTitle, tvASTitle;
	private TextView tvDeliveryContents, tvASContents;

	private String mDelivery, mAS;

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_product_delivery,
				container,
				false);

		// When there are no arguments, or a key is missing, the matching field stays null and that
		// null is still passed to replaceLineTag below.
		if (getArguments() != null) {
			mDelivery = getArguments().getString(BUNDLE_PRODUCT_DELIVERY);
			mAS = getArguments().getString(BUNDLE_PRODUCT_AS);
		}

		CommonHeader header = new CommonHeader((RelativeLayout) rootView.findViewById(R.id.view_common_header));

		btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
		btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);

		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);

		tvDeliveryTitle = (TextView) rootView.findViewById(R.id.tv_product_delivery_title);
		tvASTitle = (TextView) rootView.findViewById(R.id.tv_product_as_title);

		tvDeliveryContents = (TextView) rootView.findViewById(R.id.tv_product_delivery_text);
		tvASContents = (TextView) rootView.findViewById(R.id.tv_product_as_text);

		btnBack.setOnClickListener(this);
		btnMenu.setOnClickListener(this);

		AssetTypeface assetTypeface = AssetTypeface.getInit();
		Typeface tB = assetTypeface.getTypeface(getActivity(), "fonts/Campton_Bold.otf");
		Typeface tM = assetTypeface.getTypeface(getActivity(), "fonts/Campton_Medium.otf");

		tvTitle.setTypeface(tB);

		tvDeliveryTitle.setTypeface(tB);
		tvASTitle.setTypeface(tB);

		tvDeliveryContents.setTypeface(tM);
		tvASContents.setTypeface(tM);

		// The screen title comes from a string resource; the two section titles keep the text set
		// in the layout.
		tvTitle.setText(R.string.tv_button_title_delivery);

		tvDeliveryContents.setText(Util.replaceLineTag(mDelivery));
		tvASContents.setText(Util.replaceLineTag(mAS));

		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity, and the host is cast to MainActivity, so this fragment
		// must be hosted by that activity.
		if (btnBack == v) {
			((MainActivity) getActivity()).onBackPressed();
		} else if (btnMenu == v) {
			((MainActivity) getActivity()).changeMenuState();
		}
	}
}
