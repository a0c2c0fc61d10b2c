/*
 * Shows one category page (a title plus its sub-menu list) and lets the user swipe sideways to the
 * neighbouring category, wrapping around the list. Two copies of the same layout are stacked:
 * mViewCategory holds the current page, and mViewCategoryEffect is filled with the neighbour when
 * a drag starts and slides in from the opposite edge. On release, a background thread keeps
 * posting small margin steps to the UI thread until the page snaps back or fully leaves. A final
 * runnable then commits the new index and resets both views. Taps on titles and sub-items report
 * idx arrays through OnChangeMenuListener.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.MotionEventCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.data.Menu;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;

import java.util.List;

public class CategorySlideView extends RelativeLayout {

    /**
     * Categories in display order. This must be set through setItems before any render, drag or
     * index wrap, because those read it with no null check.
     */
    private List<Menu> mItems;

    /**
     * A move must travel more than this many pixels before a drag starts, so small jitter on a tap
     * does not reveal the neighbour page.
     */
    private final int MIN_TOUCH_TO_DRAG_DISTANCE = 3;
    /**
     * Pixels moved per auto-drag step. It is also the distance from either edge at which the
     * animation counts as finished.
     */
    private final int MIN_AUTO_DRAG_DISTANCE = 10;
    /**
     * A release commits the page change once the view has moved at least 1/MIN_CHANGE_INDEX_RATE
     * of the screen width; on a 1080 px screen that is 360 px.
     */
    private final int MIN_CHANGE_INDEX_RATE = 3;

    /**
     * mSelectedIndex is the category matched in setItems and stays fixed; mCurrentIndex is the one
     * on screen and moves with each committed swipe.
     */
    private int mSelectedIndex, mCurrentIndex;
    private int mScreenWidth;
    /**
     * Signed step for the auto-drag. A negative step shrinks the offset back to 0 (snap back); a
     * positive one grows it to the screen width (commit).
     */
    private int mAutoDragDistance;

    /**
     * X of the ACTION_DOWN that began the gesture; all drag distances are measured from it.
     */
    private float mCurrentX;
    private String selectedSubMenuIdx;

    /**
     * Fixed when a drag starts: true when the finger moved left, so the next category slides in
     * from the right.
     */
    private boolean mIsDirectionLeft;
    /**
     * True once movement has passed the threshold in the current gesture; reset on each
     * ACTION_DOWN.
     */
    private boolean mIsStartDragMode;
    /**
     * Cleared on release and set again by the auto-drag thread when it ends, so touches are
     * ignored while a page is animating.
     */
    private boolean mIsTouchEnable;

    private View mViewCategory, mViewCategoryEffect;

    public CategorySlideView(Context context) {
        this(context, null);
    }

    public CategorySlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategorySlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setClickable(true);
        mScreenWidth = Util.getScreenWidth(context);
        mIsTouchEnable = true;
        mCurrentIndex = 0;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The effect view starts one screen width to the right, outside the visible area, and
        // hidden.
        params.setMargins(mScreenWidth, 0, 0, 0);

        mViewCategoryEffect = inflate(context, R.layout.view_shop_category, null);
        mViewCategoryEffect.setLayoutParams(params);
        mViewCategoryEffect.setVisibility(View.GONE);

        mViewCategory = inflate(context, R.layout.view_shop_category, null);
        mViewCategory.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Adding the effect view first puts mViewCategory after it in drawing order, so the
        // current page draws on top.
        this.addView(mViewCategoryEffect);
        this.addView(mViewCategory);
    }

    /**
     * Records the list and the selected sub-menu, then renders the category whose idx equals
     * headerMenuIdx. The loop has no break, so with duplicate idx values the last match wins. With
     * no match, both indexes keep their previous values (0 on a new view). The list must not be
     * empty, because rendering reads mItems.get(mCurrentIndex).
     */
    public void setItems(List<Menu> items, String headerMenuIdx, String subMenuIdx) {
        mItems = items;
        selectedSubMenuIdx = subMenuIdx;

        int size = items.size();
        for(int i = 0; i < size; i++) {
            if (items.get(i).idx.equals(headerMenuIdx)) {
                mCurrentIndex = i;
                mSelectedIndex = i;
            }
        }

        setCategoryMenu(mViewCategory, mCurrentIndex);
    }

    /**
     * Callback for taps. menus holds one idx for a category title, or the category idx followed by
     * the sub-menu idx for a list entry.
     */
    public interface OnChangeMenuListener {
        void onChangeMenu(String[] menus);
    }

    private OnChangeMenuListener mOnChangeMenuListener;

    public void setOnChangeMenuListener(OnChangeMenuListener onChangeMenuListener) {
        mOnChangeMenuListener = onChangeMenuListener;
    }

    /**
     * Carries the idx array built at render time and forwards it to whichever listener is set when
     * the click happens; it does nothing if none is set.
     */
    public class OnMenuClickListener implements OnClickListener {
        private String[] mMenus;

        public OnMenuClickListener(String[] menus) {
            this.mMenus = menus;
        }

        @Override
        public void onClick(View v) {
            if(mOnChangeMenuListener != null) {
                mOnChangeMenuListener.onChangeMenu(mMenus);
            }
        }
    }

    /**
     * Fills the given page view (either of the two stacked copies) with the category at position.
     * The title is underlined and white only for the category chosen in setItems, and only when no
     * sub-menu is selected (null or empty); otherwise it is gray. The sub-menu list is cleared and
     * rebuilt on every call, so repeated calls on the same view do not pile up entries.
     */
    public void setCategoryMenu(View viewCategory, int position) {

        TextView tvCategoryTitle = (TextView) viewCategory.findViewById(R.id.tv_category_title);
        tvCategoryTitle.setTypeface(AssetTypeface.getInit().getTypeface(getContext(), "fonts/Campton_Medium.otf"));
        tvCategoryTitle.setClickable(true);
        tvCategoryTitle.setOnClickListener(new OnMenuClickListener(new String[] { mItems.get(position).idx }));
        if (position == mSelectedIndex && ("".equals(selectedSubMenuIdx) || selectedSubMenuIdx == null)) {
            tvCategoryTitle.setText(Html.fromHtml("<u>" + mItems.get(position).title + "</u>"));
            tvCategoryTitle.setTextColor(Color.WHITE);
        } else {
            tvCategoryTitle.setText(mItems.get(position).title);
            tvCategoryTitle.setTextColor(Color.parseColor("#666666"));
        }

        LinearLayout viewCategoryLists = (LinearLayout) viewCategory.findViewById(R.id.view_category_lists);
        viewCategoryLists.removeAllViews();

        Typeface ishavily = com.norvatia.shop29cm.util.AssetTypeface.getInit().getTypeface(getContext(), "fonts/NanumBarunGothic.ttf");

        final int length = mItems.get(position).list.size();
        for(int i = 0; i < length; i++) {
            TextView tvCategoryList = new TextView(getContext());
            tvCategoryList.setTextAppearance(getContext(), R.style.shop_category_lists);
            tvCategoryList.setTypeface(ishavily);
            tvCategoryList.setText(mItems.get(position).list.get(i).title);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each entry gets vertical padding of 0.7 times the margin resource, plus a bottom
            // margin of the full value. For a 20 px resource that is 14 px padding above and below
            // and a 20 px gap.
            int margin = getResources().getDimensionPixelSize(R.dimen.shop_category_list_item_margin);
            tvCategoryList.setPadding(0, (int)(margin * 0.7), 0, (int)(margin * 0.7));
            lp.setMargins(0, 0, 0, margin);
            // Highlights the sub-menu matching selectedSubMenuIdx. equals against a null selection
            // is false, so nothing is highlighted then.
            if (mItems.get(position).list.get(i).idx.equals(selectedSubMenuIdx)) {
                tvCategoryList.setText(Html.fromHtml("<u>" + mItems.get(position).list.get(i).title + "</u>"));
                tvCategoryList.setTextColor(Color.WHITE);
            }
            tvCategoryList.setLayoutParams(lp);
            tvCategoryList.setGravity(Gravity.CENTER);
            tvCategoryList.setClickable(true);
            // Tapping an entry reports both the category idx and its own idx.
            tvCategoryList.setOnClickListener(new OnMenuClickListener(new String[] { mItems.get(position).idx, mItems.get(position).list.get(i).idx }));

            viewCategoryLists.addView(tvCategoryList);
        }
    }

    /**
     * Handles single-finger drags only while no auto-drag is running. It always returns true, so
     * the whole gesture stays with this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = MotionEventCompat.getActionMasked(e);
        int pointerCount = MotionEventCompat.getPointerCount(e);
        if (mIsTouchEnable && pointerCount <= 1) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: // 화면 터치 시작 시
                    mCurrentX = e.getX();
                    mIsStartDragMode = false;
                    break;
                case MotionEvent.ACTION_MOVE: // 움직일 때
                {
                    float touchGab = mCurrentX - e.getX(); //이동한 거리

                    // Only the first move past the threshold sets up the drag: it picks the
                    // direction from the sign of touchGab and loads the neighbour into the effect
                    // view, but that move shifts nothing. Example: down at x=500 and move to x=490
                    // gives touchGab 10, so the drag goes left and the next category is loaded.
                    if (!mIsStartDragMode && Math.abs(touchGab) > MIN_TOUCH_TO_DRAG_DISTANCE) {
                        mIsStartDragMode = true;

                        mViewCategoryEffect.setVisibility(View.VISIBLE);

                        if(touchGab > 0) {
                            mIsDirectionLeft = true;

                            setCategoryMenu(mViewCategoryEffect, addItemIndex(1));
                        } else {
                            mIsDirectionLeft = false;

                            setCategoryMenu(mViewCategoryEffect, addItemIndex(-1));
                        }
                    } else if (mIsStartDragMode) {
                        // Later moves use the absolute distance from the down point, so moving
                        // back past the start does not reverse the chosen direction.
                        setPositionChildView(Math.abs(mCurrentX - e.getX()));
                    }
                }
                break;
                case MotionEvent.ACTION_UP: // 화면 터치 종료 시
                case MotionEvent.ACTION_CANCEL:
                    // Release or cancel always starts the auto-drag, even after a plain tap. With
                    // no drag the offset is 0, so the thread finishes on its first check and only
                    // resets the views.
                    mIsTouchEnable = false;

                    RelativeLayout.LayoutParams params = (LayoutParams) mViewCategory.getLayoutParams();

                    // With a 1080 px screen the threshold is 360: a 300 px drag snaps back at -10
                    // per step, while a 400 px drag completes at +10 per step.
                    if(Math.abs(params.leftMargin) < mScreenWidth / MIN_CHANGE_INDEX_RATE) {
                        mAutoDragDistance = -MIN_AUTO_DRAG_DISTANCE;
                    } else {
                        mAutoDragDistance = MIN_AUTO_DRAG_DISTANCE;
                    }

                    Thread thread = new Thread(runAutoDragRoof);
                    thread.start();
                    break;
            }
        }
        return true;
    }

    /**
     * Positions both pages for an offset of gab pixels in the current direction, clamped to
     * 0..screen width. Going left, the current page gets margins (-gab, gab) and the effect page
     * sits at screenWidth - gab; going right, both signs flip. Example with a 1080 px screen and
     * gab 270: a left drag puts the current page at -270 and the neighbour at 810, so together
     * they still cover the screen.
     */
    public void setPositionChildView(float gab) {
        if (gab > mScreenWidth) {
            gab = mScreenWidth;
        } else if (gab < 0) {
            gab = 0;
        }

        // fEffectGab works out to mScreenWidth - gab. The matching opposite right margin keeps
        // each page one screen wide while it is shifted.
        float fGab = gab / mScreenWidth;
        float fEffectGab = (float) mScreenWidth * (1 - fGab);

        if(!mIsDirectionLeft) {
            gab *= -1;
            fEffectGab *= -1;
        }

        RelativeLayout.LayoutParams params = (LayoutParams) mViewCategory.getLayoutParams();
        params.setMargins((int) -gab, 0, (int) gab, 0);
        mViewCategory.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = (LayoutParams) mViewCategoryEffect.getLayoutParams();
        params2.setMargins((int) fEffectGab, 0, (int) -fEffectGab, 0);
        mViewCategoryEffect.setLayoutParams(params2);
    }

    /**
     * Returns mCurrentIndex moved by add, with wrap-around. Going back from 0 adds the size. Going
     * forward from the last index gives i equal to size, and size - i yields 0. Example with 5
     * items: 0 + (-1) becomes 4, and 4 + 1 becomes 0.
     */
    public int addItemIndex(int add) {
        int i = mCurrentIndex + add;
        if (i < 0) {
            i += mItems.size();
        } else if (i >= mItems.size()) {
            i = mItems.size() - i;
        }

        return i;
    }

    /**
     * Drives the release animation off the UI thread. Each pass checks the current page's offset.
     * Once it is within MIN_AUTO_DRAG_DISTANCE of 0 or of the screen width, the pass re-enables
     * touch, posts the finishing step and stops. Otherwise it waits 1 ms and posts one step.
     */
    private final Runnable runAutoDragRoof = new Runnable() {

        @Override
        public void run() {
            try {
                while(true) {
                    RelativeLayout.LayoutParams paramsOri = (LayoutParams) mViewCategory.getLayoutParams();
                    RelativeLayout.LayoutParams paramsEffect = (LayoutParams) mViewCategory.getLayoutParams();

                    int currentPosition = Math.abs(paramsOri.leftMargin);
                    if (currentPosition <= MIN_AUTO_DRAG_DISTANCE || currentPosition >= (mScreenWidth - MIN_AUTO_DRAG_DISTANCE)) {
                        mIsTouchEnable = true;
                        post(runFinishAutoDragView);
                        break;
                    }

                    Thread.sleep(1);

                    post(runAutoDragView);
                }
            } catch(Exception e) {
            }
        }
    };

    /**
     * Runs on the UI thread after the animation. A positive step means the swipe was committed, so
     * the index moves one in the drag direction and the current page is redrawn with the category
     * the effect page showed. Then both pages return to rest: the current page at 0, and the
     * effect page hidden one screen width to the right.
     */
    private final Runnable runFinishAutoDragView = new Runnable() {
        @Override
        public void run() {
            mViewCategoryEffect.setVisibility(View.GONE);

            if (mAutoDragDistance > 0) {
                mCurrentIndex = addItemIndex(mIsDirectionLeft ? 1 : -1);
                setCategoryMenu(mViewCategory, mCurrentIndex);
            }

            RelativeLayout.LayoutParams params = (LayoutParams) mViewCategory.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            mViewCategory.setLayoutParams(params);

            RelativeLayout.LayoutParams params2 = (LayoutParams) mViewCategoryEffect.getLayoutParams();
            params2.setMargins(mScreenWidth, 0, 0, 0);
            mViewCategoryEffect.setLayoutParams(params2);
        }
    };

    /**
     * One animation step on the UI thread. While the offset is still away from both edges, it
     * moves the offset by mAutoDragDistance: 300 with -10 becomes 290, and 400 with +10 becomes
     * 410. Steps that arrive after an edge is reached do nothing.
     */
    private final Runnable runAutoDragView = new Runnable() {

        @Override
        public void run() {
            RelativeLayout.LayoutParams paramsOri = (LayoutParams) mViewCategory.getLayoutParams();

            int currentPosition = Math.abs(paramsOri.leftMargin);

            if (currentPosition > MIN_AUTO_DRAG_DISTANCE && currentPosition < mScreenWidth - MIN_AUTO_DRAG_DISTANCE) {
                setPositionChildView(mAutoDragDistance + currentPosition);
            }
        }
    };
}
