/*
 * Opens product screens from app links, with or without a signed-in member, drives them through
 * Host and checks both what they show and what they send. Server effects are read straight from
 * the server's store (hearts, carts), and web navigations from the WebView's last loaded URL.
 * scrollTo walks the ExpandableListView one position at a time, because rows off screen have no
 * views to find. relatedCells scrolls to the end and gathers the visible product cells from the
 * top activity's view tree. Each test starts its own Host under its own member id, and the cart
 * map is keyed by member, so carts do not mix.
 */
package com.norvatia.shop29cm.product;

import static com.norvatia.shop29cm.AppSteps.alert;
import static com.norvatia.shop29cm.AppSteps.page;
import static com.norvatia.shop29cm.AppSteps.start;
import static com.norvatia.shop29cm.AppSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.norvatia.shop29cm.ProductCouponActivity;
import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.ShareActivity;
import com.norvatia.shop29cm.SizeChartActivity;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.data.SeenProduct;
import com.norvatia.shop29cm.data.Share;
import com.norvatia.shop29cm.util.MenuManager.MenuType;
import com.norvatia.shop29cm.util.SeenProductDatabase;
import com.norvatia.shop29cm.widget.HomeShopProductCellView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import shophost.Host;

/** The product screen's jobs, from a product link, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProductTest {

    /** Opens product idx from its link, signed in as member (none when null). */
    private static Host open(String idx, String member) throws Exception {
        // A null member starts the app with no one signed in.
        return start(member, link(idx));
    }

    private static String link(String idx) {
        // value1 carries the product idx that the product screen opens.
        return "app29cm://link?menu=product&value1=" + idx;
    }

    /** Scrolls the product list until a view showing text is on screen. */
    private static View scrollTo(Host host, String text) {
        ExpandableListView list = (ExpandableListView) host.find("listview_product");
        // Stops as soon as the text is found, or after every position has been selected;
        // settle(50) lets the list lay out the new selection before the next find. If the text is
        // never found the result is null, which callers report through assertNotNull with the text
        // as the message.
        for (int i = 0; i < list.getCount() && host.find(text) == null; i++) {
            list.setSelection(i);
            host.settle(50);
        }
        return host.find(text);
    }

    /** The related product cells on screen, after scrolling to the list's end. */
    private static List<View> relatedCells(Host host) {
        // Scrolling to the end lays out the last related rows and triggers loading of the last
        // page before the cells are collected.
        host.scroll("listview_product");
        List<View> cells = new ArrayList<>();
        collect(host.top().getWindow().getDecorView(), cells);
        return cells;
    }

    private static void collect(View v, List<View> cells) {
        // Recursion stops at a product cell, so it does not descend into it, and cells hidden
        // themselves or under a hidden ancestor are skipped by isShown.
        if (v instanceof HomeShopProductCellView && v.isShown()) {
            cells.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), cells);
            }
        }
    }

    private static List<JSONObject> cart(Host host, String member) {
        // Carts are keyed "m:" plus the member id; getOrDefault returns a fresh empty list for a
        // member with no cart, so size checks see 0, and that list is not stored.
        return host.server.store.carts.getOrDefault("m:" + member, new ArrayList<>());
    }

    private static String webAddress(Host host) {
        // Checking the LINK page first makes a wrong navigation fail here instead of as a
        // mismatched URL.
        assertEquals(MenuType.LINK, page().menuType);
        return shadowOf((WebView) host.find("webview_in_web")).getLastLoadedUrl();
    }

    @Test
    public void detailShowsTheProductAndRecordsItAsSeen() throws Exception {
        Host host = open("1001", null);
        for (String shown : new String[] {"린넨 오버핏 셔츠", "20% 47,200", "린넨 100%", "GARAM", "M", "가볍고 시원한 린넨",
                "어깨선이 내려간 오버핏", "가볍게 걸치기 좋은 여름 셔츠", "여름 세일 최대 20%", "상품 후기(4)"}) {
            assertNotNull(shown, scrollTo(host, shown));
        }
        // related products three to a row, the last page loaded on reaching the end
        host.scroll("listview_product");
        List<View> cells = relatedCells(host);
        // Seven visible cells, three to a row, means rows of 3, 3 and 1 once the last page is in.
        assertEquals(7, cells.size());
        cells.get(0).performClick();
        host.settle(1500);
        String other = page().bundle.getString("product_idx");
        assertFalse("1001".equals(other));

        List<SeenProduct> seen = new SeenProductDatabase(RuntimeEnvironment.getApplication()).getSeenProducts();
        // Both products are recorded with the newest first, so index 0 is the related product just
        // opened.
        assertEquals(2, seen.size());
        assertEquals(other, seen.get(0).idx);
        // the menu's recently seen products open the product again
        host.tap("btn_menu");
        ViewGroup thumbs = host.top().findViewById(R.id.view_seen_products);
        // Child 1 of the thumbnails is the older entry, product 1001.
        assertTrue(thumbs.getChildAt(1).isShown());
        thumbs.getChildAt(1).performClick();
        host.settle(2000);
        assertEquals("1001", page().bundle.getString("product_idx"));
        seen = new SeenProductDatabase(RuntimeEnvironment.getApplication()).getSeenProducts();
        // Reopening 1001 does not add a duplicate: the count stays 2 and 1001 moves to the front.
        assertEquals(2, seen.size());
        assertEquals("1001", seen.get(0).idx);

        scrollTo(host, "GARAM");
        host.tap("GARAM");
        assertEquals(MenuType.BRAND_DETAIL, page().menuType);
    }

    @Test
    public void withoutMemberHeartBuyCouponAndAdultAskToSignIn() throws Exception {
        Host host = open("1003", null);
        host.tap("btn_product_item_heart");
        assertEquals(MenuType.SIGN_IN, page().menuType);
        // The sign-in page receives a different login_type for each action: 0 after the heart and
        // 3 after buying.
        assertEquals(0, page().bundle.getInt("login_type"));
        host.back();
        host.tap("tv_product_button_buy");
        assertEquals(MenuType.SIGN_IN, page().menuType);
        assertEquals(3, page().bundle.getInt("login_type"));
        host.back();
        scrollTo(host, "btn_product_item_coupon");
        host.tap("btn_product_item_coupon");
        assertEquals(MenuType.SIGN_IN, page().menuType);
        // Launches product 1015 in the same Host; its adult check also asks a guest to sign in.
        host.launch(link("1015"));
        host.tap("성인 인증");
        assertEquals(MenuType.SIGN_IN, page().menuType);
    }

    @Test
    public void memberHeartsTheProductAndRelatedProducts() throws Exception {
        Host host = open("1002", "p6-heart");
        host.tap("btn_product_item_heart");
        // Each tap flips the selected state, and the member's productHearts set in the store
        // follows it.
        assertTrue(host.find("btn_product_item_heart").isSelected());
        assertTrue(host.server.store.productHearts.get("p6-heart").contains("1002"));
        host.tap("btn_product_item_heart");
        assertFalse(host.find("btn_product_item_heart").isSelected());
        assertFalse(host.server.store.productHearts.get("p6-heart").contains("1002"));

        View cell = relatedCells(host).get(0);
        String related = ((Item) cell.getTag()).idx;
        // A long click on a related cell hearts the product whose Item is stored as the cell's
        // tag.
        cell.performLongClick();
        host.settle(1500);
        assertTrue(host.server.store.productHearts.get("p6-heart").contains(related));
    }

    @Test
    public void optionsGoIntoTheCartAndTheBadgeCounts() throws Exception {
        Host host = open("1010", "p6-cart");
        host.tap("구매하기");
        host.tap("색상");
        host.tap("블랙");
        host.tap("tv_product_button_shoppingbag");
        // Adding to the bag before the size is chosen shows an alert and adds nothing.
        alert(host, "옵션을 선택해 주세요.", "확인");
        host.tap("사이즈");
        host.tap("260");
        for (int i = 0; i < 3; i++) {
            host.tap("btn_product_option_count_plus");
        }
        // The count starts at 1 (one plus tap gives OrderCount=2 in buyNowOpensTheOrderPage), so
        // three taps would reach 4; showing 2 means the count stops at 2 here.
        assertEquals("2", text(host, "tv_product_option_count"));
        host.tap("장바구니");
        host.settle(3000);
        JSONObject line = cart(host, "p6-cart").get(0);
        // The fields are joined into one string so that a failure shows all of them at once: idx
        // 1010, option 0002, count 2.
        assertEquals("1010 0002 2", line.getString("idx") + " " + line.getString("optioncode") + " " + line.getInt("count"));
        // The badge reads 2, matching the single line's count of 2.
        assertEquals("2", text(host, "tv_badge"));
    }

    @Test
    public void optionChecksShowTheirAlerts() throws Exception {
        Host host = open("1021", "p6-rules");
        host.tap("구매하기");
        // Minus at 1 leaves the count at 1, and two plus taps raise it to 3.
        host.tap("btn_product_option_count_minus");
        host.tap("btn_product_option_count_plus");
        host.tap("btn_product_option_count_plus");
        host.tap("닙");
        host.tap("F");
        assertEquals("3", text(host, "tv_product_option_count"));
        host.tap("장바구니");
        // The option needs a message, so adding with the field empty shows an alert.
        alert(host, "메시지를 입력해 주세요.", "확인");
        host.type("edit_product_option", "ABC");
        host.tap("장바구니");
        // With the message filled in, a count of 3 is over the limit; one minus tap to 2 lets the
        // add go through.
        alert(host, "최대 2개까지 구매할 수 있습니다.", "확인");
        host.tap("btn_product_option_count_minus");
        host.tap("장바구니");
        host.settle(3000);
        JSONObject line = cart(host, "p6-rules").get(0);
        assertEquals("1021 0001 2 ABC", line.getString("idx") + " " + line.getString("optioncode") + " "
                + line.getInt("count") + " " + line.getString("message"));

        // Each row gives a product idx, the option to pick and the alert that option shows when
        // bought now.
        String[][] closed = {{"1008", "34", "판매 준비 중인 옵션입니다."}, {"1005", "브라운", "일시 품절된 옵션입니다."},
                {"1001", "L", "판매가 종료된 옵션입니다."}};
        for (String[] c : closed) {
            host.launch(link(c[0]));
            host.tap("구매하기");
            host.tap("tv_product_option_button_title");
            host.tap(c[1]);
            host.tap("바로구매");
            alert(host, c[2], "확인");
        }
        // The cart still holds only the 1021 line, so none of the closed options were bought or
        // added.
        assertEquals(1, cart(host, "p6-rules").size());
    }

    @Test
    public void buyNowOpensTheOrderPage() throws Exception {
        Host host = open("1004", "p6-buy");
        host.tap("구매하기");
        host.tap("btn_product_option_count_plus");
        host.tap("바로구매");
        // The order URL carries the product as ItemSeq, option 0000 when none is chosen,
        // OrderCount 2 after one plus tap, and an empty AddOrderInfo.
        String address = "http://www.shop.example/order/CartProcess.asp?mode=DO&ItemSeq=1004&OptionCode=0000&OrderCount=2&AddOrderInfo=&device=android";
        assertEquals(address, webAddress(host));
        // The address also appears as text on the screen.
        assertNotNull(host.find(address));

        host.launch(link("1021"));
        host.tap("구매하기");
        host.tap("닙");
        host.tap("M");
        host.type("edit_product_option", "J K");
        host.tap("바로구매");
        // The message "J K" is sent as J+K, form-encoded.
        assertEquals("http://www.shop.example/order/CartProcess.asp?mode=DO&ItemSeq=1021&OptionCode=0002&OrderCount=1&AddOrderInfo=J+K&device=android",
                webAddress(host));
    }

    @Test
    public void adultCheckSendsAMemberToTheConfirmationPage() throws Exception {
        Host host = open("1015", "p6-adult");
        assertNotNull(host.find("성인 인증"));
        // An adult-only product shows the adult check in place of the buy button.
        assertEquals(null, host.find("구매하기"));
        host.tap("성인 인증");
        assertEquals("http://www.shop.example/app/confirm/adult.asp", webAddress(host));
    }

    @Test
    public void couponsDownloadByDraggingOnce() throws Exception {
        // Opening 1009 first leaves it on the back stack under 1003; it was shown before the
        // coupon download.
        Host host = open("1009", "p6-coupon");
        host.launch(link("1003"));
        scrollTo(host, "btn_product_item_coupon");
        host.tap("btn_product_item_coupon");
        assertTrue(host.top() instanceof ProductCouponActivity);
        assertNotNull(host.find("셔츠, 니트 10% 할인"));
        host.step("drag:view_product_coupon");
        alert(host, "쿠폰 다운로드가 완료되었습니다.", "확인");
        host.tap("btn_product_item_coupon");
        // A second tap on the same screen is refused in the app, before any drag reaches the
        // server.
        alert(host, "이미 쿠폰을 받으셨습니다.", "확인");

        // 1009 was shown before the download: the same coupon is refused by the server
        for (int i = 0; i < 3 && !"1009".equals(page().bundle.getString("product_idx")); i++) {
            host.back();
        }
        assertEquals("1009", page().bundle.getString("product_idx"));
        scrollTo(host, "btn_product_item_coupon");
        host.tap("btn_product_item_coupon");
        host.step("drag:view_product_coupon");
        // On 1009 the app still offers the coupon, so the refusal comes from the server with a
        // different text.
        alert(host, "이미 받은 쿠폰입니다.", "확인");
        host.back();

        // its item coupon downloads once, then disappears
        host.tap("iv_product_item_coupon");
        assertNotNull(host.find("이 상품 5,000원 할인"));
        host.step("drag:view_product_coupon");
        alert(host, "쿠폰 다운로드가 완료되었습니다.", "확인");
        // Once downloaded, the item coupon icon is removed from the screen.
        assertEquals(null, host.find("iv_product_item_coupon"));
    }

    @Test
    public void sizeChartAndDeliveryShowTheProductsData() throws Exception {
        Host host = open("1001", "p6-size");
        scrollTo(host, "사이즈 정보");
        host.tap("사이즈 정보");
        assertTrue(host.top() instanceof SizeChartActivity);
        for (String shown : new String[] {"S", "L", "72", "D", "178cm, M 착용", "기계세탁"}) {
            assertNotNull(shown, host.find(shown));
        }
        host.tap("btn_close");
        host.tap("구매하기");
        host.tap("tv_product_option_sizechart");
        assertTrue(host.top() instanceof SizeChartActivity);
        // Two backs close the size chart and then the option panel.
        host.back();
        host.back();

        scrollTo(host, "배송 / 교환 / 반품");
        host.tap("배송 / 교환 / 반품");
        assertEquals(MenuType.PRODUCT_DELIVERY, page().menuType);
        assertNotNull(host.find("배송비 2,500원, 50,000원 이상 구매 시 무료 배송"));
        assertNotNull(host.find("7일 안에 교환, 반품"));
    }

    @Test
    public void spreadOpensTheShareScreen() throws Exception {
        Host host = open("1013", null);
        host.spread();
        assertTrue(host.top() instanceof ShareActivity);
        // The share screen gets the product in a Share extra: its title, value1 of its link
        // holding the idx like the app link's value1, and a "SHOP" title extra.
        Share share = host.top().getIntent().getParcelableExtra("share");
        assertEquals("세라믹 머그 2P", share.title);
        assertEquals("1013", share.contentsLink.value1);
        assertEquals("SHOP", host.top().getIntent().getStringExtra("title"));
    }

    @Test
    public void unknownProductShowsTheServersText() throws Exception {
        Host host = open("9999", null);
        // An unknown idx shows the text the server sends instead of a product.
        assertNotNull(host.find("상품 정보가 없습니다."));
    }
}
