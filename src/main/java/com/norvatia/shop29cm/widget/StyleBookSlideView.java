/*
 * Shows a three-panel carousel of stylebook images: left and right panels peek beside a centered
 * panel. A horizontal drag moves the side panels by 45% of the finger distance and the center
 * panel by all of it. On release, a background thread keeps posting runAutoDragView to mHandler,
 * each post pushing the panels mAutoDragDistance past where they are. Once the opposite side panel
 * nears the center slot, runFinishAutoDragView advances the wrapped index, reloads the three
 * images, fades the sides in and resets the margins. Touch stays disabled from release until the
 * thread stops. setItems must come before any drag finishes, since finishing reads mItems.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.data.ProductStylebook;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;
import java.util.List;

public class StyleBookSlideView extends RelativeLayout{
	/**
	 * Raw pixel distance a finger must travel before a drag starts; smaller moves and taps leave
	 * the panels still.
	 */
	private final int MIN_TOUCH_TO_DRAG_DISTANCE = 50;
	
	private TextImageView mImgEffectLeft;
	private TextImageView mImgEffectRight;
	private TextImageView mImgCenter;
	
	private int mScreenWidth;
	private int mDefaultWidht;
	/**
	 * A quarter of the panel width; it sets how far the side panels sit outside the center panel.
	 */
	private int mImagesGab;
	
	private int mCurrentIndex;
	private boolean mIsStartDragMode;
	private boolean mIsDirectionLeft;
	private float mCurrentX;
	private boolean mIsTouchEnable;
	
	private ProductStylebook[] mItems;
	private OnChangeIndexListener mListener;
	
	private List<OnStylebookProgressListener> mProgressListeners;
	private Animation mAnimation;
	
	public StyleBookSlideView(Context context) {
		this(context, null);
	}

	public StyleBookSlideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StyleBookSlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.setClickable(true);
		mIsTouchEnable = true;
		mCurrentIndex = 0;
		mScreenWidth = Util.getScreenWidth(context);
		mDefaultWidht = context.getResources().getDimensionPixelSize(R.dimen.customview_stylebook_width_default);
		mImagesGab = mDefaultWidht / 4;
		
		//Left
		mImgEffectLeft = new TextImageView(context);
		mImgEffectRight = new TextImageView(context);
		mImgCenter = new TextImageView(context);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mDefaultWidht, RelativeLayout.LayoutParams.MATCH_PARENT);
		mImgEffectLeft.setLayoutParams(params);
		mImgEffectLeft.setBackgroundColor(this.getResources().getColor(R.color.gray_gallery));
		setFirstMaginLeftEffect(0);
		
		//RIght
		params = new RelativeLayout.LayoutParams(mDefaultWidht, RelativeLayout.LayoutParams.MATCH_PARENT);
		mImgEffectRight.setLayoutParams(params);
		mImgEffectRight.setBackgroundColor(this.getResources().getColor(R.color.gray_gallery));
		setFirstMaginRightEffect(0);
		
		//Center
		params = new RelativeLayout.LayoutParams(mDefaultWidht, RelativeLayout.LayoutParams.MATCH_PARENT);
		mImgCenter.setLayoutParams(params);
		mImgCenter.setBackgroundColor(this.getResources().getColor(R.color.gray_gallery));
		setFirstMaginCenterEffect(0);
		
		this.addView(mImgEffectLeft);
		this.addView(mImgEffectRight);
		this.addView(mImgCenter);
		
		
		mProgressListeners = new ArrayList<OnStylebookProgressListener>();
		mAnimation = new AlphaAnimation( 0.0f, 1.0f );
		mAnimation.setDuration(200);
	}
	
	//-------------------------------------------
	//Thread
	//-------------------------------------------
	private int mAutoDragDistance;
	/**
	 * Bound to the looper of the thread that constructs the view, so posted runnables touch the
	 * panels on that thread.
	 */
	private Handler mHandler = new Handler();
	
	public void setOnChangeIndex(OnChangeIndexListener listener) {
		this.mListener = listener;
	}
	
	public void addOnChangeProgress(OnStylebookProgressListener listener) {
		this.mProgressListeners.add(listener);
	}
	
	/**
	 * Runs on a background thread started from onTouchEvent and polls the side panel margins,
	 * sleeping 1 ms between checks.
	 */
	private final Runnable runAutoDragRoof = new Runnable() {
		
		@Override
		public void run() {
			try {
				while (true) {
					LayoutParams paramsLeftEffect = (LayoutParams)mImgEffectLeft.getLayoutParams();
					LayoutParams paramsRightEffect = (LayoutParams)mImgEffectRight.getLayoutParams();
					
					// Moving left, the drag ends when the right panel's left margin is within
					// mAutoDragDistance of the center slot (mScreenWidth - mDefaultWidht) / 2;
					// moving right, the same test applies to the left panel.
					if (mIsDirectionLeft && paramsRightEffect.leftMargin <= (mScreenWidth - mDefaultWidht) / 2 + mAutoDragDistance) {
						// Touch is re-enabled here, before the finish runnable runs.
						mIsTouchEnable = true;
						mHandler.removeCallbacks(runAutoDragView);
						mHandler.post(runFinishAutoDragView);
						break;
					} else if (!mIsDirectionLeft && paramsLeftEffect.leftMargin >= (mScreenWidth - mDefaultWidht) / 2 - mAutoDragDistance) {
						mIsTouchEnable = true;
						mHandler.removeCallbacks(runAutoDragView);
						mHandler.post(runFinishAutoDragView);
						break;
					} else {
						mHandler.post(runAutoDragView);
					}
					Thread.sleep(1);
				}//end while
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private final Runnable runFinishAutoDragView = new Runnable() {
		
		@Override
		public void run() {
			// A left drag moves to the next item (+1) and a right drag to the previous one (-1).
			if (mAutoDragDistance > 0) {
				mCurrentIndex = addItemIndex(mIsDirectionLeft ? +1 : -1);
				if (mListener!=null) mListener.onChangeIndexListener(mCurrentIndex);
			}
			
			onChnageProgress(false);
			mImgCenter.setSampleSize(1);
			mImgCenter.setIsDownloadImage(true);
			mImgCenter.setImage(mItems[mCurrentIndex].imageURL,
							  mItems[mCurrentIndex].imageHeight);
			
			mImgEffectLeft.setSampleSize(1);
			mImgEffectLeft.setIsDownloadImage(true);
			mImgEffectLeft.setImage(mItems[addItemIndex(-1)].imageURL,
									mItems[addItemIndex(-1)].imageHeight);
			mImgEffectLeft.startAnimation(mAnimation);
			
			mImgEffectRight.setSampleSize(1);
			mImgEffectRight.setIsDownloadImage(true);
			mImgEffectRight.setImage(mItems[addItemIndex(+1)].imageURL,
									 mItems[addItemIndex(+1)].imageHeight);
			mImgEffectRight.startAnimation(mAnimation);
			
			setFirstMaginLeftEffect(0);
			setFirstMaginRightEffect(0);
			setFirstMaginCenterEffect(0);
		}
	};
	
	/**
	 * Adds mAutoDragDistance to the center panel's current offset from its slot. When moving left,
	 * setPositionChildView negates this, so each run shifts the center a further mAutoDragDistance
	 * left.
	 */
	private final Runnable runAutoDragView = new Runnable() {
		
		@Override
		public void run() {
			int distance = 0;
			RelativeLayout.LayoutParams paramsCenter = (RelativeLayout.LayoutParams)mImgCenter.getLayoutParams();
			if (mIsDirectionLeft) {
				distance =(mScreenWidth - mDefaultWidht) / 2 - paramsCenter.leftMargin + mAutoDragDistance;
			} else {
				distance =paramsCenter.leftMargin - (mScreenWidth - mDefaultWidht) / 2 + mAutoDragDistance;
			}
			
			setPositionChildView(distance);
		}
	};
	
	public void onChnageProgress(boolean isAnim) {
		for (OnStylebookProgressListener s : mProgressListeners) {
			s.onChangeStylebookProgress(isAnim);
		}
	}
	/**
	 * A negative index is clamped to 0, then the center shows that item and the sides show its
	 * wrapped neighbours. The listener is told the starting index.
	 */
	public void setItems(ProductStylebook[] styleBooks, int index) {
		this.mCurrentIndex = index;
		if (mCurrentIndex < 0) mCurrentIndex = 0;
		this.mItems = styleBooks;
		
		mImgCenter.setSampleSize(1);
		mImgCenter.setIsDownloadImage(true);
		mImgCenter.setImage(mItems[mCurrentIndex].imageURL,
						  mItems[mCurrentIndex].imageHeight);
		mImgEffectLeft.setSampleSize(1);
		mImgEffectLeft.setIsDownloadImage(true);
		mImgEffectLeft.setImage(mItems[addItemIndex(-1)].imageURL,
								mItems[addItemIndex(-1)].imageHeight);
		mImgEffectRight.setSampleSize(1);
		mImgEffectRight.setIsDownloadImage(true);
		mImgEffectRight.setImage(mItems[addItemIndex(+1)].imageURL,
								 mItems[addItemIndex(+1)].imageHeight);
		
		if (mListener!=null) mListener.onChangeIndexListener(mCurrentIndex);
	}
	
	public boolean setFirstMaginLeftEffect(int addValue) {
		// At rest leftM is mScreenWidth/2 - mDefaultWidht - mImagesGab. For example, width 1080,
		// panel 600 and gap 150 give -210, so 390 px of the panel show at the left. The cap stops
		// the panel at the center slot.
		int leftM = (mDefaultWidht + mImagesGab - (mScreenWidth / 2)) * -1 + addValue;
		if (leftM > (mScreenWidth - mDefaultWidht) / 2) {
			leftM = (mScreenWidth - mDefaultWidht) / 2;
		}
		LayoutParams params = (LayoutParams)mImgEffectLeft.getLayoutParams();
		params.setMargins(leftM, 0, 0, 0);
		mImgEffectLeft.setLayoutParams(params);
		return true;
	}
	
	public boolean setFirstMaginRightEffect(int addValue) {
		// With the same numbers, leftM is 690. rightM is -210, the overhang past the right edge
		// (690 + 600 - 1080). Once the panel reaches the center slot both are pinned to it and to
		// 0.
		int leftM = (mScreenWidth / 2) + mImagesGab + addValue;
		int rightM = -(mDefaultWidht + mImagesGab - (mScreenWidth / 2)) - addValue;
		if (leftM < (mScreenWidth - mDefaultWidht) / 2) {
			leftM = (mScreenWidth - mDefaultWidht) / 2;
			rightM = 0;
		}
		LayoutParams params = (LayoutParams)mImgEffectRight.getLayoutParams();
		params.setMargins(leftM, 0, rightM, 0);
		mImgEffectRight.setLayoutParams(params);
		return true;
	}
	
	public boolean setFirstMaginCenterEffect(int addValue) {
		
		LayoutParams params = (LayoutParams)mImgCenter.getLayoutParams();
		// Shifts right by addValue while the matching negative right margin keeps the panel width
		// from being squeezed at the edge.
		params.setMargins(((mScreenWidth - mDefaultWidht) / 2) + addValue, 0, -addValue, 0);
		mImgCenter.setLayoutParams(params);
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = MotionEventCompat.getActionMasked(event);
		int POINT_COUNT = MotionEventCompat.getPointerCount(event);
		
		// Events with more than one pointer, and all events while touch is disabled, are ignored
		// but still consumed by the return below.
		if (mIsTouchEnable && POINT_COUNT <= 1) {
			switch(action) {
			case MotionEvent.ACTION_DOWN:
				mCurrentX = event.getX();
				this.mIsStartDragMode = false;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsStartDragMode) {
					this.mIsTouchEnable = false;
					this.mIsStartDragMode = false;
					this.mAutoDragDistance = getResources().getDimensionPixelOffset(R.dimen.min_auto_drag_distance);
					Thread t = new Thread(runAutoDragRoof);
					t.start();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Positive when the finger moves left. The direction is fixed when the drag
				// starts, and later moves use the absolute distance.
				float touchPosition = mCurrentX - event.getX();
				if (!mIsStartDragMode && Math.abs(touchPosition) > MIN_TOUCH_TO_DRAG_DISTANCE) {
					mIsStartDragMode = true;
					if (touchPosition > 0)
						mIsDirectionLeft = true;
					else
						mIsDirectionLeft = false;
					onChnageProgress(true);
				} else {
					if (mIsStartDragMode) {
						setPositionChildView(Math.abs(mCurrentX - event.getX()));
					}
				}
				break;
			}
		}
		
		return true;
	}
	
	public final boolean setPositionChildView(float value) {
		// Negating for a left drag makes the margins below decrease, sliding every panel left.
		if (mIsDirectionLeft) value *= -1;
		
		//Left on 45%
		setFirstMaginLeftEffect((int)((float)value * 0.45));
		
		//Right on 45%
		setFirstMaginRightEffect((int)((float)value * 0.45));
		
		//Center on 100%
		setFirstMaginCenterEffect((int)(float)value);
		
		return true;
	}
	
	public interface OnChangeIndexListener {
		public void onChangeIndexListener(int index);
	}
	
	public interface OnStylebookProgressListener {
		public void onChangeStylebookProgress(boolean isAnim);
	}
	
	public int addItemIndex(int index) {
		int value = mCurrentIndex + index;
		
		// For example, with 5 items, index 0 plus -1 gives 4, and index 4 plus +1 gives 5 - 5 = 0.
		if (value < 0) value += mItems.length;
		else if (value >= mItems.length) value = mItems.length - value;
		
		return value;
	}
}
