/*
 * Shows the home screen: a header strip of category tabs above an expandable list of item groups,
 * all kept open, with a footer spinner and a full-screen loading animation. The first list data
 * comes from the fragment arguments. A refresh reloads it through HomeListLoader, and that reply,
 * like each heart request made through SetHeartLoader, reaches OnLoadFinishListener and is handled
 * on the UI thread. Item clicks open videos or links, long clicks toggle a heart at once and
 * settle it when the reply arrives, and a two-finger drag opens the share screen. The adapter's
 * gallery animation runs only while the list shows its top row and the fragment is visible.
 */
package com.norvatia.shop29cm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.norvatia.shop29cm.activity.home.HomeModel;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.data.ItemSet;
import com.norvatia.shop29cm.data.Status;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HomeListLoader;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.SetHeartLoader;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.DragUtil;
import com.norvatia.shop29cm.widget.FollowingTextView;
import com.norvatia.shop29cm.widget.LockableExpandableListView;
import com.norvatia.shop29cm.widget.SlideImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 홈화면 메인 화면 프라그먼트 클래스
 */

public class HomeFragment extends BaseFragment implements SlideImageView.OnSlideProgressListener, HttpLoader.LoadFinishListener, SlideImageView.OnSlideItemClickListener {

    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Request code of the share screen; onActivityResult matches it to clear isShowShare once that
     * screen returns.
     */
    private final int REQUEST_SHARE = 10001;

    /**
     * Inflated only on the first onCreateView call and returned as is on later calls, so the list
     * and its adapter are not rebuilt.
     */
    private View rootView;

    // 홈 메뉴
    private TabLayout mainMenuTab;
    private RelativeLayout menuButtonArea;
    private View menuButton;
    /**
     * Set by the two-finger share drag and cleared when the share screen returns; while it is
     * true, item clicks and long clicks do nothing.
     */
    private boolean isShowShare;

    // 리스트뷰
    private LockableExpandableListView listView;
    private HomeExpandableAdapter mHomeExpandableAdapter;
    private ImageView imgAllLoading;
    private ImageView imgLoading;
    private View viewBottomLoading;

    /**
     * Reads multi-touch events from the list and reports a completed share drag to mShareListener.
     */
    private DragUtil mDragUtil;

    /**
     * Set when the last list row becomes visible and cleared by every loader reply in
     * OnLoadFinishListener.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Mirrors the gallery slide state reported to slideProgress; list scrolling stays locked while
     * it is true.
     */
    private boolean mIsAnim = false;

