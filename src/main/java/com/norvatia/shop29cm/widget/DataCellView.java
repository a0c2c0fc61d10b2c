/*
 * Binds one DataCell to a cell layout made of an image view, a coloured subject label and a title.
 * update sizes the image area and shows or hides each label depending on whether its text is
 * empty. It then asks the image view to load the picture with settings chosen by the list's
 * current scroll state.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.data.DataCell;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.DisplayUtils;

public class DataCellView extends RelativeLayout {

    /**
     * Read from resources once in the constructor. It is used as the subject text colour on white
     * backgrounds.
     */
    private final int SUBJECT_BLACK_COLOR;

    private final TextImageView cellImageView;
    private final FollowingTextView subjectText;
    private final TextView titleText;

    public DataCellView(Context context) {
        this(context, null, 0);
    }

    public DataCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_data_cell, this);
        cellImageView = (TextImageView) findViewById(R.id.view_data_cell_image);
        subjectText = (FollowingTextView) findViewById(R.id.view_data_cell_subject);
        titleText = (TextView) findViewById(R.id.view_data_cell_title);

        // Subject and title use different asset fonts, loaded once here rather than on each
        // update.
        subjectText.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Bold.otf"));
        titleText.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/NanumBarunGothicBold.ttf"));
        SUBJECT_BLACK_COLOR = context.getResources().getColor(R.color.black_groups);
    }

    /**
     * scrollStatus takes AbsListView.OnScrollListener scroll-state values. A null cell is logged
     * and skipped, leaving the view as it was.
     */
    public void update(DataCell dataCell, int scrollStatus) {
        if (dataCell == null) {
            DebugLog.error("DataCellViewHolder.update - datacell is null");
            return;
        }
        // A cell counts as video when its videoPath is non-empty.
        boolean isVideo = !TextUtils.isEmpty(dataCell.videoPath);

        if (cellImageView != null && cellImageView.getLayoutParams() != null) {
            // An explicit imageHeight wins. A video without one gets a 16:9 box from the display
            // width: 1080 px wide gives 1080 * 9/16 = 607.5, truncated to 607. Otherwise the
            // height stays whatever the layout already has.
            if (dataCell.imageHeight > 0) {
                cellImageView.getLayoutParams().height = dataCell.imageHeight;
            } else if (isVideo) {
                float ratio = 9 / 16f;
                float viewWidth = DisplayUtils.getDisplayWidth();
                cellImageView.getLayoutParams().height = (int) (viewWidth * ratio);
            }
        }
        cellImageView.setVideoMode(isVideo);

        if (TextUtils.isEmpty(dataCell.subject)) {
            subjectText.setVisibility(GONE);
        } else {
            subjectText.setText(dataCell.subject);
            // Keeps the subject readable: a white background gets the black_groups colour, and any
            // other background gets white text.
            subjectText.setTextColor(dataCell.subjectColor == Color.WHITE ? SUBJECT_BLACK_COLOR : Color.WHITE);
            subjectText.setBackgroundColor(dataCell.subjectColor);
            subjectText.setVisibility(VISIBLE);
        }

        if (TextUtils.isEmpty(dataCell.title)) {
            titleText.setVisibility(GONE);
        } else {
            // The title colour comes straight from the cell data, with no contrast check.
            titleText.setTextColor(dataCell.titleColor);
            titleText.setText(dataCell.title);
            titleText.setVisibility(VISIBLE);
        }

        // Idle and touch-scroll load with sample size 1, and a fling with 6. All three set the
        // download flag and resize to display width by imageHeight. Any other state makes no image
        // call, so the view keeps its previous image.
        switch (scrollStatus) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                cellImageView.setSampleSize(1)
                        .setIsDownloadImage(true)
                        .setResizeParam(DisplayUtils.getDisplayWidth(), dataCell.imageHeight)
                        .setImage(dataCell.imagePath, dataCell.imageHeight);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                cellImageView.setSampleSize(1)
                        .setIsDownloadImage(true)
                        .setResizeParam(DisplayUtils.getDisplayWidth(), dataCell.imageHeight)
                        .setImage(dataCell.imagePath, dataCell.imageHeight);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                cellImageView.setSampleSize(6)
                        .setIsDownloadImage(true)
                        .setResizeParam(DisplayUtils.getDisplayWidth(), dataCell.imageHeight)
                        .setImage(dataCell.imagePath, dataCell.imageHeight);

                break;
            default:
                break;
        }
    }
}
