/*
 * Drives the help centre through the shared steps: menu opens the help screen, Host taps views by
 * id or by visible text, and text, shown and lastOpened read back a view's text, its visibility
 * and the last intent sent outside. The FAQ test checks that the list expands one answer at a time
 * and that group tabs narrow it. The inquiry test follows the popup's mail, close and write
 * choices. The call test builds HelpSelectActivity directly, with hours computed from the current
 * Seoul time, so it can expect a dial or an alert whenever it runs.
 */
package com.norvatia.shop29cm.setting;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.norvatia.shop29cm.HelpSelectActivity;
import com.norvatia.shop29cm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.lastOpened;
import static com.norvatia.shop29cm.AppSteps.menu;
import static com.norvatia.shop29cm.AppSteps.shown;
import static com.norvatia.shop29cm.AppSteps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help centre, from the menu's help row: the FAQ by its groups' tabs and the inquiry popup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HelpTest {

    /**
     * The counts come from the test data: six entries under every group, and two under the
     * delivery tab.
     */
    @Test
    public void theFaqShowsOneAnswerAtATimeAndTabsFilterByGroup() throws Exception {
        Host host = menu(null, "tv_common_menu_help");
        ListView list = (ListView) host.find("listview_help");
        assertEquals(6, list.getCount());
        host.tap("배송은 얼마나 걸리나요?");
        assertEquals("결제 뒤 2~3일 안에 받으실 수 있습니다.", text(host, "tv_item_help_reply_message"));
        host.tap("교환은 어떻게 하나요?");
        assertEquals("받은 날부터 7일 안에 마이페이지에서 신청해 주세요.", text(host, "tv_item_help_reply_message"));
        // Only one reply is open at a time, so the first answer's text is gone once the second
        // question is tapped.
        assertFalse(shown(host, "결제 뒤 2~3일 안에 받으실 수 있습니다."));

        // A group tab, tapped by its label, refilters the list and leaves it collapsed with no
        // reply shown; the whole-list tab brings back all six.
        host.tap("배송");
        assertEquals(2, list.getCount());
        assertEquals("배송", text(host, "tv_item_help_tag"));
        assertFalse(shown(host, "tv_item_help_reply_message"));
        host.tap("전체");
        assertEquals(6, list.getCount());
    }

    @Test
    public void theInquiryMailsClosesAndWritesInTheInAppPage() throws Exception {
        Host host = menu(null, "tv_common_menu_help");
        // The write-inquiry row opens a popup whose mail choice hands an ACTION_SEND intent,
        // addressed to the help mailbox, to another app.
        host.tap("tv_help_write_inquiry");
        host.tap("tv_help_email");
        Intent mail = lastOpened(host);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"help@shop.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Closing the popup leaves the help screen in front, checked by its title.
        host.tap("btn_close");
        assertEquals("고객센터", text(host, "tv_title"));

        host.tap("tv_help_write_inquiry");
        // The write choice loads the inquiry form in the in-app web page with device=android in
        // its query, and back returns to the help screen.
        host.tap("tv_help_write");
        WebView web = (WebView) host.find("webview_in_web");
        assertEquals("http://www.store.example/cscenter/qna/popQnaWrite.asp?device=android", shadowOf(web).getLastLoadedUrl());
        host.back();
        assertEquals("고객센터", text(host, "tv_title"));
    }

    /** HelpSelectActivity given these hours, its call row tapped. */
    private static Activity call(String... hours) {
        // The phone number and the array of hour ranges go in as extras; setup() takes the
        // activity through create, start and resume before the click.
        Intent intent = new Intent().putExtra(HelpSelectActivity.INTENT_PHONE, "1600-0000").putExtra(HelpSelectActivity.INTENT_HOUR, hours);
        Activity a = Robolectric.buildActivity(HelpSelectActivity.class, intent).setup().get();
        a.findViewById(R.id.tv_help_call).performClick();
        // Idling the main looper runs whatever the click posted, so a started dial or a shown
        // alert is in place when the caller checks.
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * Formats the given day at hour:00 in Seoul with a US-locale pattern; the clone leaves the
     * caller's calendar unchanged. For example, hour 14 gives 14:00 for HH:mm and PM 02:00 for aa
     * hh:mm.
     */
    private static String seoul(Calendar c, int hour, String pattern) {
        Calendar t = (Calendar) c.clone();
        t.set(Calendar.HOUR_OF_DAY, hour);
        t.set(Calendar.MINUTE, 0);
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return f.format(t.getTime());
    }

    @Test
    public void callDialsInsideTheSeoulHoursElseAlertsTheHours() {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
        int h = now.get(Calendar.HOUR_OF_DAY);
        // Runs from the start of the previous hour to minute 59 of the next, clamped to 0..23: at
        // 14:20 it is 13:00-15:59, and at 23:30 it is 22:00-23:59. It always holds the current
        // time and is passed as both ranges.
        String inside = seoul(now, Math.max(0, h - 1), "HH:mm") + "-" + seoul(now, Math.min(23, h + 1), "HH:") + "59";
        Activity a = call(inside, inside);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1600-0000", dial.getDataString());

        // The hour two ahead wraps past midnight with % 24, so 23 gives 1, and both ranges then
        // lie outside the current time.
        int o = (h + 2) % 24;
        // The first range is read as business hours and the second as lunch. The alert shows
        // business from the first start to the second end, and lunch from the first end to the
        // second start, in 12-hour form.
        Activity b = call(seoul(now, o, "HH:00-HH:30"), seoul(now, o, "HH:40-HH:50"));
        assertNull(shadowOf(b).getNextStartedActivity());
        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(shown, shown.contains("BUSINESS HOURS\n" + seoul(now, o, "aa hh:00") + "-" + seoul(now, o, "aa hh:50")));
        assertTrue(shown, shown.contains("LUNCH\n" + seoul(now, o, "aa hh:30") + "-" + seoul(now, o, "aa hh:40")));
    }
}
