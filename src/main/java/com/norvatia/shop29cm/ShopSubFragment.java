/*
 * Shows a paged product list for one shop sub-menu, with a tab per product group, a sort sheet, a
 * brand filter, heart toggles and a two-finger share gesture. The arguments pick a sub-menu from
 * the menu tree in MainActivity's status, and a first ProductListLoader starts after a short
 * delay. OnLoadFinishListener handles each reply on the UI thread and fills ShopMainAdapter.
 * Scrolling to the end requests the next page with mNextIdx, while tab, sort and brand changes
 * clear the list and load page one again. mListLoader marks the one list request whose reply is
 * accepted, and heart requests are tracked in maps keyed by their loader.
 */
package com.norvatia.shop29cm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Brand;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.data.Menu;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.data.Status;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.ProductListLoader;
import com.norvatia.shop29cm.net.SetHeartLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.DragUtil;
import com.norvatia.shop29cm.widget.LockableListView;
import com.norvatia.shop29cm.widget.SlideImageView;
import com.norvatia.shop29cm.widget.SubMenuTabLayout;

import java.util.HashMap;

/**
 * 쇼핑 SUB Fragment
 * 
 */
public class ShopSubFragment extends BaseFragment implements HttpLoader.LoadFinishListener, SlideImageView.OnSlideProgressListener, SlideImageView.OnSlideItemClickListener, CommonItemClickListener {

	/**
	 * Argument keys. The IDX and SHOPCODE keys carry menu idx strings. The three INDEX keys carry
	 * int positions: the header and sub-shop positions are read only when no shop code is given,
	 * and the group position picks the starting tab.
	 */
	public static final String BUNDLE_SHOP_HEADER_IDX = "header_menu_idx";
    public static final String BUNDLE_SHOP_SUB_SHOPCODE = "sub_menu_shop_code";
    public static final String BUNDLE_SHOP_HEADER_INDEX = "header_menu_index";
    public static final String BUNDLE_SHOP_SUB_SHOP_INDEX = "sub_menu_shop_index";
    public static final String BUNDLE_SHOP_SUB_GROUP_INDEX = "sub_menu_group_index";

    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them to apply
     * the picked category or brand, or to end the share state.
     */
    public static final int REAUEST_CODE_CATEGORY = 1001;
    public static final int REAUEST_CODE_BRAND = 1002;
    private final int REQUEST_SHARE = 10001;

    /**
     * Sort codes, kept in mSelectedSort and passed to every ProductListLoader. setSortButtons
     * marks the button that matches.
     */
    public final int SORT_TYPE_NEW = 0;           //최신순
    public final int SORT_TYPE_BEST = 1;          //인기순
    public final int SORT_TYPE_PRICE_ASCENDING = 2;   //낮은가격순
    public final int SORT_TYPE_PRICE_DESCENDING = 3;  //높은가격순

	private LockableListView listView;
	private View viewBottomLoading;
    private ImageView imgLoading;
    private ImageView imgShopSubLoading;

    private View headerArea;
    private View viewTitle;
    private ImageButton btnBack;
    private ImageButton btnMenu;
    private TextView tvTitle;
    private SubMenuTabLayout menuTabLayout;

    private View viewBottomButtons;
    private ImageButton btnSort;
    private RelativeLayout viewBrand;
    private ImageButton imgBrandTitle;        
    private TextView tvBrandName;
    private ImageButton btnBrandCancel;

    private View viewSort;
    private LinearLayout viewSortBottom;
    private ImageButton btnSortNew;
    private ImageButton btnSortBest;
    private ImageButton btnSortPriceAscending;
    private ImageButton btnSortPriceDescending;
    private TextView tvSortNew;
    private TextView tvSortBest;
    private TextView tvSortPriceAscending;
    private TextView tvSortPriceDescending;

    private Animation animSortVisible;
    private Animation animSortGone;

    /**
     * Set when the scroll listener starts a next-page request and cleared when any accepted list
     * reply arrives, so scrolling runs at most one page request at a time.
     */
    private boolean mIsLoadingMore;
    /**
     * Taken from the latest list reply. When true, no more pages are requested and the footer
     * spinner is hidden.
     */
    private boolean isLast;
    /**
     * Paging cursor from the latest list reply, passed to the next-page loader.
     */
    public int mNextIdx;
    private ShopMainAdapter mShopMainAdapter;
    private ProductListLoader mProductListLoader;
    /**
     * The list loader whose result is expected next. Results from any other list loader are
     * dropped.
     */
    private HttpLoader mListLoader;
    /**
     * Sub-menu resolved by setSelectedMenu. Its list holds the groups shown as tabs, and
     * mSelectedGroupIndex picks which group's idx every list request uses.
     */
    private Menu mSelectedMenu;
    private int mSelectedGroupIndex;
    private Brand mSelectedBrand;
    private int mSelectedSort;
    private String mSelectedHeaderIdx;
    private Status mStatus;

