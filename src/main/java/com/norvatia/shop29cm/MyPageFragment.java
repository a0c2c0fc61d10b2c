/*
 * Builds the account page as one ListView made of three parts: a header chosen by whether a member
 * cookie is stored, the order rows from MyPageAdapter, and a footer. The footer holds a show-more
 * control and, for members, a row of link buttons. Order and profile data come from MypageLoader,
 * which starts after a delay when the view is created and again when the fragment is unhidden with
 * a refresh flagged. OnLoadFinishListener moves the result onto the UI thread and fills whichever
 * header was built. Clicks on header items, footer buttons and rows switch fragments through
 * MainActivity.
 */
package com.norvatia.shop29cm;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.MypageLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.TextImageView;

public class MyPageFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener{

	private ImageButton btnBack;	
	private ImageButton btnMenu;
	private TextView tvTitle;
	private ImageView imgLoading;
	
	private Handler mHandler = new Handler();
	private ListView listview;
	
	//profile 화면에서 기본정보
	private TextImageView imgProfile;
	private TextView tvProfile;
	private TextView tvShoppingBag;
	private TextView tvHeart;
	private TextView tvClassTitle;
	private TextView tvMileageTitle;
	private TextView tvCouponTitle;
	private TextView tvClass;
	private TextView tvMileage;
	private TextView tvCoupon;		
	private TextView tvMore;
	
