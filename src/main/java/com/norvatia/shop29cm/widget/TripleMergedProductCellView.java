/*
 * Lays out up to three product cells side by side, each a third of the display wide, and forwards
 * clicks with the item a cell shows. update binds the first three children of a merged Item and
 * hides the second and third cells when there are fewer items. Each cell's item is stored as its
 * tag, which onClick hands to the listener set by the latest update.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.norvatia.shop29cm.CommonItemClickListener;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.util.DisplayUtils;

import java.util.List;

public class TripleMergedProductCellView extends LinearLayout implements View.OnClickListener {
	/**
	 * Cell width over height. On a 1080-pixel display each cell is 360 wide and 360 / (230 / 276),
	 * about 432, tall, truncated to int.
	 */
	private float IMAGE_RATIO = 230f/276f;

	@NonNull
	private final HomeShopProductCellView firstItemView;
	@NonNull
	private final HomeShopProductCellView secondItemView;
	@NonNull
	private final HomeShopProductCellView thirdItemView;
	private CommonItemClickListener listener;

	public TripleMergedProductCellView(Context context) {
		super(context);

		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.WHITE);

		// 행간이 0이므로 각 item의 height를 같게 해야함.
        int defaultItemWidth = (int)(DisplayUtils.getDisplayWidth() / 3f);
        int defaultItemHeight = (int)(defaultItemWidth / IMAGE_RATIO);

		firstItemView = new HomeShopProductCellView(context);
        firstItemView.setImageHeightDiameter(3);
		firstItemView.setOnClickListener(this);
		addView(firstItemView, new LayoutParams(defaultItemWidth, defaultItemHeight));

		secondItemView = new HomeShopProductCellView(context);
        secondItemView.setImageHeightDiameter(3);
		secondItemView.setOnClickListener(this);
		addView(secondItemView, new LayoutParams(defaultItemWidth, defaultItemHeight));

		thirdItemView = new HomeShopProductCellView(context);
        thirdItemView.setImageHeightDiameter(3);
		thirdItemView.setOnClickListener(this);
		addView(thirdItemView, new LayoutParams(defaultItemWidth, defaultItemHeight));
	}

	public void update(@NonNull Item item, @Nullable CommonItemClickListener listener, int scrollState) {
		this.listener = listener;

		List<Item> items = item.items;
		// With a null or empty list nothing is rebound, so all cells keep their previous content.
		// The first cell is never hidden or re-shown here.
		if(items != null && !items.isEmpty()) {
			Item firstItem = items.get(0);
			firstItemView.update(firstItem.productCell, scrollState);
			firstItemView.setTag(firstItem);

			if(items.size() > 1) {
				Item secondItem = items.get(1);
				secondItemView.update(secondItem.productCell, scrollState);
				secondItemView.setTag(secondItem);
				secondItemView.setVisibility(VISIBLE);
			} else {
				secondItemView.setVisibility(GONE);
			}

			if(items.size() > 2) {
				Item thirdItem = items.get(2);
				thirdItemView.update(thirdItem.productCell, scrollState);
				thirdItemView.setTag(thirdItem);
				thirdItemView.setVisibility(VISIBLE);
			} else {
				thirdItemView.setVisibility(GONE);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Cells never bound have no tag, so their clicks are ignored; a null listener also ignores
		// clicks.
		if(listener != null && view.getTag() != null) {
			listener.onItemClick(view, view.getTag());
		}
	}
}
