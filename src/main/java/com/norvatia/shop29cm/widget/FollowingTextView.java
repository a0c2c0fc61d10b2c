/*
 * A TextView whose drawing is shifted vertically by the list's most recent scroll delta, and which
 * springs back to rest when scrolling settles. Every field except isMoveEnable is static, so all
 * instances share one offset, one Rebound spring and one scroll record. The list's scroll
 * callbacks must call onScrollAll and onScrollStateChangedAll. These compute a per-frame scroll
 * distance and pass it to setScrollPosition, which sets mMoveY directly or hands it to the spring.
 * Each attached instance listens to the spring and redraws, translating its canvas by mMoveY.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.Util;

import java.util.HashMap;
import java.util.Map;

public class FollowingTextView extends TextView implements SpringListener {
	private static final double TENSION = 120;
    private static final double DAMPER = 20;
    private static SpringSystem mSpringSystem;
    private static Spring mSpring;
    private static float mMoveY = 0;
    private static float mPaddingTop;
    
    private static float prevPositionY = 0;
    private static float distanceY = 0;
    
    
    private static boolean mIsStateIdle = false;
    
    /**
     * Known row heights by adapter position, kept so the absolute scroll offset can be rebuilt
     * from rows that are no longer visible.
     */
    private static Map<Integer, Float> mapScrollChildHeight = new HashMap<Integer, Float>();
    
    private static int scrollState ;
    
    private static SpringConfig mSpringConfig;
    
    public FollowingTextView(Context context) {
        this(context, null);
    }

    public FollowingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The spring is created once, by the first instance built, and then reused by all
        // instances.
        if(mSpringSystem==null) {
        	mSpringSystem = SpringSystem.create();
            mSpring = mSpringSystem.createSpring();
            mSpringConfig = new SpringConfig(TENSION, DAMPER);
            mSpring.setSpringConfig(mSpringConfig);        
        }
        
        // On low-RAM devices this instance never translates or redraws for the spring, but the
        // shared state still updates.
        if (Util.isLowRamDevice(getContext())) isMoveEnable = false;
    }
    
    private boolean isMoveEnable = true;
    
    /**
     * Rebuilds the scroll offset as the summed cached heights of rows above the first visible one,
     * minus that row's top. For rows of 200 and 180 above and a top of -50, that is 430. distanceY
     * is the change since the last call, and it is applied only while the list is dragged or
     * flung.
     */
    public static void onScrollAll(AbsListView view, int firstVisibleItem, int visibleItemCount , int totalItemCount) {
    	try {
			View v = view.getChildAt(0); 
			if(v==null) return;
			float height = v.getHeight();
			mapScrollChildHeight.put(firstVisibleItem, height);
			
			float currentHeightD = 0;
			for(int i = 0;i<firstVisibleItem; i++) {
				Float h = mapScrollChildHeight.get(i);
				if(h!=null) currentHeightD+=h;
			}
			
			float currentY = currentHeightD - v.getTop();
			distanceY = currentY - prevPositionY;
			prevPositionY = currentY;
    	}catch(Exception e) {
    		return;
    	}
		
		if(FollowingTextView.scrollState == 2 || FollowingTextView.scrollState == 1){
			setFollowingTextView(view, FollowingTextView.scrollState );
    	}
	}
	
	/**
	 * Stores the state that onScrollAll checks, and on idle (0) applies the last distance so a
	 * spring-back can start.
	 */
	public static void onScrollStateChangedAll(AbsListView view, int scrollState) {
		FollowingTextView.scrollState = scrollState;
		if(scrollState == 0) {
			setFollowingTextView(view, scrollState );
		}
	}
	
	public static void setFollowingTextView(AbsListView view, int scrollState ) {
		if (view != null) {			
			setScrollPosition(scrollState, FollowingTextView.distanceY);
		}
	}
	
	private static void printLog(int state, float distance) {
		StringBuilder sb = new StringBuilder();
		sb.append("state : ");
		switch(state) {
		case 0:
			sb.append("idle");
			break;
		case 1:
			sb.append("touch_scroll");
			break;
		case 2:
			sb.append("fling");
			break;
		}
		sb.append("\n").append("distance : ").append(distance);
	}
	
	/**
	 * Clamps the distance to plus or minus the last laid-out top padding, then acts by scroll
	 * state. Idle with at least 1 pixel of offset starts a spring back to 0. Touch scroll sets the
	 * offset directly and cancels any spring-back. Fling springs back once the offset stays
	 * clamped near its limit.
	 */
	public static void setScrollPosition(int state, float distance) {
		if(mSpring==null) return;
		
		printLog(state, distance);
		if(distance>(mPaddingTop*1.0f)) distance = (mPaddingTop*1.0f);
		else if(distance < -(mPaddingTop*1.0f)) distance = -(mPaddingTop*1.0f);
		
		switch(state) {
		case 0:
			// idle
			if(!mIsStateIdle) {
				if(distance<=-1 || distance>=1) {
					mIsStateIdle = true;
					mSpring.setEndValue(0);
				}  else {
					setMoveY(distance);
					mSpring.setEndValue(0);
				}
			}
			break;
		case 1:
			// touch_scroll
			mIsStateIdle = false;
			setMoveY(distance);
			break;
		case 2:
			// fling
			if(!mIsStateIdle) {
				// With a padding of 40 the clamp is 40 and the trigger is 36, so two fling frames
				// that both clamp to 40 start the spring-back.
				if(mMoveY==distance&&Math.abs(distance)>=mPaddingTop*0.9f) {
					mIsStateIdle = true;
					mSpring.setEndValue(0);
				} else {
					setMoveY(distance);
				}
			}
			break;
		}
	}
	
	/**
	 * Keeps the spring's current value equal to the drawn offset, so a later spring-back starts
	 * from where the text is.
	 */
	public static void setMoveY(float moveY) {
		mMoveY = moveY;
		mSpring.setCurrentValue(moveY);
	}
	
	@Override
	public void draw(Canvas canvas) {
		if(isMoveEnable) canvas.translate(0, mMoveY);
		super.draw(canvas);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Each attached view registers on the shared spring and is removed again when detached.
		mSpring.addListener(this);
		// A spring that came to rest while no view was attached never updated mMoveY, so the
		// spring-back is finished here.
		if (mIsStateIdle && mSpring.isAtRest()) {
			mMoveY = (float) mSpring.getCurrentValue();
			mIsStateIdle = false;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mSpring.removeListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int l,int t,int r,int b) {
		// The clamp in setScrollPosition uses this value, so it reflects whichever instance was
		// laid out last.
		mPaddingTop = getPaddingTop();
	}

	@Override
	public void onSpringActivate(Spring spring) {
		DebugLog.data("Spring: " + spring);
		DebugLog.data("System should advance: " + spring.systemShouldAdvance());
	}

	@Override
	public void onSpringAtRest(Spring spring) {
		DebugLog.data("Spring is at Rest");
		DebugLog.data("System should advance: " + spring.systemShouldAdvance());
	}

	@Override
	public void onSpringEndStateChange(Spring spring) {
		DebugLog.data("Spring: " + spring);
		DebugLog.data("System should advance: " + spring.systemShouldAdvance());
	}

	@Override
	public void onSpringUpdate(Spring spring) {
		// Only during a spring-back does the spring value drive the offset; reaching exactly 0
		// ends it, so touch scrolling can set values directly again.
		if(mIsStateIdle) {
			mMoveY = (float)spring.getCurrentValue();
			if(mMoveY==0) mIsStateIdle = false;
		}
		
		if(isMoveEnable) invalidate();
	}
}
