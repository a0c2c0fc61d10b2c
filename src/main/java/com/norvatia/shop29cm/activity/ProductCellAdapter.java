/*
 * Feeds a ListView in which each row shows two products side by side. getCount reports rows, while
 * getView reads the products at indexes 2×row and 2×row+1 and hands both to one
 * MergedProductCellView, together with the stored scroll state and click listener. Products pile
 * up through addProducts until removeAll clears them, and both notify the list.
 */
package com.norvatia.shop29cm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvatia.shop29cm.CommonItemClickListener;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.widget.MergedProductCellView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 2열견본 데일리뷰의 listview용 아답터클라스
 * */
public class ProductCellAdapter extends BaseAdapter
{
	private Context mContext;
	private static final int COLUMN_COUNT = 2;
	/**
	 * Holds products in arrival order. A product's place in this list, not a row number, is what
	 * getItem takes.
	 */
	private final List<ProductCell> mProducts = new ArrayList<ProductCell>();
	private int mScrollState;
	private CommonItemClickListener mOnItemClickListener;

	public ProductCellAdapter(Context c, ProductCell[] products, CommonItemClickListener onItemClickListener)
	{
		mContext = c;
		mOnItemClickListener = onItemClickListener;
		addProducts(products);
	}

	public void addProducts(ProductCell[] products)
	{
		if (products != null)
		{
			Collections.addAll(mProducts, products);
			notifyDataSetChanged();
		}
	}

	public void removeAll()
	{
		mProducts.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// Rows are half the product count rounded up. For example, 5 products give ceil(2.5) = 3
		// rows, and the last row holds one product.
		return mProducts.isEmpty() ? 0 : (int) Math.ceil(mProducts.size() / (double) 2);
	}

	@Override
	public ProductCell getItem(int position)
	{
		// An index past the end returns null. For 5 products, row 2 asks for indexes 4 and 5, so
		// its second slot gets null.
		return position < mProducts.size() ? mProducts.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ProductCell item1 = getItem(position * COLUMN_COUNT);
		ProductCell item2 = getItem(position * COLUMN_COUNT + 1);
		MergedProductCellView view = null;
		// A recycled view is reused only when it is a MergedProductCellView; otherwise a new one
		// is built.
		if (convertView == null || !(convertView instanceof MergedProductCellView))
		{
			view = new MergedProductCellView(mContext);
			convertView = view;
		}
		else
		{
			view = (MergedProductCellView) convertView;
		}
		view.update(item1, item2, mScrollState, mOnItemClickListener);
		return convertView;
	}

	/**
	 * The stored state reaches rows only when getView next runs for them.
	 */
	public void setState(int state)
	{
		mScrollState = state;
	}

	public int getState()
	{
		return mScrollState;
	}

}
