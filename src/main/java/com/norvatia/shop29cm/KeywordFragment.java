/*
 * Shows one keyword's products in a ListView, with a header for the keyword's title and subtitle
 * and a footer spinner while more pages remain. Half a second after the view is built the first
 * KeywordListLoader starts. Later pages start from the scroll listener when the last row shows,
 * and each uses the next idx from the previous reply. Every loader reports to
 * OnLoadFinishListener, which on the UI thread either builds or extends the adapter or flips one
 * product's heart. When the fragment is shown again, hearts are refreshed from the
 * application-wide map and the title view is handed back to DragUtil.resetTopView.
 */
package com.norvatia.shop29cm;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.activity.ProductCellAdapter;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.KeywordListLoader;
import com.norvatia.shop29cm.net.SetHeartLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.DragUtil;

import java.util.HashMap;

/**
 * The same instance is passed to every loader as its finish listener and to the adapter for heart
 * and item taps, so all replies and taps end up in the methods below.
 */
public class KeywordFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener, CommonItemClickListener {
    /**
     * Argument keys read in onCreateView: idx picks the keyword for every request, subject goes to
     * the top bar, and title fills the list header until the first page replaces it.
     */
    public static String BUNDLE_KEYWORD_SUBJECT = "subject";
    public static String BUNDLE_KEYWORD_IDX = "idx";
    public static String BUNDLE_KEYWORD_TITLE = "title";

    /**
     * The common title container, which DragUtil moves while the list is dragged and resets when
     * scrolling settles.
     */
    private View viewTitle;

    private ImageButton btnBack;
    private ImageButton btnMenu;
    private TextView tvTitle;
    private TextView tvKeywordTitle;
    private TextView tvKeywordSubTitle;
    private ListView listView;
    private ImageView imgLoading;
    private ImageView imgContentsLoading;
    private View viewBottomLoading;

    private ProductCellAdapter searchResultAdapter;

    /**
     * mKeywordIdx is fixed from the arguments, while mNextIdx and isLast are overwritten by each
     * successful page reply and drive the next page request.
     */
    private String mKeywordIdx;
    private int mNextIdx;
    private boolean isLast;

    /**
     * These hold the heart view and product that the current heart reply applies to; the reply
     * reloads them from the maps before using them.
     */
    private ProductCell selectedProductItem;

    private View viewHeart;

    /**
     * The view and product of each heart request still waiting for its reply, so each reply
     * updates its own heart when another one is tapped in between.
     */
    private final HashMap<HttpLoader, View> mHeartViews = new HashMap<HttpLoader, View>();
    private final HashMap<HttpLoader, ProductCell> mHeartItems = new HashMap<HttpLoader, ProductCell>();

    private DragUtil mDragUtil;

    /**
     * Blocks a second page request while one is pending, because onScroll keeps firing while the
     * last row stays visible; only a page reply, or any reply after detach, clears it.
     */
    private boolean mIsLoadingMore;

