/*
 * Delivers push payloads, written as URL-encoded queries, through Host.push, and checks the
 * results through Robolectric's notification shadow. A readable msg gives one notification. Its
 * tap intent carries the menu and value as an app link, which is then opened like any outside
 * address. Payloads with no usable text, or of the error and deleted types, give none, and the
 * latest wake lock must not be held afterwards.
 */
package com.norvatia.shop29cm.share;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.norvatia.shop29cm.util.MenuManager.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

import java.net.URLEncoder;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.page;
import static com.norvatia.shop29cm.AppSteps.start;
import static com.norvatia.shop29cm.AppSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, delivered as the push service does: to the receiver, on to the service, to a notification and its tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushTest {

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushPostsItsMessageAndTheTapOpensTheLinkedScreen() throws Exception {
        Host host = start(null, null);
        // The message is URL-encoded as UTF-8 so its text arrives intact. It is read from
        // notification id 1 as both the text and the big text, and the notification cancels itself
        // when tapped.
        host.push("msg=" + URLEncoder.encode("누리의 가을 신상품이 도착했습니다", "UTF-8") + "&menu=brand&value1=2");
        Notification n = shadowOf(notifications()).getNotification(1);
        assertEquals("누리의 가을 신상품이 도착했습니다", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("누리의 가을 신상품이 도착했습니다", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // The content PendingIntent's saved intent holds the app link rebuilt from menu and
        // value1, without msg.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("app29cm://link?menu=brand&value1=2", tap.getDataString());
        host.open(tap);
        assertEquals(MenuType.BRAND_DETAIL, page().menuType);
        assertEquals("누리", text(host, "tv_title"));
    }

    @Test
    public void pushWithoutReadableTextOrOfAnotherTypePostsNothingAndReleasesItsWakeLock() throws Exception {
        Host host = start(null, null);
        // No msg, an empty msg, a msg with an incomplete percent escape, and two non-message
        // types: none of them may post, and none may leave the wake lock held.
        host.push("menu=brand&value1=2");
        host.push("msg=");
        host.push("msg=%E0%A4%A");
        host.push("msg=hello&message_type=send_error");
        host.push("msg=hello&message_type=deleted_messages");
        assertEquals(0, shadowOf(notifications()).size());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
