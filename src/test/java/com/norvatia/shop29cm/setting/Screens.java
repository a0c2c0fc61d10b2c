package com.norvatia.shop29cm.setting;

import android.view.View;
import android.widget.TextView;

import com.norvatia.shop29cm.util.UserSetting;

import org.robolectric.RuntimeEnvironment;

import shophost.Host;

/** Starts the app as a user would for the settings and help tests, and reads what the screen shows. */
final class Screens {
    /** The member of stubs/data/setting.json. */
    static final String MEMBER = "setting01";

    private Screens() {
    }

    /** Launches the app (signed in as {@link #MEMBER} when asked), closes the popups it shows and opens a menu row. */
    static Host open(boolean signedIn, String menuRow) throws Exception {
        Host host = new Host();
        if (signedIn) {
            UserSetting.setUserSetting(RuntimeEnvironment.getApplication(), "MemberCookie", host.server.store.signIn(MEMBER));
        }
        host.launch(null);
        while (host.find("닫기") != null) {
            host.tap("닫기");
        }
        host.tap("btn_home_menu");
        host.tap(menuRow);
        return host;
    }

    static String text(Host host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    static boolean selected(Host host, String id) {
        return host.find(id).isSelected();
    }

    static boolean shown(Host host, String target) {
        View v = host.find(target);
        return v != null && v.isShown();
    }
}
