/*
 * Exercises the settings screen opened from the menu, signed in as Screens.MEMBER where switches
 * and logout need a member and as a guest otherwise. Switch states are read through selected().
 * reload() leaves for the notices and returns so the screen reads its state afresh, which is how a
 * tap is shown to persist. Seen products are written straight into SeenProductDatabase before the
 * screen opens. The version tests steer the server's latest version through the shop.latest_and
 * system property, which is always cleared in finally.
 */
package com.norvatia.shop29cm.setting;

import android.view.View;
import android.view.ViewGroup;

import com.norvatia.shop29cm.util.SeenProductDatabase;
import com.norvatia.shop29cm.util.UserSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.lastOpened;
import static com.norvatia.shop29cm.AppSteps.menu;
import static com.norvatia.shop29cm.AppSteps.shown;
import static com.norvatia.shop29cm.AppSteps.text;
import static com.norvatia.shop29cm.setting.Screens.selected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The settings screen, from the menu's setting row: switches, version, the rows it opens, logout, seen products. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingTest {
    /**
     * The three alarm switches, in the order the checks index them; the last one is the one the
     * push switch follows.
     */
    private static final String[] SWITCHES = {"btn_setting_alarm_pt_switch", "btn_setting_alarm_specialorder_switch", "btn_setting_alarm_etc_switch"};
    private static final String PUSH = "btn_setting_alarm_switch";

    /** Leaves the settings for the notices and comes back, which loads the settings again. */
    private static void reload(Host host) {
        host.tap("view_setting_notice");
        host.back();
    }

    @Test
    public void aSwitchTapSendsTheSwitchesAndTheyReadBack() throws Exception {
        Host host = menu(Screens.MEMBER, "tv_common_menu_setting");
        assertEquals("로그아웃", text(host, "tv_setting_login"));
        // Each starting state is kept, so the test holds whatever the data begins with: every tap
        // must flip its switch, and after reload each must still read flipped.
        boolean[] before = new boolean[SWITCHES.length];
        for (int i = 0; i < SWITCHES.length; i++) {
            before[i] = selected(host, SWITCHES[i]);
            host.tap(SWITCHES[i]);
            assertEquals(!before[i], selected(host, SWITCHES[i]));
        }
        reload(host);
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals(SWITCHES[i], !before[i], selected(host, SWITCHES[i]));
        }
        // After reload the push switch reads the same as the third switch, which is now flipped.
        assertEquals(!before[2], selected(host, PUSH));

        // the push switch and the etc switch are the one "etc" setting
        host.tap(PUSH);
        // After the push tap and a reload, both read their starting state again, because the push
        // tap undid the earlier flip of the third switch.
        reload(host);
        assertEquals(before[2], selected(host, PUSH));
        assertEquals(before[2], selected(host, SWITCHES[2]));
    }

    @Test
    public void logoutAsksThenSignsOutAndASwitchThenOpensSignIn() throws Exception {
        Host host = menu(Screens.MEMBER, "tv_common_menu_setting");
        host.tap("tv_setting_login");
        // The confirmation dialog's message view; cancelling keeps the member signed in.
        assertEquals("로그아웃 하시겠습니까?", text(host, "message"));
        host.tap("취소");
        assertEquals("로그아웃", text(host, "tv_setting_login"));

        host.tap("tv_setting_login");
        host.tap("확인");
        assertEquals("로그인", text(host, "tv_setting_login"));
        // Confirming clears the stored member cookie, turns the row into the sign-in row and
        // disables the alarm switches.
        assertEquals("", UserSetting.getUserSetting(RuntimeEnvironment.getApplication(), "MemberCookie"));
        assertFalse(host.find(SWITCHES[0]).isEnabled());

        // Once signed out, a push-switch tap opens sign-in instead of changing a setting.
        host.tap(PUSH);
        assertEquals("로그인", text(host, "tv_title"));
    }

    @Test
    public void deletingSeenProductsAsksThenEmptiesTheMenusList() throws Exception {
        // Two products are stored before the menu is built, so its seen-products strip starts with
        // two thumbnails.
        SeenProductDatabase db = new SeenProductDatabase(RuntimeEnvironment.getApplication());
        db.addKeyword("린넨 오버핏 셔츠", "1001", "http://127.0.0.1/img/p1001.png");
        db.addKeyword("코튼 팬츠", "1002", "http://127.0.0.1/img/p1002.png");
        db.close();
        Host host = menu(null, "tv_common_menu_setting");
        host.tap("btn_menu");
        assertEquals(2, seenThumbnails(host));
        host.back();

        // Cancelling keeps the records; only the second ask, confirmed, deletes them, and the menu
        // then shows none.
        host.tap("tv_setting_delete_seenProducts");
        assertEquals("최근 본 상품 기록을 삭제하시겠습니까?", text(host, "message"));
        host.tap("취소");
        host.tap("tv_setting_delete_seenProducts");
        host.tap("확인");
        host.tap("btn_menu");
        assertEquals(0, seenThumbnails(host));
    }

    /**
     * Counts only visible children, because hidden children still count in getChildCount; two
     * stored records leave two visible.
     */
    private static int seenThumbnails(Host host) {
        ViewGroup list = (ViewGroup) host.top().findViewById(com.norvatia.shop29cm.R.id.view_seen_products);
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            n += list.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aNewerServerVersionIsOfferedAsAnUpdate() throws Exception {
        Host host = menu(null, "tv_common_menu_setting");
        // The default data pits app 1.0.0 against server 1.1.0, so the message offers the new
        // version and the update row opens the store page for the package.
        assertEquals("1.0.0", text(host, "tv_setting_version"));
        assertEquals("새 버전 1.1.0 이(가) 있습니다.", text(host, "tv_setting_version_msg"));

        host.tap("view_setting_version");
        assertEquals("1.0.0", text(host, "tv_version_version"));
        assertEquals("1.1.0", text(host, "tv_version_new_version"));
        host.tap("tv_version_update");
        assertEquals("market://details?id=com.norvatia.shop29cm", lastOpened(host).getDataString());
    }

    @Test
    public void versionsAreComparedPartByPart() throws Exception {
        // with its dots taken out, 1.1 (11) would read as older than the app's 1.0.0 (100)
        System.setProperty("shop.latest_and", "1.1");
        try {
            Host host = menu(null, "tv_common_menu_setting");
            // Both the message and the enabled update action show that 1.1 counts as newer.
            assertEquals("새 버전 1.1 이(가) 있습니다.", text(host, "tv_setting_version_msg"));
            host.tap("view_setting_version");
            assertTrue(host.find("tv_version_update").isEnabled());
        } finally {
            System.clearProperty("shop.latest_and");
        }
    }

    @Test
    public void aServerVersionNotNewerShowsUpToDateWithNoUpdate() throws Exception {
        System.setProperty("shop.latest_and", "1.0.0");
        try {
            Host host = menu(null, "tv_common_menu_setting");
            // An equal server version counts as not newer, so both places say the app is up to
            // date and the current-version line is hidden.
            assertEquals("최신 버전입니다.", text(host, "tv_setting_version_msg"));

            host.tap("view_setting_version");
            assertFalse(shown(host, "tv_version_version"));
            assertEquals("최신 버전입니다.", text(host, "tv_version_update"));
            // The update tap must open nothing outside, which the unchanged size of host.external
            // shows.
            int opened = host.external.size();
            host.tap("tv_version_update");
            assertEquals(opened, host.external.size());
        } finally {
            System.clearProperty("shop.latest_and");
        }
    }

    @Test
    public void termsPrivacyAndAboutShowTheirPages() throws Exception {
        // Each row opens its own page and back returns to the settings, where the login row is
        // found again at the end.
        Host host = menu(null, "tv_common_menu_setting");
        host.tap("view_setting_use_agree");
        assertTrue(text(host, "tv_terms_content").startsWith("제1조 (목적)\n"));
        host.back();
        host.tap("view_setting_privacy_agree");
        assertTrue(text(host, "tv_privacy_agree_content").startsWith("1. 수집하는 개인정보\n"));
        host.back();
        host.tap("view_setting_29cm");
        assertTrue(shown(host, "tv_about_29_business_title"));
        host.back();
        assertNotEquals(null, host.find("tv_setting_login"));
    }
}
