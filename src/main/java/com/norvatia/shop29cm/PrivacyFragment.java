/*
 * Shows the privacy-consent text screen: it sets up the common header, applies asset fonts to the
 * title, body and notice views, and starts a frame animation as a loading indicator. Half a second
 * later it starts a PrivacyTextLoader with itself as listener. The result returns through
 * OnLoadFinishListener, which moves to the UI thread and either shows an alert for a parse or API
 * failure or, on success, stops and hides the indicator and shows the loaded text. The back and
 * menu buttons forward to the hosting MainActivity.
 */
package com.norvatia.shop29cm;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.PrivacyTextLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.Util;

public class PrivacyFragment
		extends BaseFragment
		implements View.OnClickListener, HttpLoader.LoadFinishListener {

	private ImageButton btnBack, btnMenu;

	private TextView tvTitle;
	private TextView tvContents;

	private ImageView imgContentsLoading;

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_privacy_agree,
				container,
				false);

		CommonHeader header = new CommonHeader((RelativeLayout) rootView.findViewById(R.id.view_common_header));

		btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
		btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);

		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		tvContents = (TextView) rootView.findViewById(R.id.tv_privacy_agree_content);

		imgContentsLoading = (ImageView) rootView.findViewById(R.id.img_sb_loading);
		// The loading image's background in the layout must be an AnimationDrawable for this cast
		// to hold; it is started here and stopped only after a successful load.
		AnimationDrawable animationDrawable = (AnimationDrawable) imgContentsLoading.getBackground();
		animationDrawable.start();

		tvTitle.setText(R.string.tv_privacy_agree_title);

		btnBack.setOnClickListener(this);
		btnMenu.setOnClickListener(this);

		AssetTypeface assetTypeface = AssetTypeface.getInit();
		Typeface tB = assetTypeface.getTypeface(getActivity(), "fonts/Campton_Bold.otf");
		Typeface tM = assetTypeface.getTypeface(getActivity(), "fonts/Campton_Medium.otf");

		tvTitle.setTypeface(tB);
		tvContents.setTypeface(tM);

		// These five notice views keep the text set in the layout and only take the medium face
		// here.
		int[] aID = {
				R.id.tv_privacy_agree_notice_00,
				R.id.tv_privacy_agree_notice_01,
				R.id.tv_privacy_agree_notice_02,
				R.id.tv_privacy_agree_notice_03,
				R.id.tv_privacy_agree_notice_04
		};
		for (int id : aID) {
			TextView tvTitle = (TextView) rootView.findViewById(id);
			tvTitle.setTypeface(tM);
		}

		// The load starts 500 ms after the view is created. getActivity() is read when the delay
		// ends; if the fragment has been detached by then, nothing is loaded.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) return;
				PrivacyTextLoader privacyTextLoader = new PrivacyTextLoader(
						getActivity(),
						PrivacyFragment.this);
				privacyTextLoader.start();
			}
		} , 500);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity, and the host is cast to MainActivity, so this fragment
		// has to be shown inside that activity.
		if (btnBack == v) {
			((MainActivity) getActivity()).onBackPressed();
		} else if (btnMenu == v) {
			((MainActivity) getActivity()).changeMenuState();
		}
	}

	@Override
	public void OnLoadFinishListener(
			final HttpLoader httpLoader,
			final HttpLoader.APIStatus apiStatus,
			final boolean parseResult) {

		// The loader's callback only posts work to the UI thread, and it does so only while the
		// fragment still has an activity; any exception raised while posting is caught and
		// dropped.
		try {
			if (getActivity() != null) {
				getActivity()
						.runOnUiThread(new Runnable() {
							public void run() {
								// Parse failure is checked before the result type, and each
								// failure path shows its alert and returns with the loading
								// animation still running.
								if (!parseResult) {
									Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
									return;
								} else if (apiStatus.resultType != HttpLoader.ResultType.OK) {
									Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
									return;
								} else {
									imgContentsLoading.setVisibility(View.GONE);

									AnimationDrawable animationDrawable = (AnimationDrawable) imgContentsLoading.getBackground();
									animationDrawable.stop();

									// Reached only after parsing succeeded; the cast holds because
									// the only loader this fragment starts is a PrivacyTextLoader.
									if (parseResult) {
										PrivacyTextLoader loader = (PrivacyTextLoader) httpLoader;
										tvContents.setText(loader.privacyText);
									}
								}
							}
						});
			}
		} catch (Exception e) {}
	}
}
