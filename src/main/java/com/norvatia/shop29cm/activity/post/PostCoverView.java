/*
 * Builds the cover header of a post screen: an image with category, title, period and D-day labels
 * over it, plus a video icon. The constructor inflates the layout, looks up the child views and
 * sets their fonts. update fills those views from the post, channel and content models and records
 * the cover height. onChangeScroll then uses that height to shift the views in a parallax effect
 * as the page scrolls, so it has no effect until update has run.
 */
package com.norvatia.shop29cm.activity.post;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.activity.channel.ChannelInfo;
import com.norvatia.shop29cm.activity.post.model.PostContent;
import com.norvatia.shop29cm.activity.post.model.PostMeta;
import com.norvatia.shop29cm.net.JsonParseUtil;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.DisplayUtils;
import com.norvatia.shop29cm.widget.TextImageView;

public class PostCoverView extends FrameLayout implements View.OnClickListener {

    private final TextImageView imageView;
    private final TextView categoryTextView;
    private final TextView titleTextView;
    private final TextView periodTextView;
    private final TextView ddayTextView;
    private final View videoIconView;
    private final ViewGroup infoViewGroup;

    /**
     * Height in pixels given to the image. It stays zero until update runs, and onChangeScroll
     * skips all work while it is zero.
     */
    private int coverHeight;


    public PostCoverView(Context context) {
        this(context, null);
    }

    public PostCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout's children are attached to this view here, so this must come before the
        // findViewById lookups below.
        inflate(context, R.layout.view_post_cover, this);

        imageView = (TextImageView) findViewById(R.id.post_cover_image);
        categoryTextView = (TextView) findViewById(R.id.post_cover_category_textview);
        titleTextView = (TextView) findViewById(R.id.post_cover_name_textview);
        periodTextView = (TextView) findViewById(R.id.post_cover_period_textview);
        ddayTextView = (TextView) findViewById(R.id.post_cover_dday_textview);
        videoIconView = findViewById(R.id.post_cover_video_icon);
        infoViewGroup = (ViewGroup) findViewById(R.id.post_cover_info_area);

        imageView.setOnClickListener(this);

        categoryTextView.setOnClickListener(this);
        // Each label gets a font loaded from the app's assets through AssetTypeface.
        categoryTextView.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Light.otf"));
        titleTextView.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Bold.otf"));
        periodTextView.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Medium.otf"));
        ddayTextView.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Light.otf"));
    }

    /**
     * Channel and series names are joined with a dot. For example, channel "A" and series "B" give
     * "A.B". If only one is present it is shown alone, and if both are empty the label is hidden.
     */
    public void update(@NonNull PostMeta postMeta, @NonNull ChannelInfo channelInfo, @NonNull PostContent postContent, @NonNull String startTime, @NonNull String endTime) {
        // 채널 / 시리즈
        if (TextUtils.isEmpty(channelInfo.channelName) && TextUtils.isEmpty(channelInfo.seriesName)) {
            categoryTextView.setVisibility(GONE);
        } else {
            StringBuilder stringBd = new StringBuilder();
            if (!TextUtils.isEmpty(channelInfo.channelName)) {
                stringBd.append(channelInfo.channelName);
            }
            if (!TextUtils.isEmpty(channelInfo.seriesName)) {
                // The dot is added only when a channel name has already been appended, so a series
                // name shown alone has no leading dot.
                if (stringBd.length() > 0) {
                    stringBd.append(".");
                }
                stringBd.append(channelInfo.seriesName);
            }
            categoryTextView.setText(stringBd.toString());
            categoryTextView.setVisibility(VISIBLE);
        }

        // 타이틀
        titleTextView.setText(postMeta.name);

        // 기간
        String periodString = JsonParseUtil.getEventPeriod(startTime,  endTime);
        // The period label is hidden whenever getEventPeriod returns an empty string.
        if (TextUtils.isEmpty(periodString)) {
            periodTextView.setVisibility(GONE);
        } else {
            periodTextView.setText(periodString);
            periodTextView.setVisibility(VISIBLE);
        }

        // D-day
        int dday = JsonParseUtil.getDdayGap(endTime);
        // The badge shows only for gaps from 0 to 5. A gap of 0 shows "D-day" and a gap of 3 shows
        // "D-3". Negative gaps and gaps above 5 hide it.
        if(dday<0 || dday>5) {
            ddayTextView.setVisibility(GONE);
        } else {
            if(dday==0) {
                ddayTextView.setText("D-day");
                ddayTextView.setVisibility(VISIBLE);
            } else {
                ddayTextView.setText("D-" + dday);
                ddayTextView.setVisibility(VISIBLE);
            }
        }

        // 이미지, 비디오 Icon
        infoViewGroup.setVisibility(VISIBLE);
        // With no image, the cover height is the display width on a black background. Otherwise
        // the content's imageHeight is used and the image is loaded.
        if(TextUtils.isEmpty(postContent.imagePath)) {
            coverHeight = DisplayUtils.getDisplayWidth();
            setBackgroundColor(0xFF000000);
        } else {
            coverHeight = postContent.imageHeight;
            imageView.setSampleSize(1).setIsDownloadImage(true).setImage(postContent.imagePath, postContent.imageHeight);
        }
        if(TextUtils.isEmpty(postContent.videoPath)) {
            videoIconView.setVisibility(GONE);
        } else {
            videoIconView.setVisibility(VISIBLE);
        }

        // The chosen height is applied to the image's layout params for both branches.
        imageView.getLayoutParams().height = coverHeight;
    }

    public int getCoverHeight() {
        return coverHeight;
    }

    /**
     * The scroll offset is taken as a fraction of the cover height. With coverHeight 1000 and
     * scrollY 400, percent is 0.4, so the info area and icon move up by 20 and the image by 50.
     * The icon's alpha becomes 0.8 × 0.6 = 0.48.
     */
    public void onChangeScroll(float scrollY) {
        if(coverHeight != 0) {
            float percent = scrollY / coverHeight;
            infoViewGroup.setY(-(float)coverHeight * percent / 20f);
            imageView.setY(-(float)coverHeight * percent / 8f);

            videoIconView.setAlpha(0.8f * (float)(1f - percent));
            videoIconView.setY(-(float)coverHeight * percent / 20f);
        }
    }

    /**
     * Clicks from the image and the category label arrive here, and nothing is done with them.
     */
    @Override
    public void onClick(View view) {
    }
}
