/*
 * Drives the shopping bag against carts seeded on the stub server: each test fills a member's or
 * guest's cart, opens the bag and checks its rows, badge, brand totals and footer against the
 * server's stored lines. check climbs from a shown product to its row's check box, and footer
 * joins the five footer values into one string for a single compare. Each test uses its own cart
 * owner, so no test sees another's lines.
 */
package com.norvatia.shop29cm.cart;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.util.MenuManager.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import shophost.Host;
import shopstub.ShopServer;

import static com.norvatia.shop29cm.AppSteps.alert;
import static com.norvatia.shop29cm.AppSteps.click;
import static com.norvatia.shop29cm.AppSteps.menu;
import static com.norvatia.shop29cm.AppSteps.page;
import static com.norvatia.shop29cm.AppSteps.shown;
import static com.norvatia.shop29cm.AppSteps.text;
import static com.norvatia.shop29cm.cart.CartSteps.fill;
import static com.norvatia.shop29cm.cart.CartSteps.line;
import static com.norvatia.shop29cm.cart.CartSteps.lines;
import static com.norvatia.shop29cm.cart.CartSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The shopping bag from the bottom tab: its brands and totals, the option sheet, removing rows, and checkout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CartTest {

    /** Taps the check box of the row showing product {@code name}. */
    private static void check(Host host, String name) {
        // Climbs from the view showing name through its parents until one holds the row check box;
        // name must be shown inside a bag row.
        View v = host.find(name);
        while (v.findViewById(R.id.btn_shopping_check_product) == null) {
            v = (View) v.getParent();
        }
        click(host, v.findViewById(R.id.btn_shopping_check_product));
    }

    @Test
    public void bagListsBrandsWithTheirDeliveryAndTotalsTheCheckedRows() throws Exception {
        // Lines are given oldest first, so 1010 is the newest and its brand heads the bag.
        fill("m:c8-bag", line("1013", "0000", 1, ""), line("1014", "0000", 1, ""), line("1010", "0002", 1, ""));
        Host host = menu("c8-bag", "btn_bottom_tab_cart");
        assertEquals(MenuType.MY_CART, page().menuType);
        // The badge counts items: three lines of one each give 3.
        assertEquals("3", text(host, "tv_badge"));
        assertEquals("전체 선택 (3/3)", text(host, "tv_shopping_header_check_all"));
        // the newest line's brand first: 마루 delivers free, 보람's two lines pass its free limit together
        assertEquals("마루", text(host, "tv_shopping_brand_text1"));
        assertEquals("상품 59,000 + 배송비 0 = 59,000 ", text(host, "tv_shopping_brand_price"));
        host.step("배송비 안내");
        assertEquals("마루 무료 배송 상품", alert(host));
        host.step("scroll:listview");
        assertNotNull(host.find("상품 56,000 + 배송비 0 = 56,000"));
        // The footer reads count, product total, points, delivery, total: 115,000 is 59,000 +
        // 56,000, 1,150 is 1% of it, and no delivery is charged.
        assertEquals("3 115,000 1,150 0 115,000", footer(host));

        // one of 보람's lines unchecked: under its limit, it pays the delivery fee
        check(host, "우드 커팅보드");
        // Only 28,000 of 보람's 56,000 stays checked, so 2,500 is added: 30,500.
        assertNotNull(host.find("상품 28,000 + 배송비 2,500 = 30,500"));
        // 115,000 − 28,000 = 87,000; points 870 are 1% of that, and 87,000 + 2,500 = 89,500.
        assertEquals("2 87,000 870 2,500 89,500", footer(host));
        ((android.widget.ListView) host.find("listview")).setSelection(0);
        // The list has just been moved back to its top; the wait lets the header row with
        // check-all be laid out before it is read and tapped.
        host.settle(500);
        assertEquals("전체 선택 (2/3)", text(host, "tv_shopping_header_check_all"));
        // With one row unchecked, tapping the header checks every row again.
        host.step("tv_shopping_header_check_all");
        assertEquals("전체 선택 (3/3)", text(host, "tv_shopping_header_check_all"));

        host.step("캔버스 스니커즈");
        assertEquals(MenuType.PRODUCT, page().menuType);
        assertEquals("1010", page().bundle.getString("product_idx"));
    }

    /**
     * Values are joined with single spaces in footer order: count, product total, save points,
     * delivery, total.
     */
    private static String footer(Host host) {
        StringBuilder sb = new StringBuilder();
        for (String id : new String[] {"product_count", "product_total_price", "save_point", "total_send_price", "total_price"}) {
            sb.append(sb.length() > 0 ? " " : "").append(text(host, "tv_shopping_bottom_" + id));
        }
        return sb.toString();
    }

    @Test
    public void optionSheetChangesARowsOptionAndCount() throws Exception {
        // The sheet is driven through the size choices to 250 and the count raised to 2;
        // confirming rewrites the same line as option 0001, count 2.
        fill("m:c8-option", line("1010", "0002", 1, ""));
        Host host = menu("c8-option", "btn_bottom_tab_cart");
        host.step("옵션 변경");
        assertEquals("1", text(host, "tv_product_option_count"));
        host.step("260");
        host.step("250");
        host.step("btn_product_option_count_plus");
        host.step("btn_product_option_button_confirm");
        assertEquals(Collections.singletonList("1010 0001 2"), lines(host, "m:c8-option"));
        assertNull(host.find("view_product_options"));
        assertEquals("옵션 : 블랙 / 250\n수량 : 2", text(host, "tv_shopping_product_options"));
        // The badge now reads 2 from the one line's quantity, not from the number of lines.
        assertEquals("2", text(host, "tv_badge"));
        // 118,000 is twice 59,000 and still ships free.
        assertEquals("상품 118,000 + 배송비 0 = 118,000 ", text(host, "tv_shopping_brand_price"));
    }

    @Test
    public void rowsAreRemovedAfterTheirConfirmationUntilTheBagIsEmpty() throws Exception {
        fill("m:c8-remove", line("1013", "0000", 1, ""), line("1019", "0000", 2, ""), line("1022", "0000", 1, ""));
        Host host = menu("c8-remove", "btn_bottom_tab_cart");
        host.step("삭제");
        assertEquals("선택한 상품을 삭제하시겠습니까?", alert(host));
        assertEquals(Arrays.asList("1013 0000 1", "1019 0000 2"), lines(host, "m:c8-remove"));
        assertNull(host.find("코튼 에코백"));
        // Badge 3 is 1 + 2 from the two lines left.
        assertEquals("3", text(host, "tv_badge"));

        // All rows start checked, so this tap unchecks them and 선택 삭제 has nothing to remove.
        host.step("tv_shopping_header_check_all");
        host.step("선택 삭제");
        assertEquals("삭제할 상품을 선택해 주세요.", alert(host));
        assertEquals(2, lines(host, "m:c8-remove").size());
        // Checking all again lets 선택 삭제 ask and then remove both lines.
        host.step("tv_shopping_header_check_all");
        host.step("선택 삭제");
        assertEquals("선택한 상품을 삭제하시겠습니까?", alert(host));
        assertEquals(Collections.emptyList(), lines(host, "m:c8-remove"));
        assertNotNull(host.find("장바구니가 비어 있습니다."));

        // filled again elsewhere, the bag lists its rows when it is shown again
        fill("m:c8-remove", line("1013", "0000", 1, ""));
        // The link opens product 1013 with noti=cartrefresh; back returns to the bag, which must
        // then list the refilled line instead of the empty text.
        host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("app29cm://link?menu=product&value1=1013&noti=cartrefresh")));
        host.back();
        assertEquals(MenuType.MY_CART, page().menuType);
        assertTrue(shown(host, "listview"));
        assertFalse(shown(host, "tv_shopping_no_item"));
    }

    @Test
    public void checkoutOpensTheOrderPageOfTheCheckedRowsUnlessOneIsSoldOut() throws Exception {
        // The regex keeps the word characters after GuestCartUser= in the stub's guest cookie as
        // the cart id, giving the owner key "g:" plus that id.
        String cookie = ShopServer.start().store.guestCart();
        fill("g:" + cookie.replaceAll("GInfo=GuestCartUser=(\\w+).*", "$1"),
                line("1006", "0000", 1, ""), line("1001", "0002", 1, ""), line("1021", "0001", 1, "ABC"));
        Host host = start("ShoppingbagCookie", cookie);
        host.step("btn_home_menu");
        host.step("btn_bottom_tab_cart");
        // the sold-out row is left unchecked
        assertEquals("전체 선택 (2/3)", text(host, "tv_shopping_header_check_all"));
        host.step("결제하기");
        assertEquals(MenuType.LINK, page().menuType);
        // Only checked rows are sent, newest first, 1021 then 1001; the comma lists stay aligned,
        // so 1001's empty message leaves "ABC," in AddOrderInfo.
        assertEquals("http://www.shop.example/order/CartProcess.asp?mode=OCK&ItemSeq=1021,1001&OptionCode=0001,0002"
                + "&OrderCount=1,1&AddOrderInfo=ABC,&device=android", page().bundle.getString("url"));
        host.back();

        // Checking all takes in the sold-out 1006, so checkout shows an alert and the bag stays
        // open.
        host.step("tv_shopping_header_check_all");
        host.step("결제하기");
        assertEquals("선택한 상품 중 구매할 수 없는 상품이 있습니다.", alert(host));
        assertEquals(MenuType.MY_CART, page().menuType);
        // The first buy-now button is the top row's, so only 1021 is ordered, with mode DO.
        host.step("btn_shopping_product_buynow");
        assertEquals("http://www.shop.example/order/CartProcess.asp?mode=DO&ItemSeq=1021&OptionCode=0001"
                + "&OrderCount=1&AddOrderInfo=ABC&device=android", page().bundle.getString("url"));
    }
}
