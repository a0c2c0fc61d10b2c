package com.norvatia.shop29cm.account;

import android.widget.TextView;

import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import shophost.Host;

/** Steps the sign-in and sign-up tests share: starting the app, reading the screen, alerts and cookies. */
final class AccountSteps {
    private AccountSteps() {
    }

    /**
     * Starts the app from its launcher (closing the start popups) or from an app link. The intro
     * may hand over to the main screen twice, which takes the popups away: the popups are closed
     * while shown once the intro's animation has surely ended.
     */
    static Host start(String link) throws IOException {
        Host host = new Host();
        host.launch(link);
        host.settle(3000);
        while (link == null && host.find("닫기") != null) {
            host.step("닫기");
        }
        return host;
    }

    /** The sign-in screen from the menu's login row. */
    static Host login() throws IOException {
        Host host = start(null);
        host.step("btn_home_menu");
        host.step("tv_common_menu_login");
        return host;
    }

    static MenuManager.MenuType page() {
        return MenuManager.getInstance().getCurrentPage().menuType;
    }

    static String pref(String key) {
        return UserSetting.getUserSetting(RuntimeEnvironment.getApplication(), key);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String text(Host host, String target) {
        return ((TextView) host.find(target)).getText().toString();
    }

    static String hint(Host host, String target) {
        return ((TextView) host.find(target)).getHint().toString();
    }

    /** The message of the alert on screen, closed with its OK button. */
    static String alert(Host host) {
        String message = text(host, "message");
        host.step("button1");
        return message;
    }
}
