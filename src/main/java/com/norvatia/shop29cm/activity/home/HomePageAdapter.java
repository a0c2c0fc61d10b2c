/*
 * Backs one home tab's list with Item rows, building or reusing a custom view per row type and
 * binding it to the row's data, the current scroll state and a shared click listener. Because
 * BaseAdapter reports a single view type by default, a recycled convertView can belong to any row
 * type, so each branch checks its class before reusing it. The constructor may append one FOOTER
 * item to the incoming list, guarded by a static flag that every instance shares, and the footer's
 * view comes from the owning fragment's getFooter. The fragment pushes scroll states in through
 * setScrollState, and rows pick them up on their next bind.
 */
package com.norvatia.shop29cm.activity.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvatia.shop29cm.CommonItemClickListener;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.widget.HomeChannelItemView;
import com.norvatia.shop29cm.widget.HomeIssueItemView;
import com.norvatia.shop29cm.widget.HomeListItemView;
import com.norvatia.shop29cm.widget.ProductCellView;
import com.norvatia.shop29cm.widget.TripleMergedProductCellView;

import java.util.ArrayList;
import java.util.List;

public class HomePageAdapter extends BaseAdapter {
    /**
     * Shared by every adapter in the process; once a constructor sets it, no later adapter appends
     * a footer item, since nothing here sets it back to false.
     */
    public static boolean isExistFooter = false;
    private final LayoutInflater mInflater;
    /**
     * Rows in display order; it only grows, through addItems.
     */
    private final List<Item> contentList = new ArrayList<>();
    private final HomeModel.HOME_TYPE type;

    private final Context context;
    private final CommonItemClickListener listener;
    private HomePageFragment mHomePageFragment;

    /**
     * Last scroll state handed in by the fragment's onScrollStateChanged, passed to each row's
     * update call.
     */
    private int scrollState;


    public interface OnItemClickListener {
        void onItemClick(@NonNull Item item);
    }

    /**
     * The caller's list is changed in place, since the footer item is appended to path itself
     * before being copied in.
     */
    public HomePageAdapter(Context context, HomeModel.HOME_TYPE type, HomeModel.HOME_TYPE firstType, List<Item> path, @NonNull CommonItemClickListener listener, boolean isFirstFragment, HomePageFragment homePageFragment) {


        this.context = context;
        this.type = type;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHomePageFragment = homePageFragment;

        DebugLog.data(">>>>>>>>>>>>>>>>> isFirstFragment : " + isFirstFragment);
        DebugLog.data(">>>>>>>>>>>>>>>>> isExistFooter : " + isExistFooter);
        DebugLog.data(">>>>>>>>>>>>>>>>> firstType : " + firstType);

        // A footer is added only when this tab's type matches firstType, it is the first fragment
        // and no adapter has added one yet; for example, index 0 with a matching type gets it, and
        // any adapter built afterwards skips it.
        if(type == firstType && isFirstFragment == true && isExistFooter == false) {
            Item itm = new Item();
            itm.type = Item.Type.FOOTER;
            path.add(itm);
            isExistFooter = true;
        }

        addItems(path);

        this.listener = listener;

    }

    @Override
    public int getCount() {
        return contentList.size();
    }

    @Override
    public Item getItem(int position) {
        return contentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions stay valid as ids because rows are only appended, so an existing row never
        // changes position.
        return position;
    }

    /**
     * Null or empty input is ignored; new rows go after existing ones, and the caller must call
     * notifyDataSetChanged for the list to show them.
     */
    public void addItems(@Nullable List<Item> path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        contentList.addAll(path);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Item item = getItem(position);

        switch (item.type) {

            case DATA_CELL:
                // The adapter's tab type, not the item, picks the cell view: ISSUE tabs use
                // HomeIssueItemView and every other tab uses HomeChannelItemView.
                if (this.type == HomeModel.HOME_TYPE.ISSUE) {
                    final HomeIssueItemView cellViewHolder;
                    if (convertView != null && convertView instanceof HomeIssueItemView) {
                        cellViewHolder = (HomeIssueItemView) convertView;
                    } else {
                        cellViewHolder = new HomeIssueItemView(this.context);
                        convertView = cellViewHolder;
                    }
                    // The listener is replaced on every bind so a recycled view reports the item
                    // it now shows, not the one it was first built for.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(cellViewHolder, item);
                            }
                        }
                    });
                    cellViewHolder.update(item.dataCell, this.scrollState);

                } else {
                    final HomeChannelItemView cellViewHolder;
                    if (convertView != null && convertView instanceof HomeChannelItemView) {
                        cellViewHolder = (HomeChannelItemView) convertView;
                    } else {
                        cellViewHolder = new HomeChannelItemView(this.context);
                        convertView = cellViewHolder;
                    }
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(cellViewHolder, item);
                            }
                        }
                    });
                    cellViewHolder.update(item.dataCell, this.scrollState);
                }
                break;
            case SCROLL:
                final HomeListItemView horizontalListView;
                if (convertView != null && convertView instanceof HomeListItemView) {
                    horizontalListView = (HomeListItemView) convertView;
                } else {
                    horizontalListView = new HomeListItemView(this.context);
                    convertView = horizontalListView;
                }
                // Scroll rows receive the whole item and the listener and handle their own inner
                // clicks.
                horizontalListView.update(item, this.listener, this.scrollState);
                break;
            case PRODUCT_CELL:
                final ProductCellView viewHolderProductCell;
                if (convertView != null && convertView instanceof ProductCellView) {
                    viewHolderProductCell = (ProductCellView) convertView;
                } else {
                    viewHolderProductCell = new ProductCellView(this.context);
                    convertView = viewHolderProductCell;
                    // The clickable flags are set only when the view is created and carry over
                    // when it is reused.
                    convertView.setClickable(true);
                    convertView.setLongClickable(true);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(viewHolderProductCell, item);
                        }
                    }
                });
                viewHolderProductCell.update(item.productCell, this.scrollState);
                break;
            case MERGED_PRODUCT_CELL:
                final TripleMergedProductCellView viewHolderMergedProductCell;
                if (convertView != null && convertView instanceof TripleMergedProductCellView) {
                    viewHolderMergedProductCell = (TripleMergedProductCellView) convertView;
                } else {
                    viewHolderMergedProductCell = new TripleMergedProductCellView(context);
                    convertView = viewHolderMergedProductCell;
                }
                // Merged rows get the whole item, since one view shows several products and routes
                // their clicks itself.
                viewHolderMergedProductCell.update(item, this.listener, this.scrollState);
                break;

            case FOOTER:
                // A recycled HomeFooterView is returned as is, with no rebinding; otherwise the
                // fragment builds a fresh one.
                if (convertView == null || !(convertView instanceof HomeFooterView)) {
                    convertView = mHomePageFragment.getFooter();
                }
                break;

            // Any other row type returns convertView exactly as passed in.
            default:
        }
        return convertView;
    }

    public void setScrollState(int aScrollState) {
        // Only stored; visible rows keep their old state until rebound, which is why the fragment
        // calls notifyDataSetChanged when scrolling goes idle.
        scrollState = aScrollState;
    }
}
