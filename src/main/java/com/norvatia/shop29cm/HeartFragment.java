/*
 * Shows the hearted products or brands in one list, with one tab for each entry of
 * mStatus.heartGroup. onCreateView builds the list with two footers and, half a second later, asks
 * HeartListLoader for the first page of the selected group. onScroll then asks for further pages
 * from mNextIdx until isLast. Every loader reports to OnLoadFinishListener, which runs on the UI
 * thread and, by the loader's type, fills or appends to the product or brand adapter, flips one
 * heart, or empties a list. Heart taps keep each waiting SetHeartLoader in three maps keyed by
 * loader, and onHiddenChanged copies heart states from the application's maps back into the rows.
 */
package com.norvatia.shop29cm;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.activity.ProductCellAdapter;
import com.norvatia.shop29cm.activity.common.BaseActivity;
import com.norvatia.shop29cm.data.Brand;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.data.Status;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HeartListLoader;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.RemoveAllHeartLoader;
import com.norvatia.shop29cm.net.SetHeartLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.SubMenuTabLayout;

import java.util.HashMap;

public class HeartFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener, CommonItemClickListener, AbsListView.OnScrollListener, BrandListAdapter.OnBrandItemClickListener {
	/**
	 * Argument key for the tab index to open with; when there are no arguments, mSelectedGroup
	 * stays 0, the first group.
	 */
	public final static String BUNLDE_SELECTED_INDEX = "index";
	private ImageButton btnBack;
	private ImageButton btnMenu;
	private TextView tvTitle;
	
	private SubMenuTabLayout menuTabLayout;
	private TextView tvBottomRemoveAll;
	
	private ListView listView;
	private TextView tvNoItemMessage;
	
	private ProductCellAdapter mProductAdapter;
	private BrandListAdapter mBrandListAdapter;
	private ImageView imgContentsLoading;
	
	private View viewBottomLoading;
	private ImageView imgLoading;
	
	private Status mStatus;
	
