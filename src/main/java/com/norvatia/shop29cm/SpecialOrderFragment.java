/*
 * Shows a paged list of special orders. After it inflates the header, the list and the footer
 * spinner, it waits 500 ms and starts the first SpecialorderListLoader. From then on, onScroll
 * starts another loader with mNextIdx whenever the footer comes into view. Every result comes back
 * through OnLoadFinishListener, which moves to the UI thread, clears mIsLoadingMore, stores the
 * next index and the last-page flag, and either builds the adapter or hands it the new items. A
 * two-finger gesture opens the share screen, and isShowShare blocks item taps until that screen
 * returns.
 */
package com.norvatia.shop29cm;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.SpecialOrder;
import com.norvatia.shop29cm.data.Status;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.SpecialorderListLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.DragUtil;
import com.norvatia.shop29cm.widget.FollowingTextView;

public class SpecialOrderFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener,AdapterView.OnItemClickListener{

	private SpecialOrderAdapter mAdapter;
	private Status mStatus;
	private ListView listView;
	/**
	 * Set by the drag-share listener and cleared in onActivityResult for REQUEST_SHARE; while it
	 * is true, onItemClick does nothing.
	 */
	private boolean isShowShare;
	
	/**
	 * Passed to every next-page loader; it is 0 until the first successful result copies the
	 * loader's nextIdx.
	 */
	private int mNextIdx;
	private boolean mIsLoadingMore;
	/**
	 * Once true, onScroll stops requesting pages and the footer spinner is stopped and hidden.
	 */
	private boolean isLast;
	
	private View viewTitle;
	private ImageButton btnBack;
	private ImageButton btnMenu;
	private TextView tvTitle;
	
