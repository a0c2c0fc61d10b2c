/*
 * A pull-down coupon panel. A vertical drag on the view becomes a percentage of screen height, and
 * setCouponView turns that percentage into the top label's height and the top margins of the label
 * and the contents. On release, an AutoDrag thread steps the percentage down to 0 or up to 500,
 * posting each step to the main thread through mHandler. It tells the listener once the panel is
 * open. isAutoStart keeps touch handling off while the thread runs.
 */
package com.norvatia.shop29cm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.data.Coupon;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;

public class ProductCouponView extends LinearLayout {
	/**
	 * isAutoStart is true from release until AutoDrag's close path clears it; the open path never
	 * clears it, so touches stay ignored after opening. isStartTouch marks that an accepted
	 * ACTION_DOWN set startY.
	 */
	boolean isAutoStart = false, isStartTouch;
	float startY;
	/**
	 * Bound to the looper of the thread that builds the view, so AutoDrag's posts run there.
	 */
	private Handler mHandler = new Handler();
	private OnCouponStateChangeListener mOnListener;
	private Coupon mCoupon;
	private LinearLayout viewCouponRoot,viewCouponContents;
	private TextView tvCouponTop;
	private int defaultTopMoveHeight;
	private float defaultTopHeight,defaultContentsHeight;
	
	public ProductCouponView(Context context) {
		this(context, null);
	}

