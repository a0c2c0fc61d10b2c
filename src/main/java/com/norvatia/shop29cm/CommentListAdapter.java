/*
 * Event comments are kept in an ArrayList, which the constructor fills with the first page and
 * which addComments extends. getView binds date, author, text and the remove button for each row.
 * A remove tap passes the row position to the listener, and that position is the index removeItem
 * expects, so the caller removes the comment and then refreshes the list.
 */
package com.norvatia.shop29cm;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Review;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Event comment list adapter on the ReviewListAdapter pattern: pages are appended, a new comment
 * goes on top, and removal leaves the refresh to the caller. Rows are the event detail's comment
 * rows, with the remove button on the user's own comments only.
 */
public class CommentListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Review> mItems;
    private Context mContext;
    /**
     * Receives the position of the row whose remove button was tapped; it may be null.
     */
    private ReviewListAdapter.RemoveOnClickListener mListener;

    public CommentListAdapter(Context context, Review[] items, ReviewListAdapter.RemoveOnClickListener listener) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItems = new ArrayList<Review>();
        mListener = listener;
        // A null first page leaves the list empty, since addComments ignores null.
        addComments(items);
    }

    /**
     * Appends a page of comments. A null array leaves the list untouched.
     */
    public void addComments(Review[] items) {
        if (items != null) {

            for (Review item : items) {
                mItems.add(item);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * A comment just written goes first, where the newest comments are.
     */
    public void addComment(Review item) {
        // Index 0 shifts every existing comment down by one, so positions handed out earlier no
        // longer match.
        mItems.add(0, item);
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the view; the caller must call notifyDataSetChanged.
     */
    public void removeItem(int idx) {
        // idx must be a valid position; List.remove throws IndexOutOfBoundsException otherwise.
        mItems.remove(idx);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Review getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is only the position, so it moves when a comment is inserted at the top or
        // removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewgroup) {
        // Fonts are set once per inflated row; the data is rebound for every row.
        if (view == null) {
            view = mInflater.inflate(R.layout.view_item_comment, null);
            Typeface typeFaceMedium = AssetTypeface.getInit().getTypeface(mContext, "fonts/Campton_Medium.otf");
            ((TextView) view.findViewById(R.id.tv_item_comment_date)).setTypeface(typeFaceMedium);
            ((TextView) view.findViewById(R.id.tv_item_comment_id)).setTypeface(typeFaceMedium);
        }

        Review comment = getItem(position);

        TextView tvDate = (TextView) view.findViewById(R.id.tv_item_comment_date);
        TextView tvId = (TextView) view.findViewById(R.id.tv_item_comment_id);
        TextView tvText = (TextView) view.findViewById(R.id.tv_item_comment_text);
        ImageButton btnRemove = (ImageButton) view.findViewById(R.id.btn_item_comment_remove);

        tvDate.setText(comment.date);
        tvId.setText(comment.userId);
        tvText.setText(Util.replaceLineTag(comment.text));

        // position is captured when the row is bound. After removeItem the positions on screen are
        // stale until notifyDataSetChanged rebinds the rows.
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRemoveClick(position);
                }
            }
        });

        // Only the author's own comments show the remove button.
        btnRemove.setVisibility(comment.isMine ? View.VISIBLE : View.GONE);

        return view;
    }
}
