/*
 * Steps shared by the my page tests; arg reads the current page's bundle.
 */
package com.norvatia.shop29cm.mypage;

import static com.norvatia.shop29cm.AppSteps.page;

/** Steps the my page, order, special order and coupon tests share; members are those of stubs/data/mypage.json. */
final class MyPageSteps {
    private MyPageSteps() {
    }

    /** An argument the current page was opened with. */
    static String arg(String key) {
        // String.valueOf gives "null" for a missing key and turns numbers into text.
        return String.valueOf(page().bundle.get(key));
    }
}
