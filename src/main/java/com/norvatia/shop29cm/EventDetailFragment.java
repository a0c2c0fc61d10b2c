/*
 * Shows one event's detail screen. Half a second after the view is built, it loads the event with
 * EventLoader, builds an EventDetailAdapter from the reply and expands every group, then asks for
 * the next product page by offset each time the list reaches its end. Every loader reports to
 * OnLoadFinishListener, which acts on the UI thread by loader type: event pages build or extend
 * the adapter, heart requests flip the tapped heart only after the server answers, and comment
 * deletions remove a row. A two-finger touch opens the share screen, and isShowShare blocks most
 * row actions until that screen returns.
 */
package com.norvatia.shop29cm;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.norvatia.shop29cm.data.Event;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.data.Link;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.data.Share;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.DeleteEventCommentLoader;
import com.norvatia.shop29cm.net.EventLoader;
import com.norvatia.shop29cm.net.GoogleAnalytics29Manager;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.SetHeartLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.DragUtil;
import com.norvatia.shop29cm.widget.FollowingTextView;
import com.norvatia.shop29cm.widget.LockableExpandableListView;
import com.norvatia.shop29cm.widget.SlideImageView;

import java.util.HashMap;
import java.util.List;

/**
 * 이벤트 상세 화면 Fragment
 */