    // 하트 요청 중인 뷰와 아이템
    private View mHeartView;
    /**
     * Filled again from mHeartViews and mHeartItems when a heart reply arrives, so the reply
     * branch works on the view and item of that request.
     */
    private Item mHeartItem;
    /**
     * The view and item of each heart request still waiting for its reply, so each reply updates
     * its own heart when another one is long-clicked in between.
     */
    private final HashMap<HttpLoader, View> mHeartViews = new HashMap<HttpLoader, View>();
    private final HashMap<HttpLoader, Item> mHeartItems = new HashMap<HttpLoader, Item>();
    // 홈 전체 데이터
    private ArrayList<ItemSet> mHomeItems;
    // 홈 다음 페이지 넘버
    private String mNextIdx;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);

            Bundle mArgs;
            // The list needs "home_list" in the arguments, because the expand loop below reads its
            // size.
            if ((mArgs = getArguments()) != null) {
                mNextIdx = mArgs.getString("next_idx");
                mHomeItems = mArgs.getParcelableArrayList("home_list");
            }

            // 헤더 메뉴
            mainMenuTab = (TabLayout) rootView.findViewById(R.id.view_home_menu);

            menuButtonArea = (RelativeLayout) rootView.findViewById(R.id.view_home_header);
            menuButton = rootView.findViewById(R.id.btn_home_menu);
            menuButton.setOnClickListener(onClickListener);

            // The fragment serves the adapter as both its slide-progress listener and its
            // item-click listener.
            mHomeExpandableAdapter = new HomeExpandableAdapter(getActivity(), mHomeItems, this, this);
            isShowShare = false;

            listView = (LockableExpandableListView) rootView.findViewById(R.id.listview);
            mDragUtil = new DragUtil(getActivity());


            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int pointerCount = event.getPointerCount();
                    boolean isMove = false;
                    // With two or more fingers down, scrolling is locked and the event goes to
                    // DragUtil, which may start sharing.
                    if (pointerCount > 1) {
                        listView.setScrollable(false);
                        mDragUtil.getEventEffect(event, mShareListener);
                        isMove = true;

                    } else {
                        listView.setScrollable(true);
                    }

                    // Returning true consumes the multi-touch event so the list never handles it;
                    // single-finger events return false and scroll normally.
                    return isMove;
                }
            });

            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {
                    Item infoItem = mHomeExpandableAdapter.getChild(groupPosition, childPosition);
                    onItemClickListener(infoItem);
                    // Returning false leaves the list's default child-click handling in place
                    // after the item has been opened.
                    return false;
                }
            });


            //로딩 부분//
            imgAllLoading = (ImageView) rootView.findViewById(R.id.img_sb_loading);
            // Both loading images use frame-animation backgrounds, started here so they animate
            // from the moment they are shown.
            AnimationDrawable frameAnimation = (AnimationDrawable) imgAllLoading.getBackground();
            frameAnimation.start();

            viewBottomLoading = inflater.inflate(R.layout.view_common_more_loading, null);
            viewBottomLoading.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height));
            imgLoading = (ImageView) viewBottomLoading.findViewById(R.id.img_common_loading);
            frameAnimation = (AnimationDrawable) imgLoading.getBackground();
            frameAnimation.start();

            // The footer is added before setAdapter, because older platform versions reject
            // addFooterView once an adapter is set.
            listView.addFooterView(viewBottomLoading);
            listView.setAdapter(mHomeExpandableAdapter);

            // No expand arrow is drawn, and onGroupClickListener consumes group clicks, so the
            // groups expanded below can't be collapsed.
            listView.setGroupIndicator(null);
            listView.setOnGroupClickListener(onGroupClickListener);

            listView.setOnScrollListener(new HomeItemListOnScrollListener());

            // 모든 그룹 펼침
            int groupCount = mHomeItems.size();
            for (int i = 0; i < groupCount; i++) {
                listView.expandGroup(i);
            }

        }

        return rootView;
    }

    /**
     * Maps a flat position to a group by adding size minus one for each group until the total
     * passes pos. With group sizes 3 and 4, the totals are 2 and 5, so pos 1 gives group 0, pos 3
     * gives group 1, and pos 5 or more gives 0.
     */
    public int getGroupIndex(int pos) {
        int recordCount = 0;
        int count = mHomeItems.size();

        for (int i = 0; i < count; i++) {
            recordCount += mHomeItems.get(i).items.size() - 1;

            if (recordCount > pos) {
                return i;
            }

        }

        return 0;
    }

    /**
     * Finds the group as getGroupIndex does, then returns pos minus the records of earlier groups
     * minus 2. With group sizes 3 and 4, pos 4 falls in group 1 after 2 earlier records and gives
     * 4 - 2 - 2 = 0; positions past the last group give 0.
     */
    public int getChildIndex(int pos) {
        int recordCount = 0;

        int count = mHomeItems.size();

        for (int i = 0; i < count; i++) {
            if (mHomeItems.get(i).items.size() - 1 + recordCount > pos) {
                return pos - recordCount - 2;
            }
            recordCount += mHomeItems.get(i).items.size() - 1;
        }

        return 0;
    }

    /**
     * 홈 아이템 스크롤 리스너
     */
    private class HomeItemListOnScrollListener implements AbsListView.OnScrollListener {
        /**
         * Last first-visible position seen in onScroll; the idle handler uses it to decide whether
         * the gallery is on screen.
         */
        int mFirstVisibleItem = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            FollowingTextView.onScrollStateChangedAll(view, scrollState);
            // The adapter keeps the last scroll state, so the work below runs only when the state
            // actually changes.
            if (mHomeExpandableAdapter.getState() != scrollState) {
                mHomeExpandableAdapter.setState(scrollState);
                // When scrolling stops, rows are redrawn, and the gallery animates only if the
                // list is at its top row.
                if (scrollState == SCROLL_STATE_IDLE) {
                    mHomeExpandableAdapter.notifyDataSetChanged();
                    if (mFirstVisibleItem > 0) {
                        mHomeExpandableAdapter.stopGalleryAnimation();
                    } else {
                        mHomeExpandableAdapter.startGalleryAnimation();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            FollowingTextView.onScrollAll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            mFirstVisibleItem = firstVisibleItem;

            // True once the last row, the loading footer included, is visible; the flag then stays
            // set until a loader reply clears it.
            if (firstVisibleItem + visibleItemCount == totalItemCount && !mIsLoadingMore) {
                if (!mIsLoadingMore) {
                    mIsLoadingMore = true;

                }

            }
        }
    }

    // 갤러리 슬라이드 처리 OnSlideProgressListener
    @Override
    public void slideProgress(boolean isAnim, float progression, Item currentItem, Item nextItem, boolean isLeft) {
        mIsAnim = isAnim;
        // While a gallery slide animates, the list can't scroll, so a horizontal swipe is not
        // taken as a vertical scroll.
        listView.setScrollable(!mIsAnim);
        if (mIsAnim) {
            // 애니메이션 중
        } else {
            // 애니메이션 종료
        }
    }

    @Override
    public void OnLoadFinishListener(HttpLoader loader, HttpLoader.APIStatus status, boolean r) {
        // Loader replies may arrive off the UI thread, so all view work is posted to it; if the
        // fragment is detached, getActivity() is null and the exception is only logged.
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mIsLoadingMore = false;
                    if (loader instanceof SetHeartLoader) {
                        // Takes this request's entries out of both maps, so each heart reply
                        // settles its own view even when several requests overlap.
                        mHeartView = mHeartViews.remove(loader);
                        mHeartItem = mHeartItems.remove(loader);
                    }
                    // When r is false, the error_server_json alert is shown and no loader-specific
                    // handling runs.
                    if (!r) {
                        Util.showCommonAlert(getActivity(), getActivity().getString(R.string.error_server_json), false, null);
                    } else {
                        // A FAIL status shows the server's own message and skips both loader
                        // branches below.
                        if (status.resultType == HttpLoader.ResultType.FAIL) {
                            Util.showCommonAlert(getActivity(), status.faileMesssage, false, null);
                        } else if (loader instanceof HomeListLoader) {
                            HomeListLoader HomeLoader = ((HomeListLoader) loader);

                            List<HomeModel> categoryList = HomeLoader.categoryList;

                            // Rebuilds the tab strip from scratch, one styled TextView tab per
                            // category in the order the loader returned them.
                            mainMenuTab.removeAllTabs();
                            for (HomeModel item : categoryList) {
                                TextView tab = new TextView(getContext());
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                tab.setLayoutParams(params);
                                tab.setTextAppearance(getContext(), R.style.common_top_menu_groups);
                                tab.setText(item.title);
                                mainMenuTab.addTab(mainMenuTab.newTab().setCustomView(tab));
                            }

                            // The full-screen loader shown by onRefresh is hidden only after the
                            // categories have been applied.
                            imgAllLoading.setVisibility(View.GONE);
                        } else if (loader instanceof SetHeartLoader) {
                            // The view was toggled at once on long click. On OK the item takes the
                            // view's state; otherwise the view goes back to the item's old state,
                            // so a selected view with myHeart false becomes unselected again.
                            if (status.resultType == HttpLoader.ResultType.OK) {
                                mHeartItem.myHeart = mHeartView.isSelected();
                                mHeartView = null;
                            } else {
                                mHeartView.setSelected(mHeartItem.myHeart);
                                mHeartView = null;
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            DebugLog.error(TAG + ".e=" + e);
        }
    }

    private DragUtil.OnDragShareListener mShareListener = new DragUtil.OnDragShareListener() {
        @Override
        public void onDragShare() {
            // Set before the delayed launch so item clicks that arrive during the gesture are
            // ignored.
            isShowShare = true;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Util.prepareStartShareActivity(getActivity());

                    // The share payload comes from the hosting MainActivity's status, so the host
                    // activity must be a MainActivity.
                    Status mStatus = ((MainActivity) getActivity()).getStatus();
                    Intent intent = new Intent(getActivity(), ShareActivity.class);
                    intent.putExtra("share", mStatus.share);
                    intent.putExtra("type", 0);
                    startActivityForResult(intent, REQUEST_SHARE);
                }
            }, 10);
        }
    };

    @Override
    public void onItemClickListener(Item currentItem) {
        try {
            // Nothing happens for a null item or while sharing is in progress; any exception
            // thrown while opening the item is swallowed.
            if (!isShowShare && currentItem != null) {
                switch (currentItem.type) {
                    case CONTROL_MOVIE:
                    case SHOW_MOVIE:

                        if (currentItem.movieURL.indexOf("youtu") > 0) {
                            // Starts at time 0, with autoplay on and lightbox mode off.
                            Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), "YOUR_YOUTUBE_API_KEY", currentItem.movieURL.replace("http://youtu.be/", "").replace("https://youtu.be/", ""), 0, true, false);
                            startActivity(intent);
                        } else {
                            // Any other movie URL is handed to whichever app handles ACTION_VIEW
                            // for it.
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentItem.movieURL)));
                        }
                        break;
                    default:
                        // Every other item type opens its own link through the hosting
                        // MainActivity.
                        currentItem.link.showLink((MainActivity) getActivity());
                        break;
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onItemLongClickListener(View view, Item currentItem) {

        if (!isShowShare) {
            mHeartItem = currentItem;
            mHeartView = view;

            // Without a stored member cookie, the user is sent to the sign-in screen and no heart
            // request is made.
            String data = UserSetting.getUserSetting(getActivity(), "MemberCookie");

            if ("".equals(data)) {
                Bundle gotoSignInBundle = new Bundle();
                gotoSignInBundle.putInt("login_type", 0);
                ((MainActivity) getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, gotoSignInBundle, false);
            } else {
                // The endpoint follows the view's current state: a selected heart is removed,
                // otherwise added. Items without productCell send a price of 0.
                SetHeartLoader loader = new SetHeartLoader(getActivity(), view.isSelected() ? "mypage/removeheart.asp" : "mypage/addheart.asp", currentItem.idx, currentItem.title, 0, currentItem.productCell != null ? currentItem.productCell.getPrice() : 0, this);
                // Keyed by loader so that OnLoadFinishListener can find the view and item
                // belonging to this reply.
                mHeartViews.put(loader, view);
                mHeartItems.put(loader, currentItem);
                loader.start();
                // Toggles the heart before the reply arrives; the reply either keeps the change or
                // undoes it.
                mHeartView.setSelected(!view.isSelected());
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // The gallery restarts only if the list is at its top row.
            if (listView.getFirstVisiblePosition() == 0) {
                DebugLog.data("onHiddenChanged false");
                mHomeExpandableAdapter.startGalleryAnimation();
            }
            // 마이페이지 하트 동기화
            HashMap<String, Boolean> mapProductHearts = Shop29CMApplication.mapProductHearts;
            Item currentItem;
            Boolean isHeart;
            int groupCount = mHomeExpandableAdapter.getGroupCount();
            for (int i = 0; i < groupCount; i++) {
                int childCount = mHomeExpandableAdapter.getChildrenCount(i);
                for (int j = 0; j < childCount; j++) {
                    currentItem = mHomeExpandableAdapter.getChild(i, j);
                    if (currentItem.type == Item.Type.PRODUCT) {
                        // Only PRODUCT items found in the app-wide map, looked up by idx, take its
                        // value; all others keep their current heart.
                        if ((isHeart = mapProductHearts.get(currentItem.idx)) != null) {
                            currentItem.myHeart = isHeart.booleanValue();
                        }
                    }
                }
            }

            // Redraws the rows so the synced hearts appear.
            mHomeExpandableAdapter.notifyDataSetChanged();

        } else if (mHomeExpandableAdapter != null) {
            DebugLog.data("onHiddenChanged true");
            // The gallery is stopped while the fragment is hidden.
            mHomeExpandableAdapter.stopGalleryAnimation();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (REQUEST_SHARE == requestCode) {
            // Re-enables item clicks and long clicks once the share screen opened by the drag
            // returns.
            isShowShare = false;
        }
    }

    private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View connectedView, int groupPosition, long title) {
            // Returning true consumes every group click, so groups stay expanded.
            return true;
        }
    };

    public void onRefresh() {
        // The work runs 10 ms later on mHanlder, and it returns early if the fragment has been
        // detached by then.
        mHanlder.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                if (mHomeExpandableAdapter != null) {
                    // The list is hidden behind the full-screen loader until the new categories
                    // arrive.
                    listView.setVisibility(View.GONE);
                    imgAllLoading.setVisibility(View.VISIBLE);

                    // Items are cleared and reloaded only when Util.releaseView reports true;
                    // otherwise the loader stays visible.
                    if (Util.releaseView(listView)) {
                        mHomeExpandableAdapter.removeAllItems();
                        mHomeExpandableAdapter.notifyDataSetChanged();
                        // The reply reaches OnLoadFinishListener, whose HomeListLoader branch
                        // rebuilds the tabs and hides the loader.
                        HomeListLoader homeListLoader = new HomeListLoader(getActivity(), HomeFragment.this);
                        homeListLoader.start();
                    }
                }
            }
        }, 10);

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                ((MainActivity) getActivity()).changeMenuState();

                // The list stops taking clicks while the side menu is open and takes them again
                // once it closes.
                if (((MainActivity) getActivity()).getMenuState()) {
                    listView.setClickable(false);
                } else {
                    listView.setClickable(true);
                }

            }
        }
    };

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    Handler mHanlder = new Handler();

    @Override
    public void onPause() {
        super.onPause();
        // The gallery stops while the fragment is paused.
        if (mHomeExpandableAdapter != null) {
            mHomeExpandableAdapter.stopGalleryAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume, the gallery restarts only if the list is at its top row.
        if (mHomeExpandableAdapter != null && listView != null && listView.getFirstVisiblePosition() == 0) {
            mHomeExpandableAdapter.startGalleryAnimation();
        }
    }

    @Override
    public void onDestroy() {
        // Views are released and the adapter's timer is cancelled before the fragment is torn
        // down.
        Util.releaseView((ViewGroup) getView());
        if (mHomeExpandableAdapter != null) {
            mHomeExpandableAdapter.cancelTimer();
        }

        super.onDestroy();
    }
}
