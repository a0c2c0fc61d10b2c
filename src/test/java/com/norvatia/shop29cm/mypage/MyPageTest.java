/*
 * Covers my page for a member and a guest, an order's detail, and the order-complete form opened
 * from a link, under Robolectric. Tests that check counts seed the stub server's store with carts,
 * hearts or a guest order cookie before my page opens, so the figures it shows come from that
 * data. opens is the round trip: tap, check the screen type and the url argument, dismiss every
 * alert, go back, and confirm my page again. start signs a member in, or no one when it is null,
 * and can open a link directly.
 */
package com.norvatia.shop29cm.mypage;

import android.widget.ListView;

import com.norvatia.shop29cm.util.MenuManager.MenuType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.alert;
import static com.norvatia.shop29cm.AppSteps.menu;
import static com.norvatia.shop29cm.AppSteps.screen;
import static com.norvatia.shop29cm.AppSteps.setUserSetting;
import static com.norvatia.shop29cm.AppSteps.start;
import static com.norvatia.shop29cm.AppSteps.text;
import static com.norvatia.shop29cm.mypage.MyPageSteps.arg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My page from the menu (member and guest), an order's detail from its row, and the completed form from a link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyPageTest {

    /** Taps {@code target}, checks the page it opens, closes what that page alerts and comes back. */
    private static void opens(Host host, String target, MenuType type, String url) {
        host.step(target);
        // The target is the assert's message, so a failure names the tap that went wrong.
        assertEquals(target, type, screen());
        if (url != null) assertEquals(url, arg("url"));
        while (host.find("button1") != null) host.step("button1");
        // button1 is the Android id of an alert's positive button; every alert is closed first, so
        // that back leaves the page rather than a dialog.
        host.back();
        // Confirms the way back, so the next opens call starts from my page.
        assertEquals(MenuType.MY_PAGE, screen());
    }

    @Test
    public void memberMyPageShowsCountsOrdersAndOpensEachScreen() throws Exception {
        Host host = start("mypage01", null);
        // The cart is keyed "m:" plus the member, and its single line of count 3 shows as 3 on the
        // shopping bag.
        host.server.store.carts.put("m:mypage01", new ArrayList<>(Arrays.asList(
                new JSONObject().put("idx", "1013").put("optioncode", "0000").put("count", 3))));
        // One product heart and one brand heart make the heart count 2; both are seeded before my
        // page opens and loads its counts.
        host.server.store.hearts(host.server.store.productHearts, "mypage01").add("1001");
        host.server.store.hearts(host.server.store.brandHearts, "mypage01").add("2");
        host.step("btn_home_menu");
        host.step("tv_common_menu_mypage");

        assertEquals("mypage01", text(host, "tv_mypage_profile"));
        assertEquals("3", text(host, "tv_mypage_shoppingbag"));
        assertEquals("2", text(host, "tv_mypage_heart"));
        assertEquals("GOLD", text(host, "tv_mypage_class"));
        // Mileage shows without grouping commas, unlike the won prices.
        assertEquals("15400", text(host, "tv_mypage_mileage"));
        assertEquals("3", text(host, "tv_mypage_coupon"));
        assertEquals("진행 중인 6건의 주문이 있습니다.", text(host, "tv_mypage_now_order_count"));
        // The latest order's title names its first product and how many more there are.
        assertEquals("캔버스 숄더백 외 3건", text(host, "tv_mypage_order_item_title"));

        opens(host, "tv_mypage_shoppingbag", MenuType.MY_CART, null);
        opens(host, "tv_mypage_heart", MenuType.MY_HEART, null);
        opens(host, "view_mypage_info_class", MenuType.LINK, "http://www.store.example/mypage/member/memberShip.asp?device=android");
        opens(host, "view_mypage_info_mileage", MenuType.LINK, "http://www.store.example/mypage/service/mileage.asp?device=android");
        opens(host, "view_mypage_info_coupon", MenuType.MY_COUPON, null);

        // five orders, then all six after "more"; the footer's buttons open their web pages
        host.step("scroll:listview");
        // Only five orders show, so the sixth order's date is not found until "more" is tapped.
        assertNull(host.find("2016.06.10"));
        host.step("tv_mypage_more");
        assertTrue(host.texts().contains("2016.06.10\n[tv_mypage_order_item_title] 코튼 에코백"));
        // "more" disappears once all six show.
        assertNull(host.find("tv_mypage_more"));
        opens(host, "회원 정보", MenuType.LINK, "http://www.store.example/mypage/member/index.asp?device=android");
    }

    @Test
    public void signedOutRowSignsInAndAGuestSeesTheGuestHeaderAndOrder() throws Exception {
        Host host = menu(null, "tv_common_menu_mypage");
        // Signed out, the menu row opens sign-in.
        assertEquals(MenuType.SIGN_IN, screen());

        // The guest order's cookie from the store, with a trailing semicolon, is saved as
        // NoMemberCookie, and my page then treats the user as a guest with that order.
        setUserSetting("NoMemberCookie", host.server.store.guestOrder("2016062100031") + ";");
        host.step("btn_menu");
        host.step("tv_common_menu_mypage");
        assertEquals(MenuType.MY_PAGE, screen());
        // NUL characters are taken out of the text before the comparison.
        assertEquals("박비회원님의\n비회원 주문 내역입니다.", text(host, "tv_mypage_no_member_message").replace("\0", ""));
        assertNull(host.find("tv_mypage_profile"));
        assertEquals("진행 중인 1건의 주문이 있습니다.", text(host, "tv_mypage_now_order_count"));
        // a tap on the footer row, past the order, opens nothing
        ListView list = (ListView) host.find("listview");
        // Position count - 1 is the footer row; the click has no view and must leave my page in
        // place.
        list.performItemClick(null, list.getCount() - 1, 0);
        assertEquals(MenuType.MY_PAGE, screen());
        // Tapping the guest order's product opens its detail with the buyer's name.
        host.step("레더 토트백");
        assertEquals(MenuType.MY_ORDER, screen());
        assertEquals("박비회원", text(host, "tv_myorder_bottom_order_name"));
    }

    @Test
    public void orderRowShowsStepsProductsAndDetails() throws Exception {
        Host host = menu("mypage01", "tv_common_menu_mypage");
        // Tapping an order's date opens that order.
        host.step("2016.07.01");
        assertEquals(MenuType.MY_ORDER, screen());
        assertEquals("2016070100101", text(host, "tv_myorder_header_ordernumber"));

        // six steps, three a page, with arrows
        assertTrue(host.texts().contains("[tv_myorder_order_state_00] 0\n[tv_myorder_order_state_title_00] 입금대기\n"
                + "[tv_myorder_order_state_01] 1\n[tv_myorder_order_state_title_01] 결제완료\n"
                + "[tv_myorder_order_state_02] 1\n[tv_myorder_order_state_title_02] 상품준비"));
        // Six steps, three to a page: the first page has no previous arrow and the last has no
        // next arrow.
        assertNull(host.find("img_myorder_prev_arrow"));
        host.step("img_myorder_next_arrow");
        assertTrue(host.texts().contains("[tv_myorder_order_state_00] 1\n[tv_myorder_order_state_title_00] 출고완료\n"
                + "[tv_myorder_order_state_01] 1\n[tv_myorder_order_state_title_01] 상품배송\n"
                + "[tv_myorder_order_state_02] 0\n[tv_myorder_order_state_title_02] 배송완료"));
        assertNull(host.find("img_myorder_next_arrow"));
        host.step("img_myorder_prev_arrow");
        // The previous arrow goes back to the first three steps.
        assertEquals("입금대기", text(host, "tv_myorder_order_state_title_00"));

        // products: price, options, message, count; the image opens the product, the serial its tracking page
        assertTrue(host.texts().contains("[tv_item_myorder_product_name] 린넨 쿠션 커버\n[tv_item_myorder_product_price] 32,000 won\n"
                + "[tv_item_myorder_product_options] 옵션 : 그레이 수량 : 2\n[tv_item_myorder_info_order_state] 출고완료\n"
                + "[tv_item_myorder_info_delivery_state] 700011112222"));
        // The second product shows its option, its order text and the count.
        assertTrue(host.texts().contains("[tv_item_myorder_product_price] 54,400 won\n[tv_item_myorder_product_options] 옵션 : F 주문문구 : H.J 수량 : 1"));
        host.step("img_item_myorder_product");
        assertEquals(MenuType.PRODUCT, screen());
        assertEquals("1004", arg("product_idx"));
        while (host.find("button1") != null) host.step("button1");
        // The product page's alerts are closed before going back.
        host.back();
        // Tapping the serial opens the tracking page with it as the invoice parameter.
        host.step("612345678901");
        assertEquals(MenuType.LINK, screen());
        assertEquals("http://trace.example/hanbit?invoice=612345678901", arg("url"));
        host.back();

        // Scrolling down reaches the buyer, payment and delivery details.
        host.step("scroll:listview_myorder");
        assertEquals("한주문", text(host, "tv_myorder_bottom_order_name"));
        assertEquals("02-555-1001", text(host, "tv_myorder_bottom_phone"));
        assertEquals("2016.07.01 14:20", text(host, "tv_myorder_bottom_pay_date"));
        assertEquals("1,000 won", text(host, "tv_myorder_bottom_is_mileage"));
        assertEquals("5,000 won", text(host, "tv_myorder_bottom_is_bonus"));
        assertEquals("237,400 won", text(host, "tv_myorder_bottom_pay_total"));
        assertEquals("서울시 마포구 예시로 101", text(host, "tv_myorder_bottom_receive_address"));
        assertEquals("경비실에 맡겨 주세요.", text(host, "tv_myorder_bottom_delivery_order"));
    }

    @Test
    public void orderCompleteLinkShowsTheCompletedFormForItsBuyerOnly() throws Exception {
        // mypage01 is this order's buyer, so the form shows.
        Host host = start("mypage01", "app29cm://link?menu=ordercomplete&value1=2016062500085");
        assertEquals(MenuType.MY_ORDER_COMPLETE, screen());
        assertEquals("주문 완료", text(host, "tv_title"));
        assertEquals("한주문님의\n주문이 완료되었습니다.", text(host, "tv_myorder_header_confirmed_title"));
        // Only the completed form shows the bottom bar, and it has no step arrows.
        assertTrue(host.find("view_bottom_bar").isShown());
        assertNull(host.find("img_myorder_next_arrow"));
        assertEquals("레더 로퍼", text(host, "tv_item_myorder_product_name"));
        // the thank-you bar's my page button opens the same order in its regular form
        host.step("tv_myorder_bottom_mypage");
        assertEquals(MenuType.MY_ORDER, screen());
        assertEquals("주문 상세", text(host, "tv_title"));
        // The regular form is back, with its step counts.
        assertEquals("1", text(host, "tv_myorder_order_state_01"));
        // Back returns to the completed form.
        host.back();
        assertEquals(MenuType.MY_ORDER_COMPLETE, screen());
    }

    @Test
    public void completedFormWithoutMemberOpensAGuestOrder() throws Exception {
        // Signed out, a guest order's completed form still opens and shows the guest's name.
        Host host = start(null, "app29cm://link?menu=ordercomplete&value1=2016062000021");
        assertEquals("이손님님의\n주문이 완료되었습니다.", text(host, "tv_myorder_header_confirmed_title"));
        assertEquals("도트 노트 A5", text(host, "tv_item_myorder_product_name"));
    }

    @Test
    public void completedFormOfAnotherOrderShowsTheServerText() throws Exception {
        // This order belongs to mypage01; seen signed out, the server's text shows as an alert and
        // the form stays empty with no products.
        Host host = start(null, "app29cm://link?menu=ordercomplete&value1=2016070100101");
        assertEquals("주문 정보를 찾을 수 없습니다.", alert(host));
        assertEquals(MenuType.MY_ORDER_COMPLETE, screen());
        assertNull(host.find("tv_item_myorder_product_name"));
    }
}
