/*
 * Parses one channel post JSON object into final fields plus a mutable ChannelInfo that holds the
 * post, channel and series ids and names. Meta supplies the post name, its color, an image height
 * and the non-empty image sources. Only the first channel and that channel's first series are
 * read. The first contents entry's first background image gives contentImage and a height scaled
 * to the display width. Two setters can later overwrite the channel or series part of ChannelInfo.
 */
package com.norvatia.shop29cm.data;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norvatia.shop29cm.activity.channel.ChannelInfo;
import com.norvatia.shop29cm.net.JsonParseUtil;
import com.norvatia.shop29cm.util.DisplayUtils;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelPost {
    public final ChannelInfo channelInfo = new ChannelInfo();

    public final List<String> imagePathList = new ArrayList<>();
    public final int imageHeight;
    public final int titleColor;

    public final String startTime;
    public final String endTime;

    public final int dday;

    public final String contentImage;
    public final int contentImageHeight;

    /**
     * postObject must carry a "meta" object with a "name" object, because both are dereferenced
     * without a null check.
     */
    public ChannelPost(@NonNull JSONObject postObject) {
        channelInfo.postId = postObject.optString("id");

        JSONObject meta;
        meta = postObject.optJSONObject("meta");
        imageHeight = JsonParseUtil.parseImageHeightByRatio(meta);

        JSONObject name;
        name = meta.optJSONObject("name");
        channelInfo.postName = Util.replaceLineTag(name.optString("text"));
        titleColor = JsonParseUtil.parseColor(name, Color.BLACK);

        JSONArray imagePathArrayJson;
        imagePathArrayJson = meta.optJSONArray("image");
        if (imagePathArrayJson != null) {
            for (int i = 0; i < imagePathArrayJson.length(); i++) {
                JSONObject imagePathJson;
                imagePathJson = imagePathArrayJson.optJSONObject(i);

                String imgPath;
                imgPath = imagePathJson.optString("src");

                // Entries with an empty src are skipped, so list positions can differ from the
                // JSON array's positions.
                if (!TextUtils.isEmpty(imgPath)) {
                    imagePathList.add(imgPath);
                }
            }
        }

        startTime = postObject.optString("startTime");
        endTime = postObject.optString("endTime");
        dday = JsonParseUtil.getDdayGap(endTime);

        JSONArray channelsArrayJson;
        channelsArrayJson = postObject.optJSONArray("channels");
        // Only index 0 is read; any further channels are ignored.
        if (channelsArrayJson != null && channelsArrayJson.length() > 0) {
            JSONObject chanelJson;
            chanelJson = channelsArrayJson.optJSONObject(0);

            channelInfo.channelId = chanelJson.optString("id");
            channelInfo.channelName = Util.replaceLineTag(chanelJson.optString("name"));

            JSONArray series;
            series = channelsArrayJson.optJSONObject(0).optJSONArray("series");
            if (series != null && series.length() > 0) {
                JSONObject seriesInform = series.optJSONObject(0);
                channelInfo.seriesId = seriesInform.optString("id");
                // The name variable is reused for the series. A series without a name object
                // leaves seriesName unchanged.
                name = seriesInform.optJSONObject("name");
                if (name != null) {
                    channelInfo.seriesName = Util.replaceLineTag(name.optString("text"), " ");
                }
            }
        }

        // Locals collect the result because final fields can be assigned only once, and the try
        // block may fail partway; they are copied into the fields after the block.
        String contentImage = null;
        int contentImageHeight = 0;
        JSONArray contentsArray = postObject.optJSONArray("contents");
        if (contentsArray != null) {
            // Any missing step in the chain contents[0].background.image[0] throws JSONException,
            // which is caught. A failure before src is read leaves contentImage null and the
            // height 0.
            try {
                JSONObject firstContents;
                firstContents = contentsArray.getJSONObject(0);

                JSONObject firstBackground;
                firstBackground = firstContents.getJSONObject("background");

                JSONArray imagesArray;
                imagesArray = firstBackground.getJSONArray("image");

                JSONObject firstImage;
                firstImage = imagesArray.getJSONObject(0);
                contentImage = firstImage.optString("src");

                int imageWidth = firstImage.optInt("width");
                // The height is at least 1, and a width of 0 skips scaling. For example, an image
                // 600 wide and 300 high on a 1080-wide display gives a ratio of 0.5 and a height
                // of 540.
                int imageHeight = Math.max(1, firstImage.optInt("height"));

                if (imageWidth > 0) {
                    float imageRatio = (float) imageHeight / imageWidth;
                    contentImageHeight = (int) (imageRatio * DisplayUtils.getDisplayWidth());
                }

            } catch (JSONException ignore) {
            }
        }
        this.contentImage = contentImage;
        this.contentImageHeight = contentImageHeight;

    }

    /**
     * Sets both channel fields on every call, including when they are null, whatever the JSON
     * supplied.
     */
    public void setChannelInfoIfAbsent(@Nullable String channelId, @Nullable String channelName) {
        this.channelInfo.channelId = channelId;
        this.channelInfo.channelName = channelName;
    }

    /**
     * Only a non-empty id replaces the series info; the name is then copied even when it is empty
     * or null.
     */
    public void setSeriesInfoIfAbsent(@Nullable String channelId, @Nullable String channelName) {
        if (!TextUtils.isEmpty(channelId)) {
            this.channelInfo.seriesId = channelId;
            this.channelInfo.seriesName = channelName;
        }
    }

    @Override
    public String toString() {
        return "[ChannelPost " +
                "channelInfo='" + channelInfo + '\'' +
                " ]";
    }
}
