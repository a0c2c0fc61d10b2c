/*
 * Pager adapter that creates a HomePageFragment for each HomeModel in its list, passing the
 * position, the model and the shared event listener. Each model's title is used as the page title.
 */
package com.norvatia.shop29cm.activity.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * HomePageFragment 화면 조정및 이벤트 처리를 위해 사용하는 FragmentPagerAdapter.
 */
public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {
	private final List<HomeModel> itemList;
	private final HomePageFragment.HomeFragmentEventListener listener;

	public HomeFragmentPagerAdapter(FragmentManager fm, HomePageFragment.HomeFragmentEventListener listener) {
		super(fm);
		itemList = new ArrayList<HomeModel>();
		this.listener = listener;
	}

	@Override
	public Fragment getItem(int position) {
		final HomePageFragment item = HomePageFragment.newInstance(position, itemList.get(position));
		item.setListener(listener);
		return item;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	public void setItems(List<HomeModel> itemList) {
		// Replaces the contents in place. The caller's list is copied, so later changes to it are
		// not seen here.
		this.itemList.clear();
		this.itemList.addAll(itemList);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		final HomeModel item = itemList.get(position);
		return item.title;
	}

}
