/*
 * Shows one server image from the Popup extra, with an optional close button placed a given
 * distance below its top. The launcher passes all three values as intent extras, which onCreate
 * reads once. Back does nothing, so the only way out is the button: it plays the closing
 * animation, waits, then finishes this activity and, if it exists, the main activity.
 */
package com.norvatia.shop29cm;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.igaworks.IgawCommon;
import com.norvatia.shop29cm.activity.common.BaseActivity;
import com.norvatia.shop29cm.data.Popup;
import com.norvatia.shop29cm.util.DisplayUtils;
import com.norvatia.shop29cm.widget.TextImageView;

/**
 * Full-screen "closed" notice (one server image). Like the maintenance notice, its close button,
 * shown only when the server asks for it, closes both this popup and the main activity.
 */
public class ClosedPopupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys. INTENT_POPUP must hold a Popup with at least one image, because onCreate reads
     * index 0 of its image arrays.
     */
    public static final String INTENT_POPUP = "popup";
    public static final String INTENT_SHOW_BUTTON = "show_button";
    public static final String INTENT_BUTTON_TOP_MARGIN = "button_top_margin";

    private RelativeLayout viewPopup;
    private ImageButton btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.activity_fade_in, 0);
        setContentView(R.layout.activity_closed_popup);

        // When the other two extras are missing, the button stays hidden and its margin is 0.
        Popup popup = getIntent().getParcelableExtra(INTENT_POPUP);
        boolean isShowButton = getIntent().getBooleanExtra(INTENT_SHOW_BUTTON, false);
        int buttonTopMargin = getIntent().getIntExtra(INTENT_BUTTON_TOP_MARGIN, 0);

        viewPopup = (RelativeLayout) findViewById(R.id.view_closed_popup);
        TextImageView imgClosed = (TextImageView) findViewById(R.id.img_closed_popup);
        btnClose = (ImageButton) findViewById(R.id.btn_closed_popup_close);

        // Only a positive height replaces the height from the layout; 0 keeps the XML value.
        if (popup.imageHeights[0] > 0) {
            imgClosed.getLayoutParams().height = popup.imageHeights[0];
        }
        imgClosed.setImage(popup.imageURLs[0], popup.imageHeights[0]);

        // The button hangs from the top of the image, lowered by the server's margin (in dp).
        ((RelativeLayout.LayoutParams) btnClose.getLayoutParams()).topMargin = DisplayUtils.toPixel(buttonTopMargin);
        btnClose.setVisibility(isShowButton ? View.VISIBLE : View.GONE);

        btnClose.setOnClickListener(this);
        // The opening animation runs on the popup container; the fade-in for the activity itself
        // is set by the transition above.
        viewPopup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_popup_on));
    }

    /**
     * Back is swallowed so the notice cannot be dismissed without the close button.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Every path that finishes this activity, including the delayed one in onClick, gets the
     * fade-out transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_fade_out);
    }

    @Override
    public void onClick(View v) {

        // Only the close button is registered with this listener.
        if (btnClose == v) {
            viewPopup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_popup_off));
            // Waits 300 ms so the closing popup animation can play before the activity finishes.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish();

                    // Any exception thrown while finishing the main activity is swallowed, so this
                    // popup still closes.
                    try {
                        // The shop is closed, so the app is left as well.
                        if (MainActivity.mainActivity != null)
                            MainActivity.mainActivity.finish();
                    } catch (Exception e) {
                    }
                }
            }, 300);
        }
    }

    /**
     * Starts the analytics session on each resume; onPause ends it, so the two calls always come
     * in pairs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IgawCommon.startSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IgawCommon.endSession();
    }
}
