/*
 * A list view whose scrolling and touch handling can be switched off with setScrollable; while
 * locked, both touch methods return false, so events go to its children or parent instead.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class LockableListView extends ListView {

    private boolean mIsScrollable = true;

    public LockableListView(Context context) {
        this(context, null);
    }

    public LockableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setScrollable(boolean enable) {
        mIsScrollable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mIsScrollable)
            return false;

        // Two or more pointers are intercepted here, and onTouchEvent then consumes them without
        // the list's own handling, so multi-finger gestures do not scroll it.
        int cnt = ev.getPointerCount();
        if (cnt <= 1)
            return super.onInterceptTouchEvent(ev);
        else
            return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsScrollable)
            return false;

        int cnt = ev.getPointerCount();
        if (cnt <= 1)
            return super.onTouchEvent(ev);
        else
            return true;
    }

    /**
     * Overriding the protected View method as public lets outside code read the list's scroll
     * offset.
     */
    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }
}
