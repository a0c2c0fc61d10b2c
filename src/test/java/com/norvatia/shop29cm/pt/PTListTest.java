/*
 * Each test opens the PT list from the menu with a null first argument to menu, then reads views
 * by id name, by shown text or through the Screens row helpers, and drives it with tab taps,
 * scrolls and timer passes on the Host. Time texts are either matched as an hh:mm:ss countdown or
 * compared with period, which rebuilds the expected date range from today so the expectations move
 * with the day the test runs. A tab switch is checked to replace the shared list's rows, not to
 * extend them.
 */
package com.norvatia.shop29cm.pt;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.util.MenuManager.MenuType;
import com.norvatia.shop29cm.widget.TextImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.menu;
import static com.norvatia.shop29cm.AppSteps.screen;
import static com.norvatia.shop29cm.AppSteps.text;
import static com.norvatia.shop29cm.pt.Screens.loadingMore;
import static com.norvatia.shop29cm.pt.Screens.row;
import static com.norvatia.shop29cm.pt.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The PT list, from the menu's PT row: its groups as tabs, the rows' texts by time, paging, the detail and the guide it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PTListTest {
    private static final String LIST = "listview_pt";
    /**
     * String.matches needs the whole text to match, so only three colon-separated parts of exactly
     * two digits pass, e.g. 01:02:03 but not 1:02:03.
     */
    private static final String TIME_LEFT = "\\d\\d:\\d\\d:\\d\\d";

    @Test
    public void theCurrentPTShowsItsTimeLeftAndRollingImagesAndOpensItsDetail() throws Exception {
        Host host = menu(null, "tv_common_menu_pt");
        assertTrue(host.find("NOW").isSelected());
        assertEquals("여름 린넨 PT", text(host, "tv_following"));
        String left = text(host, "tv_item_pt_now_text");
        assertTrue(left, left.matches(TIME_LEFT));
        ViewGroup rolling = (ViewGroup) host.find("img_item_pt_now");
        // Only the first child of the rolling group is read; its image address is compared before
        // and after the wait below.
        String image = ((TextImageView) rolling.getChildAt(0)).mImageURL;
        assertTrue(image, image.endsWith("/img/pt21a_640x720.png"));

        // After the host passes 2500, both the countdown text and the first rolling image must
        // differ, so both must change within that wait.
        host.pass(2500);
        assertNotEquals(left, text(host, "tv_item_pt_now_text"));
        assertNotEquals(image, ((TextImageView) rolling.getChildAt(0)).mImageURL);

        // Tapping the title text opens PT_DETAIL, whose own title is the same PT's name.
        host.tap("여름 린넨 PT");
        assertEquals(MenuType.PT_DETAIL, screen());
        assertEquals("여름 린넨 PT", text(host, "tv_title"));
    }

    @Test
    public void theTitleOpensTheGuide() throws Exception {
        Host host = menu(null, "tv_common_menu_pt");
        host.tap("tv_title");
        assertEquals("PT 안내", text(host, "tv_pt_info_title"));
        host.tap("btn_close");
        assertEquals("여름 린넨 PT", text(host, "tv_following"));
    }

    @Test
    public void eachGroupListsItsPTsByTimeWithTheirTextsAndPages() throws Exception {
        Host host = menu(null, "tv_common_menu_pt");
        // Row 1 of the NOW tab is a PT that began a day ago and ends in five days, so its text is
        // period(-1, 5).
        View now = row(host, LIST, 1);
        assertEquals("스니커즈 PT", text(now, R.id.tv_following));
        assertEquals(period(-1, 5), text(now, R.id.tv_item_pt_now_text));

        // The HISTORY group comes in pages: 3 rows with the footer still loading, then one scroll
        // brings a fourth row and the footer stops loading, marking the last page.
        host.tap("HISTORY");
        assertEquals(3, rows(host, LIST));
        assertTrue(loadingMore(host, LIST));
        View past = row(host, LIST, 0);
        assertEquals("문구 PT", text(past, R.id.tv_following));
        assertEquals(period(-20, -13), text(past, R.id.tv_item_pt_history_text));
        assertEquals("주방 도구 PT", text(row(host, LIST, 1), R.id.tv_following));
        host.scroll(LIST);
        assertEquals(4, rows(host, LIST));
        assertFalse(loadingMore(host, LIST));
        assertEquals("봄 니트 PT", text(row(host, LIST, 3), R.id.tv_following));
        host.tap("봄 니트 PT");
        assertEquals(MenuType.PT_DETAIL, screen());
        host.back();

        // a tab shows its own group only, not added to the one shown before
        host.tap("COMING");
        // 3 here, not 3 plus the 4 HISTORY rows.
        assertEquals(3, rows(host, LIST));
        View today = row(host, LIST, 0);
        assertEquals("캔들 PT", text(today, R.id.tv_following));
        View tag = today.findViewById(R.id.tv_item_pt_coming_text);
        // A PT starting today shows a countdown on a red_title background; the colour is resolved
        // from the top activity's resources so both sides of the comparison are the same int.
        assertTrue(text(today, R.id.tv_item_pt_coming_text).matches(TIME_LEFT));
        assertEquals(host.top().getResources().getColor(R.color.red_title), ((ColorDrawable) tag.getBackground()).getColor());
        assertEquals("D-DAY 3", text(row(host, LIST, 1), R.id.tv_item_pt_coming_text));
        View unscheduled = row(host, LIST, 2);
        assertEquals("만년필 PT", text(unscheduled, R.id.tv_following));
        // A PT with no schedule reads COMING UP NEXT, and a tap leaves the screen on PT instead of
        // opening PT_DETAIL.
        assertEquals("COMING UP NEXT", text(unscheduled, R.id.tv_item_pt_coming_text));
        host.tap("만년필 PT");
        assertEquals(MenuType.PT, screen());
    }

    /** The period text of the days from today given, "2026.12.11 - 12.19" (the end's year only when it differs). */
    private static String period(int startDays, int endDays) {
        // Months and days print unpadded, so month 1 day 5 gives 1.5; when start and end fall in
        // different years, e.g. a start in the last days of a year and an end five days later, the
        // end gets its year prefix too.
        LocalDate s = LocalDate.now().plusDays(startDays), e = LocalDate.now().plusDays(endDays);
        return s.getYear() + "." + s.getMonthValue() + "." + s.getDayOfMonth() + " - "
                + (s.getYear() == e.getYear() ? "" : e.getYear() + ".") + e.getMonthValue() + "." + e.getDayOfMonth();
    }
}