    /**
     * True only when the last row shows and isLast is set, so the title drag is skipped and an
     * idle scroll resets the title.
     */
    boolean isListViewBottom = false;
    /*
     * Scroll를 밑까지 내렸을 경우 다음 목록을 불러오는 Listener
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Once scrolling stops at the real end of the list, the title view is reset.
            if(scrollState == SCROLL_STATE_IDLE && isListViewBottom && mDragUtil != null) {
                mDragUtil.resetTopView(viewTitle, null);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: with 20 rows counting the header and footer, first visible 12 plus 8
            // visible equals 20, so the last row is on screen.
            if( totalItemCount != 0 && firstVisibleItem+visibleItemCount == totalItemCount ) { // Scroll 컨트롤의 마지막 Item을 표시 했다면...
                if(isLast) {
                    isListViewBottom = true;
                } else {
                    isListViewBottom = false;

                    if(!mIsLoadingMore) {
                        mIsLoadingMore = true;
                        // This constructor passes mNextIdx to request the page after the last
                        // reply; the one in onCreateView takes no index and asks for the first
                        // page.
                        KeywordListLoader listLoader = new KeywordListLoader(getActivity(), mKeywordIdx, mNextIdx, KeywordFragment.this);
                        listLoader.start();
                    }
                }
            } else {
                isListViewBottom = false;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_keyword, container, false);

        new CommonHeader((RelativeLayout) view.findViewById(R.id.view_common_title));

        viewTitle = view.findViewById(R.id.view_common_title);

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnMenu = (ImageButton) view.findViewById(R.id.btn_menu);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);

        listView = (ListView) view.findViewById(R.id.listview_keyword);
        imgContentsLoading = (ImageView) view.findViewById(R.id.img_sb_loading);
        ((AnimationDrawable) imgContentsLoading.getBackground()).start();

        // The footer is inflated without a parent and padded at the bottom by the common bottom
        // tab height.
        viewBottomLoading = inflater.inflate(R.layout.view_common_more_loading, null);
        viewBottomLoading.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height));

        imgLoading = (ImageView) viewBottomLoading.findViewById(R.id.img_common_loading);

        ((AnimationDrawable) imgLoading.getBackground()).start();
        // Both the footer and the header below are added here, before the adapter is first set in
        // the reply handler.
        listView.addFooterView(viewBottomLoading);

        btnBack.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        listView.setOnScrollListener(onScrollListener);

        mDragUtil = new DragUtil(getActivity());

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) { // 처리됐다면, return true를 해야 한다.
                // Consuming multi-touch events keeps them from both the list's scrolling and
                // DragUtil.
                if( event.getPointerCount() > 1 ) return true; // 멀티 터치인 경우는 이벤트를 소비한다.

                // Before the first page arrives, or at the true end, the title is not dragged;
                // both branches return false so the ListView still scrolls normally.
                if(!isListViewBottom && searchResultAdapter != null) {
                    mDragUtil.setTopViewControll(event, viewTitle, null);
                    return false;
                } else {
                    return false;
                }
            }
        });

        View headerView = inflater.inflate(R.layout.view_item_keyword_header, null);

        tvKeywordTitle = (TextView) headerView.findViewById(R.id.tv_keyword_title);
        tvKeywordSubTitle = (TextView) headerView.findViewById(R.id.tv_keyword_sub_title);

        listView.addHeaderView(headerView);

        // The fragment must be created with arguments, because a null getArguments() would throw
        // here.
        mKeywordIdx = getArguments().getString(BUNDLE_KEYWORD_IDX);

        tvTitle.setText(getArguments().getString(BUNDLE_KEYWORD_SUBJECT));
        tvKeywordTitle.setText(getArguments().getString(BUNDLE_KEYWORD_TITLE));

        AssetTypeface assetTypeface = AssetTypeface.getInit();
        Typeface fontMedium = assetTypeface.getTypeface(getActivity(), "fonts/Campton_Medium.otf");
        Typeface fontBold = assetTypeface.getTypeface(getActivity(), "fonts/Campton_Bold.otf");
        tvTitle.setTypeface(fontMedium);
        tvKeywordTitle.setTypeface(fontBold);
        tvKeywordSubTitle.setTypeface(fontBold);

        // The Handler is made on the UI thread, which is where onCreateView runs; the null check
        // in run covers a fragment detached during the 500 ms wait.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity() == null) return;
                KeywordListLoader listLoader = new KeywordListLoader(getActivity(), mKeywordIdx, KeywordFragment.this);
                listLoader.start();
            }
        }, 500);

        return view;
    }

    @Override
    public void onClick(View view) {
        // The buttons are matched by identity, and both branches assume the host activity is
        // MainActivity.
        if(view == btnBack) {
            ((MainActivity) getActivity()).onBackPressed();
        } else if(view == btnMenu) {
            ((MainActivity) getActivity()).changeMenuState();
        }
    }

    @Override
    public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean parseResult) {
        // The in-flight flag is also cleared when there is no activity, so a result that arrives after
        // detach still lets a later scroll start a new page request.
        if (getActivity() == null) {
            mIsLoadingMore = false;
            return;
        }

        try {
            // Every step below touches views, so the reply is moved to the UI thread whatever
            // thread the loader calls from.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a page reply ends the page load; a heart reply leaves the flag set.
                    if (httpLoader instanceof KeywordListLoader) mIsLoadingMore = false;
                    if (httpLoader instanceof SetHeartLoader) {
                        // The view and product this reply belongs to replace whatever the latest
                        // tap left in the fields.
                        viewHeart = mHeartViews.remove(httpLoader);
                        selectedProductItem = mHeartItems.remove(httpLoader);
                    }
                    // The full-screen spinner is hidden on the first reply of any kind, whether it
                    // succeeds or fails.
                    if(imgContentsLoading.getVisibility() == View.VISIBLE) {
                        imgContentsLoading.setVisibility(View.GONE);
                        ((AnimationDrawable) imgContentsLoading.getBackground()).stop();
                    }

                    // A reply that failed to parse gets the generic JSON error, and a parsed reply
                    // with a non-OK status shows the server's message.
                    if (!parseResult) {
                        Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
                    } else {
                        if (apiStatus.resultType != HttpLoader.ResultType.OK) {
                            Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
                        } else {
                            if (httpLoader instanceof KeywordListLoader) {
                                KeywordListLoader listLoader = (KeywordListLoader)httpLoader;
                                // Example: a reply with nextIdx 40 and isLast false keeps the
                                // footer spinner running, and the next bottom scroll asks for
                                // items from 40; isLast true stops the spinner and all further
                                // paging, though the footer row stays.
                                mNextIdx = listLoader.nextIdx;

                                isLast = listLoader.isLast;

                                if(isLast) {
                                    ((AnimationDrawable) imgLoading.getBackground()).stop();
                                    imgLoading.setVisibility(View.GONE);
                                } else {
                                    imgLoading.setVisibility(View.VISIBLE);
                                    ((AnimationDrawable) imgLoading.getBackground()).start();
                                }

                                // The first successful page creates the adapter and fills the
                                // title and subtitle (a keyword link brings only the idx); later
                                // pages only append, so both come from the first response alone.
                                if(searchResultAdapter == null) {
                                    searchResultAdapter = new ProductCellAdapter(getActivity(), listLoader.products, KeywordFragment.this);
                                    listView.setAdapter(searchResultAdapter);
                                    tvKeywordTitle.setText(listLoader.title);
                                    tvKeywordSubTitle.setText(Util.replaceLineTag(listLoader.subTitle));
                                } else {
                                    // New products are appended and the list is told to redraw, so
                                    // rows already on screen keep their place.
                                    searchResultAdapter.addProducts(listLoader.products);
                                    searchResultAdapter.notifyDataSetChanged();
                                }
                            } else if (httpLoader instanceof SetHeartLoader) {
                                SetHeartLoader setHeartLoader = (SetHeartLoader) httpLoader;

                                // Only group 0 requests, which are the ones this fragment sends,
                                // flip the heart. The view state is toggled rather than set, so it
                                // relies on viewHeart being the view this request was sent for.
                                if (setHeartLoader.group == 0) {
                                    viewHeart.setSelected(!viewHeart.isSelected());
                                    // The product's flag is copied from the view's new state, so
                                    // rows rebuilt later show the same heart.
                                    selectedProductItem.isHeart = viewHeart.isSelected();
                                    // Only group 0 replies clear viewHeart; other groups leave the
                                    // field as the maps set it.
                                    viewHeart = null;
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    @Override
    public void onHeartClick(View view, Object obj) {
        String memberID = UserSetting.getUserSetting(getActivity(), "MemberCookie");

        // An empty member cookie means the user is not signed in, so the sign-in screen opens with
        // login_type 0 and no heart request is sent.
        if ("".equals(memberID)) {
            Bundle bundle = new Bundle();
            bundle.putInt("login_type", 0);
            ((MainActivity) getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, bundle, false);
        } else {
            if(!(obj instanceof ProductCell)) {
                DebugLog.error("Unexpacted data");
                return;
            }

            ProductCell selectedItem = (ProductCell)obj;

            // A heart whose request is still waiting is not sent again: the request would be the
            // same, and both replies would flip it.
            if (mHeartViews.containsValue(view)) {
                return;
            }
            viewHeart = view;
            selectedProductItem = selectedItem;

            String prefixUrl = "mypage/addheart.asp";

            // A heart that is already selected sends the remove request, and any other heart sends
            // the add request.
            if (viewHeart.isSelected()) {
                prefixUrl = "mypage/removeheart.asp";
            }
            int price = selectedItem.getPrice();

            // Group 0 marks the request as this fragment's own, which is the only group the reply
            // handler flips.
            SetHeartLoader setHeartLoader = new SetHeartLoader(getActivity(), prefixUrl, selectedItem.id, selectedItem.title, 0, price, this);
            // Both map entries are stored before start, so even a fast reply finds its view and
            // product.
            mHeartViews.put(setHeartLoader, view);
            mHeartItems.put(setHeartLoader, selectedItem);
            setHeartLoader.start();
        }
    }

    @Override
    public void onItemClick(View view, Object obj) {
       // The tapped product object is passed on to Util.moveToLink, which needs the host activity
       // to be MainActivity.
       Util.moveToLink((MainActivity)getActivity(), obj);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if(!hidden) {
            Handler handler = new Handler();
            // The title is reset half a second after the fragment is shown again, just as the
            // first page load is delayed in onCreateView.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mDragUtil != null) mDragUtil.resetTopView(viewTitle, null);
                }
            }, 500);

            // 목록을 아직 불러오지 않았다면 갱신할 것이 없다.
            if(searchResultAdapter == null) return;

            // A product missing from this id-keyed map keeps its current heart flag.
            HashMap<String, Boolean> hearts = Shop29CMApplication.mapProductHearts;

            ProductCell item;
            Boolean isHeart;

            // getCount() counts rows of two; getItem(i) gives the i-th product, null past the last.
            for(int i=0; searchResultAdapter.getItem(i) != null; i++) {
                item = searchResultAdapter.getItem(i);
                isHeart = hearts.get(item.id);

                if(isHeart != null) {
                    item.isHeart = isHeart;
                }
            }

            // One redraw after the loop updates every visible row at once.
            searchResultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // The list is released before the base class runs its own teardown.
        Util.releaseView(listView);
        super.onDestroy();
    }
}
