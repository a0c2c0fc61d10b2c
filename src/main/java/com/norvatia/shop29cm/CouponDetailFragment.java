/*
 * Shows one coupon's details in a list header and the products it applies to as a paged list
 * below, with footers for an end-of-list message and a loading spinner. The first page is
 * requested half a second after the view is built. Later pages are requested from onScroll using
 * the next index from the previous reply, and mIsLoadingMore keeps it to one page request at a
 * time. Heart taps send a SetHeartLoader per product, and each reply finds its view and product
 * through two maps keyed by that loader. Every reply arrives through OnLoadFinishListener, which
 * moves to the UI thread before touching views.
 */
package com.norvatia.shop29cm;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import com.norvatia.shop29cm.activity.ProductCellAdapter;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.CouponLoader;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.SetHeartLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

public class CouponDetailFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener, CommonItemClickListener, AbsListView.OnScrollListener {
	
	public static final String BUNDLE_IDX = "idx";
	private ImageButton btnBack;
	private ImageButton btnMenu;
	private TextView tvTitle;
	private ImageView imgContentsLoading;
	
	private ListView listView;
	View viewBottom;
	TextView tvBottomTitle;
	TextView tvBottomMessage;
	LinearLayout viewCoupon;
	TextView tvCouponVIP;
	TextView tvCouponPercent;
	TextView tvCouponTitle;
	TextView tvCouponDate;

