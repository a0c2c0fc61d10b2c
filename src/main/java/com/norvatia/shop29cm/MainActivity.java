/*
 * Hosts the app's main screen: a vertical sliding menu pane over a container where content
 * fragments are stacked, one page per menu type. setFragment is the single navigation entry.
 * checkCurrentFragment first decides whether a request refreshes the current page or opens a new
 * one; a new fragment is then added to the container and recorded in the shared MenuManager, and a
 * delayed task later hides or removes the older pages. Back presses go through onBackPressed,
 * goBack and removeFragment, popping pages until only home remains, where two presses within 3
 * seconds exit. Links arrive from launch extras, popup results, onNewIntent and App Links, and
 * each is opened through showLink. A static mainActivity reference is set in onCreate and cleared
 * in finish and onDestroy.
 */
package com.norvatia.shop29cm;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import bolts.AppLinks;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.igaworks.IgawCommon;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norvatia.shop29cm.CommonPopupActivity.PopupType;
import com.norvatia.shop29cm.Shop29CMApplication.TrackerName;
import com.norvatia.shop29cm.activity.channel.ChannelInfo;
import com.norvatia.shop29cm.activity.channel.ChannelMainFragment;
import com.norvatia.shop29cm.activity.common.BaseFragmentActivity;
import com.norvatia.shop29cm.activity.home.HomeModel;
import com.norvatia.shop29cm.activity.home.HomePageAdapter;
import com.norvatia.shop29cm.activity.home.RenewalHomeFragment;
import com.norvatia.shop29cm.activity.main.MainMenuViewController;
import com.norvatia.shop29cm.activity.main.SeenProducsViewController;
import com.norvatia.shop29cm.activity.post.PostFragment;
import com.norvatia.shop29cm.data.Link;
import com.norvatia.shop29cm.data.Menu;
import com.norvatia.shop29cm.data.Popup;
import com.norvatia.shop29cm.data.Status;
import com.norvatia.shop29cm.net.GoogleAnalytics29Manager;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.MenuManager.FragmentPage;
import com.norvatia.shop29cm.util.MenuManager.MenuType;
import com.norvatia.shop29cm.util.SeenProductDatabase;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.VerticalSlidingPaneLayout;
import com.norvatia.shop29cm.widget.VerticalSlidingPaneLayout.PanelSlideListener;

import java.util.ArrayList;

/**
 * 전체 Activity 의 Main이 되는 Activity로 슬라이딩 메뉴와 각 메뉴의 Fragment로 구성
 * 
 */
public class MainActivity extends BaseFragmentActivity {
	/**
	 * Extra keys read in onCreate; INTENT_HOME_NEXT and INTENT_HOME_LIST are also reused as keys
	 * in the home fragment's argument Bundle.
	 */
	public final static String INTENT_STATUS = "status";
	public final static String INTENT_HOME_LIST = "home_list";
	public final static String INTENT_HOME_NEXT = "next_idx";
	public final static String INTENT_EXT_LINK = "ext_link";
	public final static String INTENT_FIRST_POPUP = "first_popup";
	public final static String INTENT_POPUP = "popup";
	
	/**
	 * Static handle to the live instance, set in onCreate and reset to null in finish and
	 * onDestroy; the delayed startup link and both popup results pass it to showLink, so they rely
	 * on it still being set at that moment.
	 */
	public static MainActivity mainActivity;
	private SeenProductDatabase seenProductDatabase;
	
	private VerticalSlidingPaneLayout viewVerticalSlide;
	private MainMenuViewController menuController;
	private SeenProducsViewController seenProductsController;
	
	/**
	 * These two codes tell onActivityResult which CommonPopupActivity launch is returning.
	 */
	public final int REQUEST_CODE_COMMON_POPUP = 1001;
	public final int REQUEST_CODE_FIRST_POPUP = 1002;
	/**
	 * Holds the most recent incoming link, from the launch extra, onNewIntent or an App Links
	 * target URL; each new arrival overwrites it.
	 */
	private Link mExtLink = null;
	private Popup mMainFirstPopup;
	private Popup mMainPopup;
	
	private Status mStatus;
	private ArrayList<HomeModel> mHomeItems;
	private String mNextIdx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainActivity = this;
		
