/*
 * Covers coupons reached from my page's count or the couponlist link, under Robolectric without
 * native graphics. tab reads the selected tab (0 for coupons, 1 for coupon products), tapTab
 * clicks a tab's view inside the TabLayout's strip, products reads the coupon products' expandable
 * adapter, and keys taps the keypad digit by digit. The tests follow the coupon list to a coupon's
 * detail and its paged products, the RECENT and BEST groups, hearts kept in the server's store,
 * the signed-out alert, and the add screen's checks of a 16-digit number.
 */
package com.norvatia.shop29cm.mypage;

import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.norvatia.shop29cm.CouponAddActivity;
import com.norvatia.shop29cm.CouponProductListExpandableAdapter;
import com.norvatia.shop29cm.util.MenuManager.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.alert;
import static com.norvatia.shop29cm.AppSteps.menu;
import static com.norvatia.shop29cm.AppSteps.screen;
import static com.norvatia.shop29cm.AppSteps.start;
import static com.norvatia.shop29cm.AppSteps.text;
import static com.norvatia.shop29cm.mypage.MyPageSteps.arg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Coupons from my page's count or a link: the member's coupons, a coupon's detail, coupon products and hearts, adding a coupon. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CouponTest {

    private static int tab(Host host) {
        return ((TabLayout) host.find("view_common_tab_menu")).getSelectedTabPosition();
    }

    /** Taps the tab at {@code position} (the title shows the first tab's word too). */
    private static void tapTab(Host host, int position) {
        ((ViewGroup) ((ViewGroup) host.find("view_common_tab_menu")).getChildAt(0)).getChildAt(position).performClick();
        // Waits for the newly selected tab's page to load.
        host.settle(1500);
    }

    private static CouponProductListExpandableAdapter products(Host host) {
        // Groups are sections and children are rows; a row's items are its products, two to a row
        // in these tests.
        return (CouponProductListExpandableAdapter) ((ExpandableListView) host.find("listview")).getExpandableListAdapter();
    }

    /** Taps the keypad's digit keys. */
    private static void keys(Host host, String digits) {
        for (char c : digits.toCharArray()) {
            // Key ids end in the digit, so only the characters 0 to 9 match a key.
            host.step("tv_add_coupon_keyboard_" + c);
        }
    }

    @Test
    public void couponCountOpensTheCouponsTheirDetailAndTheCouponProducts() throws Exception {
        Host host = menu("mypage01", "tv_common_menu_mypage");
        host.step("view_mypage_info_coupon");
        assertEquals(MenuType.MY_COUPON, screen());
        // A member with coupons lands on the coupons tab, where the add button shows.
        assertEquals(0, tab(host));
        assertTrue(host.find("tv_coupon_add").isShown());
        // texts() lists shown texts as "[id] text" lines in screen order, so one contains check
        // pins one coupon's fields and the start of the next.
        assertTrue(host.texts().contains("[tv_item_coupon_vip] VIP\n[tv_item_coupon_percent] 10%\n"
                + "[tv_item_coupon_title] VIP 회원 10% 할인 쿠폰\n[tv_item_coupon_date] 2016.12.31 까지\n[view_item_coupon_selector]\n"
                + "[tv_item_coupon_percent] 15%\n[tv_item_coupon_title] 리빙 15% 할인 쿠폰"));
        assertTrue(host.texts().contains("문구 3,000원 할인 쿠폰"));

        // a coupon: its header, its products paged by six, the guide after the last page
        host.step("view_item_coupon_selector");
        // The coupon's idx reaches the detail page as its "idx" argument.
        assertEquals(MenuType.MY_COUPON_DETAIL, screen());
        assertEquals("1", arg("idx"));
        assertEquals("VIP", text(host, "tv_item_coupon_vip"));
        assertEquals("VIP 회원 10% 할인 쿠폰", text(host, "view_item_coupon_title"));
        ListView grid = (ListView) host.find("listview");
        // The wrapped adapter's count leaves out the list's header and footer; after the two
        // scroll steps it grows from 3 to 6.
        assertEquals(3, ((HeaderViewListAdapter) grid.getAdapter()).getWrappedAdapter().getCount());
        host.step("scroll:listview");
        host.step("scroll:listview");
        assertEquals(6, ((HeaderViewListAdapter) grid.getAdapter()).getWrappedAdapter().getCount());
        // The guide shows after the last page: numbered lines, each followed by a blank line.
        assertEquals("1. VIP 회원에게만 드리는 쿠폰입니다.\n\n2. 다른 쿠폰과 함께 쓸 수 없습니다.\n\n3. 세일 상품에도 쓸 수 있습니다.\n\n",
                text(host, "tv_item_coupon_bottom_message"));
        host.back();

        // coupon products: the newest four as RECENT, all twenty-two best selling first as BEST, paged by twenty
        host.step("쿠폰 상품");
        // The add button belongs to the coupons tab only.
        assertNull(host.find("tv_coupon_add"));
        assertEquals("RECENT", products(host).getGroup(0));
        // The four newest products, two to a row, make 2 rows.
        assertEquals(2, products(host).getChildrenCount(0));
        assertEquals("1010", products(host).getChild(0, 0).items.get(0).idx);
        assertEquals("BEST", products(host).getGroup(1));
        // The first page of twenty best sellers makes 10 rows.
        assertEquals(10, products(host).getChildrenCount(1));
        assertEquals("1006", products(host).getChild(1, 0).items.get(0).idx);
        host.step("scroll:listview");
        host.step("scroll:listview");
        // All twenty-two make 11 rows, so item 1 of row 10 is the twenty-second and last product.
        assertEquals(11, products(host).getChildrenCount(1));
        assertEquals("1015", products(host).getChild(1, 10).items.get(1).idx);
    }

    @Test
    public void noCouponsOpenTheCouponProductsWhereHeartsAreKept() throws Exception {
        Host host = menu("mypage02", "tv_common_menu_mypage");
        // With no coupons, a label takes the place of the count.
        assertTrue(host.find("tv_mypage_no_coupon").isShown());
        assertNull(host.find("tv_mypage_coupon"));
        assertTrue(host.find("tv_mypage_now_order_no_item").isShown());
        host.step("view_mypage_info_coupon");
        // With no coupons, the coupon row opens on the coupon products tab.
        assertEquals(1, tab(host));
        assertNull(host.find("tv_coupon_add"));

        // the coupons tab has none: its message leads back to the coupon products
        tapTab(host, 0);
        assertTrue(host.find("tv_coupon_add").isShown());
        host.step("tv_coupon_no_item");
        // The coupons tab's empty message switches back to tab 1.
        assertEquals(1, tab(host));

        host.step("view_product_cell_heart");
        // hearts(map, member) gives the store's set for the member; the first tap adds "1010" on
        // the server and selects the heart, and the second takes it out again.
        assertTrue(host.server.store.hearts(host.server.store.productHearts, "mypage02").contains("1010"));
        assertTrue(host.find("view_product_cell_heart").isSelected());
        host.step("view_product_cell_heart");
        assertFalse(host.server.store.hearts(host.server.store.productHearts, "mypage02").contains("1010"));
        assertFalse(host.find("view_product_cell_heart").isSelected());
    }

    @Test
    public void couponListLinkSignedOutShowsTheServerText() throws Exception {
        // A null member opens the link signed out; the alert text comes from the server.
        Host host = start(null, "app29cm://link?menu=couponlist");
        assertEquals(MenuType.MY_COUPON, screen());
        assertEquals("로그인이 필요합니다.", alert(host));
    }

    @Test
    public void addButtonTakesSixteenDigitsAndTheServerChecksTheNumber() throws Exception {
        Host host = menu("mypage03", "tv_common_menu_mypage");
        host.step("view_mypage_info_coupon");
        host.step("tv_coupon_add");
        assertTrue(host.top() instanceof CouponAddActivity);

        // Seventeen digits are typed but the code shows sixteen in groups of four, so the
        // seventeenth is dropped.
        keys(host, "20003000400050009");
        assertEquals("2000-3000-4000-5000", text(host, "tv_add_coupon_code"));
        host.step("btn_add_coupon_confirm");
        // The server rejects a number the member has already registered.
        assertEquals("이미 등록한 쿠폰입니다.", text(host, "tv_add_coupon_error"));
        // Ten deletes from sixteen digits leave six, shown as "2000-30".
        for (int i = 0; i < 10; i++) host.step("btn_add_coupon_keyboard_delete");
        assertEquals("2000-30", text(host, "tv_add_coupon_code"));
        host.step("btn_add_coupon_confirm");
        // With fewer than sixteen digits the screen alerts before anything is sent.
        assertEquals("쿠폰 번호 16자리를 입력해 주세요.", text(host, "tv_add_coupon_error"));
        // Six plus ten makes sixteen digits, which the server rejects as a number that cannot be
        // registered.
        keys(host, "1234567891");
        host.step("btn_add_coupon_confirm");
        assertEquals("등록할 수 없는 쿠폰 번호입니다.", text(host, "tv_add_coupon_error"));
        for (int i = 0; i < 16; i++) host.step("btn_add_coupon_keyboard_delete");
        assertEquals("", text(host, "tv_add_coupon_code"));

        keys(host, "4000500060007000");
        // A good number returns to the coupon list, which now shows the new coupon.
        host.step("btn_add_coupon_confirm");
        assertEquals(MenuType.MY_COUPON, screen());
        assertTrue(host.texts().contains("[tv_item_coupon_title] 가죽 노트 커버 20% 할인"));
    }
}
