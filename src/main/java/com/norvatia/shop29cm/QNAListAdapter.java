/*
 * Adapter that shows question-and-answer entries in a list, where tapping a row expands it to show
 * the answer and, for the user's own entry, a remove button. Entries are appended through setQNA
 * and shown by getView. A tap on a row goes through setSelectedIndex, which toggles the single
 * expanded position and rebinds every row. A tap on remove is passed to the RemoveOnClickListener
 * with the row position. The caller then deletes the entry with removeItem.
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

import com.norvatia.shop29cm.data.QNA;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;
import java.util.List;

public class QNAListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<QNA> mItems;
    private Context mContext;
    private RemoveOnClickListener mListener;
    /**
     * Position of the one expanded row, or -1 when every row is collapsed; at most one row is
     * expanded at a time.
     */
    private int mSelectedIndex;


    /**
     * Appends to the existing entries rather than replacing them, so call removeItems first to
     * reload. A null array is ignored and does not trigger a refresh.
     */
    public void setQNA(QNA[] items) {
        if (items != null) {

            for (QNA item : items) {
                mItems.add(item);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * mItems must be created before setQNA runs, because setQNA adds into it.
     */
    public QNAListAdapter(Context context, QNA[] items, RemoveOnClickListener listener) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItems = new ArrayList<QNA>();
        mListener = listener;
        mSelectedIndex = -1;
        setQNA(items);
    }

    public interface RemoveOnClickListener {
        void OnRemoveClick(int position);
    }

    public void setSelectedIndex(int idx) {
        // Toggles the expanded row. For example, with row 3 expanded, a tap on 3 sets -1
        // (collapse) and a tap on 5 sets 5.
        mSelectedIndex = (mSelectedIndex == idx) ? -1 : idx;
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the list only reflects the clear once the caller
     * refreshes it.
     */
    public void removeItems(){
        mItems.clear();
    }

    /**
     * Later entries shift down one position, and mSelectedIndex is left as it is. The list only
     * updates after the caller calls notifyDataSetChanged.
     */
    public void removeItem(int idx){
        mItems.remove(idx);
    }


    @Override
    public int getCount() {
        return (mItems == null) ? 0 : mItems.size();
    }

    @Override
    public QNA getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view,
                        ViewGroup viewgroup) {
        // Each row is fully rebound below, because a recycled view still carries the previous
        // row's text, visibility and padding.
        QNA qna = (QNA) getItem(position);

        // 첫 로딩시, 데이터가 없을 때
        if (view == null) {
            // Typefaces are set only on a freshly inflated view, because a recycled view keeps the
            // fonts it already has.
            view = mInflater.inflate(R.layout.view_item_qna, null);
            TextView tvDate = (TextView) view.findViewById(R.id.tv_item_qna_date);
            TextView tvId = (TextView) view.findViewById(R.id.tv_item_qna_id);
            TextView tvText = (TextView) view.findViewById(R.id.tv_item_qna_text);
            TextView tvReplyTitle = (TextView) view.findViewById(R.id.tv_item_qna_reply_title);
            TextView tvReply = (TextView) view.findViewById(R.id.tv_item_qna_reply);
            AssetTypeface assetTypeface = AssetTypeface.getInit();
            Typeface typeFaceCrNM = assetTypeface.getTypeface(mContext, "fonts/Campton_Medium.otf");
            Typeface typeFaceNBGB = assetTypeface.getTypeface(mContext, "fonts/NanumBarunGothicBold.ttf");
            Typeface typeFaceNBGM = assetTypeface.getTypeface(mContext, "fonts/NanumBarunGothic.ttf");
            tvDate.setTypeface(typeFaceCrNM);
            tvId.setTypeface(typeFaceCrNM);
            tvText.setTypeface(typeFaceNBGB);
            tvReplyTitle.setTypeface(typeFaceNBGB);
            tvReply.setTypeface(typeFaceNBGM);
        }

        LinearLayout viewReviewBox = (LinearLayout) view.findViewById(R.id.view_item_qna_box);
        // The listener is set again on every bind, because the captured position must match the
        // row this recycled view now shows.
        viewReviewBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedIndex(position);
            }
        });


        // 이미 로딩이 된 후, 데이터가 있을 때
        TextView tvDate = (TextView) view.findViewById(R.id.tv_item_qna_date);
        TextView tvId = (TextView) view.findViewById(R.id.tv_item_qna_id);

        tvDate.setText(qna.date);
        tvId.setText(qna.user);


        // Text
        TextView tvText = (TextView) view.findViewById(R.id.tv_item_qna_text);
        TextView tvReplyTitle = (TextView) view.findViewById(R.id.tv_item_qna_reply_title);
        TextView tvReply = (TextView) view.findViewById(R.id.tv_item_qna_reply);

        tvText.setText(Util.replaceLineTag(qna.question));
        tvReply.setText(Util.replaceLineTag(qna.answer));

        // remove button
        ImageButton tvRemove = (ImageButton) view.findViewById(R.id.btn_item_qna_remove);
        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.OnRemoveClick(position);
                }
            }
        });

        // 댓글 Tag 아이콘
        ImageView tvTagReply = (ImageView) view.findViewById(R.id.btn_item_qna_tag_reply);

        // When expanded, the answer title and text appear only if the entry has an answer, and the
        // reply tag icon is hidden. When collapsed, the answer and the remove button are hidden,
        // and the tag icon shows whether an answer exists.
        if (mSelectedIndex == position) {
            viewReviewBox.setSelected(true);

            if(qna.isAnswer) {
                tvReplyTitle.setVisibility(View.VISIBLE);
                tvReply.setVisibility(View.VISIBLE);
            } else {
                tvReplyTitle.setVisibility(View.GONE);
                tvReply.setVisibility(View.GONE);
            }

            tvTagReply.setVisibility(View.GONE);

            // The remove button is offered only on the user's own entry, and only while the row is
            // expanded.
            if (qna.isMine) {
                tvRemove.setVisibility(View.VISIBLE);
            } else {
                tvRemove.setVisibility(View.GONE);
            }
        } else {
            viewReviewBox.setSelected(false);
            tvReplyTitle.setVisibility(View.GONE);
            tvReply.setVisibility(View.GONE);
            tvRemove.setVisibility(View.GONE);

            if(qna.isAnswer) {
                tvTagReply.setVisibility(View.VISIBLE);
            } else {
                tvTagReply.setVisibility(View.GONE);
            }
        }

        View viewBottomLine = view.findViewById(R.id.view_item_qna_bottom);

        // The first row gets top padding equal to the header height, and the last row gets bottom
        // padding equal to the bottom layer height with its divider hidden. With a single entry,
        // position 0 is also the last, but the first branch wins, so that row gets only the top
        // padding.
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
