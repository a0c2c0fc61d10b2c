/*
 * Shows one product's detail page. On creation it reads the product index from the arguments and,
 * after a short delay, starts a product load whose result fills an expandable list, the title, the
 * heart state and the bottom buy, sold-out or adult button bar. Every network loader reports back
 * through OnLoadFinishListener, which moves to the UI thread and branches on the loader's type:
 * product detail, related-items paging, purchase options, cart add or heart toggle. Reaching the
 * list end requests the next related page with the skip and limit the last loader returned, while
 * touch and slide callbacks drive header hiding and a two-finger share gesture. The isShowShare
 * flag, set when the share screen opens and cleared in onActivityResult, blocks most taps while
 * that screen is up.
 */
package com.norvatia.shop29cm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.data.Link;
import com.norvatia.shop29cm.data.Product;
import com.norvatia.shop29cm.data.SeenProduct;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.AddCartLoader;
import com.norvatia.shop29cm.net.GoogleAnalytics29Manager;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.ProductLoader;
import com.norvatia.shop29cm.net.ProductOptionLoader;
import com.norvatia.shop29cm.net.ProductRelatedLoader;
import com.norvatia.shop29cm.net.SetHeartLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.MenuManager.MenuType;
import com.norvatia.shop29cm.util.SeenProductDatabase;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.DragUtil;
import com.norvatia.shop29cm.widget.FollowingTextView;
import com.norvatia.shop29cm.widget.LockableExpandableListView;
import com.norvatia.shop29cm.widget.SlideImageView;
import com.norvatia.shop29cm.widget.StyleBookSlideView;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unused")
public class ProductFragment extends BaseFragment implements HttpLoader.LoadFinishListener, AbsListView.OnScrollListener, SlideImageView.OnSlideProgressListener, ProductOptionAdapter.OnButtonClickListener,
		StyleBookSlideView.OnStylebookProgressListener, ProductAdapter.OnItemClickListener, Animation.AnimationListener, SlideImageView.OnSlideItemClickListener {
	/**
	 * Argument key that onCreateView reads for the product to load; onItemClickListener writes it
	 * when opening another product page.
	 */
	public static final String BUNDLE_PRODUCT_IDX = "product_idx";

	/**
	 * Its scrolling is locked and unlocked with setScrollable: slide and stylebook animations lock
	 * it, and the next single-finger touch unlocks it.
	 */
	private LockableExpandableListView listView;
	/**
	 * viewBottomBox is assigned the button bar only after a product loads or adult confirmation
	 * succeeds; it is the bottom view handed to the drag helper together with viewTitle.
	 */
	private View viewTitle,viewBottomBox;
	private View headerBlindBG;
	private TextView tvTitle;
	private RelativeLayout viewProductButtons;
	private TextView tvProductBuynow, tvProductSoldOut, tvProductAgreeAdult;
	private View  viewProductBtnDivider;
	private ImageButton btnBack, btnMenu;
	private ImageButton btnShare, mHeartView;
	private ImageView imgLoading;
	private ImageView imgProductLoading;
	private DragUtil mDragUtil;
	private ImageView imgShoppingbag;
	private CommonHeader headerView;
	/**
	 * isLoadingMore keeps a second related-items request from starting while one is running;
	 * isLast, copied from the last finished loader, says whether more pages exist.
	 */
	private boolean isLoadingMore, isLast;
	/**
	 * Paging cursor copied from each finished ProductLoader or ProductRelatedLoader and passed
	 * unchanged to the next related request, so the step between pages is set by the loader, not
	 * here.
	 */
	private int skip, limit;

	private String productIdx;
	/**
	 * Stays null until a ProductLoader succeeds; the click, scroll and result handlers below read
	 * it.
	 */
	private Product mProduct;
	private ProductAdapter mProductAdapter;
	/**
	 * Built at the end of onCreateView; isShowOptionMenu and closeOptionMenu depend on it.
	 */
	private ProductOptionAdapter mOptionAdapter;

	private Animation animButtonsVisible, animButtonsGone;

	/**
	 * The three request codes tell onActivityResult which started activity is returning.
	 */
	private final int REQUEST_CODE_COUPON = 1000;
	private final int REQUEST_CODE_ITEM_COUPON = 2000;
	private final int REQUEST_SHARE= 10001;

	/**
	 * Called by DragUtil when it detects the two-finger share gesture; the 10 ms post runs
	 * startShowShare on a later pass of the main looper instead of inside the touch callback.
	 */
	private DragUtil.OnDragShareListener mShareListener = new DragUtil.OnDragShareListener() {
		@Override
		public void onDragShare() {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startShowShare();
				}
			}, 10);
		}
	};

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_product, container, false);
		viewTitle = rootView.findViewById(R.id.view_common_title);
		headerBlindBG = rootView.findViewById(R.id.common_header_blind_bg);
		// Header background starts transparent; onScroll makes it opaque once the gallery is
		// scrolled past.
		headerBlindBG.setAlpha(0);
		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		listView = (LockableExpandableListView) rootView.findViewById(R.id.listview_product);
		// No expand arrows; together with onGroupClickListener returning true, groups cannot be
		// collapsed by tapping.
		listView.setGroupIndicator(null);
		listView.setOnGroupClickListener(onGroupClickListener);
		mDragUtil = new DragUtil(getActivity());

		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (ev.getPointerCount() > 1) { // 두 손가락을 벌리면 공유
					return mDragUtil.getEventEffect(ev, mShareListener);
				}
				// Any single-finger touch re-enables scrolling, undoing a lock left by a slide
				// animation.
				listView.setScrollable(true);
				// Header and bottom bar follow the drag only when the list is not resting at its
				// end and the product adapter already has groups.
				if(!isListViewBottom) {
					if(mProductAdapter!=null&&mProductAdapter.getGroupCount()>0) {
						mDragUtil.setTopViewControll(ev, viewTitle, viewBottomBox);
					}
				}
				// Returning false lets the list handle the touch and scroll normally.
				return false;
			}
		});

		// 리스트 하단 로딩 뷰
		View viewBottomLoading = inflater.inflate(R.layout.view_common_more_loading, null);
		int bottomTabHeight = getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height); // 하단 탭 Height 여유
		// Bottom padding equal to the bottom tab height keeps the paging spinner from sitting
		// under the tab bar.
		viewBottomLoading.setPadding(0, 0, 0, bottomTabHeight);
		imgLoading = (ImageView) viewBottomLoading.findViewById(R.id.img_common_loading);
		// Hidden until a load result shows whether more related pages exist.
		imgLoading.setVisibility(View.GONE);
		// Added before the common bottom view at the next addFooterView, so the spinner appears
		// above it.
		listView.addFooterView(viewBottomLoading);

		btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
		btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);
		
		RelativeLayout commonHeaderView = (RelativeLayout) rootView.findViewById(R.id.view_common_title);
		headerView = new CommonHeader(commonHeaderView);
		
		mHeartView = (ImageButton) rootView.findViewById(R.id.btn_product_item_heart);
		btnShare = (ImageButton) rootView.findViewById(R.id.btn_product_item_share);
		viewProductButtons = (RelativeLayout) rootView.findViewById(R.id.view_product_buttons);
		tvProductBuynow = (TextView) rootView.findViewById(R.id.tv_product_button_buy);
		tvProductSoldOut = (TextView) rootView.findViewById(R.id.tv_product_button_soldout);
		tvProductAgreeAdult = (TextView) rootView.findViewById(R.id.tv_product_button_agree_adult);
		viewProductBtnDivider = rootView.findViewById(R.id.product_purchase_divider);
		
		// 데이터 로딩중
		imgProductLoading = (ImageView) rootView.findViewById(R.id.img_sb_loading);
		((AnimationDrawable) imgProductLoading.getBackground()).start();

		imgShoppingbag = new ImageView(getActivity());
		imgShoppingbag.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		imgShoppingbag.setBackgroundResource(R.drawable.ico_shopping_bag);

		tvProductBuynow.setClickable(true);
		tvProductAgreeAdult.setClickable(true);

		View bottomView = inflater.inflate(R.layout.view_common_botttom, null);
		listView.addFooterView(bottomView);

		// 타이틀을 길게 누르면 전체 상품명을 보여준다
		tvTitle.setLongClickable(true);
		tvTitle.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Only shows the full title once the fragment is attached and a product is loaded;
				// returning true consumes the long press.
				if(getActivity()!=null) {
					if(mProduct!=null&&mProduct.productItem!=null) {
						int margin = getActivity().getResources().getDimensionPixelSize(R.dimen.common_top_tab_group_top_margin);
						Toast toast = Toast.makeText(getActivity(), mProduct.productItem.title, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, margin);
						toast.show();
					}
				}
				return true;
			}
		});

		listView.setOnScrollListener(this);
		
		btnBack.setOnClickListener(onMenuClickListener);
		btnMenu.setOnClickListener(onMenuClickListener);
		mHeartView.setOnClickListener(onMenuClickListener);
		btnShare.setOnClickListener(onMenuClickListener);
		tvProductBuynow.setOnClickListener(onMenuClickListener);
		tvProductAgreeAdult.setOnClickListener(onMenuClickListener);
		tvTitle.setTypeface(AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Medium.otf"));
		tvProductBuynow.setTypeface(AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Medium.otf"));
		tvProductSoldOut.setTypeface(AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Medium.otf"));
		tvProductAgreeAdult.setTypeface(AssetTypeface.getInit().getTypeface(getActivity(), "fonts/NanumBarunGothicBold.ttf"));

		// Animation
		animButtonsVisible = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		// Slides the button bar up from one own-height below its resting place to its normal
		// position over 300 ms.
		animButtonsVisible.setDuration(300);

		// Reverse slide, down by one own-height after a 200 ms delay; this fragment listens so
		// onAnimationEnd can hide the adult button.
		animButtonsGone = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		animButtonsGone.setStartOffset(200);
		animButtonsGone.setDuration(300);
		animButtonsGone.setAnimationListener(this);

		// 상품첫로딩
		if (getArguments() != null) {
			productIdx = getArguments().getString(BUNDLE_PRODUCT_IDX);
			// The product request starts 500 ms after the view is created; any exception while
			// building or starting it is swallowed.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						ProductLoader productLoader = new ProductLoader(getActivity(), productIdx, ProductFragment.this);
						productLoader.start();
					} catch (Exception e) {
					}
				}
			}, 500);
		}

		// Given the root view, from which the option panel is built.
		mOptionAdapter = new ProductOptionAdapter(getActivity(), rootView);
		mOptionAdapter.setOnButtonClickListener(this);
		return rootView;
	}
	
	/**
	 * Let the host ask whether the option panel is open and close it.
	 */
	public boolean isShowOptionMenu(){
		return mOptionAdapter.isShow();
	}
	public void closeOptionMenu(){
		mOptionAdapter.finishView();
	}

	private void startShowShare() {
		// Opens only when the product and its share data exist; isShowShare then blocks further
		// opens until the REQUEST_SHARE result clears it.
		if (mProduct!=null&&mProduct.share!=null&& !isShowShare) {
			isShowShare= true;

			Util.prepareStartShareActivity(getActivity());

			Intent intent = new Intent(getActivity(), ShareActivity.class);
			intent.putExtra("share", mProduct.share);
			intent.putExtra("title", "SHOP");
			intent.putExtra("type", 1); // 1:상품
			startActivityForResult(intent, REQUEST_SHARE);
		}
	}

	/**
	 * True if either stored cookie is non-empty, so a shopping-bag-only session still counts as
	 * logged in for the Buy now button.
	 */
	public boolean isLogin() { // 로그인 여부
		if (!"".equals(UserSetting.getUserSetting(getActivity(), "MemberCookie"))
				|| !"".equals(UserSetting.getUserSetting(getActivity(), "ShoppingbagCookie")))
			return true;
		return false;
	}
	/**
	 * Stricter check used for adult confirmation: only the member cookie counts.
	 */
	public boolean isLoginForAdultCheck() { // 회원 로그인 여부
			if (!"".equals(UserSetting.getUserSetting(getActivity(), "MemberCookie")))
				return true;
		return false;
	}
	/**
	 * All handling is posted to the UI thread because it touches views and adapters.
	 */
	@Override
	public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean parseResult) {
		if (getActivity() != null) {
			try {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (httpLoader instanceof ProductRelatedLoader) {
							// Cleared for every related-items result, success or failure, before
							// the status check, so paging can be asked for again.
							isLoadingMore = false;
						}
						// Success needs both a parsed response and an OK result type; everything
						// else goes to the alert branch.
						if (parseResult && apiStatus.getResultType() == HttpLoader.ResultType.OK) {
							if (httpLoader instanceof ProductLoader) { // ProductLoader
								((AnimationDrawable) imgProductLoading.getBackground()).stop();
								imgProductLoading.setVisibility(View.GONE);
								// 첫 상품 상세 로딩이 끝난 후 버튼들을 보이게 한다
								ProductLoader productLoader = (ProductLoader) httpLoader;
								mProduct = productLoader.product;
								// Paging state comes from the first product load and is then
								// advanced by each related page.
								skip = productLoader.skip;
								limit = productLoader.limit;
								isLast = productLoader.isLast;
								// 최근 상품 DB에 추가 및 업데이트 
								SeenProductDatabase seenProductDatabase = new SeenProductDatabase(getActivity());
								List<SeenProduct> seenProducts = seenProductDatabase.getSeenProducts();
								boolean isNew = true;
								// Linear scan of recently seen products by index: a match updates
								// the stored row, otherwise a new row is added, and the database
								// is closed afterwards.
								for (SeenProduct seenProduct : seenProducts) {
									if(productIdx.equals(seenProduct.idx)){
										isNew = false;
										break;
									}
								}
								seenProducts.clear();
								if(isNew){
									seenProductDatabase.addKeyword(mProduct.productItem.title, productIdx, mProduct.productItem.imagePath);	
								}else{
									seenProductDatabase.updateKeyword(mProduct.productItem.title, productIdx, mProduct.productItem.imagePath);
								}
								seenProductDatabase.close();
								
								// This fragment fills four listener roles for the adapter.
								mProductAdapter = new ProductAdapter(getActivity(), mProduct, ProductFragment.this, ProductFragment.this, ProductFragment.this,
										ProductFragment.this);
								// The button bar height is passed on so the last rows can scroll
								// clear of the bar.
								mProductAdapter.setBottomHeight(viewProductButtons.getLayoutParams().height);
								listView.setAdapter(mProductAdapter);
								// 구글 트래킹
								if(mProduct!=null&&mProduct.productItem!=null){
									GoogleAnalytics29Manager.sendTrackin(MenuType.PRODUCT, productIdx, mProduct.productItem.title);
									tvTitle.setText(mProduct.productItem.title);
									mHeartView.setSelected(mProduct.productItem.isHeart);
									if(mProduct.isOptionLoaded){
										mOptionAdapter.setOptionView(mProduct);
									}
									// Three outcomes: buyable and adult-only without stored adult
									// confirmation shows the adult button; buyable otherwise shows
									// Buy now; not buyable shows Sold out and hides the divider.
									if(mProduct.productItem.isBuyNow()){
										tvProductSoldOut.setVisibility(View.GONE);

                                        boolean isAgreeAdult = UserSetting.getUserSettingBoolean(getActivity(), "isUserAdurt", false);

										if(mProduct.productItem.isForAdult()&&!isAgreeAdult){ // 성인용이면서 성인 인증 전
											tvProductAgreeAdult.setVisibility(View.VISIBLE);
											tvProductBuynow.setVisibility(View.GONE);
											tvProductSoldOut.setVisibility(View.GONE);
										}else{
											tvProductAgreeAdult.setVisibility(View.GONE);
											tvProductBuynow.setVisibility(View.VISIBLE);
											tvProductSoldOut.setVisibility(View.GONE);
										}
									}else{
										tvProductAgreeAdult.setVisibility(View.GONE);
										tvProductBuynow.setVisibility(View.GONE);
										tvProductSoldOut.setVisibility(View.VISIBLE);
										viewProductBtnDivider.setVisibility(View.GONE);
									}
									// From here the button bar is the bottom view moved by
									// DragUtil.
									viewBottomBox = viewProductButtons;
									viewProductButtons.setVisibility(View.VISIBLE);
									viewProductButtons.startAnimation(animButtonsVisible);
									// Expands groups 0 through size-1 of enableContentsType, e.g.
									// size 4 expands groups 0 to 3; onGroupClickListener keeps
									// them open.
									int listGroupCount = mProduct.enableContentsType.size(); // 모든 그룹을 펼친다
									for (int i = 0; i < listGroupCount; i++) {
										listView.expandGroup(i);
									}

									// Spinner runs only when more related pages remain.
									if (isLast) {
										((AnimationDrawable) imgLoading.getBackground()).stop();
										imgLoading.setVisibility(View.GONE);
									} else {
										imgLoading.setVisibility(View.VISIBLE);
										((AnimationDrawable) imgLoading.getBackground()).start();
									}
								}
							} else if (httpLoader instanceof ProductRelatedLoader) {
								// 더보기 로딩 끝
								ProductRelatedLoader relatedLoader = (ProductRelatedLoader) httpLoader;
								// Advances the cursor and appends the new related items to the
								// adapter's existing list.
								skip = relatedLoader.skip;
								limit = relatedLoader.limit;
								isLast = relatedLoader.isLast;
								mProductAdapter.addRelatedItems(relatedLoader.relatedItems);
								if (isLast) {
									((AnimationDrawable) imgLoading.getBackground()).stop();
									imgLoading.setVisibility(View.GONE);
								} else {
									imgLoading.setVisibility(View.VISIBLE);
									((AnimationDrawable) imgLoading.getBackground()).start();
								}
							} else if (httpLoader instanceof ProductOptionLoader) { // ProductOptionLoader
								// Copies the option data onto the product and marks it loaded, so
								// later Buy now taps show the panel without another request.
								ProductOptionLoader optionLoader = (ProductOptionLoader) httpLoader;
								mProduct.isOptionLoaded = true;
								mProduct.isOptionMessage = optionLoader.isOptionMessage;
								mProduct.isOptionCheckMessage = optionLoader.isOptionCheckMessage;
								mProduct.defaultMessage = optionLoader.defaultMessage;
								mProduct.isOptionLimitDisplay = optionLoader.isOptionLimitDisplay;
								mProduct.options = optionLoader.options;
								mProduct.optionTitles = optionLoader.optionTitles;
								mOptionAdapter.setOptionView(mProduct);
								mOptionAdapter.show(ProductOptionAdapter.Type.BUY_NOW);
							} else if (httpLoader instanceof AddCartLoader) { // 장바구니 담기 완료
								AddCartLoader loader = (AddCartLoader) httpLoader;
								((MainActivity)getActivity()).setBottomCartCount(loader.cartCount);
								DebugLog.data(">>>>-------------------------->>>>>> headerView  " + headerView);
								headerView.startAni();
							} else if (httpLoader instanceof SetHeartLoader) {
								    // The heart view was already flipped when the request started;
								    // this branch either commits the view state to the product or
								    // flips both back.
								    if (apiStatus.resultType == HttpLoader.ResultType.OK) {
                                        mProduct.productItem.isHeart = mHeartView.isSelected();
                                    } else { // 실패시 하트 상태를 되돌린다
                                        mProduct.productItem.isHeart = !mHeartView.isSelected();
                                        mHeartView.setSelected(!mHeartView.isSelected());
                                    }
								}

						} else {
							// With a server message, only an alert is shown; without one, a
							// generic alert is shown and the page is closed through the activity's
							// back handling.
							if (apiStatus != null&&apiStatus.faileMesssage!=null) {
								Util.showCommonAlert(getActivity(), apiStatus.faileMesssage,false, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								});
							} else {
								Util.showCommonAlert(getActivity(), getResources().getString(R.string.error_server_json),false, null);
								((MainActivity) getActivity()).onBackPressed();
							}
						}
					}
				});
			} catch (Exception e) {
			}
		}
		

	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	    FollowingTextView.onScrollStateChangedAll(view, scrollState); // see FollowingTextView
	    // When scrolling stops at the list end, header and bottom bar are restored.
	    if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 스크롤이 멈출 때...
	        if(isListViewBottom) {
	            if(mDragUtil!=null)
	                mDragUtil.resetTopView(viewTitle, viewBottomBox);
	        }
	    }
	}
	/**
	 * Set in onScroll when the last row is visible and no pages remain; makes the touch handler
	 * skip header dragging.
	 */
	boolean isListViewBottom = false;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		FollowingTextView.onScrollAll(view, firstVisibleItem, visibleItemCount, totalItemCount); // see FollowingTextView
		// totalItemCount includes the two footers, so it is above zero even before the adapter is
		// set.
		if(totalItemCount>0) {
			// 타이틀, 타이틀 블라인드 처리
			if (firstVisibleItem == 0 && Math.abs(view.getChildAt(0).getY()) < mProduct.galleryHeight) {
				headerBlindBG.setAlpha(0);
				tvTitle.setVisibility(View.GONE);
			} else {
				headerBlindBG.setAlpha(1);
				tvTitle.setVisibility(View.VISIBLE);
			}
			// 마지막 리스트 도달시 
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (isLast) {
					isListViewBottom = true;
				} else {
					isListViewBottom = false;
					// isLoadingMore is cleared when a ProductRelatedLoader finishes, so a failed
					// page can be asked for again.
					if (!isLoadingMore) {  // 로딩 중 중복 로딩 방지
						isLoadingMore = true;
						// Requests the next page from the current skip and limit; the result
						// arrives in the ProductRelatedLoader branch.
						ProductRelatedLoader productRelatedLoader = new ProductRelatedLoader(getActivity(), productIdx, skip, limit, this);
						productRelatedLoader.start();
					} 
				} 
			} else {
				isListViewBottom = false;
			}
		}
	}
	@Override
	public void slideProgress(
			boolean isAnim, 
			float percent, 
			Item currentItem, 
			Item effectItem, 
			boolean isDirectionLeft) {
		// Both slide callbacks share mIsAnim and lock list scrolling while a slide animates.
		mIsAnim = isAnim;
		listView.setScrollable(!mIsAnim);
	}

	@Override
	public void onButtonClickListener(ProductOptionAdapter.Type type, final String idx, final String title, final int count, final int price, final String preCode,
			final String code,final String message) {
		// Ignored while the share screen is open; the result is handled in the AddCartLoader
		// branch.
		if(!isShowShare){
			AddCartLoader addCartLoader = new AddCartLoader(getActivity(), idx, title, count, price, code,message, this);
			addCartLoader.start();
		}
	}
	
	private boolean mIsAnim = false;
	@Override
	public void onChangeStylebookProgress(boolean isAnim) {
		mIsAnim = isAnim;
		listView.setScrollable(!mIsAnim);
	}

	/**
	 * One listener for six views, told apart by identity.
	 */
	private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (btnShare == v) {
				startShowShare();
			} else if (tvProductBuynow == v) {
                // Not logged in goes to sign-in with login_type 3; otherwise options are fetched
                // once and the panel opens from the option result, later taps open it directly.
                if (!ProductFragment.this.isLogin()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("login_type", 3);
                    ((MainActivity) getActivity()).setFragment(MenuType.SIGN_IN, bundle, false);
                } else if (!mProduct.isOptionLoaded) { // 옵션이 로딩 안되었을 때만
                    ProductOptionLoader optionLoader = new ProductOptionLoader(getActivity(), mProduct.productItem.id, ProductFragment.this);
                    optionLoader.start();
                } else {
                    mOptionAdapter.show(ProductOptionAdapter.Type.BUY_NOW);
                }
			} else if (btnBack == v) {
				((MainActivity) getActivity()).onBackPressed();
			} else if (btnMenu == v) {
				((MainActivity) getActivity()).changeMenuState();
			} else if (tvProductAgreeAdult == v) { // 로그인 안했을 때만 로그인으로 넘어갈 수 있도록 처리
				// A member login opens the adult confirmation web page through a Link; otherwise
				// sign-in opens with the default login type.
				if(isLoginForAdultCheck()) {
					Link link = new Link();
					link.menu = "web";
					link.value1 = "http://www.shop.example/app/confirm/adult.asp";
					link.showLink((MainActivity) getActivity());
				}else{
					Bundle bundle = new Bundle();
					bundle.putInt("login_type", 0); // 디폴트 로그인
					((MainActivity) getActivity()).setFragment(MenuType.SIGN_IN, bundle, false);
                }
            } else if (mHeartView == v) {
				ProductFragment.this.onHeartClick(mHeartView, null);
            }
        }
	};

    private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Consuming the click keeps every group expanded.
            return true;
        }
    };

	@Override
	public void onCouponClick(View couponView) {
		if (!isShowShare) {
			// The coupon kind comes from the view tag set by the adapter; each kind uses its own
			// request code so the result marks the right coupon.
			Product.ContentsType type = (Product.ContentsType) couponView.getTag();
			// An already downloaded product coupon only shows a notice, and an already downloaded
			// item coupon shows a guide. Every other case needs a member login before opening
			// ProductCouponActivity.
			if (type.equals(Product.ContentsType.PRODUCT) && mProduct.coupon.download) {
				Util.showCommonAlert(getActivity(),
						"\uc774\ubbf8 \ucfe0\ud3f0\uc744 \ubc1b\uc73c\uc168\uc2b5\ub2c8\ub2e4. \n\uc774\ubbf8 \ubc1b\uc73c\uc2e0 \ucfe0\ud3f0\uc73c\ub85c \uc0ac\uc6a9 \uac00\ub2a5 \uc0c1\ud488\uc5d0 \ub3d9\uc2dc\uc5d0 \uc801\uc6a9\ud558\uc2e4 \uc218 \uc788\uc2b5\ub2c8\ub2e4.",
						false, null);
			} else if (type.equals(Product.ContentsType.ITEM_COUPON) && mProduct.itemCoupon.download) {
				Util.showCommonAlert(getActivity(), getString(R.string.tv_item_coupon_guide_desc), false, null);
			} else {
				String memberId = UserSetting.getUserSetting(getActivity(), "MemberCookie");
				if ("".equals(memberId)) {
					Bundle bundle = new Bundle();
					bundle.putInt("login_type", 0);
					((MainActivity) getActivity()).setFragment(MenuType.SIGN_IN, bundle, false);
				} else {
					Intent intent = new Intent(getActivity(), ProductCouponActivity.class);
					if (type.equals(Product.ContentsType.PRODUCT)) {
						intent.putExtra("idx", mProduct.coupon.idx);
						intent.putExtra("coupon", mProduct.coupon);
						startActivityForResult(intent, REQUEST_CODE_COUPON);
					} else if (type.equals(Product.ContentsType.ITEM_COUPON)) {
						intent.putExtra("idx", mProduct.itemCoupon.couponIdx);
						intent.putExtra("coupon", mProduct.itemCoupon);
						startActivityForResult(intent, REQUEST_CODE_ITEM_COUPON);
					}
				}
			}
		}
	}

	@Override
	public void onHeartClick(View heartView, Object data) {
		if (!isShowShare) {
			// Without a member cookie this goes to sign-in instead of sending a request.
			String memberId = UserSetting.getUserSetting(getActivity(), "MemberCookie");
			if ("".equals(memberId)) {
				Bundle bundle = new Bundle();
				bundle.putInt("login_type", 0);
				((MainActivity) getActivity()).setFragment(MenuType.SIGN_IN, bundle, false);
			} else {
				// The endpoint is chosen from the current selected state: selected removes the
				// heart, unselected adds it.
				SetHeartLoader setHeartLoader = new SetHeartLoader(getActivity(),
						heartView.isSelected() ? "mypage/removeheart.asp" : "mypage/addheart.asp",
						mProduct.productItem.id, mProduct.productItem.title, 0, mProduct.productItem.getPrice(), this);
				setHeartLoader.start();
				// Flipped before the server answers; the SetHeartLoader branch keeps or reverts
				// it.
				mHeartView.setSelected(!mHeartView.isSelected());
			}
		}
	}

	@Override
	public void onItemClick(View v, Object o) {
		// Navigation for the tapped object is left to Util.moveToLink.
		Util.moveToLink((MainActivity)getActivity(), o);
	}

	@Override
	public void onButtonsClick(ProductAdapter.OnItemClickListener.ButtonType buttonType) {
		if (!isShowShare) {
			switch (buttonType) {
			// Delivery passes the delivery and AS texts; QNA and REVIEW pass the product item as a
			// Parcelable.
			case DELIVERY:
				Bundle bundle = new Bundle();
				bundle.putString("delivery", mProduct.descDelivery);
				bundle.putString("as", mProduct.descAS);
				((MainActivity) getActivity()).setFragment(MenuType.PRODUCT_DELIVERY, bundle, false);
				break;
			case QNA:
				Bundle bundle2 = new Bundle();
				bundle2.putParcelable("product_item", mProduct.productItem);
				((MainActivity) getActivity()).setFragment(MenuType.PRODUCT_QNA, bundle2, false);
				break;
			case REVIEW:
				Bundle bundle3 = new Bundle();
				bundle3.putParcelable("product_item", mProduct.productItem);
				((MainActivity) getActivity()).setFragment(MenuType.PRODUCT_REVIEW, bundle3, false);
				break;
			}
		}
	}

	@Override
	public void onLinkClick(Link link) {
		// The link decides its own destination through showLink.
		link.showLink((MainActivity)getActivity());
	}
	/**
	 * True while the share screen is open; the handlers below ignore taps while it is set.
	 */
	private boolean isShowShare= false;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(REQUEST_SHARE == requestCode) {
			// Cleared for any result code, so cancelling the share screen also unblocks the page.
			isShowShare= false;
		} else if(REQUEST_CODE_COUPON == requestCode) {
			if(resultCode == Activity.RESULT_OK) {
				// After a successful download the next coupon tap shows the already-downloaded
				// notice instead of reopening the screen.
				mProduct.coupon.download = true; //발급완료
				mProductAdapter.notifyDataSetChanged();
			}
		} else if(REQUEST_CODE_ITEM_COUPON == requestCode) {
			if(resultCode == Activity.RESULT_OK) {
				mProduct.itemCoupon.download = true; //발급완료
				mProductAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs when the page becomes visible again after being covered by another fragment.
		if(!hidden) {
			try {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mDragUtil!=null)
							mDragUtil.resetTopView(viewTitle, viewBottomBox);
						// 성인 인증 후 복귀한 경우 구매 버튼 처리
						if(Shop29CMApplication.isRefreshMenu("product")) {
							if(tvProductAgreeAdult.getVisibility()== View.VISIBLE ) { // 성인용 조건만 처리
                                boolean isAgreeAdult = UserSetting.getUserSettingBoolean(getActivity(), "isUserAdurt", false);

								if(isAgreeAdult) {
									tvProductAgreeAdult.setVisibility(View.GONE);
									tvProductBuynow.setVisibility(View.VISIBLE);
									tvProductSoldOut.setVisibility(View.GONE);
									viewProductButtons.setVisibility(View.VISIBLE);
									viewBottomBox = viewProductButtons;
								}
							}
						}
					}
				}, 500);
				// The heart state may have changed on another screen; the shared map keyed by
				// product id overrides the local value when it has an entry.
				HashMap<String,Boolean> mapProductHearts = Shop29CMApplication.mapProductHearts;
				Boolean isHeart = mapProductHearts.get(mProduct.productItem.id);
				if(isHeart!=null) {
					mProduct.productItem.isHeart = isHeart;
				}
				mProductAdapter.notifyDataSetChanged(); // 다른 메뉴에서 클릭한 하트항목 반영
			} catch (Exception e) {}
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only animButtonsGone has this listener, so only its end hides the adult button.
		tvProductAgreeAdult.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
    @Override
    public void onDestroy() {
        // The list is released before the base class tears the fragment down.
        Util.releaseView(listView);
        super.onDestroy();
    }

	@Override
	public void onItemClickListener(Item item) {
		if(!isShowShare){
			switch(item.type) {
			// A product item opens another product page with its own index; any other item type
			// follows its link.
			case PRODUCT:
				Bundle bundle3 = new Bundle();
				bundle3.putString(BUNDLE_PRODUCT_IDX, item.idx);
				((MainActivity) getActivity()).setFragment(MenuType.PRODUCT, bundle3, false);
				break;
			default:
				item.link.showLink((MainActivity)getActivity());
				break; 
			}
		}
	}

 	@Override
	public void onItemLongClickListener(View view, Item item) {
		if(!isShowShare){
			// Only product cells toggle a heart; the price comes from productCell, or 0 when it is
			// absent.
			if(item.type == Item.Type.PRODUCT_CELL) {
				String userId = UserSetting.getUserSetting(getActivity(), "MemberCookie");
				if ("".equals(userId)) {
					Bundle bundle = new Bundle();
					bundle.putInt("login_type", 0);
					((MainActivity) getActivity()).setFragment(MenuType.SIGN_IN, bundle, false);
				} else {
					SetHeartLoader setHeartLoader = new SetHeartLoader(getActivity(), 
							view.isSelected() ? "mypage/removeheart.asp" : "mypage/addheart.asp", 
									item.idx, 
									item.title, 
									0, 
									item.productCell != null ? item.productCell.getPrice() : 0,
											ProductFragment.this);
					setHeartLoader.start();
				}
			}
		}
		
	}

}
