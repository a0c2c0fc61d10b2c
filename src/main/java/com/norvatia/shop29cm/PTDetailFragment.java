/*
 * Shows a PT detail page as a list with a top title bar and PT, SHOP and LUCKY bottom tabs. Half a
 * second after the view is built, the PT tab is selected and page 0 is requested with
 * PTDetailLoader; the first successful reply builds PTDetailAdapter, and later replies hand their
 * store items to it. On the SHOP tab, reaching the list's end requests the next page using the
 * skip value from the previous reply. Heart taps from three callbacks start SetHeartLoader
 * requests that are recorded in three maps keyed by loader, and a successful reply flips the
 * matching view and item. A two-finger drag opens ShareActivity, and isShowShare blocks item taps
 * until it returns.
 */
package com.norvatia.shop29cm;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.norvatia.shop29cm.PTDetailAdapter.OnPtDetailClickListener;
import com.norvatia.shop29cm.PTDetailAdapter.OnPtDetailClickListener.PTActionType;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.data.Item.Type;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.data.Share;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.GoogleAnalytics29Manager;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.HttpLoader.APIStatus;
import com.norvatia.shop29cm.net.HttpLoader.LoadFinishListener;
import com.norvatia.shop29cm.net.HttpLoader.ResultType;
import com.norvatia.shop29cm.net.PTDetailLoader;
import com.norvatia.shop29cm.net.SetHeartLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.MenuManager.MenuType;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.DragUtil;
import com.norvatia.shop29cm.widget.LockableListView;
import com.norvatia.shop29cm.widget.SlideImageView.OnSlideItemClickListener;
import com.norvatia.shop29cm.widget.SlideImageView.OnSlideProgressListener;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * Class Description : PT Detail <br>
 */