		Intent intent = getIntent();
		// Any of these extras may be absent and leave its field null; mExtLink and both popups are
		// null-checked before use, while mStatus goes unchecked to both controllers.
		mStatus = intent.getParcelableExtra(INTENT_STATUS);
		mHomeItems = intent.getParcelableArrayListExtra(INTENT_HOME_LIST);
		mNextIdx = intent.getStringExtra(INTENT_HOME_NEXT);
		mExtLink = intent.getParcelableExtra(INTENT_EXT_LINK);
		mMainFirstPopup = intent.getParcelableExtra(INTENT_FIRST_POPUP);
		mMainPopup = intent.getParcelableExtra(INTENT_POPUP);
		
		viewVerticalSlide = (VerticalSlidingPaneLayout) findViewById(R.id.view_common_menus);
		viewVerticalSlide.setPanelSlideListener(mPannerSlideListener);
		
		menuController = new MainMenuViewController(this, mStatus);
		seenProductsController = new SeenProducsViewController(this, mStatus);
		
		// 처음 시작의 경우 홈 화면으로 이동
		if (savedInstanceState == null) {
			MenuManager menuManger = MenuManager.getInstance();
			// Clears any pages still held by the MenuManager instance before the first home page
			// is recorded.
			menuManger.removeAll();
			
			Bundle bundle = new Bundle();
			bundle.putString(INTENT_HOME_NEXT, mNextIdx);
			bundle.putParcelableArrayList(INTENT_HOME_LIST, mHomeItems);
			// Root navigation without animation: animDelay stays 0, so the cleanup task in
			// setFragment runs after 100 ms, and the static heart caches are cleared.
			setFragment(MenuType.HOME, bundle, true, false);
		}
		
