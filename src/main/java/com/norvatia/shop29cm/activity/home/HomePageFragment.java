/*
 * Shows one home tab as a scrolling list under a cover image, built from the index and HomeModel
 * placed in its arguments by newInstance. onCreateView attaches the footer at once, then after 500
 * ms adds a header spacer of cover height, fills the cover and attaches a HomePageAdapter. Scroll
 * callbacks move the cover, work out an absolute scroll offset for the HomeFragmentEventListener,
 * and at the list's end either report the bottom or hand off to the footer. Load-more results
 * return through OnLoadFinishListener on the UI thread, which updates paging state and appends
 * rows. Taps on post links open the POST screen, and every other tap goes to Util.moveToLink.
 */
package com.norvatia.shop29cm.activity.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.norvatia.shop29cm.CommonItemClickListener;
import com.norvatia.shop29cm.MainActivity;
import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.activity.channel.ChannelInfo;
import com.norvatia.shop29cm.data.DataCell;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.data.Link;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.FollowingTextView;
import com.norvatia.shop29cm.widget.LockableListView;

import java.util.HashMap;
import java.util.List;

public class HomePageFragment extends BaseFragment implements AbsListView.OnScrollListener, CommonItemClickListener, HttpLoader.LoadFinishListener {

    private static final String ARG_HOME_INDEX = "argHomeIndex";
    private static final String ARG_HOME_MODEL = "argHomeModel";

    /**
     * Row heights keyed by list position, recorded whenever a row is first visible; positions
     * never seen first are missing and add nothing to the offset sum.
     */
    private final HashMap<Integer, Integer> listViewItemHeights = new HashMap<>();
    private HomeCoverView coverView;

    private LockableListView listView;

    private LayoutInflater mInflater;

    private HomeModel.HOME_TYPE type;
    private HomeModel homeModel;
    /**
     * Cover image height minus 3 dp; also the height of the header spacer, and used in place of
     * row 0's height when summing the offset.
     */
    private int coverHeight;
    private HomeFooter footerView;

    private boolean isFirstFragment;
    private boolean isLast;
    /**
     * Paging offset and page size, taken from the model and replaced by each successful load.
     */
    private int skip;
    private int limit;

    private boolean isLoadingMore;
    private boolean isListViewBottom;

    private HomePageAdapter listAdapter;

    private final Handler handler = new Handler();
    /**
     * Offset reported on the previous onScroll, kept to compute the next delta.
     */
    private float scrollY;
    @Nullable protected HomeFragmentEventListener listener;

    public interface HomeFragmentEventListener {
        void onScroll(HomeModel.HOME_TYPE type, float scrollY, float deltaY, final int coverHeight);
        void onListBottom();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a model only the bare layout is returned, and listView, coverView and footerView
        // stay unset.
        homeModel = getArguments().getParcelable(ARG_HOME_MODEL);
        int index = getArguments().getInt(ARG_HOME_INDEX);
        View rootView = inflater.inflate(R.layout.fragment_home_page, container, false);
        if (homeModel == null) {
            return rootView;
        }

        mInflater = inflater;
        // Index 0 marks the first fragment, which drives both the footer state and whether the
        // adapter appends a footer row.
        isFirstFragment = index == 0;

        type = homeModel.type;

        skip = homeModel.skip;
        limit = homeModel.limit;
        isLast = homeModel.isLast;

        final Context context = getActivity();
        listView = (LockableListView) rootView.findViewById(R.id.home_page_listview);

        footerView = new HomeFooter(context);
        footerView.setState(isFirstFragment, isLast);
        footerView.initInfoArea(this, isFirstFragment, inflater, homeModel);

        listView.addFooterView(footerView);

        listView.setOnScrollListener(this);

        listView.setClickable(false);