public class PTDetailFragment extends BaseFragment
										implements OnClickListener, LoadFinishListener,
										OnPtDetailClickListener, OnSlideProgressListener, OnSlideItemClickListener, OnScrollListener {

	
	/**
	 * Argument key read into mIdx, which is passed to every PTDetailLoader and to the lucky draw
	 * bundle.
	 */
	public static final String INTENT_IDX = "idx";
	/**
	 * Passed to startActivityForResult by the share listener; onActivityResult matches it to clear
	 * isShowShare.
	 */
	private final int REQUEST_SHARE = 10001;	// Share request code
	
	/**
	 * The selected tab is handed to the adapter as its group type, and onScroll loads more pages
	 * only while it is SHOP.
	 */
	public enum GroupType { PT, SHOP, LUCKY}

	private ImageButton btnBack, btnMenu;
	private View viewTitle;
	private TextView tvTitle;
	private ImageView imgContentsLoading;
	private ImageView imgLoading;
	private LockableListView listView;
	private PTDetailAdapter mAdapter;
	
	ImageButton btnPT, btnShop, btnLucky;				// Catch Item
	View viewBottomButtons, viewBottomLine;
	
	// Loading Bottom
	private View viewBottomLoading;
	
	private String mIdx;
	/**
	 * Offset returned by the last page reply, sent with the next page request.
	 */
	private int skip;
	/**
	 * isLoadingMore is true from a page request in onScroll until any PTDetailLoader reply
	 * arrives; isLast comes from the last reply and stops further paging.
	 */
	private boolean isLoadingMore, isLast;
	/**
	 * Item of the heart request being handled; the load reply restores it from mHeartItems, and a
	 * PRODUCT tap also sets it.
	 */
	private Item mProductItem;
	private View mHeartView;
	/**
	 * Cell of the heart request being handled; a reply for an item request restores it as null,
	 * because that request has no entry in mHeartCells.
	 */
	private ProductCell selectedProductItem;
	/**
	 * The view, and the item or cell, of each heart request still waiting for its reply, so each
	 * reply updates its own heart when another one is tapped in between.
	 */
	private final HashMap<HttpLoader, View> mHeartViews = new HashMap<HttpLoader, View>();
	private final HashMap<HttpLoader, Item> mHeartItems = new HashMap<HttpLoader, Item>();
	private final HashMap<HttpLoader, ProductCell> mHeartCells = new HashMap<HttpLoader, ProductCell>();
	/**
	 * Moves the bottom buttons up from one of their own heights below into place over 300 ms; it
	 * plays only when the first reply has isNow set.
	 */
	private Animation animBottomVisible;		// 버튼 올라오는 에니메이션
	private DragUtil mDragUtil;
	private Share mShare;
	
	/**
	 * Null until the delayed start runs setBottomGroup(PT).
	 */
	private GroupType mSelectedBottomTab;		// 하단 버튼 상태 -PT, SHOP, LUCKY DRAW
	/**
	 * Set by the drag-share listener and cleared only by onActivityResult with REQUEST_SHARE;
	 * while set, the click, heart and long-click callbacks that check it do nothing.
	 */
	private boolean isShowShare;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_pt_detail, container, false);

		// Without arguments mIdx stays null and is still sent to the loader.
		if(getArguments() != null) {
			mIdx = getArguments().getString(INTENT_IDX);
		}
		
		// Built only for what its constructor does to the header layout; the instance is not kept.
		new CommonHeader((RelativeLayout)rootView.findViewById(R.id.view_common_title));
		viewTitle = rootView.findViewById(R.id.view_common_title);
		btnBack = (ImageButton)rootView.findViewById(R.id.btn_back);
		btnMenu = (ImageButton)rootView.findViewById(R.id.btn_menu);
		tvTitle = (TextView)rootView.findViewById(R.id.tv_title);
		listView = (LockableListView)rootView.findViewById(R.id.listview);
		
		viewBottomButtons = rootView.findViewById(R.id.view_bottom_buttons);
		viewBottomLine = rootView.findViewById(R.id.vie_pt_detail_bottom_line);
		btnPT = (ImageButton)rootView.findViewById(R.id.btn_pt_detail_catch);
		btnShop = (ImageButton)rootView.findViewById(R.id.btn_pt_detail_shop);
		btnLucky = (ImageButton)rootView.findViewById(R.id.btn_pt_detail_lucky);
		
		// Full-screen spinner started here and stopped by the first load reply of any kind.
		imgContentsLoading = (ImageView)rootView.findViewById(R.id.img_sb_loading);
		((AnimationDrawable)imgContentsLoading.getBackground()).start();
		
		btnBack.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		tvTitle.setOnClickListener(this);
		btnPT.setOnClickListener(this);
		btnShop.setOnClickListener(this);
		btnLucky.setOnClickListener(this);
		listView.setOnScrollListener(this);
		
		// For more loading item
		viewBottomLoading = inflater.inflate(R.layout.view_common_more_loading, null);
		viewBottomLoading.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height));
		imgLoading = (ImageView)viewBottomLoading.findViewById(R.id.img_common_loading);
		// The footer is added here, before the adapter is set in the first load reply, and its
		// spinner is shown or hidden by each reply and by onScroll.
		listView.addFooterView(viewBottomLoading);
		
		mDragUtil = new DragUtil(getActivity());
		listView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				boolean isReturn = false;
				int pointerCount = ev.getPointerCount();
				// Multi-touch drag opens share, single touch scrolls and moves the top/bottom bars
				if(pointerCount > 1){
					// Scrolling is locked so the multi-finger gesture goes only to DragUtil, which
					// may call mShareListener; returning true consumes the event.
					listView.setScrollable(false);
					mDragUtil.getEventEffect(ev, mShareListener);
					isReturn = true;
				} else {
					listView.setScrollable(true);
					mDragUtil.setTopViewControll(ev, viewTitle, viewBottomButtons);
					isReturn = false;
				}
				
				return isReturn;
			}
		});

		
		// Set font style.
		AssetTypeface typeface = AssetTypeface.getInit();
		Typeface medium = typeface.getTypeface(getActivity(), "fonts/Campton_Medium.otf");
		tvTitle.setTypeface(medium);
		
		// A long press shows the whole title in a toast near the top of the screen.
		tvTitle.setLongClickable(true);
		tvTitle.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(getActivity() != null) {
					int paddingTop = getActivity().getResources().getDimensionPixelSize(R.dimen.common_top_tab_group_top_margin);
					Toast toast = Toast.makeText(getActivity(), tvTitle.getText(), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, paddingTop);
					toast.show();
				}
				return true;
			}
		});
		
		// Kept hidden until the first reply decides, from isNow, whether the bar is shown.
		viewBottomButtons.setVisibility(View.GONE);
		animBottomVisible = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animBottomVisible.setDuration(300);
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The loading footer's row lies past the adapter's items.
				if(position >= mAdapter.getCount()) return;
				Item item = mAdapter.getItem(position);
				if(item == null || item.link == null)	return;
				item.link.showLink((MainActivity)getActivity());
			}
		});
		
		// Delayed by 500 ms; the fragment may be detached by then, so a null activity ends the
		// run.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(getActivity() == null) return;
				// Runs before any adapter exists, so it only sets the tab and button state that
				// the adapter is later built with.
				setBottomGroup(GroupType.PT);
				PTDetailLoader ptListLoader = new PTDetailLoader(getActivity(), mIdx, 0, PTDetailFragment.this);
				ptListLoader.start();
			}
		}, 500);

		return rootView;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The adapter stores the scroll state; on each change into idle the whole list is redrawn,
		// and the bars are reset if the last row is showing.
		if(mAdapter.getState() != scrollState){
			mAdapter.setState(scrollState);
			if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
				mAdapter.notifyDataSetChanged();
				if(isListViewBottom && mDragUtil != null){
					mDragUtil.resetTopView(viewTitle, viewBottomButtons);					
				}
			}
		}
	}
	
	/**
	 * True only when the last row is visible and no page request was started by this scroll.
	 */
	boolean isListViewBottom = false; 
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With 20 rows counting the footer, first visible 14 and 6 visible, 14 + 6 = 20, so the
		// end is reached.
		if(totalItemCount > 0 && (totalItemCount == firstVisibleItem+visibleItemCount)) {
			if(mAdapter.mGroupType == GroupType.SHOP && !isLast){
				// Only one page request is in flight at a time; the reply clears isLoadingMore.
				if(!isLoadingMore) {
					isLoadingMore = true;
					PTDetailLoader ptListLoader = new PTDetailLoader(getActivity(), mIdx, skip, this);
					ptListLoader.start();
					imgLoading.setVisibility(View.VISIBLE);
					isListViewBottom = false;
				}
			}else{ // For shop tab isLast status 
				imgLoading.setVisibility(View.GONE);
				isListViewBottom = true;
			}
		}else{
			isListViewBottom = false;
		}
	}

	@Override
	public void onClick(View v) {
		if(btnBack == v) {
			((MainActivity)getActivity()).onBackPressed();
		} else if(btnMenu == v) {
			((MainActivity)getActivity()).changeMenuState();
		} else if(btnPT == v) {
			// PT
			setBottomGroup(GroupType.PT);
		} else if(btnShop == v) {
			// Shop
			setBottomGroup(GroupType.SHOP);
		} else if(btnLucky == v) {
			// Lucky draw
			setBottomGroup(GroupType.LUCKY);
		}
	}
	
	/**
	 * Clears all three buttons before selecting one; with an adapter present it switches the
	 * group, redraws and jumps to the top.
	 */
	public void setBottomGroup(GroupType type) {
		mSelectedBottomTab = type;
		btnPT.setSelected(false);
		btnShop.setSelected(false);
		btnLucky.setSelected(false);
		
		switch(mSelectedBottomTab) {
		case PT:
			btnPT.setSelected(true);
			break;
		case SHOP:
			btnShop.setSelected(true);
			break;
		case LUCKY:
			btnLucky.setSelected(true);
			break;
		}
		
		if(mAdapter != null) {
			mAdapter.setGroupType(mSelectedBottomTab);
			mAdapter.notifyDataSetChanged();
			listView.setSelection(0);	// Move top
		}
	}
	
	@Override
	public void OnLoadFinishListener(HttpLoader httpLoader, APIStatus apiStatus, boolean parseResult) {
		try {
			if(getActivity() != null) {
				// The handling is posted to the UI thread because it touches views; nothing runs
				// once the fragment has no activity.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The first reply, whatever its result, hides the full-screen spinner.
						if(imgContentsLoading.getVisibility() == View.VISIBLE) {
							imgContentsLoading.setVisibility(View.GONE);
							((AnimationDrawable)imgContentsLoading.getBackground()).stop();
						}
						
						if(httpLoader instanceof PTDetailLoader) {
							// Cleared for failed replies too, so a later scroll to the end can
							// request the page again.
							isLoadingMore = false;
						} else if(httpLoader instanceof SetHeartLoader) {
							// Loads the fields from this loader's entries, so a reply changes the
							// heart it was sent for even if other hearts were tapped since;
							// entries are removed whether or not the request succeeded.
							mHeartView = mHeartViews.remove(httpLoader);
							mProductItem = mHeartItems.remove(httpLoader);
							selectedProductItem = mHeartCells.remove(httpLoader);
						}
						// A parse failure is reported before the API status is looked at.
						if(!parseResult) {
							Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
						} else if(apiStatus.resultType != ResultType.OK) {
							Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
						} else {
							if(httpLoader instanceof PTDetailLoader){
								PTDetailLoader loader = (PTDetailLoader)httpLoader;
								// skip and isLast come from each response and drive the next page
								// request in onScroll; isLoadingMore, reset when any page reply
								// arrives, keeps one page in flight at a time.
								skip = loader.skip;
								isLast = loader.isLast;
								
								// Replaced on every page reply; the share listener sends whatever
								// is current.
								mShare = loader.share;
								
								if(mAdapter == null) {
									// On the first reply only: without isNow the whole bar and the
									// shop and lucky buttons are hidden; with isNow the bar slides
									// in, the lucky button is hidden when there is no lucky image
									// URL, and otherwise the line is hidden.
									if(!loader.isNow){		
										viewBottomButtons.setVisibility(View.GONE);
										viewBottomLine.setVisibility(View.GONE);
										btnShop.setVisibility(View.GONE);
										btnLucky.setVisibility(View.GONE);
									}else{
										if("".equals(loader.luckyImageURL) || loader.luckyImageURL == null){
											btnLucky.setVisibility(View.GONE);	
										}else{
											viewBottomLine.setVisibility(View.GONE);
										}
										
										viewBottomButtons.setVisibility(View.VISIBLE);
										viewBottomButtons.startAnimation(animBottomVisible);
									}
								}
								
								// The first reply builds the adapter with every section and the
								// current tab; later replies pass only the store items and
								// isLuckyTry to setDetailDatas.
								if(mAdapter == null) {		
									
									mAdapter = new PTDetailAdapter(getActivity(), loader.items, loader.storeImageURL, loader.storeImageHeight, loader.storeItems
											, loader.isLuckyTry, loader.luckyTopMargin, loader.luckyColor, loader.luckyImageURL, loader.luckyImageHeight
											,loader.luckyImageURLs ,loader.luckyImageHeights, mSelectedBottomTab);
									
									listView.setAdapter(mAdapter);
									tvTitle.setText(loader.title);
									mAdapter.setOnPTDtailClicListener(PTDetailFragment.this);
									mAdapter.setOnSlideListener(PTDetailFragment.this, PTDetailFragment.this);
									
									// Sent once, when the adapter is first built.
									GoogleAnalytics29Manager.sendTrackin(MenuType.PT_DETAIL, mIdx, loader.title);
									
								} else {
									mAdapter.setDetailDatas(loader.storeItems, loader.isLuckyTry);
								}
								
								// Taken from each reply: the tab margin when the bottom bar is in
								// use, the common bottom tab height otherwise.
								if(loader.isNow){
									mAdapter.setBottomHeight(getResources().
												getDimensionPixelSize(R.dimen.pt_detail_bottom_tab_margin));
								}else{
									mAdapter.setBottomHeight(getResources().
											getDimensionPixelSize(R.dimen.common_bottom_tab_height));
								}
								
								// The footer spinner runs until a reply marks the last page.
								if(isLast) {
									((AnimationDrawable)imgLoading.getBackground()).stop();
									imgLoading.setVisibility(View.GONE);
								} else {
									imgLoading.setVisibility(View.VISIBLE);
									((AnimationDrawable)imgLoading.getBackground()).start();
								}
							} else if(httpLoader instanceof SetHeartLoader){
								// The new state is the opposite of the view's current selection;
								// an item has priority over a cell, and the view is flipped to
								// match.
								if(mProductItem != null){
									mProductItem.myHeart = !mHeartView.isSelected();
								}else if(selectedProductItem != null){
									selectedProductItem.isHeart = !mHeartView.isSelected();
								}
								
								mHeartView.setSelected(!mHeartView.isSelected());
								mHeartView = null;
							}
						}
					}
				});
			}
		} catch(Exception e) {
			
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code for the share request clears the flag, so taps work again.
		if(REQUEST_SHARE == requestCode){
			isShowShare = false;
		}
	}

	@Override
	public void onPTDtailClick(PTActionType type, View view, Object item) {
		
		if(!isShowShare){
			switch (type) {
			case MOVIE:
				String movieURL = String.valueOf(item);
				
				if(movieURL.indexOf("youtu") > 0){
					Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity()
							, "YOUR_YOUTUBE_API_KEY", movieURL.replace("http://youtu.be/", "").replace("https://youtu.be/", ""), 0, true, false);
					startActivity(intent);	
				}else{
					// Movie type >> vimeo
					getActivity().startActivity(new Intent(Intent.ACTION_VIEW , Uri.parse(movieURL.replace("http://vimeo.com/", "http://player.vimeo.com/video/")
							.replace("https://vimeo.com/", "http://player.vimeo.com/video/"))) );
				}
				
				break;
				
			case PRODUCT:
				// Opens the product screen for the tapped item's idx.
				mProductItem = (Item) item;
				Bundle bundle = new Bundle();
				bundle.putString("product_idx", mProductItem.idx);
				((MainActivity)getActivity()).setFragment(MenuType.PRODUCT, bundle, false);
				break;
				
			case HEART:
				// A heart whose request is still waiting is not sent again: the request would be
				// the same, and both replies would flip it.
				if(mHeartViews.containsValue(view)) {
					break;
				}
				mHeartView = view;
				mProductItem = (Item) item;
				String userSetting = UserSetting.getUserSetting(getActivity(), "MemberCookie");
				// An empty member cookie opens sign-in instead of sending the request.
				if("".equals(userSetting)) {
					Bundle loginBundle = new Bundle();
					loginBundle.putInt("login_type", 0);
					((MainActivity)getActivity()).setFragment(MenuType.SIGN_IN, loginBundle, false);
				} else {
					// A selected heart calls the remove endpoint, an unselected one the add
					// endpoint; the price is the cell's price, or 0 when the item has no cell.
					SetHeartLoader setHeartLoader = new SetHeartLoader(getActivity(), (view.isSelected())?"mypage/removeheart.asp":"mypage/addheart.asp",
							mProductItem.idx, mProductItem.title, 0, (mProductItem.productCell!=null?mProductItem.productCell.getPrice():0), this);
					// Recorded under the loader so its reply finds this view and item.
					mHeartViews.put(setHeartLoader, view);
					mHeartItems.put(setHeartLoader, mProductItem);
					setHeartLoader.start();
				}
				break;
				
			// Opens the lucky draw screen for this page's idx.
			case LUCKY_DRAW:
				Bundle lucky = new Bundle();
				lucky.putString("idx", mIdx);
				((MainActivity)getActivity()).setFragment(MenuType.LUCKY_DRAW, lucky, false);
			default:
				break;
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		try {
			if(!hidden) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mDragUtil != null){
							mDragUtil.resetTopView(viewTitle, viewBottomButtons);
						}
					}
				}, 500);
				
				switch (mSelectedBottomTab) {
				case LUCKY:
					// The reload brings the store's first page again, so the pages shown are dropped first.
					mAdapter.getProductItems().clear();
					PTDetailLoader ptListLoader = new PTDetailLoader(getActivity(), mIdx, 0, this);
					ptListLoader.start();
					break;
					
				default:
					if(mAdapter == null)	return;

					// Keyed by product idx; merged cells set each inner cell from the map, and
					// other items change only when the map has their idx.
					HashMap<String, Boolean> mapProductHearts = Shop29CMApplication.mapProductHearts;
					List<Item> items = mAdapter.getProductItems();
					
					for(Item item : items) {
						if(item.type == Type.MERGED_PRODUCT_CELL && item.items != null) {
							item.setCellHearts(mapProductHearts);
						} else {
							Boolean bool = mapProductHearts.get(item.idx);
							if(bool != null) {
								item.myHeart = bool;
							}
						}
					}
					
					mAdapter.notifyDataSetChanged();
					
					break;
				}
			}
		} catch(Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		// The list is released before the base class destroys the fragment.
		Util.releaseView(listView);
		super.onDestroy();
	}
	
	private boolean mIsAnim=false;
	@Override
	public void slideProgress(boolean isAnimation, float percent, Item currentItem, Item researchItem, boolean isLeft) {
		// The list cannot scroll while a slide animation is running.
		mIsAnim = isAnimation;
		listView.setScrollable(!mIsAnim);			
	}
	
	@Override
	public void onItemClickListener(Item item) {
		if(!isShowShare){
			// Products and product cells open the product screen by idx; any other type follows
			// its link.
			switch(item.type) {
			case PRODUCT:
			case PRODUCT_CELL:
				Bundle bundle = new Bundle();
				bundle.putString("product_idx", item.idx);
				((MainActivity)getActivity()).setFragment(MenuType.PRODUCT, bundle, false);
				break;
				
			default:
				item.link.showLink((MainActivity)getActivity());
				break;
			}
		}
	}
	
	@Override
	public void onHeartClick(View heartView, Object item) {
		if(!isShowShare){
			
			String userSetting = UserSetting.getUserSetting(getActivity(), "MemberCookie");
			if("".equals(userSetting)) {
				Bundle loginBundle = new Bundle();
				loginBundle.putInt("login_type", 0);
				((MainActivity)getActivity()).setFragment(MenuType.SIGN_IN, loginBundle, false);
			} else if(!(item instanceof ProductCell)) {
				DebugLog.error("Unexpacted data");
			} else if(!mHeartViews.containsValue(heartView)) {
				final ProductCell productCell = (ProductCell)item;
				mHeartView = heartView;
				// Cleared so the cell, not an earlier item, sits in the fields while the request
				// is set up.
				mProductItem = null;
				selectedProductItem = productCell;
				String url = "mypage/addheart.asp";
				if(mHeartView.isSelected()) {
					url = "mypage/removeheart.asp";
				}
				// The request uses the cell's id and price, and the same endpoint choice as the
				// HEART case.
				SetHeartLoader setHeartLoader = new SetHeartLoader(getActivity(), url, productCell.id, productCell.title, 0, productCell.getPrice(), this);
				mHeartViews.put(setHeartLoader, heartView);
				mHeartCells.put(setHeartLoader, productCell);
				setHeartLoader.start();
			}
		}
	}
	
	@Override
	public void onItemClick(View linkView, Object itemData) {
		// Not blocked by isShowShare; the data goes straight to Util.moveToLink.
		Util.moveToLink((MainActivity)getActivity(), itemData);
	}
	
	@Override
	public void onItemLongClickListener(View view, Item item) {
		if(!isShowShare){
			if(item.type == Type.PRODUCT) {
				String userSetting = UserSetting.getUserSetting(getActivity(), "MemberCookie");
				if("".equals(userSetting)) {
					Bundle loginBundle = new Bundle();
					loginBundle.putInt("login_type", 0);
					((MainActivity)getActivity()).setFragment(MenuType.SIGN_IN, loginBundle, false);
				} else if(!mHeartViews.containsValue(view)) {
					mHeartView = view;
					mProductItem = item;
					SetHeartLoader setHeartLoader = new SetHeartLoader(getActivity(),
							(view.isSelected())?"mypage/removeheart.asp":"mypage/addheart.asp",
									item.idx, item.title, 0, (item.productCell!=null?item.productCell.getPrice():0), this);
					mHeartViews.put(setHeartLoader, view);
					mHeartItems.put(setHeartLoader, item);
					setHeartLoader.start();
				}
			}
		}
	}
	
	/**
	 * The flag is set at once so taps stop, then ShareActivity opens 10 ms later with the current
	 * mShare, title "EVENT" and type 1, for a result.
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
					intent.putExtra("share", mShare);
					intent.putExtra("title", "EVENT");
					intent.putExtra("type", 1);
					startActivityForResult(intent, REQUEST_SHARE);
				}
			}, 10);
		}
	};
}
