/*
 * Shows one style book as a list. Half a second after the view is created, a StyleBookLoader
 * starts with the idx from the arguments. Its result arrives in OnLoadFinishListener, which stops
 * the loading animation and then either shows an alert or fills the StyleBookAdapter.
 * SetHeartLoader results arrive in the same callback, but only StyleBookLoader results change the
 * list. A multi-finger drag on the list opens ShareActivity and sets isShowShare, and item taps
 * and long presses are ignored until onActivityResult clears it. While an image slide is
 * animating, list scrolling is locked.
 */
package com.norvatia.shop29cm;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.data.Share;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.SetHeartLoader;
import com.norvatia.shop29cm.net.StyleBookLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.DragUtil;
import com.norvatia.shop29cm.widget.FollowingTextView;
import com.norvatia.shop29cm.widget.LockableListView;
import com.norvatia.shop29cm.widget.SlideImageView;

public class StyleBookFragment extends BaseFragment
        implements View.OnClickListener, HttpLoader.LoadFinishListener, SlideImageView.OnSlideProgressListener,
        SlideImageView.OnSlideItemClickListener, AdapterView.OnItemClickListener {
    /**
     * Argument key for the style book idx that is passed to StyleBookLoader.
     */
    public static final String STYLE_BOOK_DETAIL_IDX = "idx";
    // 상단 탭바
    private ImageButton btnBack;
    private ImageButton btnMenu;
    private TextView tvTitle;

    // follow 기능을 가지고 있는 Listview
    private LockableListView listView;
    /**
     * Created on the first successful style book load and reused afterwards; later loads only swap
     * its items.
     */
    private StyleBookAdapter mAdapter;

    private ImageView imgSBLoading;
    /**
     * Request code for ShareActivity; onActivityResult matches it to clear isShowShare.
     */
    private final int REQUEST_SHARE = 10001;

    // 이미지 슬라이드 애니메이션 중에는 List 스크롤 불가능하도록
    private boolean mIsAnim = false;
    /**
     * Receives list touches: multi-finger events for the share gesture, single-finger events for
     * moving the header.
     */
    private DragUtil mDragUtil;
    /**
     * The header view that DragUtil hides and resets.
     */
    private View viewTitle;

    /**
     * True from the share drag until the ShareActivity result returns; while true, item clicks and
     * long clicks return at once.
     */
    private boolean isShowShare;
    /**
     * Taken from the latest StyleBookLoader result and handed to ShareActivity; it stays null
     * until a load succeeds.
     */
    private Share share;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_style_book, container, false);
        // Reset on every view creation so a share flag left from an earlier view does not block
        // clicks.
        isShowShare = false;
        // The CommonHeader instance is not kept; only its construction on the header layout
        // matters here.
        new CommonHeader((RelativeLayout) rootView.findViewById(R.id.view_common_title));
        viewTitle = rootView.findViewById(R.id.view_common_title);
        // set view;
        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        listView = (LockableListView) rootView.findViewById(R.id.listview_style_book);
        listView.setOnScrollListener(onScrollListener);
        mDragUtil = new DragUtil(getActivity());

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Two or more pointers are consumed (true) and go to the share gesture. One
                // pointer only moves the header and returns false, so the list still scrolls.
                int fingerCount = ev.getPointerCount();
                if (fingerCount > 1) {
                    mDragUtil.getEventEffect(ev, mShareListener);
                    return true;
                } else {
                    mDragUtil.setTopViewControll(ev, viewTitle, null);
                    return false;
                }
            }
        });

        imgSBLoading = (ImageView) rootView.findViewById(R.id.img_sb_loading);
        // set animation;
        ((AnimationDrawable) imgSBLoading.getBackground()).start();

        // set listener;
        btnBack.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        tvTitle.setOnClickListener(this);

        // set fonts;
        AssetTypeface assetTypeface = AssetTypeface.getInit();
        Typeface typefaceBold = assetTypeface.getTypeface(getActivity(), "fonts/Campton_Bold.otf");
        tvTitle.setTypeface(typefaceBold);

        // Without arguments no loader is started, and the loading animation keeps running.
        if (getArguments() != null) {
            final String productIdx = getArguments().getString(STYLE_BOOK_DETAIL_IDX);

            /** 잠시 지연 후 스타일북을 불러온다 */
            Handler handler = new Handler();
            // The load starts 500 ms later, and getActivity() is read when the runnable runs, not
            // when it is posted.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // If building or starting the loader throws, the exception is dropped and the
                    // loading indicator stays visible.
                    try {
                        StyleBookLoader styleBookLoader = new StyleBookLoader(getActivity(), productIdx,
                                StyleBookFragment.this);
                        styleBookLoader.start();
                    } catch (Exception e) {
                    }
                }
            }, 500);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (btnBack == v) {
            MainActivity activity = (MainActivity) getActivity();
            activity.onBackPressed();
        } else if (btnMenu == v) {
            MainActivity activity = (MainActivity) getActivity();
            activity.changeMenuState();
        } else if (tvTitle == v) {
        }
    }

    /**
     * Called for both StyleBookLoader and SetHeartLoader, since both get this fragment as
     * listener. The call may come off the UI thread, so all view work is posted with
     * runOnUiThread.
     */
    @Override
    public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus,
            final boolean parseResult) {
        try {
            // If the fragment is no longer attached, the result is dropped.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // indicator 종료
                        imgSBLoading.setVisibility(View.GONE);
                        ((AnimationDrawable) imgSBLoading.getBackground()).stop();

                        // A parse failure shows the generic server JSON error. Otherwise a non-OK
                        // result type shows the server's failure message.
                        if (!parseResult) {
                            Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
                        } else {
                            if (HttpLoader.ResultType.OK != apiStatus.resultType) {
                                // 에러가 났을경우
                                Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
                            } else {
                                // A heart toggle result also hides the indicator and can raise
                                // alerts, but it stops here without touching the list.
                                if (httpLoader instanceof StyleBookLoader) {
                                    StyleBookLoader loader = (StyleBookLoader) httpLoader;
                                    share = loader.share;
                                    // 여기서 값을 할당한다.
                                    listView.setVisibility(View.GONE);
                                    if (null == mAdapter) {
                                        // The title and bottom height are set only when the
                                        // adapter is first created; later loads keep the first
                                        // title.
                                        mAdapter = new StyleBookAdapter(getActivity(), loader.items, StyleBookFragment.this,
                                                StyleBookFragment.this, StyleBookFragment.this);
                                        listView.setAdapter(mAdapter);
                                        tvTitle.setText(Html.fromHtml(loader.title));
                                        // Passes the bottom tab height to the adapter.
                                        mAdapter.setBottomHeight(
                                                getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height));
                                    } else {
                                        mAdapter.setItems(loader.items);
                                        mAdapter.notifyDataSetChanged();
                                    }

                                    // 여기서 ListView set
                                    if (listView.getVisibility() == View.GONE) {
                                        listView.setVisibility(View.VISIBLE);
                                        listView.setSelection(0);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
        }

    }

    /**
     * Forwards scroll events to the FollowingTextView helpers and tracks whether the last row is
     * in view.
     */
    private final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        boolean isListViewBottom = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            FollowingTextView.onScrollStateChangedAll(view, scrollState);

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Rebinds the rows once scrolling stops. If the list stopped at the bottom, the
                // header is put back.
                mAdapter.notifyDataSetChanged();
                if (isListViewBottom) {
                    if (mDragUtil != null) {
                        mDragUtil.resetTopView(viewTitle, null);
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            FollowingTextView.onScrollAll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // True when the last row is visible; for example, 10 rows with first visible 7 and 3
            // visible gives 7 + 3 = 10.
            isListViewBottom = totalItemCount == (firstVisibleItem + visibleItemCount);
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the share request clears the flag, whatever resultCode it has.
        if (REQUEST_SHARE == requestCode) {
            isShowShare = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the header is reset after a 500 ms delay.
        if (!hidden) {
            DebugLog.data("2222222222222222");
            new Handler().postDelayed(new Runnable() {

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
        Util.releaseView(listView);
        super.onDestroy();
    }

    @Override
    public void slideProgress(boolean isAnim, float percent, Item currentItem, Item effectItem,
            boolean isDirectionLeft) {
        // While a slide animates, list scrolling is disabled and re-enabled when it ends; the
        // percent, items and direction are not used.
        mIsAnim = isAnim;
        listView.setScrollable(!mIsAnim);
    }

    @Override
    public void onItemClickListener(Item item) {
        if (isShowShare) {
            return;
        }
        // PRODUCT items open the product screen with their idx; every other type opens its own
        // link.
        switch (item.type) {
        case PRODUCT: {
            // showProductFragment;
            Bundle bundle = new Bundle();
            bundle.putString("product_idx", item.idx);
            ((MainActivity) getActivity()).setFragment(MenuManager.MenuType.PRODUCT, bundle, false);
        }
            break;

        default: {
            item.link.showLink((MainActivity) getActivity());
        }
            break;
        }
    }

    /**
     * A long press on a product toggles its heart; other item types do nothing.
     */
    @Override
    public void onItemLongClickListener(View heartView, Item item) {
        if (isShowShare) {
            return;
        }
        if (item.type == Item.Type.PRODUCT) {

            String memberCookie = UserSetting.getUserSetting(getActivity(), "MemberCookie");

            // An empty member cookie counts as signed out and opens sign-in with login_type 0
            // instead of the heart request.
            if ("".equals(memberCookie)) { // 로그인 체크

                Bundle bundle = new Bundle();
                bundle.putInt("login_type", 0);
                ((MainActivity) getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, bundle, false);
            } else {

                // A selected heart view calls the remove endpoint and an unselected one calls add.
                // The price is 0 when the item has no productCell, and the result comes back to
                // OnLoadFinishListener.
                SetHeartLoader setHeartLoader = new SetHeartLoader(getActivity(),
                        heartView.isSelected() ? "mypage/removeheart.asp" : "mypage/addheart.asp", item.idx, item.title,
                        0, item.productCell != null ? item.productCell.getPrice() : 0, this);
                setHeartLoader.start();
            }
        }
    }

    private DragUtil.OnDragShareListener mShareListener = new DragUtil.OnDragShareListener() {

        @Override
        public void onDragShare() {

            // Set before the delayed start, so clicks in the 10 ms gap are already blocked.
            isShowShare = true;
            // layout 지연
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    /** 불러오기 직전 */
                    Util.prepareStartShareActivity(getActivity());

                    Intent intent = new Intent(getActivity(), ShareActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("share", share);
                    // Started for a result so onActivityResult can clear isShowShare.
                    startActivityForResult(intent, REQUEST_SHARE);
                }
            }, 10);

        }
    };

    /**
     * Reads the product idx from the row view's tag, which must be a String or the cast fails.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("product_idx", (String) view.getTag());
        ((MainActivity) getActivity()).setFragment(MenuManager.MenuType.PRODUCT, bundle, false);
    }
}
