/*
 * Checks how addresses given from outside are routed to screens. Steps.start is given a link at
 * launch, start(null, null) launches plainly, and open() hands the running app an ACTION_VIEW
 * intent. page() then gives the current screen's menu type and bundle, whose arguments the
 * assertions read. Addresses the app does not show itself are checked through lastOpened, the last
 * intent sent outside.
 */
package com.norvatia.shop29cm.share;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.norvatia.shop29cm.activity.channel.ChannelInfo;
import com.norvatia.shop29cm.util.MenuManager.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.lastOpened;
import static com.norvatia.shop29cm.AppSteps.page;
import static com.norvatia.shop29cm.AppSteps.start;
import static com.norvatia.shop29cm.AppSteps.text;
import static org.junit.Assert.assertEquals;

/** Addresses opened from outside: an app link or a shop web address, at the start or while the app runs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLinkTest {

    private static void open(Host host, String address) {
        // Builds the ACTION_VIEW intent an outside app would send and delivers it to the running
        // host.
        host.open(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
    }

    @Test
    public void linkGivenAtTheStartOrWhileRunningOpensTheScreenItNames() throws Exception {
        // The app link names the brand menu with value1 as its id; brand 2's title is checked.
        Host host = Steps.start("app29cm://link?menu=brand&value1=2");
        assertEquals(MenuType.BRAND_DETAIL, page().menuType);
        assertEquals("누리", text(host, "tv_title"));

        // Back from the linked brand lands on home, so the linked screen opens on top of home.
        host.back();
        assertEquals(MenuType.HOME, page().menuType);
        // A shop web address with idx opens the same brand screen, here for brand 3.
        open(host, "http://www.shop.example/shop/brandshop.asp?idx=3");
        assertEquals(MenuType.BRAND_DETAIL, page().menuType);
        assertEquals("다온", text(host, "tv_title"));
    }

    @Test
    public void eachMenuAndWebAddressRoutesToItsScreen() throws Exception {
        Host host = start(null, null);
        open(host, "app29cm://link?menu=brandlist");
        assertEquals(MenuType.BRAND, page().menuType);
        open(host, "app29cm://link?menu=keyword&value1=2");
        assertEquals(MenuType.KEYWORD, page().menuType);
        // value1 becomes the keyword screen's idx argument, kept as a string.
        assertEquals("2", page().bundle.getString("idx"));
        // The nested address is percent-encoded so that its own query stays inside value1; it
        // reaches the link screen decoded, as url.
        open(host, "app29cm://link?menu=web&value1=" + Uri.encode("http://www.shop.example/notice.asp?idx=1"));
        assertEquals(MenuType.LINK, page().menuType);
        assertEquals("http://www.shop.example/notice.asp?idx=1", page().bundle.getString("url"));
        open(host, "app29cm://link?menu=login");
        assertEquals(MenuType.SIGN_IN, page().menuType);
        assertEquals(2, page().bundle.getInt("login_type"));
        open(host, "app29cm://link?noti=pushsetting");
        assertEquals(MenuType.SETTING, page().menuType);

        // Web paths map by page: the product detail's idx becomes product_idx, the event's eC
        // becomes idx, and a channel post over http or https becomes the postId of a ChannelInfo.
        open(host, "http://www.shop.example/shop/shop_detail.asp?idx=1004");
        assertEquals(MenuType.PRODUCT, page().menuType);
        assertEquals("1004", page().bundle.getString("product_idx"));
        open(host, "https://www.shop.example/event/event.asp?eC=7");
        assertEquals(MenuType.EVENT_DETAIL, page().menuType);
        assertEquals("7", page().bundle.getString("idx"));
        open(host, "http://channel.shop.example/posts/42");
        assertEquals(MenuType.POST, page().menuType);
        assertEquals("42", ((ChannelInfo) page().bundle.getParcelable("channelInfo.bundle")).postId);
        open(host, "https://channel.shop.example/posts/43");
        assertEquals("43", ((ChannelInfo) page().bundle.getParcelable("channelInfo.bundle")).postId);

        // what the app does not show itself opens outside it: other web pages (marked as the app's), the device's settings
        open(host, "http://www.shop.example/story.asp");
        // A shop page outside those paths opens outside with device=android appended. openurl
        // addresses, given by menu with value1 or by noti with nvalue1, open unchanged.
        assertEquals("http://www.shop.example/story.asp?device=android", lastOpened(host).getDataString());
        open(host, "app29cm://link?menu=openurl&value1=" + Uri.encode("http://www.garam.example/?a=1&b=2"));
        assertEquals("http://www.garam.example/?a=1&b=2", lastOpened(host).getDataString());
        open(host, "app29cm://link?noti=openurl&nvalue1=" + Uri.encode("http://www.nuri.example/"));
        assertEquals("http://www.nuri.example/", lastOpened(host).getDataString());
        open(host, "app29cm://link?noti=devicesetting");
        // devicesetting opens the app-details settings for this package.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, lastOpened(host).getAction());
        assertEquals("package:com.norvatia.shop29cm", lastOpened(host).getDataString());
    }
}
