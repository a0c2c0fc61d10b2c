/*
 * Turns an array of ordered products into list rows showing the image, title, price, an option
 * summary, the coloured order step, the delivery serial and a preorder notice. Taps on the image
 * or on the delivery serial become Link objects: "product" with the item idx, or "web" with the
 * delivery link. These go to whatever OnItemClickListener is set. Rows are recycled, so typefaces
 * are applied only when a row is first inflated. Text and visibility are rebound on every getView
 * call.
 */
package com.norvatia.shop29cm;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Link;
import com.norvatia.shop29cm.data.ProductItem;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.TextImageView;

public class MyOrderAdapter extends BaseAdapter {

	public static interface OnItemClickListener {
		void onItemClickLink(Link link);
	}

	private OnItemClickListener mListener;

	public void setOnItemClickListener(OnItemClickListener l) {
		this.mListener = l;
	}

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Public and read directly. getCount treats null as an empty list, while getItem indexes the
	 * array directly.
	 */
	public ProductItem[] mProducts;
	private Typeface bold;
	private Typeface medium;

	public MyOrderAdapter(Context context, ProductItem[] products) {
		this.mContext = context;
		this.mProducts = products;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		bold = AssetTypeface.getInit().getTypeface(mContext, "fonts/Campton_Bold.otf");
		medium = AssetTypeface.getInit().getTypeface(mContext, "fonts/Campton_Medium.otf");
	}

	@Override
	public int getCount() {
		return (mProducts != null) ? mProducts.length : 0;
	}

	@Override
	public ProductItem getItem(int position) {
		return mProducts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Fonts are set only on a fresh inflate. A recycled row keeps the typefaces it already
		// has.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_myorder_product,
					null);

			TextView tvProductNameInit = (TextView) convertView.findViewById(R.id.tv_item_myorder_product_name);
			TextView tvProductPrice = (TextView) convertView.findViewById(R.id.tv_item_myorder_product_price);
			TextView tvOptionsInit = (TextView) convertView.findViewById(R.id.tv_item_myorder_product_options);
			TextView tvBrandName = (TextView) convertView.findViewById(R.id.tv_brand_name);
			TextView tvOrderStateInit = (TextView) convertView.findViewById(R.id.tv_item_myorder_info_order_state);
			TextView tvDeliveryState = (TextView) convertView.findViewById(R.id.tv_item_myorder_info_delivery_state);

			tvProductPrice.setTypeface(medium);
			tvBrandName.setTypeface(medium);
			tvDeliveryState.setTypeface(medium);
		}

		TextImageView imgProduct = (TextImageView) convertView.findViewById(R.id.img_item_myorder_product);
		TextView tvProductName = (TextView) convertView.findViewById(R.id.tv_item_myorder_product_name);
		TextView tvProductPrice = (TextView) convertView.findViewById(R.id.tv_item_myorder_product_price);
		TextView tvOrderOptions = (TextView) convertView.findViewById(R.id.tv_item_myorder_product_options);
		
		View viewBrandInfo = convertView.findViewById(R.id.view_brand_info);
		TextView tvBrandName = (TextView) convertView.findViewById(R.id.tv_brand_name);
		TextView tvOrderState = (TextView) convertView.findViewById(R.id.tv_item_myorder_info_order_state);
		TextView tvDeliveryState = (TextView) convertView.findViewById(R.id.tv_item_myorder_info_delivery_state);
		
		
		TextView tvPreorderState = (TextView) convertView.findViewById(R.id.tv_item_myorder_info_preorder);
		TextView tvPreorderMiss = (TextView) convertView.findViewById(R.id.tv_item_myorder_info_preorder_miss);
		// Brand info is hidden on every bind, recycled rows included.
		viewBrandInfo.setVisibility(View.GONE);
		
		final ProductItem product = getItem(position);
		imgProduct.setImage(product.imageURL, product.imageHeight);
		imgProduct.setOnClickListener(new View.OnClickListener() {

		  @Override
		  public void onClick(View v) {
		    // The listener is read at click time, so one set after binding still receives the tap.
		    // With no listener, the tap does nothing.
		    if (mListener != null) {
		      Link link = new Link();
		      link.menu = "product";
		      link.value1 = product.idx;
		      if (mListener != null) {
		        mListener.onItemClickLink(link);
		      }
		    }
		  }
		});
		
		tvProductName.setText(product.title);
		
		// The sale price is used when it is neither null nor empty; otherwise the regular price is
		// shown.
		if(!"".equals(product.salePrice) && product.salePrice != null) {
			tvProductPrice.setText(product.salePrice);
		} else {
			tvProductPrice.setText(product.price);
		}
		
		StringBuilder builder = new StringBuilder();
		// Builds up to three lines: option (skipped when empty or equal to the fixed no-option
		// literal), message (skipped when empty) and quantity (always present). For example,
		// option "Red", no message and count 2 give two lines.
		if(!TextUtils.isEmpty(product.option) && !product.option.equals("옵션없음")) {
			builder.append("옵션 : ").append(product.option).append("\n");
		}

		if(!TextUtils.isEmpty(product.message)) {
			builder.append("주문문구 : ").append(product.message).append("\n");
		}
		
		builder.append("수량 : ").append(product.count);
		
		tvOrderOptions.setText(builder.toString());
		// getStep wraps known steps in a font tag, and Html.fromHtml turns that tag into coloured
		// text.
		tvOrderState.setText(Html.fromHtml(getStep(product.step)));
		tvDeliveryState.setText(Html.fromHtml("<u>" + product.deliverySerial + "</u>"));
		tvDeliveryState.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					      Link link = new Link();
					      link.menu = "web";
					      link.value1 = product.deliveryLink;
					      
					      if(mListener != null) {
					          mListener.onItemClickLink(link);
					      }
					}
			}
		});


		// The preorder notice shows only when a reservation date exists and the step equals one
		// specific literal. The date is shown bold, underlined and red, followed by a string
		// resource. The else branch hides both views, so recycled rows drop an earlier notice.
		if(!Util.isNull(product.reservationDate) && "주문통보".equals(product.step)){
			String message = String.format("<font color='#EE1C25'><u><strong>%s</strong></u></font>%s", product.reservationDate, mContext.getString(R.string.tv_preorder_text));
			tvPreorderState.setText(Html.fromHtml(message));
			tvPreorderState.setVisibility(View.VISIBLE);

			if (!Util.isNull(product.reservationMessage)) {
				tvPreorderMiss.setText(String.format("%s %s", mContext.getString(R.string.tv_preorder_message_title), product.reservationMessage));
				tvPreorderMiss.setVisibility(View.VISIBLE);

			}else{
				tvPreorderMiss.setVisibility(View.GONE);

			}
		}else{
			tvPreorderState.setVisibility(View.GONE);
			tvPreorderMiss.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * Wraps a step name in a font colour: #FFA800 for six listed steps, #3474ED for one, #EE1C25
	 * for three. Any other value, null included, is returned unchanged with no colour.
	 */
	public String getStep(String step) {
		if("주문대기".equals(step) || "주문접수".equals(step) || "입금대기".equals(step) || "주문통보".equals(step) || "상품준비".equals(step) || "일부출고".equals(step)) {
			step = "<font color=\"#FFA800\">" + step + "</font>";
		} else if("결제완료".equals(step)){
			step = "<font color=\"#3474ED\">" + step + "</font>";
		} else if("출고완료".equals(step) || "상품배송".equals(step) || "마이너스".equals(step)) {
			step = "<font color=\"#EE1C25\">" + step + "</font>";
		}
		
		return step;
	}

}
