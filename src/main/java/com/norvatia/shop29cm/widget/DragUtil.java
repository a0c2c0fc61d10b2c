/*
 * Turns raw touch events into three gestures: a one-finger vertical drag that slides a top bar up
 * and an optional bottom bar down, a two-finger spread that fires OnDragShareListener, and a plain
 * vertical offset reported to OnDragScrollListener. The drag works by changing RelativeLayout
 * margins while the finger moves, then snapping to fully shown or fully hidden with a 200 ms
 * TranslateAnimation on release. The methods share touch fields, above all downPointY, so each
 * instance should feed only one gesture method at a time.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.norvatia.shop29cm.R;

public class DragUtil {
	private Context mContext;
	private VelocityTracker velocityTracker;
	
	/**
	 * Minimum horizontal travel in pixels that each finger must exceed for a spread; the
	 * constructor replaces the 10 with a dimension resource.
	 */
	private int TOUCH_DRAG_SENSITIVITY = 10;
	/**
	 * Starting X of pointers 0 and 1; zero means no start has been recorded yet for the current
	 * two-finger gesture.
	 */
	private int downPointX0;
	private int downPointX1;
	/**
	 * Index (0 or 1) of the pointer that started furthest left, so the spread test knows which
	 * finger must move left.
	 */
	private int leftIndex;
	/**
	 * Y where the current vertical drag started; zero means no start, so the next move event takes
	 * its own Y as the start.
	 */
	private float downPointY; 
	/**
	 * True when the finger moves upward (downPointY greater than the current Y), which is the
	 * direction that hides the bars.
	 */
	private boolean isMoveBottom = false;
	/**
	 * Set once a drag is found to have room to move in its direction; margins change only while
	 * this is true.
	 */
	private boolean isMoveStart = false;
	/**
	 * Last vertical speed from the tracker, in pixels per millisecond, used on release to decide
	 * between hide and show.
	 */
	private float yVelocity;
	
	private OnDragShareListener mOnDragShareListener;
	
	public interface OnDragShareListener {
		public void onDragShare();
	}
	public interface OnDragScrollListener {
		public void onDragScroll(float moveY);
	}
	
	public DragUtil(Context mContext) {
		this.mContext = mContext;
		this.TOUCH_DRAG_SENSITIVITY = mContext.getResources().getDimensionPixelSize(R.dimen.common_share_drag_sensitivity);
	}
	
	/**
	 * Brings a hidden or partly hidden top bar back at once: margins go to zero and the views
	 * slide in over 200 ms. Nothing happens when the top view's top is already 0, and any
	 * exception raised here is caught and dropped.
	 */
	public void resetTopView(View topView, View bottomView) {
		try {
			if(topView!=null && topView.getTop()!=0) {
				RelativeLayout.LayoutParams topLp = (RelativeLayout.LayoutParams) topView.getLayoutParams();
				topLp.setMargins(0, 0, 0, 0);
				topView.setLayoutParams(topLp);
				// Starts one full own-height above the final spot and slides down to it; the
				// bottom view below starts one height lower and slides up.
				TranslateAnimation transTopAnim = new TranslateAnimation (Animation.RELATIVE_TO_SELF , 0, Animation.RELATIVE_TO_SELF , 0 , Animation.RELATIVE_TO_SELF , -1, Animation.RELATIVE_TO_SELF , 0 );
				transTopAnim.setDuration(200);
				transTopAnim.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.accelerate_decelerate_interpolator));
				topView.startAnimation(transTopAnim);
				
				if (bottomView != null) {
					RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
					bottomLp.setMargins(0, 0, 0, 0);
					bottomView.setLayoutParams(bottomLp);
					TranslateAnimation transBottomAnim = new TranslateAnimation( Animation.RELATIVE_TO_SELF , 0 , Animation.RELATIVE_TO_SELF , 0 , Animation.RELATIVE_TO_SELF , 1 , Animation.RELATIVE_TO_SELF , 0 );
					transBottomAnim.setDuration(200);
					transBottomAnim.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.accelerate_decelerate_interpolator));
					bottomView.startAnimation(transBottomAnim);
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Same as the four-argument form with no height subtracted, so the top bar can slide its full
	 * layout height.
	 */
	public boolean setTopViewControll(MotionEvent event, View topView, View bottomView ) {
		return setTopViewControll(event, topView, bottomView, 0);
	}
	
	/**
	 * Drives the show/hide drag for one pointer; calls with more than one pointer, or with a null
	 * event or top view, are ignored. It always returns false, so the caller still gets the event
	 * for its own handling.
	 */
	public boolean setTopViewControll(MotionEvent event, View topView, View bottomView, int subHeight ) {
		if(event==null || topView==null) return false;
		int count = event.getPointerCount();
		if(count>1) return false;
		// How far the top bar may move up: its layout height less subHeight, so with height 150
		// and subHeight 30 at most 120 pixels.
		int topMaxHeight = topView.getLayoutParams().height - subHeight;
		
		int bottomMaxHeight = 0;
		int bottomSubHeight = 0;
		
		if (bottomView != null) {
			bottomMaxHeight = bottomView.getLayoutParams().height;
			// The bottom bar's bottom padding limits its travel, so it slides down by at most its
			// height less that padding.
			bottomSubHeight = bottomView.getPaddingBottom();
		}
		
		int action = MotionEventCompat.getActionMasked(event);
		
		if(this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}
		// The tracker is created on first use and recycled on release, so every event of the
		// gesture must pass through here for the velocity to be valid.
		this.velocityTracker.addMovement(event);
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			this.downPointY = (int) MotionEventCompat.getY(event,0);
			return false;
		case MotionEvent.ACTION_MOVE:
			float upPointY = (int) MotionEventCompat.getY(event,0);
			
			// A units value of 1 gives velocity in pixels per millisecond, which is the scale
			// behind the test against 2 on release.
			this.velocityTracker.computeCurrentVelocity(1);
			this.yVelocity = this.velocityTracker.getYVelocity();
			
			// Covers a drag whose down event never reached this method: the first move sets the
			// start point and moves nothing.
			if(downPointY==0) {
				downPointY = upPointY;
			} else {
				float moveMent = 0;
				// The direction is fixed by the first move after the start point. A drag that
				// already sits at its limit, such as hiding a fully hidden bar, never starts.
				if(!isMoveStart) {
					if(downPointY>upPointY) {
						isMoveBottom = true;
					} else {
						isMoveBottom = false;
					}
					if((isMoveBottom && Math.abs(topView.getTop())>=topMaxHeight) || (!isMoveBottom && topView.getTop()>=0)) {
						isMoveStart = false;
					} else {
						isMoveStart = true;
					}
				} else {
					if(isMoveBottom) {
						// moveMent is the distance travelled in the chosen direction; if the
						// finger turns back past the start it goes negative and the margins stop
						// updating.
						moveMent = downPointY - upPointY;
					} else {
						moveMent = upPointY - downPointY;
					}
					
					if(isMoveBottom) {
						if(topMaxHeight>=moveMent && moveMent>=0) {
							RelativeLayout.LayoutParams topLp = (RelativeLayout.LayoutParams) topView.getLayoutParams();
							// A negative top margin paired with an equal positive bottom margin
							// shifts the bar up without changing its height. With a start Y of 400
							// and a current Y of 350, moveMent is 50 and the margins become -50
							// and 50.
							topLp.setMargins(0, (int)moveMent * -1, 0, (int)moveMent);
							topView.setLayoutParams(topLp);
						}
						if(bottomView!=null && bottomMaxHeight-bottomSubHeight>=moveMent && moveMent>=0) {
							RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
							bottomLp.setMargins(0, (int)moveMent, 0, (int)moveMent * -1);
							bottomView.setLayoutParams(bottomLp);
						}
					} else {
						if(topMaxHeight>=moveMent && moveMent>=0) {
							RelativeLayout.LayoutParams topLp = (RelativeLayout.LayoutParams) topView.getLayoutParams();
							// A show drag starts from fully hidden, so the bar sits topMaxHeight
							// minus moveMent above its place: with a limit of 120 and 30 pixels
							// moved, the top margin is -70.
							int nMoveMent = topMaxHeight - (int)moveMent;
							topLp.setMargins(0, nMoveMent * -1, 0, nMoveMent);
							topView.setLayoutParams(topLp);
						}
						
						if(bottomView!=null && bottomMaxHeight-bottomSubHeight>=moveMent && moveMent>=0) {
							RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
							int ffMoveMent = bottomMaxHeight - (int)moveMent - bottomSubHeight;
							bottomLp.setMargins(0, ffMoveMent, 0, ffMoveMent * -1);
							bottomView.setLayoutParams(bottomLp);
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			// The tracker is released on any up or cancel; yVelocity already holds the last speed
			// measured during a move.
			if(this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			upPointY = (int) MotionEventCompat.getY(event,0);
			if(downPointY>upPointY) {
				isMoveBottom = true;
			} else {
				isMoveBottom = false;
			}
			
			// A drag that ended at its limit needs no snap, so the release animation is skipped.
			if((isMoveBottom && Math.abs(topView.getTop())>=topMaxHeight) || (!isMoveBottom && topView.getTop()>=0)) {
				isMoveStart = false;
			}
			
			if(isMoveStart) {
				boolean isHide = false;
				if(isMoveBottom) {
					// Hiding finishes when the bar is more than half hidden or the finger moved at
					// least 2 pixels per millisecond; with a limit of 120, a top of -61 hides it.
					if(topView.getTop() * -1 > topMaxHeight/2 || Math.abs(this.yVelocity)>=2 ) {
						isHide = true;
					} else {
						isHide = false;
					}
				} else {
					// When showing, a fast flick or a bar still less than half hidden snaps it to
					// shown; otherwise it goes back to hidden.
					if(topView.getTop() * -1 < topMaxHeight/2 || Math.abs(this.yVelocity)>=2) {
						isHide = false;
					} else {
						isHide = true;
					}
				}
				
				if(isHide) {
					RelativeLayout.LayoutParams topLp = (RelativeLayout.LayoutParams) topView.getLayoutParams();
					// The margins jump to the hidden spot first, and the animation starts from
					// where the bar was drawn. With a limit of 120 and a bottom margin of 50, it
					// starts 70 pixels lower, which matches the old top of -50.
					TranslateAnimation transTopAnim = new TranslateAnimation (Animation.RELATIVE_TO_SELF , 0 , Animation.RELATIVE_TO_SELF , 0 , Animation.ABSOLUTE , topMaxHeight-topLp.bottomMargin, Animation.RELATIVE_TO_SELF , 0 );
					transTopAnim.setInterpolator(AnimationUtils.loadInterpolator(mContext,  android.R.anim.accelerate_decelerate_interpolator));
					transTopAnim.setDuration(200);
					topLp.setMargins(0, -topMaxHeight, 0, 0);
					topView.setLayoutParams(topLp);
					topView.startAnimation(transTopAnim);
					if (bottomView != null) {
						RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
						TranslateAnimation transBottomAnim = new TranslateAnimation( Animation.RELATIVE_TO_SELF , 0 , Animation.RELATIVE_TO_SELF , 0 , Animation.ABSOLUTE , -(bottomMaxHeight-bottomLp.topMargin), Animation.RELATIVE_TO_SELF , 0 );
						transBottomAnim.setInterpolator(AnimationUtils.loadInterpolator(mContext,  android.R.anim.accelerate_decelerate_interpolator));
						transBottomAnim.setDuration(200);
						bottomLp.setMargins(0, bottomMaxHeight, 0, -bottomMaxHeight);
						bottomView.setLayoutParams(bottomLp);
						bottomView.startAnimation(transBottomAnim);
					}
				} else {
					RelativeLayout.LayoutParams topLp = (RelativeLayout.LayoutParams) topView.getLayoutParams();
					// Starting the slide at the old top margin (negative) lets the bar move back
					// into place from where the finger left it after its margins return to zero.
					TranslateAnimation transTopAnim = new TranslateAnimation (Animation.RELATIVE_TO_SELF , 0 , Animation.RELATIVE_TO_SELF , 0 , Animation.ABSOLUTE , topLp.topMargin , Animation.RELATIVE_TO_SELF , 0 );
					transTopAnim.setInterpolator(AnimationUtils.loadInterpolator(mContext,  android.R.anim.accelerate_decelerate_interpolator));
					transTopAnim.setDuration(200);
					topLp.setMargins(0, 0, 0, 0);
					topView.setLayoutParams(topLp);
					topView.startAnimation(transTopAnim);
					
					if (bottomView != null) {
						RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
						TranslateAnimation transBottomAnim = new TranslateAnimation( Animation.RELATIVE_TO_SELF , 0 , Animation.RELATIVE_TO_SELF , 0 , Animation.ABSOLUTE , -bottomLp.bottomMargin, Animation.RELATIVE_TO_SELF , 0 );
						transBottomAnim.setInterpolator(AnimationUtils.loadInterpolator(mContext,  android.R.anim.accelerate_decelerate_interpolator));
						transBottomAnim.setDuration(200);
						bottomLp.setMargins(0, 0, 0, 0);
						bottomView.setLayoutParams(bottomLp);
						bottomView.startAnimation(transBottomAnim);
					}
				}
			}
			
			// These resets make the next gesture decide its direction again from a new start
			// point.
			downPointY = 0;
			yVelocity = 0;
			isMoveStart = false;
			break;
		}
		return false;
	}
	
	public void setOnDragShareListener(OnDragShareListener listener) {
		this.mOnDragShareListener = listener;
	}
	
	/**
	 * Detects two fingers moving apart horizontally and calls the listener once, on release.
	 * Events with any pointer count other than two return false; all others return true. A
	 * non-null listener replaces the one stored earlier.
	 */
	public boolean getEventEffect(MotionEvent event, OnDragShareListener listener) {
		if (listener != null) setOnDragShareListener(listener);
		
		int count = event.getPointerCount();
		if(count!=2) return false;
		
		int action = MotionEventCompat.getActionMasked(event);
		
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Only the first two-pointer event records start positions; later moves keep the first
			// snapshot until the reset on release.
			if(downPointX0 == 0) {
				downPointX0 = (int) MotionEventCompat.getX(event,0);
				downPointX1 = (int) MotionEventCompat.getX(event,1);
				leftIndex = (downPointX0 > downPointX1) ? 1 : 0;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			// A pointer-up event still holds both pointers, so both final X values can be read
			// here.
			int upPointX0 = (int) MotionEventCompat.getX(event,0);
			int upPointX1 = (int) MotionEventCompat.getX(event,1);
			
			boolean isEffect = false;
			if(leftIndex==0) {
				// Left finger must move left and right finger move right, each by more than the
				// sensitivity. With a sensitivity of 10, left going 300 to 280 and right going 500
				// to 530 fire the listener.
				if(downPointX0-upPointX0>TOUCH_DRAG_SENSITIVITY&&upPointX1-downPointX1>TOUCH_DRAG_SENSITIVITY) {
					isEffect = true;
				}
			} else {
				if(downPointX1-upPointX1>TOUCH_DRAG_SENSITIVITY&&upPointX0-downPointX0>TOUCH_DRAG_SENSITIVITY) {
					isEffect = true;
				}
			}
			
			if(isEffect) {
				if(mOnDragShareListener != null) {
					mOnDragShareListener.onDragShare();
				}
			}
			// Clearing the starts lets the next two-finger gesture record fresh positions.
			downPointX0 = 0;
			downPointX1 = 0;
			break;
		}
		return true;
	}
	
	/**
	 * Reports the vertical offset from the down point on each move and release, positive when the
	 * finger has moved up. It always returns true and reuses downPointY, the same field the drag
	 * method uses.
	 */
	public boolean getDragScrollEffect(MotionEvent event, OnDragScrollListener listener) {
		int action = MotionEventCompat.getActionMasked(event);		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			this.downPointY = (int) MotionEventCompat.getY(event,0);
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			int upPointY = (int) MotionEventCompat.getY(event,0);
			if(listener!=null) listener.onDragScroll(this.downPointY-upPointY);
			break;
		}
		
		return true;
	}
	
	
}
