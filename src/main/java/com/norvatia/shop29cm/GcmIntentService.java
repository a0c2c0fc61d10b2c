/*
 * Handles a push intent handed over by GcmBroadcastReceiver. It reads a URL-decoded message, an
 * optional menu/value1/value2 link and an optional sound name from the extras, and for an ordinary
 * message type waits and then posts a notification; send-error and deleted types post nothing.
 * sendNotification builds a notification whose tap opens the Link's URI with ACTION_VIEW.
 * onHandleIntent ends by completing the wakeful intent.
 */
package com.norvatia.shop29cm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norvatia.shop29cm.data.Link;
import com.norvatia.shop29cm.util.Util;

import java.net.URLDecoder;

public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging
                .getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {
            String msg = "";
            String sound = "default";

            Link pushLink = new Link();
            try {
                // The message arrives URL-encoded and is decoded as UTF-8; any exception in this
                // block is swallowed and leaves the remaining fields at their defaults.
                msg = URLDecoder.decode(extras.getString("msg"), "UTF-8");
                // Link fields are set only when a menu extra is present; otherwise the Link keeps
                // its constructor defaults.
                if (extras.getString("menu") != null) {
                    pushLink.menu = extras.getString("menu");
                    pushLink.value1 = extras.getString("value1");
                    pushLink.value2 = extras.getString("value2");
                }

                if (extras.getString("sound") != null) {
                    sound = extras.getString("sound");
                }
            }catch (Exception e) {
            }

            if (!Util.isNull(msg)) {
                // Only MESSAGE_TYPE_MESSAGE leads to a notification; the other two types fall
                // through to the wakeful completion.
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                        .equals(messageType)) {
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                        .equals(messageType)) {
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                        .equals(messageType)) {

                    // Sleeps five times for five seconds each, about 25 seconds in all, before
                    // posting; an interrupt ends only the current wait.
                    for(int nCnt=0; nCnt<5; nCnt++) {
                        try {
                            Thread.sleep(5*1000);
                        } catch (InterruptedException e) {
                            continue;
                        }
                    }

                    sendNotification(msg, pushLink, sound);
                }
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg, Link link, String sound) {
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping fires ACTION_VIEW on the link's URI through a PendingIntent with request code 0
        // and no flags.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUri()));

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

        try {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    this).setSmallIcon(R.drawable.ic_noti).setTicker(msg)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                    .setContentTitle("29CM").setContentText(msg)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setAutoCancel(true);

            // "default" uses the system sound and vibration; any other value plays a bundled
            // resource sound with vibration pattern 0 ms delay then 2000 ms on.
            if (sound.equals("default")) {
                mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            } else {
                mBuilder.setSound(Uri.parse(
                        "android.resource://" + getApplicationContext().getPackageName() + "/2131099649"));
                mBuilder.setVibrate(new long[] {0,2000});
            }

            mBuilder.setContentIntent(contentIntent);
            // The fixed NOTIFICATION_ID means each new push replaces the previous notification.
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        } catch (Exception e) {

        }
    }
}
