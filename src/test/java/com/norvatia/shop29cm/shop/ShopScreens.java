/*
 * Wraps one Host for the shop tests: steps taps the given texts or ids in order and returns itself
 * so calls chain, while list, ids and hearts read the outcome back. The list readers look up
 * listview_shop_main anew on each call, so they follow whichever shop screen is on top.
 * scrollToEnd pages a list until it stops growing.
 */
package com.norvatia.shop29cm.shop;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norvatia.shop29cm.AppSteps;
import com.norvatia.shop29cm.data.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.start;

/** The shop screens as a user reaches them: the app started with its popups closed, then taps. */
class ShopScreens {
    final Host host;
    /**
     * Null until signIn runs; hearts looks up this member's hearts in the server store.
     */
    String member;

    ShopScreens() throws Exception {
        host = start(null, null);
    }

    ShopScreens steps(String... steps) {
        for (String step : steps) {
            host.step(step);
        }
        return this;
    }

    /** Signs a member of its own in, the way the sign-in stores its cookie. */
    ShopScreens signIn() {
        // System.nanoTime gives each call a new member name, so tests do not share hearts through
        // the store.
        member = "shop-" + System.nanoTime();
        AppSteps.signIn(host, member);
        return this;
    }

    Set<String> hearts() {
        return host.server.store.hearts(host.server.store.productHearts, member);
    }

    ListView list() {
        ListView list = (ListView) host.find("listview_shop_main");
        // Fails with the on-screen texts so a wrong screen is easy to spot.
        if (list == null) throw new AssertionError("no list on screen\n" + host.texts());
        return list;
    }

    /** The product ids of the list's product cells, in order, as far as it has loaded. */
    List<String> ids() {
        List<String> ids = new ArrayList<>();
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            // Rows that are not an Item add nothing, and within an Item only cells with a
            // productCell count, so a row of three holding two products adds two ids.
            for (Item cell : row instanceof Item ? ((Item) row).items : new ArrayList<Item>()) {
                if (cell.productCell != null) ids.add(cell.productCell.id);
            }
        }
        return ids;
    }

    /** Scrolls the list to its end until no more pages come. */
    ShopScreens scrollToEnd() {
        // n starts at -1 so the loop always runs once; it stops when a scroll leaves the count
        // unchanged. Counts of 3, 6 and 8 take three scrolls, the last one leaving 8 and ending
        // the loop.
        for (int n = -1; n != list().getCount(); ) {
            n = list().getCount();
            host.scroll("listview_shop_main");
        }
        return this;
    }
}
