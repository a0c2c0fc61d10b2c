/*
 * Exercises the lucky draw form of one PT through the UI, with Robolectric and native graphics.
 * open walks from the menu to the PT, its LUCKY tab and the try row, and checks that the form got
 * the PT's idx. fill taps a field before typing so that focus changes fire. fillAll enters an
 * entry that passes every check. The tests cover a member's successful entry, the order of the
 * checks for a guest, and a duplicate made by posting straight to the stub server with the
 * member's cookie before the form is sent.
 */
package com.norvatia.shop29cm.event;

import com.norvatia.shop29cm.util.MenuManager.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.alert;
import static com.norvatia.shop29cm.AppSteps.menu;
import static com.norvatia.shop29cm.AppSteps.page;
import static com.norvatia.shop29cm.AppSteps.screen;
import static com.norvatia.shop29cm.AppSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The lucky draw of the current PT "여름 린넨 PT": its checks, the phone's form, the entry and a second one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LuckyDrawTest {

    /** The lucky draw form, from the PT's LUCKY tab (as {@code member} unless null). */
    private static Host open(String member) throws Exception {
        // The PT menu opens as member, or as a guest when member is null.
        Host host = menu(member, "tv_common_menu_pt");
        host.tap("여름 린넨 PT");
        host.tap("btn_pt_detail_lucky");
        host.tap("tv_item_pt_detail_lucky_try");
        assertEquals(MenuType.LUCKY_DRAW, screen());
        // The form gets the PT's idx "21"; the duplicate test posts the same idx.
        assertEquals("21", page().bundle.getString("idx"));
        return host;
    }

    /** Taps a field, then types into it. */
    private static void fill(Host host, String field, String text) {
        // The tap gives the field focus, so the phone field's formatting on leaving runs when the
        // next field is tapped.
        host.tap(field);
        host.type(field, text);
    }

    /**
     * Values that pass every check: the phone has eleven digits, and the email has a dotted
     * domain.
     */
    private static void fillAll(Host host) {
        fill(host, "edit_lucky_draw_name", "김응모");
        fill(host, "edit_lucky_draw_address", "서울시 중구 예시로 5");
        fill(host, "edit_lucky_draw_phone", "01098765432");
        fill(host, "edit_lucky_draw_email", "kim@example.com");
    }

    @Test
    public void aGoodEntryIsSentAndThePTShowsItDone() throws Exception {
        Host host = open("event02");
        fillAll(host);
        // Tapping email took focus from the phone, which split 01098765432 into 3-4-4 as
        // 010-9876-5432.
        assertEquals("010-9876-5432", text(host, "edit_lucky_draw_phone"));
        // On success the app returns to the PT detail, where a done label replaces the try row.
        host.tap("tv_lucky_draw_try");
        assertEquals(MenuType.PT_DETAIL, screen());
        assertTrue(host.find("tv_item_pt_detail_lucky_done").isShown());
        assertNull(host.find("tv_item_pt_detail_lucky_try"));
    }

    @Test
    public void eachCheckShowsItsAlertInTheFormsOrderAndAGuestIsTurnedAway() throws Exception {
        Host host = open(null);
        // The name is left empty, so the first check, the name, alerts.
        host.tap("edit_lucky_draw_name");
        host.tap("tv_lucky_draw_try");
        assertEquals("이름을 입력해 주세요.", alert(host));
        // The name field already has focus, so it is typed into without a tap.
        host.type("edit_lucky_draw_name", "김");
        host.tap("tv_lucky_draw_try");
        assertEquals("이름은 2자 이상입니다.", alert(host));
        host.type("edit_lucky_draw_name", "김응모");
        host.tap("tv_lucky_draw_try");
        // Each send alerts only for the first failing field, in the order name, address, phone,
        // email.
        assertEquals("주소를 입력해 주세요.", alert(host));
        fill(host, "edit_lucky_draw_address", "서울시 중구 예시로 5");
        host.tap("tv_lucky_draw_try");
        assertEquals("휴대폰 번호를 입력해 주세요.", alert(host));

        // leaving the phone puts in its dashes, 3-4-rest; coming back takes them out
        fill(host, "edit_lucky_draw_phone", "0101234");
        // The phone loses focus: "0101234" becomes "010-1234", three digits, a dash, then the
        // rest, with no trailing dash.
        host.tap("edit_lucky_draw_email");
        assertEquals("010-1234", text(host, "edit_lucky_draw_phone"));
        host.tap("tv_lucky_draw_try");
        // Seven digits fail the phone check.
        assertEquals("휴대폰 번호를 확인해 주세요.", alert(host));
        fill(host, "edit_lucky_draw_phone", "0101234567890");
        host.tap("tv_lucky_draw_try");
        // Thirteen digits fail as well, so the check has a limit on both sides.
        assertEquals("휴대폰 번호를 확인해 주세요.", alert(host));
        fill(host, "edit_lucky_draw_phone", "01012345678");
        host.tap("edit_lucky_draw_email");
        assertEquals("010-1234-5678", text(host, "edit_lucky_draw_phone"));
        host.tap("edit_lucky_draw_phone");
        // Focus back on the phone strips the dashes, leaving the digits only.
        assertEquals("01012345678", text(host, "edit_lucky_draw_phone"));

        host.tap("tv_lucky_draw_try");
        assertEquals("이메일을 입력해 주세요.", alert(host));
        fill(host, "edit_lucky_draw_email", "kim@example");
        host.tap("tv_lucky_draw_try");
        // "kim@example" has no dotted domain and fails the format check.
        assertEquals("이메일 형식이 올바르지 않습니다.", alert(host));
        host.type("edit_lucky_draw_email", "kim@example.com");
        host.tap("tv_lucky_draw_try");
        // With every field valid, a guest gets the server's sign-in alert and stays on the form.
        assertEquals("로그인이 필요합니다.", alert(host));
        assertEquals(MenuType.LUCKY_DRAW, screen());
    }

    @Test
    public void aSecondEntryOfTheSameMemberFails() throws Exception {
        Host host = open("event03");
        // meanwhile the member enters from another device
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.base() + "/app/v3/pt/addlucky.asp?device=android").openConnection();
        c.setRequestMethod("POST");
        // Writing a request body needs doOutput set first.
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", host.server.store.signIn("event03"));
        c.getOutputStream().write("{\"idx\":\"21\"}".getBytes(StandardCharsets.UTF_8));
        // Reading the code sends the request; 200 means the first entry was stored.
        assertEquals(200, c.getResponseCode());

        fillAll(host);
        host.tap("tv_lucky_draw_try");
        // The form's own send is now the second entry, so it alerts and stays on the form.
        assertEquals("이미 응모하셨습니다.", alert(host));
        assertEquals(MenuType.LUCKY_DRAW, screen());
    }
}
