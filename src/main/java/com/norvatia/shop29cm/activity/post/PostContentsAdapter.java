/*
 * Feeds a list showing a post's body items followed by its related posts. Body items from
 * contentList fill the first rows, each drawn by PostContentView or PostLinkView according to its
 * type. The related posts fill the remaining rows, two per row. addItems appends to both lists and
 * refreshes the list, and setScrollState records the scroll state that getView passes to every
 * view it binds.
 */
package com.norvatia.shop29cm.activity.post;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.activity.post.model.PostContent;
import com.norvatia.shop29cm.data.ChannelPost;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PostContentsAdapter extends BaseAdapter {

    private final List<PostContent> contentList = new ArrayList<>();
    private final List<ChannelPost> postsList = new ArrayList<>();
    private final Context context;
    private int scrollState;
    private static final int COLUMN_COUNT = 2;

    public PostContentsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Related posts take one row per pair, rounded up. For example, 5 body items and 3 related
        // posts give 5 + ceil(1.5) = 7 rows.
        return contentList.size() + (int) Math.ceil(postsList.size() / (double) COLUMN_COUNT);
    }

    @Override
    public PostContent getItem(int position) {
        // Only positions below the body item count have an item here. Related-post rows are not
        // returned.
        return contentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Both lists are appended to, never replaced. A null goods list adds no body items.
     */
    public void addItems(@NonNull List<PostContent> goods, @NonNull List<ChannelPost> posts) {
        if(goods != null) {
            contentList.addAll(goods);
        }
        postsList.addAll(posts);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        PostContentView goodsItemView;
        int contentCount = contentList.size();

        if (position < contentCount) {
            PostContent postContentItem = contentList.get(position);
            switch (postContentItem.type) {
                case CONTENT:
                    // A recycled row is reused only if it is the same view class, because the list
                    // may hand back a row of another kind.
                    if (convertView != null && convertView instanceof PostContentView) {
                        goodsItemView = (PostContentView) convertView;
                    } else {
                        convertView = goodsItemView = new PostContentView(context);
                    }
                    goodsItemView.update(postContentItem, scrollState);
                    break;
                case LINK:
                    PostLinkView linkView;
                    if (convertView != null && convertView instanceof PostLinkView) {
                        linkView = (PostLinkView) convertView;
                    } else {
                        convertView = linkView = new PostLinkView(context);
                    }
                    linkView.update(postContentItem, scrollState);
                    break;
                default:
                    break;
            }
        } else {
            // Related Posts
            if(convertView == null || convertView.getTag() == null || Util.parsingObjectToInt(convertView.getTag()) != R.layout.view_post_related_header) {
                // A fresh header row is inflated unless the recycled row's tag parses to this
                // layout's id.
                convertView = View.inflate(context, R.layout.view_post_related_header, null);
            }
            // index is the related row number, so row 1 holds posts 2 and 3.
            int index = position - contentCount;
            // 첫 행에 타이틀 표시
            if(index == 0) {
                TextView titleView = (TextView) convertView.findViewById(R.id.post_related_title);
                if(titleView != null) {
                    titleView.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Bold.otf"));
                    titleView.setVisibility(View.VISIBLE);
                }
            }

            PostRelatedView column1 = (PostRelatedView) convertView.findViewById(R.id.post_related_first);
            if (column1 != null) {
                column1.update(postsList.get(index * COLUMN_COUNT), scrollState);
            }
            PostRelatedView column2 = (PostRelatedView) convertView.findViewById(R.id.post_related_second);
            if(column2 != null) {
                // An odd number of posts leaves the last row's second column empty, and INVISIBLE
                // keeps its space in the layout. For 3 posts, row 1 checks 1*2+1 = 3 >= 3 and
                // hides it.
                if (index * COLUMN_COUNT + 1 >= postsList.size()) {
                    column2.setVisibility(View.INVISIBLE);
                } else {
                    column2.update(postsList.get(index * COLUMN_COUNT + 1), scrollState);
                    column2.setVisibility(View.VISIBLE);
                }
            }

        }
        return convertView;
    }

    /**
     * Stores the state for later getView calls. Rows already bound are not refreshed.
     */
    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }
}
