/*
 * Shows a tabbed screen where the group whose idx is "0" lists the user's coupons and every other
 * group lists products, both loaded from the server a page at a time. onCreateView builds the
 * views and starts the first CouponListLoader after a 500 ms delay. Tab changes and a successful
 * return from CouponAddActivity go through refreshContents, which empties both adapters and
 * reloads. Every loader reports to OnLoadFinishListener, which moves to the UI thread, drops
 * replies for a group that is no longer selected, stores the paging state and fills or creates the
 * matching adapter. onScroll asks for the next page when the last row comes into view, and heart
 * taps send SetHeartLoader requests whose replies flip the tapped view.
 */
package com.norvatia.shop29cm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Coupon;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.data.Status;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.CouponListLoader;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.SetHeartLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.SubMenuTabLayout;

import java.util.HashMap;

public class CouponFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener,
		CommonItemClickListener, CouponListExpandableAdapter.OnCouponItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Bundle key for the tab position to open on; when there are no arguments mSelectedGroup stays
	 * 0.
	 */
	public static final String BUNLDE_SELECTED_INDEX = "index";

	/**
	 * Matched in onActivityResult so the list reloads only after CouponAddActivity reports
	 * RESULT_OK.
	 */
	private final int REQUEST_CODE_ADD_COUPON = 1000;

	// 상단바
	private ImageButton btnBack, btnMenu;
	private TextView tvTitle;

	// 컨텐츠 로딩중
	private ImageView imgContentsLoading;
	private ImageView imgLoading;

	// 탭
	private SubMenuTabLayout menuTabLayout;

	// 쿠폰 뷰
	private View tvTabCouponAddArea;
	private TextView tvTabCouponAdd;

	// 쿠폰 없음 문구
	private TextView tvNoItemMessage;

	// 상품 리스트
	private ExpandableListView listView;

	// 어댑터
	private CouponListExpandableAdapter mCouponAdapter;
	private CouponProductListExpandableAdapter mProductAdapter;

	/**
	 * Shared with MainActivity; its couponGroup list supplies the tab items and, through
	 * mSelectedGroup, the group idx sent with every list request.
	 */
	private Status mStatus;

	/**
	 * Index into mStatus.couponGroup for the current tab; list replies whose group differs from
	 * this entry's idx are ignored.
	 */
	private int mSelectedGroup;
	/**
	 * Paging cursor from the last accepted list reply, sent with the next page request from
	 * onScroll.
	 */
	private int mNextIdx;

	private View viewBottomLoading;
	/**
	 * Taken from each accepted reply; while true the footer spinner stays hidden and onScroll
	 * requests no further pages.
	 */
	private boolean isLast = false;

	/**
	 * The heart view and item that the reply now being handled applies to; both are reloaded from
	 * the maps before a heart reply is applied.
	 */
	private View viewHeart;
	private Item selectedProductItem;
	/**
	 * The view and item of each heart request still waiting for its reply, so each reply updates
	 * its own heart when another one is tapped in between.
	 */
	private final HashMap<HttpLoader, View> mHeartViews = new HashMap<HttpLoader, View>();
	private final HashMap<HttpLoader, Item> mHeartItems = new HashMap<HttpLoader, Item>();
	/**
	 * Guards against starting a second page request while one is in flight. It is cleared on the UI
	 * thread when a CouponListLoader response for the selected group is handled.
	 */
	private boolean mIsLoadingMore = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_coupon, container, false);

		if (getArguments() != null) {
			mSelectedGroup = getArguments().getInt(BUNLDE_SELECTED_INDEX);
		}

		// 상단바
		CommonHeader header = new CommonHeader((RelativeLayout) rootView.findViewById(R.id.view_common_header));
		// The hosting activity must be a MainActivity, since the shared Status and navigation
		// calls come from it.
		mStatus = ((MainActivity) getActivity()).getStatus();

		btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
		btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);
		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		listView = (ExpandableListView) rootView.findViewById(R.id.listview);

		menuTabLayout = (SubMenuTabLayout) rootView.findViewById(R.id.view_common_tab_menu);

		imgContentsLoading = (ImageView) rootView.findViewById(R.id.img_sb_loading);
		((AnimationDrawable) imgContentsLoading.getBackground()).start();

		// The footer is inflated without a parent and added before any adapter is set, so it sits
		// below every row and its visibility marks whether more pages remain.
		viewBottomLoading = inflater.inflate(R.layout.view_common_more_loading, null);
		imgLoading = (ImageView) viewBottomLoading.findViewById(R.id.img_common_loading);
		((AnimationDrawable) imgLoading.getBackground()).start();

		// 푸터뷰 등록
		listView.addFooterView(viewBottomLoading);

		// 쿠폰 추가뷰
		tvTabCouponAddArea = rootView.findViewById(R.id.tv_coupon_add_area);
		tvTabCouponAdd = (TextView) rootView.findViewById(R.id.tv_coupon_add);
		tvNoItemMessage = (TextView) rootView.findViewById(R.id.tv_coupon_no_item);

		tvTitle.setText(R.string.tv_coupon_title);
		// The message stays hidden until a coupon reply turns out empty; tapping it selects the
		// second tab through onClick.
		tvNoItemMessage.setText(Html.fromHtml("<font color=\"#222222\">사용 가능한 쿠폰이 없습니다.<br/>"
				+ "다양한 할인혜택, </font><font color=\"#3474ED\"><u>쿠폰상품</u></font><font color=\"#222222"
				+ "\">을 만나보세요.</font>"));
		tvNoItemMessage.setOnClickListener(this);

		listView.setGroupIndicator(null);
		// The listener consumes group clicks, so rows cannot be collapsed and stay as expanded
		// below.
		listView.setOnGroupClickListener(onGroupClickListener);
		listView.setOnScrollListener(this);

		btnBack.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		tvTabCouponAdd.setOnClickListener(this);

		Typeface campton = AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Medium.otf");
		Typeface nanumR = AssetTypeface.getInit().getTypeface(getActivity(), "fonts/NanumBarunGothic.ttf");

		tvTitle.setTypeface(campton);
		tvTabCouponAdd.setTypeface(nanumR);
		tvNoItemMessage.setTypeface(nanumR);

		menuTabLayout.setItems(mStatus.couponGroup, mSelectedGroup);
		menuTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				mSelectedGroup = tab.getPosition();
				refreshContents();
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		// The add-coupon bar is shown only for the coupon group, whose idx is "0".
		if ("0".equals(mStatus.couponGroup.get(mSelectedGroup).idx)) {
			tvTabCouponAddArea.setVisibility(View.VISIBLE);
		} else {
			tvTabCouponAddArea.setVisibility(View.GONE);
		}

		// 리스트 가져오기
		Handler handler = new Handler();
		// The first request starts 500 ms later; the activity check stops it from running once the
		// fragment has been detached.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) return;
				CouponListLoader loader = new CouponListLoader(getActivity(),
						mStatus.couponGroup.get(mSelectedGroup).idx, CouponFragment.this);
				loader.start();
			}
		}, 500);

		return rootView;
	}

	/**
	 * Hides the list and shows the full-screen spinner, then requests the first page of the
	 * selected group. Both adapters are emptied so the next reply finds getGroupCount() of 0 and
	 * attaches its adapter to the list again.
	 */
	public void refreshContents() {
		listView.setVisibility(View.GONE);
		imgContentsLoading.setVisibility(View.VISIBLE);
		((AnimationDrawable) imgContentsLoading.getBackground()).start();

		if ("0".equals(mStatus.couponGroup.get(mSelectedGroup).idx)) {
			tvTabCouponAddArea.setVisibility(View.VISIBLE);
		} else {
			tvTabCouponAddArea.setVisibility(View.GONE);
			// For product groups the empty message is hidden here; for the coupon group the reply
			// decides whether it shows.
			tvNoItemMessage.setVisibility(View.GONE);
		}

		if (mCouponAdapter != null) {
			mCouponAdapter.removeAll();
		}

		if (mProductAdapter != null) {
			mProductAdapter.removeAll();
		}

		CouponListLoader loader = new CouponListLoader(getActivity(), mStatus.couponGroup.get(mSelectedGroup).idx,
				CouponFragment.this);
		loader.start();
	}

	@Override
	public void onClick(View v) {
		if (btnBack == v) {
			((MainActivity) getActivity()).onBackPressed();
		} else if (btnMenu == v) {
			((MainActivity) getActivity()).changeMenuState();
		} else if (tvTabCouponAdd == v) {
			// The result comes back in onActivityResult under this request code.
			startActivityForResult(new Intent(getActivity(), CouponAddActivity.class), REQUEST_CODE_ADD_COUPON);
		} else if (tvNoItemMessage == v) {
			// Tab 1 is the group that the empty-coupon message points to.
			menuTabLayout.getTabAt(1).select();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_ADD_COUPON && resultCode == Activity.RESULT_OK) {
			refreshContents();
		}
	}

	// 그룹 클릭으로 접히지 않도록 막음
	private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			return true;
		}
	};

	/*******************************************
	 * load contents finish : START
	 ******************************************/
	@Override
	public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus,
			final boolean parseResult) {
		// Exceptions thrown while posting are caught and dropped, so a reply arriving after
		// teardown does nothing.
		try {
			if (getActivity() == null) {
				return;
			}

			// UI updates are posted to the main thread. mIsLoadingMore is reset inside this runnable.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (httpLoader instanceof CouponListLoader) {
						// Responses for a group other than the selected tab are dropped.
						if (!mStatus.couponGroup.get(mSelectedGroup).idx.equals(((CouponListLoader) httpLoader).mGroup)) {
							return;
						}
						// Only an accepted list reply frees onScroll to ask for another page.
						mIsLoadingMore = false;
					} else if (httpLoader instanceof SetHeartLoader) {
						// Taking the pair out by loader means each reply updates its own heart
						// even if another heart was tapped in the meantime.
						viewHeart = mHeartViews.remove(httpLoader);
						selectedProductItem = mHeartItems.remove(httpLoader);
					}
					// The full-screen spinner shown on load or refresh disappears on the first
					// reply of any kind.
					if (imgContentsLoading.getVisibility() == View.VISIBLE) {
						imgContentsLoading.setVisibility(View.GONE);
						((AnimationDrawable) imgContentsLoading.getBackground()).stop();
					}

					// A reply that could not be parsed gets a generic error; a parsed reply with a
					// non-OK result shows the server's own message.
					if (!parseResult) {
						Util.showCommonAlert(CouponFragment.this.getActivity(),
								CouponFragment.this.getString(R.string.error_server_json), false, null);
					} else {
						if (apiStatus.resultType != HttpLoader.ResultType.OK) {
							Util.showCommonAlert(CouponFragment.this.getActivity(), apiStatus.faileMesssage, false,
									null);
						} else {
							if (httpLoader instanceof CouponListLoader) {
								final CouponListLoader loader = (CouponListLoader) httpLoader;

								// Paging state comes from the latest response for the selected
								// group.
								mNextIdx = loader.nextIdx;
								isLast = loader.isLast;

								if (isLast) {
									((AnimationDrawable) imgLoading.getBackground()).stop();
									imgLoading.setVisibility(View.GONE);
								} else {
									imgLoading.setVisibility(View.VISIBLE);
									((AnimationDrawable) imgLoading.getBackground()).start();
								}

								// The reply's group picks the adapter: "0" fills the coupon list,
								// any other group fills the product list.
								if ("0".equals(loader.mGroup)) {

									if (loader.coupons != null) {
										// An empty first reply with no adapter yet shows the
										// no-coupon message; once mCouponAdapter exists, even an
										// empty page keeps the list shown.
										if (loader.coupons.length != 0 || mCouponAdapter != null) {
											tvNoItemMessage.setVisibility(View.GONE);
											listView.setVisibility(View.VISIBLE);

											if (mCouponAdapter == null) {
												mCouponAdapter = new CouponListExpandableAdapter(getActivity(),
														loader.coupons, CouponFragment.this);
												listView.setAdapter(mCouponAdapter);
											} else {
												// After refreshContents emptied the adapter it has
												// no groups, so it is attached to the list again
												// before the new page is added.
												if (mCouponAdapter.getGroupCount() == 0) {
													listView.setAdapter(mCouponAdapter);
												}
												mCouponAdapter.addItems(loader.coupons);
											}

											int groupCount = mCouponAdapter.getGroupCount();

											// Every group is expanded here because group clicks
											// are consumed and could not expand them.
											for (int i = 0; i < groupCount; i++) {
												listView.expandGroup(i);
											}

											if (listView.getVisibility() == View.GONE) {
												listView.setSelection(0);
												listView.setVisibility(View.VISIBLE);
											}
										} else {
											tvNoItemMessage.setVisibility(View.VISIBLE);
											listView.setVisibility(View.GONE);
										}
									} else {
										tvNoItemMessage.setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
									}
								} else {
									// The first product reply creates the adapter; later ones
									// append the recent and best products to it.
									if (mProductAdapter == null) {
										mProductAdapter = new CouponProductListExpandableAdapter(getActivity(),
												loader.recentProducts, loader.bestProducts, CouponFragment.this);
										listView.setAdapter(mProductAdapter);
									} else {
										if (mProductAdapter.getGroupCount() == 0) {
											listView.setAdapter(mProductAdapter);
										}
										mProductAdapter.addItems(loader.recentProducts, loader.bestProducts);
									}

									tvNoItemMessage.setVisibility(View.GONE);

									// After a refresh hid the list, it returns to the first row
									// before being shown.
									if (listView.getVisibility() == View.GONE) {
										listView.setSelection(0);
										listView.setVisibility(View.VISIBLE);
									}

									int groupCount = mProductAdapter.getGroupCount();

									for (int i = 0; i < groupCount; i++) {
										listView.expandGroup(i);
									}
								}
							} else if (httpLoader instanceof SetHeartLoader) {
								SetHeartLoader loader = (SetHeartLoader) httpLoader;

								// Only requests sent with group 0, as onHeartClick sends them,
								// flip the heart.
								if (loader.group == 0) {
									// The heart is toggled locally, not read from the reply; the
									// item's myHeart and its productCell's isHeart copy the new
									// state so rebound rows show the same heart.
									CouponFragment.this.viewHeart.setSelected(!CouponFragment.this.viewHeart
											.isSelected());

									CouponFragment.this.selectedProductItem.myHeart = CouponFragment.this.viewHeart
											.isSelected();
									if (CouponFragment.this.selectedProductItem.productCell != null) {
										CouponFragment.this.selectedProductItem.productCell.isHeart = CouponFragment.this.viewHeart.isSelected();
									}

									CouponFragment.this.viewHeart = null;
								}
							}
						}
					}
				}
			});
		} catch (Exception e) {

		}
	}

	/*******************************************
	 * load contents finish : END
	 ******************************************/

	/*******************************************
	 * click on item : START
	 ******************************************/
	@Override
	public void onHeartClick(View view, Object data) {
		// The merged product cells hand their ProductCell: it is taken as the item holding it.
		if (data instanceof ProductCell) {
			// The cell is wrapped in a new Item whose idx and title come from the cell, so the
			// request below gets the id, title and price it needs.
			Item cellItem = new Item();
			cellItem.productCell = (ProductCell) data;
			cellItem.idx = cellItem.productCell.id;
			cellItem.title = cellItem.productCell.title;
			data = cellItem;
		}
		if (data instanceof Item) {
			Item item = (Item) data;

			String memberCookie = UserSetting.getUserSetting(getActivity(), "MemberCookie");

			// An empty member cookie is taken as signed out, and the sign-in screen opens with
			// login_type 0 instead of sending a request.
			if ("".equals(memberCookie)) {
				Bundle bundle = new Bundle();
				bundle.putInt("login_type", 0);
				((MainActivity) getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, bundle, false);
			} else if (!mHeartViews.containsValue(view)) {
				// A heart whose request is still waiting is not sent again: the request would be
				// the same, and both replies would flip it.
				viewHeart = view;
				selectedProductItem = item;

				// The endpoint follows the heart's current state: a selected heart sends the
				// remove request, an unselected one the add request.
				String url = "mypage/addheart.asp";

				if (viewHeart.isSelected()) {
					url = "mypage/removeheart.asp";
				}

				// The price comes from the product cell when there is one, otherwise 0; group 0 is
				// what makes the reply toggle the view.
				SetHeartLoader heartLoader = new SetHeartLoader(getActivity(), url, item.idx, item.title, 0,
						(item.productCell != null ? item.productCell.getPrice() : 0), this);
				// Both maps are keyed by the loader, so the reply handler finds this view and item
				// again when it removes them.
				mHeartViews.put(heartLoader, view);
				mHeartItems.put(heartLoader, item);
				heartLoader.start();
			}
		}
	}

	@Override
	public void onItemClick(View view, Object data) {
		Util.moveToLink((MainActivity) getActivity(), data);
	}

	@Override
	public void onCouponItemClick(int pos, Coupon coupon) {
		Bundle bundle = new Bundle();
		// The detail screen receives the coupon's idx under the key "idx".
		bundle.putString("idx", coupon.idx);
		((MainActivity) getActivity()).setFragment(MenuManager.MenuType.MY_COUPON_DETAIL, bundle, false);
	}

	/*******************************************
	 * click on item : END
	 ******************************************/
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mProductAdapter != null) {
			if (mSelectedGroup != 0 && mProductAdapter.getState() != scrollState) {

			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 10 plus visibleItemCount 5 equals totalItemCount 15, footer
		// included, so the last row is in view and one page request starts unless isLast is set or
		// a request is already running.
		if (totalItemCount > 0) {
			int lastVisiblePos = firstVisibleItem + visibleItemCount;
			if (lastVisiblePos == totalItemCount && !isLast && !mIsLoadingMore) {
				mIsLoadingMore = true;
				DebugLog.data(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> mIsLoadingMore    " + mIsLoadingMore);
				CouponListLoader loader = new CouponListLoader(getActivity(),
						mStatus.couponGroup.get(mSelectedGroup).idx, mNextIdx, CouponFragment.this);
				loader.start();
			}
		}
	}
}
