/*
 * Binds one ProductCell into a compact cell showing an image, its price and an optional discount
 * percentage, with both texts in the same asset typeface. The image view's height is the cell's
 * stored height divided by diameter, which a caller can set before update. The decode settings
 * follow the list's scroll state.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.DisplayUtils;

public class HomeShopProductCellView extends RelativeLayout {

    private final TextImageView imageView;
    private final TextView priceText;
    private final TextView discountText;

    /**
     * Divisor for the stored image height; 1 keeps it unchanged, and 3 turns a stored height of
     * 900 into 300 px.
     */
    private int diameter = 1;

    public HomeShopProductCellView(Context context) {
        super(context);
        inflate(context, R.layout.view_product_cell_triple, this);
        priceText = (TextView) findViewById(R.id.view_product_cell_price);
        discountText = (TextView) findViewById(R.id.view_product_sale_percent);
        imageView = (TextImageView) findViewById(R.id.view_product_cell_image);

        Typeface typeface = AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Medium.otf");
        priceText.setTypeface(typeface);
        discountText.setTypeface(typeface);
    }

    public void setImageHeightDiameter(int diameter) {
        this.diameter = diameter;
    }

    public void update(@NonNull ProductCell productCell, int scrollState) {
        // Only a positive discount is shown, e.g. 15 becomes the text 15%; zero or less hides the
        // label entirely.
        if (productCell.discountPercent > 0) {
            discountText.setText(String.valueOf(productCell.discountPercent) + "%");
            discountText.setVisibility(View.VISIBLE);
        } else {
            discountText.setVisibility(View.GONE);
        }
        priceText.setText(productCell.getPriceString());

        // Edits the image view's existing layout params object in place rather than assigning a
        // new one.
        RelativeLayout.LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.height = (int)(productCell.imageHeight / (float) diameter);

        if(scrollState == RecyclerView.SCROLL_STATE_IDLE || scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
            // Idle or dragging loads at sample size 1 and settling at 6; in both cases the resize
            // target is a third of the display width by a third of the stored height. Any other
            // scroll value leaves the image as it was.
            imageView.setSampleSize(1)
                    .setResizeParam((int)(DisplayUtils.getDisplayWidth() / 3f), (int)(productCell.imageHeight / 3f))
                    .setIsDownloadImage(true)
                    .setImage(productCell.imagePath, productCell.imageHeight);
        } else if(scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            imageView.setSampleSize(6)
                    .setResizeParam((int)(DisplayUtils.getDisplayWidth() / 3f), (int)(productCell.imageHeight / 3f))
                    .setIsDownloadImage(true)
                    .setImage(productCell.imagePath, productCell.imageHeight);
        }
    }
}
