/*
 * Walks the sign-up form from the sign-in screen and from app links, then checks the new member's
 * record in the server store and the stored member cookie. fill types all six fields at once and
 * agree ticks the three required checkboxes. A test then steps on the submit button, and alert
 * reads the dialogs that follow, one per call. The checks test walks the form's validations in a
 * fixed order, each step fixing the previous failure so the next check fires. It ends with a
 * cancelled confirmation and a taken id. The terms and privacy rows open their own activities
 * showing the server's texts.
 */
package com.norvatia.shop29cm.account;

import com.norvatia.shop29cm.PrivacyAgreeActivity;
import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.TermsActivity;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.MenuManager.MenuType;
import com.norvatia.shop29cm.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.alert;
import static com.norvatia.shop29cm.AppSteps.menu;
import static com.norvatia.shop29cm.AppSteps.screen;
import static com.norvatia.shop29cm.AppSteps.start;
import static com.norvatia.shop29cm.AppSteps.text;
import static com.norvatia.shop29cm.AppSteps.userSetting;
import static com.norvatia.shop29cm.account.AccountSteps.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sign-up: a new member signed in, each check of the form, the terms and privacy texts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignUpTest {

    /** An id no other run of the server has taken: letters and digits, 11 long. */
    private static String newId() {
        // The modulo keeps at most nine digits and %09d pads with zeros. A nanoTime of
        // 12345000000005 becomes "nb000000005".
        return String.format("nb%09d", System.nanoTime() % 1000000000L);
    }

    /**
     * Every field is typed on each call, so an empty string clears whatever a former step left
     * there.
     */
    private static void fill(Host host, String id, String name, String pw, String confirm, String phone, String email) {
        host.type("edit_id", id);
        host.type("edit_name", name);
        host.type("edit_pw", pw);
        host.type("edit_confirm_pw", confirm);
        host.type("edit_phone", phone);
        host.type("edit_email", email);
    }

    /**
     * These are the three required agreements. The push checkbox is left to each test.
     */
    private static void agree(Host host) {
        host.step("tv_check_age");
        host.step("tv_check_use_agree");
        host.step("tv_check_private_agree");
    }

    @Test
    public void signUpFromLoginCreatesTheMemberSignedInAndGoesBack() throws Exception {
        Host host = menu(null, "tv_common_menu_login");
        host.step("tv_login_go_signup");
        String id = newId();
        fill(host, id, "홍길동", "secret1234", "secret1234", "01022223333", "new@example.com");
        // Only push is ticked here. That is why the record must show receivepush y and receivesms
        // n.
        host.step("tv_check_push");
        agree(host);
        host.step("btn_signup_ok");
        // Submitting asks for confirmation first. The second alert is the success text, read once
        // the first is accepted.
        assertEquals(string(R.string.common_alert_signup_text), alert(host));
        assertEquals(string(R.string.common_alert_signup_ok_text), alert(host));

        JSONObject member = host.server.store.members.get(id);
        // The store must hold the password as Util.encodingPassword makes it from the id and the
        // plain text, never the plain text itself.
        assertEquals(Util.encodingPassword(id, "secret1234"), member.getString("pw"));
        assertEquals("홍길동", member.getString("name"));
        assertEquals("01022223333", member.getString("phone"));
        assertEquals("y", member.getString("receivepush"));
        assertEquals("n", member.getString("receivesms"));
        assertTrue(userSetting("MemberCookie").matches("UInfo=Key=\\w+&UserID=" + id + "&.*"));
        // back on the sign-in screen, which closes itself for the signed-in member
        assertEquals(MenuType.HOME, screen());
    }

    @Test
    public void signUpLinkFollowsItsRedirect() throws Exception {
        // The link opens sign-up. value2 decodes to the welcome page that must open once the new
        // member is signed in.
        Host host = start(null, "app29cm://link?menu=redirectsignup&value1=web&value2=http%3A%2F%2Fwww.shop.example%2Fwelcome.html");
        assertEquals(MenuType.SIGN_UP, screen());
        fill(host, newId(), "김가입", "welcome123", "welcome123", "0212345678", "join@example.com");
        agree(host);
        host.step("btn_signup_ok");
        // The confirmation and the success text are read without checking them here.
        alert(host);
        alert(host);
        assertEquals(MenuType.LINK, screen());
        assertEquals("http://www.shop.example/welcome.html", MenuManager.getInstance().getCurrentPage().bundle.getString("url"));
    }

    @Test
    public void eachCheckShowsItsAlertInOrderAndATakenIdTheServersText() throws Exception {
        Host host = start(null, "app29cm://link?menu=signup");
        // Each row holds the six field values and the name of the R.string field it must alert.
        // Examples: 3 and 13 letter ids fail the form check while 5 letters pass, and a 7
        // character password fails the length check while 8 passes. A password equal to the id is
        // refused, and 9 or 13 digit phones fail while a dashed 11 digit one passes. The last row
        // passes every field and stops at the first unticked agreement.
        String[][] steps = {
                {"", "", "", "", "", "", "error_id_no_data"},
                {"abc", "", "", "", "", "", "tv_id_message_error_form"},
                {"abcdefghijklm", "", "", "", "", "", "tv_id_message_error_form"},
                {"abcde", "", "", "", "", "", "error_name_no_data"},
                {"abcde", "김", "", "", "", "", "tv_name_message_error_length"},
                {"abcde", "김 철수", "", "", "", "", "tv_name_message_error_form"},
                {"abcde", "김철수", "", "", "", "", "error_pw_no_data"},
                {"abcde", "김철수", "pass123", "", "", "", "tv_pw_message_error_length"},
                {"abcde12345", "김철수", "abcde12345", "", "", "", "tv_pw_message_error_id"},
                {"abcde", "김철수", "pass1234", "", "", "", "error_pw_confirm_no_data"},
                {"abcde", "김철수", "pass1234", "pass1234", "", "", "error_phone_no_data"},
                {"abcde", "김철수", "pass1234", "pass1234", "010123456", "", "tv_phone_message_error_form"},
                {"abcde", "김철수", "pass1234", "pass1234", "0101234567890", "", "tv_phone_message_error_form"},
                {"abcde", "김철수", "pass1234", "pass1234", "010-1234-5678", "", "error_email_no_data"},
                {"abcde", "김철수", "pass1234", "pass1234", "0101234567", "kim@mail", "error_email_form"},
                {"abcde", "김철수", "pass1234", "pass1234", "0101234567", "kim@mail.com", "error_check_age"},
        };
        for (String[] s : steps) {
            fill(host, s[0], s[1], s[2], s[3], s[4], s[5]);
            host.step("btn_signup_ok");
            // The resource id is looked up by its field name through reflection; getInt(null)
            // works because R.string fields are static. The name doubles as the failure message,
            // so a broken row is named.
            assertEquals(s[6], string(R.string.class.getField(s[6]).getInt(null)), alert(host));
        }
        // Each agreement is ticked in turn, which brings the next required one's alert forward.
        host.step("tv_check_age");
        host.step("btn_signup_ok");
        assertEquals(string(R.string.error_check_use), alert(host));
        host.step("tv_check_use_agree");
        host.step("btn_signup_ok");
        assertEquals(string(R.string.error_check_private), alert(host));
        host.step("tv_check_private_agree");

        // a confirmation that differs from the password is refused before anything is sent
        host.type("edit_confirm_pw", "pass4321");
        host.step("btn_signup_ok");
        assertEquals("비밀번호가 일치하지 않습니다.", alert(host));
        host.type("edit_confirm_pw", "pass1234");

        // cancelling the confirmation sends nothing
        host.step("btn_signup_ok");
        // text reads the confirmation dialog's message without answering it. button2 is the
        // platform's negative button.
        assertEquals(string(R.string.common_alert_signup_text), text(host, "message"));
        host.step("button2");
        // After the cancel, the store holds no member under the id from the table.
        assertFalse(host.server.store.members.containsKey("abcde"));

        // This id is already taken in the store. The first alert accepts the confirmation and the
        // second is the server's refusal, which leaves the user signed out on the form.
        host.type("edit_id", "member01");
        host.step("btn_signup_ok");
        alert(host);
        assertEquals("이미 사용 중인 아이디입니다.", alert(host));
        assertEquals("", userSetting("MemberCookie"));
        assertEquals(MenuType.SIGN_UP, screen());
    }

    @Test
    public void termsAndPrivacyLinksShowTheServersTexts() throws Exception {
        Host host = start(null, "app29cm://link?menu=signup");
        host.step("tv_show_use_agree");
        assertTrue(host.top() instanceof TermsActivity);
        // The screen must show the store's terms text unchanged.
        assertEquals(host.server.data.obj("terms").getString("text"), text(host, "tv_terms_content"));
        host.step("btn_close");
        host.step("tv_show_private_agree");
        assertTrue(host.top() instanceof PrivacyAgreeActivity);
        assertEquals(host.server.data.obj("privacy").getString("text"), text(host, "tv_privacy_agree_content"));
        host.step("btn_close");
        assertEquals(MenuType.SIGN_UP, screen());
    }
}
