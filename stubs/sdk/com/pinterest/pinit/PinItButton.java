package com.pinterest.pinit;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Pinterest SDK's PinItButton: not served here; a view that keeps the pin's
 * values, and whose performClick pins nothing but keeps the button in {@link #pinned}, so a test
 * can see what would have been pinned.
 */
public class PinItButton extends View {

    /** The button last clicked. */
    public static PinItButton pinned;

    public String imageUrl;
    public String url;
    public String description;

    public PinItButton(Context context) {
        super(context);
    }

    public static void setPartnerId(String partnerId) {
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean performClick() {
        pinned = this;
        return super.performClick();
    }
}