	private View viewBottomLoading;
	private ImageView imgLoading;
	private ImageView imgSpecialOrderLoading;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_specialorder, container, false);
		new CommonHeader((RelativeLayout)view.findViewById(R.id.view_common_title));
		
		// The cast requires the host to be MainActivity; the share field of this status is what
		// ShareActivity receives.
		mStatus = ((MainActivity)getActivity()).getStatus();
		
		isShowShare = false;
		
		viewTitle = (View)view.findViewById(R.id.view_common_title);
		btnBack = (ImageButton)view.findViewById(R.id.btn_back);
		btnMenu = (ImageButton)view.findViewById(R.id.btn_menu);
		tvTitle = (TextView)view.findViewById(R.id.tv_title);
		listView = (ListView)view.findViewById(R.id.listview_specialorder);
		
		imgSpecialOrderLoading = (ImageView)view.findViewById(R.id.img_specialorder_loading);
		((AnimationDrawable)imgSpecialOrderLoading.getBackground()).start();
		
		viewBottomLoading = inflater.inflate(R.layout.view_common_more_loading, null);
		// Pads the footer by the bottom tab height so its spinner stays clear of that strip.
		viewBottomLoading.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height));
		imgLoading = (ImageView)viewBottomLoading.findViewById(R.id.img_common_loading);
		((AnimationDrawable)imgLoading.getBackground()).start();
		// The footer is attached before any adapter exists, because old ListView versions reject
		// addFooterView after setAdapter.
		listView.addFooterView(viewBottomLoading);
		
		btnBack.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		tvTitle.setOnClickListener(this);
		
		
		
		AssetTypeface typeface = AssetTypeface.getInit();
		Typeface typeBold = typeface.getTypeface(getActivity(), "fonts/Campton_Bold.otf");
		tvTitle.setTypeface(typeBold);
		tvTitle.setText(R.string.menu_special_order);
		
		
		// The info icon marks the title as tappable; onClick opens SpecialOrderInfoActivity from
		// it.
		tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_top_info, 0);
		tvTitle.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.common_header_arrow_paggin));
		
		listView.setOnItemClickListener(this);
   	 	listView.setOnScrollListener(onScrollListener);
		
   	 	//상단 AB 영역 들기 줄이기 컨트롤
		mDragUtil = new DragUtil(getActivity());
      	listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With two or more pointers, the event goes to DragUtil with the share listener
				// and is consumed, so the list does not scroll. With one pointer, only the title
				// bar is moved and false is returned, so the ListView still scrolls.
				boolean actionConsumed = true;
				
				int count = event.getPointerCount();
				if(count>1){
					mDragUtil.getEventEffect(event, mShareListener);
				}
				else{
					mDragUtil.setTopViewControll(event, viewTitle, null);
					actionConsumed = false;
				}
				
				return actionConsumed;
			}
		});
		
		
      	//0.5초후에 로딩
      	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The fragment may be detached during the 500 ms wait, and then no load is
				// started.
				if(getActivity() == null) return;
				// This constructor takes no index and requests the first page.
				SpecialorderListLoader specialorderListLoader = new SpecialorderListLoader(getActivity(),SpecialOrderFragment.this);
		    	specialorderListLoader.start();
			}
		}, 500);
		
		return view;
	}


	@Override
	public void onClick(View v) {
		if(btnBack == v){
			((MainActivity)getActivity()).onBackPressed();
		}
		else if(btnMenu == v){
			((MainActivity)getActivity()).changeMenuState();
		}
		else if(tvTitle == v){
			startActivity(new Intent(getActivity(), SpecialOrderInfoActivity.class));
		}
	}

	/*
	 * 더보기
	 */
	 private DragUtil mDragUtil;
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener(){
		// Updated only in onScroll's non-loading branch and read when scrolling settles to idle.
		boolean isListViewBottom=false;
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        	FollowingTextView.onScrollStateChangedAll(view, scrollState);
        	
        	// The adapter keeps the current scroll state; on each return to idle it redraws the
        	// rows and, if the list ended at the bottom, puts the title bar back.
        	if (mAdapter.getState() != scrollState) {
        		mAdapter.setState(scrollState);	
        		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
        			mAdapter.notifyDataSetChanged();
        			if(isListViewBottom){
        				if(mDragUtil != null) {
        					mDragUtil.resetTopView(viewTitle, null);
        				}	
        			}
				}
        	}
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        	FollowingTextView.onScrollAll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        	
        	// totalItemCount includes the footer. For example, with 20 rows plus the footer it is
        	// 21, and firstVisibleItem 15 with visibleItemCount 6 gives 21 == 21, so the next page
        	// is requested.
        	if(totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && !isLast){
        		// mIsLoadingMore stays true until the list result arrives. onScroll fires many
        		// times while the footer is on screen, and this flag keeps that to one request at
        		// a time.
        		if(!mIsLoadingMore){
        			mIsLoadingMore = true;
        			SpecialorderListLoader specialorderListLoader = new SpecialorderListLoader(getActivity(), mNextIdx, SpecialOrderFragment.this);
        			specialorderListLoader.start();
        		}
        	}
        	else{
        		// This branch also runs at the bottom once isLast is set, so in practice the flag
        		// is true only when the end is reached after the final page.
        		isListViewBottom = (totalItemCount == (firstVisibleItem + visibleItemCount)) ? true : false ; 
        	}
        }
    };
    /*
	 * 공유 dialog
	 */
		
	//레퍼런스 용
	private final int REQUEST_SHARE = 10001;	
	/**
	 * Called by DragUtil on a two-finger gesture. The flag is set at once to block taps, and
	 * ShareActivity starts 10 ms later.
	 */
	private DragUtil.OnDragShareListener mShareListener = new DragUtil.OnDragShareListener() {
		@Override
		public void onDragShare() {
			isShowShare = true;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Util.prepareStartShareActivity(getActivity());
					Intent i = new Intent(getActivity(), ShareActivity.class);
					i.putExtra("share", mStatus.share);
					i.putExtra("type", 0);
					startActivityForResult(i, REQUEST_SHARE);
				}
			}, 10);
		}	
	};
	
	@Override
	public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean parseResult) {
		// Loader callbacks may arrive off the UI thread, so all view work is posted with
		// runOnUiThread, and any exception from posting is ignored.
		try {
			if(getActivity()!=null){
				getActivity().runOnUiThread(new Runnable() {
				    public void run() {
				    	if(httpLoader instanceof SpecialorderListLoader){
				    		// Cleared for every list result, failed or not, so a failed page is
				    		// requested again on the next scroll to the bottom.
				    		mIsLoadingMore = false;
				    	}
				    	if(!parseResult){
				            Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
				    	}
				    	else{
				    		if(apiStatus.resultType != HttpLoader.ResultType.OK){
				    			Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
				    		}
				    		else{
				    			if(httpLoader instanceof SpecialorderListLoader){
									SpecialorderListLoader loader = (SpecialorderListLoader)httpLoader;
									mNextIdx = loader.nextIdx;
									isLast = loader.isLast;
									// On the first successful page, the full-screen spinner is
									// stopped and hidden and the adapter is created; later pages
									// go through setItem.
									if(mAdapter == null){
										
										imgSpecialOrderLoading.setVisibility(View.GONE);
										((AnimationDrawable)imgSpecialOrderLoading.getBackground()).stop();
										
										mAdapter = new SpecialOrderAdapter(getActivity(), loader.specialOrders);
										listView.setAdapter(mAdapter);
									}
									else{
										mAdapter.setItem(loader.specialOrders);
										mAdapter.notifyDataSetChanged();
									}
									
									if(isLast){
										((AnimationDrawable)imgLoading.getBackground()).stop();
										imgLoading.setVisibility(View.GONE);
									}
									else{
										imgLoading.setVisibility(View.VISIBLE);
										((AnimationDrawable)imgLoading.getBackground()).start();
									}
								}
				    		}
				    	}
				    }
				});
			}
		} catch (Exception e) {
			//UI thread에 붙이지 못했을 때의 오류는 무시
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The footer sits at position getCount(), so the bound check keeps taps on it from
		// reaching getItem.
		if(!isShowShare && mAdapter != null && position < mAdapter.getCount()){
			SpecialOrder so = mAdapter.getItem(position);
			
			Bundle dataBundle = new Bundle();
			// The product id reaches the PRODUCT fragment under the key "product_idx".
			dataBundle.putString("product_idx", so.productItem.id);
			((MainActivity)getActivity()).setFragment(MenuManager.MenuType.PRODUCT, dataBundle, false);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(REQUEST_SHARE == requestCode){
			// Any result code, cancel included, clears the flag so items become tappable again.
			isShowShare = false;
		}
	}
	
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			// When the fragment is shown again, the title bar is restored 500 ms later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mDragUtil != null) {
						mDragUtil.resetTopView(viewTitle, null);
					}	
				}
			}, 500);
		}
	}
	
	@Override
	public void onDestroy() {
		// The list view is released before the base class finishes destruction.
		Util.releaseView(listView);
		super.onDestroy();
	}
}
