/*
 * Starts the app with an optional link and closes any popups before returning the Host, so a share
 * or link test begins on the screen the link leads to.
 */
package com.norvatia.shop29cm.share;

import java.io.IOException;

import shophost.Host;

/** The start the share and app link tests take with an address: unlike AppSteps.start, it closes popups after a link too. */
final class Steps {
    private Steps() {
    }

    /** Starts the app from its launcher, or with an address handed to it, and closes the start's popups. */
    static Host start(String link) throws IOException {
        Host host = new Host();
        host.launch(link);
        // now and then the intro starts the main screen twice, which drops the popups
        while (host.find("닫기") != null) {
            // Taps one "닫기" per pass and then looks again, so any number of popups, including
            // none, is closed before the Host is returned.
            host.step("닫기");
        }
        return host;
    }
}
