/*
 * Opens a current PT from the menu's PT row and drives its PT, SHOP and LUCKY tabs, which share
 * one ListView: cells that open products, videos and other PTs, a SHOP list of products two to a
 * row with paging, hearts for guests and members, the lucky draw, and a past PT without tabs.
 * open, tapRow and assertProductAndBack handle the navigation shared by the tests.
 * assertProductAndBack returns to the PT detail, so each test can go on checking the same screen
 * after opening a product.
 */
package com.norvatia.shop29cm.pt;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.util.MenuManager.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.click;
import static com.norvatia.shop29cm.AppSteps.heart;
import static com.norvatia.shop29cm.AppSteps.lastOpened;
import static com.norvatia.shop29cm.AppSteps.menu;
import static com.norvatia.shop29cm.AppSteps.page;
import static com.norvatia.shop29cm.AppSteps.screen;
import static com.norvatia.shop29cm.AppSteps.text;
import static com.norvatia.shop29cm.pt.Screens.MEMBER;
import static com.norvatia.shop29cm.pt.Screens.loadingMore;
import static com.norvatia.shop29cm.pt.Screens.row;
import static com.norvatia.shop29cm.pt.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A current PT's detail, from the PT list: its PT, SHOP and LUCKY tabs, hearts, sharing; and the tabs a PT has by its time. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PTDetailTest {
    /**
     * Every tab fills the same list with this id.
     */
    private static final String LIST = "listview";

    /** Opens the current PT "여름 린넨 PT" from the menu's PT row. */
    private static Host open(boolean signedIn) throws Exception {
        // MEMBER comes from Screens; a guest is signed out.
        Host host = menu(signedIn ? MEMBER : null, "tv_common_menu_pt");
        host.tap("여름 린넨 PT");
        return host;
    }

    private static void tapRow(Host host, int position) {
        ListView list = (ListView) host.find(LIST);
        // The row's view, position and id (given as the position) go to the list's click listener;
        // settle(1500) lets the navigation finish.
        list.performItemClick(row(host, LIST, position), position, position);
        host.settle(1500);
    }

    /** Asserts the product screen of {@code idx} opened, and leaves it (closing its alert while the product path is not served). */
    private static void assertProductAndBack(Host host, String idx) {
        assertEquals(MenuType.PRODUCT, screen());
        assertEquals(idx, page().bundle.getString("product_idx"));
        // button1 is the id of an Android dialog's positive button; it is tapped only when such an
        // alert is up.
        if (host.find("button1") != null) {
            host.tap("button1");
        }
        host.back();
    }

    @Test
    public void thePTTabsCellsMovieAndSlideOpenWhatTheyShow() throws Exception {
        Host host = open(false);
        // The PT tab is the selected tab when the detail opens.
        assertTrue(host.find("btn_pt_detail_catch").isSelected());
        host.tap("린넨의 계절");
        assertProductAndBack(host, "1001");

        // The text-image cell opens its video address in an outside intent, read back through
        // lastOpened.
        click(host, row(host, LIST, 2).findViewById(R.id.view_text_image));
        assertEquals("https://www.youtube.com/watch?v=pt21linen", lastOpened(host).getDataString());

        View slide = row(host, LIST, 3).findViewById(R.id.view_slide_images);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap on the slide instead of a
        // swipe.
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        host.settle(1500);
        assertProductAndBack(host, "1001");

        // Row 1 of the PT tab opens another PT's detail.
        tapRow(host, 1);
        assertEquals(MenuType.PT_DETAIL, screen());
        assertEquals("스니커즈 PT", text(host, "tv_title"));
        // a PT without a lucky draw has no LUCKY tab
        assertTrue(host.find("btn_pt_detail_shop").isShown());
        // The SHOP tab is still shown, but there is no LUCKY tab view at all.
        assertNull(host.find("btn_pt_detail_lucky"));
        host.tap("btn_pt_detail_catch");
        click(host, row(host, LIST, 0).findViewById(R.id.view_text_image));
        assertEquals("http://player.vimeo.com/video/2205", lastOpened(host).getDataString());
    }

    @Test
    public void theShopTabShowsTheStoreTwoToARowPagedAndOpensItsProducts() throws Exception {
        Host host = open(false);
        host.tap("btn_pt_detail_shop");
        // One banner row plus three rows of two products, with the loading row still present.
        assertEquals(1 + 3, rows(host, LIST));
        assertTrue(loadingMore(host, LIST));
        View first = row(host, LIST, 1);
        assertEquals("린넨 오버핏 셔츠", text(((ViewGroup) first).getChildAt(0), R.id.view_product_cell_title));
        assertEquals("와이드 코튼 팬츠", text(((ViewGroup) first).getChildAt(1), R.id.view_product_cell_title));

        // the banner row is no PT tab cell: a tap on it opens nothing
        tapRow(host, 0);
        assertEquals(MenuType.PT_DETAIL, screen());

        host.scroll(LIST);
        // After the last page there are five product rows and no loading row.
        assertEquals(1 + 5, rows(host, LIST));
        assertFalse(loadingMore(host, LIST));
        // nor is the loading row at its end
        tapRow(host, 1 + 5);
        assertEquals(MenuType.PT_DETAIL, screen());
        host.tap("세라믹 머그 2P");
        assertProductAndBack(host, "1013");
    }

    @Test
    public void aHeartAsksAGuestToSignIn() throws Exception {
        Host host = open(false);
        host.tap("btn_pt_detail_shop");
        click(host, heart(host, "린넨 오버핏 셔츠"));
        assertEquals(MenuType.SIGN_IN, screen());
    }

    @Test
    public void aHeartToggledInAnotherPTShowsHereOnComingBack() throws Exception {
        Host host = open(true);
        tapRow(host, 1);
        host.tap("btn_pt_detail_shop");
        View heart = heart(host, "린넨 오버핏 셔츠");
        assertFalse(heart.isSelected());
        click(host, heart);
        assertTrue(heart.isSelected());
        // The member's heart is stored on the server, not only in the cell's selected state.
        assertTrue(host.server.store.hearts(host.server.store.productHearts, MEMBER).contains("1001"));

        // Back returns to the first PT; its SHOP list is read again and shows the heart set in the
        // other PT.
        host.back();
        assertEquals("여름 린넨 PT", text(host, "tv_title"));
        host.tap("btn_pt_detail_shop");
        heart = heart(host, "린넨 오버핏 셔츠");
        assertTrue(heart.isSelected());
        click(host, heart);
        assertFalse(heart.isSelected());
        assertFalse(host.server.store.hearts(host.server.store.productHearts, MEMBER).contains("1001"));
    }

    @Test
    public void theLuckyTabOpensTheLuckyDrawAndComingBackKeepsTheShopList() throws Exception {
        Host host = open(false);
        host.tap("btn_pt_detail_lucky");
        assertTrue(host.find("tv_item_pt_detail_lucky_try").isShown());
        assertNull(host.find("tv_item_pt_detail_lucky_done"));
        // The LUCKY tab shows a banner row plus one row.
        assertEquals(1 + 1, rows(host, LIST));
        tapRow(host, 0);
        assertEquals(MenuType.PT_DETAIL, screen());

        host.tap("tv_item_pt_detail_lucky_try");
        assertEquals(MenuType.LUCKY_DRAW, screen());
        // The lucky draw receives the PT's idx.
        assertEquals("21", page().bundle.getString("idx"));
        assertEquals("응모하기", text(host, "tv_title"));

        // After coming back, the SHOP tab starts again from its first page and still pages to the
        // end.
        host.back();
        host.tap("btn_pt_detail_shop");
        assertEquals(1 + 3, rows(host, LIST));
        host.scroll(LIST);
        assertEquals(1 + 5, rows(host, LIST));
    }

    @Test
    public void aPastPTHasNoTabsAndSpreadingSharesIt() throws Exception {
        Host host = menu(null, "tv_common_menu_pt");
        host.tap("HISTORY");
        host.tap("문구 PT");
        assertEquals("문구 PT", text(host, "tv_title"));
        // A past PT hides the bottom tab buttons.
        assertFalse(host.top().findViewById(R.id.view_bottom_buttons).isShown());

        host.spread();
        // The share screen is checked by class name alone.
        assertEquals("ShareActivity", host.top().getClass().getSimpleName());
        assertEquals("문구 PT", text(host, "tv_share_sub_title"));
    }
}
