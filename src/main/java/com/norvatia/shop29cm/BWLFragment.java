/*
 * Shows a paged list of BWL entries under a common header, loading pages with BWLListLoader and
 * appending them to a BWLAdapter. The first page is requested 500 ms after the view is built.
 * Later pages are requested by the scroll listener when the footer loading row comes into view,
 * using the next index and last-page flag that each finished loader reports through
 * OnLoadFinishListener. One-finger touches let DragUtil move the header; multi-finger touches run
 * a share gesture that opens ShareActivity and blocks item clicks until its result returns.
 * Tapping a row opens the product screen through MainActivity.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.BWL;
import com.norvatia.shop29cm.data.Status;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.BWLListLoader;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.HttpLoader.APIStatus;
import com.norvatia.shop29cm.net.HttpLoader.LoadFinishListener;
import com.norvatia.shop29cm.net.HttpLoader.ResultType;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.MenuManager.MenuType;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.DragUtil;
import com.norvatia.shop29cm.widget.DragUtil.OnDragShareListener;
import com.norvatia.shop29cm.widget.FollowingTextView;

public class BWLFragment extends BaseFragment implements OnClickListener, LoadFinishListener, OnItemClickListener{
	
	private ImageButton btnBack;
	private ImageButton btnMenu;
	private TextView tvTitle;
	private ListView listView;
	private View viewTitle;
	private ImageView imgBWLLoading;
	private ImageView imgLoading;
	
	
	private BWLAdapter mAdapter;	

	/**
	 * mNextIdx and isLast are copied from each successful BWLListLoader. mIsLoadingMore stops the
	 * scroll listener from starting a second loader while one is running, and every UI-thread load
	 * callback clears it, failed ones included, so a later scroll can retry.
	 */
	private int mNextIdx;
	private boolean mIsLoadingMore;
	private boolean isLast;	
	/**
	 * Set from the moment the share gesture fires until onActivityResult sees REQUEST_SHARE, so
	 * item clicks are ignored while the share flow is open.
	 */
	private boolean isShowShare;
	
	private DragUtil mDragUtil;	
	private View viewBottomLoading;

	private Status mStatus;
	
	private final int REQUEST_SHARE = 10001;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(
				R.layout.fragment_bwl, container, false);

		// The share payload used later by mShareListener comes from the host's Status, read once
		// here, which requires the host to be MainActivity.
		mStatus = ((MainActivity)getActivity()).getStatus();
		
		isShowShare = false;
		
        new CommonHeader((RelativeLayout)rootView.findViewById(R.id.view_common_title));      
        viewTitle = (View)rootView.findViewById(R.id.view_common_title);
		
		btnBack = (ImageButton)rootView.findViewById(R.id.btn_back);
		btnMenu = (ImageButton)rootView.findViewById(R.id.btn_menu);
		tvTitle = (TextView)rootView.findViewById(R.id.tv_title);		
		listView = (ListView)rootView.findViewById(R.id.listview_bwl);	
		imgBWLLoading = (ImageView)rootView.findViewById(R.id.img_bwl_loading);
		((AnimationDrawable)imgBWLLoading.getBackground()).start();
		
		// The footer is added before any adapter exists, so it is always the last list item. Its
		// bottom padding equals the common bottom tab height, and its spinner keeps running until
		// a page reports isLast.
		viewBottomLoading = (View)inflater.inflate(R.layout.view_common_more_loading, null);
		viewBottomLoading.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height));
		imgLoading = (ImageView)viewBottomLoading.findViewById(R.id.img_common_loading);
		((AnimationDrawable)imgLoading.getBackground()).start();
		
		listView.addFooterView(viewBottomLoading);
		
		btnBack.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		tvTitle.setOnClickListener(this);
		
		
		AssetTypeface typeface = AssetTypeface.getInit();
		Typeface typeBold = typeface.getTypeface(getActivity(), "fonts/Campton_Bold.otf");
		
		
		tvTitle.setTypeface(typeBold);	

		tvTitle.setText(R.string.menu_bwl);
		tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_top_info, 0);
		tvTitle.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.common_header_arrow_paggin));
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(onScrollListener);
		
		mDragUtil = new DragUtil(getActivity());		
		
		// Returning true for multi-pointer events keeps the ListView from scrolling or clicking
		// during the share gesture. Single-pointer events return false, so normal scrolling and
		// item clicks still work while DragUtil tracks the header.
		listView.setOnTouchListener(new  OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				boolean result = false;
				int count = ev.getPointerCount();
				// multi-touch drag triggers sharing and consumes the event
				if(count > 1){
					mDragUtil.getEventEffect(ev, mShareListener);
					result = true;
				}else{
					mDragUtil.setTopViewControll(ev , viewTitle ,null);
				}				
				return result;
			}           
		});	
		

		// The first load uses the constructor without an index and runs only if the fragment still
		// has an activity after the 500 ms delay, since the loader needs it as a context.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(getActivity() == null) return;
				BWLListLoader bwlListLoader = new BWLListLoader(getActivity(), BWLFragment.this);
				bwlListLoader.start();	
			}
		}, 500);
		return rootView;
	}
	
    /**
     * mAdapter stays null until the first page arrives; onScrollStateChanged skips adapter work
     * until then.
     */
    private OnScrollListener onScrollListener = new OnScrollListener() {

    	// Updated only on scroll callbacks that start no load, so it records whether the last list
    	// item was visible at that point; the idle branch uses it to reset the header at the
    	// bottom of the list.
    	boolean isListViewBottom = false;
    	
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			FollowingTextView.onScrollStateChangedAll(view, scrollState);
			// The state is forwarded only when it changes. Returning to idle rebinds the visible
			// rows so their images are requested again at sample size 1.
			if(mAdapter != null && mAdapter.getState() != scrollState){
				mAdapter.setState(scrollState);
				if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
					mAdapter.notifyDataSetChanged();
					
					if(isListViewBottom && mDragUtil != null){
						mDragUtil.resetTopView(viewTitle,null);
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			FollowingTextView.onScrollAll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			
			// totalItemCount includes the footer row. With 10 entries the count is 11, so a load
			// starts once firstVisibleItem plus visibleItemCount reaches 11, which is when the
			// footer shows. The totalItemCount > 0 check skips the empty list before the first
			// page arrives.
			if(totalItemCount > 0 && (firstVisibleItem + visibleItemCount) == totalItemCount
					&& !isLast){
				if (!mIsLoadingMore) {					
					mIsLoadingMore = true;
					BWLListLoader bwlListLoader = new BWLListLoader(getActivity(), mNextIdx, BWLFragment.this);
					bwlListLoader.start();
				}
			}else{
				isListViewBottom = (totalItemCount == (firstVisibleItem + visibleItemCount)) ? true : false;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		if(btnBack == v){
    		((MainActivity)getActivity()).onBackPressed();
    	}else if(btnMenu == v){
    		((MainActivity)getActivity()).changeMenuState();
    	}else if(tvTitle == v){
    		Intent i = new Intent(getActivity(), BWLInfoActivity.class);
    		startActivity(i);
    	}
	}

	@Override
	public void OnLoadFinishListener(final HttpLoader httpLoader, final APIStatus apiStatus, final boolean parseResult){

		
		try{
			if(getActivity() != null){

				// Views are touched only inside runOnUiThread. When the fragment has no activity,
				// the result is not applied.
				getActivity().runOnUiThread(new Runnable(){

					@Override
					public void run() {
						mIsLoadingMore = false;
						if(!parseResult){
							
							Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false , null);
							
						}else{
		    				if (apiStatus.resultType == ResultType.OK) {
		    					
		    					if(httpLoader instanceof BWLListLoader){
									BWLListLoader loader  = (BWLListLoader)httpLoader;
                                    mNextIdx = loader.nextIdx;
                                    isLast = loader.isLast;
                                    // The first successful page hides the center spinner and
                                    // creates the adapter, and later pages are appended to it. The
                                    // footer spinner is then started or stopped according to
                                    // isLast; after the last page the footer view stays in the
                                    // list, but its image is hidden.
                                    if(mAdapter == null){
        								imgBWLLoading.setVisibility(View.GONE);
        								((AnimationDrawable)imgBWLLoading.getBackground()).stop();                                    	

                                    	mAdapter = new BWLAdapter(getActivity(), loader.bwls);
                                    	listView.setAdapter(mAdapter);                                    	
                                    }else{
                                    	mAdapter.setItem(loader.bwls);
                                    	mAdapter.notifyDataSetChanged();
                                    }
                                    if(isLast){
                                    	((AnimationDrawable)imgLoading.getBackground()).stop();
                                    	imgLoading.setVisibility(View.GONE);
                                    }else{
                                    	imgLoading.setVisibility(View.VISIBLE);
                                    	((AnimationDrawable)imgLoading.getBackground()).start();
                                    }
		    					}
		    				} else {
								
								// A non-OK result shows the failure message carried in apiStatus.
								// A parse failure is reported earlier with the JSON error alert,
								// before the result type is checked.
								Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false , null);
		    				}
						}
					}
				});
			}
		}catch(Exception e){}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
				
		// The bound check excludes the footer, whose position equals the entry count; with 10
		// entries, a tap at position 10 does nothing.
		if(!isShowShare && mAdapter != null && position < mAdapter.getCount()){
			final BWL item = mAdapter.getItem(position);
			Bundle bundle = new Bundle();
			bundle.putString("product_idx", item.productItem.id);
			((MainActivity)getActivity()).setFragment(MenuType.PRODUCT, bundle, false);
		}
	}
	
	private OnDragShareListener mShareListener = new OnDragShareListener(){

		@Override
		public void onDragShare() {
			isShowShare = true;
			// The share screen opens 10 ms after the gesture, with the Status share data and type
			// 0. It is started for REQUEST_SHARE so isShowShare can be cleared on return.
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					Util.prepareStartShareActivity(getActivity());
					Intent shareItent = new Intent(getActivity(), ShareActivity.class);
					shareItent.putExtra("share",  mStatus.share);
					shareItent.putExtra("type", 0);
					startActivityForResult(shareItent, REQUEST_SHARE);	
				}				
			}, 10);
		}			
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for REQUEST_SHARE, a cancel included, re-enables item clicks.
		if(REQUEST_SHARE == requestCode){
			isShowShare = false;
		}
	}	
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment is shown again, DragUtil resets the header 500 ms later. The null
		// check covers the case where onCreateView has not run.
		if(!hidden){
			new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	if(mDragUtil != null){
	    				mDragUtil.resetTopView(viewTitle,null);
	    			}
	            }
	        }, 500);			
		}
	}
	
	@Override
	public void onDestroy() {
		Util.releaseView(listView);
		super.onDestroy();
	}
}