	public ProductCouponView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.view_product_coupon, this);
		setClickable(true);
		viewCouponRoot = (LinearLayout) findViewById(R.id.view_product_coupon_root);
		tvCouponTop = (TextView) findViewById(R.id.tv_product_coupon_top);
		viewCouponContents = (LinearLayout) findViewById(R.id.view_product_coupon_contents);
		TextView tvCouponVIP = (TextView) findViewById(R.id.tv_product_coupon_vip);
		TextView tvCouponPercent = (TextView) findViewById(R.id.tv_product_coupon_percent);
		ImageView imgCouponArrow = (ImageView) findViewById(R.id.img_product_coupon_arrow);
		Typeface mTypeface = AssetTypeface.getInit().getTypeface(context,"fonts/Campton_Medium.otf");
		
		tvCouponTop.setTypeface(mTypeface);
		tvCouponVIP.setTypeface(mTypeface);
		tvCouponPercent.setTypeface(mTypeface);
		Animation mNowAni = AnimationUtils.loadAnimation(context,R.anim.view_repeat_product_coupon_arrow);
		imgCouponArrow.setAnimation(mNowAni);
		
		// Slides the root in from one of its own heights above its place (Y from -1.0 to 0) over
		// 500 ms.
		TranslateAnimation mAni = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,0.0f);
		mAni.setDuration(500);
		viewCouponRoot.setAnimation(mAni);
		
		defaultTopMoveHeight = getResources().getDimensionPixelSize(R.dimen.view_product_coupon_top_move_value);
		// Fixed pixel height from the inflated layout, used as the base the label grows from.
		defaultTopHeight = tvCouponTop.getLayoutParams().height;
		// Screen height is the divisor that turns drag distance into a percentage.
		defaultContentsHeight = Util.getScreenHeight(getContext());
	}

	public void setOnCouponStateChnageListener(OnCouponStateChangeListener mListener) {
		this.mOnListener = mListener;
	}

	public void setCoupon(Coupon mCoupon) {
		this.mCoupon = mCoupon;
		TextView tvCouponVIP = (TextView) findViewById(R.id.tv_product_coupon_vip);
		TextView tvCouponPercent = (TextView) findViewById(R.id.tv_product_coupon_percent);
		TextView tvCouponTitle = (TextView) findViewById(R.id.tv_product_coupon_title);
		TextView tvCouponDate = (TextView) findViewById(R.id.tv_product_coupon_date);
		LinearLayout viewCoupon = (LinearLayout) findViewById(R.id.view_product_coupon_bg);
		// mCoupon and its sale field must be non-null.
		tvCouponPercent.setText(mCoupon.sale.replace(" ", ""));
		tvCouponTitle.setText(mCoupon.title);
		tvCouponDate.setText(mCoupon.date);
		// Type "0" shows the VIP label with one background; any other value, null included, hides
		// it.
		if ("0".equals(mCoupon.type)) {
			tvCouponVIP.setVisibility(View.VISIBLE);
			viewCoupon.setBackgroundResource(R.drawable.bg_coupon_circle_gn_126);
		} else {
			tvCouponVIP.setVisibility(View.GONE);
			viewCoupon.setBackgroundResource(R.drawable.bg_coupon_circle_rd_126);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int act = event.getAction();
		switch (act) {
		case MotionEvent.ACTION_DOWN:
			if (isAutoStart == false) {
				startY = event.getY();
				isStartTouch = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isStartTouch == true && isAutoStart == false) {
				float endY = event.getY();
				// Example: 150 px drag on a 2000 px screen gives 150*100/2000 = 7. Upward drags
				// give negative values, which setCouponView ignores.
				int percent = (int) (((endY - startY) * 100) / defaultContentsHeight);
				setCouponView(percent);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isStartTouch == true && isAutoStart == false) {

				float endY = event.getY();
				int percent = (int) (((endY - startY) * 100) / defaultContentsHeight);
				isAutoStart = true;
				// The release percentage decides whether AutoDrag closes or opens.
				new AutoDrag(percent).start();
			}
			break;
		}
		// The view is clickable, so super consumes ACTION_DOWN and the later MOVE and UP events
		// keep arriving.
		return super.onTouchEvent(event);
	}

	/**
	 * From 0 to 6 only the label grows; above 6 the label and contents move down.
	 */
	public void setCouponView(int percent) {
		if(percent>=0){
			LayoutParams mParamsTop = (LayoutParams) tvCouponTop.getLayoutParams();
			LayoutParams mParamsContents = (LayoutParams) viewCouponContents.getLayoutParams();
			
			// Example: a 120 px label gives round(120*0.3/6) = 6 px per step, so at percent 6 it
			// is 156 px, 30% taller.
			int topHeightValue = (int) Math.round(defaultTopHeight*0.3/6);
			
			if(percent<=6){
				mParamsTop.height = (int) (defaultTopHeight + (percent*topHeightValue));
				mParamsTop.topMargin = 0;
				mParamsContents.topMargin = 0;
				
				tvCouponTop.setLayoutParams(mParamsTop);
				viewCouponContents.setLayoutParams(mParamsContents);
			}else{
				// With 120 px height and 10 px moves, updates run through percent 18 (margin 120),
				// then 19 sets 130 and the label stops. On the way back it stays there until
				// percent reaches 6 and the branch above zeroes it.
				if(mParamsTop.topMargin<=defaultTopHeight){
					mParamsTop.topMargin = (percent-6)*defaultTopMoveHeight;
				}
				
				// Example: a 2080 px screen gives 20 px per step, so at percent 500 the contents
				// sit 494*20 px down, well off screen.
				int value = Math.round(defaultContentsHeight/104);
				mParamsContents.topMargin = (percent-6)*value;

				tvCouponTop.setLayoutParams(mParamsTop);
				viewCouponContents.setLayoutParams(mParamsContents);
			}
		}
	}

	// Below 25% the coupon slides back closed, otherwise it slides all the way open
	private class AutoDrag extends Thread {
		private int startPercent;

		public AutoDrag(int percent) {
			startPercent = percent;
		}

		/**
		 * Handler posts run in order, so the main thread applies each step in sequence; the 1 ms
		 * sleep only spaces out the posting.
		 */
		public void run() {
			super.run();
			if (startPercent < 25) {
				for (int i = startPercent; i >= 0; i--) {
					final int time = i;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							setCouponView(time);
						}
					});
					try {
						sleep(1);
					} catch (Exception e) {
					}
				}
				// Set on the worker thread, so posted steps may still be pending when touches are
				// accepted again.
				isAutoStart = false;
			} else {
				// Always counts up to 500 from the release value, pushing the contents off screen.
				for (int i = startPercent; i <= 500; i++) {
					final int time = i;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							setCouponView(time);
						}
					});

					try {
						sleep(1);
					} catch (Exception e) {
					}
				}
				// Queued after every step, so the listener runs on the main thread only after the
				// panel is fully moved.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mOnListener != null) {
							mOnListener.onCouponStateChnage(true);
						}
					}
				});
			}
		}
	}

	/**
	 * Gets true once the open animation has been applied.
	 */
	public interface OnCouponStateChangeListener {
		public void onCouponStateChnage(boolean mInfoState);
	}

}
