/*
 * Builds a whole post from the server's JSON object: the header meta, the ordered content blocks,
 * the goods and related posts, optional share data, and a start and end time. Each list is filled
 * by one pass over its array in JSON order. A missing array leaves that list empty.
 */
package com.norvatia.shop29cm.activity.post.model;

import com.norvatia.shop29cm.data.ChannelPost;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.data.Share;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 포스팅 정보
 */
public class Post {
    public final PostMeta meta;
    public final List<PostContent> contents = new ArrayList<>();
    public final List<ProductCell> goodsList = new ArrayList<>();
    public final int goodsCount;
    public boolean isLastGoods;

    public final List<ChannelPost> relatedPost = new ArrayList<>();
    public boolean isLastRelatedPosts;

    public final String startTime, endTime;

    public final Share share;

    /**
     * JSONObject 을 파라미터로 받는 생성자
     *
     * @param rootObject {@link JSONObject}
     * @throws JSONException
     */
    public Post(JSONObject rootObject) throws JSONException {
        // The meta object is passed on as is, and PostMeta reads from it without a null check.
        this.meta = new PostMeta(rootObject.optJSONObject("meta"));
        JSONArray subArray = rootObject.optJSONArray("contents");
        if (subArray != null) {
            int length = subArray.length();
            for (int i = 0 ; i < length ; ++i) {
                this.contents.add(new PostContent(subArray.optJSONObject(i)));
            }
        }

        subArray = rootObject.optJSONArray("goods");
        if (subArray != null) {
            int length = subArray.length();
            for (int i = 0 ; i < length ; ++i) {
                this.goodsList.add(new ProductCell(subArray.optJSONObject(i)));
            }
        }
        // optInt yields 0 when goodsCount is absent.
        this.goodsCount = rootObject.optInt("goodsCount");
        // This flag is not read from the JSON. Each parse starts it at false, and the field is not
        // final.
        this.isLastGoods = false;

        subArray = rootObject.optJSONArray("related");
        if (subArray != null) {
            int length = subArray.length();
            for (int i = 0 ; i < length ; ++i) {
                ChannelPost channelPost = new ChannelPost(subArray.optJSONObject(i));
                this.relatedPost.add(channelPost);
            }
        }
        this.isLastRelatedPosts = rootObject.optBoolean("isLastRelatedPosts");

        // Share is null when the key is absent. A key whose value is not an object still reaches
        // the Share constructor, with null.
        if (rootObject.has("share")) {
            this.share = new Share(rootObject.optJSONObject("share"));
        } else {
            this.share = null;
        }

        // optString gives an empty string, not null, when either time is missing.
        this.startTime = rootObject.optString("startTime");
        this.endTime = rootObject.optString("endTime");
    }

    /**
     * toString() 구현
     *
     * @return {@link String}
     */
    @Override
    public String toString() {
        // Leaves out contents, goodsList and share.
        return "Post{" +
                "meta=" + meta +
                ", goodsCount=" + goodsCount +
                ", isLastGoods=" + isLastGoods +
                ", relatedPost=" + relatedPost +
                ", isLastRelatedPosts=" + isLastRelatedPosts +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                '}';
    }
}
