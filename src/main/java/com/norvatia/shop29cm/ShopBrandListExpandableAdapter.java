/*
 * Adapts a list of group keys, and a map from each key to its brands, for an ExpandableListView:
 * group i is keys[i], and its children are the map's list for that key. Rows are inflated on
 * demand and rebound whenever they are recycled. setItems swaps both collections at once, and the
 * caller must then call notifyDataSetChanged.
 */
package com.norvatia.shop29cm;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Brand;
import com.norvatia.shop29cm.util.AssetTypeface;

import java.util.List;
import java.util.Map;

public class ShopBrandListExpandableAdapter extends BaseExpandableListAdapter{
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * Keys fix the group order, and every key needs an entry in mMapBrands, because child lookups
	 * call size() and get() on the mapped list.
	 */
	private List<String> mKeys;
	private Map<String, List<Brand>> mMapBrands;

	public ShopBrandListExpandableAdapter(Context context, List<String> keys, Map<String, List<Brand>> mapBrands) {
		mContext = context;
		mKeys = keys;
		mMapBrands = mapBrands;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Only replaces the references; the list does not refresh until notifyDataSetChanged is
	 * called.
	 */
	public void setItems(List<String> keys, Map<String, List<Brand>> mapBrands){
		mKeys = keys;
		mMapBrands = mapBrands;
	}

	@Override
	public int getGroupCount() {
		return mKeys.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mMapBrands.get(mKeys.get(groupPosition)).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return mKeys.get(groupPosition);
	}

	@Override
	public Brand getChild(int groupPosition, int childPosition) {
		return mMapBrands.get(mKeys.get(groupPosition)).get(childPosition);
	}

	/**
	 * IDs are bare positions and do not survive a setItems swap; hasStableIds reports false
	 * accordingly.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Reuses a recycled header view when one is given; either way the title and font are
		// rebound.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.view_shop_brand_list_item_header, null);
		}

		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_shop_brand_item_header_text);
		Typeface typeface = AssetTypeface.getInit().getTypeface(mContext, "fonts/Campton_Medium.otf");
		tvTitle.setTypeface(typeface);
		tvTitle.setText(getGroup(groupPosition));

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.view_shop_brand_list_item, null);
		}

		TextView tvNameKr = (TextView) convertView.findViewById(R.id.tv_shop_brand_item_name_kr); 
		TextView tvNameEn = (TextView) convertView.findViewById(R.id.tv_shop_brand_item_name_en); 
		TextView tvHeart = (TextView) convertView.findViewById(R.id.tv_shop_brand_item_heart);
		ImageView imgBrandNew = (ImageView)convertView.findViewById(R.id.img_shop_brand_item_new);
		
		// Every field is set again on each bind, because recycled rows still hold the previous
		// brand's text. For example, with isBrandTitleKR false, brandEn goes on the top line.
		Brand brand = getChild(groupPosition, childPosition);
		
		// 제목으로 쓸 이름을 윗줄에, 나머지 이름을 아랫줄에 표시
		if(brand.isBrandTitleKR){
			tvNameKr.setText(brand.brandKr);
			tvNameEn.setText(brand.brandEn);
		} else {
			tvNameKr.setText(brand.brandEn);
			tvNameEn.setText(brand.brandKr);
		}
		
		Typeface typefaceNamesForMenu = AssetTypeface.getInit().getTypeface(mContext, "fonts/Campton_Medium.otf");
		tvNameKr.setTypeface(typefaceNamesForMenu);
		tvNameEn.setTypeface(typefaceNamesForMenu);
		tvHeart.setTypeface(typefaceNamesForMenu);
		
		// The new-brand badge is always hidden, and tvHeart gets a font but no text here.
		imgBrandNew.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Children must be selectable for the activity's onChildClick to fire.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
