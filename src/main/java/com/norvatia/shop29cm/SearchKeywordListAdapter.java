/*
 * Adapter that shows Keyword entries as a title with a date formatted as year.month.day. It wraps
 * the list passed in at construction instead of copying it, so changes the caller makes to that
 * list, and removeAll, act on the same list. The caller must call notifyDataSetChanged for their
 * own changes to appear.
 */
package com.norvatia.shop29cm;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Keyword;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;

import java.util.List;

public class SearchKeywordListAdapter extends BaseAdapter {
    private Context mContext;
    private List<Keyword> mKeywords;
    private LayoutInflater mInflater;

    public SearchKeywordListAdapter(Context context, List<Keyword> keywords) {
        mContext = context;
        // The reference is kept as is, so removeAll empties the caller's list too.
        mKeywords = keywords;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Clears the shared list if there is one and refreshes the view either way.
     */
    public void removeAll() {
        if (mKeywords != null) {
            mKeywords.clear();
        }

        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mKeywords.size();
    }

    @Override
    public Keyword getItem(int index) {
        return mKeywords.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // Only the date's font is set, and only on a fresh inflate, since a recycled view keeps
        // it.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_item_search_keyword, null);
            TextView view = (TextView) convertView.findViewById(R.id.tv_item_search_keyword_title);

            TextView tvDate = (TextView) convertView.findViewById(R.id.tv_item_search_keyword_date);
            AssetTypeface assetTypeface = AssetTypeface.getInit();
            Typeface typeFaceCrN = assetTypeface.getTypeface(mContext, "fonts/Campton_Medium.otf");
            tvDate.setTypeface(typeFaceCrN);
        }

        Keyword keyword = getItem(index);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_item_search_keyword_title);
        TextView tvDate = (TextView) convertView.findViewById(R.id.tv_item_search_keyword_date);
        tvTitle.setText(keyword.title);
        // Dates are shown with the pattern yyyy.MM.dd, for example 2019.03.07.
        tvDate.setText(Util.getDateForamt(keyword.date, "yyyy.MM.dd"));
        return convertView;
    }
}
