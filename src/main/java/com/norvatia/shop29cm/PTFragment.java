/*
 * Shows a paged list of PT items split into group tabs built from the host activity's
 * Status.shopPtGroup, with one text tab and one indicator image per group laid out in two parallel
 * rows. Picking a tab goes through setGroup and refreshContents, which hide the list and start a
 * PTListLoader for that group. OnLoadFinishListener then builds the single PTAdapter or appends to
 * it on the UI thread, and drops results for a group that is no longer selected. Scrolling to the
 * end asks for the next page from mNextIdx until the loader reports isLast. A one-second Timer
 * rewrites the countdown text of visible rows, and DragUtil moves the title bar during touch
 * drags.
 */
package com.norvatia.shop29cm;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Menu;
import com.norvatia.shop29cm.data.PT;
import com.norvatia.shop29cm.data.Status;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.JsonParseUtil;
import com.norvatia.shop29cm.net.PTListLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.DragUtil;
import com.norvatia.shop29cm.widget.FollowingTextView;
import com.norvatia.shop29cm.widget.LockableListView;

import java.util.Timer;
import java.util.TimerTask;

public class PTFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener, AdapterView.OnItemClickListener {
	public static final String BUNDLE_TITLE_NAME = "titleName";
	/**
	 * Request code that onActivityResult matches to clear isShowShare when the share screen
	 * returns.
	 */
	private final int REQUEST_SHARE = 10001;
	
	private View viewTitle;
	private ImageButton btnBack, btnMenu;
	private TextView tvTitle;
	
	private LinearLayout viewTopGroups, viewTopGroupsArrow;
	
	private LockableListView listView;
	private PTAdapter mAdapter;
	private View viewBottomLoading;
	private ImageView imgContentsLoading,imgLoading;
	
	/**
	 * Paging cursor taken from the last loader response and passed to the next page request.
	 */
	private int mNextIdx;
	/**
	 * Index into mStatus.shopPtGroup and into both tab rows; the first load uses 1, so at least
	 * two groups must exist.
	 */
	private int mSelectedGroup = 1;
	private boolean isLast;
	/**
	 * Set when a next-page request starts and cleared when any load finishes, so a scroll does not
	 * start the same page twice.
	 */
	private boolean mIsLoadingMore;
	
	/**
	 * True from a drag-share until the share activity returns; while set, item clicks are ignored.
	 */
	private boolean isShowShare;
	private Status mStatus;
	
