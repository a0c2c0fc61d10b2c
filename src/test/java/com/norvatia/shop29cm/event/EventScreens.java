package com.norvatia.shop29cm.event;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.widget.ProductCellView;

import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

import shophost.Host;

/**
 * Starts the app as a user would for the event and lucky draw tests (members of stubs/data/event.json
 * signed in by their cookie) and finds what the screens show. The tests run with native graphics,
 * where the window is in touch mode as under a finger: a row scrolled to is not shown selected.
 */
final class EventScreens {
    private EventScreens() {
    }

    /** Launches the app (as {@code member} unless null; with an app link unless null), closing the start popups. */
    static Host start(String member, String link) throws Exception {
        Host host = new Host();
        if (member != null) {
            UserSetting.setUserSetting(RuntimeEnvironment.getApplication(), "MemberCookie", host.server.store.signIn(member));
        }
        host.launch(link);
        host.settle(3000);
        while (link == null && host.find("닫기") != null) {
            host.tap("닫기");
        }
        return host;
    }

    /** The event list, from the menu's event row. */
    static Host events(String member) throws Exception {
        Host host = start(member, null);
        host.tap("btn_home_menu");
        host.tap("tv_common_menu_event");
        return host;
    }

    /** The event {@code title}, from the menu's event list by the button over its row. */
    static Host event(String member, String title) throws Exception {
        Host host = events(member);
        click(host, row(host, "listview_event", title).findViewById(R.id.btn_item_event));
        return host;
    }

    static void click(Host host, View v) {
        v.performClick();
        host.settle(1500);
    }

    /** The row of a list that shows {@code text}, brought to the top; null if none. */
    static View row(Host host, String list, String text) {
        return row(host, list, v -> shows(v, text));
    }

    static View row(Host host, String list, Predicate<View> which) {
        AbsListView l = (AbsListView) host.find(list);
        for (int i = 0; i < l.getCount(); i++) {
            l.setSelection(i);
            host.settle(100);
            View v = l.getChildAt(i - l.getFirstVisiblePosition());
            if (v != null && which.test(v)) {
                return v;
            }
        }
        return null;
    }

    /** The heart of the product cell titled {@code title} on screen. */
    static View heart(Host host, String title) {
        View v = host.find(title);
        while (!(v instanceof ProductCellView)) {
            v = (View) v.getParent();
        }
        return v.findViewById(R.id.view_product_cell_heart);
    }

    private static boolean shows(View v, String text) {
        if (!v.isShown()) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    static String text(Host host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The message of the alert on screen, closed with its OK button. */
    static String alert(Host host) {
        String message = text(host, "message");
        host.tap("button1");
        return message;
    }

    static MenuManager.MenuType screen() {
        return MenuManager.getInstance().getCurrentPage().menuType;
    }

    static Bundle screenBundle() {
        return MenuManager.getInstance().getCurrentPage().bundle;
    }
}
