/*
 * The test cast list is opened from the menu, its first page checked for 4 rows and a loading
 * footer, and its movie rows tapped to see which address each opens outside the app; a scroll then
 * loads the last page.
 */
package com.norvatia.shop29cm.pt;

import android.view.View;

import com.norvatia.shop29cm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.click;
import static com.norvatia.shop29cm.AppSteps.lastOpened;
import static com.norvatia.shop29cm.AppSteps.menu;
import static com.norvatia.shop29cm.AppSteps.text;
import static com.norvatia.shop29cm.pt.Screens.loadingMore;
import static com.norvatia.shop29cm.pt.Screens.row;
import static com.norvatia.shop29cm.pt.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The test cast, from the menu's test cast row: its rows paged by idx, and the players its movies open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TestCastTest {
    private static final String LIST = "listview_test_cast";

    private static String played(Host host, int position) {
        // row scrolls the position on screen first, so the image view exists to click; the result
        // is the data of the last intent the host saw opened.
        click(host, row(host, LIST, position).findViewById(R.id.view_text_image));
        return lastOpened(host).getDataString();
    }

    @Test
    public void theRowsPageByIdxAndTheMoviesPlay() throws Exception {
        Host host = menu(null, "tv_common_menu_test_castlist");
        assertEquals(4, rows(host, LIST));
        assertTrue(loadingMore(host, LIST));
        View first = row(host, LIST, 0);
        assertEquals("린넨 셔츠 입어 보기", text(first, R.id.tv_basic_image_title));
        assertEquals("세 가지 핏을 비교했습니다.", text(first, R.id.tv_basic_image_text));
        // Rows 1 and 3 open different players, a YouTube watch address and a Vimeo player address,
        // so the address depends on each movie.
        assertEquals("https://www.youtube.com/watch?v=cast205", played(host, 1));
        assertEquals("http://player.vimeo.com/video/203", played(host, 3));

        host.scroll(LIST);
        assertEquals(6, rows(host, LIST));
        assertFalse(loadingMore(host, LIST));
        assertEquals("머그 열 번 씻기", text(row(host, LIST, 5), R.id.tv_basic_image_title));
    }
}
