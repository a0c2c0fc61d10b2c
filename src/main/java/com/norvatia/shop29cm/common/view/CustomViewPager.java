/*
 * ViewPager subclass with only the XML constructor, so it is created from layouts.
 */
package com.norvatia.shop29cm.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Base pager of InfiniteViewPager; it adds nothing to ViewPager.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
