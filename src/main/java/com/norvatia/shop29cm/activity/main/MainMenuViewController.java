/*
 * Builds and wires the main screen's side menu and bottom tab bar from a Status snapshot. The
 * constructor looks up every view, adds one TextView per channel and per shop menu, sets
 * typefaces, shows the first news entry and registers click handlers. Taps on fixed views go
 * through this class's onClick, which matches the view by identity and either calls
 * activity.goHome or passes a MenuManager.MenuType and a Bundle to activity.setFragment. Generated
 * items carry their list index as a tag, which the two listener fields use to read the entry back
 * from the same Status. setMenuItemVisibility and setBottomCartCount update the UI from Status
 * data and can also be called from outside.
 */
package com.norvatia.shop29cm.activity.main;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvatia.shop29cm.MainActivity;
import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.activity.channel.ChannelInfo;
import com.norvatia.shop29cm.data.Link;
import com.norvatia.shop29cm.data.Menu;
import com.norvatia.shop29cm.data.Status;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

import java.util.List;

/**
 * MainActivity의 메뉴를 관리하는 Controller
 */
public class MainMenuViewController implements View.OnClickListener {
    /**
     * Host activity that handles all navigation requests (setFragment, goHome) and owns every view
     * this controller looks up.
     */
    private final MainActivity activity;
    /**
     * May be null; the constructor then skips the generated channel and shop items, the cart badge
     * and the menu visibility pass.
     */
    private final Status mStatus;

    // Common Menu
    private final LinearLayout viewCommonMneuChannels;
    private final LinearLayout viewCommonMneuShops;
    private final TextView tvMenuMyPage;
    private final TextView tvMenuHelp;
    private final TextView tvMenuSetting;
    private final TextView tvMenuLogin;

    private final ScrollView scrollCommonMenu;
    private final ImageButton btnBotomTabHome;
    private final ImageButton btnBotomTabCart;
    private final ImageButton btnBotomTabHeart;
    private final ImageButton btnBotomTabSearch;
    private final TextView tvBottomTabCartCount;
    private final TextView tvMenuShopNew;
    private final TextView tvMenuHome;
    private final TextView tvMenuSpecialOrder;
    private final TextView tvMenuBWL;
    private final TextView tvMenuPT;
    private final TextView tvMenuBrand;
    private final TextView tvMenuEvent;
    private TextView tvMenuTestCastlist;
    private final View tvMenuNews;
    private final TextView tvMenuNewsText;

