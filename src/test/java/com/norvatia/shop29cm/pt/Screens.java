/*
 * Static helpers over a ListView looked up on the Host by id name, shared by the PT and test cast
 * tests.
 */
package com.norvatia.shop29cm.pt;

import android.view.View;
import android.widget.ListView;

import com.norvatia.shop29cm.R;

import shophost.Host;

/** The member of the PT, BWL and test cast tests, and what their screens' lists show. */
final class Screens {
    /** The member of stubs/data/pt.json. */
    static final String MEMBER = "pt01";

    private Screens() {
    }

    /** Row {@code position} of a list, scrolled on screen as a finger would. */
    static View row(Host host, String list, int position) {
        ListView l = (ListView) host.find(list);
        l.setSelection(position);
        host.settle(300);
        // ListView keeps children only for visible rows, so the child index is the position minus
        // the first visible one.
        return l.getChildAt(position - l.getFirstVisiblePosition());
    }

    /** The list's rows, its loading footer left out. */
    static int rows(Host host, String list) {
        ListView l = (ListView) host.find(list);
        // E.g. 3 rows and a loading footer give a count of 4 and a result of 3.
        return l.getCount() - l.getFooterViewsCount();
    }

    /** Whether the list's footer still shows it is loading more. */
    static boolean loadingMore(Host host, String list) {
        ListView l = (ListView) host.find(list);
        View footer = l.getAdapter().getView(l.getCount() - 1, null, l);
        return footer.findViewById(R.id.img_common_loading).getVisibility() == View.VISIBLE;
    }
}
