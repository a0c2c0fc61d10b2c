/*
 * Each test starts on the search tab, signed out or as search01, and works the landing, the search
 * screen, keyword collections and product hearts through taps, typing and the keyboard's search
 * key. Results are read as product titles straight from the ProductCellAdapter behind the list's
 * header wrapper, so every loaded page counts, not just the rows on screen. Recent keywords come
 * from the keyword list's items, and hearts from both the cell's selected state and the server
 * store, so each heart change is checked on screen and where it is kept. One test writes to the
 * application's static heart map.
 */
package com.norvatia.shop29cm.search;

import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.Shop29CMApplication;
import com.norvatia.shop29cm.activity.ProductCellAdapter;
import com.norvatia.shop29cm.data.Keyword;
import com.norvatia.shop29cm.util.Database;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.widget.ProductCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.heart;
import static com.norvatia.shop29cm.AppSteps.menu;
import static com.norvatia.shop29cm.AppSteps.shown;
import static com.norvatia.shop29cm.AppSteps.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Search from the bottom tab: the landing, the search screen with recent keywords, and keyword collections. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {

    /** Opens the search screen from the landing's box and searches {@code keyword} with the keyboard's search key. */
    private static void search(Host host, String keyword) {
        // The landing box is tapped only when edit_search is not yet on screen, so the helper
        // works from the landing and again from the search screen.
        if (host.find("edit_search") == null) {
            host.tap("view_search_edit_box");
        }
        host.type("edit_search", keyword);
        host.enter("edit_search");
    }

    /** The titles of the products a list holds, in order (all its pages loaded so far). */
    private static List<String> products(Host host, String list) {
        ListView l = (ListView) host.find(list);
        // The list's adapter is a HeaderViewListAdapter; the ProductCellAdapter it wraps is read
        // directly, and the loop stops at the first null item.
        ProductCellAdapter a = (ProductCellAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; a.getItem(i) != null; i++) {
            titles.add(a.getItem(i).title);
        }
        return titles;
    }

    /** The recent keywords listed, top first (kept to the second: searches a second apart, as a user's are). */
    private static List<String> recent(Host host) {
        ListView l = (ListView) host.find("listview_search_keyword");
        List<String> titles = new ArrayList<>();
        // Stops at the first position not holding a Keyword, so only keyword rows count.
        for (int i = 0; l.getItemAtPosition(i) instanceof Keyword; i++) {
            titles.add(((Keyword) l.getItemAtPosition(i)).title);
        }
        return titles;
    }

    /** The product cell showing {@code title}. */
    private static View cell(Host host, String title) {
        View v = host.find(title);
        // Climbs from the title's view up to the ProductCellView that holds it.
        while (!(v instanceof ProductCellView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Whether the heart of the product cell showing {@code title} is on. */
    private static boolean hearted(Host host, String title) {
        return heart(host, title).isSelected();
    }

    /** Whether the stand-in server holds {@code member}'s heart on product {@code id}. */
    private static boolean kept(Host host, String member, String id) {
        // Reads the server store's product hearts for that member.
        return host.server.store.hearts(host.server.store.productHearts, member).contains(id);
    }

    @Test
    public void landingShowsTheSuggestionAndOpensSearchAndCollections() throws Exception {
        // The landing suggests 셔츠, which is also the search box's hint; btn_search with nothing
        // typed gives the same 4 results that 셔츠 gives in a later test.
        Host host = menu(null, "btn_bottom_tab_search");
        assertEquals("셔츠", text(host, "tv_search"));
        assertEquals("추천 키워드", text(host, "tv_search_rec_keyword_title"));
        assertTrue(shown(host, "여름 린넨") && shown(host, "가죽 소품") && shown(host, "책상 위"));

        host.tap("view_search_edit_box");
        assertEquals("셔츠", ((EditText) host.find("edit_search")).getHint().toString());
        assertEquals("최근 검색어가 없습니다.", text(host, "tv_search_keyword_no_data"));
        host.back();

        host.tap("btn_search");
        assertEquals("검색 결과 4건", text(host, "tv_search_keyword_title"));
        host.back();

        // A suggested keyword opens its collection with its title, subtitle and 4 products in
        // order.
        host.tap("가죽 소품");
        assertEquals("추천 키워드", text(host, "tv_title"));
        assertEquals("가죽 소품", text(host, "tv_keyword_title"));
        assertEquals("오래 쓸수록 멋이 나는\n가죽 물건들", text(host, "tv_keyword_sub_title"));
        assertEquals(asList("레더 토트백", "레더 로퍼", "가죽 노트 커버", "미니 크로스백"), products(host, "listview_keyword"));
    }

    @Test
    public void searchesAreKeptNewestFirstUntilDeletedAndAProductOpensItsScreen() throws Exception {
        Host host = menu(null, "btn_bottom_tab_search");
        search(host, "캔버스");
        assertEquals("검색 결과 2건", text(host, "tv_search_keyword_title"));
        assertFalse(shown(host, "tv_search_keyword_no_data"));
        assertEquals(asList("캔버스 스니커즈", "캔버스 숄더백"), products(host, "listview_search_keyword"));
        // Both cells share one parent, so the two results sit in the same list row.
        assertEquals(cell(host, "캔버스 스니커즈").getParent(), cell(host, "캔버스 숄더백").getParent());
        // Recent keywords are ordered by a time kept to the second; the one-second pause gives 레더
        // a later time than 캔버스, or the order could tie.
        Thread.sleep(1000);
        search(host, "레더");
        host.tap("edit_search");
        // Tapping the box after a search shows the recent list, newest first.
        assertEquals(asList("레더", "캔버스"), recent(host));

        Thread.sleep(1000);
        // Tapping a recent keyword searches it again and moves it to the top.
        host.tap("캔버스");
        assertEquals("검색 결과 2건", text(host, "tv_search_keyword_title"));
        host.tap("edit_search");
        assertEquals(asList("캔버스", "레더"), recent(host));

        host.tap("전체 삭제");
        assertEquals("최근 검색어가 없습니다.", text(host, "tv_search_keyword_no_data"));
        assertFalse(shown(host, "listview_search_keyword"));
        // 전체 삭제 empties both the screen's list and the Database's keyword store.
        assertTrue(new Database(RuntimeEnvironment.getApplication()).getKewords().isEmpty());

        search(host, "캔버스");
        host.tap("캔버스 숄더백");
        MenuManager.FragmentPage page = MenuManager.getInstance().getCurrentPage();
        assertEquals(MenuManager.MenuType.PRODUCT, page.menuType);
        // A result opens the PRODUCT page with that product's idx, 1004 for 캔버스 숄더백.
        assertEquals("1004", page.bundle.getString("product_idx"));
    }

    @Test
    public void anEmptyBoxSearchesTheHintAndNoMatchShowsTheNoResultText() throws Exception {
        Host host = menu(null, "btn_bottom_tab_search");
        host.tap("view_search_edit_box");
        // Enter on an empty box searches the hint 셔츠, which is then kept as a recent keyword.
        host.enter("edit_search");
        assertEquals("검색 결과 4건", text(host, "tv_search_keyword_title"));
        assertEquals(asList("린넨 오버핏 셔츠", "옥스포드 버튼다운 셔츠", "데님 셔츠", "오가닉 티셔츠"), products(host, "listview_search_keyword"));
        host.tap("edit_search");
        assertEquals(asList("셔츠"), recent(host));

        search(host, "양말");
        assertEquals("검색 결과가 없습니다.", text(host, "tv_search_keyword_no_data"));
        // No match hides the list, the result count and the sort button, leaving only the
        // no-result text.
        assertFalse(shown(host, "listview_search_keyword") || shown(host, "tv_search_keyword_title") || shown(host, "btn_search_sort"));

        search(host, "셔츠");
        assertEquals("검색 결과 4건", text(host, "tv_search_keyword_title"));
        assertFalse(shown(host, "tv_search_keyword_no_data"));
    }

    @Test
    public void resultsPageToTheLastAndEachSortReordersThem() throws Exception {
        Host host = menu(null, "btn_bottom_tab_search");
        search(host, "리빙");
        // 8 results, 4 of them loaded on the first page.
        assertEquals("검색 결과 8건", text(host, "tv_search_keyword_title"));
        assertEquals(asList("코튼 에코백", "세라믹 머그 2P", "린넨 쿠션 커버", "막걸리 선물 세트"), products(host, "listview_search_keyword"));
        // a tap on a result row beside its products is no tap on a recent keyword
        ListView list = (ListView) host.find("listview_search_keyword");
        // Position 1 and id 1 name the second list row; after the settle, the result count is
        // unchanged.
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.settle(1500);
        assertEquals("검색 결과 8건", text(host, "tv_search_keyword_title"));
        // One scroll loads the other 4 and hides the loading image; a second scroll adds none.
        host.scroll("listview_search_keyword");
        assertEquals(asList("코튼 에코백", "세라믹 머그 2P", "린넨 쿠션 커버", "막걸리 선물 세트", "우드 커팅보드", "무드 조명", "세라믹 화병", "캔들 홀더"),
                products(host, "listview_search_keyword"));
        assertFalse(shown(host, "img_common_loading"));
        host.scroll("listview_search_keyword");
        assertEquals(8, products(host, "listview_search_keyword").size());

        String[][] sorts = {
                {"btn_sort_best", "우드 커팅보드", "무드 조명", "코튼 에코백", "세라믹 머그 2P", "세라믹 화병", "캔들 홀더", "린넨 쿠션 커버", "막걸리 선물 세트"},
                {"btn_sort_price_ascending", "캔들 홀더", "코튼 에코백", "세라믹 머그 2P", "우드 커팅보드", "린넨 쿠션 커버", "막걸리 선물 세트", "세라믹 화병", "무드 조명"},
                {"btn_sort_price_descending", "무드 조명", "세라믹 화병", "막걸리 선물 세트", "린넨 쿠션 커버", "세라믹 머그 2P", "우드 커팅보드", "코튼 에코백", "캔들 홀더"}};
        // Each sort is picked from the sort panel and the list scrolled so both pages load;
        // subList(1, 9) drops the button id and leaves the 8 titles, and the id doubles as the
        // failure message.
        for (String[] sort : sorts) {
            host.tap("btn_search_sort");
            host.tap(sort[0]);
            host.scroll("listview_search_keyword");
            assertEquals(sort[0], asList(sort).subList(1, 9), products(host, "listview_search_keyword"));
            assertEquals("검색 결과 8건", text(host, "tv_search_keyword_title"));
        }
    }

    @Test
    public void aKeywordLinkShowsTheCollectionsTitleTextAndPages() throws Exception {
        // A keyword link launches a new host with no member straight into collection 1: 4
        // products, then 7 after one scroll, with the loading image gone.
        Host host = new Host().launch("app29cm://link?menu=keyword&value1=1");
        assertEquals("여름 린넨", text(host, "tv_keyword_title"));
        assertEquals("가볍고 시원한 린넨으로\n여름을 준비하세요.", text(host, "tv_keyword_sub_title"));
        assertEquals(4, products(host, "listview_keyword").size());
        host.scroll("listview_keyword");
        assertEquals(asList("린넨 오버핏 셔츠", "린넨 쿠션 커버", "와이드 코튼 팬츠", "옥스포드 버튼다운 셔츠", "캔버스 스니커즈", "코튼 에코백", "세라믹 머그 2P"),
                products(host, "listview_keyword"));
        assertFalse(shown(host, "img_common_loading"));
    }

    @Test
    public void heartsAreKeptByTheServerAndShownAgainOnEveryProductOfAListWhenBack() throws Exception {
        Host host = menu("search01", "btn_bottom_tab_search");
        // The first heart in collection 여름 린넨 belongs to product 1001, 린넨 오버핏 셔츠; it turns on both
        // on the server and on the cell.
        host.tap("여름 린넨");
        host.tap("view_product_cell_heart");
        assertTrue(kept(host, "search01", "1001"));
        assertTrue(hearted(host, "린넨 오버핏 셔츠"));

        // btn_menu and the search tab reach the search screen; the two backs below return to the
        // collection.
        host.tap("btn_menu");
        host.tap("btn_bottom_tab_search");
        search(host, "팬츠");
        assertEquals(asList("와이드 코튼 팬츠", "치노 팬츠"), products(host, "listview_search_keyword"));
        // The first 팬츠 result, 1002, is hearted here.
        host.tap("view_product_cell_heart");
        assertTrue(kept(host, "search01", "1002"));
        host.back();
        host.back();
        // the collection's third product, hearted on the search screen
        assertTrue(hearted(host, "와이드 코튼 팬츠"));

        // The collection's first heart is tapped again, and 1001 is then off on the server and on
        // the cell.
        host.tap("view_product_cell_heart");
        assertFalse(kept(host, "search01", "1001"));
        assertFalse(hearted(host, "린넨 오버핏 셔츠"));
    }

    @Test
    public void signedOutAHeartAsksToSignInAndBackTheResultsShowHeartsChangedElsewhere() throws Exception {
        Host host = menu(null, "btn_bottom_tab_search");
        search(host, "셔츠");
        // a heart put on on another screen, as SetHeartLoader records it for the others
        Shop29CMApplication.mapProductHearts.put("1023", true);
        host.tap("view_product_cell_heart");
        assertEquals("로그인", text(host, "tv_title"));
        host.back();
        // After sign-in is asked for and left with back, the results show 오가닉 티셔츠 hearted from the
        // map entry for 1023.
        assertTrue(hearted(host, "오가닉 티셔츠"));
    }
}
