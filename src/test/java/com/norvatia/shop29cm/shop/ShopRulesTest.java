/*
 * Checks the rules beneath the shop lists: paging stops at a last page, a price sort holds across
 * page loads, the brand picker groups by initial or by heart count, and hearts either open
 * sign-in, follow the server's answer or carry over between stacked screens. Most tests drive the
 * UI through ShopScreens; one feeds a built JSON answer straight into ProductBrandListLoader to
 * test the heart-count groups without any screen. The heart tests read the server store through
 * ShopScreens.hearts, which needs signIn to have set a member first.
 */
package com.norvatia.shop29cm.shop;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.data.Brand;
import com.norvatia.shop29cm.net.HttpResult;
import com.norvatia.shop29cm.net.ProductBrandListLoader;
import com.norvatia.shop29cm.util.MenuManager.MenuType;
import com.norvatia.shop29cm.util.UserSetting;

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

import static com.norvatia.shop29cm.AppSteps.click;
import static com.norvatia.shop29cm.AppSteps.heart;
import static com.norvatia.shop29cm.AppSteps.screen;
import static com.norvatia.shop29cm.AppSteps.setUserSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules the shop lists rest on: paging, sort and brand groups, and the heart branches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopRulesTest {

    @Test
    public void eachListPagesToItsLastPage() throws Exception {
        ShopScreens s = new ShopScreens().steps("btn_home_menu", "여성").scrollToEnd();
        assertNotNull(s.host.find("이번 주 세일 모아 보기"));
        // After scrolling to the end the last row is on screen and the list's loading image is
        // GONE, so no further page is pending.
        assertEquals(View.GONE, s.list().findViewById(R.id.img_common_loading).getVisibility());

        s.steps("btn_menu", "라이프", "tv_title", "리빙").scrollToEnd();
        // "리빙" pages to eight products in all, against six on its first page.
        assertEquals(8, s.ids().size());

        s.steps("btn_menu", "NEW").scrollToEnd();
        assertEquals(24, s.ids().size());
        // NEW pages to 24 products, the last one being 1024.
        assertEquals("1024", s.ids().get(23));
    }

    @Test
    public void priceSortsHoldAcrossPages() throws Exception {
        // The sort is picked before scrollToEnd, so every later page must arrive in the same order
        // as the first.
        ShopScreens s = new ShopScreens().steps("btn_home_menu", "라이프", "tv_title", "리빙", "btn_shop_sub_sort", "btn_sort_price_ascending").scrollToEnd();
        assertEquals(Arrays.asList("1024", "1022", "1013", "1014", "1016", "1015", "1017", "1018"), s.ids());

        s.steps("btn_shop_sub_sort", "btn_sort_price_descending").scrollToEnd();
        // Descending is not the exact reverse of the ascending list: 1013 stays ahead of 1014 in
        // both, and this order is pinned too.
        assertEquals(Arrays.asList("1018", "1017", "1015", "1016", "1013", "1014", "1022", "1024"), s.ids());
    }

    @Test
    public void brandPickerGroupsByInitialAndByHeartCount() throws Exception {
        ShopScreens s = new ShopScreens().steps("btn_home_menu", "라이프", "tv_title", "리빙", "img_shop_sub_brand_title");
        // The Korean initial groups come before the Latin ones, each in its own alphabet's order.
        assertEquals(Arrays.asList("ㅂ", "ㅅ", "ㅈ", "B", "J", "S"), groups(s));

        s.steps("인기순");
        // The "인기순" tab regroups all brands by heart count; with only a few brands a single "1-50"
        // group holds them all.
        assertEquals(Arrays.asList("1-50"), groups(s));
        ExpandableListAdapter a = ((ExpandableListView) s.host.find("list_shop_brand")).getExpandableListAdapter();
        // getChild reads the brands straight from the adapter, so the order checked is the order
        // the picker shows.
        assertEquals(Arrays.asList("소담", "보람", "지음"), Arrays.asList(
                ((Brand) a.getChild(0, 0)).brandKr, ((Brand) a.getChild(0, 1)).brandKr, ((Brand) a.getChild(0, 2)).brandKr));
    }

    /**
     * Reads the picker's group headers in order from the ExpandableListView's adapter; each group
     * must be a String for the cast to hold.
     */
    private static List<String> groups(ShopScreens s) {
        ExpandableListAdapter a = ((ExpandableListView) s.host.find("list_shop_brand")).getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getGroupCount(); i++) out.add((String) a.getGroup(i));
        return out;
    }

    @Test
    public void heartCountGroupsHoldFiftyBrandsEach() throws Exception {
        JSONArray list = new JSONArray();
        // Hearts run from 1000 down to 881, so brand i ranks i+1: brand 50 is the 51st and opens
        // group "51-100".
        for (int i = 0; i < 120; i++) {
            list.put(new JSONObject().put("idx", "" + i).put("brandkr", "가" + i).put("branden", "B" + i).put("heart", 1000 - i));
        }
        // All 120 brands sit under one Korean initial and the Latin list is empty, so every heart
        // group comes from that one list.
        String json = new JSONObject().put("result", "ok").put("listkr", new JSONArray().put(new JSONObject().put("type", "ㄱ").put("list", list)))
                .put("listen", new JSONArray()).toString();
        ProductBrandListLoader loader = new ProductBrandListLoader(RuntimeEnvironment.getApplication(), "310", null);
        HttpResult result = new HttpResult().setResult(true).setContents(json);
        // parseJSONContents is called directly on a successful HttpResult, so no request is made;
        // APIStatus is an inner class, hence loader.new.
        loader.parseJSONContents(result, loader.new APIStatus(result));

        // Groups are 50 wide: 120 brands split into 50, 50 and 20, and the last label stays
        // "101-150" though it holds only ranks 101 to 120.
        assertEquals(Arrays.asList("1-50", "51-100", "101-150"), loader.heartKeys);
        assertEquals(50, loader.mapHeartBrands.get("1-50").size());
        assertEquals("50", loader.mapHeartBrands.get("51-100").get(0).idx);
        assertEquals(20, loader.mapHeartBrands.get("101-150").size());
    }

    @Test
    public void heartsWithoutSignInOpenSignIn() throws Exception {
        ShopScreens s = new ShopScreens().steps("btn_home_menu", "NEW");
        // Without a member cookie the heart on a NEW cell opens sign-in instead of changing the
        // heart.
        click(s.host, heart(s.host, "캔버스 스니커즈"));
        assertEquals(MenuType.SIGN_IN, screen());

        // The same guard holds for a row's heart on the shop main.
        s.steps("btn_menu", "여성", "btn_item_product_heart");
        assertEquals(MenuType.SIGN_IN, screen());
    }

    @Test
    public void heartAddsAndRemovesAsTheServerAnswers() throws Exception {
        // signIn names its member with System.nanoTime, so no earlier test's hearts belong to it.
        ShopScreens s = new ShopScreens().signIn().steps("btn_home_menu", "NEW");
        TextView heart = (TextView) heart(s.host, "캔버스 스니커즈");
        // The count shown before the tap is the base for both checks: one more after adding, back
        // to it after removing.
        int count = Integer.parseInt(heart.getText().toString());
        click(s.host, heart);
        assertTrue(s.hearts().contains("1010"));
        assertTrue(heart.isSelected());
        assertEquals(String.valueOf(count + 1), heart.getText().toString());

        click(s.host, heart);
        assertFalse(s.hearts().contains("1010"));
        assertFalse(heart.isSelected());
        assertEquals(String.valueOf(count), heart.getText().toString());
    }

    @Test
    public void aStaleSessionShowsTheServersTextAndKeepsTheHeart() throws Exception {
        ShopScreens s = new ShopScreens().steps("btn_home_menu", "NEW");
        // This cookie belongs to no signed-in member, so the tap gets past the sign-in guard and
        // the server's refusal is shown.
        setUserSetting(UserSetting.PREF_TAG_MEMBER_COOKIE, "UInfo=UserID=gone&Key=gone; path=/");
        click(s.host, heart(s.host, "캔버스 스니커즈"));
        assertNotNull(s.host.find("로그인이 필요합니다."));
        s.host.back();
        // After the message is dismissed with back, the heart stays unselected because the refused
        // answer never marked it.
        assertFalse(heart(s.host, "캔버스 스니커즈").isSelected());
    }

    @Test
    public void aCellsHeartLandsOnTheCellAfterARowsHeart() throws Exception {
        // The first btn_item_product_heart on the "남성" shop main hearts 1011, as the store check
        // below shows; the cell's heart then adds 1010.
        ShopScreens s = new ShopScreens().signIn().steps("btn_home_menu", "남성", "btn_item_product_heart");
        click(s.host, heart(s.host, "캔버스 스니커즈"));
        assertTrue(s.hearts().containsAll(Arrays.asList("1011", "1010")));

        // Scrolling to the end and back to the top, then settling, makes the list draw its rows
        // again, so the selected states checked come from the list's data and not from the views
        // that were tapped.
        s.scrollToEnd().list().setSelection(0);
        s.host.settle(500);
        assertTrue(heart(s.host, "캔버스 스니커즈").isSelected());
        assertTrue(s.host.find("btn_item_product_heart").isSelected());
    }

    @Test
    public void heartsMadeOnOneListShowOnTheOneBelowIt() throws Exception {
        // Opening "신발" from the "남성" shop's picker stacks SHOP_SUB on SHOP, so the back below
        // lands on the SHOP screen.
        ShopScreens s = new ShopScreens().signIn().steps("btn_home_menu", "남성", "tv_title", "신발");
        click(s.host, heart(s.host, "캔버스 스니커즈"));
        s.steps("back");
        assertEquals(MenuType.SHOP, screen());
        // The heart set on the sub list shows on the shop screen below it without a new tap.
        assertTrue(heart(s.host, "캔버스 스니커즈").isSelected());

        // The order flips here: the "신발" list opens from the shop, then its own picker opens "남성"
        // on top, so the next back returns to SHOP_SUB.
        s.steps("tv_title", "신발", "tv_title", "남성");
        click(s.host, heart(s.host, "캔버스 스니커즈"));
        assertFalse(s.hearts().contains("1010"));
        s.steps("back");
        assertEquals(MenuType.SHOP_SUB, screen());
        // The removal made on the upper screen shows on the SHOP_SUB list it returns to.
        assertFalse(heart(s.host, "캔버스 스니커즈").isSelected());
    }
}
