/*
 * Shows one post. The view is built from the ChannelInfo in the fragment arguments, and 500 ms
 * later a post request starts. Its result arrives in OnLoadFinishListener, which runs on the UI
 * thread and branches on the loader type: the post result fills the cover, header title, content
 * list and related-product button, while goods results and related-post results append pages to
 * their lists. Scrolling the main list drives the cover offset and header alpha and asks for more
 * related posts at the end; scrolling the goods list asks for more goods. The related-product
 * panel slides up over a fading blind view and closes by tap, by dragging down, or by the back
 * key.
 */
package com.norvatia.shop29cm.activity.post;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatia.shop29cm.CommonItemClickListener;
import com.norvatia.shop29cm.MainActivity;
import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.ShareActivity;
import com.norvatia.shop29cm.activity.ProductCellAdapter;
import com.norvatia.shop29cm.activity.channel.ChannelInfo;
import com.norvatia.shop29cm.activity.post.model.Post;
import com.norvatia.shop29cm.activity.post.model.PostContent;
import com.norvatia.shop29cm.data.ChannelPost;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.ChannelPostGoodsLoader;
import com.norvatia.shop29cm.net.ChannelPostLoader;
import com.norvatia.shop29cm.net.ChannelPostRelatedLoader;
import com.norvatia.shop29cm.net.GoogleAnalytics29Manager;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.CommonHeaderView;
import com.norvatia.shop29cm.widget.DragUtil;
import com.norvatia.shop29cm.widget.LockableListView;

import java.util.HashMap;
import java.util.List;

/**
 * 특정 피드의 내용을 보여주는 화면
 *
 */
public class PostFragment extends BaseFragment implements HttpLoader.LoadFinishListener, AbsListView.OnScrollListener, View.OnClickListener {
    /**
     * Full-screen spinner, visible from view creation until the first loader result of any
     * outcome, which stops and hides it.
     */
    private ImageView progressView;

    private CommonHeaderView headerView;
    private PostCoverView coverView;
    private View bottomViewGroup;
    private DragUtil mDragUtil;
    private LockableListView listView;
    private PostContentsAdapter listAdapter;
    private ImageView imgLoading;
    private TextView relatedProductButton;
    private View shareButton;

    /**
     * True from starting a ChannelPostRelatedLoader in onScroll until its result reaches
     * OnLoadFinishListener, so repeated onScroll calls at the list end start no second request
     * meanwhile.
     */
    private boolean isRelatedLoading;
    /**
     * Last measured height of each adapter position, recorded while that position was the first
     * visible row; onScroll sums these to estimate how far the list has scrolled in total.
     */
    private final HashMap<Integer, Integer> listViewItemHeights = new HashMap<>();

    private ViewGroup goodsViewGroup;
    private View goodsHeaderView;
    private View goodsBlindView;
    private LockableListView goodsListView;

    // 피드 정보
    private ChannelInfo channelInfo;
    /**
     * Set from the ChannelPostLoader result; its goodsList and relatedPost lists grow as pages
     * arrive, and their sizes are the offsets sent with the next page requests.
     */
    private Post post;
    private ProductCellAdapter goodsListAdapter;
    /**
     * True between showRelatedProductList and hideRelatedProductList; gates the drag-to-close
     * gestures and makes checkBackKeyPressed consume the back key.
     */
    private boolean isGoodsListShown;
    private boolean isGoodsLoading;
    /**
     * True while the goods list shows its first row with top exactly 0; set true on open and kept
     * current by the goods list scroll listener when paging is enabled.
     */
    private boolean isTop = true;
    /**
     * True when the main list's last row is visible and no new related page was started; while
     * true, touches skip DragUtil and an idle scroll state resets the header and bottom bar.
     */
    boolean isListViewBottom = false;

