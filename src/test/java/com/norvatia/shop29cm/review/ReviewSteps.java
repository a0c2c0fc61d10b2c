/*
 * Shared steps that start the app on a product link and find list rows by the text they show.
 */
package com.norvatia.shop29cm.review;

import static com.norvatia.shop29cm.AppSteps.start;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;

import shophost.Host;

/** Steps the review and Q&A tests share. */
final class ReviewSteps {
    private ReviewSteps() {
    }

    /** Opens product idx from its link, signed in as member (none when null), and taps its button ("상품 후기" or "상품 문의"). */
    static Host open(String idx, String member, String button) throws Exception {
        Host host = start(member, "app29cm://link?menu=product&value1=" + idx);
        // listview_product is scrolled before the tap, which then finds the button by its label
        // text.
        host.scroll("listview_product");
        host.tap(button);
        return host;
    }

    /** The number of rows the list holds. */
    static int rows(Host host) {
        // Counts every adapter item, with no footer taken off as Screens.rows does.
        return ((ListView) host.find("listview")).getAdapter().getCount();
    }

    /** The list row showing text. */
    static View row(Host host, String text) {
        View v = host.find(text);
        assertNotNull(host.texts(), v);
        // Climbs from the matched text view to the ListView's direct child, the row itself.
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
