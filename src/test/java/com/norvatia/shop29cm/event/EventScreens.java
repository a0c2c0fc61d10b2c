/*
 * Shared steps for the event tests. event opens the event list from the menu and clicks the button
 * over a named row. row walks any AbsListView found by id name, position by position, until a row
 * matches. shows searches a row's view tree, depth first, for a shown TextView whose text is
 * exactly the one asked for.
 */
package com.norvatia.shop29cm.event;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.norvatia.shop29cm.R;

import java.util.function.Predicate;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.click;
import static com.norvatia.shop29cm.AppSteps.menu;

/**
 * Opens an event as a user would for the event tests (members of stubs/data/event.json) and finds
 * what its screens show. The tests run with native graphics, where the window is in touch mode as
 * under a finger: a row scrolled to is not shown selected.
 */
final class EventScreens {
    private EventScreens() {
    }

    /** The event {@code title}, from the menu's event list by the button over its row. */
    static Host event(String member, String title) throws Exception {
        Host host = menu(member, "tv_common_menu_event");
        click(host, row(host, "listview_event", title).findViewById(R.id.btn_item_event));
        // Returns the same Host, now on the event's detail screen.
        return host;
    }

    /** The row of a list that shows {@code text}, brought to the top; null if none. */
    static View row(Host host, String list, String text) {
        return row(host, list, v -> shows(v, text));
    }

    static View row(Host host, String list, Predicate<View> which) {
        AbsListView l = (AbsListView) host.find(list);
        for (int i = 0; i < l.getCount(); i++) {
            // setSelection brings position i to the top so that its row is laid out, and
            // settle(100) lets layout finish before the children are read.
            l.setSelection(i);
            host.settle(100);
            // The child index is the position less the first visible one; near the end the list
            // cannot scroll further, so the row sits lower, and v is null when the position is not
            // laid out.
            View v = l.getChildAt(i - l.getFirstVisiblePosition());
            if (v != null && which.test(v)) {
                return v;
            }
        }
        // Null when no position matches, an empty list included.
        return null;
    }

    private static boolean shows(View v, String text) {
        // A hidden view, and everything under it, never matches.
        if (!v.isShown()) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        // The loop condition checks instanceof again, so a view that is not a group skips the
        // loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
