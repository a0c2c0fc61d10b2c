/*
 * A crossfading slideshow made of two stacked TextImageViews. Every 2 s a Timer posts a switch to
 * the main thread: mImgNow loads the next URL while mImgEffect, on top and still showing the old
 * image, fades out. When the fade ends, mImgEffect takes the current image and hides again.
 * setImages must come before rollingImages, and detaching stops the timer.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class RollingImageView extends RelativeLayout implements Animation.AnimationListener {

	private TextImageView mImgNow,mImgEffect;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private String[] mImgURLs;
	private int mHeight,mCurrentIndex = -1;
	private String mItemId;
	private Handler mHandler = new Handler();
	
	public RollingImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RollingImageView(Context context) {
		this(context, null);
	}

	public RollingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mImgNow = new TextImageView(context);
		mImgNow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		addView(mImgNow);
		mImgEffect = new TextImageView(context);
		mImgEffect.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		// Added second, so mImgEffect draws over mImgNow.
		addView(mImgEffect);
	}
	
	public void setImages(String itemId,String[] mStrings,int height){
		mImgURLs = mStrings;
		mHeight = height;
		
		// itemId must be non-null. A new id restarts at index 0 and needs at least one URL; the
		// same id keeps the current index and image and only swaps the array and height.
		if(!itemId.equals(mItemId)){
			mCurrentIndex = 0;
			mImgNow.setUsingMainThread(true).setImage(mImgURLs[mCurrentIndex],mHeight);
			mImgEffect.setVisibility(View.GONE);
		}
		mItemId = itemId;
	}
	
	public void rollingImages(){
		// Cancels any earlier timer so repeated calls never run two schedules at once.
		if(mTimer != null){
			mTimer.cancel();
		}
		if(mTimerTask != null){
			mTimerTask.cancel();
		}
		
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// mImgEffect keeps the image shown before this tick, so fading it out
						// reveals the new one underneath.
						mImgEffect.clearAnimation();
						mImgEffect.setVisibility(View.VISIBLE);
						mImgNow.setUsingMainThread(true).setImage(mImgURLs[getAddIndex()],mHeight);
						Animation mAni = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
						mAni.setDuration(300);
						mAni.setFillAfter(true);
						mAni.setAnimationListener(RollingImageView.this);
						mImgEffect.startAnimation(mAni);
					}
				});
			}
		};
		// First switch after 2 s, then every 2 s; the 300 ms fade ends well before the next tick.
		mTimer.scheduleAtFixedRate(mTimerTask, 2000, 2000);
	}

	public int getAddIndex(){
		mCurrentIndex++;
		// Example: with 3 URLs, index 2 becomes 3, which is past 2, so it wraps to 0.
		if(mCurrentIndex>mImgURLs.length-1){
			mCurrentIndex = 0;
		}
		return mCurrentIndex;
	}
	
	public void stopAniamtion(){
		if(mTimer != null){
			mTimer.cancel();
		}
		if(mTimerTask != null){
			mTimerTask.cancel();
		}
		// A cancelled Timer cannot be reused, so the fields are cleared and rollingImages builds
		// fresh ones.
		mTimer = null;
		mTimerTask = null;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Stops scheduling ticks once the view leaves the window.
		stopAniamtion();
		super.onDetachedFromWindow();
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Matches mImgEffect to the image now shown, so the next fade starts from it.
		mImgEffect.setUsingMainThread(true).setImage(mImgURLs[mCurrentIndex],mHeight);
		mImgEffect.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
