/*
 * Tests the home screen on a Host started by StartSteps.home: switching the ViewPager's tabs,
 * paging each tab's list until it stops growing, following cell links into post and product
 * screens, the first tab's footer links, and the back-to-exit rule. rows reads the wrapped
 * adapter's count, so the list's header and footer views never count. Between link checks the side
 * menu's HOME row brings the test back to the home screen.
 */
package com.norvatia.shop29cm.start;

import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.norvatia.shop29cm.activity.channel.ChannelInfo;
import com.norvatia.shop29cm.util.MenuManager.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.page;
import static com.norvatia.shop29cm.AppSteps.screen;
import static com.norvatia.shop29cm.start.StartSteps.home;
import static com.norvatia.shop29cm.start.StartSteps.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The home screen: its tabs and their lists to the last page, its cells' links, the first tab's footer, back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {

    /** The rows of the shown tab's list (its items, or product rows of three on the shop tab). */
    private static int rows(Host host) {
        // getWrappedAdapter skips the list's header and footer views, so only data rows count.
        return ((HeaderViewListAdapter) ((ListView) host.find("home_page_listview")).getAdapter()).getWrappedAdapter().getCount();
    }

    private static void swipeTo(Host host, int tab) {
        ((ViewPager) host.find("home_viewpager")).setCurrentItem(tab);
        // settle gives the page change a second to finish before the shown list is read.
        host.settle(1000);
    }

    @Test
    public void tabsSwitchAndEachListLoadsMoreToItsLastPage() throws Exception {
        Host host = home();
        host.step("ISSUE");
        // "ISSUE" is the third page, index 2.
        assertEquals(2, ((ViewPager) host.find("home_viewpager")).getCurrentItem());
        assertEquals(4, rows(host));
        host.step("scroll:home_page_listview");
        // One scroll loads the next page, from 4 to 7 rows; a second leaves 7, so the ISSUE list
        // ends after two pages.
        assertEquals(7, rows(host));
        host.step("scroll:home_page_listview");
        assertEquals(7, rows(host));

        swipeTo(host, 1);
        assertEquals(3, rows(host));
        for (int i = 0; i < 3; i++) {
            host.step("scroll:home_page_listview");
        }
        // Page 1 starts with 3 rows, and three scrolls take it to its last page at 8.
        assertEquals(8, rows(host));
    }

    @Test
    public void cellsFollowTheirLinks() throws Exception {
        Host host = home();
        host.step("린넨을 고르는 세 가지 방법");
        assertEquals(MenuType.POST, screen());
        // The post screen gets a ChannelInfo under "channelInfo.bundle", whose postId names the
        // post.
        assertEquals("101", ((ChannelInfo) page().bundle.getParcelable("channelInfo.bundle")).postId);

        menu(host);
        host.step("HOME");
        // The ISSUE tab is chosen again so its cell can be found.
        host.step("ISSUE");
        host.step("레더 토트백 20% 할인");
        assertEquals(MenuType.PRODUCT, screen());
        assertEquals("1005", page().bundle.getString("product_idx"));

        menu(host);
        host.step("HOME");
        swipeTo(host, 1);
        // On page 1 the "20%" label of a cell is tapped and opens product 1001.
        host.step("20%");
        assertEquals("1001", page().bundle.getString("product_idx"));
    }

    @Test
    public void theFirstTabsFooterOpensAboutTermsAndPrivacy() throws Exception {
        Host host = home();
        // One scroll brings the first tab's footer, with its "ABOUT" link, into reach.
        host.step("scroll:home_page_listview");
        host.step("ABOUT");
        assertEquals(MenuType.SETTING_29CM, screen());
        // back from the ABOUT screen returns to HOME, so the next footer link is tapped without
        // the menu.
        host.back();
        assertEquals(MenuType.HOME, screen());

        host.step("이용약관");
        assertEquals(MenuType.SETTING_TERMS, screen());
        menu(host);
        host.step("HOME");
        host.step("개인정보처리방침");
        assertEquals(MenuType.SETTING_PRIVACY, screen());
    }

    @Test
    public void backOnHomeEndsTheAppOnlyOnASecondPressWithinThreeSeconds() throws Exception {
        Host host = home();
        // The first back only shows the toast. After 3.5 seconds, past the three-second window,
        // the next back counts as a first press again and stays on HOME; only the press right
        // after it ends the app, leaving no top activity.
        host.back();
        assertEquals("뒤로 버튼을 한 번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        host.settle(3500);
        host.back();
        assertSame(MenuType.HOME, screen());
        host.back();
        assertNull(host.top());
    }
}
