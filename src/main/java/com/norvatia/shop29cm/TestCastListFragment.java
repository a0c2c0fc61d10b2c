/*
 * Shows a paged list of videos from TestCastListLoader and plays a tapped one in the YouTube
 * standalone player or an external viewer. onCreateView posts the first load after 500 ms.
 * OnLoadFinishListener builds or refreshes the adapter on the UI thread and records mNextIdx.
 * onScroll starts the next-page load when the last row, the loading footer, comes into view, and
 * mIsLoadingMore keeps it from starting another before the pending one reports back. A two-finger
 * drag opens ShareActivity, and isShowShare stays set until its result returns.
 */
package com.norvatia.shop29cm;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.norvatia.shop29cm.data.Status;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.TestCastListLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.DragUtil;
import com.norvatia.shop29cm.widget.FollowingTextView;
import com.norvatia.shop29cm.widget.LockableListView;

public class TestCastListFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener,
        TestCastListAdapter.OnMovieClickListener {

    /**
     * Key under which a clicked item's tag is put into a Bundle.
     */
    public static final String BUNDLE_INDEX = "idx";

    private View viewTitle;
    private ImageButton btnBack;
    private ImageButton btnMenu;
    private TextView tvTitle;
    private LockableListView listView;
    private TestCastListAdapter mAdapter;
    private View viewBottomLoading;
    private ImageView imgCommonLoading;

    /**
     * True from the moment onScroll starts a next-page load until OnLoadFinishListener runs,
     * whatever the outcome, so repeated scroll callbacks at the bottom do not start duplicate
     * loads.
     */
    private boolean mIsLoadingMore;

    /**
     * Index of the next page as reported by the last loader; null or empty means no further page,
     * which hides the footer spinner and stops onScroll from loading.
     */
    private String mNextIdx;
    private Status mStatus;
    private ImageView imgSBLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_test_cast_list, container, false);

        // The cast requires the host to be MainActivity; mStatus supplies the share payload later
        // sent to ShareActivity.
        mStatus = ((MainActivity)getActivity()).getStatus();
        isShowShare = false;

        viewTitle = root.findViewById(R.id.view_common_title);

        btnBack = (ImageButton) root.findViewById(R.id.btn_back);
        btnMenu = (ImageButton) root.findViewById(R.id.btn_menu);
        tvTitle = (TextView) root.findViewById(R.id.tv_title);

        listView = (LockableListView) root.findViewById(R.id.listview_test_cast);
        imgSBLoading = (ImageView) root.findViewById(R.id.img_sb_loading);
        ((AnimationDrawable) imgSBLoading.getBackground()).start();

        // The footer counts as a list row, so reaching the last row in onScroll means this spinner
        // is on screen; its bottom padding equals the bottom tab height.
        viewBottomLoading = inflater.inflate(R.layout.view_common_more_loading, null);
        viewBottomLoading.setPadding(0, 0, 0,getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height));
        imgCommonLoading = (ImageView) viewBottomLoading.findViewById(R.id.img_common_loading);
        ((AnimationDrawable)imgCommonLoading.getBackground()).start();
        listView.addFooterView(viewBottomLoading);

        // LISTENER
        btnBack.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        tvTitle.setOnClickListener(this);

        // Title typeface
        AssetTypeface typeface = AssetTypeface.getInit();
        Typeface typeBold = typeface.getTypeface(getActivity(), "fonts/Campton_Bold.otf");
        tvTitle.setTypeface(typeBold);

        tvTitle.setText(R.string.menu_test_castlist);

        listView.setOnScrollListener(onScrollListener);

        mDragUtil = new DragUtil(getActivity());

        // Two or more pointers feed the share gesture and the event is consumed; a single pointer
        // moves the title bar and returns false so the list still scrolls.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                int pointerCount = event.getPointerCount();

                if (pointerCount > 1) {
                    mDragUtil.getEventEffect(event, mShareListener);
                    ret = true;
                } else {
                    mDragUtil.setTopViewControll(event, viewTitle, null);
                }
                return ret;
            }
        });

        Handler handler = new Handler();
        // The first page loads 500 ms after the view is built; the null check skips it if the
        // fragment is no longer attached by then.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (getActivity() == null) return;
                TestCastListLoader httpJsonLoader = new TestCastListLoader(getActivity(), TestCastListFragment.this);
                httpJsonLoader.start();

            }
        },500);
        return root;
    }

    private boolean isShowShare;
    private DragUtil mDragUtil;
    private final int REQUEST_SHARE = 10001;

    @Override
    public void onClick(View v) {
        if (btnBack == v) {
            ((MainActivity) getActivity()).onBackPressed();
        } else if (btnMenu == v) {
            ((MainActivity) getActivity()).changeMenuState();
        } else if (tvTitle == v) {

        } else if (v.getId() == R.id.view_text_image) {
            // Clicks are ignored while the share screen opened by the drag gesture is showing.
            if (isShowShare) {
                return;
            }
            Bundle b = new Bundle();
            b.putString(BUNDLE_INDEX, String.valueOf(v.getTag()));
        }
    }

    @Override
    public void onMovieClick(Object data) {
        String videoId = String.valueOf(data);

        if (videoId.indexOf("youtu") >0) {

            Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(),
                "YOUR_YOUTUBE_API_KEY",
                videoId.replace("http://youtu.be/", "").replace("https://youtu.be/", ""),
                0,
                true,
                false);
            startActivity(intent);

        } else {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(videoId.replace("http://vimeo.com/","http://player.vimeo.com/video/")
                        .replace("https://vimeo.com/","http://player.vimeo.com/video/"))));

        }
    }

    @Override
    public void OnLoadFinishListener(final HttpLoader httploder, final HttpLoader.APIStatus status, final boolean isParsing) {
        try {
            if (getActivity() != null) {
                // Loader results are moved onto the UI thread because they touch views, and are
                // dropped when the fragment has no activity.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Cleared before the error checks so a failed page can be requested again
                        // on the next scroll to the bottom.
                        mIsLoadingMore = false;

                        if (!isParsing) {
                            Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
                            return;
                        }

                        if (status.resultType != HttpLoader.ResultType.OK) {
                            Util.showCommonAlert(getActivity(), status.faileMesssage, false, null);
                            return;
                        }

                        if (httploder instanceof TestCastListLoader) {
                            TestCastListLoader loader = (TestCastListLoader) httploder;

                            mNextIdx = loader.nextIdx;

                            // The first successful result replaces the full-screen loading image
                            // with the list; later results pass loader.items to the existing
                            // adapter.
                            if (mAdapter == null) {
                                imgSBLoading.setVisibility(View.GONE);
                                ((AnimationDrawable) imgSBLoading.getBackground()).stop();
                                mAdapter = new TestCastListAdapter(getActivity(), loader.items, TestCastListFragment.this);
                                mAdapter.setOnMovieClickListener(TestCastListFragment.this);
                                listView.setAdapter(mAdapter);
                            } else {
                                mAdapter.setItems(loader.items);
                                mAdapter.notifyDataSetChanged();
                            }

                            // The footer spinner runs only while a further page exists.
                            if (mNextIdx != null && !"".equals(mNextIdx)) {
                                imgCommonLoading.setVisibility(View.VISIBLE);
                                ((AnimationDrawable)imgCommonLoading.getBackground()).start();
                            } else {
                                ((AnimationDrawable)imgCommonLoading.getBackground()).stop();
                                imgCommonLoading.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    private android.widget.AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        boolean isListViewBottom = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            FollowingTextView.onScrollStateChangedAll(view, scrollState);

            // Work is done only when the state differs from the adapter's stored one; on becoming
            // idle the rows are redrawn, and if the last scroll ended at the bottom the title bar
            // is restored.
            if (mAdapter != null && mAdapter.getState() != scrollState) {
                mAdapter.setState(scrollState);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mAdapter.notifyDataSetChanged();
                    if (isListViewBottom && mDragUtil != null) {
                        mDragUtil.resetTopView(viewTitle, null);
                    }
                }
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            FollowingTextView.onScrollAll(view, firstVisibleItem, visibleItemCount, totalItemCount);

            // Fires when the last visible row is the last row, footer included; e.g. first 8 plus
            // visible 5 equals total 13, and with mNextIdx set a loader starts for that index.
            if (firstVisibleItem + visibleItemCount == totalItemCount && !"".equals(mNextIdx) && mNextIdx != null) {
                if (mIsLoadingMore) {
                    return;
                }
                mIsLoadingMore = true;
                TestCastListLoader loader = new TestCastListLoader(getActivity(), mNextIdx, TestCastListFragment.this);
                loader.start();
            } else {
                // Updated only when no next-page load is triggered, so on the final page it
                // records whether the bottom is reached for onScrollStateChanged.
                isListViewBottom = (totalItemCount == firstVisibleItem + visibleItemCount) ? true : false;
            }
        }
    };

    private DragUtil.OnDragShareListener mShareListener = new DragUtil.OnDragShareListener() {

        @Override
        public void onDragShare() {
            // Set before the 10 ms delay so item clicks are ignored from the moment the gesture is
            // recognized.
            isShowShare = true;

            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Util.prepareStartShareActivity(getActivity());
                    Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
                    shareIntent.putExtra("share",mStatus.share);
                    shareIntent.putExtra("type", 0);
                    // The result comes back through onActivityResult under REQUEST_SHARE, which
                    // clears isShowShare.
                    startActivityForResult(shareIntent, REQUEST_SHARE);
                }
            }, 10);
        }
        
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_SHARE == requestCode) {
            isShowShare = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the title bar is reset 500 ms later.
        if (!hidden) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mDragUtil != null) {
                        mDragUtil.resetTopView(viewTitle, null);
                    }

                }
            }, 500);
        }
    }
    
    @Override
    public void onDestroy() {
        // The list is released before the superclass tears the fragment down.
        Util.releaseView(listView);
        super.onDestroy();
    }

}