    // 관련 상품 뷰 등장하는 애니메이션
    private Animation relateViewShowAnimation;
    /**
     * The two show animations and the two hide animations are each built once on first use and
     * reused afterwards.
     */
    private Animation blindViewShowAnimation;
    private Animation relateViewHideAnimation;
    private Animation blindViewHideAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_channel_post, container, false);

        Bundle bundle = getArguments();
        String postName = "";
        if (bundle != null) {
            // Arguments carry the ChannelInfo under the key "channelInfo.bundle"; every loader
            // below needs its postId.
            channelInfo = bundle.getParcelable("channelInfo.bundle");
        }

        // The fragment cannot start without a ChannelInfo holding a non-empty postId; otherwise
        // view creation throws.
        if (channelInfo == null || TextUtils.isEmpty(channelInfo.postId)) {
            throw new IllegalStateException("You have to send PostId for starting this fragment");
        }

        progressView = (ImageView) rootView.findViewById(R.id.common_progress_view);
        ((AnimationDrawable) progressView.getBackground()).start();
        progressView.setVisibility(View.VISIBLE);

        headerView = (CommonHeaderView) rootView.findViewById(R.id.common_header);
        // Title and blind start fully transparent with white buttons, the state onScroll keeps
        // while the cover spacer (position 0) is the first visible row.
        headerView.setTitleAndBlindAlpha(0);
        // postName is empty here, so the title stays blank until the post result sets
        // post.meta.name.
        headerView.setTitle(postName);
        headerView.changeButtonsToWhiteTheme();
        coverView = (PostCoverView) rootView.findViewById(R.id.post_cover);

        bottomViewGroup = rootView.findViewById(R.id.view_product_buttons);
        relatedProductButton = (TextView) rootView.findViewById(R.id.btn_post_see_products);
        relatedProductButton.setTypeface(AssetTypeface.getInit().getTypeface(getActivity(), "fonts/NanumBarunGothicBold.ttf"));

        shareButton = rootView.findViewById(R.id.btn_product_item_share);
        shareButton.setOnClickListener(this);

        listView = (LockableListView) rootView.findViewById(R.id.common_post_listview);
        listView.setOnScrollListener(this);
        // Footer row whose spinner signals that more related posts may load; its visibility later
        // follows post.isLastRelatedPosts.
        View viewBottomLoading = inflater.inflate(R.layout.view_common_more_loading, null);
        viewBottomLoading.setBackgroundResource(R.color.product_related_post_bg);
        viewBottomLoading.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.common_bottom_height));
        imgLoading = (ImageView) viewBottomLoading.findViewById(R.id.img_common_loading);
        ((AnimationDrawable) imgLoading.getBackground()).start();

        // The footer is added before any adapter is set on the list, the order ListView requires
        // on older platform versions.
        listView.addFooterView(viewBottomLoading);

        // 스크롤뷰에서 이게 필수임 ㅡㅡ
        mDragUtil = new DragUtil(getActivity());
        // Each touch on the main list re-enables scrolling and, when the list is not at its end
        // and has contents, also hands the event to DragUtil with the header and bottom button
        // group; returning false leaves the event to the list's own scrolling.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                listView.setScrollable(true);

                // 스크롤이 끝까지 내려가지 않았는데, 원하는 작업을 해주지 않으면 View가 사라져버린다.
                if (!isListViewBottom) {
                    if (listAdapter != null && listAdapter.getCount() > 0) {
                        mDragUtil.setTopViewControll(ev, headerView, bottomViewGroup, 0);
                    }
                }
                return false;
            }
        });

        goodsViewGroup = (ViewGroup) rootView.findViewById(R.id.post_related_product_list_area);
        goodsHeaderView = rootView.findViewById(R.id.post_related_product_list_header);
        goodsHeaderView.setOnClickListener(this);
        // Watches vertical movement on the panel header; returning false lets the header still
        // receive taps through its click listener, which also closes the panel.
        goodsHeaderView.setOnTouchListener(new View.OnTouchListener() {
            private float mInitialY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        mInitialY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float y = event.getY();
                        // A baseline of 0 means none was recorded, so that move only stores the
                        // position.
                        if (mInitialY == 0.0) {
                            mInitialY = event.getY();
                            break;
                        }

                        // For example, down at y=100 then a move to y=115 gives yDiff 15, above
                        // 10, and closes the panel.
                        float yDiff = y - mInitialY;

                        if (yDiff > 10f) {
                            // 아래로 당기면 목록을 닫는다.
                            if (isGoodsListShown)
                            hideRelatedProductList();
                        }
                        // The baseline moves with every event, so the 10 px threshold applies per
                        // move event: three moves of 5 px each never close the panel.
                        mInitialY = event.getY();

                        break;
                    }
                }

                return false;
            }
        });
        goodsListView = (LockableListView) rootView.findViewById(R.id.post_related_product_list);
        // Panel and blind start GONE; only showRelatedProductList makes them visible.
        goodsViewGroup.setVisibility(View.GONE);

        goodsBlindView = rootView.findViewById(R.id.post_related_blind_view);
        goodsBlindView.setVisibility(View.GONE);

        // Same per-move drag check as the header, but it also requires isTop, so dragging down
        // inside the goods list scrolls it unless it is already at its first row.
        goodsListView.setOnTouchListener(new View.OnTouchListener() {
            private float mInitialY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        mInitialY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float y = event.getY();
                        if (mInitialY == 0.0) {
                            mInitialY = event.getY();
                            break;
                        }

                        float yDiff = y - mInitialY;

                        if (yDiff > 10f) {
                            // 목록 맨 위에서 아래로 당기면 목록을 닫는다.
                            if (isTop  && isGoodsListShown) {
                                hideRelatedProductList();
                            }
                        }

                        mInitialY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        // A row that takes the touch keeps ACTION_DOWN from this listener, so the
                        // baseline is also cleared when a gesture ends; the next gesture's first
                        // move then only records the position.
                        mInitialY = 0;
                        break;
                    }
                }

                return false;
            }
        });


        // The first post request is delayed 500 ms on the fragment's handler; if the fragment is
        // detached by then, nothing is requested.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                // 가장 먼저 본문을 요청
                ChannelPostLoader postLoader = new ChannelPostLoader(getActivity(), channelInfo.channelId, channelInfo.seriesId, channelInfo.postId, PostFragment.this);
                postLoader.start();
            }
        }, 500);

        return rootView;
    }

    public void onRefresh() {

    }

    /**
     * Loader results may arrive off the main thread, so all handling is posted with runOnUiThread,
     * and a result is dropped when no activity is attached. The spinner is hidden and the matching
     * loading flag cleared before any error check, so a failed page request can start again on the
     * next scroll.
     */
    @Override
    public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean parseResult) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((AnimationDrawable) progressView.getBackground()).stop();
                    progressView.setVisibility(View.GONE);
                    if (httpLoader instanceof ChannelPostGoodsLoader) {
                        isGoodsLoading = false;
                    } else if (httpLoader instanceof ChannelPostRelatedLoader) {
                        isRelatedLoading = false;
                    }
                    // A parse failure is reported before the API status; only parsed results with
                    // an OK status reach the per-loader branches.
                    if (!parseResult) {
                        Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
                    } else if (apiStatus.resultType != HttpLoader.ResultType.OK) {
                        Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
                    } else if (httpLoader instanceof ChannelPostLoader) {
                        ChannelPostLoader postLoader = (ChannelPostLoader) httpLoader;
                        post = postLoader.post;

                        headerView.setTitle(post.meta.name);
                        headerView.setTitleAndBlindAlpha(0);
                        headerView.changeButtonsToWhiteTheme();

                        GoogleAnalytics29Manager.sendTrackin(MenuManager.MenuType.POST, channelInfo.postId, post.meta.name);

                        // 첫 번째 데이터는 대표 채널 세트로 커버로 사용한다.
                        List<PostContent> contentsList = post.contents;
                        // remove(0) alters post.contents itself: the first item becomes the cover
                        // and never appears as a list row, so contents must hold at least one
                        // item.
                        final PostContent dataCellForCover = contentsList.remove(0);
                        coverView.update(post.meta, channelInfo, dataCellForCover, post.startTime, post.endTime);

                        // 커버뷰가 리스트뷰 가장 앞부분에서 차지하는 공간을 만들기 위한 빈 뷰
                        View listHeaderView =  new View(getContext());
                        // Spacer as tall as the cover, so the first content row starts below the
                        // cover area; it is selectable, and when the cover item has a video path,
                        // a tap on it starts that video.
                        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, coverView.getCoverHeight());
                        listHeaderView.setLayoutParams(params);

                        if (!TextUtils.isEmpty(dataCellForCover.videoPath)) {
                            listHeaderView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Util.startVideo(getActivity(), dataCellForCover.videoType, dataCellForCover.videoPath);
                                }
                            });
                        }
                        // Header spacer is added before setAdapter, again the order older ListView
                        // versions require.
                        listView.addHeaderView(listHeaderView, null, true);

                        // The footer spinner runs only while more related posts remain to load.
                        if (post.isLastRelatedPosts) {
                            ((AnimationDrawable) imgLoading.getBackground()).stop();
                            imgLoading.setVisibility(View.GONE);
                        }
                        else  {
                            imgLoading.setVisibility(View.VISIBLE);
                            ((AnimationDrawable) imgLoading.getBackground()).start();
                        }

                        listAdapter = new PostContentsAdapter(getActivity());
                        listView.setAdapter(listAdapter);
                        // The adapter gets the remaining content rows plus the first page of
                        // related posts.
                        listAdapter.addItems(contentsList, post.relatedPost);

                        int goodsTotalCount = post.goodsCount;
                        // With no goods the button shows 0 in grey without a click listener, and
                        // goodsListAdapter stays null, so no goods page can be appended or opened.
                        if (goodsTotalCount == 0) {
                            relatedProductButton.setText(getString(R.string.channel_post_see_product, 0));
                            relatedProductButton.setTextColor(getResources().getColor(R.color.gray_bg_guid_notice));
                            relatedProductButton.setOnClickListener(null);
                        } else {
                            relatedProductButton.setText(getString(R.string.channel_post_see_product, goodsTotalCount));
                            relatedProductButton.setTextColor(getResources().getColor(R.color.white));
                            relatedProductButton.setOnClickListener(PostFragment.this);
                            // Only a positive goods count builds the goods adapter and, unless the
                            // first page is the last, its paging listener.
                            setupRelatedProductListView(post.goodsList, post.isLastGoods);
                        }
                    } else if (httpLoader instanceof ChannelPostGoodsLoader) {
                        ChannelPostGoodsLoader goodsLoader = (ChannelPostGoodsLoader) httpLoader;
                        // isLast comes from the loader, but an empty page forces it true as well
                        // so the goods scroll listener stops asking.
                        post.isLastGoods = goodsLoader.isLast;
                        List<ProductCell> goodsList = goodsLoader.goodsList;
                        if (goodsList.isEmpty()) {
                            // 상품이 0개인 feed처리
                            // 다시 해당 피드에서 상품 조회 하지 않게 마지막으로 표시
                            post.isLastGoods = true;
                        } else {
                            if (goodsListAdapter != null) {
                                // Appending to post.goodsList moves the next request's offset: 20
                                // initial goods plus a page of 20 makes the next offset 40.
                                post.goodsList.addAll(goodsList);
                                goodsListAdapter.addProducts(goodsList.toArray(new ProductCell[goodsList.size()]));
                            }
                        }
                    } else if (httpLoader instanceof ChannelPostRelatedLoader) {
                        ChannelPostRelatedLoader relatedLoader = (ChannelPostRelatedLoader) httpLoader;
                        // Related pages follow the same rule as goods: isLast from the loader,
                        // forced true for an empty page, and each appended page moves the offset
                        // used by onScroll.
                        post.isLastRelatedPosts = relatedLoader.isLast;

                        if (post.isLastRelatedPosts) {
                            ((AnimationDrawable) imgLoading.getBackground()).stop();
                            imgLoading.setVisibility(View.GONE);
                        }
                        else  {
                            imgLoading.setVisibility(View.VISIBLE);
                            ((AnimationDrawable) imgLoading.getBackground()).start();
                        }

                        List<ChannelPost> relatedList = relatedLoader.relatedPost;
                        if (relatedList.isEmpty()) {
                            // 관련 포스트가 0개인 경우
                            // 다시 관련 포스트를 조회하지 않게 마지막으로 표시
                            post.isLastRelatedPosts = true;
                        } else {
                            if (listAdapter != null) {
                                post.relatedPost.addAll(relatedList);
                                // A null contents argument appends only the new related posts
                                // after the existing rows.
                                listAdapter.addItems(null, relatedList);
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * ListView gives no absolute scroll position, so it is estimated from the first visible row's
     * y plus the recorded heights of the rows above it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0) {
            View currentFirstView = view.getChildAt(0);
            if (currentFirstView != null) {
                // currentFirstView.getY()는 현재 상단에 보여지는 첫번째 뷰의 Y값이다.
                float currentScrollY = currentFirstView.getY();

                if (firstVisibleItem == 0) {
                    // While the cover spacer is on top its y is zero or negative; negating it
                    // gives the pixels scrolled, which the cover uses for its own offset.
                    coverView.onChangeScroll(-currentScrollY);
                }
                // 첫번째 뷰가 나타내야 하는 스크롤의 Y값을 계산한다.
                int coverHeight = coverView.getCoverHeight();
                // Records this row's height for later sums once it has scrolled above the top.
                listViewItemHeights.put(firstVisibleItem, currentFirstView.getHeight());

                // Row 0 counts as the cover height; rows whose height was never recorded add
                // nothing, so after a fast fling the estimate can fall short.
                for (int i = 0; i < firstVisibleItem; ++i) {
                    if (i == 0 && coverHeight > 0) {
                        currentScrollY -= coverHeight;
                    } else if (listViewItemHeights.get(i) != null) {
                        currentScrollY -= listViewItemHeights.get(i);
                    }
                }

                // With coverHeight 600, row 1 of 300 px and row 2 first at y=-50, the estimate is
                // -950 and alpha (950-600)/200 = 1.75; with row 0 at y=-100, alpha is -2.5. The
                // header stays clear until scrolling passes the cover and reaches 1 after 200 px
                // more; values outside 0..1 are passed on unchanged.
                float alpha = (Math.abs(currentScrollY) - coverHeight) / 200.0F;
                headerView.setTitleAndBlindAlpha(alpha);

                // Buttons stay white only while the cover row is first visible, black once it has
                // scrolled off.
                if (firstVisibleItem == 0) {
                    headerView.changeButtonsToWhiteTheme();
                } else {
                    headerView.changeButtonsToBlackTheme();
                }

                // The last row, the footer included, is visible. The next related page is
                // requested with the count loaded so far as offset and the activity's limit;
                // otherwise the list counts as at its end, which includes the case of a request
                // already running.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // 추가로 더 받아와야 하는지 체크
                    if (!post.isLastRelatedPosts && !isRelatedLoading) {
                        isRelatedLoading = true;
                        // The host activity must be a MainActivity, which supplies the page-size
                        // limits.
                        MainActivity activity = (MainActivity) getActivity();
                        ChannelPostRelatedLoader relatedLoader = new ChannelPostRelatedLoader(activity
                                , channelInfo.postId, post.relatedPost.size(), activity.getStatus().limitRelatedPost, this);
                        relatedLoader.start();
                    } else {
                        isListViewBottom = true;
                    }
                } else {
                    isListViewBottom = false;
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touches at the list end skip DragUtil, so the header and bottom bar are restored here
        // instead, once scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (isListViewBottom) {
                // 클릭을 할 수 있게 해주기 위해서, Idle상태일 때 다시 동일한 위치로 뷰아이를 돌려놓는다.
                if (mDragUtil != null) {
                    mDragUtil.resetTopView(headerView, bottomViewGroup);
                }
            }
        }
    }

    /**
     * When the fragment is shown again after being hidden, the header and bottom bar are reset 500
     * ms later.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDragUtil != null) {
                        mDragUtil.resetTopView(headerView, bottomViewGroup);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View view) {
        // Sharing needs the loaded post, so the share button does nothing before the post result
        // arrives.
        if (view == relatedProductButton) {
            showRelatedProductList();
        } else if (view == goodsHeaderView) {
            hideRelatedProductList();
        } else if (view == shareButton && post != null) {
            Util.prepareStartShareActivity(getActivity());
            Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
            shareIntent.putExtra("share", post.share);
            shareIntent.putExtra("title", "POST");
            shareIntent.putExtra("type", 1);

            startActivity(shareIntent);
        }
    }

    /**
     * Returns true when the back press was used here to close the goods panel, false when the
     * panel was already closed.
     */
    public boolean checkBackKeyPressed() {
        if (isGoodsListShown) {
            hideRelatedProductList();
            return true;
        }

        return false;
    }


    /**
     * Builds the goods adapter from the goods of the post result; item taps go to Util.moveToLink
     * and heart taps have no effect. The paging listener is attached only when more goods remain,
     * so otherwise isTop keeps the true set on each open and any downward drag in the list closes
     * the panel.
     */
    private void setupRelatedProductListView(@NonNull List<ProductCell> productCellList, boolean isLast) {
        goodsListAdapter = new ProductCellAdapter(getContext(), productCellList.toArray(new ProductCell[productCellList.size()]), new CommonItemClickListener() {
            @Override
            public void onHeartClick(View view, Object data) {

            }
            @Override
            public void onItemClick(View view, Object data) {
                Util.moveToLink((MainActivity) getActivity(), data);
            }
        });
        goodsListView.setAdapter(goodsListAdapter);

        if (!isLast) {
            goodsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (goodsListAdapter.getState() != scrollState) {
                        if (scrollState == SCROLL_STATE_IDLE) {

                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // At the list end, the next goods page is requested with the count loaded so
                    // far as offset and the activity's goods limit, unless the last page arrived
                    // or a request is running.
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        // 추가로 더 받아와야 하는지 체크
                        if (!post.isLastGoods) {
                            if (!isGoodsLoading) {
                                isGoodsLoading = true;

                                MainActivity activity = (MainActivity) getActivity();
                                ChannelPostGoodsLoader goodsLoader = new ChannelPostGoodsLoader(activity
                                        , channelInfo.postId, post.goodsList.size(), activity.getStatus().limitGoods, PostFragment.this);
                                goodsLoader.start();
                            }
                        }
                    }

                    // isTop needs position 0 first visible with its top exactly at 0; a row
                    // scrolled even 1 px up counts as not at top.
                    if (firstVisibleItem == 0 && view.getChildAt(0) != null
                            && view.getChildAt(0).getTop() == 0) {
                        isTop = true;
                    } else {
                        isTop = false;
                    }
                }
            });
        }
    }

    /**
     * Every opening scrolls the goods list back to its first row, which is why isTop is set true
     * here before any scroll event.
     */
    private void showRelatedProductList() {
        isGoodsListShown = true;
        isTop = true;
        goodsViewGroup.setVisibility(View.VISIBLE);
        goodsBlindView.setVisibility(View.VISIBLE);
        goodsListView.setSelection(0);

        if (relateViewShowAnimation == null) {
            // Slides the panel up from one own height below to its place over 300 ms with
            // deceleration, while the blind fades in and keeps its final alpha.
            relateViewShowAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            relateViewShowAnimation.setDuration(300);
            relateViewShowAnimation.setInterpolator(new DecelerateInterpolator(1));

            blindViewShowAnimation = new AlphaAnimation(0, 1);
            blindViewShowAnimation.setDuration(300);
            blindViewShowAnimation.setFillAfter(true);
            blindViewShowAnimation.setInterpolator(new AccelerateInterpolator(1));
        }
        // Clearing first stops any hide animation still running, so a quick reopen starts cleanly
        // from the show animation.
        goodsViewGroup.clearAnimation();
        goodsViewGroup.startAnimation(relateViewShowAnimation);
        goodsBlindView.clearAnimation();
        goodsBlindView.startAnimation(blindViewShowAnimation);
    }



    /**
     * The flag is cleared at once so later move events and back presses no longer start another
     * close. The slide keeps its end position via fillAfter until its listener sets the views
     * GONE; the blind fades out in 210 ms, before the 300 ms slide finishes.
     */
    private void hideRelatedProductList() {
        isGoodsListShown = false;

        if (relateViewHideAnimation == null) {
            relateViewHideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
            relateViewHideAnimation.setDuration(300);
            relateViewHideAnimation.setFillAfter(true);
            relateViewHideAnimation.setInterpolator(new AccelerateInterpolator(1));
            relateViewHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Animations are cleared before hiding so the fill-after transforms do not
                    // carry over into the next opening.
                    goodsViewGroup.clearAnimation();
                    goodsViewGroup.setVisibility(View.GONE);

                    goodsBlindView.clearAnimation();
                    goodsBlindView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            blindViewHideAnimation = new AlphaAnimation(1, 0);
            blindViewHideAnimation.setDuration(210);
            blindViewHideAnimation.setFillAfter(true);
            blindViewHideAnimation.setInterpolator(new AccelerateInterpolator(1));
        }

        goodsViewGroup.clearAnimation();
        goodsViewGroup.startAnimation(relateViewHideAnimation);
        goodsBlindView.clearAnimation();
        goodsBlindView.startAnimation(blindViewHideAnimation);
    }
}
