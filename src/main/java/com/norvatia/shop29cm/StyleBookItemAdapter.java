/*
 * Binds a list of Items to fixed-width TextImageView cells, each one third of the screen wide and
 * full height. Each cell shows a price or a sale price, fonts, colors and padding, and an image.
 * The cell is tagged with the item idx so click handlers can read it.
 */
package com.norvatia.shop29cm;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.TextImageView;

import java.util.List;

public class StyleBookItemAdapter extends BaseAdapter {

    /**
     * Used for building views, reading resources and loading typefaces.
     */
    private Context mContext;
    private int width;
    private List<Item> items;

    private DisplayImageOptions options;

    /**
     * Keeps the caller's list itself, so setItems changes that same list.
     */
    public StyleBookItemAdapter(Context context, List<Item> items) {
        this.mContext = context;
        this.items = items;
        // One third of the screen width in pixels; for example, 1080 / 3 = 360.
        this.width = Util.getScreenWidth(context) / 3;

        // Image options with memory and disk caching enabled.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * The same list object is cleared and refilled, so the argument must be a different list. The
     * caller must notify the adapter afterwards.
     */
    public void setItems(List<Item> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextImageView item;
        // New cells are built only when there is nothing to recycle; a recycled view is assumed to
        // be a TextImageView.
        if (convertView == null) {
            item = new TextImageView(mContext);
            item.setLayoutParams(new AbsListView.LayoutParams(width, AbsListView.LayoutParams.MATCH_PARENT));
            item.setFollowingTextMove(false);
            item.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        } else {
            item = (TextImageView) convertView;
        }
        Item cell = (Item) getItem(position);
        // With a sale price, the description is reset to a space and the sale price is appended
        // with its first three characters in red. For example, "30% 9,000" colors "30%". A sale
        // price shorter than three characters fails in setSpan.
        if (cell.salePrice != null) {
            item.setDescription(" ");
            SpannableStringBuilder sp = new SpannableStringBuilder(cell.salePrice);
            sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red_title)), 0, 3,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            item.getDescriptionTextView().append(sp);
        } else {
            item.setDescription(cell.price);
        }
        /** TextImageView Typeface 변경하는 method 만들자*/
        AssetTypeface assetTypeface = AssetTypeface.getInit();
        Typeface typefaceNanum = assetTypeface.getTypeface(mContext, "fonts/NanumBarunGothicBold.ttf");
        item.getDescriptionTextView().setTypeface(typefaceNanum);
        item.getDescriptionTextView().setTextColor(mContext.getResources().getColor(R.color.black_groups));
        item.getDescriptionTextView().setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.thumbnailView_stylebook_thumb_text_left),mContext.getResources().getDimensionPixelSize(R.dimen.thumbnailView_stylebook_thumb_text_top), 0, 0);
        item.setImage(cell.imageURL, cell.imageHeight);
        // The idx tag is what click handlers use to find the product.
        item.setTag(cell.idx);

        return item;
    }
    
    /**
     * Keeps the view passed to onLoadingStarted in a field.
     */
    class HardRefSimpleImageLoadingListener extends SimpleImageLoadingListener {
        private View mView;

        public void onLoadingStarted(String imageUri, View view) {
            mView = view;
        }
    }
}
