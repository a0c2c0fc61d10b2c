/*
 * Holds the member id the setting tests sign in as, and a check of a view's selected state, which
 * shows whether a switch is on.
 */
package com.norvatia.shop29cm.setting;

import shophost.Host;

/** What the settings and help tests share: their member, and whether a switch is on. */
final class Screens {
    /** The member of stubs/data/setting.json. */
    static final String MEMBER = "setting01";

    private Screens() {
    }

    static boolean selected(Host host, String id) {
        return host.find(id).isSelected();
    }
}
