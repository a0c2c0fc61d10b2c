/*
 * Binds a list of events to rows that each show an image, tag, title, date and a D-day badge. The
 * chosen sample size depends on the scroll state set through setState. Every image view that gets
 * inflated is also kept in a list, so showImageViews can later reload all of them at full sample
 * size. The fields currentItem and the row's view tag are compared to skip reloading an image when
 * the same event is bound twice in a row into the same view. Taps on a row's button are passed to
 * the AdapterView.OnItemClickListener given at construction.
 */
package com.norvatia.shop29cm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Event;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.TextImageView;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter extends BaseAdapter{

    private Context mContext;
    private LayoutInflater mInflater;
    private AdapterView.OnItemClickListener mListener;
    private int mScreenWidth;
    private int mScrollState;

    private final List<Event> mItems = new ArrayList<Event>();
    /**
     * Gains one entry for each inflated row and is never cleared, so it holds every row image view
     * created over the adapter's life.
     */
    private final List<TextImageView> mImageViewArray = new ArrayList<TextImageView>();
    /**
     * The last event bound by getView, across all rows. Together with the view tag it decides
     * whether an image load can be skipped.
     */
    private Event currentItem;

    public EventAdapter(Context context, Event[] items, AdapterView.OnItemClickListener itemListener) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mScreenWidth = Util.getScreenWidth(context);
        mListener = itemListener;
        addItem(items);
    }

    /**
     * A null array is ignored, with no notify. A non-null array is appended after the existing
     * events.
     */
    public void addItem(@Nullable Event[] events) {
        if (events != null) {
            for (Event event : events) {
                mItems.add(event);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Clears without calling notifyDataSetChanged, so the displayed rows change only at the next
     * notify.
     */
    public void removeAllItems() {
        mItems.clear();
    }

    /**
     * Unlike addItem, this expects a non-null array, because the loop iterates it directly.
     */
    public void setItem(Event[] events) {
        mItems.clear();
        for (Event event : events) {
            mItems.add(event);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Event getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Event item = getItem(position);
        // Typefaces are set only on first inflate and are kept when a view is recycled. The new
        // image view is registered for showImageViews.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_item_event, null);
            TextImageView tivImage = (TextImageView) convertView.findViewById(R.id.img_item_event);
            TextView tvTag = (TextView)convertView.findViewById(R.id.tv_item_event_tag);
            TextView tvDday = (TextView)convertView.findViewById(R.id.tv_item_event_dday);
            TextView tvTitle = (TextView)convertView.findViewById(R.id.tv_item_event_title);
            TextView tvDate = (TextView)convertView.findViewById(R.id.tv_item_event_date);
            mImageViewArray.add(tivImage);

            AssetTypeface aTypeface = AssetTypeface.getInit();
            Typeface cBold = aTypeface.getTypeface(mContext, "fonts/Campton_Bold.otf");
            Typeface cMedium = aTypeface.getTypeface(mContext, "fonts/Campton_Medium.otf");
            tvTag.setTypeface(cMedium);
            tvDday.setTypeface(cMedium);
            tvTitle.setTypeface(cMedium);
            tvDate.setTypeface(cMedium);
        }
        TextImageView tivImage = (TextImageView) convertView.findViewById(R.id.img_item_event);
        ImageButton eventButton = (ImageButton) convertView.findViewById(R.id.btn_item_event);
        View event_bg = (View)convertView.findViewById(R.id.view_item_event_bg);
        View event_effect = (View)convertView.findViewById(R.id.view_item_event_effect);
        TextView tvTag = (TextView)convertView.findViewById(R.id.tv_item_event_tag);
        TextView tvDday = (TextView)convertView.findViewById(R.id.tv_item_event_dday);
        TextView tvTitle = (TextView)convertView.findViewById(R.id.tv_item_event_title);
        TextView tvDate = (TextView)convertView.findViewById(R.id.tv_item_event_date);
        // The click is reported with a null parent and a null view, so the listener can rely only
        // on position and id.
        eventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onItemClick(null, null, position, getItemId(position));
                }
            }
        });
        tvTag.setText(Html.fromHtml("<u>"+item.tag+"</u>"));
        tvTitle.setText(item.title);
        tvDate.setText(item.date);
        event_bg.setBackgroundColor(item.tagColor);
        // The background test has no lower bound, but the text test below requires 0 to 5. So dday
        // 3 shows "D-3", 0 shows "D-day", and -1 gets the alert color but stays hidden.
        if (item.dday <= 5) {
            tvDday.setBackgroundColor(mContext.getResources().getColor(R.color.product_discount_price));
        } else {
            tvDday.setBackgroundColor(mContext.getResources().getColor(R.color.gray_title));
        }
        if (item.dday >= 0 && item.dday <= 5) {
            if(item.dday == 0){
                tvDday.setText("D-day");
                tvDday.setVisibility(View.VISIBLE);
            }else{
                tvDday.setText("D-"+item.dday);
                tvDday.setVisibility(View.VISIBLE);
            }
        } else {
            tvDday.setVisibility(View.GONE);
        }
        // Scales the image height by the view's width relative to the screen width, using integer
        // math with the multiply done first. For example, imageHeight 600 at width 540 on a 1080
        // screen gives 600*540/1080 = 300.
        if (item.imageHeight > 0) {
            tivImage.getLayoutParams().height = item.imageHeight * tivImage.getLayoutParams().width/mScreenWidth;
        }
        // Skips reloading when the same event is bound again straight after itself into the same
        // view. Any other event, or a view that held another, triggers a load.
        if(!(item.equals(currentItem)) || !item.equals(convertView.getTag())){
            if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                tivImage.setSampleSize(1);
                tivImage.setIsDownloadImage(true);
                tivImage.setImage(item.imageURL, item.imageHeight);
            } else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                    || mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                // Scrolling loads at sample size 3 instead of 1. Any other state value skips the
                // load.
                tivImage.setSampleSize(3);
                tivImage.setIsDownloadImage(true);
                tivImage.setImage(item.imageURL, item.imageHeight);
            }
        }
        // Both markers are updated after every bind, so the skip check compares against this event
        // on the next call.
        currentItem = item;
        convertView.setTag(item);
        return convertView;
    }

    /**
     * Reloads every registered image at sample size 1, including views that have been scrolled off
     * screen.
     */
    public void showImageViews() {
        for (TextImageView imageView : mImageViewArray) {
            imageView.setSampleSize(1);
            imageView.setIsDownloadImage(true);
            imageView.resetImage();
        }
    }

    /**
     * Read only when a row is bound. Rows that were loaded while scrolling stay at sample size 3
     * until rebound or until showImageViews runs.
     */
    public void setState(int scrollState) {
        mScrollState = scrollState;
    }

    public int getState() {
        return mScrollState;
    }
}
