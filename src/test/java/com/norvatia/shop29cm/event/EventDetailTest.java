/*
 * Tests the event detail screen: its info header, gallery and content rows, products paged two to
 * a row, brand links, hearts for members and guests, movie links, sharing and a missing event.
 * assertOpenedAndBack checks where a tap led and returns to the detail, so one test can follow
 * several links in turn; productRows counts product rows from the adapter itself.
 */
package com.norvatia.shop29cm.event;

import android.view.View;
import android.widget.ExpandableListView;

import com.norvatia.shop29cm.EventDetailAdapter;
import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.ShareActivity;
import com.norvatia.shop29cm.data.Share;
import com.norvatia.shop29cm.util.MenuManager.MenuType;
import com.norvatia.shop29cm.widget.TextImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.alert;
import static com.norvatia.shop29cm.AppSteps.click;
import static com.norvatia.shop29cm.AppSteps.page;
import static com.norvatia.shop29cm.AppSteps.screen;
import static com.norvatia.shop29cm.AppSteps.start;
import static com.norvatia.shop29cm.AppSteps.text;
import static com.norvatia.shop29cm.event.EventScreens.event;
import static com.norvatia.shop29cm.AppSteps.heart;
import static com.norvatia.shop29cm.AppSteps.lastOpened;
import static com.norvatia.shop29cm.event.EventScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** An event's detail: its info, gallery and contents, its products paged, its brand, hearts, movies and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EventDetailTest {
    private static final String LIST = "listview_event_detail";

    /** Asserts the screen {@code type} opened for {@code key} {@code value}, and leaves it (closing an alert it shows). */
    private static void assertOpenedAndBack(Host host, MenuType type, String key, String value) {
        assertEquals(type, screen());
        assertEquals(value, page().bundle.getString(key));
        if (host.find("button1") != null) {
            host.tap("button1");
        }
        host.back();
    }

    private static int productRows(Host host) {
        // Counts the adapter's product list, not views, so rows off screen count too; the list's
        // adapter must be an EventDetailAdapter.
        return ((EventDetailAdapter) ((ExpandableListView) host.find(LIST)).getExpandableListAdapter()).getProductAll().size();
    }

    @Test
    public void theDetailShowsItsInfoGalleryAndContentsWhichOpenWhatTheyShow() throws Exception {
        Host host = event(null, "여름 린넨 기획전");
        assertEquals("여름 린넨 기획전", text(host, "tv_title"));
        assertEquals("D-day", text(host, "tv_item_event_info_dday"));
        assertEquals("시원한 린넨 셔츠와 소품을 모았습니다.\n한마디를 남겨 주세요.", text(host, "tv_item_event_info_desc"));
        assertTrue(host.find("slide_item_event_info").isShown());
        assertNotNull(host.find("여름 셔츠"));
        // A long tap on the title shows the full title as a toast.
        host.longTap("tv_title");
        assertEquals("여름 린넨 기획전", ShadowToast.getTextOfLatestToast());
        // The info image opens brand 1.
        host.tap("img_item_event_info");
        assertOpenedAndBack(host, MenuType.BRAND_DETAIL, "idx", "1");

        // The content row 린넨 이야기 carries its image text, and its image opens product 1002.
        View basic = row(host, LIST, "린넨 이야기");
        assertEquals("가볍고 시원한 소재", text(basic, R.id.tv_product_description_image_text));
        click(host, basic.findViewById(R.id.img_product_description_image));
        assertOpenedAndBack(host, MenuType.PRODUCT, "product_idx", "1002");
        assertEquals("구매하신 분께 린넨 손수건을 드립니다.", text(row(host, LIST, "사은품"), R.id.tv_product_description_gift_text));

        // a movie row shows the movie's image and opens the player
        TextImageView movie = row(host, LIST, v -> v.getId() == R.layout.view_item_controllmovie).findViewById(R.id.view_text_image);
        // The movie row is picked by comparing each view's id with the movie row layout's resource
        // id; its image address must equal the stub server's address for that image name.
        assertEquals(host.server.image("event501movie_640x360"), movie.mImageURL);
        click(host, movie);
        assertEquals("https://www.youtube.com/watch?v=event501", lastOpened(host).getDataString());

        click(host, row(host, LIST, "린넨 관리법"));
        assertOpenedAndBack(host, MenuType.PRODUCT, "product_idx", "1003");
    }

    @Test
    public void theProductsComeTwoToARowPagedToTheLastAndTheBrandPartOpensTheBrand() throws Exception {
        Host host = event(null, "여름 린넨 기획전");
        // four products on the first page; at the end the next pages follow up to the last
        assertEquals(2, productRows(host));
        // Four products fill two rows; each scroll to the end loads a further page until five
        // rows, and no loading view is left after the last.
        host.scroll(LIST);
        assertTrue(productRows(host) > 2);
        host.scroll(LIST);
        assertEquals(5, productRows(host));
        assertNull(host.find("img_common_loading"));

        host.tap("세라믹 머그 2P");
        assertOpenedAndBack(host, MenuType.PRODUCT, "product_idx", "1013");
        // row is called first to bring GARAM into view so the tap can find it.
        row(host, LIST, "GARAM");
        host.tap("GARAM");
        assertOpenedAndBack(host, MenuType.BRAND_DETAIL, "idx", "1");
    }

    @Test
    public void aMemberHeartsAProductAndAHeartGivenOnTheBrandPageShowsOnReturn() throws Exception {
        Host host = event("event04", "스니커즈 주간");
        // The server's product heart set for event04, read after each tap to see the app's change.
        Set<String> hearts = host.server.store.hearts(host.server.store.productHearts, "event04");
        row(host, LIST, "러닝 스니커즈");
        View heart = heart(host, "러닝 스니커즈");
        // Each tap toggles both the button's selected state and 1012 in the server set.
        click(host, heart);
        assertTrue(heart.isSelected());
        assertTrue(hearts.contains("1012"));
        click(host, heart);
        assertFalse(heart.isSelected());
        assertFalse(hearts.contains("1012"));

        // a vimeo movie opens its player's address
        click(host, row(host, LIST, v -> v.getId() == R.layout.view_item_controllmovie).findViewById(R.id.view_text_image));
        assertEquals("http://player.vimeo.com/video/502", lastOpened(host).getDataString());

        row(host, LIST, "MARU");
        host.tap("MARU");
        // 캔버스 스니커즈 is hearted on the brand page, and after back the detail's cell must show that
        // heart selected.
        assertEquals(MenuType.BRAND_DETAIL, screen());
        click(host, heart(host, "캔버스 스니커즈"));
        host.back();
        row(host, LIST, "캔버스 스니커즈");
        assertTrue(heart(host, "캔버스 스니커즈").isSelected());
    }

    @Test
    public void aGuestsHeartAsksToSignIn() throws Exception {
        Host host = event(null, "주방 도구 모음");
        row(host, LIST, "세라믹 머그 2P");
        click(host, heart(host, "세라믹 머그 2P"));
        // Without a member the heart opens sign-in with login_type 0 instead of hearting.
        assertEquals(MenuType.SIGN_IN, screen());
        assertEquals(0, page().bundle.getInt("login_type"));
    }

    @Test
    public void spreadingSharesTheEvent() throws Exception {
        Host host = event(null, "여름 린넨 기획전");
        // host.spread() opens ShareActivity here; its intent carries the title EVENT and a Share
        // whose contents link names menu event, value 501.
        host.spread();
        assertTrue(host.top() instanceof ShareActivity);
        assertEquals("EVENT", host.top().getIntent().getStringExtra("title"));
        Share share = host.top().getIntent().getParcelableExtra("share");
        assertEquals("여름 린넨 기획전", share.title);
        assertEquals("event", share.contentsLink.menu);
        assertEquals("501", share.contentsLink.value1);
    }

    @Test
    public void aMissingEventShowsTheServersText() throws Exception {
        // Event 599 is unknown to the server, and the alert shows the text the server sent back.
        Host host = start(null, "app29cm://link?menu=event&value1=599");
        assertEquals("이벤트를 찾을 수 없습니다.", alert(host));
    }
}
