/*
 * Tests the hearts tab against heart sets kept by the stub server. hearts seeds a member's product
 * or brand set before the app opens and returns that same set, which the tests later read to see
 * what the app removed; heartOf finds a product cell's heart button by climbing from its title.
 * Each test uses its own member, so seeded hearts never mix.
 */
package com.norvatia.shop29cm.cart;

import android.view.View;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.util.MenuManager.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import shophost.Host;
import shopstub.ShopServer;
import shopstub.Store;

import static com.norvatia.shop29cm.AppSteps.alert;
import static com.norvatia.shop29cm.AppSteps.menu;
import static com.norvatia.shop29cm.AppSteps.page;
import static com.norvatia.shop29cm.AppSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The hearts tab: the member's hearted products and brands, paged; removing one heart or a whole tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HeartTest {

    /** The member's hearts on products (or brands), after hearting {@code ids} in order. */
    private static Set<String> hearts(String member, boolean brands, String... ids) throws IOException {
        // Seeding goes through the server's store before menu opens the app, so the first page
        // load already sees these hearts.
        Store store = ShopServer.start().store;
        // The returned set is the one the tests read after taps, and the assertions show the
        // server's removals land in it.
        Set<String> hearts = store.hearts(brands ? store.brandHearts : store.productHearts, member);
        hearts.addAll(Arrays.asList(ids));
        return hearts;
    }

    /** The heart of the product cell showing {@code title}. */
    private static View heartOf(Host host, String title) {
        View v = host.find(title);
        // Climbs parents until one contains a heart button; title must be shown inside a product
        // cell.
        while (v.findViewById(R.id.view_product_cell_heart) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(R.id.view_product_cell_heart);
    }

    @Test
    public void tabsListHeartedProductsAndBrandsByPagesAndOpenThem() throws Exception {
        // Eight products hearted in this order; latest first, the first page of six runs from 1024
        // down to 1003, and the next holds 1002, 1001 and the delete-all row.
        hearts("c8-hearts", false, "1001", "1002", "1003", "1004", "1005", "1007", "1013", "1024");
        // Brand 5 is hearted last, so the brand tab lists it first and its cell opens brand 5.
        hearts("c8-hearts", true, "2", "5");
        Host host = menu("c8-hearts", "btn_bottom_tab_heart");
        assertEquals(MenuType.MY_HEART, page().menuType);
        // the latest first, six a page: the last page brings the rest and the delete-all row
        assertNotNull(host.find("캔들 홀더"));
        assertNull(host.find("린넨 오버핏 셔츠"));
        assertNull(host.find("전체 삭제"));
        host.step("scroll:listview");
        assertNotNull(host.find("전체 삭제"));
        host.step("린넨 오버핏 셔츠");
        assertEquals(MenuType.PRODUCT, page().menuType);
        assertEquals("1001", page().bundle.getString("product_idx"));
        host.back();

        host.step("브랜드");
        assertEquals("보람", text(host, "tv_item_brand_title_kr"));
        assertNotNull(host.find("NURI / 3"));
        host.step("img_item_brand");
        assertEquals(MenuType.BRAND_DETAIL, page().menuType);
        assertEquals("5", page().bundle.getString("idx"));
    }

    @Test
    public void aHeartRemovedInTheListOrOnItsProductShowsSo() throws Exception {
        Set<String> hearts = hearts("c8-unheart", false, "1001", "1002", "1003", "1004", "1005", "1007", "1013", "1024");
        Host host = menu("c8-unheart", "btn_bottom_tab_heart");
        // The first heart on screen is 1024's, the latest; tapping it takes 1024 out of the server
        // set.
        host.step("view_product_cell_heart");
        assertFalse(hearts.contains("1024"));
        assertFalse(heartOf(host, "캔들 홀더").isSelected());

        // the last product, taken off on its own screen, shows so in the list on coming back
        host.step("scroll:listview");
        // 1001 is only on the second page, hence the scroll before looking for it.
        assertTrue(heartOf(host, "린넨 오버핏 셔츠").isSelected());
        host.step("린넨 오버핏 셔츠");
        // Unhearted on its product screen, 1001 leaves the server set, and after back the list
        // cell must show it unselected.
        host.step("btn_product_item_heart");
        host.back();
        assertEquals(MenuType.MY_HEART, page().menuType);
        assertFalse(hearts.contains("1001"));
        assertFalse(heartOf(host, "린넨 오버핏 셔츠").isSelected());
    }

    @Test
    public void deleteAllAsksThenEmptiesOnlyItsTab() throws Exception {
        Set<String> products = hearts("c8-clear", false, "1002", "1003");
        Set<String> brands = hearts("c8-clear", true, "4");
        Host host = menu("c8-clear", "btn_bottom_tab_heart");
        // Delete-all on the products tab empties the product set alone; brand 4 stays until the
        // brand tab's own delete-all.
        host.step("전체 삭제");
        assertEquals("모두 삭제하시겠습니까?", alert(host));
        assertEquals(Collections.emptySet(), products);
        assertEquals(Collections.singleton("4"), brands);
        assertNotNull(host.find("좋아요 한 항목이 없습니다."));

        host.step("브랜드");
        assertNotNull(host.find("마루"));
        host.step("전체 삭제");
        assertEquals("모두 삭제하시겠습니까?", alert(host));
        assertEquals(Collections.emptySet(), brands);
        assertNotNull(host.find("좋아요 한 항목이 없습니다."));
        // Back on the products tab, the list is still empty.
        host.step("상품");
        assertNotNull(host.find("좋아요 한 항목이 없습니다."));
    }
}
