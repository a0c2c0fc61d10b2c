/*
 * Shows the product list of one "new" group at a time, one tab per entry of mStatus.newGroup,
 * paging in more rows as the list is scrolled to its end and letting a header area follow the
 * finger through DragUtil. Page requests start from onCreateView after a delay, from tab selection
 * and from onScroll, and every reply, for pages and for hearts alike, comes back to
 * OnLoadFinishListener, which does its work on the UI thread. groupIdx ties replies to the current
 * tab, and mNextIdx, isLast and mIsLoadingMore drive paging. Heart taps keep their view and item
 * per loader in maps, and a reply toggles them and its count. A two-finger drag opens
 * ShareActivity, and isShowShare blocks clicks until that activity returns a result.
 */
package com.norvatia.shop29cm;

import android.annotation.SuppressLint;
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

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.data.Menu;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.data.Status;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.SetHeartLoader;
import com.norvatia.shop29cm.net.ShopNewListLoader;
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

/**
 * Implements the listener interfaces itself, so the adapter, slide images, list scrolling and
 * every loader report back to this one instance.
 */
public class ShopNewFragment extends BaseFragment implements HttpLoader.LoadFinishListener, SlideImageView.OnSlideProgressListener, SlideImageView.OnSlideItemClickListener, CommonItemClickListener, AbsListView.OnScrollListener {
	/**
	 * Bundle key for the starting tab, an index into mStatus.newGroup; when it is absent, tab 0 is
	 * used.
	 */
	public static final String BUNDLE_SELECTED_GROUP_INDEX = "group_index";
	/**
	 * Request code for ShareActivity; its result is what clears isShowShare.
	 */
	private final int REQUEST_SHARE = 10001;
	private LockableListView listView;
	private TextView tvTitle;

	private ImageButton btnBack;
	private ImageButton btnMenu;
	/**
	 * Position of the selected tab in mStatus.newGroup; it also picks the group for the first
	 * delayed load.
	 */
	private int mSelectedGroup;
	private Status mStatus;
	private ShopNewListLoader mShopNewListLoader;
	/**
	 * idx of the group on screen; any page reply whose mShopCode differs from it is dropped.
	 */
	private String groupIdx;
	private ImageView imgShopMainLoading;
	private ShopMainAdapter mShopMainAdapter;
	/**
	 * Page index from the last accepted reply; 0 or less stops paging, the same as isLast does.
	 */
	public int mNextIdx = 0;
	/**
	 * True from the start of a next-page request until its reply is handled, so repeated scroll
	 * callbacks at the list end send one request.
	 */
	private boolean mIsLoadingMore = false;
	private boolean isLast;
	private ImageView imgLoading;