    public MainMenuViewController(MainActivity activity, Status status) {
        this.activity = activity;
        mStatus = status;

        scrollCommonMenu = activity.findViewById(R.id.scroll_common_menu);
        viewCommonMneuShops = activity.findViewById(R.id.view_common_menu_shops);
        viewCommonMneuChannels = activity.findViewById(R.id.view_common_menu_channels);
        btnBotomTabHome = activity.findViewById(R.id.btn_bottom_tab_home);
        btnBotomTabCart = activity.findViewById(R.id.btn_bottom_tab_cart);
        btnBotomTabHeart = activity.findViewById(R.id.btn_bottom_tab_heart);
        btnBotomTabSearch = activity.findViewById(R.id.btn_bottom_tab_search);

        tvBottomTabCartCount = activity.findViewById(R.id.tv_bottom_tab_cart_count);

        tvMenuShopNew = activity.findViewById(R.id.tv_common_menu_new);
        tvMenuHome = activity.findViewById(R.id.tv_common_menu_home);
        tvMenuSpecialOrder = activity.findViewById(R.id.tv_common_menu_special_order);
        tvMenuBWL = activity.findViewById(R.id.tv_common_menu_bwl);
        tvMenuPT = activity.findViewById(R.id.tv_common_menu_pt);
        tvMenuBrand = activity.findViewById(R.id.tv_common_menu_brand);
        tvMenuEvent = activity.findViewById(R.id.tv_common_menu_event);
        tvMenuTestCastlist = activity.findViewById(R.id.tv_common_menu_test_castlist);
        tvMenuSetting = activity.findViewById(R.id.tv_common_menu_setting);
        tvMenuMyPage = activity.findViewById(R.id.tv_common_menu_mypage);
        tvMenuHelp = activity.findViewById(R.id.tv_common_menu_help);
        tvMenuLogin = activity.findViewById(R.id.tv_common_menu_login);
        tvMenuNews = activity.findViewById(R.id.tv_common_menu_news);
        tvMenuNewsText = activity.findViewById(R.id.tv_common_menu_news_text);

        // Channel items and fixed menu items take separately fetched typefaces, both loaded from
        // the same asset path.
        Typeface mainMenuTypeface = AssetTypeface.getInit().getTypeface(activity,
                "fonts/Campton_Medium.otf");
        Typeface mainChannelTypeface = AssetTypeface.getInit()
                .getTypeface(activity, "fonts/Campton_Medium.otf");
        if (mStatus != null) {
            int margin = activity.getResources().getDimensionPixelSize(R.dimen
                    .common_menu_textview_margin);

            // Channel rows are built in list order, so a row's tag equals its index in
            // mStatus.channels.
            int size = mStatus.channels.size();
            for (int i = 0; i < size; i++) {
                TextView textView = new TextView(activity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout
                        .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                        .LayoutParams.WRAP_CONTENT);
                // Only the last channel gets no bottom margin: with 3 channels, indices 0 and 1
                // get the dimension margin and index 2 gets 0, so no gap follows the list.
                if (size - 1 == i) {
                    layoutParams.setMargins(0, 0, 0, 0);
                } else {
                    layoutParams.setMargins(0, 0, 0, margin);
                }
                textView.setTextAppearance(activity, R.style.common_menu_item_white);
                textView.setLayoutParams(layoutParams);
                textView.setText(mStatus.channels.get(i).getMenuTitle());
                textView.setTypeface(mainChannelTypeface);
                textView.setClickable(true);
                textView.setIncludeFontPadding(false);
                // The int is boxed to an Integer tag; channelMenuClickListener casts it back to
                // find the Menu.
                textView.setTag(i);
                // Field initializers run before the constructor body, so both listener fields are
                // already assigned when used here.
                textView.setOnClickListener(channelMenuClickListener);
                viewCommonMneuChannels.addView(textView);
            }

            // Unlike the channel loop, every shop row, including the last, gets the bottom margin.
            size = mStatus.shopMenus.size();
            for (int i = 0; i < size; i++) {
                TextView textView = new TextView(activity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout
                        .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                        .LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, margin);
                textView.setTextAppearance(activity, R.style.common_menu_item_white);
                textView.setLayoutParams(layoutParams);
                textView.setText(mStatus.shopMenus.get(i).getMenuTitle());
                textView.setTypeface(mainMenuTypeface);
                textView.setClickable(true);
                textView.setIncludeFontPadding(false);
                textView.setTag(i);
                textView.setOnClickListener(shopMenuClickListener);
                viewCommonMneuShops.addView(textView);
            }

            // Runs only when a Status exists, so without one the badge and the optional menu items
            // keep their layout state.
            setBottomCartCount(mStatus.cartCount);
            setMenuItemVisibility();
        }

        tvMenuShopNew.setTypeface(mainMenuTypeface);
        tvMenuHome.setTypeface(mainMenuTypeface);
        tvMenuSpecialOrder.setTypeface(mainMenuTypeface);
        tvMenuBWL.setTypeface(mainMenuTypeface);
        tvMenuPT.setTypeface(mainMenuTypeface);
        tvMenuBrand.setTypeface(mainMenuTypeface);
        tvMenuEvent.setTypeface(mainMenuTypeface);
        tvMenuTestCastlist.setTypeface(mainMenuTypeface);
        tvMenuSetting.setTypeface(mainMenuTypeface);
        tvMenuMyPage.setTypeface(mainMenuTypeface);
        tvMenuHelp.setTypeface(mainMenuTypeface);
        tvMenuLogin.setTypeface(mainMenuTypeface);
        // The news row shows only when the list exists, is non-empty and its first title is
        // non-empty; that entry's link is kept as the row's tag for onClick.
        if (mStatus != null && mStatus.news != null && !mStatus.news.isEmpty() && !TextUtils.isEmpty(mStatus.news.get
                (0).title)) {
            tvMenuNewsText.setText(mStatus.news.get(0).title);
            tvMenuNews.setTag(mStatus.news.get(0).link);
            tvMenuNews.setVisibility(View.VISIBLE);
        } else {
            tvMenuNews.setVisibility(View.GONE);
        }

        tvBottomTabCartCount.setTypeface(mainMenuTypeface);

        btnBotomTabHome.setClickable(true);
        btnBotomTabCart.setClickable(true);
        btnBotomTabHeart.setClickable(true);
        btnBotomTabSearch.setClickable(true);

        tvMenuShopNew.setClickable(true);
        tvMenuHome.setClickable(true);
        tvMenuSpecialOrder.setClickable(true);
        tvMenuBWL.setClickable(true);
        tvMenuPT.setClickable(true);
        tvMenuBrand.setClickable(true);
        tvMenuEvent.setClickable(true);
        tvMenuTestCastlist.setClickable(true);
        tvMenuSetting.setClickable(true);
        tvMenuMyPage.setClickable(true);
        tvMenuHelp.setClickable(true);
        tvMenuLogin.setClickable(true);
        tvMenuNews.setClickable(true);

        // All fixed views share this controller as listener; onClick tells them apart by
        // reference.
        btnBotomTabHome.setOnClickListener(this);
        btnBotomTabCart.setOnClickListener(this);
        btnBotomTabHeart.setOnClickListener(this);
        btnBotomTabSearch.setOnClickListener(this);

        tvMenuShopNew.setOnClickListener(this);
        tvMenuHome.setOnClickListener(this);
        tvMenuSpecialOrder.setOnClickListener(this);
        tvMenuBWL.setOnClickListener(this);
        tvMenuPT.setOnClickListener(this);
        tvMenuBrand.setOnClickListener(this);
        tvMenuEvent.setOnClickListener(this);
        tvMenuTestCastlist.setOnClickListener(this);
        tvMenuSetting.setOnClickListener(this);
        tvMenuMyPage.setOnClickListener(this);
        tvMenuHelp.setOnClickListener(this);
        tvMenuLogin.setOnClickListener(this);
        tvMenuNews.setOnClickListener(this);
    }