    /**
     * Heart being handled. Taps set these fields, and each heart reply overwrites them with the
     * entries stored for that reply's loader.
     */
    private Item mHeartItem;
    private View mHeartView;
    /**
     * True from the share gesture until the share screen returns. While it is set, slide item
     * clicks and long presses are ignored.
     */
    private boolean isShowShare;

    private DragUtil mDragUtil;
    /**
     * True while a slide animation runs; list scrolling is locked for that time.
     */
    private boolean mIsAnim = false;

    /**
     * Product cell of the heart being handled. It is set by onHeartClick, while long presses set
     * mHeartItem instead.
     */
    private ProductCell mHeartItemProduct;
    /**
     * The view, and the item or cell, of each heart request still waiting for its reply, so each
     * reply updates its own heart when another one is tapped in between.
     */
    private final HashMap<HttpLoader, View> mHeartViews = new HashMap<HttpLoader, View>();
    private final HashMap<HttpLoader, Item> mHeartItems = new HashMap<HttpLoader, Item>();
    private final HashMap<HttpLoader, ProductCell> mHeartProducts = new HashMap<HttpLoader, ProductCell>();

	/**
	 * Binds the views and wires the listeners, resolves the menu from the arguments, builds the
	 * sort animations and schedules the first list load.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflayter, ViewGroup container, Bundle savedInstanceState) {
		View newView = inflayter.inflate(R.layout.fragment_shop_sub, container, false);

        isShowShare = false;

        // The header helper works on the view it is given; no reference to it is kept.
        new CommonHeader((RelativeLayout) newView.findViewById(R.id.view_common_header));
		listView = (LockableListView) newView.findViewById(R.id.listview_shop_main);

        headerArea = newView.findViewById(R.id.view_header_area);
        viewTitle = newView.findViewById(R.id.view_common_title_tab);
        btnBack = (ImageButton)newView.findViewById(R.id.btn_back);
        btnMenu = (ImageButton)newView.findViewById(R.id.btn_menu);
        tvTitle = (TextView) newView.findViewById(R.id.tv_title);
        menuTabLayout = (SubMenuTabLayout) newView.findViewById(R.id.view_common_tab_menu);

        viewBottomButtons = newView.findViewById(R.id.view_shop_sub_bottom_buttons);
        btnSort = (ImageButton) newView.findViewById(R.id.btn_shop_sub_sort);
        viewBrand = (RelativeLayout) newView.findViewById(R.id.view_shop_sub_brand);
        imgBrandTitle = (ImageButton) newView.findViewById(R.id.img_shop_sub_brand_title);
        tvBrandName = (TextView) newView.findViewById(R.id.tv_shop_sub_brand_name);
        btnBrandCancel = (ImageButton) newView.findViewById(R.id.btn_shop_brand_cancel);

        imgShopSubLoading = (ImageView)newView.findViewById(R.id.img_shop_sub_loading);
        // The centre spinner runs from the start and is stopped by the first accepted reply.
        AnimationDrawable loadingAimation = (AnimationDrawable)imgShopSubLoading.getBackground();
        loadingAimation.start();
        
        
        //헤더 넣기        
        View footerView = new View(getContext());
        // A non-clickable blank row, as tall as the header with tabs, pads the top of the list.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActivity().getResources().getDimensionPixelSize(R.dimen.common_header_with_tab_height));
        footerView.setLayoutParams(params);
        footerView.setClickable(false);
        listView.addHeaderView(footerView);
        
        //로딩
        viewBottomLoading = inflayter.inflate(R.layout.view_common_more_loading, null);

        //PADDING
        viewBottomLoading.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height));

        imgLoading = (ImageView)viewBottomLoading.findViewById(R.id.img_common_loading);
        AnimationDrawable aimation = (AnimationDrawable)imgLoading.getBackground();
        aimation.start();
        // The footer spinner stays attached to the list; only its visibility and animation change
        // with isLast.
        listView.addFooterView(viewBottomLoading);
        
        //드래그 설정
        mDragUtil = new DragUtil(getActivity());        
        // Touches with one finger let DragUtil move the header area and bottom buttons. The
        // listener then returns false, so the list still scrolls.
        listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                // Two fingers are the share gesture, consumed here.
                if (event.getPointerCount() > 1) {
                    mDragUtil.getEventEffect(event, mShareListener);
                    return true;
                }
                // Scrolling is turned back on here because slideProgress may have locked it during
                // a slide.
                listView.setScrollable(true);
                mDragUtil.setTopViewControll(event, headerArea, viewBottomButtons);
                return false;
			}
		});

        //SORT
        viewSort = newView.findViewById(R.id.view_shop_sub_sort);
        viewSortBottom = (LinearLayout) newView.findViewById(R.id.view_shop_sub_sort_bottom);
        btnSortNew = (ImageButton) newView.findViewById(R.id.btn_sort_new);
        btnSortBest = (ImageButton) newView.findViewById(R.id.btn_sort_best);
        btnSortPriceAscending = (ImageButton) newView.findViewById(R.id.btn_sort_price_ascending);
        btnSortPriceDescending = (ImageButton) newView.findViewById(R.id.btn_sort_price_descending);
        tvSortNew  = (TextView) newView.findViewById(R.id.tv_sort_new);
        tvSortBest = (TextView) newView.findViewById(R.id.tv_sort_best);
        tvSortPriceAscending = (TextView) newView.findViewById(R.id.tv_sort_price_ascending);
        tvSortPriceDescending  = (TextView) newView.findViewById(R.id.tv_sort_price_descending) ;


        AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Bold.otf");   
        Typeface typeCamptonMedium = AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Medium.otf");   
                    
        // The clickable title with a down arrow opens the category picker through
        // onTopButtonClickListener.
        tvTitle.setClickable(true);
        tvTitle.setTypeface(typeCamptonMedium);
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,  R.drawable.ico_top_arrow, 0);
        tvTitle.setCompoundDrawablePadding(this.getResources().getDimensionPixelSize(R.dimen.common_header_arrow_paggin));      

        tvBrandName.setTypeface(typeCamptonMedium);
                
        tvSortNew.setTypeface(typeCamptonMedium);
        tvSortBest.setTypeface(typeCamptonMedium);
        tvSortPriceAscending.setTypeface(typeCamptonMedium);
        tvSortPriceDescending.setTypeface(typeCamptonMedium);

        btnBack.setOnClickListener(onTopButtonClickListener);
        btnMenu.setOnClickListener(onTopButtonClickListener);
        tvTitle.setOnClickListener(onTopButtonClickListener);
        listView.setOnScrollListener(new ShopSubListOnScrollListener());

        btnSort.setOnClickListener(onBottomButtonClickListener);
        imgBrandTitle.setOnClickListener(onBottomButtonClickListener);
        viewBrand.setOnClickListener(onBottomButtonClickListener);
        btnBrandCancel.setOnClickListener(onBottomButtonClickListener);
        viewSort.setOnClickListener(onBottomButtonClickListener);        
        btnSortNew.setOnClickListener(onBottomButtonClickListener);
        btnSortBest.setOnClickListener(onBottomButtonClickListener);
        btnSortPriceAscending.setOnClickListener(onBottomButtonClickListener);
        btnSortPriceDescending.setOnClickListener(onBottomButtonClickListener);

        // The status holds the shop menu tree that the arguments and category results are resolved
        // against.
        mStatus = ((MainActivity) getActivity()).getStatus();
        
        Bundle extra = getArguments();        
        String selectedHeaderIdx = null;
        String selectedSubShopCode = null;
        // With a shop code, the two strings are used as given. Without one, the int positions pick
        // the menus instead, for example header index 2 and sub index 0 give shopMenus.get(2).idx
        // and that menu's list.get(0).idx. Both default to 0 and must be in range for their lists.
        if(extra != null){
        	selectedHeaderIdx = extra.getString(BUNDLE_SHOP_HEADER_IDX);
        	selectedSubShopCode = extra.getString(BUNDLE_SHOP_SUB_SHOPCODE);        	

        	if(selectedSubShopCode == null){
                // 대분류의 인덱스 번호 사용
        		Menu selectedMenuHeader = mStatus.shopMenus.get(extra.getInt(BUNDLE_SHOP_HEADER_INDEX, 0));
                selectedHeaderIdx = selectedMenuHeader.idx;
                selectedSubShopCode = selectedMenuHeader.list.get(extra.getInt(BUNDLE_SHOP_SUB_SHOP_INDEX, 0)).idx;
        	}
        	
        	// The group index defaults to 0. It selects the first tab shown and the group that the
        	// first load requests.
        	mSelectedGroupIndex = extra.getInt(BUNDLE_SHOP_SUB_GROUP_INDEX, 0);        	
        }

        // This runs before any load, so the menu, sort and tabs are set when the delayed first
        // request reads them.
        setDefaultInfo(selectedHeaderIdx, selectedSubShopCode);

        // Slides its view up from one own height below into place over 300 ms. It is used both for
        // the sort sheet and for the bottom buttons' first appearance.
        animSortVisible = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 
                                                 0f, 
                                                 TranslateAnimation.RELATIVE_TO_SELF, 
                                                 0f, 
                                                 TranslateAnimation.RELATIVE_TO_SELF, 
                                                 1, 
                                                 TranslateAnimation.RELATIVE_TO_SELF, 
                                                 0);

        this.animSortVisible.setDuration(300);

        // Slides the sort sheet down by its own height. Its listener hides the overlay when the
        // slide ends.
        animSortGone = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 
                                              0f, 
                                              TranslateAnimation.RELATIVE_TO_SELF, 
                                              0f, 
                                              TranslateAnimation.RELATIVE_TO_SELF, 
                                              0, 
                                              TranslateAnimation.RELATIVE_TO_SELF, 
                                              1);

        this.animSortGone.setDuration(300);
        this.animSortGone.setAnimationListener(sortViewAnimationListener);
        
        //최초 리스트 로딩
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
		        if(getActivity() == null) return;
		        if(mSelectedMenu == null){
		            return;
		        }
		        ProductListLoader productListLoader = new ProductListLoader(getActivity(), 
		            mSelectedMenu.list.get(mSelectedGroupIndex).idx, 
		            mSelectedSort, 
		            mSelectedBrand, 
		            ShopSubFragment.this);
		    	mListLoader = productListLoader;
		    	productListLoader.start();
			}
		}, 500L);

		// The bottom buttons stay hidden until the first successful list reply slides them in.
		viewBottomButtons.setVisibility(View.GONE);

        return newView;
    }

    /**
     * The title opens the category picker with the status, the header idx and the current sub-menu
     * idx, and the pick is applied in onActivityResult. Back and menu are passed to MainActivity.
     */
    public View.OnClickListener onTopButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(tvTitle == view){
                Intent intent = new Intent(getActivity(), ShopCategoryActivity.class);
                intent.putExtra("status", ShopSubFragment.this.mStatus);
                intent.putExtra("header_menu", ShopSubFragment.this.mSelectedHeaderIdx);
                intent.putExtra("sub_menu", mSelectedMenu.idx);                                                
                startActivityForResult(intent, REAUEST_CODE_CATEGORY);
            }else if(btnBack == view){
                ((MainActivity) getActivity()).onBackPressed();
            }else if(btnMenu == view){
                ((MainActivity) getActivity()).changeMenuState();                
            }
        }
    };

    /**
     * The sort button shows the overlay and slides the sheet up, and a tap on the overlay slides
     * it away without reloading. Each of the four sort choices marks itself, closes the sheet and
     * reloads, even when the same sort is picked again. The brand views open the brand picker, and
     * cancel clears the brand.
     */
    public View.OnClickListener onBottomButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the four sort branches leave this true; every other branch sets it false, so
            // those taps never reload here.
            boolean isNeedRefresh = true;

            if(btnSort == view){                            
                isNeedRefresh = false;
                
                viewSort.setVisibility(View.VISIBLE);
                viewSortBottom.startAnimation(animSortVisible);
            }else if(viewBrand == view || imgBrandTitle == view){
            	Intent intent = new Intent(getActivity(), ShopBrandListActivity.class);
            	intent.putExtra("menu", mSelectedMenu.idx);
            	startActivityForResult(intent, REAUEST_CODE_BRAND);
            	isNeedRefresh = false;
            }else if(viewSort == view){
                isNeedRefresh = false;
                viewSortBottom.startAnimation(animSortGone);
            }else if(btnSortNew == view){
                setSortButtons(SORT_TYPE_NEW);
                viewSortBottom.startAnimation(animSortGone);
            }else if(btnSortBest == view){
                setSortButtons(SORT_TYPE_BEST);
                viewSortBottom.startAnimation(animSortGone);
            }else if(btnSortPriceAscending == view){
                setSortButtons(SORT_TYPE_PRICE_ASCENDING);
                viewSortBottom.startAnimation(animSortGone);
            }else if(btnSortPriceDescending == view){
                setSortButtons(SORT_TYPE_PRICE_DESCENDING);
                viewSortBottom.startAnimation(animSortGone);
            }else if(btnBrandCancel == view){
            	// setBrandButton이 새로고침을 수행
            	isNeedRefresh = false;
            	setBrandButton(null);            	
            }else{
            	isNeedRefresh = false;
            }

            if(isNeedRefresh){
            	refreshContetns();
            }
        }
    };

    /**
     * A non-null brand shows its English name and hides the brand title button, and null does the
     * reverse. Both cases reload the list, which is why the cancel branch skips its own refresh.
     */
    public void setBrandButton(Brand brand){
    	this.mSelectedBrand = brand;

        if(this.mSelectedBrand != null){
            tvBrandName.setText(this.mSelectedBrand.brandEn);
            viewBrand.setVisibility(View.VISIBLE);
            imgBrandTitle.setVisibility(View.GONE);
        }else{
            viewBrand.setVisibility(View.GONE);
            imgBrandTitle.setVisibility(View.VISIBLE);                
        }

        refreshContetns();
    }
        
    /**
     * Stores the sort and marks only its button; an unknown code leaves no button marked. It does
     * not reload, so callers that need new data call refreshContetns themselves.
     */
    public void setSortButtons(int type){
        this.mSelectedSort = type;

        btnSortNew.setSelected(false);
        btnSortBest.setSelected(false);
        btnSortPriceAscending.setSelected(false);
        btnSortPriceDescending.setSelected(false);

        switch (mSelectedSort) {
            case SORT_TYPE_NEW:
                btnSortNew.setSelected(true);            
                break;

            case SORT_TYPE_BEST:
                btnSortBest.setSelected(true);            
                break;

            case SORT_TYPE_PRICE_ASCENDING:
                btnSortPriceAscending.setSelected(true);            
                break;

            case SORT_TYPE_PRICE_DESCENDING:
                btnSortPriceDescending.setSelected(true);            
                break;
        }         
    }

    /**
     * Only the end of the slide is handled: the overlay is hidden after the sheet has slid out, so
     * the sheet stays visible while it moves.
     */
    private Animation.AnimationListener sortViewAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            viewSort.setVisibility(View.GONE);
        }
    };
    
    /**
     * Clears the adapter, hides and releases the list, shows the centre spinner and requests page
     * one for the current group, sort and brand. The adapter is used without a check, so this
     * needs the first successful list reply to have created it.
     */
    public void refreshContetns(){
    	this.mShopMainAdapter.removeItems();
    	
    	this.listView.setVisibility(View.GONE);

        Util.releaseView(this.listView);

    	imgShopSubLoading.setVisibility(View.VISIBLE);

        AnimationDrawable loadingAimation = (AnimationDrawable)imgShopSubLoading.getBackground();
        loadingAimation.start();

    	ProductListLoader productListLoader = new ProductListLoader(getActivity(), 
            mSelectedMenu.list.get(mSelectedGroupIndex).idx, 
            mSelectedSort, 
            mSelectedBrand, 
            ShopSubFragment.this);
		mListLoader = productListLoader;
		productListLoader.start();
    }

	/**
	 * May be called off the UI thread, so all work is posted to it. Stale list replies are
	 * dropped, heart replies get back their own view and item, and errors show an alert. A list
	 * success fills the adapter, and a heart success flips the heart. The catch only covers
	 * posting the runnable.
	 */
	@Override
	public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean parseResult) {
		if(getActivity() == null){
			return;
		}

        try{
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
			        // For example, if a tab is switched while a page request is in flight,
			        // mListLoader already points at the new loader. The old reply ends here, and
			        // the centre spinner keeps running for the new request.
			        if(httpLoader instanceof ProductListLoader && httpLoader != mListLoader){
			            return;
			        }
			        // The centre spinner is hidden for every accepted reply, heart replies
			        // included.
			        imgShopSubLoading.setVisibility(View.GONE);
		            AnimationDrawable loadingAimation = (AnimationDrawable)imgShopSubLoading.getBackground();
		            loadingAimation.stop();
		            if(httpLoader instanceof SetHeartLoader){
		                // Removing the entries frees the view for another heart request, since
		                // taps check containsValue. A reply finds an entry in only one of the item
		                // and product maps, so the other field becomes null.
		                mHeartView = mHeartViews.remove(httpLoader);
		                mHeartItem = mHeartItems.remove(httpLoader);
		                mHeartItemProduct = mHeartProducts.remove(httpLoader);
		            }else if(httpLoader instanceof ProductListLoader){
		                // Cleared on failed list replies too, so a later scroll can try the page
		                // again.
		                mIsLoadingMore = false;
		            }
		        
					if(!parseResult){
						Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
					}else if(apiStatus.resultType != HttpLoader.ResultType.OK){
						Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);	
					}else if(httpLoader instanceof ProductListLoader && apiStatus.resultType == HttpLoader.ResultType.OK){	
						// The adapter gets this loader's items list: it is built with the list the
						// first time and given it through setItems after that.
						mProductListLoader = (ProductListLoader) httpLoader;

						// The cursor and the last flag from this reply decide whether and from
						// where onScroll asks for more.
						mNextIdx = mProductListLoader.nextIdx;
						isLast = mProductListLoader.isLast;

						if(mShopMainAdapter == null){
							mShopMainAdapter = new ShopMainAdapter(getActivity(), mProductListLoader.items, ShopSubFragment.this, ShopSubFragment.this, ShopSubFragment.this);
							listView.setAdapter(mShopMainAdapter);
						}else{
							mShopMainAdapter.setItems(mProductListLoader.items);
							mShopMainAdapter.notifyDataSetChanged();
						}

						// The list is hidden only by a reload, so showing it again here also
						// scrolls to the top. Later pages arrive while the list is visible and
						// keep the scroll position.
						if(listView.getVisibility() == View.GONE){
							listView.setVisibility(View.VISIBLE);
							listView.setSelection(0);
						}

						// The footer spinner runs only while more pages remain.
						if(isLast){				
							AnimationDrawable aimation = (AnimationDrawable)imgLoading.getBackground();
				    		aimation.stop();

							imgLoading.setVisibility(View.GONE);
						}else{
							imgLoading.setVisibility(View.VISIBLE);
				            AnimationDrawable aimation = (AnimationDrawable)imgLoading.getBackground();
				    		aimation.start();
						}

						// Only the first successful list reply finds the buttons hidden and slides
						// them in.
						if(viewBottomButtons.getVisibility() == View.GONE){
							viewBottomButtons.setVisibility(View.VISIBLE);

                            viewBottomButtons.startAnimation(animSortVisible);
						}						
					}else if(httpLoader instanceof SetHeartLoader && apiStatus.resultType == HttpLoader.ResultType.OK){ 
                        // The new heart state is the opposite of the view's current selection. Each
                        // tap clears the other kind's item, so only the tapped one is set.
                        if(mHeartItem != null){
                            mHeartItem.myHeart = !mHeartView.isSelected();
                        }else if(mHeartItemProduct != null){
                            mHeartItemProduct.isHeart = !mHeartView.isSelected();
                        }
                            // The view and the adapter are refreshed so the drawn heart matches
                            // the item's new flag.
                            mHeartView.setSelected(!mHeartView.isSelected());
                            mShopMainAdapter.notifyDataSetChanged();

						// Only the view is cleared; the item fields keep their values until the
						// next tap or reply overwrites them.
						mHeartView = null;
					}
                }
            });
        }catch (Exception e){

        }
	}  

    /**
     * Resolves the menu, then clears the brand field directly without touching the brand buttons
     * and resets the sort to newest. The tabs are cleared, so without a menu the fragment returns
     * with no tabs and no title change.
     */
    public void setDefaultInfo(String headerMenuIdx, String subMenuShopCode){	    
	    setSelectedMenu(headerMenuIdx, subMenuShopCode);
	    this.mSelectedBrand = null;
	    setSortButtons(SORT_TYPE_NEW);
	    menuTabLayout.removeAllTabs();

        if(mSelectedMenu == null){
            return;
        }

        tvTitle.setText(mSelectedMenu.title);        
        menuTabLayout.setItems(mSelectedMenu.list, mSelectedGroupIndex);
        menuTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab){  
                // The tab position indexes mSelectedMenu.list. The same index is used later by
                // refreshContetns and by paging.
                mSelectedGroupIndex = tab.getPosition();
                Menu selectedMenu = mSelectedMenu.list.get(mSelectedGroupIndex);

                // Unlike refreshContetns, this checks for an adapter first, so a tab switch before
                // the first reply still works.
                if(mShopMainAdapter != null){
                    mShopMainAdapter.removeItems();
                }

                listView.setVisibility(View.GONE);
                Util.releaseView(listView);
                imgShopSubLoading.setVisibility(View.VISIBLE);

                AnimationDrawable loadingAimation = (AnimationDrawable)imgShopSubLoading.getBackground();
                loadingAimation.start();

                // Each tab switch loads page one of the selected group with the current sort and
                // brand, and the new loader becomes the only one whose reply is accepted.
                ProductListLoader productListLoader = new ProductListLoader(getActivity(), 
                    selectedMenu.idx, 
                    mSelectedSort, 
                    mSelectedBrand, 
                    ShopSubFragment.this);
                mListLoader = productListLoader;

                productListLoader.start();
            }

            public void onTabUnselected(TabLayout.Tab tab){

            }

            public void onTabReselected(TabLayout.Tab tab){

            }
        });
    }

    /**
     * Category result: the header menu whose idx matches the returned header is looked up. With no
     * sub-menu, a matching menu and a header idx unlike mSelectedMenu.idx, MainActivity opens the
     * SHOP screen with that menu. With a sub-menu, it opens a new SHOP_SUB screen with both
     * strings under the keys onCreateView reads. Any other case changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REAUEST_CODE_CATEGORY && resultCode == Activity.RESULT_OK){
            String headerMenuIdx = data.getStringExtra("header_menu");
            String subMenuShopCode = data.getStringExtra("sub_menu");
            Menu moveHeaderMenu = null;

            for(Menu tempHeaderMenu : mStatus.shopMenus){
                // The returned header idx must be non-null, as equals is called on it.
                if(headerMenuIdx.equals(tempHeaderMenu.idx)){
                    moveHeaderMenu = tempHeaderMenu;
                    break;
                }
            }

            if(subMenuShopCode == null && !headerMenuIdx.equals(mSelectedMenu.idx) && moveHeaderMenu != null){
                Bundle bundle = new Bundle();
                bundle.putParcelable("menu", moveHeaderMenu);
                ((MainActivity) getActivity()).setFragment(MenuManager.MenuType.SHOP, bundle, false);                
            }else if(subMenuShopCode != null){
                Bundle bundle = new Bundle();
                bundle.putString(BUNDLE_SHOP_HEADER_IDX, headerMenuIdx);
                bundle.putString(BUNDLE_SHOP_SUB_SHOPCODE, subMenuShopCode);
                ((MainActivity) getActivity()).setFragment(MenuManager.MenuType.SHOP_SUB, bundle, false);                
            }
        }else if(requestCode == REAUEST_CODE_BRAND && resultCode == Activity.RESULT_OK){
        	// setBrandButton stores the brand again, updates the brand views and reloads.
        	this.mSelectedBrand = data.getParcelableExtra("brand");
        	setBrandButton(this.mSelectedBrand);            
        }else if(REQUEST_SHARE == requestCode){
            isShowShare = false;        
        }
    }

    /**
     * Fetches the status from MainActivity if it is missing, and goes home if it is still
     * unavailable. Otherwise it finds the first header menu with a matching idx, then its first
     * sub-menu matching the shop code. With no match, mSelectedMenu keeps its earlier value, which
     * is null on the first call.
     */
    public void setSelectedMenu(String headerMenuIdx, String subMenuShopCode){
        if(mStatus == null && getActivity() != null){
            mStatus = ((MainActivity) getActivity()).getStatus();
        }

        if(mStatus != null){
            // The header idx is recorded even when no menu matches it.
            mSelectedHeaderIdx = headerMenuIdx;

            for(Menu menu : mStatus.shopMenus){
                if(headerMenuIdx.equals(menu.idx)){
                    for(Menu shopSubMenu  : menu.list){
                        if(subMenuShopCode.equals(shopSubMenu.idx)){    
                            mSelectedMenu = shopSubMenu;
                            break;
                        }
                    }

                    break;
                }
            }
        }else{
            if(getActivity() != null){
                ((MainActivity)getActivity()).goHome();
            }            
        }
    }
	
	/**
	 * Opens the product screen for the chosen product idx through MainActivity.
	 */
	public ShopMainAdapter.OnSelectedProductItemListener mOnSelectedProductItemListener = new ShopMainAdapter.OnSelectedProductItemListener() {
		@Override
		public void onSelectedProduct(String prodcutIdx) {
			Bundle bundle = new Bundle();
			bundle.putString("product_idx", prodcutIdx);
			((MainActivity)getActivity()).setFragment(MenuManager.MenuType.PRODUCT, bundle, false);		
		}
	};

	/**
	 * OnSlideProgressListener 구현 
	 */
	@Override
	public void slideProgress(boolean isStart, float progress,
			Item selectItem, Item effectItem, boolean isLeft) {
		// Scrolling is locked while a slide runs, so the list does not move with the drag. The
		// touch listener unlocks it on the next single-finger touch.
		mIsAnim = isStart;
		listView.setScrollable(!mIsAnim);
	}

	/**
	 * OnSlideItemClickListener 구현 
	 */
	@Override
	public void onItemClickListener(Item item) {
		// PRODUCT and PRODUCT_CELL items open the product screen by idx; every other type follows
		// its own link. Nothing happens while sharing.
		if(isShowShare){
			return;
		}else {
			switch(item.type){
				case PRODUCT:
				case PRODUCT_CELL:
	                Bundle bundle = new Bundle();
	                bundle.putString("product_idx", item.idx);
	                ((MainActivity)getActivity()).setFragment(MenuManager.MenuType.PRODUCT, bundle, false);
	                break;
				default:
					item.link.showLink(((MainActivity)getActivity()));		
						
			}
		}
	}

	/**
	 * OnSlideItemClickListener 구현 
	 */
	@Override
	public void onItemLongClickListener(View view, Item item) {
		// Only PRODUCT items can be hearted by long press. Other types are ignored, and so is a
		// heart whose request is still waiting: it would be the same, and both replies would flip it.
		if(isShowShare || item.type != Item.Type.PRODUCT || mHeartViews.containsValue(view)){
			return;
		}else {
			// The heart fields are set before the sign-in check, so they stay set even when the
			// sign-in screen opens instead.
			mHeartItem = item;
			mHeartView = view;
			mHeartItemProduct = null;

			// When the stored member setting is empty, the sign-in screen opens and no heart
			// request is sent.
			String memberId = UserSetting.getUserSetting(getActivity(), "MemberCookie");
			if("".equals(memberId)){
				Bundle bundle = new Bundle();
				bundle.putInt("login_type", 0);
				((MainActivity)getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, bundle, false);
			}else{
		        // The selected state picks the endpoint: a selected heart is removed, any other is
		        // added. The price comes from the item's product cell, or 0 when there is none.
		        SetHeartLoader setHeartLoader = new SetHeartLoader(getActivity(), 
		        	view.isSelected() ? "mypage/removeheart.asp" : "mypage/addheart.asp", 
		        	item.idx,
		        	item.title,
		        	0,
                    item.productCell != null ? item.productCell.getPrice() : 0, 
		        	ShopSubFragment.this);
		        // Only the item map gets an entry, so the reply takes the mHeartItem path.
		        mHeartViews.put(setHeartLoader, view);
		        mHeartItems.put(setHeartLoader, item);
		        setHeartLoader.start();
			}
		}
    }

	/**
	 * Requests the next page when the last row comes into view and more remain. For example, 10
	 * products plus the spacer and footer rows make 12, so first 5 plus 7 visible equals 12 and
	 * starts the request. Other scrolls record whether the list is at its bottom, and when
	 * scrolling stops there, DragUtil resets the header and buttons.
	 */
	private class ShopSubListOnScrollListener implements AbsListView.OnScrollListener {
        boolean isListViewBottom = false;

        @Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                if(isListViewBottom && mDragUtil != null){
                    mDragUtil.resetTopView(headerArea, viewBottomButtons);
                }                
            }
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (totalItemCount > 0 && (firstVisibleItem+ visibleItemCount) == totalItemCount && !isLast) {
                if (!mIsLoadingMore) {
                    mIsLoadingMore = true;

                    ProductListLoader productListLoader = new ProductListLoader(getActivity(), 
                            mSelectedMenu.list.get(mSelectedGroupIndex).idx, 
                            mSelectedSort, 
                            mSelectedBrand, 
                            mNextIdx, 
                            ShopSubFragment.this);
                    mListLoader = productListLoader;
                    productListLoader.start();
                }
            }else{
                // Not updated while the paging branch is taken, so it keeps its last value until a
                // scroll takes this branch.
                isListViewBottom = (totalItemCount == (firstVisibleItem + visibleItemCount)) ? true : false;
            }
		}
	};

    /**
     * Sets the share flag at once so item taps are ignored, then opens the share screen after 10
     * ms with the status share data. Its return clears the flag in onActivityResult.
     */
    private DragUtil.OnDragShareListener mShareListener = new DragUtil.OnDragShareListener() {
        @Override
        public void onDragShare() {
            isShowShare = true;

	        Handler timerHandler = new Handler();
	        timerHandler.postDelayed(new Runnable() {
	            public void run() {
                    Util.prepareStartShareActivity(getActivity());

	                Intent intent = new Intent(getActivity(), ShareActivity.class);
	                intent.putExtra("share", mStatus.share);
	                intent.putExtra("type", 0);
	                ShopSubFragment.this.startActivityForResult(intent, REQUEST_SHARE);
	            }
	        }, 10);
        }
    };    

	/**
	 * Hands the tapped data to Util.moveToLink with the host activity.
	 */
	public void onItemClick(View view, Object data){
		Util.moveToLink((MainActivity)getActivity(), data);
	}	

	@Override
	public void onHeartClick(View heartView, Object data) {
		String memberId = UserSetting.getUserSetting(getActivity(), "MemberCookie");
		// When the stored member setting is empty, the sign-in screen opens before the data type
		// is checked.
		if("".equals(memberId)){
			Bundle bundle = new Bundle();
			bundle.putInt("login_type", 0);
			((MainActivity)getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, bundle, false);
		}else{			
			if(!(data instanceof ProductCell)){
				DebugLog.error("Unexpacted data");
				return;
			}
			
			ProductCell procutCell = (ProductCell)data;
			if(mHeartViews.containsValue(heartView)){
				return;
			}
			
			mHeartView = heartView;
			mHeartItemProduct = procutCell;
			mHeartItem = null;
			
			
			// As with long presses, a selected heart calls the remove endpoint and any other calls
			// the add endpoint.
			String action = "mypage/addheart.asp";
			if(mHeartView.isSelected()){
				action = "mypage/removeheart.asp";
			}
	
	        SetHeartLoader setHeartLoader = new SetHeartLoader(getActivity(), 
	    		action, 
	    		procutCell.id,
	    		procutCell.title,
	        	0,
	        	procutCell.getPrice(),
	        	ShopSubFragment.this);
	        mHeartViews.put(setHeartLoader, heartView);
	        mHeartProducts.put(setHeartLoader, procutCell);
	        setHeartLoader.start();			
		}	 
	}

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the fragment is shown again, the header and buttons are reset after 500 ms. Hearts
        // are synced from the application-wide map keyed by item idx: PRODUCT items take a stored
        // value when there is one, and MERGED_PRODUCT_CELL items pass the map to setCellHearts.
        if(!hidden){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(null != mDragUtil)
                    mDragUtil.resetTopView(headerArea, viewBottomButtons);
                }
            }, 500L);

            HashMap<String, Boolean> mapProductHearts = Shop29CMApplication.mapProductHearts;

            if(mShopMainAdapter != null){
                int itemTotal = mShopMainAdapter.getCount();
                for(int scrollIndex = 0; scrollIndex < itemTotal; scrollIndex++){
                    Item item = mShopMainAdapter.getItem(scrollIndex);
                    if(item.type == Item.Type.PRODUCT && mapProductHearts.get(item.idx) != null){
                        item.myHeart = mapProductHearts.get(item.idx);
                    }else if(item.type == Item.Type.MERGED_PRODUCT_CELL){
                        item.setCellHearts(mapProductHearts);
                    }
                }

                mShopMainAdapter.notifyDataSetChanged();
            }
        }
    }
	
    /**
     * Jumps to the top only once an adapter exists; it does not reload.
     */
    public void onRefresh(){
        if(mShopMainAdapter != null){
            listView.setSelection(0);
        }
    }
    
    @Override
    public void onDestroy() {
		// The list view is released before the fragment's own teardown.
		Util.releaseView(listView);
    	super.onDestroy();
    }
}
