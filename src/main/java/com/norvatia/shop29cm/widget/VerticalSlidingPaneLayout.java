/*
 * One float, mSlideOffset, from 0 to 1, drives the pane. openPane and closePane record the
 * requested state, then animate the offset from wherever it currently is. Each frame goes through
 * applySlideOffset, which moves the content and shows or hides the menu, then reports the offset
 * to the listener. Measuring fixes both children to the full width. Layout pins every child at the
 * top-left, so all movement is translation, and a relayout reapplies the current offset.
 */
package com.norvatia.shop29cm.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.norvatia.shop29cm.R;

/**
 * Side menu shell of MainActivity. The first child is the menu, which stays in place; the second
 * child is the content, which slides down to reveal the menu. When open, only the top
 * common_header_height of the content (its header with the menu button) stays on screen, and the
 * menu is sized to the space above it. The content needs an opaque background, since the menu
 * lies beneath it. openPane and closePane animate; isOpen reports the
 * requested state at once, and the listener hears onPanelOpened/onPanelClosed when the slide ends.
 */
public class VerticalSlidingPaneLayout extends ViewGroup {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelOpened(View panel);

        void onPanelClosed(View panel);
    }

    /**
     * Milliseconds for every slide, including a partial one reversed midway.
     */
    private static final int SLIDE_DURATION = 250;

    private PanelSlideListener mPanelSlideListener;
    private boolean mCanSlideView = true;
    /**
     * Changes at once in openPane/closePane, while mSlideOffset only follows over the animation.
     */
    private boolean mIsOpen = false;
    // 0 = closed, 1 = open
    private float mSlideOffset = 0f;
    /**
     * At most one slide runs; starting another cancels this one.
     */
    private ValueAnimator mAnimator;

    public VerticalSlidingPaneLayout(Context context) {
        this(context, null);
    }

    public VerticalSlidingPaneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSlidingPaneLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    public void setCanSlideView(boolean canSlide) {
        mCanSlideView = canSlide;
    }

    public boolean isCanSlideView() {
        return mCanSlideView;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public void openPane() {
        mIsOpen = true;
        slideTo(1f);
    }

    public void closePane() {
        mIsOpen = false;
        slideTo(0f);
    }

    private View getContentView() {
        return getChildAt(1);
    }

    /** How far the content moves down when open. */
    private int getSlideRange() {
        // Example: height 1920 and header 150 give a range of 1770 px. The max keeps a view
        // shorter than the header from sliding up.
        return Math.max(0, getHeight() - getResources().getDimensionPixelSize(R.dimen.common_header_height));
    }

    private void slideTo(final float target) {
        if (mAnimator != null) {
            // cancel() also delivers onAnimationEnd to the old slide's listener, whose target
            // check then keeps it silent.
            mAnimator.cancel();
        }
        // Already at the target: no animation starts, so closePane on a closed pane sends no
        // onPanelClosed.
        if (mSlideOffset == target) return;

        // Starting from the current offset lets a reversed slide continue from where the pane is.
        mAnimator = ValueAnimator.ofFloat(mSlideOffset, target);
        mAnimator.setDuration(SLIDE_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is a Float because the animator was built with ofFloat.
                mSlideOffset = (Float) animation.getAnimatedValue();
                applySlideOffset();
                if (mPanelSlideListener != null) {
                    mPanelSlideListener.onPanelSlide(getContentView(), mSlideOffset);
                }
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A slide cancelled by the next openPane/closePane does not reach its target.
                if (mSlideOffset != target || mPanelSlideListener == null) return;

                if (target == 1f) {
                    mPanelSlideListener.onPanelOpened(getContentView());
                } else {
                    mPanelSlideListener.onPanelClosed(getContentView());
                }
            }
        });
        mAnimator.start();
    }

    private void applySlideOffset() {
        // The closed menu is hidden so touches the content does not take never reach it.
        View menu = getChildAt(0);
        if (menu != null) {
            // The menu is visible from the first frame of opening until the offset is back at
            // exactly 0.
            menu.setVisibility(mSlideOffset > 0f ? VISIBLE : INVISIBLE);
        }
        View content = getContentView();
        if (content != null) {
            // Translation leaves the content's layout bounds alone; offset 0.5 with a range of
            // 1770 gives 885 px.
            content.setTranslationY(mSlideOffset * getSlideRange());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Height minus header is exactly the area above the content's header strip once the pane
        // is open.
        int menuHeight = Math.max(0, height - getResources().getDimensionPixelSize(R.dimen.common_header_height));
        View menu = getChildAt(0);
        if (menu != null) {
            // EXACTLY ignores the children's layout params: the menu gets the full width and the
            // space above the header, and the content gets the whole view.
            menu.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(menuHeight, MeasureSpec.EXACTLY));
        }
        View content = getContentView();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        // The slide range depends on getHeight, which can change on relayout, so the offset is
        // reapplied here.
        applySlideOffset();
    }
}
