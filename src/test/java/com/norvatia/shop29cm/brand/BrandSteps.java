package com.norvatia.shop29cm.brand;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Brand;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import shophost.Host;

/** Steps the brand tests share: starting the app, signed in or not, and reading the brand screens. */
final class BrandSteps {
    private BrandSteps() {
    }

    /** Starts the app with {@code member} signed in (null: signed out), from its launcher or an app link. */
    static Host start(String member, String link) throws IOException {
        Host host = new Host();
        if (member != null) {
            UserSetting.setUserSetting(RuntimeEnvironment.getApplication(), "MemberCookie", host.server.store.signIn(member));
        }
        host.launch(link);
        // the start's popups; now and then the intro starts the main screen twice, which drops them
        while (link == null && host.find("닫기") != null) {
            host.step("닫기");
        }
        return host;
    }

    /** The brand list from the menu's brand row. */
    static Host brandList(String member) throws IOException {
        Host host = start(member, null);
        host.step("btn_home_menu");
        host.step("tv_common_menu_brand");
        return host;
    }

    static MenuManager.FragmentPage page() {
        return MenuManager.getInstance().getCurrentPage();
    }

    static String text(Host host, String target) {
        return ((TextView) host.find(target)).getText().toString();
    }

    /** The brand list's group titles. */
    static List<String> groups(Host host) {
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
        for (int c = 0; c < adapter.getChildrenCount(g); c++) {
            out.add(((Brand) adapter.getChild(g, c)).brandKr);
        }
        return out;
    }
}
