package com.norvatia.shop29cm.common.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

import com.norvatia.shop29cm.common.adapter.InfinitePagerAdapter;

/**
 * Pager whose adapter repeats a smaller real list. Item indexes are shifted into a large virtual
 * range so the user can scroll both ways.
 */
public class InfiniteViewPager extends CustomViewPager {
    private int mRealCount;

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Worked example with real count 5. From page 0, the target is 5000 + item % count. From page
     * 5003, the target is |3 - 5| + 5003 = 5005, plus item. mRealCount is set only in
     * getOffsetAmount, so the default branch calls it before using mRealCount.
     */
    @Override
    public void setCurrentItem(int item) {

        int newItem = 0;

        switch (getCurrentItem()) {
            case 0:
                newItem = getOffsetAmount()  +( item % getAdapter().getCount() );
                break;
            case 1:
                newItem = item;
                break;
            default:
                getOffsetAmount();
                newItem = mRealCount == 0 ? item
                        : item + (Math.abs( getCurrentItem() % mRealCount - mRealCount) + getCurrentItem());
        }

        super.setCurrentItem(newItem, false);
    }

    /**
     * Returns 0, and leaves mRealCount unchanged, when the adapter is not an InfinitePagerAdapter.
     */
    private int getOffsetAmount() {
        int count = 0;
        if (getAdapter() instanceof InfinitePagerAdapter) {
            mRealCount = ((InfinitePagerAdapter) getAdapter()).getRealCount();
            count = mRealCount * 1000;
        }

        return count;
    }
}
