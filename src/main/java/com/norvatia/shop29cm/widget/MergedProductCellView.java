/*
 * Lays out two ProductCellViews side by side, each half the display width, and binds up to two
 * products into them. The first view receives a product whenever one is given; the second is shown
 * only when a second product exists and is hidden otherwise. Both views receive the same click
 * listener.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;

import com.norvatia.shop29cm.CommonItemClickListener;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.util.DisplayUtils;

import java.util.List;

public class MergedProductCellView extends LinearLayout {

    public MergedProductCellView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);

        // Half the display width, e.g. 540 px on a 1080 px screen, so the two cells together span
        // the screen.
        int width = (int) (DisplayUtils.getDisplayWidth() / 2f);

        firstItemView = new ProductCellView(context);
        addView(firstItemView, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        secondItemView = new ProductCellView(context);
        addView(secondItemView, new LayoutParams(width, LayoutParams.WRAP_CONTENT));

    }

    public final ProductCellView firstItemView;
    public final ProductCellView secondItemView;

    public void setSupportExpandMode(boolean supportExpandMode) {
        firstItemView.setSupportExpandMode(supportExpandMode);
        secondItemView.setSupportExpandMode(supportExpandMode);
    }

    public void update(@NonNull Item item, int scrollState) {
        // Binds without a click listener, so taps on the cells report nothing.
        update(item, scrollState, null);
    }

    public void update(@NonNull Item item, int scrollState, CommonItemClickListener itemClickListener) {
        List<Item> items = item.items;
        // A null or empty child list leaves both cells as they were; children after the second are
        // ignored.
        if(items != null && !items.isEmpty()) {
            firstItemView.update(items.get(0).productCell, scrollState);
            firstItemView.setOnItemClickListener(itemClickListener);
            if (items.size() > 1) {
                secondItemView.update(items.get(1).productCell, scrollState);
                secondItemView.setVisibility(VISIBLE);
                secondItemView.setOnItemClickListener(itemClickListener);
            } else {
                secondItemView.setVisibility(GONE);
            }

        }
    }

    /**
     * Same as the item-based update but with the products given directly; a null second product
     * hides the right cell.
     */
    public void update(@NonNull ProductCell productCell1, @Nullable ProductCell productCell2, int scrollState, CommonItemClickListener itemClickListener) {
        firstItemView.update(productCell1, scrollState);
        firstItemView.setOnItemClickListener(itemClickListener);

        if (productCell2 != null) {
            secondItemView.update(productCell2, scrollState);
            secondItemView.setOnItemClickListener(itemClickListener);
            secondItemView.setVisibility(VISIBLE);
        } else {
            secondItemView.setVisibility(GONE);
        }
    }
}