    // 샵메뉴 클릭 리스너
    private View.OnClickListener shopMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set to the row's index when the row was built, so this looks up the
            // entry in the same shopMenus list.
            int index = (int) v.getTag();
            Bundle bundle = new Bundle();
            // The whole Menu is passed as a parcelable under the "menu" key for the SHOP screen.
            bundle.putParcelable("menu", mStatus.shopMenus.get(index));
            activity.setFragment(MenuManager.MenuType.SHOP, bundle, true);
        }
    };

    // 채널메뉴 클릭 리스너
    private View.OnClickListener channelMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();

            Menu menu = mStatus.channels.get(index);
            Bundle bundle = new Bundle();
            // The type check ignores case, so "pt" and "Pt" also open the PT screen, titled with
            // the menu's alias and not its title.
            if ("PT".equalsIgnoreCase(menu.type)) {
                bundle.putString("titleName", menu.alias);
                activity.setFragment(MenuManager.MenuType.PT, bundle, true);
            } else {
                // Any other type opens a channel screen, built from the menu's idx and title under
                // the "channelInfo.bundle" key.
                ChannelInfo channelInfo = new ChannelInfo();
                channelInfo.channelId = menu.idx;
                channelInfo.channelName = menu.title;

                bundle.putParcelable("channelInfo.bundle", channelInfo);
                activity.setFragment(MenuManager.MenuType.CHANNEL, bundle, true);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // A new empty bundle is made on each tap; only the login branch puts a value in it.
        Bundle bundle = new Bundle();

        // Checks run in order and the first identity match wins; the menu's home item and the home
        // tab both lead to goHome. The New item and the bottom tabs pass false as the third
        // setFragment argument, while the other fixed menu items pass true.
        if (tvMenuShopNew == v) {
            activity.setFragment(MenuManager.MenuType.NEW, bundle, false);
        } else if (tvMenuHome == v || btnBotomTabHome == v) {
            activity.goHome();
        } else if (btnBotomTabCart == v) {
            activity.setFragment(MenuManager.MenuType.MY_CART, bundle, false);
        } else if (btnBotomTabHeart == v) {
            activity.setFragment(MenuManager.MenuType.MY_HEART, bundle, false);
        } else if (btnBotomTabSearch == v) {
            activity.setFragment(MenuManager.MenuType.SEARCH, bundle, false);
        } else if (tvMenuSpecialOrder == v) {
            activity.setFragment(MenuManager.MenuType.SPECIAL_ORDER, bundle, true);
        } else if (tvMenuBWL == v) {
            activity.setFragment(MenuManager.MenuType.BWL, bundle, true);
        } else if (tvMenuPT == v) {
            activity.setFragment(MenuManager.MenuType.PT, bundle, true);
        } else if (tvMenuBrand == v) {
            activity.setFragment(MenuManager.MenuType.BRAND, bundle, true);
        } else if (tvMenuEvent == v) {
            activity.setFragment(MenuManager.MenuType.EVENT, bundle, true);
        } else if (tvMenuTestCastlist == v) {
            activity.setFragment(MenuManager.MenuType.TEST_CAST_LIST, bundle, true);
        } else if (tvMenuSetting == v) {
            activity.setFragment(MenuManager.MenuType.SETTING, bundle, true);
        } else if (tvMenuMyPage == v) {
            activity.setFragment(MenuManager.MenuType.MY_PAGE, bundle, true);
        } else if (tvMenuHelp == v) {
            activity.setFragment(MenuManager.MenuType.HELP, bundle, true);
        } else if (tvMenuLogin == v) {
            // Login state comes from two stored settings, not from the label text: only when both
            // equal "" does the sign-in screen open, with login_type set to 2. A null or non-empty
            // value in either one leads to the logout prompt, because "".equals(null) is false.
            Object memberCookie = UserSetting.getUserSetting(activity, "MemberCookie");
            Object noMemberCookie = UserSetting.getUserSetting(activity,
                    "NoMemberCookie");

            if ("".equals(memberCookie) && "".equals(noMemberCookie)) {
                bundle.putInt("login_type", 2);
                activity.setFragment(MenuManager.MenuType.SIGN_IN, bundle, false);
            } else {
                // The logout steps run only if the user confirms the common alert.
                Util.showCommonAlert(activity, activity.getString(R.string.tv_setting_alert_logout),
                        true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the cart badge in both the bottom tab and CommonHeader before
                        // wiping stored settings and WebView cookies, then restores the login
                        // label and goes home.
                        setBottomCartCount(0);
                        UserSetting.removeAll(activity);
                        CookieManager.getInstance().removeAllCookie();
                        tvMenuLogin.setText(R.string.menu_login);
                        activity.goHome();
                    }
                });
            }
        } else if (v == tvMenuNews && v.getTag() != null && v.getTag() instanceof Link) {
            ((Link) v.getTag()).showLink(activity);
        }
    }

    /**
     * 메뉴 목록에 따라 해당 메뉴아이템의 visibility를 조정함.
     */
    public void setMenuItemVisibility() {
        // The New item depends only on whether a newGroup exists.
        tvMenuShopNew.setVisibility((mStatus.newGroup != null) ? View.VISIBLE : View.GONE);

        // Each entry in mStatus.menu is matched by substring against the lowercased page name
        // after Util.removeBlank. Checks run BWL, special order, PT, then test cast list, and the
        // first match wins, so an entry can show at most one item. For example, if the PT page
        // name becomes "ptlist", an entry "pt" shows the PT item. Entries are not lowercased, so
        // an entry in upper case matches none of them, while an empty entry always matches BWL.
        // The loop only turns items visible and never hides them.
        List<String> menuItemList = mStatus.menu;
        MenuManager mm = MenuManager.getInstance();
        String BWLPageName = Util.removeBlank(mm.getPageName(MenuManager.MenuType.BWL).toLowerCase());
        String specialGiftPageName = Util.removeBlank(mm.getPageName(MenuManager.MenuType.SPECIAL_ORDER).toLowerCase());
        String PTListPageName = Util.removeBlank(mm.getPageName(MenuManager.MenuType.PT).toLowerCase());
        String TestCastlistPageName = Util.removeBlank(mm.getPageName(MenuManager.MenuType.TEST_CAST_LIST).toLowerCase());

        for (String menu : menuItemList) {
            if (BWLPageName.contains(menu)) {
                tvMenuBWL.setVisibility(View.VISIBLE);
            } else if (specialGiftPageName.contains(menu)) {
                tvMenuSpecialOrder.setVisibility(View.VISIBLE);
            } else if (PTListPageName.contains(menu)) {
                tvMenuPT.setVisibility(View.VISIBLE);
            } else if (TestCastlistPageName.contains(menu)) {
                tvMenuTestCastlist.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setBottomCartCount(int cartCount) {
        // Only a positive count shows the badge: 3 displays "3", while 0 or a negative value hides
        // it and leaves its old text in place.
        if (cartCount > 0) {
            tvBottomTabCartCount.setText(String.valueOf(cartCount));
            tvBottomTabCartCount.setVisibility(View.VISIBLE);
        } else {
            tvBottomTabCartCount.setVisibility(View.GONE);
        }
        // CommonHeader gets the raw count in every case, including zero and negative values.
        CommonHeader.changeBadgeCount(cartCount);
    }

    public void scrollToTop() {
        // Resets the side menu's scroll position to the top, for example before the menu is shown
        // again.
        scrollCommonMenu.scrollTo(0, 0);
    }

    public void setLoginButtonText(int resId) {
        // Takes a string resource ID; this changes only the label, since the login branch of
        // onClick decides from the stored settings.
        tvMenuLogin.setText(resId);
    }
}
