/*
 * Every position maps onto the wrapped adapter by remainder, so with 3 real pages, position 7
 * instantiates and destroys page 1. Only getCount changes; the pages and their objects come from
 * the wrapped adapter.
 */
package com.norvatia.shop29cm.common.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a PagerAdapter so its pages repeat without end: position p shows page p % getRealCount()
 * of the wrapped adapter. InfiniteViewPager starts in the middle of the range so both directions
 * scroll.
 */
public class InfinitePagerAdapter extends PagerAdapter {

    private final PagerAdapter mAdapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
    }

    public int getRealCount() {
        return mAdapter.getCount();
    }

    @Override
    public int getCount() {
        // An empty wrapped adapter reports 0 pages; otherwise Integer.MAX_VALUE, which keeps the
        // modulo below from dividing by zero as long as pages are only requested when the count is
        // non-zero.
        return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return mAdapter.instantiateItem(container, position % getRealCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mAdapter.destroyItem(container, position % getRealCount(), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Delegated because the page objects come from the wrapped adapter's instantiateItem.
        return mAdapter.isViewFromObject(view, object);
    }
}
