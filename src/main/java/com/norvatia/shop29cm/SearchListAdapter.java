/*
 * Adapter for the recommended keyword list, built from two parallel arrays: display titles and
 * their matching index strings. The constructor copies both arrays into lists. getView shows the
 * title at a position, and getItemxIdx returns the index string stored at that same position, so a
 * click handler can read both for one row.
 */
package com.norvatia.shop29cm;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatia.shop29cm.util.AssetTypeface;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mKeywords;
    private List<String> mKeywordIdxs;
    private LayoutInflater mInflater;

    /**
     * Both arrays must be non-null, since iterating a null array throws. keywordIdxs should be at
     * least as long as keywords, or getItemxIdx fails for the extra rows.
     */
    public SearchListAdapter(Context context, String[] keywords, String[] keywordIdxs) {
        mContext = context;
        mKeywords = new ArrayList<String>();
        mKeywordIdxs = new ArrayList<String>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for(String keyword : keywords){
            mKeywords.add(keyword);
        }

        for(String idx : keywordIdxs){
            mKeywordIdxs.add(idx);
        }
    }

    @Override
    public int getCount() {
        return mKeywords.size();
    }

    @Override
    public String getItem(int index) {
        return mKeywords.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    /**
     * Returns the index string paired with the title at the same position.
     */
    public String getItemxIdx(int index) {
        return mKeywordIdxs.get(index);
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // The font is set only when a view is first inflated, since recycled views keep it.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_item_search_rec_keyword, null);
            TextView tvKeyword = (TextView) convertView.findViewById(R.id.tv_search_rec_keyword);
            AssetTypeface assetTypeface = AssetTypeface.getInit();
            Typeface typeFaceNBGM = assetTypeface.getTypeface(mContext, "fonts/Roboto-Black.ttf");
            tvKeyword.setTypeface(typeFaceNBGM);
        }

        TextView tvKeyword = (TextView) convertView.findViewById(R.id.tv_search_rec_keyword);
        tvKeyword.setText(getItem(index));
        return convertView;
    }
}
