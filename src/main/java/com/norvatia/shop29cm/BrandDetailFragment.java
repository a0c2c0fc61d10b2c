/*
 * Shows one brand's page: a product list under a brand header, and an about page, with bottom
 * buttons to switch between them. After a delayed brand request, replies from the brand, next-page
 * and heart loaders all return to OnLoadFinishListener, which runs on the UI thread and branches
 * by loader type. Scrolling to the list's end requests the next page with the cursor from the last
 * reply, guarded by a loading flag. Heart taps for the brand or a product send add or remove
 * requests keyed by loader, and the heart views change only when the reply succeeds. A multi-touch
 * drag opens the share screen; returning from it re-enables product hearts.
 */
package com.norvatia.shop29cm;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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

import com.norvatia.shop29cm.activity.ProductCellAdapter;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.data.Share;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.BrandLoader;
import com.norvatia.shop29cm.net.BrandProductListMoreLoader;
import com.norvatia.shop29cm.net.GoogleAnalytics29Manager;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.SetHeartLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.DragUtil;
import com.norvatia.shop29cm.widget.LockableListView;
import com.norvatia.shop29cm.widget.LockableScrollView;
import com.norvatia.shop29cm.widget.TextImageView;

import java.util.HashMap;

/**
 * Acts as its own click, load-result, list-scroll and product-cell listener, so every loader and
 * view here reports back to this one instance.
 */