	/**
	 * The heart being handled; these three fields are filled on a tap and filled again from the
	 * maps when the reply arrives.
	 */
	private ProductCell mHeartItemProduct;
	private Item mHeartItem;
	private Handler handler = new Handler();
	private View mHeartView;
	/**
	 * The view, and the item or cell, of each heart request still waiting for its reply, so each
	 * reply updates its own heart when another one is tapped in between.
	 */
	private final HashMap<HttpLoader, View> mHeartViews = new HashMap<HttpLoader, View>();
	private final HashMap<HttpLoader, Item> mHeartItems = new HashMap<HttpLoader, Item>();
	private final HashMap<HttpLoader, ProductCell> mHeartProducts = new HashMap<HttpLoader, ProductCell>();
	/**
	 * True while a slide image animates; list scrolling stays locked for that time.
	 */
	private boolean mIsAnim = false;
	private DragUtil mDragUtil;
	private View headerArea;
	/**
	 * True from the share gesture until ShareActivity returns; item clicks and long clicks are
	 * ignored meanwhile.
	 */
	private boolean isShowShare;
	private SubMenuTabLayout menuTabLayout;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_shop_main, container, false);

		// Casts to MainActivity, so this fragment only works inside that activity.
		mStatus = ((MainActivity) getActivity()).getStatus();
		isShowShare = false;
		// Bundle

		Bundle bundle = getArguments();
		if (bundle != null) {
			mSelectedGroup = bundle.getInt(BUNDLE_SELECTED_GROUP_INDEX, 0);
		}

		// header

		CommonHeader mCommonHeader = new CommonHeader((RelativeLayout) view.findViewById(R.id.view_common_header));
		listView = (LockableListView) view.findViewById(R.id.listview_shop_main);
		headerArea = view.findViewById(R.id.view_header_area);
		btnBack = (ImageButton) view.findViewById(R.id.btn_back);
		btnMenu = (ImageButton) view.findViewById(R.id.btn_menu);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		menuTabLayout = (SubMenuTabLayout) view.findViewById(R.id.view_common_tab_menu);

		// This centre spinner runs until the first reply of any kind arrives.
		imgShopMainLoading = (ImageView) view.findViewById(R.id.img_shop_main_loading);
		((AnimationDrawable) imgShopMainLoading.getBackground()).start();

		// set common button & data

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
				// Only while not at the list bottom and with rows loaded, scrolling is unlocked
				// and DragUtil moves headerArea with the gesture; returning false still lets the
				// list scroll.
				if (!isListViewBottom && mShopMainAdapter != null && mShopMainAdapter.getCount() > 0) {
					listView.setScrollable(true);
					mDragUtil.setTopViewControll(ev, headerArea, null);
				}
				return false;
			}
		});

		tvTitle.setTypeface(AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Medium.otf"));
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(onItemClickListener);
		// Blank header row as tall as the header with tabs, so the first real row begins below
		// headerArea.
		View headerView = new View(getContext());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getActivity().getResources().getDimensionPixelSize(R.dimen.common_header_with_tab_height));
		headerView.setLayoutParams(params);
		headerView.setClickable(false);
		listView.addHeaderView(headerView);

		// Footer spinner, padded by the bottom tab height; the reply hides it once isLast is
		// reported.
		View viewBottomLoading = inflater.inflate(R.layout.view_common_more_loading, null);
		viewBottomLoading.setPadding(0, 0, 0, (int) getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height));
		imgLoading = (ImageView) viewBottomLoading.findViewById(R.id.img_common_loading);
		((AnimationDrawable) imgLoading.getBackground()).start();
		listView.addFooterView(viewBottomLoading);

		// Adapter
		setDefaultInfo();
		// The first page of the selected group is requested 500 ms later; the null check skips it
		// if the fragment has been detached by then. A bundle index of 2, for example, loads
		// newGroup.get(2).idx from index 0.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (getActivity() == null) return;

				int selectedGroup = mSelectedGroup;
				groupIdx = mStatus.newGroup.get(selectedGroup).idx;

				// This local shadows the field; the field is only set from an accepted reply.
				ShopNewListLoader mShopNewListLoader = new ShopNewListLoader(getActivity(), groupIdx, 0, ShopNewFragment.this);
				mShopNewListLoader.start();
			}
		}, 500);

		return view;
	}

	/**
	 * Rebuilds the tabs from mStatus.newGroup with mSelectedGroup marked, so menuTabLayout and
	 * mStatus must already be set.
	 */
	public void setDefaultInfo() {
		menuTabLayout.removeAllTabs();
		tvTitle.setText(getString(R.string.menu_new));
		menuTabLayout.setItems(mStatus.newGroup, mSelectedGroup);
		// A tab change hides the list, shows the centre spinner, empties the adapter and requests
		// page 0 of the new group; mNextIdx and isLast keep their old values until that reply sets
		// them.
		menuTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				mSelectedGroup = tab.getPosition();
				Menu mMenu = mStatus.newGroup.get(mSelectedGroup);
				listView.setVisibility(View.GONE);
				imgShopMainLoading.setVisibility(View.VISIBLE);
				((AnimationDrawable) imgShopMainLoading.getBackground()).start();
				Util.releaseView(listView);
				if (mShopMainAdapter != null) {
					mShopMainAdapter.removeItems();
				}
				groupIdx = mMenu.idx;
				ShopNewListLoader mShopNewListLoader = new ShopNewListLoader(getActivity(), groupIdx, 0, ShopNewFragment.this);
				mShopNewListLoader.start();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		FollowingTextView.onScrollStateChangedAll(view, scrollState);
		// Once the list settles at its end, the header goes back to its default place.
		if (scrollState == SCROLL_STATE_IDLE && isListViewBottom && mDragUtil != null) {
			mDragUtil.resetTopView(headerArea, null);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		FollowingTextView.onScrollAll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (totalItemCount > 0) {
			// The count includes the spacer header and footer rows; with 22 rows, 15 first visible
			// and 7 visible, 15 + 7 = 22 means the end is reached.
			if (totalItemCount == firstVisibleItem + visibleItemCount) {

				// At the list end, paging stops when the loader reported the last page or gave no
				// positive next index; otherwise one request is started and further scroll
				// callbacks are ignored until mIsLoadingMore is reset on an accepted or failed
				// response for the current group.
				if (isLast || mNextIdx <= 0) {
					// Being at the bottom also stops the touch listener from dragging the header.
					isListViewBottom = true;
				} else {
					if (!mIsLoadingMore) {
						mIsLoadingMore = true;
						ShopNewListLoader mShopNewListLoader = new ShopNewListLoader(getActivity(), groupIdx, mNextIdx, this);
						mShopNewListLoader.start();
					}
				}
			} else {
				isListViewBottom = false;
			}
		}
	}

	@Override
	public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean isParserComplete) {

		// Replies arrive from the loader; once the fragment is detached, they are dropped.
		if (getActivity() == null) {
			return;
		}
		try {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The centre spinner is hidden on every reply, including heart replies.
					imgShopMainLoading.setVisibility(View.GONE);
					((AnimationDrawable) imgShopMainLoading.getBackground()).stop();

					// A failed page reply for the current group clears the flag, so scrolling to
					// the end again retries the same mNextIdx.
					if ((!isParserComplete || apiStatus.resultType != HttpLoader.ResultType.OK) && httpLoader instanceof ShopNewListLoader
							&& groupIdx.equals(((ShopNewListLoader) httpLoader).mShopCode)) {
						mIsLoadingMore = false;
					} else if (httpLoader instanceof SetHeartLoader) {
						// The view and item come from this loader's entries, removed before the
						// error checks, so a failed heart request still lets that view be tapped
						// again.
						mHeartView = mHeartViews.remove(httpLoader);
						mHeartItem = mHeartItems.remove(httpLoader);
						mHeartItemProduct = mHeartProducts.remove(httpLoader);
					}

					// Any error ends handling after an alert; hearts and paging state stay
					// unchanged.
					if (!isParserComplete) {
						Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
						return;
					} else if (apiStatus.resultType != HttpLoader.ResultType.OK) {
						Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
						return;
					}

					if (httpLoader instanceof ShopNewListLoader && apiStatus.resultType == HttpLoader.ResultType.OK) {

						mShopNewListLoader = (ShopNewListLoader) httpLoader;

						// A reply for a group left by a tab change is discarded.
						if (!groupIdx.equals(mShopNewListLoader.mShopCode)) {
							DebugLog.error("ShopMainFragment.OnLoadFinishListener.return cause different idx");
							return;
						}
						mIsLoadingMore = false;

						mNextIdx = mShopNewListLoader.nextIdx;
						isLast = mShopNewListLoader.isLast;

						// The first accepted reply builds the adapter; later ones hand the
						// loader's items to the same adapter.
						if (mShopMainAdapter == null) {
							mShopMainAdapter = new ShopMainAdapter(getActivity(), mShopNewListLoader.items, ShopNewFragment.this, ShopNewFragment.this, ShopNewFragment.this);
							listView.setAdapter(mShopMainAdapter);
						} else {
							mShopMainAdapter.setItems(mShopNewListLoader.items);
							mShopMainAdapter.notifyDataSetChanged();
						}

						// After a tab change the list was hidden; it comes back scrolled to the
						// top.
						if (listView.getVisibility() == View.GONE) {
							listView.setVisibility(View.VISIBLE);
							listView.setSelection(0);
						}

						if (isLast) {
							((AnimationDrawable) imgLoading.getBackground()).stop();
							imgLoading.setVisibility(View.GONE);
						} else {
							imgLoading.setVisibility(View.VISIBLE);
							((AnimationDrawable) imgLoading.getBackground()).start();
						}
					} else {
						// The new heart state is the opposite of the view's selected state before
						// the toggle.
						boolean isMyHeart = false;
						if (!mHeartView.isSelected()) {
							isMyHeart = true;
						}

						// Long clicks fill mHeartItem and heart-button taps fill
						// mHeartItemProduct; the other one is null.
						if (mHeartItem != null) {
							mHeartItem.myHeart = isMyHeart;
						} else if (mHeartItemProduct != null) {

							mHeartItemProduct.isHeart = !mHeartView.isSelected();
						}

						mHeartView.setSelected(mHeartView.isSelected() ? false : true);

						if (mHeartView instanceof TextView) {
							TextView tv = (TextView) mHeartView;
							try {
								// Commas are removed before parsing and not put back; "1,203"
								// unselected becomes "1204". Text that does not parse is left
								// unchanged.
								int count = Integer.valueOf(tv.getText().toString().replace(",", ""));
								if (isMyHeart) {
									count += 1;
								} else {
									count -= 1;
								}
								tv.setText(String.valueOf(count));
							} catch (Exception e) {

							}
						}

						mHeartView = null;
					}
				}
			});
		} catch (Exception e) {
			return;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The share flow is over, so clicks work again.
		if (REQUEST_SHARE == requestCode) {
			isShowShare = false;
		}
	}

	@Override
	public void slideProgress(boolean isAnim, float percent, Item currentItem, Item effectItem, boolean isDirectionLeft) {
		mIsAnim = isAnim;
		listView.setScrollable(!mIsAnim);
	}

	/**
	 * Set by onScroll; read by the touch listener and by the idle-scroll handler.
	 */
	boolean isListViewBottom = false;

	@Override
	public void onItemClickListener(Item item) {
		if (isShowShare || null == item)
			return;

		// Product rows open the product page by idx; any other type follows its own link.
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

	@Override
	public void onHeartClick(View view, Object item) {

		// An empty cookie means no login, so the user is sent to sign-in instead of a request
		// being made.
		String memberCookie = UserSetting.getUserSetting(getActivity(), "MemberCookie");

		if ("".equals(memberCookie)) {
			Bundle mBundle = new Bundle();
			mBundle.putInt("login_type", 0);
			((MainActivity) getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, mBundle, false);
		} else if (item instanceof ProductCell) {

			// A heart whose request is still waiting is not sent again: the request would be the
			// same, and both replies would flip it.
			if (mHeartViews.containsValue(view)) {
				return;
			}
			ProductCell mCurrentItem = (ProductCell) item;
			mHeartView = view;
			mHeartItemProduct = mCurrentItem;
			mHeartItem = null;

			// A selected heart calls the remove endpoint; an unselected one calls add.
			String url = "mypage/addheart.asp";
			if (mHeartView.isSelected()) {
				url = "mypage/removeheart.asp";
			}

			SetHeartLoader mSetHeartLoader = new SetHeartLoader(getActivity(), url, mCurrentItem.id, mCurrentItem.title, 0, mCurrentItem.getPrice(), this);
			// Registered before start, so the reply can look up this view and cell even if another
			// heart is tapped meanwhile.
			mHeartViews.put(mSetHeartLoader, view);
			mHeartProducts.put(mSetHeartLoader, mCurrentItem);
			mSetHeartLoader.start();
		} else {
			DebugLog.error("Unexpacted data");
		}
	}

	@Override
	public void onItemClick(final View view, Object item) {
		Util.moveToLink((MainActivity) getActivity(), item);
	}

	@Override
	public void onItemLongClickListener(View heartView, Item item) {
		if (isShowShare)
			return;

		// Only PRODUCT rows toggle their heart on a long press; other types do nothing.
		if (item.type == Item.Type.PRODUCT) {
			if (mHeartViews.containsValue(heartView)) {
				return;
			}
			mHeartItem = item;
			mHeartView = heartView;
			mHeartItemProduct = null;

			String cookie = UserSetting.getUserSetting(getActivity(), "MemberCookie");
			if ("".equals(cookie)) {
				Bundle mBundle = new Bundle();
				mBundle.putInt("login_type", 0);
				((MainActivity) getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, mBundle, false);
			} else {
				// Items without a productCell send a price of 0.
				SetHeartLoader mSetHeartLoader = new SetHeartLoader(getActivity(), heartView.isSelected() ? "mypage/removeheart.asp" : "mypage/addheart.asp", item.idx, item.title, 0, item.productCell != null ? item.productCell.getPrice() : 0, this);
				mHeartViews.put(mSetHeartLoader, heartView);
				mHeartItems.put(mSetHeartLoader, item);
				mSetHeartLoader.start();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) { // show
			// The header is reset 500 ms after the fragment is shown again.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mDragUtil != null) {
						mDragUtil.resetTopView(headerArea, null);
					}
				}
			}, 500);

			// the list may not have loaded yet
			if (mShopMainAdapter == null) {
				return;
			}

			// Shared product idx to heart map, so hearts changed on other screens show here; idx
			// values not in the map leave the row as it was.
			HashMap<String, Boolean> mapProductHearts = Shop29CMApplication.mapProductHearts;

			int count = mShopMainAdapter.getCount();
			for (int i = 0; i < count; i++) {
				Item item = mShopMainAdapter.getItem(i);
				if (item.type == Item.Type.PRODUCT || item.type == Item.Type.PRODUCT_CELL) {

					Boolean isHeart = (Boolean) mapProductHearts.get(item.idx);

					if (isHeart != null) {
						item.myHeart = isHeart;
					}
				}
				// Merged cells hold several products and update their hearts from the same map.
				if (item.type == Item.Type.MERGED_PRODUCT_CELL) {
					item.setCellHearts(mapProductHearts);
				}
			}
			mShopMainAdapter.notifyDataSetChanged();
		}
	}

	private DragUtil.OnDragShareListener mShareListener = new DragUtil.OnDragShareListener() {

		@Override
		public void onDragShare() {
			// Set before the delayed start, so a click during the gesture is ignored.
			isShowShare = true;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Util.prepareStartShareActivity(getActivity());
					Intent intent = new Intent(getActivity(), ShareActivity.class);
					// Shares mStatus.share with type 0, and the result arrives with REQUEST_SHARE.
					intent.putExtra("share", mStatus.share);
					intent.putExtra("type", 0);
					startActivityForResult(intent, REQUEST_SHARE);

				}
			}, 10);
		}
	};

	public void onRefresh() {
		// Before the first page there is no adapter, so there is nothing to scroll.
		if (mShopMainAdapter != null) {
			listView.setSelection(0);
		}
	}

	// View

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}
	};

	public View.OnClickListener onTopButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The title is also wired to this listener but matches neither branch, so clicking it
			// does nothing.
			if (btnBack == view) {
				((MainActivity) getActivity()).onBackPressed();
			} else if (btnMenu == view) {
				((MainActivity) getActivity()).changeMenuState();
			}
		}
	};

	@Override
	public void onDestroy() {

		// Releases the root view's children before the fragment is destroyed.
		Util.releaseView((ViewGroup) getView());
		super.onDestroy();
	}

}
