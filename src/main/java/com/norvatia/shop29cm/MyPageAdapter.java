/*
 * Adapts an array of Order objects into list rows and shows at most five of them until the caller
 * asks for the rest. The owner supplies orders through the constructor or setOrders and calls
 * setIsMore to lift the cap, and both trigger a redraw. getView recycles row views and fills the
 * image, date and title. It renders the status through getStep as HTML, and isError decides
 * whether the row's error panel is visible.
 */
package com.norvatia.shop29cm;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Order;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.widget.TextImageView;

public class MyPageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	
	private Order[] mOrders;
	
	// 더보기 버튼 터치 했는지 여부
	private boolean mIsMore;
	
	public MyPageAdapter(Context context, Order[] orders) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mOrders = orders;
		mIsMore = false;
	}
	
	public void setOrders(Order[] orders){
		this.mOrders = orders;
		notifyDataSetChanged();
	}
	
	/**
	 * Only ever sets the flag true. setOrders leaves it unchanged, so a new order array that
	 * arrives after expanding is also shown in full.
	 */
	public void setIsMore(){
		this.mIsMore = true;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Null orders give an empty list. Above five orders the count is capped until setIsMore is
		// called: with 8 orders this returns 5, then 8 once the flag is set.
		if(mOrders == null){
			return 0;
		}else if(mOrders.length <= 5){
			return mOrders.length;
		}else{
			if(mIsMore){
				return mOrders.length;
			}else{
				return 5;
			}
		}
	}

	@Override
	public Order getItem(int position) {
		return mOrders[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Typefaces are applied only when a row is first inflated, because a recycled convertView
		// keeps them. That is why the views are looked up again below for filling.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.view_mypage_order_item, null);
			TextView tvOrderDate = (TextView) convertView.findViewById(R.id.tv_mypage_order_item_date);
			TextView tvOrderTitle = (TextView) convertView.findViewById(R.id.tv_mypage_order_item_title);
			AssetTypeface atypeface = AssetTypeface.getInit();
			Typeface tpf = atypeface.getTypeface(mContext, "fonts/Campton_Medium.otf");
			tvOrderDate.setTypeface(tpf);
			tvOrderTitle.setTypeface(tpf);
		}
		
		Order item = getItem(position);
		LinearLayout viewError = (LinearLayout)convertView.findViewById(R.id.view_mypage_order_error);
		TextImageView imgOrderItem = (TextImageView) convertView.findViewById(R.id.img_mypage_order_item);
		TextView tvOrderDate = (TextView) convertView.findViewById(R.id.tv_mypage_order_item_date);
		TextView tvOrderTitle = (TextView) convertView.findViewById(R.id.tv_mypage_order_item_title);
		TextView tvOrderText = (TextView) convertView.findViewById(R.id.tv_mypage_order_item_text);
		
		imgOrderItem.setImage(item.imageURL, item.imageHeight);
		tvOrderDate.setText(item.date);	
		tvOrderTitle.setText(item.title);
		tvOrderText.setText(Html.fromHtml(getStep(item.step)));
		
		// Visibility is set in both branches because a recycled row may still carry the panel
		// state of a previous order.
		if(isError(item.step)){
			viewError.setVisibility(View.VISIBLE);
		}else{
			viewError.setVisibility(View.GONE);
		}
				
		return convertView;
	}
	
	/**
	 * 주문상태별 처리 
	 */
	public String getStep(String step){
		// Wraps the status in a font tag whose colour comes from one of three groups, matched by
		// exact string. Any status not listed, including null, is returned unchanged.
		if("주문대기".equals(step) || "주문접수".equals(step) || "입금대기".equals(step) 
				|| "주문통보".equals(step) || "상품준비".equals(step) || "일부출고".equals(step)){
			step = "<font color=\"#FFA800\">" + step + "</font>";
		}else if("결제완료".equals(step)){
			step = "<font color=\"#375FFF\">" + step + "</font>";
		}else if("출고완료".equals(step) || "상품배송".equals(step) || "마이너스".equals(step)
				|| "주문실패".equals(step) || "주문취소".equals(step)){
			step = "<font color=\"#FF4800\">" + step + "</font>";
		}		
		return step;
	}
	
	
	/**
	 * 에러가 있는지 여부
	 */
	public boolean isError(String step){
		if("주문실패".equals(step)){
			return false;
		}else if("주문취소".equals(step)){
			return false;
		}
		return false;
	}
}
