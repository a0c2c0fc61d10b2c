/*
 * Robolectric helpers that drive the app through a Host. start writes the member's session cookie
 * into UserSetting before launching, then waits and clears the start popups. The other helpers
 * read the current page from MenuManager, find views by shown text or by id names such as message
 * and button1, and tap, click or close alerts. Settings go through RuntimeEnvironment's
 * application, so the app sees them within the same test process.
 */
package com.norvatia.shop29cm;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.widget.ProductCellView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import shophost.Host;

/**
 * What the areas' tests share: the app started as a user starts it (signed in or not, from its
 * launcher or from an app link), and what its screens show.
 */
public final class AppSteps {
    private AppSteps() {
    }

    /**
     * Starts the app as a new process would, signed in as {@code member} (null: signed out), from its
     * launcher or from an app link ({@code link}; null: the launcher). From the launcher the start
     * popups are closed while shown once the intro has surely ended: now and then the intro hands
     * over to the main screen twice, which takes the popups away. An app link shows none.
     */
    public static Host start(String member, String link) throws IOException {
        Host host = new Host();
        // Sign-in must come before launch so the app finds the cookie as it starts.
        if (member != null) {
            signIn(host, member);
        }
        host.launch(link);
        // The wait lets the intro end before popups are looked for.
        host.settle(3000);
        // Closes one popup per pass until none is found, so stacked popups are all cleared.
        while (link == null && host.find("닫기") != null) {
            host.step("닫기");
        }
        return host;
    }

    /** The screen of a side menu row or bottom tab, the app started from its launcher as {@code member} (null: signed out). */
    public static Host menu(String member, String row) throws IOException {
        Host host = start(member, null);
        // Opens the side menu through its button, then taps the row in it.
        host.step("btn_home_menu");
        host.step(row);
        return host;
    }

    /** Signs {@code member} in the way LoginLoader keeps the session: its cookie in the app's settings. */
    public static void signIn(Host host, String member) {
        // Whatever the store's signIn returns is saved as the member cookie.
        setUserSetting(UserSetting.PREF_TAG_MEMBER_COOKIE, host.server.store.signIn(member));
    }

    public static String userSetting(String key) {
        return UserSetting.getUserSetting(RuntimeEnvironment.getApplication(), key);
    }

    public static void setUserSetting(String key, String value) {
        UserSetting.setUserSetting(RuntimeEnvironment.getApplication(), key, value);
    }

    /** The page the main screen shows: its menu type and the bundle it was opened with. */
    public static MenuManager.FragmentPage page() {
        return MenuManager.getInstance().getCurrentPage();
    }

    /** The menu type of the page the main screen shows. */
    public static MenuManager.MenuType screen() {
        return page().menuType;
    }

    public static String text(Host host, String target) {
        // target must be a TextView that is on screen; otherwise the cast or the call fails.
        return ((TextView) host.find(target)).getText().toString();
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static boolean shown(Host host, String target) {
        View v = host.find(target);
        // isShown is true only when the view and all its ancestors are visible and attached.
        return v != null && v.isShown();
    }

    /** The message of the alert on screen, closed with its OK button. */
    public static String alert(Host host) {
        String message = text(host, "message");
        // button1 is the dialog's positive button, which is "확인" in Util.showCommonAlert.
        host.step("button1");
        return message;
    }

    /** An alert showing {@code text} is on screen; closes it with {@code button} ("확인" or "취소"). */
    public static void alert(Host host, String text, String button) {
        // host.texts() is the failure message, so a missing alert reports what the screen shows.
        assertNotNull(host.texts(), host.find(text));
        host.tap(button);
    }

    /** Clicks a view the way its own listener takes a tap, and lets the app work. */
    public static void click(Host host, View v) {
        // performClick runs the view's listener directly, without touch dispatch or hit testing.
        v.performClick();
        host.settle(1500);
    }

    /** The heart (with its count) of the product cell on screen titled {@code title}. */
    public static View heart(Host host, String title) {
        View v = host.find(title);
        // Walks up the parents from the title's view, so the title must lie inside a
        // ProductCellView.
        while (!(v instanceof ProductCellView)) {
            v = (View) v.getParent();
        }
        return v.findViewById(R.id.view_product_cell_heart);
    }

    /** What the app last opened outside it (a web page, a player, the mail or share screen...). */
    public static Intent lastOpened(Host host) {
        // The last entry in host.external; an empty list throws.
        return host.external.get(host.external.size() - 1);
    }
}
