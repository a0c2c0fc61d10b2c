/*
 * Opens brand pages from the brand list and from app links, then checks what they draw against the
 * test server's data. products unwraps the shop list's adapter so each test can read product cells
 * as objects. The tests cover the shop list to its last page, ABOUT US and its link, and brand and
 * product hearts from a signed-in member, checked against the store's per-member heart sets. They
 * also cover product hearts set on another screen, the spread gesture's share, signed-out hearts
 * that route to sign-in, and server failures shown as dialogs.
 */
package com.norvatia.shop29cm.brand;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.norvatia.shop29cm.Shop29CMApplication;
import com.norvatia.shop29cm.ShareActivity;
import com.norvatia.shop29cm.activity.ProductCellAdapter;
import com.norvatia.shop29cm.data.Share;
import com.norvatia.shop29cm.util.MenuManager.MenuType;
import com.norvatia.shop29cm.util.UserSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Set;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.menu;
import static com.norvatia.shop29cm.AppSteps.page;
import static com.norvatia.shop29cm.AppSteps.start;
import static com.norvatia.shop29cm.AppSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The brand page: its shop to the last page, ABOUT US, the brand and product hearts, a product, the share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BrandDetailTest {

    private static ProductCellAdapter products(Host host) {
        // The list view wraps its adapter in a HeaderViewListAdapter because of its header or
        // footer views. Unwrapping gives the ProductCellAdapter, and the lookup is repeated on
        // each call so it follows the list's current adapter.
        return (ProductCellAdapter) ((HeaderViewListAdapter) ((ListView) host.find("listview_brand_detail_shop")).getAdapter()).getWrappedAdapter();
    }

    @Test
    public void brandFromTheListShowsItsShopToTheLastPageAndAboutUs() throws Exception {
        Host host = menu(null, "tv_common_menu_brand");
        // Steps on the first brand in the list.
        host.step("img_item_brand");
        assertEquals("가람", text(host, "tv_title"));
        assertEquals("GARAM", text(host, "tv_item_brand_header"));
        // The scroll step pages the shop list. Three products with no fourth and no loading view
        // left mean the last page was reached.
        host.step("scroll:listview_brand_detail_shop");
        assertEquals("린넨 오버핏 셔츠", products(host).getItem(0).title);
        assertEquals("스트라이프 니트 탑", products(host).getItem(2).title);
        assertNull(products(host).getItem(3));
        assertNull(host.find("img_common_loading"));

        host.step("btn_brand_detail_aboutus");
        assertEquals("매일 입기 좋은 자연 소재의 옷을 만듭니다.", text(host, "tv_brand_detail_info_desc"));
        // The brand's URL row opens the link screen with the brand's address.
        host.step("tv_brand_detail_info_url");
        assertEquals(MenuType.LINK, page().menuType);
        assertEquals("http://www.garam.example/", page().bundle.getString("url"));
    }

    @Test
    public void brandHeartFromAnyOfItsViewsAddsThenRemovesAndProductHeartsToo() throws Exception {
        // Signed in as a named member and opened on brand 3 by link.
        Host host = start("brand-page-fan", "app29cm://link?menu=brand&value1=3");
        // The same set is checked after each tap, so it reflects the store's state for this member
        // as the taps land.
        Set<String> brands = host.server.store.hearts(host.server.store.brandHearts, "brand-page-fan");
        int count = Integer.parseInt(text(host, "brand_header_heart"));

        // Both heart views and the header count change together on one tap.
        host.tap("img_item_brand_heart");
        assertEquals(String.valueOf(count + 1), text(host, "brand_header_heart"));
        assertTrue(host.find("img_item_brand_heart").isSelected());
        assertTrue(host.find("brand_header_heart").isSelected());
        assertTrue(brands.contains("3"));

        // Tapping the header's heart undoes the first tap, so hearts added from one view can be
        // removed from the other.
        host.tap("brand_header_heart");
        assertEquals(String.valueOf(count), text(host, "brand_header_heart"));
        assertFalse(host.find("img_item_brand_heart").isSelected());
        assertFalse(brands.contains("3"));

        Set<String> products = host.server.store.hearts(host.server.store.productHearts, "brand-page-fan");
        // The first product cell here is product 1007.
        host.tap("view_product_cell_heart");
        assertTrue(host.find("view_product_cell_heart").isSelected());
        assertTrue(products.contains("1007"));
        host.tap("view_product_cell_heart");
        assertFalse(products.contains("1007"));
    }

    @Test
    public void productHeartsGivenOnAnotherScreenShowOnReturn() throws Exception {
        Host host = start(null, "app29cm://link?menu=brand&value1=1");
        host.step("scroll:listview_brand_detail_shop");
        host.step("btn_brand_detail_aboutus");
        host.step("tv_brand_detail_info_url");
        // the third product sits in the second row of two
        Shop29CMApplication.mapProductHearts.put("1003", true);
        host.back();
        host.step("btn_brand_detail_shop");
        // Item 2 is the third product, the one given its heart while away.
        assertTrue(products(host).getItem(2).isHeart);
    }

    @Test
    public void spreadSharesTheBrandAndAProductOpensItsScreen() throws Exception {
        Host host = start(null, "app29cm://link?menu=brand&value1=2");
        // The spread gesture opens the share screen for this brand, with its title, name and a
        // link back to brand 2.
        host.spread();
        assertTrue(host.top() instanceof ShareActivity);
        Intent intent = host.top().getIntent();
        assertEquals("BRAND", intent.getStringExtra("title"));
        Share share = intent.getParcelableExtra("share");
        assertEquals("누리 NURI", share.title);
        assertEquals("brand", share.contentsLink.menu);
        assertEquals("2", share.contentsLink.value1);

        host.step("btn_close");
        // The product is found by its title text on screen.
        host.tap("캔버스 숄더백");
        assertEquals(MenuType.PRODUCT, page().menuType);
        assertEquals("1004", page().bundle.getString("product_idx"));
    }

    @Test
    public void signedOutHeartsOpenSignInAndFailuresShowTheServersText() throws Exception {
        Host host = menu(null, "tv_common_menu_brand");
        // Signed out, a heart on the list, on the brand page or on a product cell each opens
        // sign-in instead of calling the server.
        host.tap("btn_item_brand_heart");
        assertEquals(MenuType.SIGN_IN, page().menuType);
        host.back();
        host.step("img_item_brand");
        host.tap("img_item_brand_heart");
        assertEquals(MenuType.SIGN_IN, page().menuType);
        host.back();
        host.tap("view_product_cell_heart");
        assertEquals(MenuType.SIGN_IN, page().menuType);

        host = start(null, "app29cm://link?menu=brand&value1=99");
        // An unknown brand shows the server's message in a dialog, closed by its button text.
        assertEquals("브랜드를 찾을 수 없습니다.", text(host, "message"));
        host.step("확인");

        // The stored cookie names a session the server does not know. The heart is refused with
        // the server's text and the count does not move.
        UserSetting.setUserSetting(RuntimeEnvironment.getApplication(), "MemberCookie", "UInfo=UserID=gone&Key=stale");
        host = start(null, "app29cm://link?menu=brand&value1=4");
        String count = text(host, "brand_header_heart");
        host.tap("img_item_brand_heart");
        assertEquals("로그인이 필요합니다.", text(host, "message"));
        assertEquals(count, text(host, "brand_header_heart"));
    }
}
