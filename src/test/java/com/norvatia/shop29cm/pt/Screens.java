package com.norvatia.shop29cm.pt;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;

import org.robolectric.RuntimeEnvironment;

import shophost.Host;

/** Starts the app as a user would for the PT, BWL and test cast tests, and reads what the screen shows. */
final class Screens {
    /** The member of stubs/data/pt.json. */
    static final String MEMBER = "pt01";

    private Screens() {
    }

    /** Launches the app (signed in as {@link #MEMBER} when asked), closes the popups it shows and opens a menu row. */
    static Host open(boolean signedIn, String menuRow) throws Exception {
        Host host = new Host();
        if (signedIn) {
            UserSetting.setUserSetting(RuntimeEnvironment.getApplication(), "MemberCookie", host.server.store.signIn(MEMBER));
        }
        host.launch(null);
        while (host.find("닫기") != null) {
            host.tap("닫기");
        }
        host.tap("btn_home_menu");
        host.tap(menuRow);
        return host;
    }

    static String text(Host host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Row {@code position} of a list, scrolled on screen as a finger would. */
    static View row(Host host, String list, int position) {
        ListView l = (ListView) host.find(list);
        l.setSelection(position);
        host.settle(300);
        return l.getChildAt(position - l.getFirstVisiblePosition());
    }

    /** The list's rows, its loading footer left out. */
    static int rows(Host host, String list) {
        ListView l = (ListView) host.find(list);
        return l.getCount() - l.getFooterViewsCount();
    }

    /** Whether the list's footer still shows it is loading more. */
    static boolean loadingMore(Host host, String list) {
        ListView l = (ListView) host.find(list);
        View footer = l.getAdapter().getView(l.getCount() - 1, null, l);
        return footer.findViewById(R.id.img_common_loading).getVisibility() == View.VISIBLE;
    }

    /** The menu type of the screen on top. */
    static MenuManager.MenuType screen() {
        return MenuManager.getInstance().getCurrentPage().menuType;
    }

    static Bundle screenBundle() {
        return MenuManager.getInstance().getCurrentPage().bundle;
    }
}
