/*
 * Shows a shopping bag as an expandable list in which each cart takes two group rows, a brand
 * header and then a price-summary row, and only the header row expands to list that cart's
 * products. The flat group position is mapped back to a cart by halving it, so every group
 * callback shares that layout. Child rows get per-view click handlers that report the action and
 * positions to one registered OnItemClickListener. Selection lives in each Product's isSelected
 * flag, which the bulk helpers read and write across all carts. The scroll state set from outside
 * picks the image sample size while rows bind.
 */
package com.norvatia.shop29cm;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Cart;
import com.norvatia.shop29cm.data.Product;
import com.norvatia.shop29cm.data.ProductOption;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.TextImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShoppingBagExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Callers receive the tapped action with the flat group position and child position, so they
	 * must halve groupPosition themselves to reach the cart.
	 */
	public interface OnItemClickListener {
		public static enum ActionType {
			BTN_CHECK, BTN_REMOVE, BTN_MODIFY, BTN_BUYNOW, BTN_PRODUCT 
		}
		public void onItemClickListener(ActionType actionType, int groupPosition, int childPosition);
	}
	
	/**
	 * May stay null, and every dispatch checks it, so taps are ignored until a listener is set.
	 */
	private OnItemClickListener mListener;
	public void setOnItemClickListener(OnItemClickListener listener) {mListener = listener;}
	
	/**
	 * Created fresh on each child bind, so it carries the positions of the row it was bound to.
	 */
	private class OnProductFunctionListener implements View.OnClickListener {
		private int mGroupId, mChildId;
		
		public OnProductFunctionListener(int groupId, int childId) {
			mGroupId = groupId;
			mChildId = childId;
		}

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_shopping_check_product) {
				// Only the button's selected state flips here; product.isSelected changes only if
				// the listener updates it, and the next bind resets the button from
				// product.isSelected.
				v.setSelected(!v.isSelected()); //check toggle
				
				if(mListener != null) {
					mListener.onItemClickListener(OnItemClickListener.ActionType.BTN_CHECK, mGroupId, mChildId);
				}
			} else if(v.getId() == R.id.tv_shopping_product_remove) {
				if(mListener != null) {
					mListener.onItemClickListener(OnItemClickListener.ActionType.BTN_REMOVE, mGroupId, mChildId);
				}
			} else if(v.getId() == R.id.tv_shopping_product_modify) {
				if(mListener != null) {
					mListener.onItemClickListener(OnItemClickListener.ActionType.BTN_MODIFY, mGroupId, mChildId);
				}
			} else if(v.getId() == R.id.btn_shopping_product_buynow) {
				if(mListener != null) {
					mListener.onItemClickListener(OnItemClickListener.ActionType.BTN_BUYNOW, mGroupId, mChildId);
				}
			} else if(v.getId() == R.id.img_shopping_product || v.getId() == R.id.tv_shopping_product_name) {
				if(mListener!= null) {
					mListener.onItemClickListener(OnItemClickListener.ActionType.BTN_PRODUCT, mGroupId, mChildId);
				}
			}
		}
	};
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Cart> mCarts;
	/**
	 * Inserted into the delivery message and used to choose its highlight color; null keeps the
	 * default color.
	 */
	private String mClass;

	/**
	 * Starts at 0, which equals SCROLL_STATE_IDLE, so images load at full sample size until
	 * setState is called.
	 */
	private int mScrollState;
	
	public ShoppingBagExpandableAdapter(Context context, List<Cart> carts, String cls) {
		mContext = context;
		mCarts = carts;
		mClass = cls;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Swaps the backing list reference without notifying the list view.
	 */
	public void setCart(List<Cart> carts) {
		mCarts = carts;
	}
	
	public List<Cart> getCarts() {
		return mCarts;
	}

	/**
	 * With isCheck false every product is cleared; with isCheck true and the second flag false
	 * only buy-now products are selected, so a cart of one buy-now and one other product ends with
	 * one selected.
	 */
	public void changeItemCheck(boolean isCheck, boolean soldOut) {
		for(Cart cart : mCarts) {
			for(Product product : cart.list) {
				if(isCheck && (soldOut || product.productItem.isBuyNow()) ) {
					product.isSelected = true;
				} else {
					product.isSelected = false;
				}
			}
		}
	}

	/**
	 * Returns true when there are no products at all, since the loop finds nothing unselected.
	 */
	public boolean isCheckedAllItem() {
		for(Cart cart : mCarts) {
			for(Product product : cart.list) {
				if(!product.isSelected) {
					return false;
				}
			}
		}
		return true;
	}
	
	public int getCartCount() {
		int count = 0;
		for(Cart cart : mCarts) {
			for(Product product : cart.list) {
				count++;
			}
		}
		return count;
	}
	
	public int getCheckedItems() {
		int count = 0;
		for(Cart cart : mCarts) {
			for(Product product : cart.list) {
				if(product.isSelected) {
					count++;
				}
			}
		}

		return count;
	}
	
	/**
	 * Builds a new list in cart order and then product order; the products themselves are the same
	 * objects held by the carts.
	 */
	public List<Product> getItemsSelected() {
		List<Product> selectedProducts = new ArrayList<Product>();
		for(Cart cart : mCarts) {
			for(Product product : cart.list) {
				if(product.isSelected) {
					selectedProducts.add(product);
				}
			}
		}
		
		return selectedProducts;
	}

	@Override
	public int getGroupCount() {
		// Two rows per cart: with 3 carts there are 6 groups, and group 4 is cart 2's header while
		// group 5 is its summary.
		return mCarts.size() * 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Odd positions are summary rows and report no children, so they never expand into product
		// rows.
		return groupPosition % 2 == 0?  mCarts.get(groupPosition / 2).list.size() : 0;
	}

	@Override
	public Cart getGroup(int groupPosition) {
		return mCarts.get(groupPosition / 2);
	}

	@Override
	public Product getChild(int groupPosition, int childPosition) {
		return mCarts.get(groupPosition / 2).list.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Both rows of a cart share one id, since ids are not stable anyway.
		return groupPosition / 2;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across carts and only identify the position within one cart.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Each call inflates a new layout and ignores convertView, because header and summary rows
		// use different layouts.
		if(groupPosition % 2 == 0) {													//브랜드
			View view = mInflater.inflate(R.layout.view_shoppingbag_brand, null);
			
			TextView tvBrandText1 = (TextView) view.findViewById(R.id.tv_shopping_brand_text1);

			Cart cart = getGroup(groupPosition);

			// 29CM 배송 브랜드는 29CM로 표시
			if("29CM".equals(cart.brandEn) || "업체배송비무료".equals(cart.brandEn)) {				
				tvBrandText1.setText("29CM");
			} else {
				tvBrandText1.setText(cart.brandKr);
			}
			
			Typeface tfCampton = AssetTypeface.getInit().getTypeface(mContext, "fonts/Campton_Medium.otf");
			tvBrandText1.setTypeface(tfCampton);
		
			return view;
		} else {																		//가격정보
			View view = mInflater.inflate(R.layout.view_shoppingbag_brand_total, null);		//가격정보
			
			View viewPriceInfo = view.findViewById(R.id.view_shopping_brand_price_about);
			TextView tvPrice = (TextView) view.findViewById(R.id.tv_shopping_brand_price);
			
			Cart cart = getGroup(groupPosition);

			// Formats with grouping separators in the default locale, e.g. brandOrderPrice 12000
			// and brandOrderDelivery 2500 give 12,000, 2,500 and 14,500 in an English locale.
			String orderPrice = String.format("%,d", cart.brandOrderPrice);
			String deliveryPrice = String.format("%,d", cart.brandOrderDelivery);
			String totalPrice = String.format("%,d", cart.brandOrderPrice + cart.brandOrderDelivery);
			
			String sPrice = String.format("상품 %s + 배송비 %s = %s ", orderPrice, deliveryPrice, totalPrice);
			tvPrice.setText(sPrice);
			
			String desc;
			//업체 배송 브랜드
			if(!"29CM".equals(cart.brandEn) && !"업체배송비무료".equals(cart.brandEn)) {				
				if (cart.deliveryLimitFree == 0) {									// 업체 무료배송
					desc = String.format("<strong>%s 무료 배송 상품</strong>", cart.brandKr);
				} else {
					desc = "<strong>업체 배송 상품</strong>" +
					"<br/><br/>" +
					String.format("<font color=\"#A3A3A3\">%s 상품으로만 %,d 이상<br/>구매시\n무료 배송됩니다.<br/>배송비 : %,d원 </font>", cart.brandKr, cart.deliveryLimitFree, cart.deliveryPrice);
				}
			} else {																//29CM 배송브랜드
				if (cart.deliveryLimitFree == 0) {									// 무료배송
					desc = "<strong>업체 무료 배송 상품</strong>";
				} else {														
					String strColor = "#222222";
					if(mClass != null) {
						// Each test checks whether the lowercased mClass is a suffix of the color
						// word, so Green and GREEN both pick the green color.
						if("green".endsWith(mClass.toLowerCase(Locale.getDefault()))) {
							strColor = "#31b142";
						} else if("yellow".endsWith(mClass.toLowerCase(Locale.getDefault()))) {
							strColor = "#fda800";
						} else if("orange".endsWith(mClass.toLowerCase(Locale.getDefault()))) {
							strColor = "#ff6600";
						} else if("red".endsWith(mClass.toLowerCase(Locale.getDefault()))) {
							strColor = "#ee1c25";
						} else if("vip".endsWith(mClass.toLowerCase(Locale.getDefault()))) {
							strColor = "#222222";
						}
					}

					// The desc strings hold HTML-like markup that is handed to the alert as text;
					// deliveryLimitFree goes in with grouping separators.
					desc = String.format(Locale.getDefault(), 
						"<strong>29CM 배송 상품</trong><br/><br/>" +
						"  <font color=\"#A3A3A3\"> <font color=\"%s\">%s</font> 등급회원은 %,d원 이상<br/>구매시 무료배송 됩니다.</font>",
						strColor, mClass, cart.deliveryLimitFree);
				}
			}
			
			// The message is built on each bind and captured by a new listener, so the tap shows
			// text for the cart at this position.
			viewPriceInfo.setOnClickListener(new OnBrandDescClickListener(desc));
			
			return view;
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Product rows reuse convertView, so every branch below must reset visibility, selection
		// and listeners or values from a recycled row would stay behind.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.view_shoppingbag_product, null);
		}
		
		TextImageView imgProduct = (TextImageView) convertView.findViewById(R.id.img_shopping_product);
		ImageButton btnCheck = (ImageButton) convertView.findViewById(R.id.btn_shopping_check_product);
		TextView tvRemove = (TextView) convertView.findViewById(R.id.tv_shopping_product_remove);
		ImageView imgSoldout = (ImageView) convertView.findViewById(R.id.img_shopping_product_soldout);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_shopping_product_name);
		TextView tvPrice = (TextView) convertView.findViewById(R.id.tv_shopping_product_price);
		TextView tvOrgPrice = (TextView) convertView.findViewById(R.id.tv_shopping_product_origin_price);
		TextView tvSalePrice = (TextView) convertView.findViewById(R.id.tv_shopping_product_sale_price);
		TextView tvOptions = (TextView) convertView.findViewById(R.id.tv_shopping_product_options);
		TextView tvModify = (TextView) convertView.findViewById(R.id.tv_shopping_product_modify);
		ImageButton btnBuynow = (ImageButton) convertView.findViewById(R.id.btn_shopping_product_buynow);
		
		View viewBar = convertView.findViewById(R.id.view_bar);
		
		// The divider bar is hidden on the first product of a cart so a separator appears only
		// between products.
		if(childPosition == 0) {
			viewBar.setVisibility(View.GONE);
		} else {
			viewBar.setVisibility(View.VISIBLE);
		}

		Product product = getChild(groupPosition, childPosition);
		
		String imageUrl = product.productItem.imagePath;
		// Idle loads at sample size 1 and scrolling at sample size 2; any other state leaves the
		// image as it was.
		if(mScrollState == OnScrollListener.SCROLL_STATE_IDLE) {							//기본
			imgProduct
					.setSampleSize(1)
					.setResizeParamByResId(R.dimen.shopping_bag_item_dimension,
							R.dimen.shopping_bag_item_dimension)
					.setIsDownloadImage(true)
					.setImage(imageUrl, product.productItem.imageHeight);
		} else if(mScrollState == OnScrollListener.SCROLL_STATE_FLING || mScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			imgProduct
					.setSampleSize(2)
					.setResizeParamByResId(R.dimen.shopping_bag_item_dimension,
							R.dimen.shopping_bag_item_dimension)
					.setIsDownloadImage(true)
					.setImage(imageUrl, product.productItem.imageHeight);
		}
		
		Typeface tfCampton = AssetTypeface.getInit().getTypeface(mContext, "fonts/Campton_Medium.otf");
		tvPrice.setTypeface(tfCampton);
		tvOrgPrice.setTypeface(tfCampton);
		tvSalePrice.setTypeface(tfCampton);
		
		OnProductFunctionListener onProductFunctionListener = new OnProductFunctionListener(groupPosition, childPosition);
		
		// Products that are not buy-now show the sold-out badge, lose the buy-now button, and have
		// their check, modify and buy-now listeners cleared so a recycled row cannot fire old
		// handlers.
		if(product.productItem.isBuyNow()) {
			imgSoldout.setVisibility(View.GONE);
			
			btnBuynow.setVisibility(View.VISIBLE);
			
			btnCheck.setClickable(true);
			btnCheck.setOnClickListener(onProductFunctionListener);
			tvModify.setOnClickListener(onProductFunctionListener);
			btnBuynow.setOnClickListener(onProductFunctionListener);
		} else {
			imgSoldout.setVisibility(View.VISIBLE);
			
			btnBuynow.setVisibility(View.GONE);
			
			btnCheck.setClickable(false);
			btnCheck.setOnClickListener(null);
			tvModify.setOnClickListener(null);
			btnBuynow.setOnClickListener(null);
		}

		btnCheck.setSelected(product.isSelected);

		tvName.setText(product.productItem.title);
		
		// When the price and origin price strings are equal there is no discount, so only the
		// plain price shows; otherwise the sale text, made of discountPercent and the price, shows
		// alone.
		if(product.productItem.getPriceString().equals(product.productItem.getOriginPriceString())) {
			tvPrice.setText(product.productItem.getPriceString());
			
			tvPrice.setVisibility(View.VISIBLE);
			tvOrgPrice.setVisibility(View.GONE);
			tvSalePrice.setVisibility(View.GONE);
		} else {
			tvOrgPrice.setText(product.productItem.getOriginPriceString());
			tvSalePrice.setText(product.productItem.discountPercent+"% " +product.productItem.getPriceString());
			
			tvPrice.setVisibility(View.GONE);
			tvOrgPrice.setVisibility(View.GONE);
			tvSalePrice.setVisibility(View.VISIBLE);
		}
		
		StringBuilder sb = new StringBuilder();
		
		// The option line is skipped when the text is empty or equals the listed constant; the
		// count line is always added, so the text is never empty.
		if(!TextUtils.isEmpty(product.orderOptiontext) && !product.orderOptiontext.equals("옵션없음")) {
			sb.append("옵션 : ").append(product.orderOptiontext).append("\n");
		}
		
		if(!TextUtils.isEmpty(product.orderOptionMessage)) {
			sb.append("주문문구 : ").append(product.orderOptionMessage).append("\n");
		}
		
		sb.append("수량 : ").append(product.orderCount);
		
		tvOptions.setText(sb.toString());
		
		imgProduct.setClickable(true);
		tvName.setClickable(true);
		// Remove, image and name tap handlers are set for every product, sold-out or not.
		tvRemove.setOnClickListener(onProductFunctionListener);
		imgProduct.setOnClickListener(onProductFunctionListener);
		tvName.setOnClickListener(onProductFunctionListener);

		return convertView;
	}

	/**
	 * Searches the options depth first and joins titles along the path, e.g. an option titled
	 * Color whose child titled Red has optionCode R1 gives Color / Red for R1; options with
	 * children are never matched by their own code, and orderCode must be non-null when any option
	 * is checked.
	 */
	public String getOptionsMessage(ProductOption[] options, String orderCode) {
		if(options != null) {
			for(ProductOption option : options) {
				if(option.productOptions != null){
					String title = getOptionsMessage(option.productOptions, orderCode);
					if(title != null) {
						return option.title + " / " + title;
					} else {
						continue;
					}
				}
				
				if(orderCode.equals(option.optionCode)) {
					return option.title;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Shows the stored message in a common alert using the adapter's context.
	 */
	public class OnBrandDescClickListener implements View.OnClickListener {

		public String mDesc;
		
		public OnBrandDescClickListener(String desc) {
			mDesc = desc;
		}
		
		@Override
		public void onClick(View v) {
			Util.showCommonAlert(mContext, mDesc, false, null, true);
		}
	};
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable as list items, so taps are handled only by the per-view
		// listeners set in getChildView.
		return false;
	}
	

	/**
	 * Only stores the state; rows already shown keep their images until they are bound again.
	 */
	public void setState(int scrollState) {
		mScrollState = scrollState;
	}

	public int getState() {
		return mScrollState;
	}
	
}
