/*
 * Shows a popup with a message taken from the intent extra, animating it in on create and out on
 * close. Back presses are swallowed, so the close button is the only way out. Closing finishes
 * this activity and also MainActivity.mainActivity when it is set. onResume and onPause start and
 * end the IgawCommon session in step with the activity's visibility.
 */
package com.norvatia.shop29cm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igaworks.IgawCommon;
import com.norvatia.shop29cm.activity.common.BaseActivity;
import com.norvatia.shop29cm.util.AssetTypeface;

public class MaintenancePopupActivity extends BaseActivity implements View.OnClickListener {

    public static final String INTENT_MESSAGE = "msg";

    private String message;
    private RelativeLayout viewPopup;
    private TextView tvTitle;
    private TextView tvMessage;
    private ImageButton btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fade-in on entry. The finish override supplies the matching fade-out on exit.
        overridePendingTransition(R.anim.activity_fade_in, 0);
        setContentView(R.layout.activity_maintenance);


        if(getIntent() != null) {
            // The message is null if the extra is missing.
            message = getIntent().getStringExtra(INTENT_MESSAGE);
        }

        viewPopup = (RelativeLayout) findViewById(R.id.view_maintenace_popup);
        tvTitle = (TextView) findViewById(R.id.tv_maintenace_title);
        tvMessage = (TextView) findViewById(R.id.tv_maintenace_msg);
        btnClose = (ImageButton) findViewById(R.id.btn_maintenance_ok);

        AssetTypeface assetType = AssetTypeface.getInit();
        Typeface bold = assetType.getTypeface(this, "fonts/Campton_Bold.otf");
        Typeface medium = assetType.getTypeface(this, "fonts/Campton_Light.otf");

        tvTitle.setTypeface(bold);
        tvMessage.setTypeface(medium);

        tvMessage.setText(message);

        btnClose.setOnClickListener(this);
        viewPopup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_popup_on));

    }

    /**
     * The empty body ignores the back key, so the popup can only be dismissed through btnClose.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_fade_out);
    }

    @Override
    public void onClick(View v) {

        if(btnClose == v) {
            viewPopup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_popup_off));
            // The 300 ms delay gives the popup-off animation time to play before the activity
            // finishes.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish();
                    
                    try {
                        // Any exception from finishing the main activity is ignored, so this
                        // activity's own finish above still stands.
                        if(MainActivity.mainActivity != null)
                            MainActivity.mainActivity.finish();
                    } catch (Exception e) {
                    }
                }
            }, 300);
        }
    }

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
