package com.norvatia.shop29cm.mypage;

import android.widget.TextView;

import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import shophost.Host;

/** Steps the my page, order, special order and coupon tests share; members are those of stubs/data/mypage.json. */
final class MyPageSteps {
    private MyPageSteps() {
    }

    /**
     * Starts the app from its launcher (closing the start popups) or from an app link, signed in as
     * {@code member} when not null. The intro may hand over to the main screen twice, which takes the
     * popups away: they are closed while shown once the intro has surely ended.
     */
    static Host start(String member, String link) throws IOException {
        Host host = new Host();
        if (member != null) {
            pref("MemberCookie", host.server.store.signIn(member));
        }
        host.launch(link);
        host.settle(3000);
        while (link == null && host.find("닫기") != null) {
            host.step("닫기");
        }
        return host;
    }

    /** The screen of a row of the menu, for {@code member} (null: signed out). */
    static Host menu(String member, String row) throws IOException {
        Host host = start(member, null);
        host.step("btn_home_menu");
        host.step(row);
        return host;
    }

    static void pref(String key, String value) {
        UserSetting.setUserSetting(RuntimeEnvironment.getApplication(), key, value);
    }

    static MenuManager.MenuType page() {
        return MenuManager.getInstance().getCurrentPage().menuType;
    }

    /** An argument the current page was opened with. */
    static String arg(String key) {
        return String.valueOf(MenuManager.getInstance().getCurrentPage().bundle.get(key));
    }

    static String text(Host host, String target) {
        return ((TextView) host.find(target)).getText().toString();
    }

    /** The message of the alert on screen, closed with its OK button. */
    static String alert(Host host) {
        String message = text(host, "message");
        host.step("button1");
        return message;
    }
}
