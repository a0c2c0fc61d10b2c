/*
 * Checks the share screen two ways. A spread on the brand list opens ShareActivity in its common
 * form, and a spread on a linked brand page opens it with that page's title, message, image and
 * link. Each channel button is then checked by what it hands on: ShareDialog.shown,
 * KakaoLink.sent, PinItButton.pinned, or an outside intent read by lastOpened. LINK and MESSAGE
 * are the brand page's expected link and text, which several channels share.
 */
package com.norvatia.shop29cm.share;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.share.widget.ShareDialog;
import com.kakao.KakaoLink;
import com.norvatia.shop29cm.ShareActivity;
import com.norvatia.shop29cm.util.MenuManager.MenuType;
import com.norvatia.shop29cm.widget.TextImageView;
import com.pinterest.pinit.PinItButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.lastOpened;
import static com.norvatia.shop29cm.AppSteps.page;
import static com.norvatia.shop29cm.AppSteps.start;
import static com.norvatia.shop29cm.AppSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The share screen: the common form from a list's spread, a page's own share, and what each channel is handed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareTest {
    private static final String LINK = "http://www.shop.example/shop/brand.asp?idx=2";
    private static final String MESSAGE = "[누리 NURI] 오래 들수록 멋이 나는 가방을 만듭니다.";

    @Test
    public void spreadOnAListOpensTheCommonShareWithItsImageAndCloseBackOrBackgroundLeaveIt() throws Exception {
        Host host = start(null, null);
        host.step("btn_home_menu");
        host.step("tv_common_menu_brand");
        // A spread gesture on the list brings ShareActivity to the top, with the common title and
        // a loaded image.
        host.spread();
        assertTrue(host.top() instanceof ShareActivity);
        assertTrue(text(host, "tv_share_common_title").endsWith("친구들에게 공유해 주세요."));
        assertNotNull(((TextImageView) host.find("img_share_common")).getImageView().getDrawable());
        // the common share's app button opens the shared address in the app's web page
        host.step("btn_share_kakaotalk");
        // The app button's parameter is a web menu whose value1 is the shop's encoded home
        // address.
        assertTrue(KakaoLink.sent.contains("android:menu=web&value1=" + Uri.encode("http://www.shop.example/") + "&"));

        // Close, back and a tap on the background each leave the share screen and return to the
        // brand list.
        host.step("btn_close");
        assertEquals(MenuType.BRAND, page().menuType);
        host.spread();
        host.back();
        assertEquals(MenuType.BRAND, page().menuType);
        host.spread();
        host.step("view_shear_bg");
        assertFalse(host.top() instanceof ShareActivity);
    }

    @Test
    public void eachChannelIsHandedThePagesMessageAndLink() throws Exception {
        Host host = Steps.start("app29cm://link?menu=brand&value1=2");
        host.spread();
        assertEquals("BRAND", text(host, "tv_share_title"));
        assertEquals("누리 NURI", text(host, "tv_share_sub_title"));
        // The image address the test server gives for this name; every channel that takes an image
        // must be handed exactly this.
        String image = host.server.image("b2_600x400");

        host.step("btn_share_facebook");
        // The dialog gets the brand name as its title and the text after the bracketed name as its
        // description.
        assertEquals("누리 NURI", ShareDialog.shown.getContentTitle());
        assertEquals("오래 들수록 멋이 나는 가방을 만듭니다.", ShareDialog.shown.getContentDescription());
        assertEquals(image, ShareDialog.shown.getImageUrl().toString());
        assertEquals(LINK, ShareDialog.shown.getContentUrl().toString());

        host.step("btn_share_kakaotalk");
        // The KakaoLink text is checked line by line: the message, the image at 300x300, the link
        // given twice, and the app parameter naming brand 2.
        assertTrue(KakaoLink.sent.contains("text: " + MESSAGE + "\n"));
        assertTrue(KakaoLink.sent.contains("image: " + image + " 300x300\n"));
        assertTrue(KakaoLink.sent.contains("weblink: " + LINK + " " + LINK + "\n"));
        assertTrue(KakaoLink.sent.contains(" android:menu=brand&value1=2&"));
        // a second send is the same message, not one with each part twice
        String sent = KakaoLink.sent;
        host.step("btn_share_kakaotalk");
        assertEquals(sent, KakaoLink.sent);

        // More reveals the remaining channels; LINE, SMS and the plain send all carry the message
        // and the link on two lines.
        host.step("btn_share_more");
        host.step("btn_share_line");
        assertEquals("line://msg/text/" + Uri.encode(MESSAGE + "\n" + LINK), lastOpened(host).getDataString());
        host.step("btn_share_message");
        assertEquals("vnd.android-dir/mms-sms", lastOpened(host).getType());
        assertEquals(MESSAGE + "\n" + LINK, lastOpened(host).getStringExtra("sms_body"));
        host.step("btn_share_pinterest");
        assertEquals(image, PinItButton.pinned.imageUrl);
        assertEquals(LINK, PinItButton.pinned.url);
        assertEquals(MESSAGE, PinItButton.pinned.description);
        host.step("btn_share_share");
        assertEquals(Intent.ACTION_SEND, lastOpened(host).getAction());
        assertEquals(MESSAGE + "\n" + LINK, lastOpened(host).getStringExtra(Intent.EXTRA_TEXT));
        // Copying puts the bare link on the clipboard and shows a toast.
        host.step("btn_share_url");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("주소가 복사 되었습니다.", ShadowToast.getTextOfLatestToast());

        // mail: the image is downloaded, then attached; closing the screen deletes it
        host.step("btn_share_mail");
        // The mail intent arrives only after the image download, so the loop settles in 100 ms
        // steps, at most 50 times, until a message/rfc822 intent is the last one opened.
        for (int i = 0; i < 50 && !"message/rfc822".equals(lastOpened(host).getType()); i++) {
            host.settle(100);
        }
        Intent mail = lastOpened(host);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("누리 NURI", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("오래 들수록 멋이 나는 가방을 만듭니다.\n" + LINK, mail.getStringExtra(Intent.EXTRA_TEXT));
        // The attachment must decode as a bitmap, and its file must be gone once the screen
        // closes.
        File attached = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertNotNull(BitmapFactory.decodeFile(attached.getPath()));
        host.step("btn_close");
        assertFalse(attached.exists());

        // the app button's address, as KakaoTalk hands it back, opens the shared brand
        String param = KakaoLink.sent.replaceAll("(?s).* android:(\\S+) .*", "$1");
        host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("kakaoYOUR_KAKAO_APP_KEY://kakaolink?" + param)));
        assertEquals(MenuType.BRAND_DETAIL, page().menuType);
        assertEquals("2", page().bundle.getString("idx"));
    }
}