	private DragUtil mDragUtil;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_pt, container, false);
		
		//Drag관련
		isShowShare = false;
		// The cast requires the host to be MainActivity, whose Status supplies the groups and the
		// share data.
		mStatus = ((MainActivity)getActivity()).getStatus();
		
		new CommonHeader((RelativeLayout)rootView.findViewById(R.id.view_common_header));
		
		viewTitle = rootView.findViewById(R.id.view_common_title_tab);
		btnBack = (ImageButton)rootView.findViewById(R.id.btn_back);
		btnMenu = (ImageButton)rootView.findViewById(R.id.btn_menu);
		
		tvTitle = (TextView)rootView.findViewById(R.id.tv_title);
		viewTopGroups = (LinearLayout)rootView.findViewById(R.id.view_top_groups);
		viewTopGroupsArrow = (LinearLayout)rootView.findViewById(R.id.view_top_groups_arrow);
		listView = (LockableListView)rootView.findViewById(R.id.listview_pt);
		
		imgContentsLoading = (ImageView)rootView.findViewById(R.id.img_shop_sub_loading);
		((AnimationDrawable) imgContentsLoading.getBackground()).start();
		
		viewBottomLoading = inflater.inflate(R.layout.view_common_more_loading, null);
		// Bottom padding equal to the bottom tab height keeps the footer spinner clear of that
		// strip.
		viewBottomLoading.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height)); 
		imgLoading = (ImageView)viewBottomLoading.findViewById(R.id.img_common_loading);
		((AnimationDrawable) imgLoading.getBackground()).start();
		listView.addFooterView(viewBottomLoading);
		
		//드래그 목록 활성화
		mDragUtil = new DragUtil(getActivity());
        
        // Each touch re-enables scrolling, and once more than two rows exist DragUtil moves the
        // title using the arrow row's height; returning false lets the list still scroll.
        listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				listView.setScrollable(true);
				if(mAdapter != null && mAdapter.getCount() > 2){
					mDragUtil.setTopViewControll(ev, viewTitle, null, viewTopGroupsArrow.getLayoutParams().height);
				}
				return false;
			}
		});

		btnBack.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		tvTitle.setOnClickListener(this);
		listView.setOnScrollListener(onScrollListener);
		
		AssetTypeface assetTypeface = AssetTypeface.getInit();
		Typeface typeface = assetTypeface.getTypeface(getActivity(), "fonts/Campton_Medium.otf");
		tvTitle.setTypeface(typeface);
		
		String name = getString(R.string.menu_pt);
		tvTitle.setText(name);
		tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_top_info, 0);
		tvTitle.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.common_header_arrow_paggin));
		
		// Gives each tab listener its position; setGroup relies on the text tab and its mask
		// sharing the same child index in both rows.
		int i = 0;
		for (Menu group : mStatus.shopPtGroup) {
			TextView textView = new TextView(getActivity());
			LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			tvParam.weight = 1f;
			tvParam.gravity = Gravity.CENTER;
			textView.setLayoutParams(tvParam);
			textView.setGravity(Gravity.CENTER);
			
			textView.setTextAppearance(getActivity(), R.style.common_top_menu_groups_pt);
			textView.setText(group.title);
			textView.setOnClickListener(new PTGroupClickListener(i++));
			textView.setTypeface(AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Medium.otf"));
			viewTopGroups.addView(textView);
			
			ImageView imgMask = new ImageView(getActivity());
			LinearLayout.LayoutParams ivParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			ivParam.weight = 1f;
			imgMask.setLayoutParams(ivParam);
			imgMask.setImageResource(R.drawable.bg_tab_point);
			imgMask.setVisibility(View.INVISIBLE);
			viewTopGroupsArrow.addView(imgMask);
		}
		
		// After 500 ms, starts the countdown timer and loads the default group; the flag keeps the
		// TimerTask from being scheduled a second time if the view is created again, since Timer
		// rejects a task that is already scheduled.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!mTimerScheduled){
					mTimerScheduled = true;
					mTimer.schedule(mTimerTask, 1000, 1000);
				}
				setGroup(mSelectedGroup);
			}
		}, 500);
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		if(btnBack == v){
			((MainActivity)getActivity()).onBackPressed();
		}else if(btnMenu == v){
			((MainActivity)getActivity()).changeMenuState();
		}else if(tvTitle == v){
			startActivity(new Intent(getActivity(), PTInfoActivity.class));
		}
	}
	
	/**
	 * Remembers a tab's index so a click selects that group.
	 */
	public class PTGroupClickListener implements View.OnClickListener{
		private int mIndex;
		
		public PTGroupClickListener(int i) {
			mIndex = i;
		}

		@Override
		public void onClick(View v) {
			setGroup(mIndex);
		}
		
	}
	
	/**
	 * Underlines the chosen tab through Html and shows its mask while resetting every other tab to
	 * plain text, then reloads; for index 2, child 2 is underlined and children 0 and 1 are plain.
	 */
	public void setGroup(int index){
		mSelectedGroup = index;
		int count = viewTopGroups.getChildCount();
		for(int i = 0; i < count; i++){
			TextView textView = (TextView)viewTopGroups.getChildAt(i);
			ImageView imgMask = (ImageView)viewTopGroupsArrow.getChildAt(i);
			if(i == index){
				textView.setSelected(true);
				textView.setText(Html.fromHtml("<u>" + mStatus.shopPtGroup.get(i).title + "</u>"));
				imgMask.setVisibility(View.VISIBLE);
			}else{
				textView.setSelected(false);
				textView.setText(mStatus.shopPtGroup.get(i).title);
				imgMask.setVisibility(View.INVISIBLE);
			}
		}
		refreshContents();
	}
	
	/**
	 * The list stays hidden until the new group's first result arrives, and passing mSelectedGroup
	 * lets that result be checked against the current tab.
	 */
	public void refreshContents(){
		listView.setVisibility(View.GONE);
		if(mAdapter != null){
			mAdapter.setGroupType(getGroupType());
		}
		PTListLoader ptListLoader = new PTListLoader(getActivity(), mSelectedGroup, mStatus.shopPtGroup.get(mSelectedGroup).idx, this);
		ptListLoader.start();
	}
	
	/**
	 * Scrolls back to the top, but only once an adapter exists.
	 */
	public void onRefresh(){
		if(mAdapter != null){
			listView.setSelection(0);
		}
	}
	
	/**
	 * Maps the group's idx string to a row style: "0" is history, "1" is now, "2" is coming, and
	 * any other value falls back to now.
	 */
	public GroupType getGroupType(){
		GroupType type;
		if("0".equals(mStatus.shopPtGroup.get(mSelectedGroup).idx)){
			type = GroupType.GROUP_HISTORY;
		}else if("1".equals(mStatus.shopPtGroup.get(mSelectedGroup).idx)){
			type = GroupType.GROUP_NOW;
		}else if("2".equals(mStatus.shopPtGroup.get(mSelectedGroup).idx)){
			type = GroupType.GROUP_COMING;
		}else{
			type = GroupType.GROUP_NOW;
		}
		return type;
	}
	
	@Override
	public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean parseResult) {
		// A result that arrives after the fragment is detached is dropped.
		if(getActivity() == null){
			return;
		}
		
		try {
			mIsLoadingMore = false;
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					imgContentsLoading.setVisibility(View.GONE);
					((AnimationDrawable) imgContentsLoading.getBackground()).stop();
					
					if(!parseResult){
						Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
					}else if(apiStatus.resultType != HttpLoader.ResultType.OK){
						Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
					}else if(httpLoader instanceof PTListLoader){
						PTListLoader listLoader = (PTListLoader)httpLoader;
						// If the user switched tabs while this request ran, its rows belong to
						// another group and are ignored.
						if (listLoader.requestedGroupIndex != mSelectedGroup) {
							DebugLog.error("Ignore result cause it was started with different id");
							return;
						}
						mNextIdx = listLoader.nextIdx;
						if (mAdapter == null) {
							mAdapter = new PTAdapter(getActivity(), listLoader.pts, getGroupType());
							mAdapter.setOnItemClickListener(PTFragment.this);
							listView.setAdapter(mAdapter);
						} else {
							mAdapter.addItem(listLoader.pts);
						}
						mNextIdx = listLoader.nextIdx;
						isLast = listLoader.isLast;
						// The footer spinner is stopped and hidden on the last page and shown
						// again otherwise.
						if(isLast){
							((AnimationDrawable) imgLoading.getBackground()).stop();
							imgLoading.setVisibility(View.GONE);
						}else{
							imgLoading.setVisibility(View.VISIBLE);
							((AnimationDrawable) imgLoading.getBackground()).start();
						}
						// A hidden list means this is the first page after refreshContents, so it
						// is reset to the top and shown.
						if(listView.getVisibility() == View.GONE){
							listView.setSelection(0);
							listView.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		} catch (Exception e) {}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Opens PT_DETAIL with the item's idx, except while a share is pending or for coming
		// items.
		if(!isShowShare && mAdapter.getGroupType() != GroupType.GROUP_COMING){
			Bundle bundle = new Bundle();
			bundle.putString("idx", mAdapter.getItem(position).idx);
			((MainActivity)getActivity()).setFragment(MenuManager.MenuType.PT_DETAIL, bundle, false);
		}
	}
	
	public enum GroupType{GROUP_HISTORY, GROUP_NOW, GROUP_COMING }
	
	//Drag to run share activity
	private DragUtil.OnDragShareListener mShareListener = new DragUtil.OnDragShareListener() {
		
		@Override
		public void onDragShare() {
			isShowShare = true;
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Util.prepareStartShareActivity(getActivity());
					Intent intent = new Intent(getActivity(), ShareActivity.class);
					intent.putExtra("share", mStatus.share);
					intent.putExtra("type", 0);
					startActivityForResult(intent, REQUEST_SHARE);
				}
			}, 10);
			
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(REQUEST_SHARE == requestCode){
			isShowShare = false;
		}
	}
	
	private Handler mHandler = new Handler();
	private Timer mTimer = new Timer();
	private boolean mTimerScheduled;
	/**
	 * Runs on the Timer's background thread every second and posts to the main thread, because
	 * only that thread may touch views.
	 */
	private TimerTask mTimerTask = new TimerTask() {
		
		@Override
		public void run() {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// Until the list lays out a tab's new rows, its children are the old tab's rows.
					if(listView != null && listView.getChildCount() > 0 && !listView.isLayoutRequested() &&
							mAdapter != null && mAdapter.getCount() > 0){
						// Visible child i shows adapter position first-visible plus i; the footer
						// row yields a null item and is skipped.
						GroupType type = mAdapter.getGroupType();
						int count = listView.getChildCount();
						int idx = listView.getFirstVisiblePosition();
						for (int i = 0; i < count; i++) {
							View v = listView.getChildAt(i);
							PT pt = (PT)listView.getAdapter().getItem(idx + i);
							
							if(pt != null){
								switch (type) {
								case GROUP_NOW:
									// Only items whose end falls on the current day get a live
									// remaining time in red; coming items do the same with their
									// start.
									if(JsonParseUtil.getDdayGap(pt.end) == 0){
										TextView tvText = (TextView)v.findViewById(R.id.tv_item_pt_now_text);
										tvText.setText(JsonParseUtil.getLeftTime(pt.end));
										tvText.setTextColor(getResources().getColor(R.color.red_title));
									}
									break;
								case GROUP_COMING:
									if(JsonParseUtil.getDdayGap(pt.start) == 0){
										TextView tvText = (TextView)v.findViewById(R.id.tv_item_pt_coming_text);
										tvText.setText(JsonParseUtil.getLeftTime(pt.start));
										tvText.setBackgroundColor(getResources().getColor(R.color.red_title));
									}
									break;
								}
							}
						}
					}
				}
			});
			
		}
	};
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// Each time the fragment is shown again, the title bar is reset after 500 ms.
		if(!hidden){
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(mDragUtil != null)
						mDragUtil.resetTopView(viewTitle, null);
				}
			}, 500);
		}
	}
	
	//Scroll listener, 
	//해당 View의 다음 페이지를 요청하는 로직 및 ScrollLocation 업데이트
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		// True when the last scroll left the final row visible without starting a page load; a
		// stop at the bottom then resets the title.
		boolean isListViewBottom = false;
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			FollowingTextView.onScrollStateChangedAll(view, scrollState);
			
			// Acts only when the scroll state actually changes; history rows follow the adapter's
			// state and are redrawn once scrolling goes idle.
			if(mAdapter.getState() != scrollState)  {
				if(getGroupType() == GroupType.GROUP_HISTORY){
					mAdapter.setState(scrollState);
				}
				
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					
					//스크롤이 멈췄을 때에만 목록을 업데이트한다.
					if(getGroupType() == GroupType.GROUP_HISTORY){
						mAdapter.notifyDataSetChanged();
					}
					if(isListViewBottom){
						if(mDragUtil != null)
							mDragUtil.resetTopView(viewTitle, null);
					}
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			FollowingTextView.onScrollAll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			// Counts include the footer; with 21 items, first visible 15 and 6 visible, 15 + 6 =
			// 21 means the end is in view, so the next page loads unless isLast.
			if (totalItemCount > 0 && ((firstVisibleItem + visibleItemCount) == totalItemCount) && !isLast) {
				if (!mIsLoadingMore) {
					mIsLoadingMore = true;
					PTListLoader ptListLoader = new PTListLoader(getActivity(), mSelectedGroup, mStatus.shopPtGroup.get(mSelectedGroup).idx, mNextIdx, PTFragment.this);
					ptListLoader.start();
				}
			} else {
				isListViewBottom = (totalItemCount == firstVisibleItem + visibleItemCount) ? true : false;
			}
		}
	};
	
	/**
	 * Cancels the timer and its task and clears posted callbacks so no tick or delayed run touches
	 * views after destruction.
	 */
	@Override
	public void onDestroy() {
		Util.releaseView(listView);
		if(mTimer != null) mTimer.cancel();
		if(mTimerTask != null) mTimerTask.cancel();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
