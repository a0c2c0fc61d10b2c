/*
 * Binds PT entries into one of three row layouts chosen by mGroupType. History and coming rows
 * show one downloaded image with a text line, and now rows show a RollingImageView that cycles
 * several images. The scroll state stored by setState decides the image sample size and whether
 * rolling runs. Each inflated row gets its layout resource id as its view id, so a recycled row of
 * another type is detected and replaced. Images reload only when the item differs from currentItem
 * or the row's tag.
 */
package com.norvatia.shop29cm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatia.shop29cm.data.PT;
import com.norvatia.shop29cm.net.JsonParseUtil;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.FollowingTextView;
import com.norvatia.shop29cm.widget.RollingImageView;
import com.norvatia.shop29cm.widget.TextImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PTAdapter extends BaseAdapter {
    private List<PT> mItems = new ArrayList<PT>();
    private Context mContext;
    /**
     * Selects which layout and which binding rules getView uses.
     */
    private PTFragment.GroupType mGroupType;
    private LayoutInflater mInflater;
    private AdapterView.OnItemClickListener mListener;
    /**
     * Last value passed to setState, one of AbsListView's SCROLL_STATE_ constants. It starts at 0,
     * which is SCROLL_STATE_IDLE.
     */
    private int mScrollState;
    /**
     * Item bound by the most recent getView call; the next call compares its own item against it
     * to detect a change.
     */
    private PT currentItem;
    private int mScreenWidth;

    public PTAdapter(Context context, PT[] pts, PTFragment.GroupType groupType) {
        this.mContext = context;
        this.mGroupType = groupType;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mScreenWidth = Util.getScreenWidth(context);

        setItem(pts);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Empties the items but does not call notifyDataSetChanged itself; the list redraws when a
     * later setItem or addItem with a non-null array notifies.
     */
    public void setGroupType(PTFragment.GroupType groupType) {
        this.mGroupType = groupType;
        this.mItems.clear();
    }

    public PTFragment.GroupType getGroupType() {
        return mGroupType;
    }

    /**
     * Appends after the existing items; a null array is ignored and nothing is redrawn.
     */
    public void addItem(PT[] pts) {
        if (pts != null) {
            Collections.addAll(mItems, pts);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces all items; a null array leaves the current items and the display as they are.
     */
    public void setItem(PT[] pts) {
        if (pts != null) {
            mItems.clear();
            Collections.addAll(mItems, pts);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public PT getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PT item = getItem(position);
        // True when this item differs from the one bound on the previous call. It is combined
        // below with the row's tag to decide whether the image must be reloaded.
        final boolean isItemChaned = !item.equals(currentItem);

        switch (mGroupType) {
            case GROUP_HISTORY:
                // A recycled now row may still be rolling, so its animation is stopped before this
                // branch replaces it with a history row.
                if (convertView != null) {
                    if (convertView.getId() == R.layout.view_item_pt_now) {
                        RollingImageView imgBackground = (RollingImageView) convertView.findViewById(R.id.img_item_pt_now);
                        imgBackground.stopAniamtion();
                    }
                }

                // Inflates only when there is no row to reuse or the recycled row was built from
                // another layout. The id set next records which layout this row is, and fonts are
                // applied once per inflation.
                if (convertView == null || (convertView != null && convertView.getId() != R.layout.view_item_pt_history)) {
                    convertView = mInflater.inflate(R.layout.view_item_pt_history, null);
                    convertView.setId(R.layout.view_item_pt_history);
                    Typeface bold = AssetTypeface.getInit().getTypeface(mContext, "fonts/Campton_Bold.otf");
                    Typeface medium = AssetTypeface.getInit().getTypeface(mContext, "fonts/Campton_Medium.otf");

                    FollowingTextView tvFollowing = (FollowingTextView) convertView.findViewById(R.id.tv_following);
                    TextView tvHistoryText = (TextView) convertView.findViewById(R.id.tv_item_pt_history_text);
                    tvFollowing.setTypeface(bold);
                    tvHistoryText.setTypeface(medium);
                }

                TextImageView imgBackground = (TextImageView) convertView.findViewById(R.id.img_item_pt_history);
                TextView tvFollowing = (TextView) convertView.findViewById(R.id.tv_following);
                TextView tvHistoryText = (TextView) convertView.findViewById(R.id.tv_item_pt_history_text);

                tvFollowing.setText(item.title);
                tvHistoryText.setText(JsonParseUtil.getEventPeriod(item.start, item.end));

                // The image is reloaded when the item differs from the last bound item or from the
                // item this recycled row last showed. Rebinding a row with the same item as both
                // skips the download.
                if (isItemChaned || !item.equals(convertView.getTag())) {
                    imgBackground.getLayoutParams().height = item.imageHeight;

                    // Idle or touch scrolling loads the image with sample size 1, and a fling uses
                    // sample size 6 instead; any other state leaves the image untouched.
                    if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ||
                            mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        String url = item.imageURL;
                        int height = item.imageHeight;

                        imgBackground.setSampleSize(1)
                                     .setIsDownloadImage(true)
                                     .setImage(url, height);
                    } else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        String url = item.imageURL;
                        int height = item.imageHeight;

                        imgBackground.setSampleSize(6)
                                     .setIsDownloadImage(true)
                                     .setImage(url, height);
                    }
                }

                break;

            case GROUP_COMING:
                // Same cleanup as in the history branch: a recycled now row has its rolling
                // stopped before it is replaced with a coming row.
                if (convertView != null) {
                    if (convertView.getId() == R.layout.view_item_pt_now) {
                        RollingImageView imgBackground1 = (RollingImageView) convertView.findViewById(R.id.img_item_pt_now);
                        imgBackground1.stopAniamtion();
                    }
                }

                if (convertView == null || (convertView != null && convertView.getId() != R.layout.view_item_pt_coming)) {
                    convertView = mInflater.inflate(R.layout.view_item_pt_coming, null);
                    convertView.setId(R.layout.view_item_pt_coming);
                    Typeface bold = AssetTypeface.getInit().getTypeface(mContext, "fonts/Campton_Bold.otf");
                    Typeface medium = AssetTypeface.getInit().getTypeface(mContext, "fonts/Campton_Medium.otf");

                    FollowingTextView tvComingFollowing = (FollowingTextView) convertView.findViewById(R.id.tv_following);
                    TextView tvComingText = (TextView) convertView.findViewById(R.id.tv_item_pt_coming_text);
                    tvComingFollowing.setTypeface(bold);
                    tvComingText.setTypeface(medium);
                }

                TextImageView imgBackground1 = (TextImageView) convertView.findViewById(R.id.img_item_pt_coming);
                TextView tvFollowing1 = (TextView) convertView.findViewById(R.id.tv_following);
                TextView tvComingText1 = (TextView) convertView.findViewById(R.id.tv_item_pt_coming_text);

                tvFollowing1.setText(item.title);

                // With no start date the label reads COMING UP NEXT. Otherwise the day gap to the
                // start picks it: a negative gap shows ING in red, zero shows the time left in
                // red, and a positive gap shows the count, for example 3 gives D-DAY 3 on black.
                try {
                    if (TextUtils.isEmpty(item.start)) {
                        tvComingText1.setText("COMING UP NEXT");
                        tvComingText1.setBackgroundColor(mContext.getResources().getColor(R.color.black_groups));
                    } else {
                        int dday = JsonParseUtil.getDdayGap(item.start);

                        if (dday < 0) {
                            tvComingText1.setText("ING");
                            tvComingText1.setBackgroundColor(mContext.getResources().getColor(R.color.red_title));

                        } else if (dday == 0) {
                            tvComingText1.setText(JsonParseUtil.getLeftTime(item.start));
                            tvComingText1.setBackgroundColor(mContext.getResources().getColor(R.color.red_title));

                        } else {
                            tvComingText1.setText("D-DAY " + dday);
                            tvComingText1.setBackgroundColor(mContext.getResources().getColor(R.color.black_groups));
                        }
                    }
                } catch (Exception ex) {

                }

                // Same reload and sampling rule as the history branch, applied to the coming
                // image.
                if (isItemChaned || !item.equals(convertView.getTag())) {
                    imgBackground1.getLayoutParams().height = item.imageHeight;

                    if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ||
                            mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        String url = item.imageURL;
                        int height = item.imageHeight;

                        imgBackground1.setSampleSize(1)
                                .setIsDownloadImage(true)
                                .setImage(url, height);
                    } else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        String url = item.imageURL;
                        int height = item.imageHeight;

                        imgBackground1.setSampleSize(6)
                                .setIsDownloadImage(true)
                                .setImage(url, height);
                    }
                }

                break;

            case GROUP_NOW:
                // Same reuse rule as the other groups, keyed on the now layout id.
                if (convertView == null || (convertView != null && convertView.getId() != R.layout.view_item_pt_now)) {
                    convertView = mInflater.inflate(R.layout.view_item_pt_now, null);
                    convertView.setId(R.layout.view_item_pt_now);
                    Typeface bold = AssetTypeface.getInit().getTypeface(mContext, "fonts/Campton_Bold.otf");
                    Typeface medium = AssetTypeface.getInit().getTypeface(mContext, "fonts/Campton_Medium.otf");

                    FollowingTextView tvNowFollowing = (FollowingTextView) convertView.findViewById(R.id.tv_following);
                    TextView tvNowText = (TextView) convertView.findViewById(R.id.tv_item_pt_now_text);
                    tvNowFollowing.setTypeface(bold);
                    tvNowText.setTypeface(medium);
                }

                RollingImageView imgBackground2 = (RollingImageView) convertView.findViewById(R.id.img_item_pt_now);
                TextView tvFollowing2 = (TextView) convertView.findViewById(R.id.tv_following);
                TextView tvNowText2 = (TextView) convertView.findViewById(R.id.tv_item_pt_now_text);
                ImageView imgSlide = (ImageView) convertView.findViewById(R.id.img_item_pt_now_slide);

                tvFollowing2.setText(item.title);

                // Labels use the end date. No end shows COMING UP NEXT in white, a past end shows
                // FINISH in red, the end day itself shows the time left in red, and later ends
                // show the event period in white.
                try {
                    if (TextUtils.isEmpty(item.end)) {
                        tvNowText2.setText("COMING UP NEXT");
                        tvNowText2.setTextColor(Color.WHITE);
                    } else {
                        int dday = JsonParseUtil.getDdayGap(item.end);

                        if (dday < 0) {
                            tvNowText2.setText("FINISH");
                            tvNowText2.setTextColor(mContext.getResources().getColor(R.color.red_title));
                        }
                        else if (dday == 0) {
                            tvNowText2.setText(JsonParseUtil.getLeftTime(item.end));
                            tvNowText2.setTextColor(mContext.getResources().getColor(R.color.red_title));
                        }
                        else {
                            tvNowText2.setText(JsonParseUtil.getEventPeriod(item.start, item.end));
                            tvNowText2.setTextColor(Color.WHITE);
                        }
                    }
                } catch (Exception ex) {

                }

                // The slide image is hidden on the last row only.
                if (position == getCount()-1) {
                    imgSlide.setVisibility(View.GONE);
                } else {
                    imgSlide.setVisibility(View.VISIBLE);
                }

                // Unlike the other groups, the images are handed over on every bind with no tag
                // check, sized to the view's current layout height.
                imgBackground2.setImages(item.idx, item.images, imgBackground2.getLayoutParams().height);

                // Rolling runs only while the list is idle, and it stops during a touch scroll or
                // a fling.
                if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    imgBackground2.rollingImages();
                } else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING ||
                        mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    imgBackground2.stopAniamtion();
                }

                break;

            default:
                break;
        }

        // The first row gets the list's top margin as top padding, and now rows add 29 dp on top
        // of that. Other rows reset the padding to zero so that a recycled first row loses it.
        if (position == 0) {
            if (mGroupType == PTFragment.GroupType.GROUP_NOW) {
                int top = mContext.getResources().getDimensionPixelSize(R.dimen.pt_listview_top_margin) + Util.getDPToPx(mContext, 29);
                convertView.setPadding(0, top, 0, 0);
            } else {
                convertView.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.pt_listview_top_margin), 0, 0);
            }
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }

        // The tap listener is rebuilt on each bind so that it reports this position; the
        // AdapterView argument is passed as null.
        convertView.setClickable(true);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(null, v, position, getItemId(position));
                }
            }
        });

        // Recorded after binding, so the next getView call and a later reuse of this row can both
        // detect an item change.
        currentItem = item;
        convertView.setTag(item);

        return convertView;
    }

    /**
     * Parses endDate with a fixed pattern whose .000Z suffix is literal text, so the time is read
     * in the device's default zone. Returns true when that date falls on today's year, month and
     * day. Text that fails to parse returns false.
     */
    public boolean isEqualsDate(String endDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
            Calendar currentDate = Calendar.getInstance();
            Calendar itemDate = Calendar.getInstance();
            Date date = sdf.parse(endDate);
            itemDate.setTime(date);

            if (currentDate.get(Calendar.YEAR) == itemDate.get(Calendar.YEAR) &&
                    currentDate.get(Calendar.MONTH) == itemDate.get(Calendar.MONTH) &&
                    currentDate.get(Calendar.DATE) == itemDate.get(Calendar.DATE)) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Stores the state that later getView calls read; rows already on screen are not rebound here.
     */
    public void setState(int scrollState) {
        mScrollState = scrollState;
    }

    public int getState() {
        return mScrollState;
    }
}
