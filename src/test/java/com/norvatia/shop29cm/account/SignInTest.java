/*
 * Drives the sign-in screen through the Host the way a user would, by typing into fields and
 * stepping on rows and buttons. Each test then checks the screen MenuManager reports, the cookies
 * in UserSetting, and the server store's data. The tests cover member sign-in, the checks for
 * empty or wrong input, and how each entry route changes the screen's fields. They also cover
 * guest order lookup, the guest buying agreement, and log out from the menu and from settings.
 * Cookies are seeded or cleared directly where the sign-in steps themselves are not under test.
 */
package com.norvatia.shop29cm.account;

import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.widget.TextView;

import com.norvatia.shop29cm.MainActivity;
import com.norvatia.shop29cm.NoMemberBuyGuidActivity;
import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.data.Link;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.MenuManager.MenuType;
import com.norvatia.shop29cm.util.UserSetting;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.alert;
import static com.norvatia.shop29cm.AppSteps.menu;
import static com.norvatia.shop29cm.AppSteps.screen;
import static com.norvatia.shop29cm.AppSteps.start;
import static com.norvatia.shop29cm.AppSteps.text;
import static com.norvatia.shop29cm.AppSteps.userSetting;
import static com.norvatia.shop29cm.account.AccountSteps.hint;
import static com.norvatia.shop29cm.account.AccountSteps.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign-in: member sign-in, the login types, guest order lookup, guest buying, log out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignInTest {

    @Test
    public void menuLoginSignsMemberInWithCookieAndCartCount() throws Exception {
        // A null first argument starts signed out, then the login row of the common menu opens the
        // sign-in screen.
        Host host = menu(null, "tv_common_menu_login");
        // Carts are keyed by "m:" plus the member id. One line with a count of 2 is seeded here,
        // so the bottom tab's "2" can only come from the signed-in member's cart.
        host.server.store.carts.put("m:member02", new ArrayList<>(Arrays.asList(
                new JSONObject().put("idx", "1001").put("optioncode", "0001").put("count", 2))));
        host.type("edit_login_id", "member02");
        host.type("edit_login_password", "password02");
        host.step("btn_login_ok");

        // The member cookie must start with UInfo=Key=, followed by word characters and the
        // signed-in id, and more fields after a further &.
        assertTrue(userSetting("MemberCookie").matches("UInfo=Key=\\w+&UserID=member02&.*"));
        assertEquals(MenuType.HOME, screen());
        assertEquals("2", ((TextView) host.top().findViewById(R.id.tv_bottom_tab_cart_count)).getText().toString());
        host.step("btn_home_menu");
        // Once signed in, the same menu row reads log out.
        assertEquals(string(R.string.menu_logout), text(host, "tv_common_menu_login"));
    }

    @Test
    public void emptyFieldsAndWrongCredentialsShowTheirAlerts() throws Exception {
        Host host = menu(null, "tv_common_menu_login");
        // The checks run in order: an empty id fails first, then an empty password, and only then
        // does the server refuse the pair.
        host.step("btn_login_ok");
        assertEquals(string(R.string.error_id_no_data), alert(host));
        host.type("edit_login_id", "member02");
        host.step("btn_login_ok");
        assertEquals(string(R.string.error_pw_no_data), alert(host));
        host.type("edit_login_password", "password99");
        host.step("btn_login_ok");
        assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", alert(host));

        // guest mode clears the fields; a member's order or a wrong name finds no guest order
        host.step("tv_login_select_no_memeber");
        host.step("btn_login_ok");
        assertEquals(string(R.string.error_order_id_no_data), alert(host));
        // This is a member's order number, so it can never match a guest lookup.
        host.type("edit_login_id", "2016061800011");
        host.step("btn_login_ok");
        assertEquals(string(R.string.error_order_name_no_data), alert(host));
        host.type("edit_login_password", "김회원");
        host.step("btn_login_ok");
        assertEquals("주문번호와 주문자 이름에 맞는 주문이 없습니다.", alert(host));
        assertEquals(MenuType.SIGN_IN, screen());
        // Concatenating both cookies gives "" only if each one is empty. This shows that no failed
        // attempt stored anything.
        assertEquals("", userSetting("MemberCookie") + userSetting("NoMemberCookie"));
    }

    @Test
    public void eachLoginTypeShowsItsFields() throws Exception {
        Host host = start(null, null);
        host.step("btn_home_menu");
        // Signed out, the heart tab also opens sign-in, but without the bottom buttons that switch
        // between member and guest.
        host.step("btn_bottom_tab_heart");
        assertEquals(MenuType.SIGN_IN, screen());
        assertNull(host.find("view_login_bottom_buttons"));
        assertEquals(string(R.string.hint_tv_id), hint(host, "edit_login_id"));
        host.back();

        host.step("btn_home_menu");
        host.step("tv_common_menu_login");
        assertEquals(string(R.string.hint_tv_password), hint(host, "edit_login_password"));
        host.step("tv_login_select_no_memeber");
        assertEquals(string(R.string.hint_tv_ordernum), hint(host, "edit_login_id"));
        assertEquals(string(R.string.hint_tv_name), hint(host, "edit_login_password"));
        // Masking with TYPE_MASK_CLASS keeps only the class bits, so flag bits on the order number
        // field don't break the check.
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((TextView) host.find("edit_login_id")).getInputType() & InputType.TYPE_MASK_CLASS);
        host.step("tv_login_select_memeber");
        assertEquals(string(R.string.hint_tv_id), hint(host, "edit_login_id"));
        host.back();

        host.step("btn_home_menu");
        host.step("btn_bottom_tab_cart");
        // Coming from the cart tab, the member tab is gone and the guest row switches to guest
        // buying.
        assertNull(host.find("tv_login_select_memeber"));
        assertEquals("비회원 구매", text(host, "tv_login_select_no_memeber"));
        assertEquals(string(R.string.hint_tv_id), hint(host, "edit_login_id"));
        host.back();

        // guest only: no caller asks for it, the screen still takes it
        Bundle bundle = new Bundle();
        // A login_type of 1 gives the guest-only form. The fragment is set directly, and settle
        // gives it time to draw.
        bundle.putInt("login_type", 1);
        ((MainActivity) host.top()).setFragment(MenuType.SIGN_IN, bundle, false);
        host.settle(1000);
        assertNull(host.find("view_login_bottom_buttons"));
        assertEquals(string(R.string.hint_tv_ordernum), hint(host, "edit_login_id"));
    }

    @Test
    public void linksOpenSignInFollowTheRedirectAndTheForgotAndSignUpRows() throws Exception {
        // value2 is URL-encoded. It decodes to the event page that sign-in must open next.
        Host host = start(null, "app29cm://link?menu=redirectlogin&value1=web&value2=http%3A%2F%2Fwww.shop.example%2Fevent.html");
        host.type("edit_login_id", "member02");
        host.type("edit_login_password", "password02");
        host.step("btn_login_ok");
        assertEquals(MenuType.LINK, screen());
        assertEquals("http://www.shop.example/event.html", MenuManager.getInstance().getCurrentPage().bundle.getString("url"));

        // signed out again (else the sign-in screen closes itself when shown again), a login link
        UserSetting.removeAll(RuntimeEnvironment.getApplication());
        // Link.showLink is called on the top activity, the same path an incoming app link takes.
        new Link(Uri.parse("app29cm://link?menu=login")).showLink((MainActivity) host.top());
        host.settle(1000);
        assertEquals(MenuType.SIGN_IN, screen());
        // The forgot row opens the web page with device=android in its query.
        host.step("tv_login_forgot_info");
        assertEquals(MenuType.LINK, screen());
        assertEquals("http://www.shopmall.example/login/forget.asp?device=android",
                MenuManager.getInstance().getCurrentPage().bundle.getString("url"));
        host.back();
        host.step("tv_login_go_signup");
        assertEquals(MenuType.SIGN_UP, screen());
    }

    @Test
    public void guestOrderLookupStoresTheGuestCookieAndOpensMyPage() throws Exception {
        Host host = start(null, null);
        host.step("btn_home_menu");
        host.step("tv_common_menu_mypage");
        assertEquals(MenuType.SIGN_IN, screen());
        host.step("tv_login_select_no_memeber");
        // This order belongs to the guest name typed next. Together they make a lookup that
        // succeeds.
        host.type("edit_login_id", "2016062000021");
        host.type("edit_login_password", "이손님");
        host.step("btn_login_ok");

        // Only the guest cookie is set, carrying the order serial. The member cookie stays empty.
        assertTrue(userSetting("NoMemberCookie").contains("GInfo=OrderSerial=2016062000021&"));
        assertEquals("", userSetting("MemberCookie"));
        host.step("btn_home_menu");
        host.step("tv_common_menu_mypage");
        // With the guest cookie held, My Page now opens directly instead of sign-in.
        assertEquals(MenuType.MY_PAGE, screen());
    }

    @Test
    public void guestBuyingAgreementStoresTheGuestCartCookie() throws Exception {
        Host host = start(null, null);
        host.step("btn_home_menu");
        host.step("btn_bottom_tab_cart");
        host.step("tv_login_select_no_memeber");
        // On the cart route the guest row opens the guest buying agreement as its own activity.
        assertTrue(host.top() instanceof NoMemberBuyGuidActivity);
        host.step("btn_no_memeber_close");
        assertEquals(MenuType.SIGN_IN, screen());
        // Closing the agreement stores no guest cart cookie.
        assertEquals("", userSetting("ShoppingbagCookie"));

        host.step("tv_login_select_no_memeber");
        host.step("tv_no_member_buy_guid_ok");
        assertTrue(host.top() instanceof MainActivity);
        // Accepting the agreement stores a guest cart cookie and returns home. After that, the
        // cart tab opens the cart instead of sign-in.
        assertTrue(userSetting("ShoppingbagCookie").startsWith("GInfo=GuestCartUser="));
        assertEquals(MenuType.HOME, screen());
        host.step("btn_home_menu");
        host.step("btn_bottom_tab_cart");
        assertEquals(MenuType.MY_CART, screen());
    }

    @Test
    public void logOutFromMenuAndSettingsClearsTheCookies() throws Exception {
        Host host = start(null, null);
        // The store hands out real member and guest cart cookies. These are seeded directly so log
        // out can be tested without the sign-in steps.
        UserSetting.setUserSetting(RuntimeEnvironment.getApplication(), "MemberCookie", host.server.store.signIn("member02"));
        UserSetting.setUserSetting(RuntimeEnvironment.getApplication(), "ShoppingbagCookie", host.server.store.guestCart());
        host.step("btn_home_menu");
        host.step("tv_common_menu_login");
        // With a member cookie held, the menu login row logs out at once. Its alert is followed by
        // clearing both the member and the guest cart cookie.
        assertEquals(string(R.string.tv_setting_alert_logout), alert(host));
        assertEquals("", userSetting("MemberCookie") + userSetting("ShoppingbagCookie"));
        assertEquals(MenuType.HOME, screen());

        // Only a guest order cookie is held now. This checks that settings treats a guest as
        // signed in too.
        UserSetting.setUserSetting(RuntimeEnvironment.getApplication(), "NoMemberCookie", host.server.store.guestOrder("2016062000021"));
        host.step("btn_home_menu");
        host.step("tv_common_menu_setting");
        // The settings screen may open with a dialog. button1 is the platform's positive button,
        // and pressing it clears the way to the rows.
        if (host.find("message") != null) {
            host.step("button1");
        }
        assertEquals(string(R.string.tv_setting_logout), text(host, "tv_setting_login"));
        host.step("tv_setting_login");
        assertEquals(string(R.string.tv_setting_alert_logout), alert(host));
        assertEquals("", userSetting("NoMemberCookie"));
        // After log out the row reads sign in again, because no cookie of either kind is left.
        assertEquals(string(R.string.tv_setting_login), text(host, "tv_setting_login"));
    }
}