	/**
	 * Paging cursor taken from the last HeartListLoader reply and sent with the next page request;
	 * isLast, set from the same reply, stops onScroll from asking again.
	 */
	private int mNextIdx;
	private boolean isLast;
	/**
	 * Guards onScroll so only one next-page request is in flight. It is cleared on the UI thread
	 * when OnLoadFinishListener handles a HeartListLoader result.
	 */
	private boolean mIsLoadingMore = false;
	/**
	 * Index into mStatus.heartGroup and the selected tab position. The group's idx, which the
	 * loaders send, tells products ("0") from brands.
	 */
	private int mSelectedGroup;
	/**
	 * The heart view of a SetHeartLoader, together with the matching selectedBrandItem or
	 * selectedProductItem; each reply takes back its own from the maps below.
	 */
	private View viewHeart = null;
	private Brand selectedBrandItem;
	private ProductCell selectedProductItem;
	/**
	 * The view, and the brand or product, of each heart request still waiting for its reply, so
	 * each reply updates its own heart when another one is tapped in between.
	 */
	private final HashMap<HttpLoader, View> mHeartViews = new HashMap<HttpLoader, View>();
	private final HashMap<HttpLoader, Brand> mHeartBrands = new HashMap<HttpLoader, Brand>();
	private final HashMap<HttpLoader, ProductCell> mHeartItems = new HashMap<HttpLoader, ProductCell>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_heart, container, false);

		if (getArguments() != null) {
			// The index goes straight into mStatus.heartGroup.get below and is not range-checked,
			// so it must be below the group count.
			mSelectedGroup = getArguments().getInt(BUNLDE_SELECTED_INDEX);
		}
		
		// The host must be MainActivity, since the status, back, menu and navigation calls all
		// cast to it.
		mStatus = ((MainActivity) getActivity()).getStatus();
		
		new CommonHeader((RelativeLayout) v.findViewById(R.id.view_common_header));
		
		btnBack = (ImageButton) v.findViewById(R.id.btn_back);
		btnMenu = (ImageButton) v.findViewById(R.id.btn_menu);
		tvTitle = (TextView) v.findViewById(R.id.tv_title);

		menuTabLayout = (SubMenuTabLayout) v.findViewById(R.id.view_common_tab_menu);
		
		listView = (ListView) v.findViewById(R.id.listview);
		tvNoItemMessage = (TextView) v.findViewById(R.id.tv_heart_no_item);
		
		// This footer is added before the loading footer, so it sits above the spinner at the list
		// end; it stays hidden until a reply shows items.
		View viewRemoveAll = inflater.inflate(R.layout.view_item_heart_delete_all, null);
		tvBottomRemoveAll = (TextView) viewRemoveAll.findViewById(R.id.tv_item_delete_all);
		tvBottomRemoveAll.setVisibility(View.GONE);
		listView.addFooterView(viewRemoveAll);
		
		imgContentsLoading = (ImageView) v.findViewById(R.id.img_sb_loading);
		((AnimationDrawable) imgContentsLoading.getBackground()).start();
		
		viewBottomLoading = inflater.inflate(R.layout.view_common_more_loading, null);
		// Bottom padding equal to the bottom tab height keeps the paging spinner clear of the
		// bottom tab bar.
		viewBottomLoading.setPadding(0, 0, 0, (int) getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height));
		imgLoading = (ImageView) viewBottomLoading.findViewById(R.id.img_common_loading);
		((AnimationDrawable) imgLoading.getBackground()).start();
		listView.addFooterView(viewBottomLoading);
		
		tvTitle.setText(R.string.tv_heart_title);

		btnBack.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		tvBottomRemoveAll.setOnClickListener(this);
		listView.setOnScrollListener(this);

		Typeface medium = AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Medium.otf");
		Typeface mediumKR = AssetTypeface.getInit().getTypeface(getActivity(), "fonts/NanumBarunGothic.ttf");
		Typeface light = AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Light.otf");
		tvTitle.setTypeface(medium);
		tvNoItemMessage.setTypeface(light);
		tvBottomRemoveAll.setTypeface(mediumKR);
		
		menuTabLayout.setItems(mStatus.heartGroup, mSelectedGroup);
		menuTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}
			
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The tab position is used directly as the index into mStatus.heartGroup, so the
				// tabs and the groups must be in the same order.
				mSelectedGroup = tab.getPosition();
				refreshContents();
			}
			
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	
		
		// The first page is requested after 500 ms; the getActivity check drops the request if the
		// fragment was detached in the meantime.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (getActivity() == null) return;
				HeartListLoader heartLoader = new HeartListLoader(getActivity(), mStatus.heartGroup.get(mSelectedGroup).idx, HeartFragment.this);
				heartLoader.start();
			}
		}, 500);
		
		return v;
	}
	
	/**
	 * Hides the list behind the loading image, empties both adapters and requests page one of the
	 * selected group; mNextIdx and isLast are set again from that reply.
	 */
	public void refreshContents() {
		listView.setVisibility(View.GONE);
		imgContentsLoading.setVisibility(View.VISIBLE);
		((AnimationDrawable) imgContentsLoading.getBackground()).start();
		Util.releaseView(listView);
		// The adapters are emptied rather than dropped; the result handler later sets an adapter
		// on the list again when it finds getCount() == 0, which is how the list switches between
		// the product and brand adapters.
		if (mProductAdapter != null) mProductAdapter.removeAll();
		if (mBrandListAdapter != null) mBrandListAdapter.removeAll();
		imgContentsLoading.setVisibility(View.VISIBLE);
		((AnimationDrawable) imgContentsLoading.getBackground()).start();
		HeartListLoader heartLoader = new HeartListLoader(getActivity(), mStatus.heartGroup.get(mSelectedGroup).idx, HeartFragment.this);
		heartLoader.start();
	}

	@Override
	public void onClick(View view) {
		if (btnBack == view) {
			((MainActivity) getActivity()).onBackPressed();
		} else if (btnMenu == view) {
			((MainActivity) getActivity()).changeMenuState();
		} else if (tvBottomRemoveAll == view) {
			// The request is sent only from the alert's confirm listener; the rows themselves are
			// emptied later, when the reply arrives.
			Util.showCommonAlert(getActivity(), getString(R.string.alert_search_keyword_remove_all), true, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					imgContentsLoading.setVisibility(View.VISIBLE);
					((AnimationDrawable) imgContentsLoading.getBackground()).start();
					// The group's idx is passed as the group. The result handler compares it with 0
					// and 1 to decide which adapter to empty.
					RemoveAllHeartLoader removeAllHeartLoader = new RemoveAllHeartLoader(getActivity(), Integer.parseInt(mStatus.heartGroup.get(mSelectedGroup).idx), HeartFragment.this);
					removeAllHeartLoader.start();
				}
			});
		}
	}

	@Override
	public void OnLoadFinishListener(final HttpLoader loader, final HttpLoader.APIStatus result, final boolean parseResult) {
		try {
			Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			if (activity instanceof BaseActivity) {
				if (((BaseActivity) activity).isFinishingDestroyed()) {
					return;
				}
			}
			
			if (activity.isFinishing()) {
				return;
			}
			
			// The Runnable clears mIsLoadingMore when it handles a HeartListLoader result, so no
			// other page load starts before then.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loader instanceof HeartListLoader) {
						// A reply for a tab no longer selected is dropped.
						if (!mStatus.heartGroup.get(mSelectedGroup).idx.equals(((HeartListLoader) loader).mGroup)) {
							return;
						}
						mIsLoadingMore = false;
					}
					if (loader instanceof SetHeartLoader) {
						// Takes back the view and item that this reply's request was sent with;
						// this runs before the success checks, so a failed reply also frees the
						// view for a new tap.
						viewHeart = mHeartViews.remove(loader);
						selectedBrandItem = mHeartBrands.remove(loader);
						selectedProductItem = mHeartItems.remove(loader);
					}
					// The full-screen loading image is hidden on any reply, whether it succeeded
					// or failed.
					if (imgContentsLoading.getVisibility() == View.VISIBLE) {
						imgContentsLoading.setVisibility(View.GONE);
						((AnimationDrawable) imgContentsLoading.getBackground()).stop();
					}
					if (!parseResult) {
						Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
					} else if (result.resultType != HttpLoader.ResultType.OK) {
						Util.showCommonAlert(getActivity(), result.faileMesssage, false, null);
					} else {
						if (loader instanceof HeartListLoader) {
							HeartListLoader heartListLoader = (HeartListLoader) loader;

							mNextIdx = heartListLoader.nextIdx;
							isLast = heartListLoader.isLast;
							
							// While more pages exist, the remove-all footer is hidden and the
							// spinner is shown; on the last page the spinner is hidden, and the
							// item count below decides the remove-all footer.
							if (isLast) {
								((AnimationDrawable) imgLoading.getBackground()).stop();
								imgLoading.setVisibility(View.GONE);
							} else {
								tvBottomRemoveAll.setVisibility(View.GONE);
								imgLoading.setVisibility(View.VISIBLE);
								((AnimationDrawable) imgLoading.getBackground()).start();
							}
							
							// A non-null products array marks a product reply; any other reply is
							// handled as brands.
							if (heartListLoader.products != null) { // 상품
								// Example: a first reply with zero products and no adapter yet
								// keeps remove-all hidden and creates no adapter, and the check
								// below then shows the no-item message.
								if (heartListLoader.products.length == 0 && mProductAdapter == null) {
									tvBottomRemoveAll.setVisibility(View.GONE);
								} else {
									tvBottomRemoveAll.setVisibility(View.VISIBLE);
									
									tvNoItemMessage.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
									if (mProductAdapter == null) {
										mProductAdapter = new ProductCellAdapter(getActivity(), heartListLoader.products, HeartFragment.this);
										listView.setAdapter(mProductAdapter);
									} else {
										// An adapter emptied by refreshContents may no longer be
										// the list's adapter, because the other tab may have set
										// its own, so it is set again before appending.
										if (mProductAdapter.getCount() == 0) {
											listView.setAdapter(mProductAdapter);
										}
										mProductAdapter.addProducts(heartListLoader.products);
									}
									
									if (listView.getVisibility() == View.GONE) {
										listView.setSelection(0);
										listView.setVisibility(View.VISIBLE);
									}
								}
								
								// Final visibility follows the adapter's count after appending,
								// overriding the settings above.
								if (mProductAdapter == null || mProductAdapter.getCount() == 0) {
									tvNoItemMessage.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								} else {
									tvNoItemMessage.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
								}
							} else {
								tvNoItemMessage.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								
								if (mBrandListAdapter == null) {
									mBrandListAdapter = new BrandListAdapter(getActivity(), heartListLoader.brands, HeartFragment.this);
									mBrandListAdapter.setBottomHeight(0);
									listView.setAdapter(mBrandListAdapter);
								} else {
									if (mBrandListAdapter.getCount() == 0) {
										listView.setAdapter(mBrandListAdapter);
									}
									mBrandListAdapter.addBrands(heartListLoader.brands);
								}
								
								if (listView.getVisibility() == View.GONE) {
									listView.setSelection(0);
									listView.setVisibility(View.VISIBLE);
								}
								
								// As for products, the count after appending decides between the
								// no-item message and the list, and here it also decides the
								// remove-all footer.
								if (mBrandListAdapter.getCount() == 0) {
									tvNoItemMessage.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
									tvBottomRemoveAll.setVisibility(View.GONE);
								} else {
									tvNoItemMessage.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
									tvBottomRemoveAll.setVisibility(View.VISIBLE);
								}
							}
						} else if (loader instanceof SetHeartLoader) {
							SetHeartLoader setHeartLoader = (SetHeartLoader) loader;
							
							// Group 0 is a product heart and 1 is a brand heart, matching the
							// value given to each SetHeartLoader below. The heart flips only after
							// the server reports success, so a failed request leaves it as it was.
							if (setHeartLoader.group == 0) {
								boolean isMyHeart = !viewHeart.isSelected();
								viewHeart.setSelected(isMyHeart);
								
								if (viewHeart instanceof TextView) {
									TextView heartTextView = (TextView) viewHeart;
									
									try {
										// The count text may hold thousands separators: "1,234"
										// parses as 1234, becomes 1235 when hearted, and is
										// written back as "1235". Text that does not parse leaves
										// the count alone, but the selected state has already
										// flipped.
										int heartCount = Integer.valueOf(heartTextView.getText().toString().replace(",", ""));
										if (isMyHeart) {
											heartCount++;
										} else {
											heartCount--;
										}
										
										heartTextView.setText(String.valueOf(heartCount));
									} catch (Exception e) {
									}
								}
								
								// Stores the new state on the product itself as well as on the
								// view.
								selectedProductItem.isHeart = viewHeart.isSelected();
								viewHeart = null;
							} else if (1 == setHeartLoader.group) {
								boolean isMyHeart = !viewHeart.isSelected();
								viewHeart.setSelected(isMyHeart);
								
								if (viewHeart instanceof TextView) {
									TextView heartTextView = (TextView) viewHeart;
									
									try {
										int heartCount = Integer.valueOf(heartTextView.getText().toString().replace(",", ""));
										if (isMyHeart) {
											heartCount++;
										} else {
											heartCount--;
										}
										
										heartTextView.setText(String.valueOf(heartCount));
									} catch (Exception e) {
									}
								}
								selectedBrandItem.isMyHeart = viewHeart.isSelected();
								viewHeart = null;
							}
						} else if (loader instanceof RemoveAllHeartLoader) {
							RemoveAllHeartLoader removeAllHeartLoader = (RemoveAllHeartLoader) loader;
							// The group is the parsed idx sent from the remove-all confirm. Any
							// other value empties no adapter but still hides the footer and shows
							// the no-item message.
							if (removeAllHeartLoader.group == 0 && mProductAdapter != null) {
								mProductAdapter.removeAll();
							} else if (removeAllHeartLoader.group == 1 && mBrandListAdapter != null) {
								mBrandListAdapter.removeAll();
							}
							
							tvBottomRemoveAll.setVisibility(View.GONE);
							tvNoItemMessage.setVisibility(View.VISIBLE);
						}
					}	
				}

			});
		} catch (Exception e) {
		}
	}

	@Override
	public void onHeartClick(View view, Object item) {
		// An empty member cookie means no sign-in; the tap then opens sign-in with login_type 0
		// and sends no request.
		String memberId = UserSetting.getUserSetting(getActivity(), "MemberCookie");
		if ("".equals(memberId)) { // 로그인 필요함
			Bundle bundle = new Bundle();
			bundle.putInt("login_type", 0);
			((MainActivity) getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, bundle, false);
		} else {
			if (!(item instanceof ProductCell)) {
  				DebugLog.error("Unexpacted data");
  			} else {
  				ProductCell productCell = (ProductCell) item;
  				// A heart whose request is still waiting is not sent again: the request would be
  				// the same, and both replies would flip it.
  				if (mHeartViews.containsValue(view)) return;
  				viewHeart = view;
  				selectedProductItem = productCell;
  				
  				// The view's selected state picks the action: a hearted (selected) view sends the
  				// remove request, and an unselected view sends the add request.
  				String loadAction = "mypage/addheart.asp";
  				if (viewHeart.isSelected()) {
  					loadAction = "mypage/removeheart.asp";
  				}
  		
  				// Group 0 tells the reply handler that this is a product heart.
  				SetHeartLoader setHeartLoader = new SetHeartLoader(getActivity(), loadAction, productCell.id, productCell.title, 0, productCell.getPrice(), this);
  				mHeartViews.put(setHeartLoader, view);
  				mHeartItems.put(setHeartLoader, productCell);
  				setHeartLoader.start();
  			}
		}
	}

	@Override
	public void onItemClick(View view, Object item) {
		Util.moveToLink((MainActivity) getActivity(), item);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if ("0".equals(mStatus.heartGroup.get(mSelectedGroup).idx)) { // 아이템
			if (mProductAdapter != null) {
				if (mProductAdapter.getState() != scrollState && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					
				} 
			}
		} else { // 브랜드
			if (mBrandListAdapter != null) {
				if (mBrandListAdapter.getState() != scrollState && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					
				} 
			}
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Requests the next page once the last row, footers included, is visible. Example:
		// firstVisibleItem 18 plus visibleItemCount 4 equals totalItemCount 22, so a request goes
		// out with mNextIdx, and mIsLoadingMore blocks repeats until the reply.
		if (totalItemCount != 0) {
			if (firstVisibleItem + visibleItemCount == totalItemCount && !isLast && !mIsLoadingMore) {
				mIsLoadingMore = true;
				HeartListLoader heartLoader = new HeartListLoader(getActivity(), mStatus.heartGroup.get(mSelectedGroup).idx, mNextIdx, this);
				heartLoader.start();
			}
		}
	}

	@Override
	public void onBrandItemClick(BrandListAdapter.OnBrandItemClickListener.BrandActionType type, View view, Brand brand) {
		// BRAND opens the brand detail page. HEART follows the same sign-in check and request flow
		// as onHeartClick, using group 1 and brand.idx.
		switch (type) {
		case BRAND:
			Bundle bundle = new Bundle();
			bundle.putString("idx", brand.idx);
			((MainActivity) getActivity()).setFragment(MenuManager.MenuType.BRAND_DETAIL, bundle, false);
			break;
		case HEART:
			String memberId = UserSetting.getUserSetting(getActivity(), "MemberCookie");
			if ("".equals(memberId)) { // 로그인 필요함
				Bundle loginBundle = new Bundle();
				loginBundle.putInt("login_type", 0);
				((MainActivity) getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, loginBundle, false);
			} else {
	  			// break leaves the switch, so a tap on a heart whose request is still waiting is
	  			// ignored.
	  			if (mHeartViews.containsValue(view)) break;
	  			viewHeart = view;
	  			selectedBrandItem = brand;
	  			
	  			String loadAction = "mypage/addheart.asp";
	  			if (viewHeart.isSelected()) {
	  				loadAction = "mypage/removeheart.asp";
	  			}
	  		
	  			SetHeartLoader setHeartLoader = new SetHeartLoader(getActivity(), loadAction, brand.idx, brand.brandKr, 1, this);
	  			mHeartViews.put(setHeartLoader, view);
	  			mHeartBrands.put(setHeartLoader, brand);
	  			setHeartLoader.start();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs when the fragment is shown again. Hearts changed on other screens are kept in the
		// application's maps, keyed by brand idx or product id; only rows found there are
		// overwritten, and the others keep their loaded state.
		if(!hidden){
			try {
				// 찜 하기 변경된 것만 적용 되도록
				if (mBrandListAdapter != null) {
					HashMap<String, Boolean> tempbrand = Shop29CMApplication.mapBrandHearts;
					int count = mBrandListAdapter.getCount();
					for(int index = 0; index < count; index++) {
						Brand brand = mBrandListAdapter.getItem(index);
						Boolean tempBool = tempbrand.get(brand.idx);
						if(tempBool != null){
							brand.isMyHeart = tempBool;
						}
					}
					mBrandListAdapter.notifyDataSetChanged();
				}
				
				// 찜 하기 변경된 것만 적용 되도록
				if (mProductAdapter != null) {
					HashMap<String, Boolean> tempproduct = Shop29CMApplication.mapProductHearts;
					// getCount() counts rows of two; getItem(i) gives the i-th product, null past the last.
					for(int index = 0; mProductAdapter.getItem(index) != null; index++) {
						ProductCell product = mProductAdapter.getItem(index);
						Boolean tempBool = tempproduct.get(product.id);
						if(tempBool != null){
							product.isHeart = tempBool;
						}
					}
					mProductAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void onDestroy() {
		Util.releaseView(listView);
		super.onDestroy();
	}
}