		// 외부 링크로 넘어온 경우
		if (mExtLink != null) {
			// Shown 300 ms later, after the home fragment commit and its 100 ms cleanup task have
			// already been scheduled.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mExtLink.showLink(mainActivity);
				}
			}, 300);
		}
		// 첫실행 팝업이 있고 사용자가 끄지 않은 경우 보여줌
		else if (mMainFirstPopup != null && UserSetting.getUserSettingBoolean(this, "new_user_popup", true)) {
			Intent popupIntent = new Intent(this, CommonPopupActivity.class);
			popupIntent.putExtra("type", PopupType.FIRST_USER.name());
			popupIntent.putExtra("popup", mMainFirstPopup);
			startActivityForResult(popupIntent, REQUEST_CODE_FIRST_POPUP);
		}
		// 공통 팝업이 있고 사용자가 선택하지 않은 경우 보여줌
		else if (mMainPopup != null) {
			String popupIdx = UserSetting.getUserSetting(this, "popupIdx");
			// The common popup is skipped only when its idx equals the stored "popupIdx". For
			// example, stored "12" with idx "12" is skipped, while idx "13" or a null idx is
			// shown.
			if (mMainPopup.idx == null || !mMainPopup.idx.equals(popupIdx)) {
				Intent popupIntent = new Intent(this, CommonPopupActivity.class);
				popupIntent.putExtra("type", PopupType.COMMON.name());
				popupIntent.putExtra("popup", mMainPopup);
				startActivityForResult(popupIntent, REQUEST_CODE_COMMON_POPUP);
			}
		}
		
		// The isInited guard prevents a second init; onDestroy destroys the loader, so the next
		// onCreate initialises it again.
		initImageLoader();
		GoogleAnalytics29Manager.setApp((Shop29CMApplication) getApplication());
		IgawCommon.startApplication(this);
	}
	
	/**
	 * Configures the shared image loader: thread priority NORM_PRIORITY - 2 (5 - 2 = 3), one
	 * cached size per image in memory, MD5 disk file names and a 50 MiB disk cache.
	 */
	private void initImageLoader() {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration.Builder imgConfigBuilder = new ImageLoaderConfiguration.Builder(this);
			imgConfigBuilder.threadPriority(Thread.NORM_PRIORITY - 2);
			imgConfigBuilder.denyCacheImageMultipleSizesInMemory();
			imgConfigBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
			imgConfigBuilder.diskCacheSize(50 * 1024 * 1024); // 50 MiB 디스크 캐시
			ImageLoader imageLoadrer = ImageLoader.getInstance();
			imageLoadrer.init(imgConfigBuilder.build());
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mExtLink = intent.getParcelableExtra(INTENT_EXT_LINK);
		if (mExtLink != null) {
			mExtLink.showLink(this);
		}
		else {
			Uri targetUrl = AppLinks.getTargetUrl(intent);
			if (targetUrl != null) {
				mExtLink = new Link(targetUrl);
				mExtLink.showLink(this);
			}
		}
	}
	
	/**
	 * 장바구니 개수를 표시
	 */
	public void setBottomCartCount(int count) {
		menuController.setBottomCartCount(count);
	}
	
	public Status getStatus() {
		return mStatus;
	}
	
	/**
	 * Unlike onCreate, this passes no next index. If the current page is already HOME,
	 * checkCurrentFragment refreshes it and no new page is added.
	 */
	public void goHome() {
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(INTENT_HOME_LIST, mHomeItems);
		setFragment(MenuType.HOME, bundle, true, false);
	}
	
	/**
	 * Shared by the setFragment cleanup task and the 3-second reset of the exit flag.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * BackStack이 쌓여 있을 경우 현재 요청한 메뉴와 메뉴와 다른 데이터 일경우 BackStack을 초기화
	 */
	public boolean checkCurrentFragment(MenuType toMenuType, Bundle toBundle) {
		boolean bRemoveBackStack = true;
		
		// 현재 fragment와 요청한 fragment를 비교하고, 다르면 BackStack을 모두 제거한다.
		try {
			MenuManager menuManager = MenuManager.getInstance();
			int stackCnt = menuManager.getPageCount();
			// With an empty page stack there is nothing to compare, so a new page is always
			// opened.
			if (stackCnt == 0) {
				return true;
			}
			FragmentPage currentPage = menuManager.getCurrentPage();
			
			// 현재 메뉴와 요청 메뉴가 같은 경우
			if (currentPage.menuType == toMenuType) {
				if (toMenuType == MenuType.HOME) {
					// 홈의 경우 리프레쉬 한다.
					RenewalHomeFragment renewalHomeFm = (RenewalHomeFragment) currentPage.fragment;
					renewalHomeFm.onRefresh();
					bRemoveBackStack = false;
				}
				// 샵의 경우 선택 메뉴가 다른 경우 백스택을 제거 한다.
				else if (toMenuType == MenuType.SHOP) {
					Menu currentMenu = currentPage.bundle.getParcelable("menu");
					Menu toMenu = toBundle.getParcelable("menu");
					
					ShopMainFragment shopFm = (ShopMainFragment) currentPage.fragment;
					shopFm.onRefresh();
					
					// A null idx on the current menu throws here, which falls to the catch and
					// yields true.
					bRemoveBackStack = !currentMenu.idx.equals(toMenu.idx);
				}
				// 샵의 경우 선택 메뉴가 다른 경우 백스택을 제거 한다.
				else if (toMenuType == MenuType.SHOP_SUB) {
					String currentCode = currentPage.bundle.getString("sub_menu_shop_code");
					String toCode = toBundle.getString("sub_menu_shop_code");
					
					ShopSubFragment shopFm = (ShopSubFragment) currentPage.fragment;
					shopFm.onRefresh();
					
					// A null current code throws and yields true; a null requested code with a
					// non-null current code compares as different.
					bRemoveBackStack = !currentCode.equals(toCode);
				}
				// 채널인 경우 선택 채널이 다른 경우 백스택을 제거한다.
				else if (toMenuType == MenuType.CHANNEL) {
					ChannelInfo currentChannelInfo = (ChannelInfo) currentPage.bundle.getParcelable("channelInfo.bundle");
					ChannelInfo toChannelInfo = (ChannelInfo) toBundle.getParcelable("channelInfo.bundle");
					
					// 현재 채널과 요청 채널이 같은지 여부
					boolean bEqual = false;
					// A missing ChannelInfo on either side counts as a different channel, so a new
					// page opens and nothing is refreshed.
					if (currentChannelInfo != null && toChannelInfo != null && currentChannelInfo.channelId.equals(toChannelInfo.channelId)) {
						bEqual = true;
					}
					
					// 현재 채널과 요청 채널이 같으면 메인 채널 프레그먼트를 리프래쉬 한다.
					if (bEqual) {
						ChannelMainFragment channelMainFm = (ChannelMainFragment) currentPage.fragment;
						channelMainFm.onRefresh();
					}
					
					bRemoveBackStack = !bEqual;
				}
				// 포스트의 경우 항상 백스택을 제거 한다.
				else if (toMenuType == MenuType.POST) {
					bRemoveBackStack = true;
				}
				// 제품의 경우 항상 백스택을 제거 한다.
				else if (toMenuType == MenuType.PRODUCT) {
					bRemoveBackStack = true;
				}
				// 이벤트 상세의 경우 idx가 다른 경우 백스택을 제거 한다.
				else if (toMenuType == MenuType.EVENT_DETAIL) {
					String currentIdx = currentPage.bundle.getString("idx");
					String toIdx = toBundle.getString("idx");
					// The call runs on toIdx, so a null requested idx throws and yields true,
					// while a null current idx simply compares as different.
					bRemoveBackStack = !toIdx.equals(currentIdx);
				}
				else if (toMenuType == MenuType.PT) {
					PTFragment ptFm = (PTFragment) currentPage.fragment;
					ptFm.onRefresh();
					bRemoveBackStack = false;
				}
				else if (toMenuType == MenuType.BRAND) {
					BrandFragment brandFm = (BrandFragment) currentPage.fragment;
					brandFm.onRefresh();
					bRemoveBackStack = false;
				}
				else if (toMenuType == MenuType.EVENT) {
					EventFragment eventFm = (EventFragment) currentPage.fragment;
					eventFm.onRefresh();
					bRemoveBackStack = false;
				}
				else if (toMenuType == MenuType.PT_DETAIL) {
					String currentIdx = currentPage.bundle.getString("idx");
					String toIdx = toBundle.getString("idx");
					bRemoveBackStack = !toIdx.equals(currentIdx);
				}
				else {
					// Any other same-type request is ignored: the pane closes and the stack is
					// kept.
					bRemoveBackStack = false;
				}
			}
			// 이전 메뉴는 검색 상세인데 현재 메뉴가 검색인 경우 아무 조치를 취하지 않음
			else if (toMenuType == MenuType.SEARCH && (currentPage.menuType == MenuType.SEARCH || currentPage.menuType == MenuType.SEARCH_DETAIL)) {
				bRemoveBackStack = false;
			}
		}
		catch (Exception ex) {
		}

		return bRemoveBackStack;
	}
	
	/**
	 * Convenience overload that always animates.
	 */
	public void setFragment(MenuType menuType, Bundle bundle, boolean isRootMenu) {
		setFragment(menuType, bundle, isRootMenu, true);
	}
	
	public void setFragment(MenuType menuType, Bundle bundle, boolean isRootMenu, boolean isUseAnim) {
		MenuManager menuManger = MenuManager.getInstance();
		
		// BackStack을 유지해야 되는 경우 현재 요청한 메뉴가 현재 메뉴가 맞는지 검사하고, 다르면 return
		if (!checkCurrentFragment(menuType, bundle)) {
			viewVerticalSlide.closePane();
			return;
		}

		// 앱이 실행 되는 중 홈이 아닌경우 화면 락을 해제한다.
		if (menuType == MenuType.HOME) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		boolean bChgFragment = false;
		Fragment fragment = null;
		
		switch (menuType) {
		// 홈
		case HOME:
			// 현재 액션이 홈이면 기존에 만들어진 홈을 사용하고 아니면 생성한다.
			if (menuManger.getPageCount() != 0 && menuManger.getPage(0) instanceof RenewalHomeFragment) {
				bChgFragment = true;
				fragment = menuManger.getPage(0);
				menuManger.remove(0);
			}
			else {
				fragment = new RenewalHomeFragment();
			}
			break;
			
		// 샵
		case SHOP:
			fragment = new ShopMainFragment();
			break;
		case CHANNEL:
			fragment = new ChannelMainFragment();
			break;
		case POST:
			fragment = new PostFragment();
			break;
		case PRODUCT:
			fragment = new ProductFragment();
			break;
		case SHOP_SUB:
			fragment = new ShopSubFragment();
			break;
		case TEST_CAST_LIST:
			fragment = new TestCastListFragment();
			break;
		case PRODUCT_REVIEW:
			fragment = new ProductReviewListFragment();
			break;
		case PRODUCT_REVIEW_WRITE:
			fragment = new ProductReviewWriteFragment();
			break;
		case PRODUCT_QNA:
			fragment = new ProductQNAListFragment();
			break;
		case PRODUCT_QNA_WRITE:
			fragment = new ProductQNAWriteFragment();
			break;
		case PRODUCT_DELIVERY:
			fragment = new ProductDeliveryFragment();
			break;
		case SPECIAL_ORDER:
			fragment = new SpecialOrderFragment();
			break;
			
		// PT
		case PT:
			fragment = new PTFragment();
			break;
		case PT_DETAIL:
			fragment = new PTDetailFragment();
			break;	
		case LUCKY_DRAW:
			fragment = new LuckyDrawFragment();
			break;
			
		// BRAND
		case BRAND:
			fragment = new BrandFragment();
			break;
		case BRAND_DETAIL:
			fragment = new BrandDetailFragment();
			break;
			
		// EVENT
		case EVENT:
			fragment = new EventFragment();
			break;
		case EVENT_DETAIL:
			fragment = new EventDetailFragment();
			break;
			
		case EVENT_COMMENT:
			fragment = new EventCommentListFragment();
			break;
			
		// 로그인 메뉴
		case SIGN_IN:
			fragment = new LoginFragment();
			break;
		case SIGN_UP:
			fragment = new SignupFragment();
			break;
			
		// 장바구니
		case MY_CART:
			// 사용자 회원 번호가 없고 장바구니 번호가 없는 경우 로그인 하지 않은 상태임을 알려 준다.
			if ("".equals(UserSetting.getUserSetting(this, "MemberCookie"))
					&& "".equals(UserSetting.getUserSetting(this, "ShoppingbagCookie"))) {
				bundle.putInt("login_type", 3);
				menuType = MenuType.SIGN_IN;
				fragment = new LoginFragment();
			}
			else {
				fragment = new ShoppingBagFragment();
			}
			break;
			
		// MY 29CM
		case MY_PAGE:
			// 사용자 회원 번호가 없고 비회원 번호가 없는 경우 로그인 하지 않은 상태임을 알려 준다.
			if ("".equals(UserSetting.getUserSetting(this, "MemberCookie"))
					&& "".equals(UserSetting.getUserSetting(this, "NoMemberCookie"))) {
				bundle.putInt("login_type", 2);
				menuType = MenuType.SIGN_IN;
				fragment = new LoginFragment();
			}
			else {
				fragment = new MyPageFragment();
			}
			break;
			
		// MY HEART
		case MY_HEART:
			// 사용자 회원 번호가 없는 경우 로그인 메뉴를 보여줌
			if (!"".equals(UserSetting.getUserSetting(this, "MemberCookie"))) {
				fragment = new HeartFragment();
			}
			else {
				bundle.putInt("login_type", 0);
				menuType = MenuType.SIGN_IN;
				fragment = new LoginFragment();
			}
			break;
			
		// MY COUPON
		case MY_COUPON:
			fragment = new CouponFragment();
			break;
		case MY_COUPON_DETAIL:
			fragment = new CouponDetailFragment();
			break;
			
		// MY ORDER
		case MY_ORDER:
			fragment = new MyOrderFragment();
			break;
		case MY_ORDER_COMPLETE:
			fragment = new MyOrderFragment();
			// Set before setArguments below, so the reused MyOrderFragment sees the complete flag;
			// the page is recorded as MY_ORDER_COMPLETE.
			bundle.putBoolean("is_complete", true);
			break;
			
		// SETTING
		case SETTING:
			fragment = new SettingFragment();
			break;
		case SETTING_PRIVACY:
			fragment = new PrivacyFragment();
			break;
		case SETTING_TERMS:
			fragment = new TermsFragment();
			break;
		case SETTING_VERSION:
			fragment = new VersionFragment();
			break;
		case SETTING_NOTICE:
			fragment = new NoticeFragment();
			break;
		case SETTING_29CM:
			fragment = new About29Fragment();
			break;
			
		// HELP
		case HELP:
			fragment = new HelpFragment();
			break;
			
		// 검색 관련
		case SEARCH:
			fragment = new SearchFragment();
			break;
		case SEARCH_DETAIL:
			fragment = new SearchDetailFragment();
			break;
		case KEYWORD:
			fragment = new KeywordFragment();
			break;
			
		case LINK:
			fragment = new InWebFragment();
			break;
			
		// bwl, new
		case BWL:
			fragment = new BWLFragment();
			break;
		case NEW:
			fragment = new ShopNewFragment();
			break;
			
		default:
			// Unlisted types return here, after the screen-on flag has already been updated.
			return;
		}

		// Fragment Manager를 이용해서 Activity의 Container View에 Fragment를 추가함
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		// 애니메이션 적용을 위한 딜레이 시간
		int animDelay = 0;
		
		if (isUseAnim) {
			if (getMenuState()) {
				transaction.setCustomAnimations(R.anim.fragment_slide_in_right_offset, R.anim.fragment_slide_out_right_offset);
				animDelay += 200;
			}
			else {
				transaction.setCustomAnimations(R.anim.fragment_slide_in_right, R.anim.fragment_slide_out_right);
			}
			animDelay += 200;
		}
		
		// Reused home: replace takes out the fragments currently in the container and puts the
		// existing home instance in their place.
		if (bChgFragment) {
			transaction.show(fragment);
			transaction.replace(R.id.container, fragment);
		}
		else {
			// A new fragment gets the bundle as arguments and is added on top; earlier pages stay
			// attached until the delayed task hides or removes them.
			fragment.setArguments(bundle);
			transaction.add(R.id.container, fragment);
		}
		
		// Allows the commit after state is saved, at the cost of the transaction possibly being
		// lost on restore.
		transaction.commitAllowingStateLoss();
		
		// 구글 어나리틱스 연동을 위한 태그 전송 함수 호출
		sendTrackin(menuType);
		
		// Recorded with its bundle, which checkCurrentFragment compares on later requests of the
		// same type.
		menuManger.addPage(menuType, fragment, bundle);
		viewVerticalSlide.closePane();
		
		// 루트 메뉴로 이동하는 경우 좋아요 정보를 초기화 시킴
		if (isRootMenu) {
			Shop29CMApplication.mapProductHearts.clear();
			Shop29CMApplication.mapBrandHearts.clear();
			Shop29CMApplication.arrRefreshMenu.clear();
		}
		
		// fragment 전환이 완전이 끝난 후 BackStack을 제거하기위해 delay를 줌
		final MenuManager tempMenuMgr = menuManger;
		final boolean isRootMenuTmp = isRootMenu;
		// Reads the manager when it runs, so pages added during the delay are counted. Every page
		// except the newest is hidden, or removed on root navigation unless it is HOME. Example: a
		// stack of HOME, SHOP, PRODUCT plus a new root BRAND gives lastIdx 3. HOME is hidden, SHOP
		// and PRODUCT are removed, and HOME, BRAND remain.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int lastIdx = tempMenuMgr.getPageCount() - 1;
				
				if (lastIdx >= 0) {
					FragmentTransaction transaction;
					transaction = getSupportFragmentManager().beginTransaction();
					int idx = 0;
					
					for (int i = 0; i < lastIdx; i++) {
						FragmentPage page = tempMenuMgr.getFragmentPage(idx);
						
						// 루트 메뉴로 이동한 경우 홈이 아닌 BackStack을 정리함
						if (isRootMenuTmp && page.menuType != MenuType.HOME) {
							transaction.remove(page.fragment);
							// Removing shifts the next page down to the same idx, which is why idx
							// advances only in the hide branch.
							tempMenuMgr.remove(idx);
						}
						else {
							transaction.hide(page.fragment);
							idx++;
						}
					}
					
					transaction.commitAllowingStateLoss();
				}
			}
		}, animDelay + 100);
	}
	
	/**
	 * 현재까지 쌓인 fragment중 스택의 끝에 있는 fragment를 없에 이전 fragment를 띄움
	 */
	private void removeFragment() {
		MenuManager menuManager = MenuManager.getInstance();
		
		if (menuManager.getPageCount() > 0) {
			FragmentPage currentPage = menuManager.getCurrentPage();
			FragmentPage toPage = menuManager.getFragmentPage(menuManager.getPageCount() - 2);
			
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction = getSupportFragmentManager().beginTransaction();
			
			// 옵션 메뉴가 보여진 경우 옵션 메뉴를 닫고 return
			if (currentPage.menuType == MenuType.PRODUCT) {
				ProductFragment productFm = (ProductFragment) currentPage.fragment;
				if (productFm.isShowOptionMenu()) {
					productFm.closeOptionMenu();
					return;
				}
			}
			else if (currentPage.menuType == MenuType.MY_CART) {
				ShoppingBagFragment productFm = (ShoppingBagFragment) currentPage.fragment;
				if (productFm.isShowOptionMenu()) {
					productFm.closeOptionMenu();
					return;
				}
			}
			
			// 홈의 경우 화면 락 설정
			if (toPage.menuType == MenuType.HOME) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

			transaction.show(toPage.fragment);
			
			// 검색의 경우 애니메이션을 처리하지 않음
			if (currentPage.menuType != MenuType.SEARCH_DETAIL) {
				transaction.setCustomAnimations(R.anim.fragment_slide_out_left, R.anim.fragment_slide_out_left);
			}
			
			transaction.remove(currentPage.fragment);
			// Plain commit, which throws IllegalStateException if it runs after the activity's
			// state has been saved.
			transaction.commit();

			// The page leaves MenuManager only after the transaction is committed.
			menuManager.removeCurrentPage();
		}
	}
	
	/**
	 * sliding 메뉴가 보여지고 있는지를 얻음
	 */
	public boolean getMenuState() {
		return viewVerticalSlide.isOpen();
	}
	
	/**
	 * sliding 메뉴를 보여주거나 숨김
	 */
	public void setMenuState(final boolean isShow) {
		// 슬라이딩이 가능한 경우에만 메뉴를 보여줌
		if (viewVerticalSlide.isCanSlideView()) {
			// 메뉴가 보여질 때 IME 를 닫음
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
			catch (Exception e) {
			}
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isShow) {
						if (!viewVerticalSlide.isOpen()) {
							viewVerticalSlide.openPane();
						}
					}
					else {
						if (viewVerticalSlide.isOpen()) {
							viewVerticalSlide.closePane();
						}
					}
				}
			}, 100);
		}
	}
	
	/**
	 * 서브 메뉴 상태를 바꿈
	 * 
	 */
	public void changeMenuState() {
		// Updates the seen-products menu item before the pane toggles.
		seenProductsController.setMenuItemVisibility();
		setMenuState(!getMenuState());
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key toggles the pane, and the event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			setMenuState(!getMenuState());
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * True for 3 seconds after the first back press on home; a second press in that window exits.
	 */
	private boolean isFinishBack = false;
	private Toast finishToast;
	
	@Override
	public void onBackPressed() {
		// A POST page may consume the key itself. Review and QnA write pages ask for confirmation
		// first and call goBack only from the alert's click.
		MenuManager menuManger = MenuManager.getInstance();
		FragmentPage page = menuManger.getCurrentPage();
		
		if (page != null && page.menuType != null) {
			switch (page.menuType) {
			case POST:
				PostFragment postFragment = (PostFragment) page.fragment;
				boolean checkBackKey = postFragment.checkBackKeyPressed();
				if (checkBackKey) {
					return;
				}
				break;
			// 상품 후기와 QNA 작성의 경우 goBack로 바로 처리하지 않고 알럿을 하나더 띄움
			case PRODUCT_REVIEW_WRITE:
			case PRODUCT_QNA_WRITE:
				Util.showCommonAlert(this, getString(R.string.tv_alert_product_qna_back), true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						goBack();
					}
				});
				return;
			default:
				break;
			}
		}
		
		goBack();
	}
	
	/**
	 * Order of handling: hide the keyboard, close an open pane (which consumes the press), pop the
	 * top page when more than one exists, otherwise handle exit on home or go home.
	 */
	public void goBack() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		catch (Exception e) {
		}

		// 백키 버튼을 눌렀을 때 sliding 메뉴가 보여지고 있는경우 sliding 메뉴를 없에고 hold
		if (getMenuState()) {
			setMenuState(false);
		}
		else {
			MenuManager menuManger = MenuManager.getInstance();
			
			if (menuManger.getPageCount() > 1) {
				removeFragment();
			}
			else {
				FragmentPage page = menuManger.getCurrentPage();
				
				// This holds only when the single remaining page is HOME; a null page or any other
				// type falls to goHome.
				if (page != null && page.menuType != null && (page == null || page.menuType == null || page.menuType == MenuType.HOME)) {
					// 두 번 눌러야 종료됨
					if (!isFinishBack) {
						if (finishToast == null) {
							finishToast = Toast.makeText(this, getString(R.string.common_finish_msg), Toast.LENGTH_SHORT);
						}
						finishToast.show();
						
						isFinishBack = true;
						
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								isFinishBack = false;
							}
						}, 3000);
					}
					else {
						// Resets the static footer flag and empties the manager before super
						// finishes the activity.
						HomePageAdapter.isExistFooter = false;
						
						menuManger.removeAll();
						
						super.onBackPressed();
					}
				}
				else {
					// A lone non-home page: setFragment opens a new home as root, and its cleanup
					// task removes the old page.
					goHome();
				}
			}
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		mainActivity = null;
		UserSetting.removeSetting(this, "isUserAdurt");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * 슬라이딩 가능 여부 설정
	 */
	public void setMenuClickable(boolean canClick) {
		viewVerticalSlide.setCanSlideView(canClick);
	}
	
	/**
	 * The screen name comes from MenuManager for the type. One app-view hit is sent, then the name
	 * is cleared so later hits from this tracker do not carry it.
	 */
	public void sendTrackin(MenuType menuType) {
		final MenuManager manger = MenuManager.getInstance();
		
		Shop29CMApplication app = ((Shop29CMApplication) getApplication());
		Tracker tracker = app.getTracker(TrackerName.APP_TRACKER);
		tracker.enableAdvertisingIdCollection(true);
		tracker.setScreenName(manger.getPageName(menuType));
		tracker.send(new HitBuilders.AppViewBuilder().build());
		tracker.setScreenName(null);
	}
	
	/**
	 * When the pane opens, the login button shows "logout" if either a member or a non-member
	 * cookie is non-empty.
	 */
	private PanelSlideListener mPannerSlideListener = new PanelSlideListener() {
		@Override
		public void onPanelSlide(View p, float v) {
		}
		
		@Override
		public void onPanelOpened(View p) {
			if ("".equals(UserSetting.getUserSetting(MainActivity.this, "MemberCookie")) && "".equals(UserSetting.getUserSetting(MainActivity.this, "NoMemberCookie"))) {
				menuController.setLoginButtonText(R.string.menu_login);
			}
			else {
				menuController.setLoginButtonText(R.string.menu_logout);
			}
		}
		
		@Override
		public void onPanelClosed(View p) {
			// 메뉴가 닫힌 경우 메뉴를 Top으로 이동시킴
			menuController.scrollToTop();
		}
	};

	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the session on every pause, paired with the start in onResume.
		IgawCommon.endSession();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IgawCommon.startSession(MainActivity.this);
	}

	/**
	 * Result codes are ignored; only a "link" extra matters. A first-user popup that returns no
	 * link falls through to the common popup, under the same popupIdx rule as onCreate. A returned
	 * link is opened instead, and the common popup is then skipped.
	 */
	@Override
	protected void onActivityResult(int reqeustcode, int resultcode, Intent intent) {
		super.onActivityResult(reqeustcode, resultcode, intent);
		
		// 각 팝업이 완료 되면서 링크가 있는지 확인하고, 있을 경우 링크를 실행 시킴
		if (REQUEST_CODE_FIRST_POPUP == reqeustcode) {
			Link link = null;
			if (intent != null) {
				link = intent.getParcelableExtra("link");
			}
			if (link == null) {
				String popupIdx = UserSetting.getUserSetting(this, "popupIdx");
				if (mMainPopup != null && (mMainPopup.idx == null || !mMainPopup.idx.equals(popupIdx))) {
					Intent popupIntent = new Intent(this, CommonPopupActivity.class);
					popupIntent.putExtra("type", PopupType.COMMON.name());
					popupIntent.putExtra("popup", mMainPopup);
					startActivityForResult(popupIntent, REQUEST_CODE_COMMON_POPUP);
				}
			}
			else {
				link.showLink(mainActivity);
			}
		}
		else if (REQUEST_CODE_COMMON_POPUP == reqeustcode) {
			Link link = null;
			if (intent != null) {
				link = intent.getParcelableExtra("link");
			}
			if (link != null) {
				link.showLink(mainActivity);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Empties the MenuManager pages and drops the static reference before the views are
		// released.
		MenuManager menuManager = MenuManager.getInstance();
		int pageCount = menuManager.getPageCount();
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		
		for (int i = pageCount - 1; i >= 0; i--) {
			Fragment fragment = menuManager.getPage(i);
			transaction.remove(fragment);
		}
		
		menuManager.removeAll();
		mainActivity = null;
		
		View view = (View) getWindow().getDecorView().findViewById(android.R.id.content);
		Util.releaseView((ViewGroup) view);
		
		// ImageLoader 종료 시킴.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().destroy();

		super.onDestroy();
	}
	
	/**
	 * An instance field, so a recreated activity can open the launch intent's App Links target
	 * again.
	 */
	private boolean mAppLinkShown = false;
	
	@Override
	protected void onStart() {
		super.onStart();
		DebugLog.data("ShowLink onStart");
		// Any App Links target in the launch intent is opened once, on the first start only.
		Uri targetUrl = mAppLinkShown ? null : AppLinks.getTargetUrl(getIntent());
		if (targetUrl != null) {
			mAppLinkShown = true;
			// Overwrites mExtLink. On a first start, a launch carrying both a Link extra and an
			// App Links URL opens both.
			mExtLink = new Link(targetUrl);
			mExtLink.showLink(this);
		}
	}
}
