/*
 * Lists product options as uniform buttons. Each row shows only the option's title, on a white box
 * background with gray medium-weight text and the arrow hidden. setItems swaps the array and
 * redraws the list, and a null array counts as empty.
 */
package com.norvatia.shop29cm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatia.shop29cm.data.ProductOption;
import com.norvatia.shop29cm.util.AssetTypeface;

public class OptionSelectorAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private ProductOption[] mOptions;

	public OptionSelectorAdapter(Context context, ProductOption[] options) {
		this.mContext = context;
		this.mOptions = options;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItems(ProductOption[] options) {
		this.mOptions = options;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null options array yields zero rows, so getItem is never asked to index into it.
		return mOptions != null ? mOptions.length : 0;
	}

	@Override
	public ProductOption getItem(int position) {
		return mOptions[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_product_option_button, null);
		}

		// Background, arrow and text styling are applied again on every bind, not only after
		// inflation, so a recycled button always looks the same.
		convertView.setBackgroundResource(R.drawable.btn_bg_product_option_box_white_set);

		ImageView imgArrow = (ImageView)convertView.findViewById(R.id.img_product_option_button_arrow);
		imgArrow.setVisibility(View.GONE);

		TextView tvOptionTitle = (TextView) convertView.findViewById(R.id.tv_product_option_button_title);
		tvOptionTitle.setText(getItem(position).title);
		tvOptionTitle.setTextColor(mContext.getResources().getColor(R.color.font_back_gray));
		tvOptionTitle.setTypeface(AssetTypeface.getInit().getTypeface(mContext, "fonts/Campton_Medium.otf"));

		return convertView;
	}
}
