/*
 * Drives the event list screen under Robolectric with native graphics on a fixed 360x640dp xhdpi
 * screen. It checks the current and ended groups as tabs, each row's tag, period and D-day badge,
 * paging with a loading footer and a failed page, opening a row, and sharing. The helpers all read
 * the ListView found by the id name in LIST: rows counts events without header and footer views,
 * loadingMore builds the view at the last adapter position, and dday reads the badge only while it
 * is visible. Each test starts fresh from the menu, so the counts come from the server's event
 * data.
 */
package com.norvatia.shop29cm.event;

import android.view.View;
import android.widget.ListView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.ShareActivity;
import com.norvatia.shop29cm.util.MenuManager.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.click;
import static com.norvatia.shop29cm.AppSteps.menu;
import static com.norvatia.shop29cm.AppSteps.page;
import static com.norvatia.shop29cm.AppSteps.screen;
import static com.norvatia.shop29cm.AppSteps.text;
import static com.norvatia.shop29cm.event.EventScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The event list: its groups as tabs, its rows with tag, title, period and D-day, paging, the row's link, the share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EventListTest {
    /**
     * Id name Host.find looks the list up by; every helper here and EventScreens.row take it.
     */
    private static final String LIST = "listview_event";

    /**
     * Builds the view for the last adapter position, which is the footer, and reports whether its
     * loading image is visible, meaning another page is expected; with one header, three events
     * and the footer the count is 5 and position 4 is the footer.
     */
    private static boolean loadingMore(Host host) {
        ListView l = (ListView) host.find(LIST);
        View footer = l.getAdapter().getView(l.getCount() - 1, null, l);
        return footer.findViewById(R.id.img_common_loading).getVisibility() == View.VISIBLE;
    }

    /** The events the list holds, its spacer header and loading footer left out. */
    private static int rows(Host host) {
        ListView l = (ListView) host.find(LIST);
        // Header and footer views count in getCount, so both are taken off: a count of 5 with one
        // header and one footer gives 3 events.
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /**
     * Returns null for a hidden badge, so asserts can tell no badge apart from its text.
     */
    private static String dday(View row) {
        View badge = row.findViewById(R.id.tv_item_event_dday);
        return badge.getVisibility() == View.VISIBLE ? text(row, R.id.tv_item_event_dday) : null;
    }

    @Test
    public void theMenuRowListsTheCurrentEventsPagedAndARowOpensItsEvent() throws Exception {
        // A null member opens the event menu signed out; the list needs no sign-in.
        Host host = menu(null, "tv_common_menu_event");
        assertEquals(MenuType.EVENT, screen());
        assertEquals("EVENT", text(host, "tv_title"));
        assertTrue(host.find("진행 중").isShown() && host.find("종료").isShown());
        // the first to end first: a page of three, then the last one
        assertEquals(3, rows(host));
        // A fourth event is still unpaged, so the footer shows its loading image.
        assertTrue(loadingMore(host));
        View first = row(host, LIST, "여름 린넨 기획전");
        assertEquals("기획전", text(first, R.id.tv_item_event_tag));
        // The first event's dates are built from today, five days back to today, so the expected
        // text holds whatever day the test runs.
        LocalDate start = LocalDate.now().minusDays(5), end = LocalDate.now();
        // Expected form is year.month.day without zero padding, then " - ", then the end; the
        // end's year is written only when it differs from the start's, so a period crossing New
        // Year names both years and any other names one.
        assertEquals(start.getYear() + "." + start.getMonthValue() + "." + start.getDayOfMonth() + " - "
                + (start.getYear() == end.getYear() ? "" : end.getYear() + ".") + end.getMonthValue() + "." + end.getDayOfMonth(),
                text(first, R.id.tv_item_event_date));

        // a page that failed leaves the events shown, and the next scroll asks for it again
        System.setProperty("shop.mode", "fail");
        // The finally clears the fail mode even if scroll throws; otherwise every later request,
        // in this test and the next, would fail too.
        try {
            host.scroll(LIST);
        } finally {
            System.clearProperty("shop.mode");
        }
        // The failed page added nothing, and the three shown events stay.
        assertEquals(3, rows(host));
        // The same scroll asks for the failed page again and now gets the fourth event.
        host.scroll(LIST);
        assertEquals(4, rows(host));
        // All four are loaded, so the loading image is hidden.
        assertFalse(loadingMore(host));
        // The click goes to the button over the row, as EventScreens.event does, not to the row
        // itself.
        click(host, row(host, LIST, "문구 이야기").findViewById(R.id.btn_item_event));
        assertEquals(MenuType.EVENT_DETAIL, screen());
        // The detail page gets the event's idx in its bundle as a string.
        assertEquals("503", page().bundle.getString("idx"));
        assertEquals("문구 이야기", text(host, "tv_title"));
    }

    @Test
    public void theDDayShowsForTheLastFiveDaysOnly() throws Exception {
        Host host = menu(null, "tv_common_menu_event");
        // One scroll loads the fourth event so that all four rows can be checked.
        host.scroll(LIST);
        // The event ending today reads "D-day" and events ending a few days later read D-n; "문구
        // 이야기" ends further out and shows no badge.
        assertEquals("D-day", dday(row(host, LIST, "여름 린넨 기획전")));
        assertEquals("D-3", dday(row(host, LIST, "스니커즈 주간")));
        assertEquals("D-5", dday(row(host, LIST, "주방 도구 모음")));
        assertNull(dday(row(host, LIST, "문구 이야기")));

        // The ended tab holds two events and neither shows a badge.
        host.tap("종료");
        assertEquals(2, rows(host));
        assertNull(dday(row(host, LIST, "가방 주간")));
        assertNull(dday(row(host, LIST, "봄 니트 기획전")));
    }

    @Test
    public void anEventlistLinkOpensItsTabTheLastEndedFirst() throws Exception {
        // the event "주방 도구 모음" links its image to the ended events
        Host host = EventScreens.event(null, "주방 도구 모음");
        // The event's info image carries the link to the list's ended tab.
        host.tap("img_item_event_info");
        assertEquals(MenuType.EVENT, screen());
        assertTrue(host.find("종료").isSelected());
        assertEquals(2, rows(host));
        ListView l = (ListView) host.find(LIST);
        // Child 0 of the list at its top is the spacer header, so child 1 is the first event, the
        // one that ended last.
        assertEquals("가방 주간", text(l.getChildAt(1), R.id.tv_item_event_title));
        // Both ended events fit on one page, so no loading is shown.
        assertFalse(loadingMore(host));
    }

    @Test
    public void spreadingTheListSharesTheApp() throws Exception {
        Host host = menu(null, "tv_common_menu_event");
        // Spreading the list opens ShareActivity; its "share" extra is a Share parcelable titled
        // "SHOP".
        host.spread();
        assertTrue(host.top() instanceof ShareActivity);
        assertEquals("SHOP", ((com.norvatia.shop29cm.data.Share) host.top().getIntent().getParcelableExtra("share")).title);
    }
}