	private TextView tvNoMemberMessage;
	private TextView tvNowOrderCount;
	private TextView tvOrderNoItem;
	private MyPageAdapter myPageAdapter;
	private LinearLayout viewClass;
	private LinearLayout viewMileage;
	private LinearLayout viewCoupon;
	private LinearLayout viewMore;
	private LinearLayout viewButtons;
	private TextView tvNoCoupon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mypage, container, false);
		
		/* 헤더 */
		new CommonHeader((RelativeLayout)view.findViewById(R.id.view_common_header));
		btnBack = (ImageButton)view.findViewById(R.id.btn_back);
		btnMenu = (ImageButton)view.findViewById(R.id.btn_menu);
		tvTitle = (TextView)view.findViewById(R.id.tv_title);
		listview = (ListView)view.findViewById(R.id.listview);
		imgLoading = (ImageView)view.findViewById(R.id.img_sb_loading);
		((AnimationDrawable)imgLoading.getBackground()).start();
		
		btnBack.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		
		AssetTypeface atypeface = AssetTypeface.getInit();
		Typeface tpfBold = atypeface.getTypeface(getActivity(), "fonts/Campton_Bold.otf");
		Typeface tpfMedium = atypeface.getTypeface(getActivity(), "fonts/Campton_Medium.otf");
		// The footer is inflated for both kinds of user, but only members get the link buttons
		// added to it.
		View bottomView = inflater.inflate(R.layout.view_mypage_bottom, null);
		View headerView = null;
		/* 회원 비회원 구별 */
		if(isMember()){
			// The member header's views are kept in fields so that load results and clicks can
			// reach them. For a non-member they stay null, and the load callback checks for that.
			headerView = inflater.inflate(R.layout.view_mypage_header, null);
			imgProfile = (TextImageView)headerView.findViewById(R.id.img_mypage_profile);
			tvProfile = (TextView)headerView.findViewById(R.id.tv_mypage_profile);
			tvShoppingBag = (TextView)headerView.findViewById(R.id.tv_mypage_shoppingbag);
			tvHeart = (TextView)headerView.findViewById(R.id.tv_mypage_heart);
			tvClassTitle = (TextView)headerView.findViewById(R.id.tv_mypage_class_title);
			tvMileageTitle = (TextView)headerView.findViewById(R.id.tv_mypage_mileage_title);
			tvCouponTitle = (TextView)headerView.findViewById(R.id.tv_mypage_coupon_title);
			tvClass = (TextView)headerView.findViewById(R.id.tv_mypage_class);
			tvMileage = (TextView)headerView.findViewById(R.id.tv_mypage_mileage);
			tvCoupon = (TextView)headerView.findViewById(R.id.tv_mypage_coupon);
			tvNoCoupon = (TextView)headerView.findViewById(R.id.tv_mypage_no_coupon);
	
			viewClass = (LinearLayout)headerView.findViewById(R.id.view_mypage_info_class);
			viewMileage = (LinearLayout)headerView.findViewById(R.id.view_mypage_info_mileage);
			viewCoupon = (LinearLayout)headerView.findViewById(R.id.view_mypage_info_coupon);
			viewButtons = (LinearLayout)bottomView.findViewById(R.id.view_mypage_buttons);
			
			tvProfile.setTypeface(tpfMedium);
			tvShoppingBag.setTypeface(tpfMedium);
			tvHeart.setTypeface(tpfMedium);
			tvClassTitle.setTypeface(tpfMedium);
			tvMileageTitle.setTypeface(tpfMedium);
			tvCouponTitle.setTypeface(tpfMedium);
			tvClass.setTypeface(tpfMedium);
			tvMileage.setTypeface(tpfMedium);
			tvCoupon.setTypeface(tpfMedium);
			
			tvShoppingBag.setOnClickListener(this);
			tvHeart.setOnClickListener(this);
			
			viewClass.setOnClickListener(this);
			viewMileage.setOnClickListener(this);
			viewCoupon.setOnClickListener(this);
			
			
			// Button order matters: each button's index is passed to OnButtonsClickListener and
			// picks the entry at the same position in its mURLs array, so the two arrays must stay
			// aligned.
			int[] buttons = {R.string.tv_mypage_bottom_review, R.string.tv_mypage_bottom_order_cancel,
					R.string.tv_mypage_bottom_order_return, R.string.tv_mypage_bottom_state,
					R.string.tv_mypage_bottom_order_modify, R.string.tv_mypage_bottom_my_info,R.string.tv_mypage_bottom_qna};
			
			for(int index=0; index< buttons.length; index++){
				View v = inflater.inflate(R.layout.view_product_item_button_item, null);
				TextView tvTitle = (TextView)v.findViewById(R.id.tv_product_button_title);
				tvTitle.setText(buttons[index]);
				v.setClickable(true);
				v.setOnClickListener(new OnButtonsClickListener(index));
				// Only the last two buttons get the medium typeface, and the others keep the
				// layout's font.
				if(R.string.tv_mypage_bottom_my_info == buttons[index]
						|| R.string.tv_mypage_bottom_qna == buttons[index]){	
					tvTitle.setTypeface(tpfMedium);
				}				
				viewButtons.addView(v);
			}
		}else{
			headerView = inflater.inflate(R.layout.view_mypage_header_nomember, null);
			tvNoMemberMessage = (TextView)headerView.findViewById(R.id.tv_mypage_no_member_message);
			tvNoMemberMessage.setTypeface(tpfBold);
		}
		// Both header layouts must contain these two views, because they are looked up whichever
		// header was chosen.
		tvNowOrderCount =  (TextView)headerView.findViewById(R.id.tv_mypage_now_order_count);
		tvOrderNoItem =  (TextView)headerView.findViewById(R.id.tv_mypage_now_order_no_item);
		viewMore = (LinearLayout)bottomView.findViewById(R.id.view_mypage_more);
		tvMore = (TextView)bottomView.findViewById(R.id.tv_mypage_more);				
		
		
		tvTitle.setTypeface(tpfMedium);
		tvMore.setTypeface(tpfBold);
		tvTitle.setText(R.string.menu_my_page);
		viewMore.setOnClickListener(this);
		listview.setOnItemClickListener(onItemClickListener);
		// Adding the header makes it list position 0, which the item click listener allows for.
		listview.addHeaderView(headerView);
		listview.addFooterView(bottomView);
		// The first load is delayed by 500 ms, and is skipped if the fragment has detached by
		// then.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {				
				if(getActivity() == null) return;
				MypageLoader loader = new MypageLoader(getActivity(), MyPageFragment.this);
				loader.start();				
			}
		}, 500L);
		
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		// Routes clicks by comparing the clicked view with stored fields. For a non-member the
		// member-only fields are null, so they never match.
		if (btnBack == v) {
			((MainActivity) getActivity()).onBackPressed();
		} else if (btnMenu == v) {
			((MainActivity) getActivity()).changeMenuState();
		} else if (tvShoppingBag == v) {
			((MainActivity) getActivity()).setFragment(MenuManager.MenuType.MY_CART, null, false);		
		} else if (tvHeart == v) {
			((MainActivity) getActivity()).setFragment(MenuManager.MenuType.MY_HEART, null, false);		
		} else if (viewClass == v){
			Bundle bundle = new Bundle();
			// Class and mileage open web pages through the LINK menu type, with the address under
			// "url", the same key the footer buttons use.
			bundle.putString("url", "http://www.store.example/mypage/member/memberShip.asp?device=android");		
			((MainActivity) getActivity()).setFragment(MenuManager.MenuType.LINK, bundle, false);		
		}else if (viewMileage == v){
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://www.store.example/mypage/service/mileage.asp?device=android");		
			((MainActivity) getActivity()).setFragment(MenuManager.MenuType.LINK, bundle, false);
		}else if (viewCoupon == v){
			Bundle bunlde = null;
			// The load callback shows the no-coupon label when the coupon count is zero. When it
			// is visible, the coupon screen opens with index 1; otherwise no bundle is passed.
			if(tvNoCoupon.getVisibility() == View.VISIBLE){
				bunlde = new Bundle();
				bunlde.putInt("index", 1);
			}
			((MainActivity) getActivity()).setFragment(MenuManager.MenuType.MY_COUPON, bunlde, false);
			
		}else if(viewMore == v){
			// Lifts the adapter's five-row cap and hides the control, since nothing more is left
			// to reveal.
			myPageAdapter.setIsMore();
			viewMore.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			// After a 500 ms delay, reloads only when Shop29CMApplication.isRefreshMenu reports
			// true for this menu, and restarts the loading animation first. Any exception inside
			// the runnable is swallowed.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (Shop29CMApplication.isRefreshMenu("mypage")) {
							imgLoading.setVisibility(View.VISIBLE);
							((AnimationDrawable)imgLoading.getBackground()).start();
							MypageLoader loader = new MypageLoader(getActivity(), MyPageFragment.this);
							loader.start();							
						}
					} catch(Exception e){
					}
				}
			}, 500L);
		}
	}
	
	/**
	 * 수신
	 */
	@Override
	public void OnLoadFinishListener(final HttpLoader worker, final HttpLoader.APIStatus result, final boolean isParse) {
		try {
			if(getActivity() != null){				
				// View updates are posted with runOnUiThread and skipped when the fragment has no
				// activity. Exceptions thrown while posting are swallowed.
				getActivity().runOnUiThread(new Runnable() {								
					@Override
					public void run() {
						imgLoading.setVisibility(View.GONE);
						((AnimationDrawable)imgLoading.getBackground()).stop();
						// There are three outcomes: an unparseable response shows a server-data
						// alert, a non-OK result shows the loader's failure message, and only an
						// OK result updates the views.
						if (!isParse) {
							Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
						} else {
							if (result.resultType != HttpLoader.ResultType.OK) {
								Util.showCommonAlert(getActivity(), result.faileMesssage, false, null);
							} else {						
								MypageLoader loader = (MypageLoader) worker;
								
								// Uses the member flag MypageLoader took from the stored cookies,
								// and only the header views that were created when the view was
								// built, since the cookies may have changed in between.
								if(loader.isMemeber && tvShoppingBag != null){
									tvShoppingBag.setText(String.valueOf(loader.infoCardCount));									
									tvHeart.setText(String.valueOf(loader.infoMyHeart));
									tvClass.setText(loader.infoClass);
									tvMileage.setText(String.valueOf(loader.infoMileage));						
									tvProfile.setText(loader.userId);
									// The profile image is requested only for a non-empty URL, and
									// it is sized to the image view's layout height.
									if(loader.infoImageURL != null && !"".equals(loader.infoImageURL)){
										imgProfile.setImage(loader.infoImageURL, imgProfile.getLayoutParams().height);
									}
									// A zero coupon count swaps the count for the no-coupon label.
									// onClick reads that label's visibility to choose how the
									// coupon screen opens.
									if(loader.infoCoupon == 0){
										tvCouponTitle.setVisibility(View.GONE);
										tvCoupon.setVisibility(View.GONE);
										tvNoCoupon.setVisibility(View.VISIBLE);
									}else{
										tvCouponTitle.setVisibility(View.VISIBLE);
										tvCoupon.setVisibility(View.VISIBLE);
										tvNoCoupon.setVisibility(View.GONE);
										tvCoupon.setText(String.valueOf(loader.infoCoupon));
									}
								}else if(tvNoMemberMessage != null){
									StringBuilder sb = new StringBuilder();
									sb.append("<font color=\"#3474ED\">\0")
										.append(loader.userName).append("</font>")
										.append(getString(R.string.tv_mypage_no_member_msg).replace("\n", "<br>"));
									tvNoMemberMessage.setText(Html.fromHtml(sb.toString()));
								}
								
								// The adapter is created on the first successful load and reused
								// afterwards, so later refreshes only swap its order array.
								if(myPageAdapter == null){
									myPageAdapter = new MyPageAdapter(getActivity(), loader.orders);
									listview.setAdapter(myPageAdapter);
								}else{
									myPageAdapter.setOrders(loader.orders);
								}
								// 진행 중인 주문이 없을 경우
								if(myPageAdapter.getCount() == 0){
									tvOrderNoItem.setVisibility(View.VISIBLE);
									tvNowOrderCount.setVisibility(View.GONE);
								}else{								
									tvOrderNoItem.setVisibility(View.GONE);
									tvNowOrderCount.setVisibility(View.VISIBLE);
									String nowCount = String.format("진행 중인 <font color=\"#FF4800\">%d건</font>의 주문이 있습니다.", loader.orders.length);
									tvNowOrderCount.setText(Html.fromHtml(nowCount));
								}	
								
								// The show-more control appears only when the adapter's cap would
								// hide rows, which means more than five orders.
								if(loader.orders != null && loader.orders.length > 5){
									viewMore.setVisibility(View.VISIBLE);
								}else{
									viewMore.setVisibility(View.GONE);
								}							
							}
						}
					}
				});
			}
		}catch(Exception e){
			
		}
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 0번은 헤더
			if(position == 0 || position - 1 >= myPageAdapter.getCount()){
				
			}else{
				Bundle bundle = new Bundle();				
				bundle.putString("idx", myPageAdapter.getItem(position-1).idx);
				((MainActivity) getActivity()).setFragment(MenuManager.MenuType.MY_ORDER, bundle, false);					
			}
		}
	};	

	/**
	 * Opens one fixed page in the in-app LINK screen, chosen by the index the button received in
	 * onCreateView.
	 */
	private class OnButtonsClickListener implements View.OnClickListener{
				
		private String[] mURLs = {
				"http://www.store.example/mypage/review/index.asp?device=android", 
				"http://www.store.example/cscenter/order/myOrderCancelList.asp?device=android", 
				"http://www.store.example/cscenter/order/myOrderReturnList.asp?device=android", 
				"http://www.store.example/cscenter/order/myOrderServiceList.asp?device=android", 
				"http://www.store.example/cscenter/order/myOrderEditList.asp?device=android", 
				"http://www.store.example/mypage/member/index.asp?device=android", 
				"http://www.store.example/cscenter/qna/index.asp?device=android"};
		
		private int mIndex;
		public OnButtonsClickListener(int index){
			this.mIndex = index;
		}
		@Override
		public void onClick(View v) {
			if (mIndex == 0) {
				// 상품 후기
				Bundle bundle = new Bundle();
				bundle.putString("url", mURLs[mIndex]);
				((MainActivity) getActivity()).setFragment(MenuManager.MenuType.LINK, bundle, false);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("url", mURLs[mIndex]);
				((MainActivity) getActivity()).setFragment(MenuManager.MenuType.LINK, bundle, false);
			}
			
		}		
	}
	
	private boolean isMember(){
		// Only an empty stored cookie counts as non-member. The result picks the header layout and
		// decides whether the link buttons are built.
		String cookie = UserSetting.getUserSetting(getActivity(), "MemberCookie");
		if("".equals(cookie)){
			return false;
		}
		return true;
	}
	
	@Override
	public void onDestroy() {
		Util.releaseView(listview);
		super.onDestroy();
		
	}

}
