/*
 * Holds the start area's shared steps: home launches a new Host and closes two popups, menu taps
 * the side-menu button that fits the shown screen, and app gives the Robolectric application
 * context.
 */
package com.norvatia.shop29cm.start;

import android.content.Context;

import com.norvatia.shop29cm.activity.home.HomePageAdapter;
import com.norvatia.shop29cm.util.MenuManager.MenuType;

import org.robolectric.RuntimeEnvironment;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.screen;

/** The start area's shared steps: the app started from its launcher to the home screen, the side menu opened. */
final class StartSteps {
    private StartSteps() {
    }

    /** Starts the app as a new process would and closes the first-user and common popups. */
    static Host home() throws Exception {
        // a new process starts with no home footer shown yet (the adapter keeps that in a static)
        HomePageAdapter.isExistFooter = false;
        Host host = new Host().launch(null);
        // Exactly two "닫기" taps, one for the first-user popup and one for the common popup, which
        // StartTest shows come in that order.
        host.step("닫기");
        host.step("닫기");
        return host;
    }

    /** Opens the side menu with the shown screen's menu button. */
    static void menu(Host host) {
        // HOME has its own menu button, btn_home_menu; every other screen uses btn_menu.
        host.tap(screen() == MenuType.HOME ? "btn_home_menu" : "btn_menu");
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