public class BrandDetailFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener, AbsListView.OnScrollListener
	, CommonItemClickListener {
	
	/**
	 * 브랜드 고유번호
	 * */
	public final static String BUNDLE_BRAND_IDX = "idx";
	
	/**
	 * Selects which pane setGroup shows; STORY only marks its button and swaps no pane, and
	 * setBottomMenu hides the story button.
	 */
	public enum Group {
		/** 샵 **/
		SHOP,
		/** 스토리 **/
		STORY,
		/** 브랜드 정보 **/
		BRAND_INFO
	}
	
	/**
	 * Read from the arguments under BUNDLE_BRAND_IDX and null without them. It is sent with the
	 * brand, next-page and brand-heart requests, and is the key into the shared brand heart map.
	 */
	public String mBrandIdx;
	
	private ImageButton btnBack;
	private ImageButton btnMenu;
	private TextView tvTitle;
	
	private LinearLayout viewBottom;
	private ImageButton btnShop;
	private ImageButton btnStory;
	private ImageButton btnAboutUS;
	private ImageView imgBar;
	
	private LockableListView listView;
	private LockableScrollView scrollViewInfo;
	private View viewBottomLoading;
	private ImageView imgBrandLoading;
	private ImageView imgLoading;
	
	private TextImageView imgBrandInfo;
	private TextView tvBrandNameEn;
	private TextView tvBrandNameKr;
	private TextView tvBrandNameDesc;
	private TextView tvBrandNameURL;
	private ImageButton btnHeart;
	private TextView tvHeartBrandInfo;
	
	private TextImageView imgBrandHeader;
	private TextView tvBrandHeader;
	private ImageButton btnBrandHeart;
	private TextView tvHeart;
	
	private View viewTitle;
	
	/**
	 * Created by the first successful brand reply; until then onScroll starts no paging and
	 * onHiddenChanged skips the product sync.
	 */
	private ProductCellAdapter mAdapter;
	
	public Group mGroup;
	
	/**
	 * Request code for ShareActivity; its result clears mIsShowShare.
	 */
	private final int REQUEST_SHARE = 10001;
	
	/**
	 * Paging cursor taken from each brand or next-page reply and passed to the next
	 * BrandProductListMoreLoader; isLast stops paging and hides the footer spinner.
	 */
	public int mNextIdx;
	public boolean isLast;
	private Share mShare;
	
	/**
	 * 브랜드 상세 소개 페이지 URL
	 * */
	private String mBrandURL;
	
	private String mBrandTitle;
	
	/**
	 * True from the start of a next-page request until its reply, so repeated onScroll calls at
	 * the bottom send only one request.
	 */
	private boolean mIsLoadingMore = false;
	/**
	 * Set when the share screen opens and cleared by its result; while set, product heart taps are
	 * ignored.
	 */
	private boolean mIsShowShare = false;
	
	/**
	 * The heart view whose reply is being handled; the result handler sets it from mHeartViews and
	 * clears it after use.
	 */
	private View viewHeart;
	private ProductCell mSelectedProductItem;
	/**
	 * The view and product of each heart request still waiting for its reply, so each reply
	 * updates its own heart when another one is tapped in between. A brand request has no product.
	 */
	private final HashMap<HttpLoader, View> mHeartViews = new HashMap<HttpLoader, View>();
	private final HashMap<HttpLoader, ProductCell> mHeartItems = new HashMap<HttpLoader, ProductCell>();
	
	private DragUtil mDragUtil;
	
	/**
	 * Last seen answer to whether the list's end is on screen; when the list stops scrolling
	 * there, the title and bottom bars are reset.
	 */
	private boolean mIsListViewBottom = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_brand_detail, container, false);
		
		if(getArguments() != null) {
			mBrandIdx = getArguments().getString(BUNDLE_BRAND_IDX);
		}
		
		viewTitle = view.findViewById(R.id.view_common_title);
		btnBack = (ImageButton)view.findViewById(R.id.btn_back);
		btnMenu = (ImageButton)view.findViewById(R.id.btn_menu);
		tvTitle = (TextView)view.findViewById(R.id.tv_title);
		new CommonHeader((RelativeLayout)view.findViewById(R.id.view_common_title));
		
		viewBottom = (LinearLayout)view.findViewById(R.id.view_brand_detail_bottom);
		btnShop = (ImageButton)view.findViewById(R.id.btn_brand_detail_shop);
		btnStory = (ImageButton)view.findViewById(R.id.btn_brand_detail_story);
		btnAboutUS = (ImageButton)view.findViewById(R.id.btn_brand_detail_aboutus);
		imgBar = (ImageView)view.findViewById(R.id.img_brand_detail_bar);
		
		listView = (LockableListView)view.findViewById(R.id.listview_brand_detail_shop);
		
		imgBrandLoading = (ImageView)view.findViewById(R.id.img_sb_loading);
		((AnimationDrawable)imgBrandLoading.getBackground()).start();
		
		// Footer spinner shown under the products while more pages can load; its bottom padding
		// equals the common bottom layer height.
		viewBottomLoading = inflater.inflate(R.layout.view_common_more_loading, null);
		viewBottomLoading.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.common_bottom_optional_layer_height));
		imgLoading = (ImageView)viewBottomLoading.findViewById(R.id.img_common_loading);
		
		((AnimationDrawable)imgLoading.getBackground()).start();
		
		// Footer and header are added here, before the adapter is set in the load handler, which
		// older ListView versions require.
		listView.addFooterView(viewBottomLoading);
		
		scrollViewInfo = (LockableScrollView)view.findViewById(R.id.scroll_brand_detail_info);
		imgBrandInfo = (TextImageView)view.findViewById(R.id.img_brand_detail_info);
		tvBrandNameEn = (TextView)view.findViewById(R.id.tv_brand_detail_info_en);
		tvBrandNameKr = (TextView)view.findViewById(R.id.tv_brand_detail_info_kr);
		tvBrandNameDesc = (TextView)view.findViewById(R.id.tv_brand_detail_info_desc);
		tvBrandNameURL = (TextView)view.findViewById(R.id.tv_brand_detail_info_url);
		btnHeart = (ImageButton)view.findViewById(R.id.btn_brand_detail_heart);
		tvHeartBrandInfo = (TextView)view.findViewById(R.id.brand_header_heart);
		
		View viewBrandDetailHeader = inflater.inflate(R.layout.view_item_brand_detail_header, null);
		imgBrandHeader = (TextImageView)viewBrandDetailHeader.findViewById(R.id.img_item_brand);
		tvBrandHeader = (TextView)viewBrandDetailHeader.findViewById(R.id.tv_item_brand_header);
		btnBrandHeart = (ImageButton)viewBrandDetailHeader.findViewById(R.id.img_item_brand_heart);
		tvHeart = (TextView)viewBrandDetailHeader.findViewById(R.id.brand_header_heart);
		
		// The list header carries the brand image, English name and heart count; the brand reply
		// fills these views.
		listView.addHeaderView(viewBrandDetailHeader);
		
		listView.setOnScrollListener(this);
		
		mDragUtil = new DragUtil(getActivity());
		// Both panes share one touch listener, so drag gestures behave the same on the list and on
		// the about page.
		scrollViewInfo.setOnTouchListener(mOnDragTouchListener);
		listView.setOnTouchListener(mOnDragTouchListener);
		
		AssetTypeface assetFace = AssetTypeface.getInit();
		Typeface typefaceBold = assetFace.getTypeface(getActivity(), "fonts/Campton_Bold.otf"); 
		Typeface typefaceBoldKr = assetFace.getTypeface(getActivity(), "fonts/NanumBarunGothicBold.ttf");
		Typeface typefaceNormal= assetFace.getTypeface(getActivity(), "fonts/Campton_Medium.otf");
		Typeface typefaceNormalKr= assetFace.getTypeface(getActivity(), "fonts/NanumBarunGothic.ttf");
		
		tvTitle.setTypeface(typefaceBold);
		tvBrandNameEn.setTypeface(typefaceBold);
		tvBrandNameKr.setTypeface(typefaceBoldKr);
		tvBrandNameDesc.setTypeface(typefaceNormalKr);
		tvBrandNameURL.setTypeface(typefaceNormal);
		tvBrandHeader.setTypeface(typefaceBold);
		tvHeart.setTypeface(typefaceNormal);
		tvHeartBrandInfo.setTypeface(typefaceNormal);
		
		tvBrandNameURL.setClickable(true);
		
		btnBack.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		btnShop.setOnClickListener(this);
		btnStory.setOnClickListener(this);
		btnAboutUS.setOnClickListener(this);
		btnHeart.setOnClickListener(this);
		btnBrandHeart.setOnClickListener(this);
		tvBrandNameURL.setOnClickListener(this);
		tvHeart.setOnClickListener(this);
		tvHeartBrandInfo.setOnClickListener(this);
		
		// Hidden until the brand reply arrives, then slid in from below.
		viewBottom.setVisibility(View.GONE);
		
		// The brand request starts 500 ms after the view is created. The runnable is not
		// cancelled, so it loads nothing if the fragment has already gone (getActivity() is null).
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(getActivity() == null) return;
				BrandLoader loader = new BrandLoader(getActivity(), mBrandIdx, BrandDetailFragment.this);
				loader.start();
			}
		}, 500);
		return view;
	}
	
	/**
	 * Shows the shop and about buttons with the bar between them and hides the story button,
	 * leaving two panes to switch.
	 */
	public void setBottomMenu() {
		btnShop.setVisibility(View.VISIBLE);
		btnStory.setVisibility(View.GONE);
		btnAboutUS.setVisibility(View.VISIBLE);
		imgBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Marks only the chosen button as selected. SHOP jumps the list to its first row and shows it;
	 * BRAND_INFO scrolls the about page to its top, unlocks its scrolling and shows it instead;
	 * STORY changes the selection only.
	 */
	public void setGroup(Group group) {
		mGroup = group;
		btnShop.setSelected(false);
		btnAboutUS.setSelected(false);
		btnStory.setSelected(false);
		
		switch (mGroup) {
		case SHOP:
			btnShop.setSelected(true);
			listView.setSelection(0);
			listView.setVisibility(View.VISIBLE);
			scrollViewInfo.setVisibility(View.GONE);
			break;
		case BRAND_INFO:
			btnAboutUS.setSelected(true);
			scrollViewInfo.scrollTo(0, 0);
			scrollViewInfo.setScrollable(true);
			listView.setVisibility(View.GONE);
			scrollViewInfo.setVisibility(View.VISIBLE);
			break;
		case STORY:
			btnStory.setSelected(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Back and menu go through MainActivity, the two tab buttons call setGroup, the link text
	 * opens the about URL in the link screen, and any of the four brand heart views sends one
	 * brand heart request.
	 */
	@Override
	public void onClick(View v) {
		if(btnBack == v) {
			((MainActivity)getActivity()).onBackPressed();
		} else if(btnMenu == v) {
			((MainActivity)getActivity()).changeMenuState();
		} else if(btnShop == v) {
			setGroup(Group.SHOP);
		} else if(btnAboutUS == v) {
			setGroup(Group.BRAND_INFO);
		} else if(tvBrandNameURL == v) {
			Bundle bundle = new Bundle();
			// The URL is the about link stored from the brand reply.
			bundle.putString("url", mBrandURL);
			((MainActivity)getActivity()).setFragment(MenuManager.MenuType.LINK, bundle, false);
		} else if(btnHeart == v || btnBrandHeart == v || tvHeart == v || tvHeartBrandInfo == v) {
			// When the stored member cookie is empty, the sign-in screen opens instead of sending
			// a request.
			String memberId = UserSetting.getUserSetting(getActivity(), "MemberCookie");
			
			if("".equals(memberId)) {
				Bundle bundle = new Bundle();
				bundle.putInt("login_type", 0);
				((MainActivity)getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, bundle, false);
			} else {
				// A heart whose request is still waiting is not sent again: the request would be
				// the same, and both replies would flip it.
				if(mHeartViews.containsValue(tvHeart)) {
					return;
				}
				viewHeart = tvHeart;
				// Add or remove is decided from btnHeart's state, whichever of the four heart
				// views was tapped. viewHeart is the header's count view, whose count and state the
				// result handler reads.
				String apiType = btnHeart.isSelected() ? "mypage/removeheart.asp" : "mypage/addheart.asp";
				
				// Group 1 marks a brand request; the result handler uses it to update all four
				// brand heart views together. No product is stored for it in mHeartItems.
				SetHeartLoader hearLoader = new SetHeartLoader(getActivity(), apiType, mBrandIdx, mBrandTitle, 
						1, BrandDetailFragment.this);
				mHeartViews.put(hearLoader, viewHeart);
				hearLoader.start();
			}
		}
		
	}

	/**
	 * Handles every reply on the UI thread, and only while attached to an activity. Heart loaders
	 * are taken out of both maps first, so a failed reply still frees its view for another tap; a
	 * failed next-page reply clears mIsLoadingMore so scrolling can try again. Failures show an
	 * alert and change nothing else; exceptions thrown while posting are ignored.
	 */
	@Override
	public void OnLoadFinishListener(final HttpLoader loader, final HttpLoader.APIStatus status, final boolean result) {
		if(getActivity() != null) {
			try {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(loader instanceof SetHeartLoader) {
							viewHeart = mHeartViews.remove(loader);
							mSelectedProductItem = mHeartItems.remove(loader);
						} else if(loader instanceof BrandProductListMoreLoader
								&& (status.resultType != HttpLoader.ResultType.OK || !result)) {
							mIsLoadingMore = false;
						}
						if(status.resultType != HttpLoader.ResultType.OK) {
							Util.showCommonAlert(getActivity(), status.faileMesssage, false, null);
						} else { 
							if(!result) {
								Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
							} else {
								// Stores the share data, paging cursor, about link and Korean
								// title, fills both the about page and the list header, and shows
								// the shop pane.
								if(loader instanceof BrandLoader) {
									((AnimationDrawable)imgBrandLoading.getBackground()).stop();
									imgBrandLoading.setVisibility(View.GONE);
									
									BrandLoader brandLoader = (BrandLoader)loader;
									mShare = brandLoader.share;
									mNextIdx = brandLoader.storeNextIdx;
									isLast = brandLoader.isLast;
									
									mBrandURL = brandLoader.aboutLinkURL;
									mBrandTitle = brandLoader.brand.brandKr;
									
									tvTitle.setText(brandLoader.brand.brandKr);
									
									// Reports the brand page view with its index and Korean name.
									GoogleAnalytics29Manager.sendTrackin(MenuManager.MenuType.BRAND_DETAIL, mBrandIdx, brandLoader.brand.brandKr);
									setBottomMenu();
									viewBottom.setVisibility(View.VISIBLE);
									
									// Slide the bottom menu up from below its own height
									TranslateAnimation animation = new TranslateAnimation(
										    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
										    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
									animation.setDuration(300);
									viewBottom.startAnimation(animation);
										
									imgBrandInfo.setImage(brandLoader.aboutImageURL, brandLoader.aboutImageHeight);
									tvBrandNameEn.setText(brandLoader.brand.brandEn);
									tvBrandNameKr.setText(brandLoader.brand.brandKr);
									tvBrandNameDesc.setText(brandLoader.aboutText);
									tvBrandNameURL.setText(Html.fromHtml("<u>" + brandLoader.aboutLinkTitle + "</u>"));
									btnHeart.setSelected(brandLoader.isMyHeart);
									tvHeartBrandInfo.setSelected(brandLoader.brand.isMyHeart);
									tvHeartBrandInfo.setText(String.valueOf(brandLoader.brand.heart));
									
									imgBrandHeader.setImage(brandLoader.storeImageURL, brandLoader.storeImageHeight);
									tvBrandHeader.setText(brandLoader.brand.brandEn);
									btnBrandHeart.setSelected(brandLoader.isMyHeart);
									
									// The footer spinner runs only while more pages remain.
									if(isLast) {
										((AnimationDrawable)imgLoading.getBackground()).stop();
										imgLoading.setVisibility(View.GONE);
									} else {
										imgLoading.setVisibility(View.VISIBLE);
										((AnimationDrawable)imgLoading.getBackground()).start();
									}
									
									setGroup(Group.SHOP);
									
									
									// A later brand reply appends its products to the existing
									// adapter rather than replacing it.
									if(mAdapter == null) {
										mAdapter = new ProductCellAdapter(getActivity(), brandLoader.products, BrandDetailFragment.this);
										listView.setAdapter(mAdapter);
									} else {
										mAdapter.addProducts(brandLoader.products);
									}
									
									tvHeart.setVisibility(View.VISIBLE);
									tvHeart.setSelected(brandLoader.brand.isMyHeart);
									tvHeart.setText(String.valueOf(brandLoader.brand.heart));
								} else if(loader instanceof BrandProductListMoreLoader) {
									// Appends the next page and moves the cursor; once isLast is
									// set, onScroll sends no further requests.
									BrandProductListMoreLoader moreLoader = (BrandProductListMoreLoader)loader;
									mIsLoadingMore = false;
									mAdapter.addProducts(moreLoader.products);
									mNextIdx = moreLoader.storeNextIdx;
									isLast = moreLoader.isLast;
									
									if(isLast) {
										((AnimationDrawable)imgLoading.getBackground()).stop();
										imgLoading.setVisibility(View.GONE);
									} else {
										imgLoading.setVisibility(View.VISIBLE);
										((AnimationDrawable)imgLoading.getBackground()).start();
									}	
								} else if(loader instanceof SetHeartLoader) {
									SetHeartLoader heartLoader = (SetHeartLoader)loader;
									// The new heart state is the inverse of viewHeart's
									// current selection, because the view is not toggled until the
									// server call succeeds.
									boolean isHeart = !viewHeart.isSelected();
									int heart = 0;
									if(viewHeart instanceof TextView) {
										TextView tvTemp = (TextView)viewHeart;
										try {
											// Counts may be shown with thousands separators, so
											// commas are stripped before parsing, e.g. "1,203"
											// becomes 1203, then 1204 when adding a heart. If
											// parsing fails, heart stays 0 and 0 is written to both
											// counters.
											int temp = Integer.valueOf(tvTemp.getText().toString().replace(",", ""));
											heart = isHeart ? temp + 1 : temp - 1;
										} catch(Exception e) {
											
										}
									}
									
									// Group 1 is the brand: all four heart views take the new
									// state and both counters the new count. Example: tvHeart
									// unselected and showing 12 gives isHeart true, so all four
									// become selected and both counters show 13.
									if(1 == heartLoader.group) {
										tvHeart.setSelected(isHeart);
										tvHeartBrandInfo.setSelected(isHeart);
										btnHeart.setSelected(isHeart);
										btnBrandHeart.setSelected(isHeart);
										
										tvHeart.setText(String.valueOf(heart));
										tvHeartBrandInfo.setText(String.valueOf(heart));
										
										viewHeart = null;
									} else if(heartLoader.group == 0) {
										viewHeart.setSelected(!viewHeart.isSelected());
										mSelectedProductItem.isHeart = viewHeart.isSelected();
										
										viewHeart = null;
									}
								}
							}
						}
					}
				});
			} catch(Exception e) {
				
			}
		}
		
	}
	
	/**
	 * Only when scrolling stops with the list's end visible are the title and bottom bars reset
	 * through DragUtil.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == SCROLL_STATE_IDLE) {
			if(mIsListViewBottom && mDragUtil != null)
				mDragUtil.resetTopView(viewTitle, viewBottom);
		}
	}
	
	/**
	 * The end is reached when first visible plus visible count equals the total, header and footer
	 * included. Example: first 8, 4 visible, total 12 starts a request with mNextIdx if pages
	 * remain and products exist. In every other case it only records whether the end is visible,
	 * so after the last page the check in onScrollStateChanged can still fire.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(firstVisibleItem + visibleItemCount == totalItemCount && !isLast && mAdapter != null && mAdapter.getCount() > 0) {
			if(!mIsLoadingMore) {
				mIsLoadingMore = true;
				BrandProductListMoreLoader loader = new BrandProductListMoreLoader(
						getActivity(), mBrandIdx, mNextIdx, BrandDetailFragment.this);
						loader.start();
			}
		} else {
			mIsListViewBottom = (totalItemCount == firstVisibleItem + visibleItemCount) ? true : false;
		}
	}
	
	// Multi-touch drags open the share screen; single touch moves the title and bottom bars
	private View.OnTouchListener mOnDragTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// With more than one pointer the list is locked and the event consumed while DragUtil
			// reads the gesture; a single touch unlocks it and returns false, so normal scrolling
			// continues while the bars follow the finger.
			int touchCnt = event.getPointerCount();
			if(touchCnt > 1) {
				listView.setScrollable(false);
				mDragUtil.getEventEffect(event, mShareListener);
				return true;
			} else {
				listView.setScrollable(true);
				mDragUtil.setTopViewControll(event, viewTitle, viewBottom);
				return false;
			}
		}
	};
	
/**
 * Passed to DragUtil with multi-touch events. onDragShare sets mIsShowShare at once and starts
 * ShareActivity 10 ms later with the brand share data, title BRAND and type 1, expecting a result
 * under REQUEST_SHARE.
 */
private DragUtil.OnDragShareListener mShareListener = new DragUtil.OnDragShareListener() {
		
		@Override
		public void onDragShare() {
			mIsShowShare = true;
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Util.prepareStartShareActivity(getActivity());
					Intent intent = new Intent(getActivity(), ShareActivity.class);
					intent.putExtra("share", mShare);
					intent.putExtra("title", "BRAND");
					intent.putExtra("type", 1);
					startActivityForResult(intent, REQUEST_SHARE);
				}
			}, 10);
		}
	};

	/**
	 * Handles a heart tap on a product row. Non-product items are logged and dropped, and taps are
	 * ignored during sharing or on a view with a pending request. Otherwise add or remove follows
	 * the tapped view's own state, and both the view and the product are stored under the loader
	 * for the reply.
	 */
	@Override
	public void onHeartClick(View v, Object item) {
		if(!(item instanceof ProductCell)) {
			DebugLog.error("Unexpacted data");
			return;
		}
		
		final ProductCell product = (ProductCell)item;
		
		if(mIsShowShare) {
			return;
		}
		
		String memberId = UserSetting.getUserSetting(getActivity(), "MemberCookie");
		
		if("".equals(memberId)) {
			Bundle bundle = new Bundle();
			bundle.putInt("login_type", 0);
			((MainActivity)getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, bundle, false);
		} else {
			if(mHeartViews.containsValue(v)) {
				return;
			}
			viewHeart = v;
			mSelectedProductItem = product;
			String apiType = viewHeart.isSelected() ? "mypage/removeheart.asp" : "mypage/addheart.asp";
			
			SetHeartLoader hearLoader = new SetHeartLoader(getActivity(), apiType, product.id, product.title, 
					0, product.getPrice(), BrandDetailFragment.this);
			mHeartViews.put(hearLoader, viewHeart);
			mHeartItems.put(hearLoader, product);
			hearLoader.start();
		}
		
	}

	/**
	 * Row taps hand the item to Util.moveToLink together with MainActivity.
	 */
	@Override
	public void onItemClick(View v, Object item) {
		Util.moveToLink((MainActivity)getActivity(), item);
	}
	/**
	 * Any result for REQUEST_SHARE, whatever its result code, re-enables product heart taps.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(REQUEST_SHARE == requestCode) {
			mIsShowShare = false;
		}
	}
	
	/**
	 * When the fragment is shown again, the bars are reset after 500 ms and heart states are
	 * copied from Shop29CMApplication's maps: the brand's by mBrandIdx, each product's by its id.
	 * Brands and products missing from the maps keep their current state.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if(!hidden) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(mDragUtil != null)
						mDragUtil.resetTopView(viewTitle, viewBottom);
						
				}
			}, 500);
			
			HashMap<String, Boolean> brandHearts = Shop29CMApplication.mapBrandHearts;
			Boolean isHeart = brandHearts.get(mBrandIdx);
			
			if(isHeart != null) {
				btnHeart.setSelected(isHeart);
				btnBrandHeart.setSelected(isHeart);
				tvHeart.setSelected(isHeart);
				tvHeartBrandInfo.setSelected(isHeart);
			}
			
			if(mAdapter != null) {
				HashMap<String, Boolean> productHearts = Shop29CMApplication.mapProductHearts;
				// getCount() counts rows of two; getItem walks the products until past the last.
				for(int i=0; mAdapter.getItem(i) != null; i++) {
					ProductCell product = mAdapter.getItem(i);
					
					Boolean productHeart = productHearts.get(product.id);
					if(productHeart != null) {
						product.isHeart = productHeart;
					}
				}
				
				// Redraws the rows so the copied product states appear.
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Passes the root view to Util.releaseView before the base class's onDestroy.
	 */
	@Override
	public void onDestroy() {
		Util.releaseView((ViewGroup)getView());
		super.onDestroy();
	}
}
