/*
 * Shows the brands of the selected group tab in an expandable list, with every section kept open,
 * and lets the user sort them by name or by hearts and add or remove a heart per brand.
 * refreshContents starts a BrandListLoader for the selected group's idx. OnLoadFinishListener
 * stores both orderings from the reply and calls setGroupType, which feeds the chosen ordering to
 * one reused adapter. Heart taps start a SetHeartLoader per brand, and each reply flips its own
 * view through the loader-keyed maps. One slide-out animation serves both the sort panel and the
 * sort button, so viewGone must be set before each start of animSortGone.
 */
package com.norvatia.shop29cm;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Brand;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.data.Status;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.BrandListLoader;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.SetHeartLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.DragUtil;
import com.norvatia.shop29cm.widget.LockableExpandableListView;
import com.norvatia.shop29cm.widget.SubMenuTabLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandFragment extends BaseFragment
        implements View.OnClickListener, HttpLoader.LoadFinishListener,
        AbsListView.OnScrollListener, BrandListExpandableAdapter.OnBrandClickListener {
    /**
     * Request code for ShareActivity; onActivityResult matches it to clear mIsShowShare.
     */
    private final int REQUEST_SHARE = 10001;
    private ImageButton btnBack;
    private ImageButton btnMenu;
    private TextView tvTitle;
    private View viewTitle;
    private LockableExpandableListView listView;
    private ImageView imgContentsLoading;
    private ImageButton btnSort;
    private View viewSort;
    private LinearLayout viewSortBottom;
    private ImageButton btnSortName;
    private ImageButton btnSortBest;
    private TextView tvSortName;
    private TextView tvSortBest;
    /**
     * The view that sortViewAnimationListener hides when animSortGone ends; whichever view was
     * assigned last is hidden.
     */
    private View viewGone;
    private Animation animSortVisible;
    private Animation animSortGone;
    /**
     * Taken from MainActivity; supplies the group list for the tabs and the share payload.
     */
    private Status mStatus;
    private BrandListExpandableAdapter mAdapter;
    /**
     * Idx of the group whose list was last requested; a brand list reply for any other idx is
     * dropped.
     */
    private String currentIdx;
    /**
     * Tab index into mStatus.shopBrandGroup; starts at the first group.
     */
    private int mSelectedGroup = 0;
    private SubMenuTabLayout menuTabLayout;
    /**
     * The ordering shown; it is kept across reloads, so a new reply is shown in the sort the user
     * last picked.
     */
    private ShopBrandListActivity.GroupType mTypeSelectedGroup;
    /**
     * The four fields below are set together from one BrandListLoader reply; name keys go with the
     * name map and heart keys with the heart map.
     */
    public List<String> mOrderNameKeys;
    public Map<String, List<Brand>> mOrderNameMapBrands;
    public List<String> mOrderHeartKeys;
    public Map<String, List<Brand>> mOrderHeartMapBrands;
    private View headerArea;
    private View viewHeart;
    /**
     * Brand and view of a heart request; set in onHeartClick, and taken back from the maps below
     * for the request whose SetHeartLoader finishes.
     */
    private Brand selectedBrandItem;
    /**
     * The view and brand of each heart request still waiting for its reply, so each reply flips its
     * own heart when another one is tapped in between.
     */
    private final Map<HttpLoader, View> mHeartViews = new HashMap<HttpLoader, View>();
    private final Map<HttpLoader, Brand> mHeartBrands = new HashMap<HttpLoader, Brand>();
    private ProductCell selectedProductItem;
    /**
     * True from a share drag until ShareActivity returns; brand clicks are ignored while it is
     * set.
     */
    private boolean mIsShowShare = false;
    private DragUtil mDragUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brand, container, false);


        // The first list is shown sorted by name.
        mTypeSelectedGroup = ShopBrandListActivity.GroupType.NAME;
        mStatus = ((MainActivity) getActivity()).getStatus();

        new CommonHeader((RelativeLayout) view.findViewById(R.id.view_common_header));

        headerArea = view.findViewById(R.id.view_header_area);
        viewTitle = view.findViewById(R.id.view_common_title_tab);
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnMenu = (ImageButton) view.findViewById(R.id.btn_menu);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        menuTabLayout = (SubMenuTabLayout) view.findViewById(R.id.view_common_tab_menu);
        btnSort = (ImageButton) view.findViewById(R.id.btn_brand_sort);
        viewSort = view.findViewById(R.id.view_brand_sort);
        viewSortBottom = (LinearLayout) view.findViewById(R.id.view_brand_sort_bottom);
        btnSortName = (ImageButton) view.findViewById(R.id.btn_sort_name);
        btnSortBest = (ImageButton) view.findViewById(R.id.btn_sort_best);
        tvSortName = (TextView) view.findViewById(R.id.tv_sort_name);
        tvSortBest = (TextView) view.findViewById(R.id.tv_sort_best);


        listView = (LockableExpandableListView) view.findViewById(R.id.listview_brand);
        // A null indicator removes the expand arrow, since groups never collapse.
        listView.setGroupIndicator(null);

        listView.setOnGroupClickListener(onGroupClickListener);
        listView.setOnScrollListener(this);

        mDragUtil = new DragUtil(getActivity());
        // Once the adapter has groups, each touch unlocks scrolling and goes to DragUtil for the
        // header and sort button and for the share drag. Returning false lets the list still
        // scroll and click as usual.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mAdapter != null && mAdapter.getGroupCount() > 0) {
                    listView.setScrollable(true);
                    mDragUtil.setTopViewControll(event, headerArea, btnSort);
                    mDragUtil.getEventEffect(event, mShareListener);
                }
                return false;
            }

        });

        imgContentsLoading = (ImageView) view.findViewById(R.id.img_sb_loading);
        // This loading animation is stopped only when a brand list reply for the current group is
        // applied.
        AnimationDrawable animationLoading = (AnimationDrawable) imgContentsLoading.getBackground();
        animationLoading.start();

        btnBack.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        viewSort.setOnClickListener(this);
        btnSort.setOnClickListener(this);
        btnSortName.setOnClickListener(this);
        btnSortBest.setOnClickListener(this);

        AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Bold.otf");
        Typeface tfMedium = AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Medium.otf");

        tvTitle.setTypeface(tfMedium);
        tvTitle.setText(R.string.menu_brand);
        tvSortBest.setTypeface(tfMedium);

        // animSortVisible slides a view up from one of its own heights below into place (Y from 1
        // to 0); animSortGone slides it back down (0 to 1). Each takes 300 ms.
        animSortVisible = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 1.f, Animation.RELATIVE_TO_SELF, 0.f);
        animSortVisible.setDuration(300);

        animSortGone = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 1.f);
        animSortGone.setDuration(300);
        // Only the slide-out has a listener, which hides viewGone at its end.
        animSortGone.setAnimationListener(sortViewAnimationListener);


        // Selecting another tab stores its position and reloads that group's brands.
        menuTabLayout.setItems(mStatus.shopBrandGroup, mSelectedGroup);
        menuTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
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
        // The sort button stays hidden until a list reply shows it.
        btnSort.setVisibility(View.GONE);

        // The handler is created on the UI thread, so the first load runs there 500 ms after the
        // view is built.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshContents();
            }
        }, 500);

        return view;
    }

    @Override
    public void onClick(View view) {
        if (btnBack == view) {
            ((MainActivity) getActivity()).onBackPressed();
        } else if (btnMenu == view) {
            ((MainActivity) getActivity()).changeMenuState();
        } else if (viewSort == view) {
            // A tap on the panel's backdrop closes it without changing the sort.
            viewGone = viewSort;
            viewSortBottom.startAnimation(animSortGone);
        } else if (btnSort == view) {
            // The panel must be visible before its bottom part slides in.
            viewSort.setVisibility(View.VISIBLE);
            viewSortBottom.startAnimation(animSortVisible);
        } else if (btnSortName == view) {
            viewGone = viewSort;
            viewSortBottom.startAnimation(animSortGone);
            // Choosing a sort closes the panel and reorders the data already loaded; no new
            // request is made.
            setGroupType(ShopBrandListActivity.GroupType.NAME);
        } else if (btnSortBest == view) {
            viewGone = viewSort;
            viewSortBottom.startAnimation(animSortGone);
            setGroupType(ShopBrandListActivity.GroupType.Fav);
        }
    }

    public void onRefresh() {
        refreshContents();
    }

    public void refreshContents() {
        // List hidden and loading shown until the reply for this group arrives.
        listView.setVisibility(View.GONE);
        imgContentsLoading.setVisibility(View.VISIBLE);
        AnimationDrawable animationLoading = (AnimationDrawable) imgContentsLoading.getBackground();
        animationLoading.start();

        if (btnSort.getVisibility() == View.VISIBLE) {
            // The button slides out while loading, and the listener hides it at the end.
            viewGone = btnSort;
            btnSort.startAnimation(animSortGone);
        }

        // Requires shopBrandGroup to hold an entry at mSelectedGroup.
        currentIdx = mStatus.shopBrandGroup.get(mSelectedGroup).idx;
        BrandListLoader loader = new BrandListLoader(getActivity(), currentIdx, this);
        loader.start();
    }

    @Override
    public void OnLoadFinishListener(final HttpLoader loader, final HttpLoader.APIStatus status, final boolean parseResult) {
        if (loader instanceof SetHeartLoader) {
            SetHeartLoader setHeartLoader = (SetHeartLoader) loader;
            // The view and brand are taken out by loader on success and failure alike, so a failed
            // request frees that heart for another tap.
            viewHeart = mHeartViews.remove(loader);
            selectedBrandItem = mHeartBrands.remove(loader);

            // The heart is flipped only when the request succeeded and its reply was parsed.
            if (status.resultType != HttpLoader.ResultType.OK || parseResult == false) {
                return;
            }
            // The view's selection is toggled. Example: text "1,204" not selected becomes selected
            // with text "1205"; commas are stripped and not put back.
            boolean isCheckedHeart = !viewHeart.isSelected();
            viewHeart.setSelected(isCheckedHeart);

            if (viewHeart instanceof TextView) {
                // If the text is not a number, only the selection changes and the count text stays
                // as it was.
                try {
                    TextView tvHeart = (TextView) viewHeart;
                    int heartNumber = Integer.valueOf(tvHeart.getText().toString().replace(",", ""));

                    if (isCheckedHeart) {
                        tvHeart.setText(String.valueOf(heartNumber + 1));
                    } else {
                        tvHeart.setText(String.valueOf(heartNumber - 1));
                    }
                } catch (Exception e) {
                }
            }

            // The brand is set to match the view, so rows bound later show the same state and
            // count.
            selectedBrandItem.isMyHeart = viewHeart.isSelected();
            selectedBrandItem.heart += isCheckedHeart ? 1 : -1;
            viewHeart = null;
        } else {
            if (getActivity() != null) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed request shows the server's message; a reply that failed to
                            // parse shows the generic JSON error.
                            if (status.resultType != HttpLoader.ResultType.OK) {
                                Util.showCommonAlert(getActivity(), status.faileMesssage, false, null);
                                return;
                            }
                            if (parseResult == false) {
                                Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
                                return;
                            }

                            if (loader instanceof BrandListLoader) {
                                BrandListLoader brandListLoader = (BrandListLoader) loader;

                                // Example: tab A is tapped, then tab B; A's reply arrives with
                                // currentIdx holding B's idx, so it is dropped and loading stays
                                // until B's reply.
                                if (currentIdx.equals(brandListLoader.mGroupIdx) == false) {
                                    DebugLog.error("BrandFragment.onLoadFinishListener.return cause different result." + "requested=" + brandListLoader.mGroupIdx + " /current=" + currentIdx);
                                    return;
                                }

                                ((AnimationDrawable) imgContentsLoading.getBackground()).stop();
                                imgContentsLoading.setVisibility(View.GONE);

                                // Both orderings are kept, so switching the sort later needs no
                                // new request.
                                mOrderNameKeys = brandListLoader.keys;
                                mOrderNameMapBrands = brandListLoader.mapBrands;
                                mOrderHeartKeys = brandListLoader.heartKeys;
                                mOrderHeartMapBrands = brandListLoader.mapHeartBrands;

                                // The new data is shown in the sort already chosen.
                                setGroupType(mTypeSelectedGroup);

                                // A reply that comes while the button still slides out replaces
                                // that slide, whose end would hide the button for good.
                                if (btnSort.getVisibility() == View.GONE || btnSort.getAnimation() == animSortGone) {
                                    btnSort.setVisibility(View.VISIBLE);
                                    btnSort.startAnimation(animSortVisible);
                                }
                            }
                        }
                    });
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Adapter created on the first call, later only given the new keys and map.
     */
    public void setGroupType(ShopBrandListActivity.GroupType type) {
        mTypeSelectedGroup = type;

        btnSortName.setSelected(false);
        btnSortBest.setSelected(false);

        // List hidden while its data is swapped, then shown again at the end.
        listView.setVisibility(View.GONE);

        switch (mTypeSelectedGroup) {
            case NAME:
                btnSortName.setSelected(true);

                if (mAdapter == null) {
                    mAdapter = new BrandListExpandableAdapter(getActivity(), mOrderNameKeys, mOrderNameMapBrands, this);
                    listView.setAdapter(mAdapter);
                } else {
                    mAdapter.setBrandList(mOrderNameKeys, mOrderNameMapBrands);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case Fav:
                btnSortBest.setSelected(true);

                if (mAdapter == null) {
                    mAdapter = new BrandListExpandableAdapter(getActivity(), mOrderHeartKeys, mOrderHeartMapBrands, this);
                    listView.setAdapter(mAdapter);
                } else {
                    mAdapter.setBrandList(mOrderHeartKeys, mOrderHeartMapBrands);
                    mAdapter.notifyDataSetChanged();
                }

                break;
        }

        // Every group is expanded, and onGroupClickListener consumes header clicks, so sections
        // never collapse.
        int countNames = mAdapter.getGroupCount();
        for (int index = 0; index < countNames; index++) {
            listView.expandGroup(index);
        }

        if (mAdapter != null && mAdapter.getGroupCount() > 0) {
            // Jumps back to the first group and resets the header and sort button positions.
            listView.setSelectedGroup(0);
            mDragUtil.resetTopView(headerArea, btnSort);
        }

        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by every animSortGone start, so the view hidden is the one viewGone holds when the
     * slide ends.
     */
    private Animation.AnimationListener sortViewAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            viewGone.setVisibility(View.GONE);
        }
    };

    // Group headers stay expanded; clicks on them are consumed.
    private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return true;
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The adapter gets each scroll state; on idle its rows are rebound.
        mAdapter.setState(scrollState);

        if (scrollState == SCROLL_STATE_IDLE) {
            mAdapter.notifyDataSetChanged();

            // At the bottom of the list the header and sort button are reset once scrolling stops.
            if (mIsListViewBottom) {
                if (mDragUtil != null) {
                    mDragUtil.resetTopView(headerArea, btnSort);
                }
            }
        }
    }

    private boolean mIsListViewBottom = false;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: 40 items, first visible 30, 10 visible gives 30 + 10 = 40, so the list is at
        // the bottom.
        mIsListViewBottom = (totalItemCount == firstVisibleItem + visibleItemCount);
    }

    /**
     * A share drag sets mIsShowShare and opens ShareActivity 10 ms later with the status share
     * data and type 0.
     */
    private DragUtil.OnDragShareListener mShareListener = new DragUtil.OnDragShareListener() {
        @Override
        public void onDragShare() {
            mIsShowShare = true;

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (REQUEST_SHARE == requestCode) {
            // Cleared for any result code, so brand clicks work again after sharing.
            mIsShowShare = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // On being shown, each brand's heart takes the value stored by its idx in the application
        // map; brands missing from it keep their own value.
        if (hidden == false) {
            if (mAdapter != null) {
                HashMap<String, Boolean> mapHearts = Shop29CMApplication.mapBrandHearts;

                int groupCount = mAdapter.getGroupCount();
                for (int gIdx = 0; gIdx < groupCount; gIdx++) {
                    int count = mAdapter.getChildrenCount(gIdx);
                    for (int index = 0; index < count; index++) {
                        Brand brand = (Brand) mAdapter.getChild(gIdx, index);

                        Boolean isHeart = mapHearts.get(brand.idx);
                        if (isHeart != null) {
                            brand.isMyHeart = isHeart.booleanValue();
                        }
                    }
                }

                mAdapter.notifyDataSetChanged();
            }

            // Header and sort button reset 500 ms after showing.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDragUtil != null) {
                        mDragUtil.resetTopView(headerArea, btnSort);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onBrandClick(Brand brandItem) {
        // Opens the brand detail screen with the brand's idx, unless a share is under way.
        if (mIsShowShare == false) {
            Bundle bundle = new Bundle();
            bundle.putString("idx", brandItem.idx);
            ((MainActivity) getActivity()).setFragment(MenuManager.MenuType.BRAND_DETAIL, bundle, false);
        }
    }

    @Override
    public void onHeartClick(View view, Brand brandItem) {
        String memberCookie = UserSetting.getUserSetting(getActivity(), "MemberCookie");
        // With an empty member cookie the sign-in screen opens with login type 0 and no request is
        // sent.
        if ("".equals(memberCookie)) {
            Bundle bundle = new Bundle();
            bundle.putInt("login_type", 0);
            ((MainActivity) getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, bundle, false);
            return;
        }

        // A heart whose request is still waiting is not sent again: the request would be the same,
        // and both replies would flip it.
        if (mHeartViews.containsValue(view)) {
            return;
        }
        viewHeart = view;
        selectedBrandItem = brandItem;

        String link = "mypage/addheart.asp";
        // A selected heart sends the remove request, an unselected one the add request.
        if (viewHeart.isSelected()) {
            link = "mypage/removeheart.asp";
        }
        SetHeartLoader loader = new SetHeartLoader(getActivity(), link, brandItem.idx, brandItem.brandKr, 1, this);
        // The view and brand are stored under this loader so its reply finds them even if other
        // hearts are tapped first.
        mHeartViews.put(loader, view);
        mHeartBrands.put(loader, brandItem);
        loader.start();
    }


    @Override
    public void onDestroy() {
        // Releases the fragment's views before the base class is destroyed.
        Util.releaseView((ViewGroup) getView());
        super.onDestroy();
    }
}
