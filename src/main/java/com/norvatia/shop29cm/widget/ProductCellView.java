/*
 * Binds one ProductCell into a product card: image, title, current and struck-through original
 * price, new, sale, coupon and sold-out badges, heart count, a D-day label, review count and
 * latest review. update stores the cell and sets each part's text, color and visibility. The image
 * is half the stored height and is loaded at a resolution chosen from the list's scroll state.
 * Taps on the card or the heart text go through onClick to the listener set with
 * setOnItemClickListener, which receives the cell from the last update.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.CommonItemClickListener;
import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.DisplayUtils;

public class ProductCellView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    private final View iconCoupon;
    private final View iconNew;
    private final View iconSale;
    private final View iconSoldout;

    private final TextImageView imageView;
    private final View          contentsView;
    private final TextView      productTitle;
    private final TextView      priceText;
    private final TextView      originPriceText;
    private final TextView      heartText;
    private final TextView      ddayText;
    private final TextView      reviewCountText;
    private final TextView      reviewText;

    /**
     * Price colors read once from resources: one for regular prices and one for discounted ones.
     */
    private final int           PRICE_COLOR_NORMAL;
    private final int           PRICE_COLOR_DISCOUNT;

    /**
     * Half the display width, used as the image's resize width.
     */
    private final int   displayHalfWidth;

    /**
     * Cell from the last update, reported on clicks; null until update is called.
     */
    private ProductCell productCell;

    public ProductCellView(Context context) {
        this(context, null, 0);
    }

    public ProductCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_product_cell, this);

        // The card listens to its own clicks and long clicks, and onClick and onLongClick decide
        // what happens.
        setOnClickListener(this);
        setLongClickable(true);
        setOnLongClickListener(this);

        imageView = (TextImageView) findViewById(R.id.view_product_cell_image);
        contentsView = findViewById(R.id.view_product_cell_contents);
        productTitle = (TextView) findViewById(R.id.view_product_cell_title);
        priceText = (TextView) findViewById(R.id.view_product_cell_price);
        originPriceText = (TextView) findViewById(R.id.view_product_cell_origin_price);
        heartText = (TextView) findViewById(R.id.view_product_cell_heart);
        ddayText = (TextView) findViewById(R.id.view_product_cell_dday);
        reviewCountText = (TextView) findViewById(R.id.view_product_review_count);
        reviewText = (TextView) findViewById(R.id.view_product_cell_review);

        AssetTypeface specialFontType = AssetTypeface.getInit();
        Typeface lightFont = specialFontType.getTypeface(context, "fonts/Campton_Light.otf");
        Typeface mediumFont = specialFontType.getTypeface(context, "fonts/Campton_Medium.otf");
        Typeface mediumKrFont = specialFontType.getTypeface(context, "fonts/NanumBarunGothic.ttf");

        productTitle.setTypeface(mediumFont);
        priceText.setTypeface(mediumFont);
        originPriceText.setTypeface(lightFont);
        heartText.setTypeface(mediumFont);
        ddayText.setTypeface(mediumFont);
        reviewCountText.setTypeface(mediumFont);
        reviewText.setTypeface(mediumKrFont);

        iconNew = findViewById(R.id.img_item_product_new);
        iconSale = findViewById(R.id.img_item_product_sale);
        iconCoupon = findViewById(R.id.img_item_product_coupon);
        iconSoldout = findViewById(R.id.img_item_product_soldout);

        // Adds the strike-through flag while keeping any flags already set on the paint.
        originPriceText.setPaintFlags(originPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        PRICE_COLOR_NORMAL = context.getResources().getColor(R.color.product_price);
        PRICE_COLOR_DISCOUNT = context.getResources().getColor(R.color.product_discount_price);

        displayHalfWidth = (int) (DisplayUtils.getDisplayWidth() / 2f);
    }

    public void update(ProductCell productCell, int scrollState) {
        this.productCell = productCell;

        RelativeLayout.LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        // The image is drawn at half its stored height, e.g. 900 becomes 450 px, which is also the
        // resize height below.
        int imageHeight = (int) (productCell.imageHeight / 2f);
        params.height = imageHeight;

        productTitle.setText(productCell.title);
        if (productCell.discountPercent > 0) {
            originPriceText.setText(productCell.getOriginPriceString());
            originPriceText.setVisibility(View.VISIBLE);

            // With a discount the price line leads with the percentage, e.g. 20% followed by the
            // price string, shown in the discount color.
            String priceStr = String.valueOf(productCell.discountPercent) + "%" + " " + productCell.getPriceString();
            priceText.setText(priceStr);
            priceText.setTextColor(PRICE_COLOR_DISCOUNT);
        } else {
            originPriceText.setVisibility(View.GONE);
            priceText.setText(productCell.getPriceString());
            priceText.setTextColor(PRICE_COLOR_NORMAL);
        }

        // Each badge is shown or hidden on every update, so a reused card never keeps a badge from
        // a previous product.
        iconNew.setVisibility(productCell.isNew() ? View.VISIBLE : View.GONE);
        iconSale.setVisibility(productCell.isSale() ? View.VISIBLE : View.GONE);
        iconCoupon.setVisibility(productCell.isCoupon() ? View.VISIBLE : View.GONE);
        iconSoldout.setVisibility(productCell.isSoldout() ? View.VISIBLE : View.GONE);

        // Idle or dragging loads at sample size 1 and settling at 6 for a cheaper decode during a
        // fling; any other value leaves the previous image.
        if(scrollState == RecyclerView.SCROLL_STATE_IDLE || scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
            imageView.setSampleSize(1).setResizeParam(displayHalfWidth, imageHeight)
                    .setIsDownloadImage(true)
                    .setImage(productCell.imagePath, productCell.imageHeight);
        } else if(scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            imageView.setSampleSize(6).setResizeParam(displayHalfWidth, imageHeight)
                    .setIsDownloadImage(true)
                    .setImage(productCell.imagePath, productCell.imageHeight);
        }

        // Heart count
        if (productCell.heartCount > 0) {
            heartText.setText(productCell.getHeartCountString());
            heartText.setVisibility(View.VISIBLE);
            // The selected state mirrors whether the product is hearted, and taps on the count
            // reach onClick as the heart view.
            heartText.setSelected(productCell.isHeart);
            heartText.setOnClickListener(this);
        } else {
            heartText.setVisibility(View.GONE);
        }

        // D-day
        int day = productCell.getDday();
        // A negative day count hides the label; 0 to 3 days get the red background and later days
        // gray.
        if(day < 0) {
            ddayText.setVisibility(View.GONE);
        } else {
            if (day <= 3) {
                ddayText.setBackgroundColor(getContext().getResources().getColor(R.color.red_title));
            } else {
                ddayText.setBackgroundColor(getContext().getResources().getColor(R.color.gray_title));
            }

            // 0 shows D-day, and any other count follows D-, e.g. 5 becomes D-5.
            ddayText.setText(day == 0 ? "D-day" : "D-" + String.valueOf(day));
            ddayText.setVisibility(View.VISIBLE);
        }

        // Review count
        if (productCell.reviewCount > 0) {
            reviewCountText.setText(String.valueOf(productCell.reviewCount));
            reviewCountText.setVisibility(View.VISIBLE);
        } else {
            reviewCountText.setVisibility(View.GONE);
        }

        // Recent review
        if (!TextUtils.isEmpty(productCell.recentReview)) {
            reviewText.setText(productCell.recentReview);
            reviewText.setVisibility(View.VISIBLE);

        } else {
            reviewText.setVisibility(View.GONE);
        }
    }

    private CommonItemClickListener listener;
    public void setOnItemClickListener(CommonItemClickListener listener) {
        this.listener = listener;
    }

    public void setSupportExpandMode(boolean supportExpandMode) {
    }

    @Override
    public void onClick(View view) {
        // Without a listener taps do nothing; with one, the heart text reports a heart tap and a
        // tap on the card itself reports an item tap.
        if (listener != null) {
            if (view == heartText) {
                listener.onHeartClick(view, productCell);
            } else if (view == this) {
                listener.onItemClick(view, productCell);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true only when a listener is set, which consumes the long press so Android does
        // not also deliver a click; without a listener the long press is left unhandled.
        return listener != null;
    }
}
