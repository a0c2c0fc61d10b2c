package com.pinterest.pinit;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Pinterest SDK's PinItButton: not served here; a view that keeps nothing, so
 * performClick pins nothing.
 */
public class PinItButton extends View {

    public PinItButton(Context context) {
        super(context);
    }

    public static void setPartnerId(String partnerId) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
    }

    public void setDescription(String description) {
    }
}
