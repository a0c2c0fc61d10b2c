/*
 * Drives the special-order screen from the menu with no member signed in, checking the first page
 * of rows, the paging of the list's adapter, the D-day badge colors, the title's info screen, the
 * share gesture and a tap that opens a product. The test is one ordered sequence: each step acts
 * on the screen state the previous step left, so reordering steps changes what later assertions
 * see. ddayColor and color compare the badge's background against colors resolved from the app's
 * resources.
 */
package com.norvatia.shop29cm.mypage;

import android.graphics.drawable.ColorDrawable;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.ShareActivity;
import com.norvatia.shop29cm.SpecialOrderAdapter;
import com.norvatia.shop29cm.SpecialOrderInfoActivity;
import com.norvatia.shop29cm.util.MenuManager.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.menu;
import static com.norvatia.shop29cm.AppSteps.screen;
import static com.norvatia.shop29cm.AppSteps.text;
import static com.norvatia.shop29cm.mypage.MyPageSteps.arg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Special orders from the menu's row: the open ones, closing soonest first, paged; a row, the title, the share gesture. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SpecialOrderTest {

    /**
     * Reads the first view found with that id; the cast assumes its background is a ColorDrawable,
     * otherwise a ClassCastException fails the test.
     */
    private static int ddayColor(Host host) {
        return ((ColorDrawable) host.find("tv_item_specialorder_d_day").getBackground()).getColor();
    }

    /**
     * Resolves the color through the Robolectric application so the expected value follows the
     * app's resources instead of a hard-coded int.
     */
    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    @Test
    public void specialOrderRowListsPagesAndOpensProductInfoAndShare() throws Exception {
        Host host = menu(null, "tv_common_menu_special_order");
        assertEquals(MenuType.SPECIAL_ORDER, screen());
        ListView list = (ListView) host.find("listview_specialorder");
        // The ListView wraps its adapter in a HeaderViewListAdapter, so item counts come from the
        // wrapped adapter; list.getCount() would also count the extra rows.
        SpecialOrderAdapter adapter = (SpecialOrderAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals("D-2", text(host, "tv_item_specialorder_d_day"));
        // The D-2 badge is red; after paging, the D-20 badge is gray, so the badge color changes
        // with the day count.
        assertEquals(color(R.color.red_title), ddayColor(host));
        assertEquals("한정 수량 린넨 셔츠", text(host, "tv_following"));
        assertEquals("린넨 오버핏 셔츠", text(host, "tv_item_specialorder_description"));
        assertEquals("59,000", text(host, "tv_item_specialorder_price"));
        assertEquals("20% 47,200", text(host, "tv_item_specialorder_sale_price"));

        // the next page is the last: the ended special order is not listed, the loading row goes
        host.step("scroll:listview_specialorder");
        // One scroll takes the count from 3 to 5, and index 4 is the last item, with dday 20.
        assertEquals(5, adapter.getCount());
        assertEquals("작가의 화병", adapter.getItem(4).title);
        assertEquals(20, adapter.getItem(4).dday);
        // A second scroll leaves the count at 5, so no further page is added once the last one has
        // loaded.
        host.step("scroll:listview_specialorder");
        assertEquals(5, adapter.getCount());
        assertEquals("D-20", text(host, "tv_item_specialorder_d_day"));
        assertEquals(color(R.color.gray_title), ddayColor(host));
        assertNull(host.find("img_common_loading"));
        // a tap on the footer row, past the special orders, opens nothing
        list.performItemClick(null, list.getCount() - 1, 0);
        assertEquals(MenuType.SPECIAL_ORDER, screen());

        // Tapping the title opens SpecialOrderInfoActivity on top; btn_close must close it before
        // "spread" can act on the list screen again.
        host.step("tv_title");
        assertTrue(host.top() instanceof SpecialOrderInfoActivity);
        assertTrue(text(host, "tv_specialorder_info_desc").startsWith("스페셜 오더(Special Order)는"));
        host.step("btn_close");
        host.step("spread");
        assertTrue(host.top() instanceof ShareActivity);
        host.back();
        // taps work again once the share screen is closed
        host.step("작가의 화병");
        assertEquals(MenuType.PRODUCT, screen());
        // arg reads the argument handed to the product screen, here the idx of the tapped special
        // order.
        assertEquals("1017", arg("product_idx"));
    }
}
