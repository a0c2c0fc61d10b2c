/*
 * Backs a product list. Each row has a square image, badges for new, sale, coupon and sold-out, a
 * name, a price, an optional sale price and a heart button. addProducts appends and removeAll
 * clears, and both refresh the list. A tap on the image reports PRODUCT; a tap on the heart or a
 * long press on the image reports HEART with the heart button as the view. The owner passes scroll
 * states to setState so getView can decode images at a coarser sample size during a fling, and the
 * last row gets bottom padding equal to the bottom tab height.
 */
package com.norvatia.shop29cm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.ProductItem;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.widget.TextImageView;

import java.util.ArrayList;
import java.util.List;

public class ProductItemListAdapter extends BaseAdapter {

	/**
	 * The view argument is the image view for PRODUCT and the heart button for HEART, in both the
	 * tap and the long-press case.
	 */
	public interface OnProductItemClickListener {
		
	    public enum ActionType {
	    	HEART, 
	    	PRODUCT
	    }
	    
		public void onItemClick(
				ActionType actionType,
				View view,
				ProductItem item);
	}

	/**
	 * Last value given to setState; it starts at 0, which equals AbsListView's SCROLL_STATE_IDLE,
	 * so rows load at full sample size until told otherwise.
	 */
	private int mScrollState;
	
	private Context mContext;
	private LayoutInflater mInflater;
	private int mTopHeight, mBottomHeight;
	
	private OnProductItemClickListener mOnItemClickListener;
	
	private List<ProductItem> mProducts;
	
