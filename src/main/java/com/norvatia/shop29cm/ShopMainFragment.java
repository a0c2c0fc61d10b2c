/*
 * Shows the product list of one shop menu, split into group tabs, and lets the user heart products
 * or open them. onCreateView reads the menu and group from the arguments and builds the header,
 * tabs and footer spinner, then starts the first page load after a short delay. onScroll asks for
 * the next page when the bottom is reached, and a tab change restarts at page 0. Every loader
 * reply comes back through OnLoadFinishListener on the UI thread, which drops list pages of a
 * group that is no longer selected. Heart requests are keyed by loader, so each reply flips only
 * the heart it was sent for.
 */
package com.norvatia.shop29cm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.data.Menu;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.data.Status;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.SetHeartLoader;
import com.norvatia.shop29cm.net.ShopMainListLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.DragUtil;
import com.norvatia.shop29cm.widget.FollowingTextView;
import com.norvatia.shop29cm.widget.LockableListView;
import com.norvatia.shop29cm.widget.SlideImageView;
import com.norvatia.shop29cm.widget.SubMenuTabLayout;

import java.util.HashMap;

public class ShopMainFragment extends BaseFragment implements HttpLoader.LoadFinishListener, SlideImageView.OnSlideProgressListener, SlideImageView.OnSlideItemClickListener,
		CommonItemClickListener, AbsListView.OnScrollListener {
	private ShopMainAdapter	mShopMainAdapter;
	private LockableListView listView;
	private TextView			tvTitle;
	private SubMenuTabLayout	menuTabLayout;
	private ImageButton			btnMenu, btnBack;
	
	public static final String	BUNDLE_SELECTED_MENU			= "menu";
	public static final String	BUNDLE_SELECTED_MENU_INDEX		= "menu_index";
	public static final String	BUNDLE_SELECTED_GROUP_INDEX		= "group_index";
	
	public static final int		REAUEST_CODE_CATEGORY			= 1001;
	private final int			REQUEST_SHARE					= 10001;															// 원터치 공유 요청
																																	// 번호
																																	
	private Status				mStatus;
	private Menu				mSelectedMenu;
	private int					mSelectedGroup;
	
	/**
	 * Start index for the next page request, taken from the last accepted list reply; zero or less
	 * means no next page is known.
	 */
	public int					mNextIdx						= 0;
	private boolean				mIsLoadingMore					= false;
	/**
	 * Idx of the group whose pages are currently wanted; list replies carrying another group idx
	 * are ignored.
	 */
	private String				groupIdx;
	/**
	 * Heart targets of the reply being handled; they are restored from the per-loader maps before
	 * a successful heart reply flips them.
	 */
	private Item				mHeartItem;
	private View				mHeartView;
	private ProductCell			mHeartItemProduct;
	/**
	 * The view, and the item or cell, of each heart request still waiting for its reply, so each
	 * reply updates its own heart when another one is tapped in between.
	 */
	private final HashMap<HttpLoader, View>			mHeartViews		= new HashMap<HttpLoader, View>();
	private final HashMap<HttpLoader, Item>			mHeartItems		= new HashMap<HttpLoader, Item>();
	private final HashMap<HttpLoader, ProductCell>	mHeartProducts	= new HashMap<HttpLoader, ProductCell>();
	private Handler				handler							= new Handler();
	private boolean				mIsAnim							= false;
	private DragUtil mDragUtil;
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop_main, container, false);
		mStatus = ((MainActivity) getActivity()).getStatus();
		isShowShare = false;
		Bundle bundle = getArguments();
		if (bundle != null) {
			mSelectedMenu = bundle.getParcelable(BUNDLE_SELECTED_MENU);
			// Without a parcelable menu, the menu index picks one from the shared status list,
			// defaulting to the first.
			if (mSelectedMenu == null)
				mSelectedMenu = mStatus.shopMenus.get(bundle.getInt(BUNDLE_SELECTED_MENU_INDEX, 0));

			mSelectedGroup = bundle.getInt(BUNDLE_SELECTED_GROUP_INDEX, 0);
		} else {
			((MainActivity) getActivity()).onBackPressed();
		}
		new CommonHeader((RelativeLayout) view.findViewById(R.id.view_common_header));

		listView = (LockableListView) view.findViewById(R.id.listview_shop_main);
		// headerArea is moved by DragUtil as the list is dragged and reset when scrolling stops at
		// the bottom.
		headerArea = (View)  view.findViewById(R.id.view_header_area);
		btnBack = (ImageButton) view.findViewById(R.id.btn_back);
		btnMenu = (ImageButton) view.findViewById(R.id.btn_menu);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		menuTabLayout = (SubMenuTabLayout) view.findViewById(R.id.view_common_tab_menu);
		imgShopMainLoading= (ImageView) view.findViewById(R.id.img_shop_main_loading);
		((AnimationDrawable) imgShopMainLoading.getBackground()).start();
		
		btnBack.setOnClickListener(onTopButtonClickListener);
		btnMenu.setOnClickListener(onTopButtonClickListener);
		tvTitle.setOnClickListener(onTopButtonClickListener);
		
		mDragUtil = new DragUtil(getActivity());
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
            public boolean onTouch(View v, MotionEvent ev) {
				// Two fingers are the share gesture, consumed here.
				if (ev.getPointerCount() > 1) {
					mDragUtil.getEventEffect(ev, mShareListener);
					return true;
				}
				// One-finger touches let DragUtil move the header area only while the list has
				// rows and is not at its end; returning false leaves normal list scrolling intact.
				if (!isListViewBottom && mShopMainAdapter != null && mShopMainAdapter.getCount() > 0) {
					listView.setScrollable(true);
					mDragUtil.setTopViewControll(ev, headerArea, null);
				}
				return false;
            }
		});
		
		tvTitle.setClickable(true);
		tvTitle.setTypeface(AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Medium.otf"));
		tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_top_arrow, 0);
		tvTitle.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.common_header_arrow_paggin));
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(onItemClickListener);
		// A blank, non-clickable header reserves common_header_with_tab_height at the top of the
		// list.
		View header = new View(getContext());
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActivity().getResources().getDimensionPixelSize(R.dimen.common_header_with_tab_height));

		header.setLayoutParams(param);
		header.setClickable(false);
		listView.addHeaderView(header);
		View viewBottomLoading = inflater.inflate(R.layout.view_common_more_loading, null);
		// The footer spinner is padded by the bottom tab height.
		viewBottomLoading.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height));
		imgLoading = (ImageView) viewBottomLoading.findViewById(R.id.img_common_loading);
		((AnimationDrawable) imgLoading.getBackground()).start();
		listView.addFooterView(viewBottomLoading);
		setDefaultInfo();

		// The first page is requested after 500 ms and skipped if the fragment has lost its
		// activity by then.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) return;
				groupIdx = mStatus.shopMainGroup.get(mSelectedGroup).idx;
				ShopMainListLoader shopMainListLoader = new ShopMainListLoader(getActivity(), mSelectedMenu.idx, groupIdx, 0, ShopMainFragment.this);
				shopMainListLoader.start();
			}
		}, 500);
		
		return view;
	}

	public void setDefaultInfo() {
		// Tabs are cleared first because this runs again when the menu changes.
		menuTabLayout.removeAllTabs();
		tvTitle.setText(mSelectedMenu.title);
		menuTabLayout.setItems(mStatus.shopMainGroup, mSelectedGroup);
		menuTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// A new tab hides the list, shows the full-page spinner, empties the adapter and
				// asks for page 0. groupIdx changes before the request, so any reply still pending
				// for the old group fails the check in OnLoadFinishListener.
				mSelectedGroup = tab.getPosition();
				Menu mMenu = mStatus.shopMainGroup.get(mSelectedGroup);
				listView.setVisibility(View.GONE);
				imgShopMainLoading.setVisibility(View.VISIBLE);
				((AnimationDrawable) imgShopMainLoading.getBackground()).start();
				Util.releaseView(listView);
				if (mShopMainAdapter != null) {
					mShopMainAdapter.removeItems();
				}
				groupIdx = mMenu.idx;
				ShopMainListLoader shopMainListLoader = new ShopMainListLoader(getActivity(), mSelectedMenu.idx, groupIdx, 0, ShopMainFragment.this);
				shopMainListLoader.start();
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

	}

	// 스크롤관련 부분------ start
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scroll events are passed on to FollowingTextView before the header logic.
		FollowingTextView.onScrollStateChangedAll(view, scrollState);

		// When scrolling stops at the bottom, the header area is reset.
		if (scrollState == SCROLL_STATE_IDLE && isListViewBottom && mDragUtil != null) {
			mDragUtil.resetTopView(headerArea, null);
		}
	}
	
	boolean isListViewBottom = false;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		FollowingTextView.onScrollAll(view, firstVisibleItem, visibleItemCount, totalItemCount);

		if (totalItemCount > 0)
			if (totalItemCount == firstVisibleItem + visibleItemCount) {
				// On the last page, or before any next index is known (mNextIdx is still 0 before
				// the first reply), reaching the bottom only marks the bottom.
				if (isLast || mNextIdx <= 0) {
					isListViewBottom = true;
					return;
				}
				
				// onScroll fires repeatedly while the bottom stays visible. This flag allows only
				// one page request at a time, and it is cleared by an accepted or failed list response
				// of the current group.
				if (!mIsLoadingMore) {
					this.mIsLoadingMore = true;
					ShopMainListLoader shopMainListLoader = new ShopMainListLoader(getActivity(), mSelectedMenu.idx, groupIdx, mNextIdx, this);
					shopMainListLoader.start();
				}
			} else {
				isListViewBottom = false;
			}
	}

	/**
	 * Set from the latest accepted list reply; it hides the footer spinner and stops further page
	 * requests.
	 */
	private boolean isLast;
	private ImageView	imgLoading;
	
	@Override
	public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean parseResult) {
		if (getActivity() == null) {
			return;

		}
		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					imgShopMainLoading.setVisibility(View.GONE);
					((AnimationDrawable)imgShopMainLoading.getBackground()).stop();
					// A failed list request of the current group clears the loading flag, so the
					// next scroll to the bottom retries. A failure of an old group's request
					// leaves the flag alone.
					if ((!parseResult || apiStatus.resultType != HttpLoader.ResultType.OK) && httpLoader instanceof ShopMainListLoader
							&& groupIdx.equals(((ShopMainListLoader) httpLoader).mGroupIdx))
						mIsLoadingMore = false;
					// Heart replies take back the view and item stored for their own loader,
					// whether they succeeded or not.
					if (httpLoader instanceof SetHeartLoader) {
						mHeartView = mHeartViews.remove(httpLoader);
						mHeartItem = mHeartItems.remove(httpLoader);
						mHeartItemProduct = mHeartProducts.remove(httpLoader);
					}
					if (!parseResult) {
						Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
					} else if (apiStatus.resultType != HttpLoader.ResultType.OK) {
						Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
					} else if (httpLoader instanceof ShopMainListLoader && apiStatus.resultType == HttpLoader.ResultType.OK) {
						mShopMainListLoader = (ShopMainListLoader) httpLoader;
						if (!groupIdx.equals(mShopMainListLoader.mGroupIdx)) {
							DebugLog.error("ShopMainFragment.OnLoadFinishListener.return cause different idx");
							return;
						}
						mIsLoadingMore = false;
						mNextIdx = mShopMainListLoader.nextIdx;
						isLast = mShopMainListLoader.isLast;
						if (mShopMainAdapter == null) {
							mShopMainAdapter = new ShopMainAdapter(getActivity(), mShopMainListLoader.items, ShopMainFragment.this, ShopMainFragment.this, ShopMainFragment.this);
							listView.setAdapter(mShopMainAdapter);
						} else {
							mShopMainAdapter.setItems(mShopMainListLoader.items);
							mShopMainAdapter.notifyDataSetChanged();
						}
						// After a tab change the list was hidden; it is shown again and scrolled
						// to the top.
						if (listView.getVisibility() == View.GONE) {
							listView.setVisibility(View.VISIBLE);
							listView.setSelection(0);
						}
						// The footer spinner runs only while more pages remain.
						if (isLast) {
							((AnimationDrawable) imgLoading.getBackground()).stop();
							imgLoading.setVisibility(View.GONE);
						} else {
							imgLoading.setVisibility(View.VISIBLE);
							((AnimationDrawable) imgLoading.getBackground()).start();
						}
					} else {
						// Reached for a successful heart reply. The new heart state is the
						// opposite of the current selection: a selected view sent a remove
						// request, so it becomes false. This state is written to the item or cell.
						boolean isMyHeart = !mHeartView.isSelected() ? true : false;
						if (mHeartItem != null)
							mHeartItem.myHeart = isMyHeart;
						else if (mHeartItemProduct != null)
							mHeartItemProduct.isHeart = !mHeartView.isSelected() ? true : false;
						mHeartView.setSelected(mHeartView.isSelected() ? false : true);
						if (mHeartView instanceof TextView) {
							TextView textView = (TextView) mHeartView;
							try {
								// Commas are stripped before parsing, so "1,234" with a new heart
								// becomes 1235, shown as "1235". Text that cannot be parsed leaves
								// the count as it is.
								int heartCount = Integer.valueOf(textView.getText().toString().replace(",", ""));
								if (isMyHeart)
									heartCount += 1;
								else
									heartCount -= 1;
								textView.setText(String.valueOf(heartCount));
							} catch (Exception e) {
							}
						}
						mHeartView = null;
					}
				}
			});
		} catch (Exception e) {
		}
	}
	
	// 스크롤관련 부분------ end
	
	// 카테고리 or 서브탭 변경 start
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The category screen returns a header menu idx and optionally a sub menu shop code. A
		// different header menu with no sub menu opens the SHOP fragment for that menu. Any sub
		// menu opens SHOP_SUB. The same menu with no sub menu does nothing.
		if (requestCode == REAUEST_CODE_CATEGORY && resultCode == Activity.RESULT_OK) {
			String headerMenuIdx = data.getStringExtra("header_menu");
			String subMenuShopCode = data.getStringExtra("sub_menu");
			Menu selectedMenuHeader = null;
			for (Menu menu : mStatus.shopMenus) {
				if (headerMenuIdx.equals(menu.idx)) {
					selectedMenuHeader = menu;
					break;
				}
			}
			if (subMenuShopCode == null && !headerMenuIdx.equals(mSelectedMenu.idx) && selectedMenuHeader != null) {
				mSelectedMenu = selectedMenuHeader;
				setDefaultInfo();
				Bundle bundle = new Bundle();
				bundle.putParcelable(BUNDLE_SELECTED_MENU, selectedMenuHeader);
				((MainActivity) getActivity()).setFragment(MenuManager.MenuType.SHOP, bundle, false);
				return;
			} else if (subMenuShopCode != null) {
				Bundle bundle = new Bundle();
				bundle.putString("header_menu_idx", headerMenuIdx);
				bundle.putString("sub_menu_shop_code", subMenuShopCode);
				((MainActivity) getActivity()).setFragment(MenuManager.MenuType.SHOP_SUB, bundle, false);
			}
			return;
		}
		// Returning from the share screen lets taps and long clicks open items again.
		if (REQUEST_SHARE == requestCode) {
			isShowShare = false;
		}
	}
	
	// 카테고리 or 서브탭 변경 end
	// 원터치 공유 start
	
	@Override
	public void slideProgress(boolean isAnim, float percent, Item item, Item nextItem, boolean isLeft) {
		// The list cannot scroll while a slide image is animating.
		mIsAnim = isAnim;
		listView.setScrollable(!mIsAnim);
	}

	private boolean isShowShare = false;
	
	@Override
	public void onItemClickListener(Item item) {
		// Item taps are ignored while the share gesture is active. Product types open the product
		// page; every other type follows its own link.
		if (!isShowShare && item != null) {
			switch (item.type) {
				case PRODUCT:
				case PRODUCT_CELL:
					Bundle bundle = new Bundle();
					bundle.putString("product_idx", item.idx);
					((MainActivity) getActivity()).setFragment(MenuManager.MenuType.PRODUCT, bundle, false);
					break;
				default:
					item.link.showLink((MainActivity) getActivity());
					break;
			}
		}
	}
	
	@Override
	public void onHeartClick(View v, Object o) {
				String memberCookie = UserSetting.getUserSetting(getActivity(), "MemberCookie");
				// An empty member cookie means no login, so the sign-in screen opens instead of
				// sending a request.
				if ("".equals(memberCookie)) {
					Bundle bundle = new Bundle();
					bundle.putInt("login_type", 0);
					((MainActivity) getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, bundle, false);
				} else {
					// Only ProductCell data can be hearted from this callback.
					if(!(o instanceof ProductCell)){
						DebugLog.error("Unexpacted data");
						return;
					}
					ProductCell productItem = (ProductCell) o;
					// A heart whose request is still waiting is not sent again: the request would
					// be the same, and both replies would flip it.
					if (mHeartViews.containsValue(v))
						return;
					mHeartView = v;
					mHeartItemProduct = productItem;
					mHeartItem = null;
					// The current selection picks the endpoint: a selected heart is removed, an
					// unselected one is added.
					String link = "mypage/addheart.asp";
					if (mHeartView.isSelected())
						link = "mypage/removeheart.asp";
					SetHeartLoader setHeartLoader = new SetHeartLoader(getActivity(), link, productItem.id, productItem.title, 0, productItem.getPrice(), ShopMainFragment.this);
					mHeartViews.put(setHeartLoader, v);
					mHeartProducts.put(setHeartLoader, productItem);
					setHeartLoader.start();
				}
	}

	@Override
	public void onItemClick(View v,Object o) {
		Util.moveToLink((MainActivity)getActivity(),o);
		
	}
	
	@Override
	public void onItemLongClickListener(View heartView, Item item) {
		// A long click toggles the heart only on PRODUCT items, only while sharing is not active,
		// and not again while that heart's request is still waiting.
		if (!isShowShare && item.type == Item.Type.PRODUCT && !mHeartViews.containsValue(heartView)) {
			// The heart targets are set before the login check, so they are set even when sign-in
			// opens instead.
			this.mHeartItem = item;
			this.mHeartView = heartView;
			this.mHeartItemProduct = null;
			String memberCookie = UserSetting.getUserSetting(getActivity(), "MemberCookie");
			if ("".equals(memberCookie)) {
				Bundle bundle = new Bundle();
				bundle.putInt("login_type", 0);
				((MainActivity) getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, bundle, false);
			} else {
				// Items without a product cell send a price of 0.
				SetHeartLoader setHeartLoader = new SetHeartLoader(getActivity(), heartView.isSelected() ? "mypage/removeheart.asp" : "mypage/addheart.asp", item.idx, item.title, 0,
						item.productCell != null ? item.productCell.getPrice() : 0, this);
				mHeartViews.put(setHeartLoader, heartView);
				mHeartItems.put(setHeartLoader, item);
				setHeartLoader.start();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// When the fragment is shown again, the header is reset after 500 ms and every
			// product's heart is updated from the app-wide map. A product idx with no entry in the
			// map keeps its current state.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (mDragUtil != null)
						mDragUtil.resetTopView(headerArea, null);
				}
			}, 500);
			// the list may not be loaded yet
			if (mShopMainAdapter == null)
				return;
			HashMap<String, Boolean> mapProductHearts = Shop29CMApplication.mapProductHearts;
			int size = mShopMainAdapter.getCount();
			for (int i = 0; i < size; i++) {
				Item item = mShopMainAdapter.getItem(i);
				if (item.type == Item.Type.PRODUCT || item.type == Item.Type.PRODUCT_CELL) {
					Boolean myHeart = mapProductHearts.get(item.idx);
					if (myHeart != null)
						item.myHeart = myHeart;
				}
				if (item.type == Item.Type.MERGED_PRODUCT_CELL)
					item.setCellHearts(mapProductHearts);
			}
			mShopMainAdapter.notifyDataSetChanged();
		}
	}

	public View.OnClickListener onTopButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The title opens the category picker with the current menu idx; its result arrives in
			// onActivityResult under REAUEST_CODE_CATEGORY.
			if (tvTitle == v) {
				Intent intent = new Intent(getActivity(), ShopCategoryActivity.class);
				intent.putExtra("status", mStatus);
				intent.putExtra("header_menu", mSelectedMenu.idx);
				startActivityForResult(intent, REAUEST_CODE_CATEGORY);
				
			} else if (btnBack == v) {
				((MainActivity) getActivity()).onBackPressed();
			} else if (btnMenu == v) {
				((MainActivity) getActivity()).changeMenuState();
			}
		}
	};

	private View headerArea;
	private ShopMainListLoader	mShopMainListLoader;
	private ImageView	imgShopMainLoading;
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> viewGroup, View arg1, int position, long id) {
			
		}
	};
	
	/**
	 * A two-finger drag sets the share flag at once, so taps are blocked, and opens the share
	 * screen 10 ms later. The flag is cleared when that screen returns under REQUEST_SHARE.
	 */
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
	
	public ShopMainAdapter.OnSelectedProductItemListener mOnSelectedProductItemListener = new ShopMainAdapter.OnSelectedProductItemListener() {
		@Override
        public void onSelectedProduct(String prodcutIdx) {
			// A product chosen through the adapter opens its product page unless sharing is
			// active.
			if (!isShowShare) {
				Bundle bundle = new Bundle();
				bundle.putString("product_idx", prodcutIdx);
				((MainActivity) getActivity()).setFragment(MenuManager.MenuType.PRODUCT, bundle, false);
			}
		}
	};
	
	
	/**
	 * Scrolls back to the top, but only once a list adapter exists.
	 */
	public void onRefresh() {
		if (mShopMainAdapter != null) {
			listView.setSelection(0);
		}
	};
	
	@Override
	public void onDestroy() {
		// The fragment's views are released before the framework tears down the fragment.
		Util.releaseView((ViewGroup) getView());
		super.onDestroy();
	}
}
