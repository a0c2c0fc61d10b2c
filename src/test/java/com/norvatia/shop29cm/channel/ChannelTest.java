/*
 * Checks the channel screen opened from the side menu or a channel link: its series tabs, the
 * posts its list holds, paging and opening a post. start is shared with PostTest; posts reads post
 * names straight from the list adapter.
 */
package com.norvatia.shop29cm.channel;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.data.ChannelPost;
import com.norvatia.shop29cm.util.MenuManager.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A channel from the side menu or a link: its series tabs, its posts page by page, a post. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChannelTest {

    /** Starts the app from its launcher or an app link, closing the popups it shows (the first-user one only on a new install). */
    static Host start(String link) throws Exception {
        Host host = new Host().launch(link);
        // Bounded at two tries and stops as soon as no close button is found, so a missing popup
        // costs nothing.
        for (int i = 0; i < 2 && host.find("tv_common_popup_close") != null; i++) {
            host.step("tv_common_popup_close");
        }
        return host;
    }

    /** The posts the channel's list holds, in order. */
    private static List<String> posts(Host host) {
        // Reads the adapter rather than the visible children, so posts scrolled off screen count
        // too.
        ListView list = (ListView) host.find("channel_main_listview");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only ChannelPost items count; any other adapter item is skipped, so the sizes below
            // are posts alone.
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChannelPost) {
                names.add(((ChannelPost) item).channelInfo.postName);
            }
        }
        return names;
    }

    @Test
    public void channelFromTheMenuShowsItsSeriesTabsAndPostsAndOpensAPost() throws Exception {
        Host host = start(null);
        host.tap("btn_home_menu");
        host.tap("매거진");
        assertEquals(MenuType.CHANNEL, page().menuType);
        TabLayout tabs = (TabLayout) host.find("channel_main_tab_layout");
        assertEquals(4, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals("린넨을 고르는 세 가지 방법", posts(host).get(0));
        // texts() entries read "[id] text", so this checks a series title view shows 스타일.
        assertTrue(host.texts().contains("[channel_post_series_title] 스타일"));
        assertTrue(host.texts().contains("[channel_post_series_title] 리빙"));

        host.tap("여름 식탁");
        assertEquals(MenuType.POST, page().menuType);
        assertTrue(host.texts().contains("[post_cover_category_textview] 매거진.리빙"));
        assertTrue(host.texts().contains("[tv_title] 여름 식탁"));
    }

    @Test
    public void postsArePagedWhileTheLinkHeaderSaysNext() throws Exception {
        Host host = start(null);
        host.tap("btn_home_menu");
        host.tap("매거진");
        // The first page brings 20 posts, and the loading view stays visible while more follow.
        assertEquals(20, posts(host).size());
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.img_common_loading).getVisibility());

        host.step("scroll:channel_main_listview");
        // Scrolling to the end loads one more post, 21 in all; the loading view then hides, and a
        // further scroll adds nothing.
        assertEquals(21, posts(host).size());
        assertEquals("다이어리 고르는 법", posts(host).get(20));
        assertEquals(View.GONE, host.top().findViewById(R.id.img_common_loading).getVisibility());
        host.step("scroll:channel_main_listview");
        assertEquals(21, posts(host).size());
    }

    @Test
    public void channelLinkOpensTheChannelOnItsSeriesAndTabsSwitchTheSeries() throws Exception {
        // The link's value2=22 ends up as tab index 2 selected, with only that series' two posts
        // listed.
        Host host = start("app29cm://link?menu=channel&value1=2&value2=22");
        assertEquals(MenuType.CHANNEL, page().menuType);
        assertTrue(host.texts().contains("[tv_title] 인터뷰"));
        TabLayout tabs = (TabLayout) host.find("channel_main_tab_layout");
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals("[작업실 구경, 도자기 공방의 하루]", posts(host).toString());

        host.tap("만드는 사람");
        // Switching tabs reloads the list with that series' posts; 전체 lists all four of the
        // channel's posts.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("[가방을 만드는 사람들, 문구를 만드는 이유]", posts(host).toString());
        host.tap("전체");
        assertEquals("[가방을 만드는 사람들, 작업실 구경, 도자기 공방의 하루, 문구를 만드는 이유]", posts(host).toString());
    }
}
