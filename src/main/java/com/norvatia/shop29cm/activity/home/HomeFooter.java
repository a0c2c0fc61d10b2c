/*
 * Loading footer for the home list with two spinner areas. A "more" area is used on the first
 * fragment until the info footer has been shown, and a general loading area is used otherwise.
 * setState() chooses which area is visible and starts or stops its frame animation. onListBottom()
 * asks the owning fragment for the next page. Both depend on isDisplayedInfoFooter, and
 * onListBottom() uses the fragment that initInfoArea() stores, so initInfoArea() must run first.
 */
package com.norvatia.shop29cm.activity.home;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvatia.shop29cm.R;

/**
 * HomePageFragment 하단 home_footer_loading_area 를 초기화하기 위한 LinearLayout.
 * @see (R.layout.view_home_loader)
 */
public class HomeFooter extends LinearLayout {
	private HomePageFragment homePageFragment;

	/**
	 * Becomes true the first time onListBottom runs for the first fragment while the fragment has
	 * a listener. After that, the first fragment also uses the general loading area.
	 */
	private boolean isDisplayedInfoFooter;

	private final View otherLoadingArea;
	private final ImageView otherLoadingView;
	private final View issueMoreArea;
	private final ImageView issueMoreLoadingView;

	public HomeFooter(Context context) {
		this(context, null, 0);
	}

	public HomeFooter(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomeFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.inflate(context, R.layout.view_home_loader, this);
		this.otherLoadingArea = this.findViewById(R.id.home_footer_loading_area);
		this.otherLoadingView = (ImageView) this.findViewById(R.id.home_footer_loading);
		this.issueMoreArea = this.findViewById(R.id.home_footer_more_area);
		this.issueMoreLoadingView = (ImageView) this.findViewById(R.id.home_footer_more_loading);
	}

	public void initInfoArea(@NonNull HomePageFragment homePageFragment, boolean isFirstFragment, @NonNull LayoutInflater inflater, HomeModel dataHomeCats) {
		this.homePageFragment = homePageFragment;
	}
	
	public void setState(boolean isFirstFragment, boolean isLastPage) {
		if (isFirstFragment == true && !isDisplayedInfoFooter) {
			this.otherLoadingArea.setVisibility(GONE);
			if (isLastPage) {
				this.issueMoreArea.setVisibility(GONE);
			} else {
				this.issueMoreArea.setVisibility(VISIBLE);
			}
			((AnimationDrawable) this.issueMoreLoadingView.getBackground()).stop();
		} else {
			if (isLastPage) {
				this.otherLoadingArea.setVisibility(GONE);
				((AnimationDrawable) this.otherLoadingView.getBackground()).stop();
			} else {
				this.otherLoadingArea.setVisibility(VISIBLE);
				((AnimationDrawable) this.otherLoadingView.getBackground()).start();
			}
			this.issueMoreArea.setVisibility(GONE);
		}

	}

	public void onListBottom(boolean isFirstFragment) {
		if (isFirstFragment == true && !isDisplayedInfoFooter) {
			// Without a listener the flag stays false and no request is made, so the next bottom
			// event tries again.
			if(homePageFragment.listener != null){
				isDisplayedInfoFooter = true;
				homePageFragment.requestListMore();
			}
		} else {
			homePageFragment.requestListMore();
		}
	}
}
