/*
 * Shows one data cell as a vertical stack of an image, a subject, a title and a description, all
 * inflated from a layout. The constructor looks up the four child views once and gives the three
 * texts bold, medium and light faces. update then rebinds them for each cell and hides any part
 * whose value is empty. The list's scroll state picks the sample size the image is loaded with: 1
 * while idle or touched, and 6 during a fling.
 */
package com.norvatia.shop29cm.activity.product;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.data.DataCell;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.widget.TextImageView;

public class DataCellProductView extends LinearLayout {

    private final TextImageView cellImageView;
    private final TextView subjectText;
    private final TextView titleText;
    private final TextView descText;

    public DataCellProductView(Context context) {
        this(context, null);
    }

    public DataCellProductView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, with null attributes and style 0. Inflating with this
     * view as the root attaches the layout's children directly, so the findViewById calls must
     * come after the inflate.
     */
    public DataCellProductView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);
        inflate(context, R.layout.view_data_cell_product, this);

        cellImageView = (TextImageView) findViewById(R.id.view_data_cell_image);
        subjectText = (TextView) findViewById(R.id.view_data_cell_subject);
        titleText = (TextView) findViewById(R.id.view_data_cell_title);
        descText = (TextView) findViewById(R.id.view_data_cell_description);

        // Each face is fetched through AssetTypeface by its asset path and applied once here;
        // update never changes typefaces.
        Typeface boldFont = AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Bold.otf");
        Typeface mediumFont = AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Medium.otf");
        Typeface lightFont = AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Light.otf");

        subjectText.setTypeface(boldFont);
        titleText.setTypeface(mediumFont);
        descText.setTypeface(lightFont);
    }

    /**
     * Rebinds the view to a cell, taking the list's current scroll state from the caller. A null
     * cell is logged and returns early, so the view keeps whatever was bound before.
     */
    public void update(DataCell dataCell, int scrollState) {
        if (dataCell == null) {
            DebugLog.error("DataCellViewHolder.update - datacell is null");
            return;
        }

        if (TextUtils.isEmpty(dataCell.imagePath)) {
            cellImageView.setVisibility(GONE);
        } else {
            // The cell's imageHeight is written into the existing layout params, so the image slot
            // takes that height for this cell.
            if (cellImageView != null && cellImageView.getLayoutParams() != null) {
                cellImageView.getLayoutParams().height = dataCell.imageHeight;
            }
            cellImageView.setVisibility(VISIBLE);
        }
        // Video mode follows whether videoPath is non-empty, whether or not the image itself is
        // shown.
        cellImageView.setVideoMode(!TextUtils.isEmpty(dataCell.videoPath));

        if (TextUtils.isEmpty(dataCell.subject)) {
            subjectText.setVisibility(GONE);
        } else {
            subjectText.setText(dataCell.subject);
            subjectText.setVisibility(VISIBLE);
        }
        if (TextUtils.isEmpty(dataCell.title)) {
            titleText.setVisibility(GONE);
        } else {
            titleText.setText(dataCell.title);
            titleText.setVisibility(VISIBLE);
        }
        if (TextUtils.isEmpty(dataCell.description)) {
            descText.setVisibility(GONE);
        } else {
            descText.setText(dataCell.description);
            descText.setVisibility(VISIBLE);
        }
        // A scroll state other than these three leaves the image unloaded for this bind. For
        // example, a cell bound during a fling gets setSampleSize(6), while one bound at rest gets
        // 1.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 1 (손으로 리스트를 건드린상태)
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:         // 0 (멈춘 상태)
                cellImageView.setSampleSize(1).setIsDownloadImage(true).setImage(dataCell.imagePath, dataCell.imageHeight);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:        // 2 (미는 상태에서 땐상태, 혹은 손으로 리스트를 건드려서 미는상태)
                cellImageView.setSampleSize(6).setIsDownloadImage(true).setImage(dataCell.imagePath, dataCell.imageHeight);
                break;
        }
    }
}
