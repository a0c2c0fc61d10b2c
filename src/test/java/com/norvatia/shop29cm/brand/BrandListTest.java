/*
 * Shows the brand list from the menu and checks its grouping. By name, it groups under Korean
 * initial consonants, then Latin letters. By hearts, it forms bands of fifty, most hearts first.
 * BrandSteps reads the group titles and each group's brand names. The tests also cover the new
 * brands tab and heart taps against the store's per-member set. Refused and overlapping heart
 * replies are checked through views collected by hearts. The final test parses a built reply
 * straight through BrandListLoader to check the band sizes and order.
 */
package com.norvatia.shop29cm.brand;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.ShareActivity;
import com.norvatia.shop29cm.net.BrandListLoader;
import com.norvatia.shop29cm.net.HttpResult;
import com.norvatia.shop29cm.util.MenuManager.MenuType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.menu;
import static com.norvatia.shop29cm.AppSteps.page;
import static com.norvatia.shop29cm.AppSteps.setUserSetting;
import static com.norvatia.shop29cm.AppSteps.text;
import static com.norvatia.shop29cm.AppSteps.userSetting;
import static com.norvatia.shop29cm.brand.BrandSteps.brands;
import static com.norvatia.shop29cm.brand.BrandSteps.groups;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The brand list: grouped by name or by hearts, its tabs, a brand's heart, a brand opened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BrandListTest {

    @Test
    public void menuRowListsBrandsByInitialThenByHeartsAndOpensOne() throws Exception {
        Host host = menu(null, "tv_common_menu_brand");
        // Korean consonant groups come first, then Latin letters in alphabetical order.
        assertEquals(Arrays.asList("ㄱ", "ㄴ", "ㄷ", "ㅁ", "ㅂ", "ㅅ", "ㅇ", "ㅈ", "B", "D", "G", "J", "M", "N", "O", "S"), groups(host));
        assertEquals("가람", text(host, "tv_item_brand_title_kr"));

        host.step("btn_brand_sort");
        host.step("btn_sort_best");
        // Sorted by hearts there is a single band "1-50", with brands in falling heart order.
        assertEquals(Arrays.asList("1-50"), groups(host));
        assertEquals(Arrays.asList("가람", "마루", "누리", "다온", "소담", "보람", "지음", "온새"), brands(host, 0));

        // the new brands' tab keeps the order by hearts, and its sort button comes back
        host.step("신규");
        assertEquals(Arrays.asList("지음", "온새"), brands(host, 0));
        host.step("btn_brand_sort");
        host.step("btn_sort_name");
        // Back in name order, only the groups holding new brands remain.
        assertEquals(Arrays.asList("ㅇ", "ㅈ", "J", "O"), groups(host));

        host.step("img_item_brand");
        assertEquals(MenuType.BRAND_DETAIL, page().menuType);
        // The only brand under the first group opens as brand 7.
        assertEquals("7", page().bundle.getString("idx"));
        assertEquals("온새", text(host, "tv_title"));
    }

    @Test
    public void heartAddsThenRemovesAndTheCountFollows() throws Exception {
        Host host = menu("brand-list-fan", "tv_common_menu_brand");
        Set<String> held = host.server.store.hearts(host.server.store.brandHearts, "brand-list-fan");
        // The view is kept so the same cell can be read after the tap.
        TextView heart = (TextView) host.find("btn_item_brand_heart");
        int count = Integer.parseInt(heart.getText().toString());

        host.tap("btn_item_brand_heart");
        assertEquals(String.valueOf(count + 1), heart.getText().toString());
        assertTrue(heart.isSelected());
        assertTrue(held.contains("1"));

        // drawn again in the other grouping, the brand keeps its new count
        host.step("btn_brand_sort");
        host.step("btn_sort_best");
        // The view is found again because regrouping draws new cells. The count must come from the
        // brand's updated data.
        assertEquals(String.valueOf(count + 1), text(host, "btn_item_brand_heart"));

        host.tap("btn_item_brand_heart");
        assertEquals(String.valueOf(count), text(host, "btn_item_brand_heart"));
        assertFalse(host.find("btn_item_brand_heart").isSelected());
        assertFalse(held.contains("1"));
    }

    @Test
    public void eachHeartFollowsItsOwnReply() throws Exception {
        Host host = menu("brand-list-pair", "tv_common_menu_brand");
        List<TextView> hearts = new ArrayList<>();
        // Collects the visible heart views in tree order, so index 0 is the top brand and 1 the
        // next.
        hearts(host.top().getWindow().getDecorView(), hearts);
        int first = Integer.parseInt(hearts.get(0).getText().toString());
        int second = Integer.parseInt(hearts.get(1).getText().toString());

        // a heart the server refuses (a session it no longer knows) stays as it was
        String session = userSetting("MemberCookie");
        // The real session is saved first and restored afterwards, so only this one tap is
        // refused.
        setUserSetting("MemberCookie", "UInfo=UserID=gone&Key=stale");
        host.tap("btn_item_brand_heart");
        assertFalse(hearts.get(0).isSelected());
        assertEquals(String.valueOf(first), hearts.get(0).getText().toString());
        setUserSetting("MemberCookie", session);

        // two hearts tapped before the first reply each take their own
        System.setProperty("shop.delay", "500");
        // System properties are shared by the whole JVM. Clearing in finally keeps the delay from
        // reaching later tests even if a step fails.
        try {
            // Clicks go to the stored views directly. A tap by id would always find the first
            // heart.
            hearts.get(0).performClick();
            hearts.get(1).performClick();
            // settle runs long enough for both delayed replies to arrive.
            host.settle(3000);
        } finally {
            System.clearProperty("shop.delay");
        }
        assertTrue(hearts.get(0).isSelected() && hearts.get(1).isSelected());
        // Each count rises by exactly one. A reply applied to the wrong cell would leave one count
        // unchanged and the other up by two.
        assertEquals(String.valueOf(first + 1), hearts.get(0).getText().toString());
        assertEquals(String.valueOf(second + 1), hearts.get(1).getText().toString());
    }

    /** The brands' hearts on screen, top first. */
    private static void hearts(View v, List<TextView> found) {
        if (v.getId() == R.id.btn_item_brand_heart && v.isShown()) {
            found.add((TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                hearts(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    @Test
    public void spreadOnTheListSharesTheApp() throws Exception {
        Host host = menu(null, "tv_common_menu_brand");
        host.spread();
        assertTrue(host.top() instanceof ShareActivity);
        // Sharing from the list carries type 0 in its intent, with -1 meaning the extra is absent.
        assertEquals(0, host.top().getIntent().getIntExtra("type", -1));
    }

    @Test
    public void heartGroupsHoldFiftyBrandsEachMostHeartsFirst() throws Exception {
        // Brand i has i hearts, so brand 101 has the most. All 101 brands sit in one consonant
        // group, with no Latin list.
        JSONArray list = new JSONArray();
        for (int i = 1; i <= 101; i++) {
            list.put(new JSONObject().put("idx", String.valueOf(i)).put("brandkr", "가" + i).put("heart", i));
        }
        String json = new JSONObject().put("result", "ok").put("listen", new JSONArray())
                .put("listkr", new JSONArray().put(new JSONObject().put("type", "ㄱ").put("list", list))).toString();
        // Parsing is called directly on a built reply, so no request is made.
        BrandListLoader loader = new BrandListLoader(RuntimeEnvironment.getApplication(), "0", null);
        HttpResult result = new HttpResult().setResult(true).setContents(json);
        loader.parseJSONContents(result, loader.new APIStatus(result));

        // 101 brands fill ceil(101 / 50) = 3 bands. The last band keeps its full "101-150" label
        // though it holds one brand.
        assertEquals(Arrays.asList("1-50", "51-100", "101-150"), loader.heartKeys);
        assertEquals(50, loader.mapHeartBrands.get("1-50").size());
        assertEquals("101", loader.mapHeartBrands.get("1-50").get(0).idx);
        assertEquals(50, loader.mapHeartBrands.get("51-100").size());
        // The third band holds only brand 1, the brand with the fewest hearts.
        assertEquals("1", loader.mapHeartBrands.get("101-150").get(0).idx);
    }
}
