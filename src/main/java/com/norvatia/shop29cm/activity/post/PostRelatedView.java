package com.norvatia.shop29cm.activity.post;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.MainActivity;
import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.activity.channel.ChannelInfo;
import com.norvatia.shop29cm.data.ChannelPost;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.widget.TextImageView;

/**
 * 연관된 포스팅을 표시할 View
 */
public class PostRelatedView extends RelativeLayout implements View.OnClickListener {

    /**
     * 이미지를 표시할 텍스트 이미지 뷰
     */
    private final TextImageView cellImageView;
    /**
     * 시리즈 이름 표시 텍스트 뷰
     */
    private final TextView seriesText;
    /**
     * 포스트 이름 표시 텍스트 뷰
     */
    private final TextView nameText;
    /**
     * 시리즈 색깔 컬러
     */
    private final int SUBJECT_BLACK_COLOR;
    /**
     * 채널 정보 데이터
     */
    @Nullable
    private ChannelInfo channelInfo;

    /**
     * <p>Simple constructor to use when creating a view from code.</p>
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public PostRelatedView(Context context) {
        // Delegates through the attribute constructor so all inflation and setup happen in one
        // place.
        this(context, null);
    }

    /**
     * <p>Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.</p>
     * <p/>
     * <p>
     * The method onFinishInflate() will be called after all children have been
     * added.
     * </p>
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public PostRelatedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * <p>Perform inflation from XML and apply a class-specific base style from a
     * theme attribute. This constructor of View allows subclasses to use their
     * own base style when they are inflating. For example, a Button class's
     * constructor would call this version of the super class constructor and
     * supply <code>R.attr.buttonStyle</code> for <var>defStyleAttr</var>; this
     * allows the theme's button style to modify all of the base view attributes
     * (in particular its background) as well as the Button class's attributes.</p>
     *
     * @param context      The Context the view is running in, through which it can
     *                     access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     */
    public PostRelatedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Children come from the layout inflated into this RelativeLayout, so the lookups below
        // depend on these ids being in it.
        inflate(context, R.layout.view_post_related, this);
        cellImageView = (TextImageView) findViewById(R.id.view_post_image);
        seriesText = (TextView) findViewById(R.id.channel_post_series_title);
        nameText = (TextView) findViewById(R.id.channel_post_post_title);

        seriesText.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Light.otf"));
        nameText.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/Campton_Light.otf"));
        // The color is resolved once per view instead of on every update.
        SUBJECT_BLACK_COLOR = context.getResources().getColor(R.color.black_groups);
        // Clicks are handled for the whole view; onClick decides whether there is anything to
        // open.
        setOnClickListener(this);

    }

    /**
     * 데이터를 갱신한다.
     *
     * @param dataCell   {@link ChannelPost}
     * @param scrollMode 스크롤링 스태이터스
     */
    public void update(ChannelPost dataCell, int scrollMode) {
        if (dataCell == null) {
            DebugLog.error("HomeIssueItemView.update - datacell is null");
            return;
        }
        // Kept for onClick; dataCell.channelInfo is dereferenced right after, so a null
        // channelInfo throws here.
        channelInfo = dataCell.channelInfo;
        if(TextUtils.isEmpty(dataCell.channelInfo.seriesName)) {
            seriesText.setVisibility(GONE);
        } else {
            seriesText.setText(channelInfo.seriesName);
            seriesText.setTextColor(SUBJECT_BLACK_COLOR);
            seriesText.setBackgroundColor(Color.WHITE);
            seriesText.setVisibility(VISIBLE);
        }

        // Visibility of the post name is decided by the series name being empty, not by the post
        // name itself.
        if(TextUtils.isEmpty(dataCell.channelInfo.seriesName)) {
            nameText.setVisibility(GONE);
        } else {
            nameText.setTextColor(Color.GRAY);
            nameText.setText(channelInfo.postName);
            nameText.setVisibility(VISIBLE);
        }

        //-----------------------------
        // 배경 이미지
        String setImageUrl = "";
        int setImageHeight = 0;
        // Throws if imagePathList is empty, since get(0) is called before any size check. An empty
        // first path falls back to the content image and its height.
        if (!TextUtils.isEmpty(dataCell.imagePathList.get(0))) {
            setImageUrl = dataCell.imagePathList.get(0);
            setImageHeight = dataCell.imageHeight;
        } else {
            setImageUrl = dataCell.contentImage;
            setImageHeight = dataCell.contentImageHeight;
        }

        // Both branches halve the chosen height for the resize and image size, e.g. a height of
        // 800 gives 400 by 400; only the sample size differs, 1 versus 6 while flinging.
        switch (scrollMode) {
            case OnScrollListener.SCROLL_STATE_IDLE:
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                cellImageView
                        .setSampleSize(1)
                        .setResizeParamByResId(R.dimen.post_related_post_width, R.dimen.post_related_post_width)
                        .setIsDownloadImage(true)
                        .setResizeParam(setImageHeight/2, setImageHeight/2)
                        .setImage(setImageUrl, setImageHeight/2, setImageHeight/2);
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                cellImageView
                        .setSampleSize(6)
                        .setResizeParamByResId(R.dimen.post_related_post_width, R.dimen.post_related_post_width)
                        .setIsDownloadImage(true)
                        .setResizeParam(setImageHeight/2, setImageHeight/2)
                        .setImage(setImageUrl, setImageHeight/2, setImageHeight/2);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Opening the post needs both saved channel data and a MainActivity host; otherwise the
        // click does nothing.
        if(channelInfo != null && getContext() instanceof MainActivity) {

            Bundle bundle = new Bundle();
            // The key "channelInfo.bundle" must match what the POST screen reads from its
            // arguments.
            bundle.putParcelable("channelInfo.bundle", channelInfo);
            ((MainActivity) getContext()).setFragment(MenuManager.MenuType.POST, bundle, false);
        }
    }
}
