package com.norvatia.shop29cm.share;

import android.widget.TextView;

import com.norvatia.shop29cm.util.MenuManager;

import java.io.IOException;

import shophost.Host;

/** Steps the share, push and app link tests share: starting the app and reading the screen. */
final class Steps {
    private Steps() {
    }

    /** Starts the app from its launcher, or with an address handed to it, and closes the start's popups. */
    static Host start(String link) throws IOException {
        Host host = new Host();
        host.launch(link);
        // now and then the intro starts the main screen twice, which drops the popups
        while (host.find("닫기") != null) {
            host.step("닫기");
        }
        return host;
    }

    static MenuManager.FragmentPage page() {
        return MenuManager.getInstance().getCurrentPage();
    }

    static String text(Host host, String target) {
        return ((TextView) host.find(target)).getText().toString();
    }
}
