/*
 * Drives the shop jobs end to end through one ShopScreens per test: the side menu opens a shop
 * list, taps go by visible text or view id, and the checks read the screen type, the title and the
 * product ids the list shows. Steps chain on the same ShopScreens, whose host carries the app
 * across screens, so each check sees what the taps before it left behind. The product screen's id
 * is read from the page bundle under "product_idx".
 */
package com.norvatia.shop29cm.shop;

import com.norvatia.shop29cm.ShareActivity;
import com.norvatia.shop29cm.ShopBrandListActivity;
import com.norvatia.shop29cm.ShopCategoryActivity;
import com.norvatia.shop29cm.data.Share;
import com.norvatia.shop29cm.util.MenuManager.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static com.norvatia.shop29cm.AppSteps.page;
import static com.norvatia.shop29cm.AppSteps.screen;
import static com.norvatia.shop29cm.AppSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The shop's jobs, one a test, from the side menu as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopJobsTest {

    @Test
    public void shopMainShowsTheShopsGroupsAndFollowsItsRows() throws Exception {
        ShopScreens s = new ShopScreens().steps("btn_home_menu", "여성");
        assertEquals("여성", text(s.host, "tv_title"));
        assertNotNull(s.host.find("베스트"));
        assertNotNull(s.host.find("SUMMER LINEN"));

        // scrollToEnd runs before the tap so the rows further down the shop main are loaded and
        // can be found by their text.
        s.steps("세일").scrollToEnd().steps("여성 신상품 보기");
        assertEquals(MenuType.NEW, screen());
        // ids flattens each row's cells in order, so this checks the order of the new-arrivals
        // list as well as its members.
        assertEquals(Arrays.asList("1001", "1002", "1022", "1004", "1003", "1005", "1023", "1006"), s.ids());

        s.steps("back", "레더 토트백");
        assertEquals(MenuType.PRODUCT, screen());
        assertEquals("1005", page().bundle.getString("product_idx"));
    }

    @Test
    public void categoryPickerOpensASubShopOrAHeaderShop() throws Exception {
        // Tapping the title on a shop screen opens the category picker, checked by the top
        // activity's class.
        ShopScreens s = new ShopScreens().steps("btn_home_menu", "여성", "tv_title");
        assertTrue(s.host.top() instanceof ShopCategoryActivity);

        s.steps("가방");
        assertEquals(MenuType.SHOP_SUB, screen());
        assertEquals("가방", text(s.host, "tv_title"));
        assertEquals(Arrays.asList("1022", "1004", "1005", "1006"), s.ids());
        s.steps("숄더백");
        // Picking "숄더백" narrows the bag list: 1005 drops out while the other three keep their
        // order.
        assertEquals(Arrays.asList("1022", "1004", "1006"), s.ids());

        // From the picker the header row "여성" leads to the SHOP screen, not to another SHOP_SUB
        // list.
        s.steps("tv_title", "여성");
        assertEquals(MenuType.SHOP, screen());
        assertEquals("여성", text(s.host, "tv_title"));
    }

    @Test
    public void productListSortsAndFiltersByBrand() throws Exception {
        ShopScreens s = new ShopScreens().steps("btn_home_menu", "라이프", "tv_title", "리빙");
        assertEquals(Arrays.asList("1022", "1013", "1016", "1015", "1014", "1018"), s.ids());

        s.steps("btn_shop_sub_sort", "btn_sort_best");
        // The best sort brings in 1017 and 1024, which the default first page did not hold, so the
        // sort loads a new first page rather than only reordering the rows already loaded.
        assertEquals(Arrays.asList("1014", "1018", "1022", "1013", "1017", "1024"), s.ids());

        s.steps("img_shop_sub_brand_title");
        assertTrue(s.host.top() instanceof ShopBrandListActivity);
        s.steps("소담");
        assertEquals("SODAM", text(s.host, "tv_shop_sub_brand_name"));
        // With a brand picked, its name shows in the list header and only that brand's three
        // products remain.
        assertEquals(Arrays.asList("1018", "1017", "1016"), s.ids());

        s.steps("btn_shop_brand_cancel");
        // Cancelling the brand drops the filter again; six is the size of the unfiltered first
        // page, against the eight the list reaches when paged to its end.
        assertEquals(6, s.ids().size());
    }

    @Test
    public void newArrivalsListTheNewestOfEachGroup() throws Exception {
        ShopScreens s = new ShopScreens().steps("btn_home_menu", "NEW");
        assertEquals("NEW", text(s.host, "tv_title"));
        // Only the top four ids are checked; the full NEW list pages on to more.
        assertEquals(Arrays.asList("1010", "1019", "1001", "1007"), s.ids().subList(0, 4));

        s.steps("남성");
        // The "남성" tab narrows NEW to that group's seven products.
        assertEquals(Arrays.asList("1010", "1007", "1009", "1008", "1011", "1023", "1012"), s.ids());
    }

    @Test
    public void spreadSharesTheStatusShareContentsOnEachList() throws Exception {
        ShopScreens s = new ShopScreens();
        // Each pair of steps starts from the screen the last pass left: the side menu to the "여성"
        // shop, its title picker to "가방", then the menu to NEW; the back after each share returns
        // to that list.
        for (String[] screen : new String[][] {{"btn_home_menu", "여성"}, {"tv_title", "가방"}, {"btn_menu", "NEW"}}) {
            s.steps(screen).steps("spread");
            assertTrue(s.host.top() instanceof ShareActivity);
            // The share screen gets a Share parcelable under "share", and every list shares with
            // the same title, "SHOP".
            assertEquals("SHOP", ((Share) s.host.top().getIntent().getParcelableExtra("share")).title);
            s.steps("back");
        }
    }
}
