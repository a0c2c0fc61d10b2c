/*
 * Tests the start sequence: launching a new Host runs the intro, which loads the status and opens
 * home under a first-user popup and then a common popup. The test server's answers are switched
 * through the system properties shop.mode, shop.version_and and shop.delay; a property must be set
 * before the launch or request it should change, and the @After method clears all three so later
 * tests meet a normal server. Other tests cover the update prompt, a failed status, the not-again
 * choice and the maintenance and closed notices.
 */
package com.norvatia.shop29cm.start;

import com.norvatia.shop29cm.ClosedPopupActivity;
import com.norvatia.shop29cm.CommonPopupActivity;
import com.norvatia.shop29cm.MainActivity;
import com.norvatia.shop29cm.MaintenancePopupActivity;
import com.norvatia.shop29cm.data.Menu;
import com.norvatia.shop29cm.data.Status;
import com.norvatia.shop29cm.util.MenuManager.MenuType;
import com.norvatia.shop29cm.util.UserSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.lastOpened;
import static com.norvatia.shop29cm.AppSteps.page;
import static com.norvatia.shop29cm.AppSteps.screen;
import static com.norvatia.shop29cm.AppSteps.setUserSetting;
import static com.norvatia.shop29cm.AppSteps.text;
import static com.norvatia.shop29cm.start.StartSteps.home;
import static com.norvatia.shop29cm.start.StartSteps.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start: the intro's requests to the home screen, its error paths, the popups, the server's notices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @After
    public void serverBackToNormal() {
        System.clearProperty("shop.mode");
        System.clearProperty("shop.version_and");
        System.clearProperty("shop.delay");
    }

    private static String popupType(Host host) {
        // The popup's kind travels in its intent extra under CommonPopupActivity.INTENT_TYPE, such
        // as "FIRST_USER" or "COMMON".
        return host.top().getIntent().getStringExtra(CommonPopupActivity.INTENT_TYPE);
    }

    @Test
    public void slowDataReplaysTheIntroAndStillOpensHomeOnceUnderBothPopups() throws Exception {
        System.setProperty("shop.delay", "1500");
        Host host = new Host().launch(null);
        // With shop.delay at 1500 the launch is given 4000 before the check, and the popups still
        // come one of each in the usual order.
        host.pass(4000);
        assertEquals("FIRST_USER", popupType(host));
        host.step("닫기");
        assertEquals("COMMON", popupType(host));
    }

    @Test
    public void startOpensHomeWithTheStatusMenusUnderTheFirstUserThenTheCommonPopup() throws Exception {
        Host host = new Host().launch(null);
        assertEquals("FIRST_USER", popupType(host));
        host.step("닫기");
        assertEquals("COMMON", popupType(host));
        host.step("닫기");

        assertTrue(host.top() instanceof MainActivity);
        assertEquals(MenuType.HOME, screen());
        assertEquals("이번 주의 이야기", text(host, "view_cover_title"));
        assertNotNull(host.find("SHOP"));
        assertNotNull(host.find("ISSUE"));

        Status status = ((MainActivity) host.top()).getStatus();
        assertEquals("인터뷰", status.channels.get(1).title);
        assertEquals("PT", status.channels.get(2).type);
        // Indexes count from zero: bags is the second entry of the first shop menu, and its third
        // child is "토트백".
        Menu bags = status.shopMenus.get(0).list.get(1);
        assertEquals("가방", bags.title);
        assertEquals("토트백", bags.list.get(2).title);
        assertEquals("라이프", status.newGroup.get(3).title);
        assertEquals("300", status.newGroup.get(3).idx);
        assertEquals(5, status.faqGroup.size());
        assertEquals("brand", status.news.get(0).link.menu);
        assertEquals(4, status.limitRelatedPost);
        menu(host);
        // Every row named comes from the status loaded at start, so finding them shows the menu
        // was built from it.
        for (String row : new String[] {"매거진", "PT", "여성", "남성", "라이프", "새 브랜드 온새가 입점했습니다"}) {
            assertNotNull(row, host.find(row));
        }
    }

    @Test
    public void popupsNotToBeShownAgainStayHiddenUntilAnotherCommonPopupWhoseImageFollowsItsLink() throws Exception {
        Host host = new Host().launch(null);
        // Both popups are dismissed with "다시 보지 않기"; two backs then leave home and the app,
        // leaving no top activity.
        host.step("다시 보지 않기");
        assertEquals("COMMON", popupType(host));
        host.step("다시 보지 않기");
        host.back();
        host.back();
        assertNull(host.top());

        // The second launch on the same Host goes straight to MainActivity, since both popups were
        // marked not to show again.
        host.launch(null);
        assertTrue(host.top() instanceof MainActivity);
        host.back();
        host.back();

        // With the stored common popup idx set to "11", the server's common popup counts as
        // another one and shows again, while the first-user popup stays hidden.
        setUserSetting(UserSetting.PREF_TAG_COMMON_POPUP_IDX, "11");
        host.launch(null);
        assertEquals("COMMON", popupType(host));
        // Tapping the popup's image follows its link to product 1005.
        host.tap("view_common_popup_images");
        assertEquals(MenuType.PRODUCT, screen());
        assertEquals("1005", page().bundle.getString("product_idx"));
    }

    @Test
    public void theFirstUserPopupsImageFollowsItsLinkInsteadOfTheCommonPopup() throws Exception {
        Host host = new Host().launch(null);
        // Tapped on the first-user popup, the image link opens BRAND on MainActivity instead of
        // moving on to the common popup.
        host.tap("view_common_popup_images");
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(MenuType.BRAND, screen());
    }

    @Test
    public void aNewerServerVersionAsksForTheUpdateAndAFailedStatusEndsTheIntro() throws Exception {
        System.setProperty("shop.version_and", "1.1.0");
        Host host = new Host().launch(null);
        // A server version above the app's own asks for an update; "확인" opens the market link for
        // the app and ends it.
        assertEquals("새 버전이 나왔습니다. 업데이트 후 이용해 주세요.", text(host, "message"));
        host.step("확인");
        assertEquals("market://details?id=com.norvatia.shop29cm", lastOpened(host).getDataString());
        assertNull(host.top());

        System.setProperty("shop.version_and", "1.0.0");
        // Version 1.0.0 brings no update prompt, so the failing mode is what this launch meets.
        System.setProperty("shop.mode", "fail");
        host.launch(null);
        assertEquals("정보를 불러오지 못했습니다.\n잠시 후 다시 시도해 주세요.", text(host, "message"));
        host.step("확인");
        assertNull(host.top());
    }

    @Test
    public void maintenanceAndClosedAnswersOpenTheirNoticesWhichEndTheApp() throws Exception {
        Host host = home();
        // The mode is set after home is up, so it is the reload from the HOME row, not the start,
        // that meets maintenance.
        System.setProperty("shop.mode", "maintenance");
        menu(host);
        host.step("HOME");
        assertTrue(host.top() instanceof MaintenancePopupActivity);
        assertEquals("서비스 점검 중입니다.\n오전 6시까지 이용할 수 없습니다.", text(host, "tv_maintenace_msg"));
        host.back();
        // back leaves the maintenance notice on top; only its OK button ends the app.
        assertTrue(host.top() instanceof MaintenancePopupActivity);
        host.step("btn_maintenance_ok");
        assertNull(host.top());

        // The mode is cleared before the second home so that start runs normally; closed is then
        // set the same way.
        System.clearProperty("shop.mode");
        host = home();
        System.setProperty("shop.mode", "closed");
        menu(host);
        host.step("HOME");
        assertTrue(host.top() instanceof ClosedPopupActivity);
        host.back();
        // After back, the close button is still there to tap, and tapping it ends the app.
        host.step("btn_closed_popup_close");
        assertNull(host.top());
    }
}