	private ImageView imgLoading;
	private View viewBottomLoading;
	private ProductCellAdapter mAdapter;
	/**
	 * isLast and mNextIdx are copied from each CouponLoader reply and decide whether, and from
	 * which index, onScroll asks for another page.
	 */
	private boolean isLast = false;
	private int mNextIdx;
	private String mIdx;
	/**
	 * viewHeart and selectedProductItem hold the heart being handled; a heart reply reloads them
	 * from the maps before using them.
	 */
	private View viewHeart;
	private boolean mIsLoadingMore = false;
	private ProductCell selectedProductItem;
	/**
	 * The view and product of each heart request still waiting for its reply, so each reply
	 * updates its own heart when another one is tapped in between.
	 */
	private final Map<HttpLoader, View> mHeartViews = new HashMap<HttpLoader, View>();
	/**
	 * Filled together in onHeartClick and emptied together when that loader's reply arrives,
	 * whatever its outcome.
	 */
	private final Map<HttpLoader, ProductCell> mHeartItems = new HashMap<HttpLoader, ProductCell>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_coupon_detail, container, false);
		new CommonHeader((RelativeLayout) layout.findViewById(R.id.view_common_title));
		btnBack = (ImageButton) layout.findViewById(R.id.btn_back);
		btnMenu = (ImageButton) layout.findViewById(R.id.btn_menu);
		tvTitle = (TextView) layout.findViewById(R.id.tv_title);
		listView = (ListView) layout.findViewById(R.id.listview);
		viewBottom = inflater.inflate(R.layout.view_item_coupon_detail_bottom, null);
		tvBottomTitle = (TextView) viewBottom.findViewById(R.id.tv_item_coupon_bottom_title);
		tvBottomMessage = (TextView) viewBottom.findViewById(R.id.tv_item_coupon_bottom_message);
		// Footer with the closing guide message, shown only once the last page has arrived.
		listView.addFooterView(viewBottom);

        imgContentsLoading = (ImageView) layout.findViewById(R.id.img_sb_loading);
        
        AnimationDrawable ani = (AnimationDrawable) imgContentsLoading.getBackground();
        ani.start();
        
		viewBottomLoading = inflater.inflate(R.layout.view_common_more_loading, null);
		imgLoading = (ImageView) viewBottomLoading.findViewById(R.id.img_common_loading);
		AnimationDrawable ani2 = (AnimationDrawable) imgLoading.getBackground();
		ani2.start();
		// Footer spinner, shown while more pages may follow.
		listView.addFooterView(viewBottomLoading);
		
		View viewCouponHeader = inflater.inflate(R.layout.view_item_coupon_detail_header, null);
		viewCoupon = (LinearLayout) viewCouponHeader.findViewById(R.id.view_item_coupon);
		tvCouponVIP = (TextView) viewCouponHeader.findViewById(R.id.tv_item_coupon_vip);
		tvCouponPercent = (TextView) viewCouponHeader.findViewById(R.id.tv_item_coupon_percent);
		tvCouponTitle = (TextView) viewCouponHeader.findViewById(R.id.view_item_coupon_title);
		tvCouponDate= (TextView) viewCouponHeader.findViewById(R.id.view_item_coupon_date);
		// Header with the coupon's percent, title, date and VIP label, filled from the first
		// reply.
		listView.addHeaderView(viewCouponHeader);

		btnBack.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		listView.setOnScrollListener(this);
		
		AssetTypeface fontUtil = AssetTypeface.getInit();
		fontUtil.getTypeface(getActivity(),
				"fonts/Campton_Bold.otf");
		Typeface typeMediumFace = fontUtil.getTypeface(getActivity(),
				"fonts/Campton_Medium.otf");
		
		Typeface typeFaceMediumKr = fontUtil.getTypeface(getActivity(),
				"fonts/NanumBarunGothic.ttf");

		tvTitle.setTypeface(typeMediumFace);
		tvCouponVIP.setTypeface(typeMediumFace);
		tvCouponPercent.setTypeface(typeMediumFace);
		tvCouponTitle.setTypeface(typeFaceMediumKr);
		tvCouponDate.setTypeface(typeMediumFace);
		tvBottomTitle.setTypeface(typeMediumFace);
		tvBottomMessage.setTypeface(typeMediumFace);
		tvTitle.setText(R.string.tv_coupon_title);
		
		// mIdx names the coupon for every page request; without arguments it stays null and is
		// passed on as is.
		if(getArguments() != null) mIdx = getArguments().getString(BUNDLE_IDX);

		final Handler handler = new Handler();
		// The Handler is created on the UI thread, so the first page request is started from there
		// 500 ms later.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				// If the fragment has detached by then, there is nothing to load for.
				if(getActivity() == null) return;
				CouponLoader loader = new CouponLoader(getActivity(), mIdx, CouponDetailFragment.this);
				loader.start();
			}}, 500);
		
		return layout;
	}
	@Override
	public void onClick(View v) {
		if(btnBack == v) {
			((MainActivity) getActivity()).onBackPressed();
		} else if(btnMenu == v) {
			((MainActivity) getActivity()).changeMenuState();
		}
	}

	@Override
	public void OnLoadFinishListener(final HttpLoader caller, final HttpLoader.APIStatus status, final boolean isSuccessApiCall) {
		// Cleared before the activity check, so a detached fragment still releases the paging
		// guard. A heart response leaves it, so a page still loading is not asked for twice.
		if(caller instanceof CouponLoader) mIsLoadingMore = false;
		try {
			if(getActivity() == null) return;
			
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Removing the entries before checking the outcome means a failed heart reply
					// also frees that heart to be tapped again.
					if(caller instanceof SetHeartLoader) {
						viewHeart = mHeartViews.remove(caller);
						selectedProductItem = mHeartItems.remove(caller);
					}
					// The full-screen spinner covers only the first response; later replies find
					// it already gone.
					if(imgContentsLoading.getVisibility() == View.VISIBLE) {
						imgContentsLoading.setVisibility(View.GONE);
						AnimationDrawable ani = (AnimationDrawable) imgContentsLoading.getBackground();
						ani.stop();
					}
					
					if(!isSuccessApiCall) {
						Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
					} else if (status.resultType != HttpLoader.ResultType.OK) {
						Util.showCommonAlert(getActivity(), status.faileMesssage, false, null);
					} else {
						if(caller instanceof CouponLoader) {
							final CouponLoader data = (CouponLoader)caller;
							// A null adapter marks the first page, which builds the adapter and
							// fills the coupon header once. Later pages only append their items,
							// and a reply without items leaves the list as it is.
							if(mAdapter == null) {
								tvBottomMessage.setText(data.guide);
								mAdapter = new ProductCellAdapter(getActivity(), data.items, CouponDetailFragment.this);
								listView.setAdapter(mAdapter);
								
								// infoType "0" shows the VIP label with one background; any other
								// value, null included, hides the label and uses the other
								// background.
								if("0".equals(data.infoType)){
									tvCouponVIP.setVisibility(View.VISIBLE);
									viewCoupon.setBackgroundResource(R.drawable.bg_coupon_circle_gn_126);
								} else {
									tvCouponVIP.setVisibility(View.GONE);
									viewCoupon.setBackgroundResource(R.drawable.bg_coupon_circle_rd_126);
								}
								
								tvCouponPercent.setText(data.infoSale);
								tvCouponTitle.setText(data.infoTitle);
								tvCouponDate.setText(data.infoDate);
								
							} else {
								if(data.items != null) {
									mAdapter.addProducts(data.items);
									mAdapter.notifyDataSetChanged();
								}
							}
							
							mNextIdx = data.nextIdx;
							isLast = data.isLast;
							
							// On the last page the guide footer replaces the spinner; otherwise
							// the spinner is shown and restarted for the next page.
							if(isLast) {
								viewBottom.setVisibility(View.VISIBLE);
								tvBottomTitle.setVisibility(View.VISIBLE);
								tvBottomMessage.setVisibility(View.VISIBLE);
								AnimationDrawable ani = (AnimationDrawable) imgLoading.getBackground();
								ani.stop();
								imgLoading.setVisibility(View.GONE);
							} else {
								viewBottom.setVisibility(View.GONE);
								tvBottomTitle.setVisibility(View.GONE);
								tvBottomMessage.setVisibility(View.GONE);
								imgLoading.setVisibility(View.VISIBLE);
								AnimationDrawable ani = (AnimationDrawable) imgLoading.getBackground();
								ani.start();
							}
						} else if(caller instanceof SetHeartLoader) {
							SetHeartLoader data = (SetHeartLoader)caller;
							// Only group 0 toggles the heart, which is the group onHeartClick
							// sends; the view and item are the ones stored for this loader.
							if(data.group == 0) {
								// The heart changes only after the server accepts the request, and
								// isHeart is copied from the view so the product and the view
								// agree.
								viewHeart.setSelected(!viewHeart.isSelected());
								selectedProductItem.isHeart = viewHeart.isSelected();
								viewHeart = null;
							}
						}
					}
				}
			});
		} catch (Exception e) {
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(mAdapter != null && mAdapter.getState() != scrollState) {
		}
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(totalItemCount == 0) return;
		// True when the last visible row is the last row, header and footers counted. With first
		// visible 8 and 5 rows visible, a total of 13 means the bottom is on screen.
		if(firstVisibleItem + visibleItemCount == totalItemCount) {
			if(isLast || mIsLoadingMore) return;
			mIsLoadingMore = true;
			CouponLoader loader = new CouponLoader(getActivity(), mIdx, mNextIdx, this);
			loader.start();
		}
	}

	@Override
	public void onHeartClick(View v, Object item) {
		// An empty member cookie means nobody is signed in, so the tap opens the sign-in screen
		// instead of sending a request.
		String userId = UserSetting.getUserSetting(getActivity(), "MemberCookie");

		if("".equals(userId)){
			Bundle bundle = new Bundle();
			bundle.putInt("login_type", 0);
			((MainActivity) getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, bundle, false);
		} else {
			if(!(item instanceof ProductCell)) {
				DebugLog.error("Unexpacted data");
				return;
			}
			
			ProductCell data = (ProductCell)item;

			// A heart whose request is still waiting is not sent again: the request would be the
			// same, and both replies would flip it.
			if(mHeartViews.containsValue(v)) {
				return;
			}
			viewHeart = v;
			selectedProductItem = data;
			
			// The view's selected state gives the current heart: selected asks to remove it,
			// unselected to add it. Group 0 is sent because that is the group the reply handler
			// acts on.
			String type = "mypage/addheart.asp";
			if(viewHeart.isSelected()) {
				type = "mypage/removeheart.asp";
			}
			SetHeartLoader loader =  new SetHeartLoader(getActivity(), type, data.id, data.title, 0, data.getPrice(), CouponDetailFragment.this);
			mHeartViews.put(loader, v);
			mHeartItems.put(loader, data);
			loader.start();
		}
	}

	@Override
	public void onItemClick(View v, Object item) {
		// Opening the product is left to Util.moveToLink, which gets the tapped item unchanged.
		Util.moveToLink((MainActivity) getActivity(), item);
	}
}