	public ProductItemListAdapter(
			Context context, 
			ProductItem[] products,
			OnProductItemClickListener onItemClickListener) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mProducts = new ArrayList<ProductItem>();
		mTopHeight = 0;
		// Default padding under the last row, taken from the bottom tab height; setBottomHeight
		// replaces it.
		mBottomHeight = mContext.getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height);

		mOnItemClickListener = onItemClickListener;
		
		addProducts(products);
	}
	
	/**
	 * A null array adds nothing but still notifies; items are appended in order and duplicates are
	 * kept.
	 */
	public void addProducts(ProductItem[] products) {
		if (products != null) {
			for (ProductItem product : products) {
				mProducts.add(product);
			}
		}
		notifyDataSetChanged();
	}
	
	public void removeAll() {
		mProducts.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mProducts == null ? 0 : mProducts.size();
	}

	@Override
	public ProductItem getItem(int position) {
		return mProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it names a different product after removeAll or new
		// adds.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ProductItem item = getItem(position);
		// Inflated rows are tagged by setting their view id to the layout's resource id; a
		// recycled view without that id is not reused and a new row is inflated.
		if (convertView == null || convertView.getId() != R.layout.view_item_product) {
			convertView = mInflater.inflate(R.layout.view_item_product, null);
			convertView.setId(R.layout.view_item_product);
			
	        TextImageView imageView = (TextImageView) convertView.findViewById(R.id.view_text_image);
	        imageView.setClickable(true);
	        imageView.setLongClickable(true);
		}
		
		ImageView imgProductNew = (ImageView) convertView.findViewById(R.id.img_item_product_new);
		ImageView imgProductSale = (ImageView) convertView.findViewById(R.id.img_item_product_sale);
		ImageView imgProductCoupon = (ImageView) convertView.findViewById(R.id.img_item_product_coupon);
		ImageView imgProductSoldOut = (ImageView) convertView.findViewById(R.id.img_item_product_soldout);
		
		final ImageButton btnProductHeart = (ImageButton) convertView.findViewById(R.id.btn_item_product_heart);
        btnProductHeart.setSelected(item.isMyHeart);
        // Listeners are set on every bind so a recycled row reports its current item, not the one
        // it was first built for.
        btnProductHeart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (mOnItemClickListener != null) {
            		mOnItemClickListener.onItemClick(OnProductItemClickListener.ActionType.HEART, btnProductHeart, item);
            	}
            }
        });
		
		TextView tvProductName = (TextView) convertView.findViewById(R.id.tv_item_product_name);
		TextView tvProductPrice = (TextView) convertView.findViewById(R.id.tv_item_product_price);
		TextView tvProductSalePrice = (TextView) convertView.findViewById(R.id.tv_item_product_sale_price);
		
        final TextImageView imageView = (TextImageView) convertView.findViewById(R.id.view_text_image);
        
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // Copying the layout width into the height makes the image area square; the same height is
        // passed to setImage as the target height.
        params.height = params.width;
		
        imageView.setClickable(true);
        imageView.setLongClickable(true);
		
		imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (mOnItemClickListener != null) {
            		mOnItemClickListener.onItemClick(OnProductItemClickListener.ActionType.PRODUCT, v, item);
            	}
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
            	if (mOnItemClickListener != null) {
            		mOnItemClickListener.onItemClick(OnProductItemClickListener.ActionType.HEART, btnProductHeart, item);
            	}
            	// Returning true consumes the long press, so the click listener does not also
            	// fire.
            	return true;
            }
        });
		
        imgProductNew.setVisibility(item.isNew ? View.VISIBLE : View.GONE);
        imgProductSale.setVisibility(item.isSale ? View.VISIBLE : View.GONE);
        imgProductCoupon.setVisibility(item.isCoupon ? View.VISIBLE : View.GONE);
        // The sold-out badge is the inverse of isBuyNow: shown exactly when the item cannot be
        // bought now.
        imgProductSoldOut.setVisibility(item.isBuyNow ? View.GONE : View.VISIBLE);
        btnProductHeart.setSelected(item.isMyHeart);
        
        tvProductName.setText(item.title);
        
        tvProductPrice.setText(item.price);
        tvProductSalePrice.setText(item.salePrice);
        // A null or empty sale price hides the sale view and shows the price in black; otherwise
        // both prices show, with the regular one in gray.
        if (item.salePrice == null || "".equals(item.salePrice)) {
        	tvProductSalePrice.setVisibility(View.GONE);
        	tvProductPrice.setTextColor(mContext.getResources().getColor(R.color.black_groups));
        } else {
        	tvProductSalePrice.setVisibility(View.VISIBLE);
        	tvProductPrice.setTextColor(mContext.getResources().getColor(R.color.gray_groups));
        }

		AssetTypeface assetTypeface = AssetTypeface.getInit();
		Typeface typeBold = assetTypeface.getTypeface(mContext, "fonts/Campton_Bold.otf");
		Typeface typeMedium = assetTypeface.getTypeface(mContext, "fonts/Campton_Medium.otf");
        
        tvProductName.setTypeface(typeBold);
        tvProductPrice.setTypeface(typeMedium);
        tvProductSalePrice.setTypeface(typeMedium);

        // Idle and touch-scroll states decode at sample size 1 and a fling at 6 (a coarser image);
        // any other state makes no setImage call for this bind.
        if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || mScrollState ==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
        	imageView.setSampleSize(1).setIsDownloadImage(true).setImage(item.imageURL, params.height);
        } else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
        	imageView.setSampleSize(6).setIsDownloadImage(true).setImage(item.imageURL, params.height);
        }
		
        // Only the last row is padded. Other rows are reset to zero because a recycled view may
        // still carry the padding from when it was last.
        if (position == getCount() - 1) {
        	convertView.setPadding(0, 0, 0, mBottomHeight);
        } else {
        	convertView.setPadding(0, 0, 0, 0);
        }
        
		return convertView;
	}

	/**
	 * Takes an AbsListView scroll-state constant; it affects only rows bound after the call, and
	 * rows already on screen keep their sample size until they are bound again.
	 */
	public void setState(int scrollState) {
		this.mScrollState = scrollState;
	}

	public int getState() {
		return mScrollState;
	}

	public void setTopHeight(int height) {
		this.mTopHeight = height;
	}
	
	public void setBottomHeight(int height) {
		this.mBottomHeight = height;
	}
}
