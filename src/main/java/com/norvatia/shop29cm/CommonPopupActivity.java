/*
 * Builds a stacked column of server images from the Popup extra over a tinted background, each
 * tagged with its Link. Every way out goes through close, which sets RESULT_OK, adds the tapped
 * link if there is one, plays the closing animation and finishes after a delay. The "never" choice
 * is stored per popup type: for the first-user popup a flag is turned off, and for a common popup
 * the popup's idx is saved.
 */
package com.norvatia.shop29cm;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.IgawCommon;
import com.norvatia.shop29cm.activity.common.BaseActivity;
import com.norvatia.shop29cm.data.Link;
import com.norvatia.shop29cm.data.Popup;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.widget.TextImageView;

/**
 * Image popup shown over the main screen at start. A tap on an image returns its link (result
 * extra "link") to MainActivity; "don't show again" stores the choice MainActivity checks before
 * showing the popup of the same type.
 */
public class CommonPopupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its constant names are passed as strings in the INTENT_TYPE extra.
     */
    public enum PopupType {
        FIRST_USER,
        COMMON
    }

    public static final String INTENT_TYPE = "type";
    public static final String INTENT_POPUP = "popup";
    public static final String INTENT_LINK = "link";

    private PopupType mType;
    private Popup mPopup;
    private View viewPopup;
    private TextView tvNever;
    private TextView tvClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same transitions as MaintenancePopupActivity: fade in here, fade out in finish().
        overridePendingTransition(R.anim.activity_fade_in, 0);
        setContentView(R.layout.activity_common_popup);

        // The extra must be the exact name of a constant: valueOf throws IllegalArgumentException
        // for any other string and NullPointerException when it is absent.
        mType = PopupType.valueOf(getIntent().getStringExtra(INTENT_TYPE));
        mPopup = getIntent().getParcelableExtra(INTENT_POPUP);

        View viewBg = findViewById(R.id.view_common_popup_bg);
        viewPopup = findViewById(R.id.view_common_popup);
        LinearLayout viewImages = (LinearLayout) findViewById(R.id.view_common_popup_images);
        tvNever = (TextView) findViewById(R.id.tv_common_popup_never);
        tvClose = (TextView) findViewById(R.id.tv_common_popup_close);

        Typeface medium = AssetTypeface.getInit().getTypeface(this, AssetTypeface.FONT_NEO_SANS_KR_MEDIUM);
        tvNever.setTypeface(medium);
        tvClose.setTypeface(medium);

        // The popup colour is dimmed behind the images; alpha is a percentage (0 to 100).
        viewBg.setBackgroundColor(Color.argb(mPopup.alpha * 255 / 100, Color.red(mPopup.color), Color.green(mPopup.color), Color.blue(mPopup.color)));

        // One full-width image per list item, stacked in list order, each on its own colour.
        for (int i = 0; i < mPopup.imageURLs.length; i++) {
            TextImageView imgItem = new TextImageView(this);
            // A height of 0 or less becomes WRAP_CONTENT.
            int height = mPopup.imageHeights[i] > 0 ? mPopup.imageHeights[i] : ViewGroup.LayoutParams.WRAP_CONTENT;
            imgItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            imgItem.setBackgroundColor(mPopup.colors[i]);
            // The tag carries the Link that onClick reads back when this image is tapped.
            imgItem.setTag(mPopup.links[i]);
            imgItem.setOnClickListener(this);
            viewImages.addView(imgItem);
            imgItem.setImage(mPopup.imageURLs[i], mPopup.imageHeights[i]);
        }

        tvNever.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        viewPopup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_popup_on));
    }

    @Override
    public void onClick(View v) {
        if (tvClose == v) {
            close(null);
        } else if (tvNever == v) {
            // The first-user popup is turned off for good; a common popup only until its idx
            // changes.
            if (mType == PopupType.FIRST_USER) {
                UserSetting.setUserSetting(this, UserSetting.PREF_TAG_NEW_USER_POPUP, false);
            } else {
                UserSetting.setUserSetting(this, UserSetting.PREF_TAG_COMMON_POPUP_IDX, mPopup.idx);
            }
            close(null);
        } else if (v instanceof TextImageView) {
            close((Link) v.getTag());
        }
    }

    /**
     * Back closes the popup with the same animation and result as the close button, with no link.
     */
    @Override
    public void onBackPressed() {
        close(null);
    }

    /**
     * Plays the closing animation, then finishes with the tapped link (or none) as the result.
     */
    private void close(Link link) {
        Intent result = new Intent();
        if (link != null) {
            result.putExtra(INTENT_LINK, link);
        }
        // The result is RESULT_OK even without a link; the receiver tells the cases apart by
        // whether the "link" extra is present.
        setResult(RESULT_OK, result);

        viewPopup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_popup_off));
        // Waits 300 ms so the closing popup animation can play before the activity finishes.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        }, 300);
    }

    /**
     * Every finish, including the delayed one in close, gets the fade-out transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_fade_out);
    }

    /**
     * Begins an analytics session here; onPause ends it.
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