        coverView = (HomeCoverView) rootView.findViewById(R.id.home_page_cover);
        // With a 600 px image on a density-2 screen, 3 dp is 6 px, giving coverHeight 594.
        coverHeight = homeModel.cover.imageHeight - Util.getDPToPx(getContext(), 3);
        // 헤더, 커버, 목록 어댑터는 잠시 뒤에 붙인다.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any exception thrown here is caught and ignored, leaving the list without a
                // header or adapter.
                try {
                    // The spacer is list position 0 and takes up coverHeight at the top.
                    // setOnClickListener makes it clickable again, so a tap opens the cover's link
                    // through onItemClick.
                    View dummyHeader = new View(getContext());
                    AbsListView.LayoutParams layoutParams  = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, coverHeight);
                    dummyHeader.setLayoutParams(layoutParams);
                    dummyHeader.setClickable(false);
                    dummyHeader.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick(v, homeModel.cover);
                        }
                    });
                    listView .addHeaderView(dummyHeader);

                    coverView.update(homeModel.cover);

                    List<Item> contentList = homeModel.contentList;
                    if (contentList != null && contentList.size()>0) {
                        if (type == HomeModel.HOME_TYPE.SHOP) {
                            // SHOP content is regrouped into rows of three items before binding.
                            contentList = Util.convertMergedItemList(contentList.toArray(new Item[contentList.size()]), 3);
                        }

                        // This fragment is both the row click listener and the source of the
                        // footer view.
                        listAdapter = new HomePageAdapter(getContext(), type, HomeModel.firstType, contentList, HomePageFragment.this, isFirstFragment, HomePageFragment.this);
                        listView.setAdapter(listAdapter);
                    }
                } catch (Exception e) {
                }
            }
        }, 500);

        return rootView;
    }

    public View getFooter() {
        final Context context = getActivity();
        HomeFooterView tmpView = new HomeFooterView(context);
        tmpView.setState();
        // Built fresh on every call; the adapter asks for it only when it has no recycled
        // HomeFooterView to reuse.
        tmpView.initInfoArea(this, true, mInflater, homeModel);
        return tmpView;

    }


    public void scrollToTop() {
        if(listAdapter != null && listAdapter.getCount() > 0) {
            // Position 0 is the header spacer, so this returns to the very top, cover included.
            listView.setSelection(0);
        }
    }

    public void setListener(@Nullable HomeFragmentEventListener aListener) {
        listener = aListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        FollowingTextView.onScrollStateChangedAll(view, scrollState);

        // listAdapter is null until the delayed runnable runs, and stays null if the content is
        // empty; scroll states are not passed to it until then.
        if (type != HomeModel.HOME_TYPE.CHANNEL && listAdapter != null) {
            listAdapter.setScrollState(scrollState);
            if(scrollState == SCROLL_STATE_IDLE) {
                listAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The count includes the header and footer rows.
        if (totalItemCount <= 0) {
            return;
        }

        View currentFirstView = view.getChildAt(0);
        // While the header is the first row its y is zero or negative; scrolling 120 px up gives y
        // = -120, so the cover is moved by 120.
        if (firstVisibleItem == 0 && currentFirstView != null) {
            coverView.onChangeScroll(-currentFirstView.getY());
        }

        if (listener != null && currentFirstView != null) {
            // Rebuilds the absolute offset from the first child's y minus the heights of all rows
            // above it. For example, with first visible 2, y = -30, coverHeight 594 and a cached
            // row-1 height of 400, the offset is -1024, and the delta is taken against the
            // previous value.
            float currentScrollY = currentFirstView.getY();
            listViewItemHeights.put(firstVisibleItem, currentFirstView.getHeight());
            for (int i = 0; i < firstVisibleItem; i++) {
                if (i == 0 && coverHeight > 0) {
                    currentScrollY -= coverHeight;
                } else if (listViewItemHeights.get(i) != null) {
                    currentScrollY -= listViewItemHeights.get(i);
                }
            }
            listener.onScroll(type, currentScrollY, currentScrollY - this.scrollY, coverHeight);

            this.scrollY = currentScrollY;
        }

        // following text view on scroll
        FollowingTextView.onScrollAll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // The last row, which can be the footer, is on screen.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (isLast) {
                isListViewBottom = true;
                if (listener != null) {
                    listener.onListBottom();
                }
            } else {
                isListViewBottom = false;
                // isLoadingMore stops repeated requests while a page is being fetched; it is reset
                // once the load finishes, whether it succeeded or failed.
                if (!isLoadingMore) {
                    isLoadingMore = true;
                    // The footer gets the bottom event while the flag blocks repeats until
                    // OnLoadFinishListener clears it.
                    footerView.onListBottom(isFirstFragment);
                }
            }
        } else {
            isListViewBottom = false;
        }
    }

    protected void requestListMore() {
        // Requests the next page from the current skip and limit; the result arrives in
        // OnLoadFinishListener because this fragment is passed as the listener.
        HomeListMoreLoader homeListMoreLoader = new HomeListMoreLoader(getActivity(), type, skip, limit, this);
        homeListMoreLoader.start();
    }

    @Override
    public void onHeartClick(View v, Object tag) {
    }

    @Override
    public void onItemClick(View v, Object tag) {
        // The host activity is cast to MainActivity so setFragment can be used for post links.
        MainActivity activity = (MainActivity) getActivity();

        DataCell dataCell = null;
        try {
            // Accepts either an Item whose type is DATA_CELL or a bare DataCell, such as the cover
            // passed by the header spacer.
            if (tag instanceof Item && ((Item)tag).type == Item.Type.DATA_CELL) {
                dataCell = ((Item)tag).dataCell;
            } else if (tag instanceof DataCell){
                dataCell = (DataCell) tag;
            }

            // A post link needs value3 as the post id, and an empty one ends the tap without
            // navigating. value2, when present, adds the series id and the cell's subject. Any
            // exception falls through to Util.moveToLink.
            if (dataCell != null && dataCell.link != null && dataCell.link.menu.equals("post")) {
                Link link = dataCell.link;
                Bundle bundle = new Bundle();
                ChannelInfo channelInfo = new ChannelInfo();
                if(TextUtils.isEmpty(link.value3)) {
                    return;
                }
                channelInfo.postId = link.value3;
                if (!TextUtils.isEmpty(link.value2)) {
                    channelInfo.seriesId = link.value2;
                    channelInfo.seriesName = dataCell.subject;
                }
                bundle.putParcelable("channelInfo.bundle",channelInfo);
                activity.setFragment(MenuManager.MenuType.POST, bundle, false);
                return;
            }
        } catch(Exception e) {
            // nothing to do
        }

        Util.moveToLink(activity, tag);
    }


    /**
     * Returns a new instance of this fragment
     */
    public static HomePageFragment newInstance(int index, HomeModel model) {
        HomePageFragment fragment = new HomePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_HOME_INDEX, index);
        args.putParcelable(ARG_HOME_MODEL, model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean parseResult) {
        final Activity activity = getActivity();
        // A detached fragment drops the result, and isLoadingMore is not cleared in that case.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared before any branch so the next scroll to the bottom can try again after a
                // success, an alert or a parse failure.
                isLoadingMore = false;
                if (!parseResult) {
                    Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
                } else if (apiStatus.resultType != HttpLoader.ResultType.OK) {
                    Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
                } else {
                    if (httpLoader instanceof HomeListMoreLoader) {
                        final HomeListMoreLoader loader = (HomeListMoreLoader) httpLoader;

                        // The loader's paging values replace the old ones, and the footer is reset
                        // to match the new isLast.
                        skip = loader.skip;
                        limit = loader.limit;
                        isLast = loader.isLast;
                        footerView.setState(isFirstFragment, isLast);

                        listAdapter.addItems(loader.contentList);
                        // Needed for the appended rows to appear, since addItems only changes the
                        // backing list.
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
}
