/*
 * Renders one body item of a post: an optional image or video still, a title and description whose
 * alignment and colors come from the item, and an optional red dot link to a product. The adapter
 * creates the view once and calls update for each item bound to it, so update sets or clears every
 * part it touches to suit recycled views. Clicks on the red dot area open the product page. Clicks
 * on the whole view, enabled only when the item has a video path, start the video.
 */
package com.norvatia.shop29cm.activity.post;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.MainActivity;
import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.activity.post.model.PostContent;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.TextImageView;

public class PostContentView extends RelativeLayout implements View.OnClickListener {

    /*internal*/
    private PostContent currentPostContent;
    /**
     * Layout rule last added to the text area, or -1 before the first update.
     */
    private int currentVerticalAlignRule = -1;

    /*view*/
    private final TextImageView cellImageView;
    private final LinearLayout textViewArea;
    private final TextView titleTextView;
    private final TextView descTextView;

    private final ViewGroup redDotArea;
    private final TextImageView redDotImageView;
    private final TextView redDotTitleTextView;
    private final TextView redDotPriceTextView;

    /**
     * Inflates the layout into this view and looks up the children once. Typefaces are loaded from
     * the app's font assets.
     */
    public PostContentView(Context context) {
        super(context);
        inflate(context, R.layout.view_post_content, this);

        cellImageView = (TextImageView) findViewById(R.id.view_post_image);
        textViewArea = (LinearLayout) findViewById(R.id.view_post_text_area);
        titleTextView = (TextView) findViewById(R.id.view_post_title);
        descTextView = (TextView) findViewById(R.id.view_post_description);
        titleTextView.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Bold.otf"));
        descTextView.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Light.otf"));

        redDotArea = (ViewGroup) findViewById(R.id.view_post_reddot_viewgroup);
        redDotImageView = (TextImageView) findViewById(R.id.view_post_reddot_image);
        redDotTitleTextView = (TextView) findViewById(R.id.view_post_reddot_title);
        redDotPriceTextView = (TextView) findViewById(R.id.view_post_reddot_price);
        redDotTitleTextView.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Medium.otf"));
        redDotPriceTextView.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Medium.otf"));
    }

    /**
     * scrollState is a list scroll state and only decides how the image is loaded. A null item
     * leaves the view showing its previous content.
     */
    public void update(PostContent postContent, int scrollState) {
        if (postContent == null) {
            DebugLog.error("HomeIssueItemView.update - datacell is null");
            return;
        }

        this.currentPostContent = postContent;

        // An item without an image path hides the image view, and the text alignment is then
        // chosen for a text-only item.
        boolean useImage = !TextUtils.isEmpty(postContent.imagePath);
        cellImageView.setVideoMode(!TextUtils.isEmpty(postContent.videoPath));

        if (useImage) {

            if (cellImageView != null && cellImageView.getLayoutParams() != null) {
                // A positive height from the item is written into the layout params before the
                // image is set. Zero or a negative value keeps the current height.
                if (postContent.imageHeight > 0) {
                    cellImageView.getLayoutParams().height = postContent.imageHeight;
                }
            }

            // 플링 중에는 작은 샘플 크기로 로딩한다.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                cellImageView
                        .setSampleSize(6)
                        .setIsDownloadImage(true)
                        .setImage(postContent.imagePath, postContent.imageHeight);
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                // Idle and touch scrolling load at full sample size. Any other scroll state sets
                // no new image, though the view is still made visible.
                cellImageView
                        .setSampleSize(1)
                        .setIsDownloadImage(true)
                        .setImage(postContent.imagePath
                                , postContent.imageHeight
                        );
            }
            cellImageView.setVisibility(View.VISIBLE);

        } else {
            cellImageView.setVisibility(View.GONE);
        }

        // 정렬
        RelativeLayout.LayoutParams vl = (RelativeLayout.LayoutParams) textViewArea.getLayoutParams();
        // The rule added for the previous item is cleared first, so a recycled view keeps only
        // the alignment of the current item.
        if (currentVerticalAlignRule >= 0) {
            vl.addRule(currentVerticalAlignRule, 0);
        }
        // The rule chosen depends on whether an image is shown.
        currentVerticalAlignRule = postContent.getVerticalAlign(useImage);
        vl.addRule(currentVerticalAlignRule, RelativeLayout.TRUE);
        textViewArea.setLayoutParams(vl);

        // An empty or null title hides its view. Otherwise text, color and gravity are all set, so
        // nothing carries over from a recycled item.
        if (TextUtils.isEmpty(postContent.title)) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setText(postContent.title);
            titleTextView.setTextColor(postContent.titleColor);
            titleTextView.setGravity(postContent.getHorizontalGravity());
            titleTextView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(postContent.description)) {
            descTextView.setVisibility(View.GONE);
        } else {
            descTextView.setTextColor(postContent.descriptionColor);
            descTextView.setText(postContent.description);
            descTextView.setGravity(postContent.getHorizontalGravity());
            descTextView.setVisibility(View.VISIBLE);
        }

        // The red dot block is shown only when the item has a red dot image path.
        if(postContent.redDotImagePath != null) {
            redDotTitleTextView.setText(postContent.redDotProductTitle);
            // With a discount the percent prefixes the price, so 20 and a price of 39,000 give
            // "20% 39,000" in the discount color. Otherwise the plain price is white.
            if(postContent.redDotProductDiscountPercent > 0) {
                redDotPriceTextView.setText(postContent.redDotProductDiscountPercent + "% " + postContent.redDotProductPrice);
                redDotPriceTextView.setTextColor(getContext().getResources().getColor(R.color.product_discount_price));
            } else {
                redDotPriceTextView.setText(postContent.redDotProductPrice);
                redDotPriceTextView.setTextColor(Color.WHITE);
            }
            redDotImageView
                    .setSampleSize(1)
                    .setApplyCircleDrawable(true)
                    .setResizeParamByResId(R.dimen.post_link_type_dimension, R.dimen.post_link_type_dimension)
                    .setIsDownloadImage(true)
                    .setImage(postContent.redDotImagePath
                            , postContent.redDotImageHeight
                    );
            // The product id travels in the tag, and onClick reads it back to open the product.
            redDotArea.setTag(postContent.redDotProductId);
            redDotArea.setOnClickListener(this);
            redDotArea.setVisibility(View.VISIBLE);
        } else {
            redDotArea.setOnClickListener(null);
            redDotArea.setVisibility(View.GONE);
        }

        // The whole view listens for clicks only when a video path is present. The listener is
        // removed otherwise, so a recycled view does not keep it.
        if(postContent.videoPath != null) {
            setOnClickListener(this);
        } else {
            setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View view) {
        // The view's context must be the MainActivity, as both branches cast it.
        MainActivity activity = (MainActivity) getContext();
        if(view == redDotArea) {
            Bundle bundle = new Bundle();
            bundle.putString("product_idx", String.valueOf(view.getTag()));
            activity.setFragment(MenuManager.MenuType.PRODUCT, bundle, false);
        } else {
            // Any click not on the red dot area comes from the whole view, which listens only when
            // the item has a video path.
            Util.startVideo((MainActivity) getContext(), currentPostContent.videoType, currentPostContent.videoPath);
        }
    }
}
