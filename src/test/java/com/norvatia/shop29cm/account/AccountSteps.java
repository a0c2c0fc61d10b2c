/*
 * Holds two static lookups for the sign-in and sign-up tests: a resource string from the running
 * application, and the hint text of a view found by name.
 */
package com.norvatia.shop29cm.account;

import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import shophost.Host;

/** Steps the sign-in and sign-up tests share: the app's strings and the fields' hints. */
final class AccountSteps {
    private AccountSteps() {
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String hint(Host host, String target) {
        // The cast assumes the target view is a TextView or a subclass such as an EditText, and
        // that its hint is set.
        return ((TextView) host.find(target)).getHint().toString();
    }
}
