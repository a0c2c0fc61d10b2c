package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/**
 * Stand-in for the Google Play services SDK's GoogleCloudMessaging: not served here; register
 * contacts no server and returns a local id, and getMessageType reads the intent as the real one.
 */
public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /**
     * A new object on each call; the SDK returns one shared instance.
     */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * "local-" followed by the package name and the first sender id, the same on every call.
     */
    public String register(String... senderIds) throws IOException {
        return "local-" + context.getPackageName() + "-" + senderIds[0];
    }

    /**
     * The "message_type" extra; a plain message has none and gives MESSAGE_TYPE_MESSAGE.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
