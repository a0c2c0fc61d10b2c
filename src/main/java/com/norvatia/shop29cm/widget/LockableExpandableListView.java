/*
 * An expandable list whose touch handling can be switched off with setScrollable and which
 * swallows multi-finger gestures. While locked, both touch methods return false, so the list
 * neither intercepts nor handles events and they pass on to its children or parent. With two or
 * more pointers it intercepts and consumes the events without passing them to the list's own
 * handling.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

public class LockableExpandableListView extends ExpandableListView {

    private boolean mIsScrollable = true;

    public LockableExpandableListView(Context context) {
        this(context, null);
    }

    public LockableExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockableExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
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
}
