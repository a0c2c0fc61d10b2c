/*
 * Opens the notice list through the settings screen and checks its rows, expansion, in-app links
 * and paging against the test data. notices() is the shared way in and list() the shared lookup.
 * The paging test scrolls the list and reads Notice objects back from its adapter. The empty-list
 * test sets the shop.notices system property before opening and clears it in finally, so later
 * tests see the default data.
 */
package com.norvatia.shop29cm.setting;

import android.webkit.WebView;
import android.widget.ListView;

import com.norvatia.shop29cm.data.Notice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.menu;
import static com.norvatia.shop29cm.AppSteps.shown;
import static com.norvatia.shop29cm.AppSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notices, from the settings' notice row (drawn natively, so that rows have their real height for paging). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoticeTest {

    private static Host notices() throws Exception {
        Host host = menu(null, "tv_common_menu_setting");
        host.tap("view_setting_notice");
        return host;
    }

    private static ListView list(Host host) {
        return (ListView) host.find("listview_notice");
    }

    @Test
    public void aNoticeOpensToItsTextAndItsLinkOpensInTheApp() throws Exception {
        Host host = notices();
        assertEquals("추석 연휴 배송 안내", text(host, "tv_item_notice_title"));
        // getChildAt indexes the rows on screen; the badge shows on the first row and is hidden on
        // the third.
        assertTrue(list(host).getChildAt(0).findViewById(com.norvatia.shop29cm.R.id.img_item_notice_new).isShown());
        assertFalse(list(host).getChildAt(2).findViewById(com.norvatia.shop29cm.R.id.img_item_notice_new).isShown());
        assertFalse(shown(host, "tv_item_notice_message"));

        // Tapping a title expands that notice and collapses any other, so the second notice's link
        // label is gone once the first is reopened.
        host.tap("새 브랜드 온새 입점");
        assertEquals("온새의 첫 상품을 만나 보세요.", text(host, "tv_item_notice_message"));
        host.tap("추석 연휴 배송 안내");
        assertEquals("연휴 기간에는 배송이 늦어질 수 있습니다.\n연휴 뒤 순서대로 보내 드립니다.", text(host, "tv_item_notice_message"));
        assertFalse(shown(host, "온새 보러 가기"));

        // The link text inside the open notice loads its address in the in-app web page, and back
        // returns to the titled list.
        host.tap("배송 일정 보기");
        WebView web = (WebView) host.find("webview_in_web");
        assertEquals("http://www.shop.example/notice/113.asp", shadowOf(web).getLastLoadedUrl());
        host.back();
        assertEquals("공지사항", text(host, "tv_title"));
    }

    @Test
    public void theListPagesByNextIdxToTheLastNotice() throws Exception {
        Host host = notices();
        // The first page holds 12 notices. A scroll to the end adds the last 3, and a further
        // scroll adds none because the list has ended.
        assertEquals(12, list(host).getCount());
        host.step("scroll:listview_notice");
        assertEquals(15, list(host).getCount());
        assertEquals("앱을 열었습니다", ((Notice) list(host).getAdapter().getItem(14)).title);
        host.step("scroll:listview_notice");
        assertEquals(15, list(host).getCount());
    }

    @Test
    public void noNoticeShowsItsText() throws Exception {
        // With the property at 0 the list comes back empty and shows the no-item text; finally
        // clears it even when an assertion fails.
        System.setProperty("shop.notices", "0");
        try {
            Host host = notices();
            assertEquals(0, list(host).getCount());
            assertEquals("공지사항이 없습니다.", text(host, "tv_notice_no_item"));
        } finally {
            System.clearProperty("shop.notices");
        }
    }
}
