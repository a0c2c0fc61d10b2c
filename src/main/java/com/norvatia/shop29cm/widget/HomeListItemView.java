/*
 * Shows a titled strip of image tiles for one home-list entry. update creates one TextImageView
 * per child of the given item inside the container and sizes each by scaling its stored image
 * height. It then loads images and click handlers for the children of DATA_CELL type. The tiles
 * are rebuilt only when the entry's first child idx differs from the one last shown, so binding
 * the same page again reuses the existing tiles. mCurrentItem holds that last entry between calls.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.CommonItemClickListener;
import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.data.DataCell;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.util.DisplayUtils;

public class HomeListItemView extends RelativeLayout {

    @NonNull
    private final LinearLayout mContainer;
    @NonNull
    private final TextView mTitleTextView;
    @Nullable
    private Item mCurrentItem;

    public HomeListItemView(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.view_home_list, this);

        mTitleTextView = (TextView) findViewById(R.id.view_home_list_title);
        mContainer = (LinearLayout) findViewById(R.id.view_home_list_container);

        setBackgroundColor(Color.WHITE);
        setPadding(0, DisplayUtils.toPixel(20), 0, DisplayUtils.toPixel(10));
    }

    public void update(@NonNull Item item, @Nullable final CommonItemClickListener listener, int scrollState) {
        boolean isSamePageRequest = false;
        try {
            // Counts as the same page when it is the same object or when both first children share
            // an idx; any exception raised by this comparison leaves the flag false, so the tiles
            // are rebuilt.
            if (item == mCurrentItem || (mCurrentItem != null && item != null && mCurrentItem.items.get(0).idx.equals(item.items.get(0).idx))) {
                isSamePageRequest = true;
            }
        } catch(Exception e) {
        }

        mCurrentItem = item;

        mTitleTextView.setText(item.title);

        int imageWidth = getResources().getDimensionPixelSize(R.dimen.home_list_item_height);
        // Tiles keep the screen's proportions at a fixed width: with imageWidth 300 px on a 1080
        // px display the ratio is about 0.278, so a stored height of 900 becomes a 250 px tile.
        float ratio = (float) imageWidth / DisplayUtils.getDisplayWidth();
        final Context context = getContext();
        int count = item.items.size();

        if(!isSamePageRequest) {
            // Rebuilding from scratch keeps the child count and order matching item.items; the
            // binding loop below relies on child i belonging to item i.
            mContainer.removeAllViews();

            for (int i = 0; i < count; i++) {
                Item tempItem = item.items.get(i);
                // DATA_CELL children take their height from their dataCell, other children from
                // the item itself.
                final int height = tempItem.type == Item.Type.DATA_CELL ? tempItem.dataCell.imageHeight : tempItem.imageHeight;
                int imageHeight = (int) (height * ratio);
                TextImageView imageView = new TextImageView(context);
                mContainer.addView(imageView, new LinearLayout.LayoutParams(imageWidth, imageHeight));
            }
        }

        for (int i = 0; i < count; i++) {
            final Item dataItem = item.items.get(i);
            if (dataItem.type == Item.Type.DATA_CELL) {
                final DataCell dataCell = dataItem.dataCell;
                // Null when the tiles were kept from a page that had fewer children.
                TextImageView imageView = (TextImageView) mContainer.getChildAt(i);

                if (imageView == null)
                    continue;

                // Idle and dragging decode at sample size 2; any other state, such as settling
                // during a fling, uses 6 for a lighter image.
                if(scrollState == RecyclerView.SCROLL_STATE_IDLE || scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    imageView.setSampleSize(2)
                            .setIsDownloadImage(true)
                            .setImage(dataCell.imagePath, dataCell.imageHeight);
                } else {
                    imageView.setSampleSize(6)
                            .setIsDownloadImage(true)
                            .setImage(dataCell.imagePath, dataCell.imageHeight);
                }

                // The listener and dataItem are captured per tile, so each click reports its own
                // child item; a null listener makes the click do nothing.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onItemClick(v, dataItem);
                    }
                });
            }

        }
    }
}
