/*
 * These Robolectric tests drive the app through a Host helper that taps views by text or id,
 * steps, settles and reads the screen's texts, then check the current page's menu type and bundle.
 * Each test starts the app through ChannelTest.start, either with no link or with an app link to a
 * post. The tests cover what a post screen opens, how its lists page, how its goods panel and
 * share behave, and how it handles a post the server lacks. backToThePost returns to the post
 * between navigations so the next tap finds the post's views.
 */
package com.norvatia.shop29cm.channel;

import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.norvatia.shop29cm.MainActivity;
import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.ShareActivity;
import com.norvatia.shop29cm.activity.post.PostLinkView;
import com.norvatia.shop29cm.activity.post.model.PostContent;
import com.norvatia.shop29cm.data.Link;
import com.norvatia.shop29cm.data.Share;
import com.norvatia.shop29cm.util.MenuManager.MenuType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.lastOpened;
import static com.norvatia.shop29cm.AppSteps.page;
import static com.norvatia.shop29cm.channel.ChannelTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A post: its cover and rows, their videos, products and links, related posts, the goods panel, the share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PostTest {

    /**
     * Reads a view's visibility by id in the top activity, such as the loading spinner or the
     * goods panel.
     */
    private static int visibility(Host host, int id) {
        return host.top().findViewById(id).getVisibility();
    }

    /** Back until the post shows again, closing an alert the screen left shows first. */
    private static void backToThePost(Host host) {
        // Takes at most four steps, stopping once the page is the post again. Each step taps
        // "button1" (the id Android gives a dialog's positive button) if an alert is showing,
        // otherwise it presses back.
        for (int i = 0; i < 4 && page().menuType != MenuType.POST; i++) {
            host.step(host.find("button1") != null ? "button1" : "back");
        }
        // Fails here if four steps did not reach the post, so later taps never run on another
        // screen.
        assertEquals(MenuType.POST, page().menuType);
    }

    @Test
    public void postFromAHomeCellPlaysItsVideosAndOpensItsProductAndLinks() throws Exception {
        Host host = start(null);
        host.tap("린넨을 고르는 세 가지 방법");
        assertEquals(MenuType.POST, page().menuType);
        assertTrue(host.texts().contains("[post_cover_name_textview] 린넨을 고르는 세 가지 방법"));
        assertTrue(host.texts().contains("[btn_post_see_products] 관련 상품 보기 (8)"));

        // The cover icon and a row's title each open their own video as an outside intent, whose
        // data string lastOpened returns.
        host.tap("post_cover_video_icon");
        assertEquals("https://www.youtube.com/watch?v=linen101", lastOpened(host).getDataString());
        host.tap("첫째, 무게");
        assertEquals("https://www.youtube.com/watch?v=linen102", lastOpened(host).getDataString());

        // The red dot on a row opens that row's product, 1001.
        host.tap("view_post_reddot_viewgroup");
        assertEquals(MenuType.PRODUCT, page().menuType);
        assertEquals("1001", page().bundle.getString("product_idx"));
        backToThePost(host);

        host.tap("가람 브랜드 보기");
        assertEquals(MenuType.BRAND_DETAIL, page().menuType);
        assertEquals("1", page().bundle.getString("idx"));
        backToThePost(host);
        host.tap("린넨 관리법 더 읽기");
        assertEquals(MenuType.LINK, page().menuType);
        assertEquals("http://www.shop.example/story/linen", page().bundle.getString("url"));
    }

    @Test
    public void relatedPostsArePagedToTheLastAndOpenTheirPost() throws Exception {
        Host host = start("app29cm://link?menu=post&value3=101");
        ListView list = (ListView) host.find("common_post_listview");
        // Scrolls up to ten times while the spinner shows; each scroll to the end can load the
        // next page of related posts.
        for (int i = 0; i < 10 && visibility(host, R.id.img_common_loading) == View.VISIBLE; i++) {
            host.step("scroll:common_post_listview");
        }
        // Passes the screen texts as the message, so a failure shows what was on screen.
        assertEquals(host.texts(), View.GONE, visibility(host, R.id.img_common_loading));
        // One more scroll after the last page checks that the row count no longer grows.
        host.step("scroll:common_post_listview");
        // 5 content rows and the channel's 20 other posts two to a row, with the header and footer
        assertEquals(5 + 10 + 2, list.getAdapter().getCount());

        host.tap("다이어리 고르는 법");
        assertEquals(MenuType.POST, page().menuType);
        assertTrue(host.texts().contains("[tv_title] 다이어리 고르는 법"));
        // This post has no related products, so its goods button leaves the panel hidden.
        host.tap("관련 상품 보기 (0)");
        assertEquals(View.GONE, visibility(host, R.id.post_related_product_list_area));
    }

    @Test
    public void goodsPanelIsPagedOpensAProductAndBackClosesItFirst() throws Exception {
        Host host = start("app29cm://link?menu=post&value3=101");
        host.tap("관련 상품 보기 (8)");
        assertEquals(View.VISIBLE, visibility(host, R.id.post_related_product_list_area));
        ListView goods = (ListView) host.find("post_related_product_list");
        // The panel's first page gives 3 adapter rows; one scroll to the end adds a fourth.
        assertEquals(3, goods.getAdapter().getCount());
        host.step("scroll:post_related_product_list");
        assertEquals(4, goods.getAdapter().getCount());

        // With the panel open, back closes the panel and stays on the post.
        host.back();
        assertEquals(View.GONE, visibility(host, R.id.post_related_product_list_area));
        assertEquals(MenuType.POST, page().menuType);

        host.tap("관련 상품 보기 (8)");
        host.tap("린넨 쿠션 커버");
        assertEquals(MenuType.PRODUCT, page().menuType);
        assertEquals("1016", page().bundle.getString("product_idx"));
    }

    @Test
    public void shareOpensTheShareScreenWithThePostsShare() throws Exception {
        Host host = start(null);
        new Link(Uri.parse("app29cm://link?menu=post&value3=102")).showLink((MainActivity) host.top());
        // Settling only 100 ms leaves the post's data not yet loaded.
        host.settle(100);
        // tapped before the post has come, the share button opens nothing yet
        host.find("btn_product_item_share").performClick();
        assertEquals(MenuType.POST, page().menuType);
        // 1500 ms is long enough for the post to load, so the share button now opens
        // ShareActivity.
        host.settle(1500);
        host.tap("btn_product_item_share");
        ShareActivity share = (ShareActivity) host.top();
        // The share screen gets type 1 and the post's Share, with its title and channel link.
        assertEquals(1, share.getIntent().getIntExtra("type", 0));
        Share given = share.getIntent().getParcelableExtra("share");
        assertEquals("가방을 만드는 사람들", given.title);
        assertEquals("http://channel.shop.example/posts/102", given.link);
        assertTrue(host.texts().contains("가방을 만드는 사람들"));
    }

    @Test
    public void aLinkRowReusedForARowWithoutALinkOpensNothing() throws Exception {
        Host host = start("app29cm://link?menu=post&value3=101");
        // Updating one row twice at position 0 mimics a recycled row: first with a brand app link,
        // then with a title only. Clicking it must not open the brand left over from the first
        // content.
        PostLinkView row = new PostLinkView(host.top());
        row.update(new PostContent(new JSONObject("{'link': {'appLink': {'menu': 'brand', 'value1': '1'}}}")), 0);
        row.update(new PostContent(new JSONObject("{'link': {'title': {'text': '더 읽기'}}}")), 0);
        row.performClick();
        host.settle(100);
        assertEquals(MenuType.POST, page().menuType);
    }

    @Test
    public void aPostTheServerLacksShowsTheServerErrorAlert() throws Exception {
        // Post 999 is one the server lacks, so the post screen stays and shows the load error
        // alert.
        Host host = start("app29cm://link?menu=post&value3=999");
        assertEquals(MenuType.POST, page().menuType);
        assertTrue(host.texts().contains("[message] 정보를 불러오지 못했습니다."));
    }
}
