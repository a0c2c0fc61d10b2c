/*
 * Binds StyleBook entries to rows inflated from view_item_image_stylebook. Each row shows an HTML
 * title and date in a color chosen by the entry, plus an image whose sampling depends on the
 * list's scroll state. The owner passes scroll state changes through setState and then notifies
 * the adapter, so getView picks the sample size on redraw. The first row gets top padding equal to
 * the header height.
 */
package com.norvatia.shop29cm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatia.shop29cm.data.StyleBook;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.FollowingTextView;
import com.norvatia.shop29cm.widget.TextImageView;

import java.util.ArrayList;
import java.util.List;

public class StyleBookListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<StyleBook> mItems;

    private int mScreenWidth;
    /**
     * Set on each row's image; it finds the style book through the idx tag.
     */
    private View.OnClickListener clickListener;

    /**
     * Starts at 0, which equals SCROLL_STATE_IDLE, so the first rows load at full sampling.
     */
    private int mScrollState;

    public StyleBookListAdapter(Context context, StyleBook[] items, View.OnClickListener click) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItems = new ArrayList<StyleBook>();
        mScreenWidth = Util.getScreenWidth(context);
        clickListener = click;
        // Copies the array entries into the adapter's own list.
        setItems(items);
    }

    /**
     * Appends after the existing entries without clearing them.
     */
    public void setItems(StyleBook[] items) {
        int size = items.length;
        for (int i = 0; i < size; i++) {
            mItems.add(items[i]);
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public StyleBook getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StyleBook cell = getItem(position);
        // The layout resource id doubles as a marker view id, so only rows inflated here are
        // reused. Fonts and padding are set once, at inflation.
        if (convertView == null || convertView.getId() != R.layout.view_item_image_stylebook) {
            convertView = mInflater.inflate(R.layout.view_item_image_stylebook, null);

            // 처음에 set 함. id를 set하면 navigation과 같이 다른 속성을 가진 view는 밖에서 id값을 변경해서 안써야 한다.
            convertView.setId(R.layout.view_item_image_stylebook);

            convertView.setClickable(true);
            FollowingTextView followingTextView = (FollowingTextView) convertView.findViewById(R.id.tv_following);
            // Keeps only the bottom padding of the following text.
            followingTextView.setPadding(0, 0, 0, followingTextView.getPaddingBottom());
            TextView tvDescription = (TextView) convertView.findViewById(R.id.tv_text_desc);
            AssetTypeface assetTypeface = AssetTypeface.getInit();
            Typeface typefaceBold = assetTypeface.getTypeface(mContext, "fonts/NanumBarunGothicBold.ttf");
            Typeface typefaceMiddle = assetTypeface.getTypeface(mContext, "fonts/NanumBarunGothic.ttf");
            
            followingTextView.setTypeface(typefaceBold);
            tvDescription.setTypeface(typefaceMiddle);
            
            
        }

        TextImageView item = (TextImageView) convertView.findViewById(R.id.view_text_image);
        item.setTag(cell.idx);
        // Taps on the image reach the owner's listener with the style book idx as the tag.
        item.setOnClickListener(clickListener);

        FollowingTextView followingTextView = (FollowingTextView) convertView.findViewById(R.id.tv_following);
        TextView tvDescription = (TextView) convertView.findViewById(R.id.tv_text_desc);

        // Only "b" selects the dark text color; any other value, null included, gives white.
        if ("b".equals(cell.color)) {
            followingTextView.setTextColor(mContext.getResources().getColor(R.color.black_groups));
            tvDescription.setTextColor(mContext.getResources().getColor(R.color.black_groups));
        } else {
            followingTextView.setTextColor(Color.WHITE);
            tvDescription.setTextColor(Color.WHITE);
        }

        followingTextView.setText(Html.fromHtml(cell.title));
        tvDescription.setText(Html.fromHtml(cell.date));

        // listview의 scroll 상태에 따라 image sampling을 변경한다.
        if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                || mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            item.setSampleSize(1).setIsDownloadImage(true).setImage(cell.url, cell.height);
        } else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            item.setSampleSize(6).setIsDownloadImage(true).setImage(cell.url, cell.height);
        }

        // The first row is pushed below the header. Other rows are reset to zero because a
        // recycled row may still carry that padding.
        if (position == 0) {
            convertView.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.common_header_height), 0, 0);
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }

        return convertView;
    }

    /**
     * listview의 scrollState가 변할 때마다 state를 set해 주신다. set해주고 notifyDataset하면 다시 그려지면서,
     * getView 에서 mScrollState를 가져오게 된다.
     * 
     * @param scrollState
     */
    public void setState(int scrollState) {
        // Has no visible effect until the adapter is notified and the rows are rebound.
        mScrollState = scrollState;
    }

    public int getState() {
        return mScrollState;
    }
}
