/*
 * A flow layout. onMeasure measures children in order and starts a new row whenever the next one
 * would pass the available width. onLayout repeats the same wrap test with the same spacing, so
 * the rows it places match the rows measured. Each row is as tall as its tallest child, and GONE
 * children take no space in either pass.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays children out left to right and moves a child to the next line when it does not fit in the
 * rest of the current one. Children are spaced SPACING_DP apart in both directions.
 */
public class AutoBreakLineViewGroup extends ViewGroup {

    /**
     * Converted to pixels with rounding in the constructor: at density 3 it is 15 px, and at 1.5
     * it is (int)(7.5 + 0.5) = 8 px.
     */
    private static final float SPACING_DP = 5f;
    private final int mSpacing;

    public AutoBreakLineViewGroup(Context context) {
        this(context, null);
    }

    public AutoBreakLineViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoBreakLineViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSpacing = (int) (SPACING_DP * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width sets no limit, so every child stays on one row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int top = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;

            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            // The lineWidth > 0 test keeps the first child of a row from wrapping, so a child
            // wider than the row gets a row to itself. With room 100 and spacing 5, children 60
            // and 40 wrap, since 60 + 5 + 40 = 105.
            if (lineWidth > 0 && lineWidth + mSpacing + childWidth > maxLineWidth) {
                top += lineHeight + mSpacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            // Spacing is added only between children, never before the first one of a row.
            lineWidth += (lineWidth > 0 ? mSpacing : 0) + childWidth;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            usedWidth = Math.max(usedWidth, lineWidth);
        }

        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        // top is the start of the last row, so adding its height gives the full content height;
        // with no visible children only the padding remains.
        int height = top + lineHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize returns the spec size under EXACTLY and caps the wanted size at it under
        // AT_MOST.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // left already carries the trailing spacing of the previous child, so this is the same
            // test as in onMeasure.
            if (left > getPaddingLeft() && left + childWidth > maxRight) {
                left = getPaddingLeft();
                top += lineHeight + mSpacing;
                lineHeight = 0;
            }
            child.layout(left, top, left + childWidth, top + childHeight);
            left += childWidth + mSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
