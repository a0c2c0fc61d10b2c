/*
 * Adapter that shows product reviews with a five-star rating, a text preview and a photo
 * indicator. Tapping a row expands it to reveal up to two images, the full text and, for the
 * user's own review, modify and remove buttons. Reviews are appended through setReviews. A row tap
 * toggles the single expanded position via setSelectedIndex and rebinds the list. Button taps are
 * passed to the RemoveOnClickListener with the row position.
 */
package com.norvatia.shop29cm;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Review;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.TextImageView;

import java.util.ArrayList;
import java.util.List;

public class ReviewListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Review> mItems;
    private Context mContext;
    private RemoveOnClickListener mListener;
    /**
     * Position of the one expanded row, or -1 when none is expanded.
     */
    private int mSelectedIndex;
    /**
     * Screen width in pixels, read once at construction and used to scale image heights.
     */
    private int mScreenWidth;


    /**
     * Appends rather than replaces, and a null array is ignored without a refresh.
     */
    public void setReviews(Review[] items) {
        if (items != null) {

            for (Review item : items) {
                mItems.add(item);
            }

            notifyDataSetChanged();
        }
    }

    public ReviewListAdapter(Context context, Review[] items, RemoveOnClickListener listener) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItems = new ArrayList<Review>();
        mScreenWidth = Util.getScreenWidth(context);
        mListener = listener;
        mSelectedIndex = -1;
        // mItems is created before this call, since setReviews adds into it.
        setReviews(items);
    }

    public interface RemoveOnClickListener {
        void onRemoveClick(int position);

        void onModifyClick(int position);
    }

    public void setSelectedIndex(int idx) {
        // Toggles the expanded row: tapping the expanded row collapses it, and tapping another row
        // moves the expansion there.
        mSelectedIndex = (mSelectedIndex == idx) ? -1 : idx;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list; the caller must refresh the list to show the change.
     */
    public void removeItems(){
        mItems.clear();
    }

    /**
     * Later reviews shift down one position and mSelectedIndex is not adjusted; the list does not
     * refresh by itself.
     */
    public void removeItem(int idx){
        mItems.remove(idx);
    }


    @Override
    public int getCount() {
        return (mItems == null) ? 0 : mItems.size();
    }

    @Override
    public Review getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view,
                        ViewGroup viewgroup) {
        Review review = (Review) getItem(position);

        // 첫 로딩시, 데이터가 없을 때
        if (view == null) {
            // Fonts are set only on a fresh inflate, because recycled views keep them.
            view = mInflater.inflate(R.layout.view_item_review, null);
            TextView tvDate = (TextView) view.findViewById(R.id.tv_item_review_date);
            TextView tvId = (TextView) view.findViewById(R.id.tv_item_review_id);
            TextView tvText = (TextView) view.findViewById(R.id.tv_item_review_text);
            AssetTypeface assetTypeface = AssetTypeface.getInit();
            Typeface typeFaceCrN = assetTypeface.getTypeface(mContext, "fonts/Campton_Medium.otf");
            Typeface typeFaceNBGB = assetTypeface.getTypeface(mContext, "fonts/NanumBarunGothicBold.ttf");
            tvDate.setTypeface(typeFaceCrN);
            tvId.setTypeface(typeFaceCrN);
            tvText.setTypeface(typeFaceNBGB);
        }

        LinearLayout viewReviewBox = (LinearLayout) view.findViewById(R.id.view_item_review_box);
        viewReviewBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set on every bind, so the captured position matches the row this recycled view
                // now shows.
                setSelectedIndex(position);
            }
        });

        // RatingBar
        ImageView[] imgRatings = new ImageView[5];
        imgRatings[0] = (ImageView) view.findViewById(R.id.img_item_review_rating_0);
        imgRatings[1] = (ImageView) view.findViewById(R.id.img_item_review_rating_1);
        imgRatings[2] = (ImageView) view.findViewById(R.id.img_item_review_rating_2);
        imgRatings[3] = (ImageView) view.findViewById(R.id.img_item_review_rating_3);
        imgRatings[4] = (ImageView) view.findViewById(R.id.img_item_review_rating_4);

        // Star i is lit when i is below the rating. For example, a rating of 3 lights stars 0 to 2
        // and dims 3 and 4; a rating of 0 or less dims all five, and 5 or more lights all five.
        for (int i = 0; i < 5; i++) {
            ImageView imgRating = imgRatings[i];
            if (i < review.rating) {
                imgRating.setBackgroundResource(R.drawable.ico_star_32_on);
            } else {
                imgRating.setBackgroundResource(R.drawable.ico_star_32_off);
            }
        }

        // 이미 로딩이 된 후, 데이터가 있을 때
        TextView tvDate = (TextView) view.findViewById(R.id.tv_item_review_date);
        TextView tvId = (TextView) view.findViewById(R.id.tv_item_review_id);
        ImageView imgPicDot = (ImageView) view.findViewById(R.id.img_item_review_dot_img);
        ImageView imgPic = (ImageView) view.findViewById(R.id.img_item_review_tag_img);

        tvDate.setText(review.date);
        tvId.setText(review.userId);
        // The photo dot and tag show whenever the review has at least one image, whether or not
        // the row is expanded.
        if (review.imageItems == null || (review.imageItems != null && review.imageItems.length == 0)) {
            imgPicDot.setVisibility(View.GONE);
            imgPic.setVisibility(View.GONE);
        } else {
            imgPicDot.setVisibility(View.VISIBLE);
            imgPic.setVisibility(View.VISIBLE);
        }


        // Text
        TextView tvText = (TextView) view.findViewById(R.id.tv_item_review_text);
        tvText.setText(Util.replaceLineTag(review.text));

        // Images
        TextImageView imgReview0 = (TextImageView) view.findViewById(R.id.img_item_review_00);
        TextImageView imgReview1 = (TextImageView) view.findViewById(R.id.img_item_review_01);

        // 수정, 삭제 이벤트
        ImageButton tvRemove = (ImageButton) view.findViewById(R.id.btn_item_review_remove);
        ImageButton tvModify = (ImageButton) view.findViewById(R.id.btn_item_review_modify);
        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRemoveClick(position);
                }
            }
        });


        tvModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onModifyClick(position);
                }
            }
        });

        if (mSelectedIndex == position) {
            viewReviewBox.setSelected(true);


            if (review.imageItems != null && review.imageItems.length > 0) {
                // Scales the image height from a 640-pixel-wide reference to the screen width,
                // multiplying before dividing so integer division truncates only once. For
                // example, a height of 480 on a 1080-pixel screen gives 480*1080/640 = 810.
                imgReview0.getLayoutParams().height = (review.imageItems[0].height * mScreenWidth / 640);
                imgReview0.setImage(review.imageItems[0].url, review.imageItems[0].ratioHeight);
                imgReview0.setVisibility(View.VISIBLE);
            } else {
                imgReview0.setVisibility(View.GONE);
            }

            // Only the first two images are ever shown; any further entries in imageItems are
            // ignored.
            if (review.imageItems != null && review.imageItems.length > 1) {
                imgReview1.getLayoutParams().height = (review.imageItems[1].height * mScreenWidth / 640);
                imgReview1.setImage(review.imageItems[1].url, review.imageItems[1].ratioHeight);
                imgReview1.setVisibility(View.VISIBLE);
            } else {
                imgReview1.setVisibility(View.GONE);
            }

            // An expanded row shows the whole text, and a collapsed row is cut to two lines below.
            tvText.setMaxLines(Integer.MAX_VALUE);

            // Set both ways: a recycled row that was expanded for the user's own review would keep
            // its buttons visible here when this review is not the user's.
            if (review.isMine) {
                tvRemove.setVisibility(View.VISIBLE);
                tvModify.setVisibility(View.VISIBLE);
            } else {
                tvRemove.setVisibility(View.GONE);
                tvModify.setVisibility(View.GONE);
            }

        } else {
            // Collapsing resets everything the expanded branch may have shown, since this view may
            // be recycled from an expanded row.
            viewReviewBox.setSelected(false);
            tvText.setMaxLines(2);
            imgReview0.setVisibility(View.GONE);
            imgReview1.setVisibility(View.GONE);
            tvRemove.setVisibility(View.GONE);
            tvModify.setVisibility(View.GONE);
        }

        View viewBottomLine = view.findViewById(R.id.view_item_review_bottom);

        // The first row is padded below the header, and the last row is padded above the bottom
        // layer with its divider hidden. A single review takes only the first-row branch.
        if(position == 0){
            viewBottomLine.setVisibility(View.VISIBLE);
            view.setPadding(0,mContext.getResources().getDimensionPixelSize(R.dimen.common_header_height),0,0);
        } else if(position == getCount()-1) {
            viewBottomLine.setVisibility(View.INVISIBLE);
            view.setPadding(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.product_fragment_bottom_layer_height));
        } else {
            viewBottomLine.setVisibility(View.VISIBLE);
            view.setPadding(0,0,0,0);
        }

        return view;
    }
}
