/*
 * Reads the brand screen's expandable list back out of its adapter, so brand tests can compare
 * group titles and each group's brands as plain string lists; each call looks up "listview_brand"
 * again.
 */
package com.norvatia.shop29cm.brand;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.norvatia.shop29cm.data.Brand;

import java.util.ArrayList;
import java.util.List;

import shophost.Host;

/** Steps the brand tests share: reading the brand list's groups and brands. */
final class BrandSteps {
    private BrandSteps() {
    }

    /** The brand list's group titles. */
    static List<String> groups(Host host) {
        // Reads the adapter rather than the visible rows, so collapsed groups and rows off screen
        // still count.
        ExpandableListAdapter adapter = ((ExpandableListView) host.find("listview_brand")).getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            out.add((String) adapter.getGroup(g));
        }
        return out;
    }

    /** The Korean names of the brand list's group {@code g}, in order. */
    static List<String> brands(Host host, int g) {
        ExpandableListAdapter adapter = ((ExpandableListView) host.find("listview_brand")).getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        // Each child is cast to Brand, and g must be a valid group index of the current adapter.
        for (int c = 0; c < adapter.getChildrenCount(g); c++) {
            out.add(((Brand) adapter.getChild(g, c)).brandKr);
        }
        return out;
    }
}