public class EventDetailFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener,
        SlideImageView.OnSlideProgressListener, EventDetailAdapter.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Argument key under which onCreateView reads the event id into mEventIdx.
     */
    public static final String BUNDLE_EVENT_IDX = "idx";
    /**
     * Set only from the first successful EventLoader reply, so it stays null before loading and
     * the title long-press shows nothing until then.
     */
    public Event mEvent;
    private LockableExpandableListView listView;

    private ImageView imgLoading;
    private View viewBottomLoading;

    private ImageView imgContentsLoading;
    /**
     * Null until the first event reply arrives; OnLoadFinishListener uses this to choose between
     * building the adapter and updating it.
     */
    private EventDetailAdapter mAdapter;
    public String mEventIdx;
    private ImageButton btnBack;
    private ImageButton btnMenu;

    private TextView tvTitle;

    /**
     * Offset returned by the latest EventLoader reply, sent with the next-page request in
     * onScroll.
     */
    private int skip;
    /**
     * True once the server reports no further pages; it hides the footer spinner and stops paging
     * in onScroll.
     */
    private boolean isLast;
    private boolean isLoadingMore;

    /**
     * Request code for ShareActivity; onActivityResult clears isShowShare only for this code.
     */
    private final int REQUEST_SHARE = 10001;
    /**
     * Set by slideProgress; true while a slide image is animating.
     */
    private boolean mIsAnim = false;
    /**
     * The heart being handled now: set on tap, then overwritten from the maps below when a
     * SetHeartLoader replies. For any one tap, exactly one of mProductItem and mHeartItem is
     * non-null, and the reply uses that to pick which model field to flip.
     */
    private ProductCell mProductItem;
    private Item mHeartItem;
    private View mHeartView;
    /**
     * The view, and the row item or cell, of each heart request still waiting for its reply, so
     * each reply updates its own heart when another one is tapped in between.
     */
    private final HashMap<HttpLoader, View> mHeartViews = new HashMap<HttpLoader, View>();
    /**
     * Entries are removed as soon as their reply arrives, success or failure, so a failed request
     * leaves its heart free to be tapped again.
     */
    private final HashMap<HttpLoader, Item> mHeartItems = new HashMap<HttpLoader, Item>();
    private final HashMap<HttpLoader, ProductCell> mHeartCells = new HashMap<HttpLoader, ProductCell>();

    /**
     * Set by the drag-share gesture and cleared when ShareActivity returns. While it is set,
     * comment removal, links, reviews and movies are ignored; hearts and onItemClick still run.
     */
    private boolean isShowShare;
    private View viewTitle;
    private DragUtil mDragUtil;
    /**
     * Share data from the first event reply, passed to ShareActivity; still null if sharing starts
     * before loading finishes.
     */
    private Share mShare;
    /**
     * 그룹 아이템 클릭을 소비하여 그룹이 접히지 않도록 함
     */
    private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        public boolean onGroupClick(ExpandableListView parent, View v,
                                    int groupPosition, long id) {
            // Returning true consumes the click, so the expanded groups stay open.
            return true;
        }
    };

    /**
     * 리스트가 마지막 페이지의 끝까지 스크롤 되었는지 여부
     */
    boolean isListViewBottom;
    /**
     * Wires the header, the list, the footer spinner, the title font and the title long-press,
     * then starts the first EventLoader after 500 ms. The delayed runnable does nothing if the
     * fragment has been detached by then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_detail, container, false);
        // A new view starts with no share screen open, so row actions are not blocked.
        isShowShare = false;
        if (getArguments() != null) {
            mEventIdx = getArguments().getString(BUNDLE_EVENT_IDX);
        }

        new CommonHeader((RelativeLayout) view.findViewById(R.id.view_common_title));
        viewTitle = view.findViewById(R.id.view_common_title);
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnMenu = (ImageButton) view.findViewById(R.id.btn_menu);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);

        listView = (LockableExpandableListView) view.findViewById(R.id.listview_event_detail);
        // A null group indicator removes the expand arrows; with groups always expanded, they
        // would have no use.
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(onGroupClickListener);
        listView.setOnScrollListener(this);

        mDragUtil = new DragUtil(getActivity());
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Two fingers are the share gesture, consumed here.
                if (event.getPointerCount() > 1) {
                    mDragUtil.getEventEffect(event, mShareListener);
                    return true;
                }
                // Only while the list is not at the end of its last page and has groups, each
                // touch re-enables scrolling and lets DragUtil move the title bar with the drag.
                // At the bottom, onScrollStateChanged resets the title instead. Returning false
                // lets the list handle the touch as usual.
                if(!isListViewBottom && mAdapter != null && mAdapter.getGroupCount()> 0) {
                    listView.setScrollable(true);
                    mDragUtil.setTopViewControll(event, viewTitle, null);
                }
                return false;
            }
        });
        viewBottomLoading = inflater.inflate(R.layout.view_common_more_loading, null);
        // The footer spinner is padded at the bottom by the bottom-tab height.
        viewBottomLoading.setPadding(0,0,0,getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height));
        imgLoading = (ImageView) viewBottomLoading.findViewById(R.id.img_common_loading);
        ((AnimationDrawable) imgLoading.getBackground()).start();
        listView.addFooterView(viewBottomLoading);

        // Full-screen spinner shown until the first loader reply of any type hides it.
        imgContentsLoading = (ImageView) view.findViewById(R.id.img_sb_loading);
        ((AnimationDrawable)imgContentsLoading.getBackground()).start();

        Typeface mTypeFaceMedium;
        AssetTypeface assetTypeface = AssetTypeface.getInit();
        mTypeFaceMedium = assetTypeface.getTypeface(getActivity(),"fonts/Campton_Medium.otf");

        tvTitle.setTypeface(mTypeFaceMedium);
        btnBack.setOnClickListener(this);
        btnMenu.setOnClickListener(this);

        // 제목을 길게 누르면 Toast로 표시하기
        tvTitle.setLongClickable(true);
        tvTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if( getActivity() != null && mEvent != null ) {
                    // The toast shows the whole event title, near the top and offset by the top
                    // tab group margin.
                    int index = getActivity().getResources().getDimensionPixelSize(R.dimen.common_top_tab_group_top_margin);
                    Toast t = Toast.makeText(getActivity(), mEvent.title, Toast.LENGTH_LONG);
                    t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL ,0,index);
                    t.show();
                }
                return true;
            }
        });

        /**
         * 데이터 로딩이 0.5 초 딜레이
         */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity() == null) return;
                EventLoader eventLoader = new EventLoader(getActivity(), mEventIdx, EventDetailFragment.this);
                eventLoader.start();
            }
        }, 500);
        
        return view;
    }

    @Override
    public void onClick(View v) {
        // Both buttons delegate to the hosting activity, which is cast to MainActivity.
        if (btnBack == v) {
            ((MainActivity) getActivity()).onBackPressed();
        } else if (btnMenu == v) {
            ((MainActivity) getActivity()).changeMenuState();
        }
    }

    @Override
    public void OnLoadFinishListener(final HttpLoader loader, final HttpLoader.APIStatus apiStatus, final boolean b) {
        // Loaders may call back off the UI thread, so all work is posted with runOnUiThread, and
        // nothing happens if the fragment is detached. A false b shows the server-JSON error, and
        // a non-OK resultType shows the server's failure message. Only otherwise is the result
        // applied.
        try {
            if( getActivity() != null ) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loader instanceof SetHeartLoader) {
                            // The pending entries for this loader are taken out before the result
                            // is checked, so every reply, even a failed one, releases its heart.
                            mHeartView = mHeartViews.remove(loader);
                            mHeartItem = mHeartItems.remove(loader);
                            mProductItem = mHeartCells.remove(loader);
                        } else if (loader instanceof EventLoader) {
                            // Cleared for any EventLoader reply, failed or not, so onScroll can
                            // ask for the same page again.
                            isLoadingMore = false;
                        }
                        // Whichever loader replies first hides the full-screen spinner.
                        if (imgContentsLoading.getVisibility() == View.VISIBLE) {
                            imgContentsLoading.setVisibility(View.GONE);
                            ((AnimationDrawable) imgContentsLoading.getBackground()).stop();
                        }

                        if (!b) {
                            Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
                        } else if (apiStatus.resultType != HttpLoader.ResultType.OK) {
                            Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
                        } else {
                            if (loader instanceof EventLoader) {
                                EventLoader eventLoader = (EventLoader) loader;

                                skip = eventLoader.skip;
                                isLast = eventLoader.isLast;

                                // The first successful reply builds the adapter. Later ones,
                                // either the next page from onScroll or a reload from
                                // onHiddenChanged, update it in the else branch.
                                if (mAdapter == null) {
                                    mEvent = eventLoader.event;
                                    mShare = eventLoader.share;
                                    tvTitle.setText(mEvent != null ? mEvent.title : "");
                                    if( mEvent != null ) {
                                        GoogleAnalytics29Manager.sendTrackin(MenuManager.MenuType.EVENT_DETAIL, mEventIdx, mEvent.title);
                                    }
                                    mAdapter = new EventDetailAdapter(getActivity(), eventLoader.event, eventLoader.isComment, eventLoader.galleryItems, eventLoader.galleryHeight, eventLoader.items, eventLoader.products, eventLoader.comments, eventLoader.brand, EventDetailFragment.this, EventDetailFragment.this);
                                    listView.setAdapter(mAdapter);
                                    // Every group is expanded once; onGroupClickListener keeps
                                    // them that way.
                                    int count = mAdapter.getGroupCount();
                                    for (int i = 0; i < count; i++) {
                                        listView.expandGroup(i);
                                    }
                                } else {
                                    // The reload on coming back brings the latest comments, which replace those shown.
                                    mAdapter.resetEventData(mAdapter.isEventComment(), null, eventLoader.comments);
                                    mAdapter.addProduct(eventLoader.products);
                                    mAdapter.notifyDataSetChanged();
                                }

                                // loading more
                                if (isLast) {
                                    ((AnimationDrawable) imgLoading.getBackground()).stop();
                                    imgLoading.setVisibility(View.GONE);
                                } else {
                                    imgLoading.setVisibility(View.VISIBLE);
                                    ((AnimationDrawable) imgLoading.getBackground()).start();
                                }
                            } else if (loader instanceof SetHeartLoader) {
                                // 서버에 먼저 요청을 보내고 성공했을때만 하트 표시 설정
                                // A plain product row draws its item's myHeart, a cell its isHeart.
                                if (mHeartItem != null) {
                                    // Model and view are flipped together. For example, a selected
                                    // heart sent as removeheart becomes unselected, and its
                                    // myHeart becomes false.
                                    mHeartItem.myHeart = !mHeartView.isSelected();
                                } else {
                                    mProductItem.isHeart = !mHeartView.isSelected();
                                }
                                mHeartView.setSelected(!mHeartView.isSelected());
                                // Only the view is cleared; mHeartItem and mProductItem stay until
                                // the next tap or reply replaces them.
                                mHeartView = null;
                            } else if (loader instanceof DeleteEventCommentLoader) {
                                DeleteEventCommentLoader delLoader = (DeleteEventCommentLoader) loader;
                                // Uses the row position captured when deletion was confirmed in
                                // onItemClickRemoveComment.
                                mAdapter.removeComment(delLoader.position);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void slideProgress(boolean isAnim, final float alphaValue, Item currentItem, Item effectItem, boolean isDirectionLeft) {
        // Vertical scrolling is locked for as long as a slide animation runs, and unlocked when it
        // ends.
        mIsAnim = isAnim;
        if( mIsAnim ) {
            listView.setScrollable(false);
        } else {
            listView.setScrollable(true);
        }
    }

    @Override
    public void onItemClickHeart(View view, Item productItem) {
        // A heart whose request is still waiting is not sent again: the request would be the same,
        // and both replies would flip it.
        if (mHeartViews.containsValue(view)) return;
        // A heart whose request is pending was rejected above, so the current-heart fields now
        // point at this tap.
        mHeartView = view;
        mHeartItem = productItem;
        mProductItem = null;
        // An empty member cookie means no one is signed in. The sign-in screen opens, no request
        // is sent, and the heart stays as it was.
        if ("".equals(UserSetting.getUserSetting(getActivity(), "MemberCookie"))) {
            Bundle arguments = new Bundle();
            arguments.putInt("login_type", 0);
            ((MainActivity) getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, arguments, false);
        } else {
            // The endpoint follows the view's current state: a selected heart sends removeheart,
            // any other sends addheart.
            SetHeartLoader loader = new SetHeartLoader(getActivity(),
                    view.isSelected() ? "mypage/removeheart.asp" : "mypage/addheart.asp", productItem.idx, productItem.title, 0, this);
            mHeartViews.put(loader, view);
            mHeartItems.put(loader, productItem);
            loader.start();
        }
    }

    @Override
    public void onItemClickRemoveComment(final int position, final String idx) {
        // Asks for confirmation first. The loader carries the row position so that its reply
        // removes the right row.
        if( isShowShare ) return;
        Util.showCommonAlert(getActivity(), getString(R.string.event_comment_list_delete_comment_warn), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteEventCommentLoader loader = new DeleteEventCommentLoader(getActivity(), position, mEventIdx, idx, EventDetailFragment.this);
                loader.start();
            }
        });
    }

    @Override
    public void onItemClickLink(Link link, Item item) {
        if( isShowShare ) return;
        // An explicit link wins. Otherwise moveToLink runs, product rows also open the product
        // screen by idx, and any link on the item is then shown as well.
        if(link != null) {
            link.showLink(((MainActivity) getActivity()));
        } else {
            Util.moveToLink(((MainActivity) getActivity()), item);

            if( item != null ) {
                switch (item.type) {
                    case PRODUCT:
                    case PRODUCT_CELL:
                        Bundle arguments = new Bundle();
                        arguments.putString("product_idx", item.idx);
                        ((MainActivity) getActivity()).setFragment(MenuManager.MenuType.PRODUCT, arguments, false);
                        break;
                    default:
                        break;
                }

                if (item.link != null) {
                    item.link.showLink(((MainActivity) getActivity()));
                }
            }
        }
    }

    @Override
    public void onHeartClick(View view, Object object) {
        // Only ProductCell objects are handled; anything else is logged and ignored. Apart from
        // that, this follows onItemClickHeart, but its request also carries the cell's id and
        // price.
        if( !(object instanceof ProductCell) ) {
            DebugLog.error("Unexpacted data");
            return;
        }
        ProductCell productCell = (ProductCell) object;
        if (mHeartViews.containsValue(view)) return;
        mHeartView = view;
        mProductItem = productCell;
        mHeartItem = null;

        String memberId = UserSetting.getUserSetting(getActivity(), "MemberCookie");
        if ("".equals(memberId)) {
            Bundle arguments = new Bundle();
            arguments.putInt("login_type", 0);
            ((MainActivity) getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, arguments, false);
        } else {
            SetHeartLoader loader = new SetHeartLoader(getActivity(),
                    view.isSelected() ? "mypage/removeheart.asp" : "mypage/addheart.asp", productCell.id, productCell.title, 0, productCell.getPrice(), this);
            mHeartViews.put(loader, view);
            mHeartCells.put(loader, productCell);
            loader.start();
        }
    }

    @Override
    public void onItemClick(View view, Object object) {
        // Not gated by isShowShare, so it still runs while sharing is in progress.
        Util.moveToLink((MainActivity) getActivity(), object);
    }

    @Override
    public void onItemClickReview(boolean isMyReviewWrite) {
        // Opens the comment screen for this event, with a flag saying whether to open in write
        // mode.
        if( isShowShare ) return;
        Bundle arguments = new Bundle();
        arguments.putString("idx", mEventIdx);
        arguments.putBoolean("iswrite", isMyReviewWrite);
        ((MainActivity) getActivity()).setFragment(MenuManager.MenuType.EVENT_COMMENT, arguments, false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Every scroll-state change is forwarded to FollowingTextView. When scrolling stops at the
        // end of the last page, the title bar is restored.
        FollowingTextView.onScrollStateChangedAll(view, scrollState);
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isListViewBottom && mDragUtil != null ) {
            mDragUtil.resetTopView(viewTitle, null);
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        FollowingTextView.onScrollAll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // The list is at the bottom when the last visible position reaches the item total, footer
        // included. For example, first 10 + visible 5 == total 15 counts as the bottom, while
        // first 9 + visible 5 does not.
        if( totalItemCount > 0 && (firstVisibleItem + visibleItemCount) == totalItemCount ) {
            if(isLast) {
                isListViewBottom = true;
            } else {
                isListViewBottom = false;
                // isLoadingMore keeps repeated onScroll calls at the bottom from starting a second
                // request for the same skip offset. It is cleared in OnLoadFinishListener when an
                // EventLoader finishes, so a failed page can be asked for again.
                if( !isLoadingMore ) {
                    isLoadingMore = true;
                    EventLoader eventLoader = new EventLoader(getActivity(), mEventIdx, skip, EventDetailFragment.this);
                    eventLoader.start();
                }
            }
        } else {
            isListViewBottom = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the share screen, including a cancel, unblocks row actions again.
        if( REQUEST_SHARE == requestCode ) {
            isShowShare = false;
        }
    }

    @Override
    public void onDestroy() {
        // The list's views are released before the fragment itself is destroyed.
        Util.releaseView(listView);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the fragment is shown again, the title bar is reset after 500 ms. An event with
        // comments is reloaded in full. Otherwise the product hearts are updated from the app-wide
        // map.
        if( !hidden ) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mDragUtil != null) {
                        mDragUtil.resetTopView(viewTitle, null);
                    }
                }
            }, 500);

            if( mAdapter != null) {
                if( mAdapter.isEventComment() ) {
                    // The reload brings the products' first page again, so the pages shown are dropped first.
                    mAdapter.getProductAll().clear();
                    imgContentsLoading.setVisibility(View.VISIBLE);
                    ((AnimationDrawable)imgContentsLoading.getBackground()).start();
                    EventLoader eventLoader = new EventLoader(getActivity(), mEventIdx, EventDetailFragment.this);
                    eventLoader.start();
                    return;
                }

                // 상품의 하트 데이터를 업데이트 합니다
                HashMap<String, Boolean> mapProductHears = Shop29CMApplication.mapProductHearts;
                List<Item> items = mAdapter.getProductAll();
                Boolean isHeart = null;
                for (Item item : items) {
                    // Merged cells update each of their cells through setCellHearts. Other rows
                    // take the map's value for their idx, and rows with no entry keep their
                    // current heart.
                    if( item.type == Item.Type.MERGED_PRODUCT_CELL && item.items != null ) {
                        item.setCellHearts(mapProductHears);
                    } else {
                        isHeart = mapProductHears.get(item.idx);
                        if( isHeart != null ) {
                            item.myHeart = isHeart;
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClickMovie(String url) {
        if( isShowShare ) return;

        // 유튜브 링크는 전용 플레이어로, 그 외(비메오)는 플레이어 주소로 바꿔서 연다
        if( url.indexOf("youtu") > 0 ) {
            // Removing the youtu.be prefix leaves the rest of the URL as the video id. The player
            // starts at 0 ms and autoplays, without the lightbox.
            Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), "YOUR_YOUTUBE_API_KEY", url.replace("http://youtu.be/","").replace("https://youtu.be/",""), 0, true, false);
            startActivity(intent);
        } else {
            // vimeo.com page addresses are rewritten to the player address. Other URLs are opened
            // unchanged by whatever app handles ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("http://vimeo.com/", "http://player.vimeo.com/video/").replace("https://vimeo.com/", "http://player.vimeo.com/video/")));
            getActivity().startActivity(intent);
        }
    }

    // 드래그로 공유 화면 열기
    private DragUtil.OnDragShareListener mShareListener = new DragUtil.OnDragShareListener() {
        @Override
        public void onDragShare() {
            // isShowShare is set at once to block row actions, and ShareActivity starts 10 ms
            // later from the handler.
            isShowShare = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Util.prepareStartShareActivity(getActivity());
                    Intent intent = new Intent(getActivity(), ShareActivity.class);
                    // The share data, a fixed title and type 1 are passed to ShareActivity. Its
                    // result comes back under REQUEST_SHARE and clears isShowShare.
                    intent.putExtra("share", mShare);
                    intent.putExtra("title", "EVENT");
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, REQUEST_SHARE);
                }
            }, 10);

        }
    };
}
