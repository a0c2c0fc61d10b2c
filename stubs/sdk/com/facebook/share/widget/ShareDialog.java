package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog: not served here; show opens nothing and only keeps
 * the content it was handed in {@link #shown}, so a test can see what would have been shared.
 */
public final class ShareDialog {

    /** The content the last show was handed. */
    public static ShareLinkContent shown;

    /**
     * The SDK also has NATIVE, WEB and FEED modes.
     */
    public enum Mode {
        AUTOMATIC
    }

    public ShareDialog(Activity activity) {
    }

    public void show(ShareLinkContent content, Mode mode) {
        shown = content;
    }
}
