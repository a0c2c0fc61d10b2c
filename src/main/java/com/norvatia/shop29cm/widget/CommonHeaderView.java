/*
 * Header bar with a title and back and menu buttons, inflated from a layout into this view itself.
 * Button taps are forwarded to MainActivity. Callers can fade the title together with a background
 * blind view, or swap the button icons between white and black sets.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.MainActivity;
import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;

public class CommonHeaderView extends RelativeLayout implements View.OnClickListener {

    private final ImageButton backButton;
    private final ImageButton menuButton;
    private final TextView titleText;
    private final View blindView;

    /**
     * Built once in the constructor around the view_common_title container.
     */
    private CommonHeader headerView;

    public CommonHeaderView(Context context) {
        this(context, null, 0);
    }

    public CommonHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonHeaderView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout's views to this header, so the
        // findViewById calls below find them among its children.
        inflate(context, R.layout.view_common_header, this);
        titleText = (TextView) findViewById(R.id.tv_title);
        // The title uses the Campton Bold font loaded through AssetTypeface.
        titleText.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Bold.otf"));
        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        menuButton = (ImageButton) findViewById(R.id.btn_menu);
        menuButton.setOnClickListener(this);
        blindView = findViewById(R.id.common_header_blind_bg);
        RelativeLayout commonHeaderView = (RelativeLayout) findViewById(R.id.view_common_title);
        headerView = new CommonHeader(commonHeaderView);
    }

    //블라인드영역 가시성 & 타이틀 가시성을 alpha값에 의해 동일하게 조절
    public void setTitleAndBlindAlpha(float alpha){
        blindView.setAlpha(alpha);
        titleText.setAlpha(alpha);
    }

    /**
     * Null or empty titles are replaced with an empty string before display, so the label clears
     * rather than keeping earlier text.
     */
    public void setTitle(@Nullable CharSequence title) {
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        titleText.setText(title);
    }

    /**
     * Only the two button icons change; the title and blind view keep their current look.
     */
    public void changeButtonsToWhiteTheme(){
        backButton.setImageResource(R.drawable.btn_top_back_n_white);
        menuButton.setImageResource(R.drawable.btn_top_menu_white_set);
    }

    /**
     * Restores the default icon set for both buttons; it is the counterpart of
     * changeButtonsToWhiteTheme.
     */
    public void changeButtonsToBlackTheme(){
        backButton.setImageResource(R.drawable.btn_top_back_n);
        menuButton.setImageResource(R.drawable.btn_top_menu_set);
    }

    /**
     * Acts only when the context is a MainActivity; in any other context both buttons do nothing.
     * Back goes through the activity's back handling, and menu calls changeMenuState. Clicks from
     * any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        if (getContext() instanceof MainActivity) {
            final MainActivity activity = (MainActivity) getContext();
            if (v == backButton) {
                activity.onBackPressed();
            } else if (v == menuButton) {
                activity.changeMenuState();
            }
        }
    }
}
