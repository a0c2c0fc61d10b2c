/*
 * Tests the side menu of MainActivity: its button toggles the pane, each row or bottom tab opens
 * its MenuType screen, and cart, heart and MY PAGE fall back to sign-in, each with its own
 * login_type, until the cookie each needs is set. Other tests seed the host's server store or the
 * seen-products database before home starts, so the cart badge and the thumbnails show that data.
 * open is the shared step: menu, one tap, then a check of the screen type named by the row.
 */
package com.norvatia.shop29cm.start;

import android.view.View;
import android.view.ViewGroup;

import com.norvatia.shop29cm.MainActivity;
import com.norvatia.shop29cm.activity.channel.ChannelInfo;
import com.norvatia.shop29cm.data.Menu;
import com.norvatia.shop29cm.util.MenuManager.MenuType;
import com.norvatia.shop29cm.util.SeenProductDatabase;
import com.norvatia.shop29cm.util.UserSetting;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.click;
import static com.norvatia.shop29cm.AppSteps.page;
import static com.norvatia.shop29cm.AppSteps.screen;
import static com.norvatia.shop29cm.AppSteps.setUserSetting;
import static com.norvatia.shop29cm.AppSteps.signIn;
import static com.norvatia.shop29cm.AppSteps.text;
import static com.norvatia.shop29cm.AppSteps.userSetting;
import static com.norvatia.shop29cm.start.StartSteps.app;
import static com.norvatia.shop29cm.start.StartSteps.home;
import static com.norvatia.shop29cm.start.StartSteps.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The side menu: the pane, its rows and bottom tabs, their sign-in guards, login and logout, the cart badge, recently seen products. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SideMenuTest {

    /**
     * Opens the menu from whichever screen is shown and taps one row by text or id; the row name
     * heads the failure message, so a long chain shows which row went wrong.
     */
    private static void open(Host host, String row, MenuType expected) {
        menu(host);
        host.step(row);
        assertEquals(row, expected, screen());
    }

    @Test
    public void theMenuButtonSlidesThePaneAndEachRowOpensItsScreen() throws Exception {
        Host host = home();
        MainActivity main = (MainActivity) host.top();
        host.step("btn_home_menu");
        // getMenuState is true while the pane is open; the same button closes it again.
        assertTrue(main.getMenuState());
        host.step("btn_home_menu");
        assertFalse(main.getMenuState());

        open(host, "인터뷰", MenuType.CHANNEL);
        // Row screens get their arguments in the page bundle: a ChannelInfo, a title name or a
        // Menu parcelable, depending on the row.
        assertEquals("2", ((ChannelInfo) page().bundle.getParcelable("channelInfo.bundle")).channelId);
        open(host, "PT", MenuType.PT);
        assertEquals("PT", page().bundle.getString("titleName"));
        open(host, "남성", MenuType.SHOP);
        assertEquals("200", ((Menu) page().bundle.getParcelable("menu")).idx);
        open(host, "새 브랜드 온새가 입점했습니다", MenuType.BRAND_DETAIL);
        // Rows are named by visible text or by view id; PT is opened both by its row text and by
        // tv_common_menu_pt, and the list ends on HOME so the test finishes on the home screen.
        Object[][] rows = {{"NEW", MenuType.NEW}, {"SPECIAL ORDER", MenuType.SPECIAL_ORDER}, {"BLACK WE LOVE", MenuType.BWL},
                {"tv_common_menu_pt", MenuType.PT}, {"BRAND", MenuType.BRAND}, {"EVENT", MenuType.EVENT},
                {"TEST CAST", MenuType.TEST_CAST_LIST}, {"SETTING", MenuType.SETTING}, {"btn_bottom_tab_search", MenuType.SEARCH},
                {"HOME", MenuType.HOME}};
        for (Object[] row : rows) {
            open(host, (String) row[0], (MenuType) row[1]);
        }
        // Once a row has opened its screen the pane is closed.
        assertFalse(main.getMenuState());
    }

    @Test
    public void cartHeartsAndMyPageAskToSignInWithoutTheirCookies() throws Exception {
        Host host = home();
        open(host, "btn_bottom_tab_cart", MenuType.SIGN_IN);
        // Each guard opens sign-in with its own login_type: cart 3, heart 0, MY PAGE 2, the same 2
        // the login row uses below.
        assertEquals(3, page().bundle.getInt("login_type"));
        open(host, "btn_bottom_tab_heart", MenuType.SIGN_IN);
        assertEquals(0, page().bundle.getInt("login_type"));
        open(host, "MY PAGE", MenuType.SIGN_IN);
        assertEquals(2, page().bundle.getInt("login_type"));

        // A guest cart cookie opens the cart and a guest order cookie opens MY PAGE, but hearts
        // still need a member, and only after signIn does the heart tab open MY_HEART.
        setUserSetting(UserSetting.PREF_TAG_SHOPPINGBAG_COOKIE, host.server.store.guestCart());
        setUserSetting(UserSetting.PREF_TAG_NO_MEMBER_COOKIE, host.server.store.guestOrder("S-1"));
        open(host, "btn_bottom_tab_cart", MenuType.MY_CART);
        open(host, "btn_bottom_tab_heart", MenuType.SIGN_IN);
        open(host, "MY PAGE", MenuType.MY_PAGE);
        signIn(host, "start-guarded");
        open(host, "btn_bottom_tab_heart", MenuType.MY_HEART);
    }

    @Test
    public void theLoginRowSignsInOrAfterAskingSignsOut() throws Exception {
        Host host = home();
        menu(host);
        assertEquals("로그인", text(host, "tv_common_menu_login"));
        host.step("tv_common_menu_login");
        assertEquals(MenuType.SIGN_IN, screen());
        assertEquals(2, page().bundle.getInt("login_type"));

        signIn(host, "start-leaving");
        menu(host);
        assertEquals("로그아웃", text(host, "tv_common_menu_login"));
        host.step("tv_common_menu_login");
        // Logging out asks first; only "확인" signs out and returns to HOME, where the row reads
        // "로그인" again.
        assertEquals("로그아웃 하시겠습니까?", text(host, "message"));
        host.step("확인");
        assertEquals(MenuType.HOME, screen());
        assertEquals("", userSetting(UserSetting.PREF_TAG_MEMBER_COOKIE));
        menu(host);
        assertEquals("로그인", text(host, "tv_common_menu_login"));
    }

    @Test
    public void theCartBadgesShowTheMembersCartCount() throws Exception {
        Host host = new Host();
        // The cart is stored under "m:start-shopper" and the member signs in as "start-shopper" on
        // this first Host; home then starts a new Host, and the test relies on both still holding
        // there.
        host.server.store.carts.put("m:start-shopper", new ArrayList<>(Arrays.asList(
                new JSONObject().put("idx", "1001").put("optioncode", "0002").put("count", 2),
                new JSONObject().put("idx", "1004").put("count", 1))));
        signIn(host, "start-shopper");
        host = home();
        // The badge shows 3, the sum of the counts 2 and 1, not the number of entries.
        assertEquals("3", text(host, "tv_badge"));
        menu(host);
        assertEquals("3", text(host, "tv_bottom_tab_cart_count"));
    }

    @Test
    public void recentlySeenProductsShowNewestFirstAndOpenTheTappedOne() throws Exception {
        Host host = new Host();
        SeenProductDatabase seen = new SeenProductDatabase(app());
        seen.addKeyword("린넨 오버핏 셔츠", "1001", host.server.image("p1001_600x800"));
        // A pause of over a second keeps the two products' stored times apart, making 1004 the
        // newer; the database is closed before home reads it.
        Thread.sleep(1100);
        seen.addKeyword("캔버스 숄더백", "1004", host.server.image("p1004_600x800"));
        seen.close();
        host = home();
        menu(host);
        ViewGroup thumbs = (ViewGroup) host.find("view_seen_products");
        assertEquals(View.VISIBLE, thumbs.getChildAt(1).getVisibility());
        // Two seen products fill the first two thumbnails and the third stays GONE.
        assertEquals(View.GONE, thumbs.getChildAt(2).getVisibility());
        // the newest lies on screen above the bottom tabs
        int[] thumb = new int[2], tabs = new int[2];
        thumbs.getChildAt(0).getLocationOnScreen(thumb);
        host.find("btn_bottom_tab_home").getLocationOnScreen(tabs);
        // The thumbnail must start on screen and end above the top of the bottom tabs.
        assertTrue(thumb[1] >= 0 && thumb[1] + thumbs.getChildAt(0).getHeight() <= tabs[1]);
        click(host, thumbs.getChildAt(0));
        assertEquals(MenuType.PRODUCT, screen());
        // The first thumbnail opens 1004, the product added last, which shows the newest comes
        // first.
        assertEquals("1004", page().bundle.getString("product_idx"));
    }
}
