/*
 * Opens the BWL list from the menu and checks a sale row against a plain row, paging that survives
 * a failed request, the footer row, the product a row opens, and the guide behind the title. Rows
 * are read through Screens' row, rows and loadingMore on the list id in LIST. A failed page is
 * forced through the "shop.mode" system property.
 */
package com.norvatia.shop29cm.pt;

import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.util.MenuManager.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.alert;
import static com.norvatia.shop29cm.AppSteps.menu;
import static com.norvatia.shop29cm.AppSteps.page;
import static com.norvatia.shop29cm.AppSteps.screen;
import static com.norvatia.shop29cm.AppSteps.text;
import static com.norvatia.shop29cm.pt.Screens.loadingMore;
import static com.norvatia.shop29cm.pt.Screens.row;
import static com.norvatia.shop29cm.pt.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The BWL picks, from the menu's BWL row: their rows and prices, paging, the product a row opens, the guide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BWLTest {
    /**
     * Id of the list all the row helpers read.
     */
    private static final String LIST = "listview_bwl";

    @Test
    public void thePicksListWithTheirPricesPageAndOpenTheirProducts() throws Exception {
        Host host = menu(null, "tv_common_menu_bwl");
        View sale = row(host, LIST, 0);
        assertEquals("BWL 001", text(sale, R.id.tv_item_bwl_item_code));
        assertEquals("여름에 입는 셔츠", text(sale, R.id.tv_following));
        assertEquals("린넨 오버핏 셔츠", text(sale, R.id.tv_item_bwl_description));
        TextView price = (TextView) sale.findViewById(R.id.tv_item_bwl_price);
        assertEquals("59,000", price.getText().toString());
        // A sale row strikes through the list price and shows the sale price.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("47,200", text(sale, R.id.tv_item_bwl_sale_price));

        View plain = row(host, LIST, 1);
        assertEquals("캔버스 숄더백", text(plain, R.id.tv_item_bwl_description));
        price = (TextView) plain.findViewById(R.id.tv_item_bwl_price);
        assertEquals("89,000", price.getText().toString());
        // A row without a sale has no strike-through and hides the sale price view.
        assertEquals(0, price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertFalse(plain.findViewById(R.id.tv_item_bwl_sale_price).isShown());

        assertEquals(5, rows(host, LIST));
        // The first page gives 5 rows and keeps the loading row, so more pages remain.
        assertTrue(loadingMore(host, LIST));
        // a page that failed is asked for again by the next scroll
        System.setProperty("shop.mode", "fail");
        try {
            host.scroll(LIST);
            alert(host);
        } finally {
            System.clearProperty("shop.mode");
        }
        // The failed page adds no rows, and the next scroll asks for it again: 7 rows and no
        // loading row means it was the last page.
        assertEquals(5, rows(host, LIST));
        host.scroll(LIST);
        assertEquals(7, rows(host, LIST));
        assertFalse(loadingMore(host, LIST));
        // a tap on the footer row, past the picks, opens nothing
        ListView list = (ListView) host.find(LIST);
        // getCount() - 1 is the footer position, past the last pick.
        list.performItemClick(null, list.getCount() - 1, 0);
        assertEquals(MenuType.BWL, screen());

        View last = row(host, LIST, 6);
        assertEquals("작은 캔들 홀더", text(last, R.id.tv_following));
        ((ListView) host.find(LIST)).performItemClick(last, 6, 6);
        host.settle(1500);
        assertEquals(MenuType.PRODUCT, screen());
        assertEquals("1024", page().bundle.getString("product_idx"));
    }

    @Test
    public void theTitleOpensTheGuide() throws Exception {
        Host host = menu(null, "tv_common_menu_bwl");
        host.tap("tv_title");
        assertTrue(text(host, "tv_bwl_info_desc").startsWith("블랙위러브(BLACK WE LOVE)"));
        host.tap("btn_close");
        // Closing the guide returns to the list, whose title is still shown.
        assertEquals("BLACK WE LOVE", text(host, "tv_title"));
    }
}
