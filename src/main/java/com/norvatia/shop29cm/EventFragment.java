/*
 * Shows a paged list of events for the group picked in a tab bar. onCreateView builds the header,
 * the list with a spacer header row and a loading footer, and after 500 ms starts the first
 * EventListLoader for the selected group; picking a tab calls refreshContents, which empties the
 * list and loads the first page again. OnLoadFinishListener runs on the UI thread and accepts a
 * result only from the loader held in mListLoader; it then creates or extends the adapter, records
 * mNextIdx and isLast, and shows or hides the footer spinner. onScroll asks for the next page when
 * the last row is visible and isLast is false, guarded by mIsLoadingMore. A two-finger gesture,
 * handled by DragUtil, opens ShareActivity, and isShowShare blocks item clicks until that activity
 * returns.
 */
package com.norvatia.shop29cm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Event;
import com.norvatia.shop29cm.data.Status;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.EventListLoader;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.DragUtil;
import com.norvatia.shop29cm.widget.LockableListView;
import com.norvatia.shop29cm.widget.SubMenuTabLayout;

public class EventFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    public static final String BUNDLE_SELECTED_GROUP_INDEX = "group_index";

    /**
     * Request code that onActivityResult matches to clear isShowShare after ShareActivity returns.
     */
    private final int REQUEST_SHARE = 10001;

    private View headerArea;
    private View viewTitle;
    private ImageButton btnBack;
    private ImageButton btnMenu;
    private TextView tvTitle;
    private LinearLayout viewTopGroups;
    private SubMenuTabLayout menuTabLayout;
    private LockableListView listView;
    private ImageView imgContentsLoading;

    private View viewBottomLoading;
    private ImageView imgLoading;

    @Nullable
    private EventAdapter mAdapter;
    /**
     * Index into mStatus.eventGroup that every loader reads the group idx from, so it must stay
     * within that list's range.
     */
    private int mSelectedGroup = 0;
    /**
     * Guards onScroll so only one page request is in flight. It is cleared on the UI thread when
     * the current load finishes.
     */
    private boolean mIsLoadingMore = false;
    /**
     * The loader whose result is expected next. Results from any other loader are dropped.
     */
    private HttpLoader mListLoader;

    /**
     * Paging cursor from the last accepted result, passed to the next-page loader in onScroll.
     */
    public int mNextIdx;
    /**
     * Set from each accepted result; when true, onScroll stops requesting pages and the footer
     * spinner is hidden.
     */
    public boolean isLast;
    private Status mStatus;
    private DragUtil mDragUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The first group is used when the argument is absent.
            mSelectedGroup = bundle.getInt(BUNDLE_SELECTED_GROUP_INDEX, 0);
        } else {
            //default
            mSelectedGroup = 0;
        }

        // The cast assumes the host is MainActivity; its Status supplies the event groups and the
        // share data.
        mStatus = ((MainActivity)getActivity()).getStatus();

        isShowShare = false;

        new CommonHeader((RelativeLayout)rootView.findViewById(R.id.view_common_header));

        headerArea = rootView.findViewById(R.id.view_header_area);
        viewTitle = rootView.findViewById(R.id.view_common_title_tab);
        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        viewTopGroups = (LinearLayout) rootView.findViewById(R.id.view_top_groups);
        menuTabLayout = (SubMenuTabLayout) rootView.findViewById(R.id.view_common_tab_menu);

        listView = (LockableListView) rootView.findViewById(R.id.listview_event);
        // Empty, non-clickable header row whose height is the header-with-tab dimension, so the
        // first event starts below the header area.
        View headerView = new View(getContext());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getActivity().getResources().getDimensionPixelSize(R.dimen.common_header_with_tab_height));
        headerView.setLayoutParams(params);
        headerView.setClickable(false);
        listView.addHeaderView(headerView);

        imgContentsLoading = (ImageView) rootView.findViewById(R.id.img_sb_loading);
        ((AnimationDrawable)imgContentsLoading.getBackground()).start();

        // Footer spinner row, padded at the bottom by the bottom tab height; the load callback
        // shows or hides it according to isLast.
        viewBottomLoading = inflater.inflate(R.layout.view_common_more_loading, null);
        viewBottomLoading.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height));
        imgLoading = (ImageView) viewBottomLoading.findViewById(R.id.img_common_loading);
        ((AnimationDrawable)imgLoading.getBackground()).start();
        listView.addFooterView(viewBottomLoading);

        btnBack.setOnClickListener(this);
        btnMenu.setOnClickListener(this);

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

                // While the list is not at its bottom and has an adapter, scrolling is re-enabled
                // and the touch goes to DragUtil to move headerArea; returning false still lets
                // the list handle the touch.
                if (!isListViewBottom && mAdapter != null) {
                    listView.setScrollable(true);
                    mDragUtil.setTopViewControll(event, headerArea, null);
                }

                return false;
            }
        });
        AssetTypeface assetTypeface = AssetTypeface.getInit();
        Typeface medium = assetTypeface.getTypeface(getActivity(), "fonts/Campton_Medium.otf");
        tvTitle.setTypeface(medium);
        tvTitle.setText(R.string.menu_event);

        // Tabs are built from the same eventGroup list the loaders index, with mSelectedGroup
        // preselected.
        menuTabLayout.setItems(mStatus.eventGroup, mSelectedGroup);
        menuTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position is used directly as the group index.
                mSelectedGroup = tab.getPosition();
                refreshContents();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The first page loads after 500 ms, skipped if the fragment has detached by then; storing
        // the loader in mListLoader before start makes its result the accepted one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                EventListLoader loader = new EventListLoader(getActivity(),mStatus.eventGroup.get(mSelectedGroup).idx, EventFragment.this);
                mListLoader = loader;
                loader.start();
            }
        }, 500);

        return rootView;
    }

    public void refreshContents() {
        // Hides the list and shows the center spinner until the first page arrives; the load
        // callback reverses this.
        listView.setVisibility(View.GONE);
        imgContentsLoading.setVisibility(View.VISIBLE);
        ((AnimationDrawable)imgContentsLoading.getBackground()).start();

        Util.releaseView(listView);

        if(mAdapter != null) {
            // The adapter is kept and emptied, so the callback takes its addItem path to refill it
            // instead of creating a new adapter.
            mAdapter.removeAllItems();
        }
        // Blocks onScroll from requesting while the first page loads, and replacing mListLoader
        // drops any older result still in flight. Example: switching tabs during a next-page load
        // of group 0 leaves that result not matching mListLoader, so it is ignored.
        mIsLoadingMore = true;
        EventListLoader loader = new EventListLoader(getActivity(),mStatus.eventGroup.get(mSelectedGroup).idx, EventFragment.this);
        mListLoader = loader;
        loader.start();
    }
    public void onRefresh() {
        refreshContents();
    }


    @Override
    public void onClick(View v) {
        if (btnBack == v) {
            ((MainActivity)getActivity()).onBackPressed();
        } else if (btnMenu == v) {
            ((MainActivity)getActivity()).changeMenuState();
        }
    }

    @Override
    public void OnLoadFinishListener(final HttpLoader httpLoader, HttpLoader.APIStatus result, boolean isDone) {
        Activity activity = getActivity();
        // The loader may call back off the UI thread; the work is posted to it and skipped when
        // the activity is gone or finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (httpLoader != mListLoader) {
                        return;
                    }
                    // Cleared for every current result, including a failed one, so scrolling can
                    // request again.
                    mIsLoadingMore = false;
                    if (httpLoader instanceof EventListLoader) {
                        EventListLoader loader = (EventListLoader) httpLoader;

                        if (imgContentsLoading.getVisibility() == View.VISIBLE) {
                            imgContentsLoading.setVisibility(View.GONE);
                            ((AnimationDrawable) imgContentsLoading.getBackground()).stop();
                        }

                        // 추출된 객체를 adapter 에 셋팅
                        if (mAdapter == null) {
                            // The first result creates the adapter with loader.events even when
                            // null or empty; later results append only non-empty arrays.
                            mAdapter = new EventAdapter(getActivity(), loader.events, EventFragment.this);
                            listView.setAdapter(mAdapter);
                        } else {
                            if (loader.events != null && loader.events.length > 0) {
                                mAdapter.addItem(loader.events);
                            }
                        }

                        mNextIdx = loader.nextIdx;
                        isLast = loader.isLast;

                        if (isLast) {
                            ((AnimationDrawable) imgLoading.getBackground()).stop();
                            imgLoading.setVisibility(View.GONE);
                        } else {
                            imgLoading.setVisibility(View.VISIBLE);
                            ((AnimationDrawable) imgLoading.getBackground()).start();
                        }

                        // Only a first page after creation or refresh finds the list hidden, so
                        // only then does it jump to the top; later pages keep the scroll position.
                        if (listView.getVisibility() == View.GONE) {
                            listView.setSelection(0);
                            listView.setVisibility(View.VISIBLE);
                        }

                        // A null result with no items loaded leaves the list hidden, even though it
                        // was just made visible above.
                        if (loader.events == null && mAdapter.getCount() == 0) {
                            listView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else {
            DebugLog.error("EventFragment.OnLoadFinishListener - getActivity() is null or finishing");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        if (!isShowShare) {
            Event item = mAdapter.getItem(position);
            item.link.showLink((MainActivity)getActivity());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // When scrolling settles to idle and the adapter's recorded state differs, images are
        // shown, and at the bottom the header area is put back by DragUtil.
        if (mAdapter.getState() != scrollState && scrollState == SCROLL_STATE_IDLE) {
            mAdapter.showImageViews();

            if (isListViewBottom && mDragUtil != null) {
                mDragUtil.resetTopView(headerArea, null);
            }
        }
    }

    /**
     * True when the last row is visible; set only in onScroll's else branch.
     */
    boolean isListViewBottom = false;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the spacer header and loading footer. Example: firstVisibleItem
        // 8, visibleItemCount 4, totalItemCount 12 reaches the last row, so the page at mNextIdx
        // is requested unless one is already pending.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && !isLast) {
            if (mIsLoadingMore) return;
            mIsLoadingMore = true;

            EventListLoader loader = new EventListLoader(getActivity(), mStatus.eventGroup.get(mSelectedGroup).idx, mNextIdx, this);
            mListLoader = loader;
            loader.start();
        }else {
            // Not reached while the bottom is visible and more pages remain, so isListViewBottom
            // keeps its previous value in that case.
            isListViewBottom = totalItemCount == firstVisibleItem + visibleItemCount;
        }
    }

    /**
     * Called by DragUtil on the two-finger gesture; isShowShare is set at once so item clicks are
     * ignored, and ShareActivity starts 10 ms later for a result so onActivityResult can clear the
     * flag.
     */
    private DragUtil.OnDragShareListener mShareListener = new DragUtil.OnDragShareListener() {
        @Override
        public void onDragShare() {
            isShowShare = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Util.prepareStartShareActivity(getActivity());

                    Intent intent = new Intent(getActivity(), ShareActivity.class);
                    intent.putExtra("share", mStatus.share);
                    intent.putExtra("type", 0);
                    startActivityForResult(intent, REQUEST_SHARE);
                }
            }, 10);
        }
    };

    /**
     * True from the share gesture until the REQUEST_SHARE result comes back.
     */
    private boolean isShowShare;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // When the fragment is shown again, the header area is reset after 500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mDragUtil != null) {
                        mDragUtil.resetTopView(headerArea, null);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(REQUEST_SHARE == requestCode) {
            isShowShare = false;
        }
    }

    @Override
    public void onDestroy() {
        // The list's views are released before the base class tears down.
        Util.releaseView(listView);
        super.onDestroy();
    }
}
