/*
 * Backs a ViewPager with a list of fragments that callers add in order. getItem hands back the
 * stored instance instead of creating a new one, and the page count is the list size.
 */
package com.norvatia.shop29cm.common.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.norvatia.shop29cm.fragment.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Insertion order is page order, so position n returns the nth fragment added.
     */
    List<BaseFragment> mListFragment = new ArrayList<BaseFragment>();

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // super is deliberately not called, so destroyed fragments are neither saved nor removed.
    }

    @Override
    public BaseFragment getItem(int position) {
        return mListFragment.get(position);
    }

    @Override
    public int getCount() {
        return mListFragment.size();
    }
    //개별 프래그먼트 추가
    public void addItem(BaseFragment bf){
        mListFragment.add(bf);
    }

    public void clearResources() {
    }
}
