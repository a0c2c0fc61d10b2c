/*
 * Shows one coupon as an overlay with no window transition, fading in a background over 200 ms and
 * handing the coupon from the intent to ProductCouponView. When that view reports the coupon was
 * taken, a download loader is chosen by coupon type and started with the intent's idx. The
 * loader's result comes back in OnLoadFinishListener: a failure shows an alert, while success
 * shows an HTML message whose confirmation sets RESULT_OK and closes the activity. An analytics
 * session spans each resume to the next pause.
 */
package com.norvatia.shop29cm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.igaworks.IgawCommon;
import com.norvatia.shop29cm.activity.common.BaseActivity;
import com.norvatia.shop29cm.data.Coupon;
import com.norvatia.shop29cm.net.DownloadCouponLoader;
import com.norvatia.shop29cm.net.DownloadItemCouponLoader;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.ProductCouponView;

public class ProductCouponActivity
		extends BaseActivity
		implements ProductCouponView.OnCouponStateChangeListener, HttpLoader.LoadFinishListener {

	/**
	 * Extra keys for the caller: idx is the value handed to both download loaders, and coupon is
	 * the parcelable shown in the view and checked for its type.
	 */
	public static final String INTENT_IDX = "idx";
	public static final String INTENT_COUPON = "coupon";

	private String mIdx;
	private Coupon mCoupon;

	private View viewBG;

	private ProductCouponView viewCoupon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Zero animations make the overlay appear without the default activity transition; finish
		// does the same when closing.
		overridePendingTransition(0, 0);

		setContentView(R.layout.activity_product_coupon);

		if (getIntent() != null) {
			mIdx = getIntent().getStringExtra(INTENT_IDX);
			mCoupon = getIntent().getParcelableExtra(INTENT_COUPON);
		}

		viewBG = findViewById(R.id.view_product_coupon_alpha_bg);
		viewCoupon = (ProductCouponView) findViewById(R.id.view_product_coupon);

		viewCoupon.setCoupon(mCoupon);
		viewCoupon.setOnCouponStateChnageListener(this);

		// Only the background view fades, from fully transparent to opaque in 200 ms.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(200);
		viewBG.startAnimation(alphaAnimation);
	}

	@Override
	public void onCouponStateChnage(boolean isGet) {
		// A false state starts nothing; a true one picks the loader by type, so type "2" goes to
		// DownloadItemCouponLoader and any other type to DownloadCouponLoader.
		if (isGet) {
			if (mCoupon.type.equals("2")) {
				DownloadItemCouponLoader downloadItemCouponLoader = new DownloadItemCouponLoader(this, mIdx, this);
				downloadItemCouponLoader.start();
			} else {
				DownloadCouponLoader downloadCouponLoader = new DownloadCouponLoader(this, mIdx, this);
				downloadCouponLoader.start();
			}
		}
	}

	@Override
	public void OnLoadFinishListener(
			final HttpLoader httpLoader,
			final HttpLoader.APIStatus apiStatus,
			final boolean parseResult) {
		// All alerts and finishing are done on the UI thread, whichever thread the loader calls
		// back on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Parse failure is checked first, then a non-OK result type; either shows an alert
				// and leaves the overlay open.
				if (!parseResult) {
					Util.showCommonAlert(ProductCouponActivity.this, getString(R.string.error_server_json), false, null);
					return;
				} else if (apiStatus.resultType != HttpLoader.ResultType.OK) {
					Util.showCommonAlert(ProductCouponActivity.this, apiStatus.faileMesssage, false, null);
					return;
				} else if (httpLoader instanceof DownloadCouponLoader || httpLoader instanceof DownloadItemCouponLoader) {
					if (apiStatus.resultType == HttpLoader.ResultType.OK) {
						// HTML markup for the success alert: a bold first line, then gray text
						// with a blue bold part pointing to where downloaded coupons are listed.
						StringBuilder messageBuilder = new StringBuilder();
						messageBuilder.append("<b>쿠폰 다운로드가 완료되었습니다.</b><br>");
						messageBuilder.append("<font color=\"#999999\">다운받으신 쿠폰은</font><br>");
						messageBuilder.append("<font color=\"#3474ed\0\"><b>메뉴>마이페이지</b></font>");
						messageBuilder.append("<font color=\"#999999\0\">에서 확인하세요.</font><br>");

						Util.showCommonAlert(ProductCouponActivity.this, messageBuilder.toString(), false, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Confirming the alert reports RESULT_OK to whoever started this
								// activity for a result, then closes it.
								setResult(Activity.RESULT_OK);
								finish();
							}
						} , true);
					} else {
						Util.showCommonAlert(ProductCouponActivity.this, apiStatus.faileMesssage, false, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								setResult(Activity.RESULT_CANCELED);
								finish();
							}
						});
					}
				}
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Each resume starts a session and each pause ends it, so a session covers only the time the
	 * overlay is in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		/* IGAWorks Session 시작 */
		IgawCommon.startSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		/* IGAWorks Session 종료 */
		IgawCommon.endSession();
	}
}
