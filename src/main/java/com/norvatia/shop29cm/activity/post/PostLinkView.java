/*
 * Displays one link-type post entry: a picture, a title, an optional description and a small dot
 * marking where the entry leads. The constructor inflates the layout and styles the texts once.
 * update() is then called with each PostContent, possibly many times on the same recycled
 * instance, so its branches reset the state that an earlier cell may have left. The entry's Link
 * is stored as the view's tag, and onClick reads it back and hands it to Util.moveToLink.
 */
package com.norvatia.shop29cm.activity.post;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.MainActivity;
import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.activity.post.model.PostContent;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.TextImageView;

/**
 * 포스트에 존재하는 링크 뷰
 */
public class PostLinkView extends FrameLayout implements View.OnClickListener {

    /**
     * 이미지 뷰
     */
    private final TextImageView cellImageView;

    /**
     * 포스터 제목 텍스트
     */
    private final TextView titleTextView;

    /**
     * 포스터 설명 텍스트 뷰
     */
    private final TextView descTextView;

    /**
     * Menu Link Dot 텍스트 뷰
     */
    private final TextView categoryDotView;

    /**
     * 기본 생성자
     *
     * @param context {@link Context}
     */
    public PostLinkView(Context context) {
        super(context);
        inflate(context, R.layout.view_post_link, this);
        cellImageView = (TextImageView) findViewById(R.id.view_post_image);
        titleTextView = (TextView) findViewById(R.id.view_post_title);
        descTextView = (TextView) findViewById(R.id.view_post_description);
        categoryDotView = (TextView) findViewById(R.id.view_post_category_dot);

        titleTextView.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Medium.otf"));
        categoryDotView.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Bold.otf"));
        descTextView.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Light.otf"));
        setBackgroundColor(Color.WHITE);
    }
    /**
     * 데이터를 갱신한다.
     *
     * @param dataCell   {@link PostContent}
     * @param scrollMode 스크롤링 스태이터스
     */
    public void update(PostContent dataCell, int scrollMode) {
        if (dataCell == null) {
            DebugLog.error("HomeIssueItemView.update - datacell is null");
            return;
        }

        // Video mode is turned on only for a non-empty videoPath and off otherwise, so a recycled
        // view does not keep an earlier cell's mode.
        cellImageView.setVideoMode(!TextUtils.isEmpty(dataCell.videoPath));
        // An empty title clears the text but leaves the view's visibility as it was.
        if (TextUtils.isEmpty(dataCell.title)) {
            titleTextView.setText("");
        } else {
            titleTextView.setText(dataCell.title);
            titleTextView.setVisibility(VISIBLE);
        }


        if (TextUtils.isEmpty(dataCell.description)) {
            descTextView.setVisibility(GONE);
        } else {
            descTextView.setText(dataCell.description);
            descTextView.setVisibility(VISIBLE);
        }


        // The scroll state picks the image sample size: 1 when idle or touch-scrolling, 6 while
        // flinging. Any other value matches no case and leaves the image untouched.
        switch (scrollMode) {
            case OnScrollListener.SCROLL_STATE_IDLE:
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                cellImageView.setSampleSize(1).setIsDownloadImage(true).setImage(dataCell.imagePath, dataCell.imageHeight);
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                cellImageView.setSampleSize(6).setIsDownloadImage(true).setImage(dataCell.imagePath, dataCell.imageHeight);
                break;
        }

        if (dataCell.link != null) {
            this.setTag(dataCell.link);

            // Calling equalsIgnoreCase on the constant makes a null menu count as an internal link
            // instead of throwing.
            boolean isWebLink = "web".equalsIgnoreCase(dataCell.link.menu);
            // 웹링크(menu = web)일 경우에는 WEB dot
            if (isWebLink) {
                categoryDotView.setBackgroundResource(R.drawable.ico_post_ex_link_dot);
            } else { // 내부링크일 경우에는 첫번째 글자로 시작되는 메뉴버튼 표시
                String categoryStr = "";
                // A null or empty menu throws here, and the dot is shown without a letter; a menu
                // of "shop" gives "S".
                try {
                    categoryStr = dataCell.link.menu.substring(0, 1).toUpperCase();
                } catch (Exception ignored) {
                }

                categoryDotView.setBackgroundResource(R.drawable.ico_post_link_dot);
                categoryDotView.setText(categoryStr);
            }

            // The listener is only attached when a link exists; a recycled view that gets a cell
            // without one drops it below, so a tap opens no earlier cell's link.
            this.setOnClickListener(this);
            categoryDotView.setVisibility(VISIBLE);
        } else {
            // Android makes a view clickable again whenever a listener is set, even a null one, so
            // setClickable(false) has to follow this call.
            this.setOnClickListener(null);
            this.setClickable(false);
            categoryDotView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The tag set in update() is the Link. The context must be a MainActivity, or the cast
        // fails.
        Util.moveToLink((MainActivity) getContext(), view.getTag());
    }
}
