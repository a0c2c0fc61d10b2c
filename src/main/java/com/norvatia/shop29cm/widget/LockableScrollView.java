/*
 * A ScrollView with an on/off switch for scrolling. Both touch entry points check the switch
 * first. Single-finger gestures go to the normal ScrollView handling, while gestures with two or
 * more pointers are taken and consumed with no scrolling.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be switched off; multi-touch gestures are swallowed without
 * scrolling.
 */
public class LockableScrollView extends ScrollView {

    /**
     * Starts scrollable until setScrollable(false) is called.
     */
    private boolean mIsScrollable = true;

    public LockableScrollView(Context context) {
        this(context, null);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollable(boolean enable) {
        mIsScrollable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked the view neither intercepts nor handles touches, leaving them to children.
        if (!mIsScrollable)
            return false;

        int cnt = ev.getPointerCount();
        // Two or more pointers: intercepting takes the gesture away from the children, and
        // onTouchEvent then consumes it without scrolling.
        if (cnt <= 1)
            return super.onInterceptTouchEvent(ev);
        else
            return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While locked, false reports the touch as not handled, so no scrolling takes place.
        if (!mIsScrollable)
            return false;

        int cnt = ev.getPointerCount();
        if (cnt <= 1)
            return super.onTouchEvent(ev);
        else
            return true;
    }
}
