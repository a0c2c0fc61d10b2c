/*
 * Shows the home screen as tabbed category pages: a loading animation plays until a list of
 * HomeModel categories arrives, either from the fragment arguments or from a HomeListLoader
 * request. setupContents then builds one tab and one pager page per category, and tab selection
 * records the selected list's type in currentType and typeChanged. Child pages report scrolling
 * through onScroll and onListBottom, which slide the header up or down and fade a blind view in or
 * out once a list scrolls past its cover area. menuBgShown, currentType and typeChanged are shared
 * between these callbacks and are only meaningful after onCreateView has looked up the views.
 */
package com.norvatia.shop29cm.activity.home;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.MainActivity;
import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HomeListLoader;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.Util;

import java.util.List;

/**
 *
 * 노출 카테고리 개편 Fragment
 */
public class RenewalHomeFragment extends BaseFragment
        implements View.OnClickListener, HttpLoader.LoadFinishListener, HomePageFragment.HomeFragmentEventListener {
    /**
     * Replaced by a new adapter on every setupContents call.
     */
    private HomeFragmentPagerAdapter pagerAdapter;

    /**
     * Kept after the first inflation so a later onCreateView returns the same views instead of
     * inflating and loading again.
     */
    private View rootView;
    private ImageView progressView;

    private View menuArea;
    private TabLayout mainMenuTab;
    private ViewPager viewPager;

    private View menuButton;
    private View menuBlindView;

    /**
     * Whether the blind view's fade-in was the last one started; it stops the show and hide
     * animations from restarting on every scroll event.
     */
    private boolean menuBgShown;

    private Animation menuBgHideAnimation;
    private Animation menuBgShowAnimation;

    /**
     * Header height in pixels: the furthest the header is pushed up (-menuHeight) and the amount
     * subtracted from the cover height to get the scroll threshold.
     */
    private int menuHeight;

    /**
     * Type tag of the selected tab; while null, scroll events from every list are accepted.
     */
    private HomeModel.HOME_TYPE currentType;
    /**
     * Set when a tab is selected and cleared at the end of each onScroll, so only the first scroll
     * event after a tab change is treated specially.
     */
    private boolean typeChanged;

    /**
     * Bound to the Looper of the thread that constructs the fragment; the delayed setup and the
     * delayed loader start are posted through it.
     */
    Handler mHanlder = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view skips inflation, listener setup and data loading.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_new_home, container, false);

        progressView = (ImageView) rootView.findViewById(R.id.img_sb_loading);
        ((AnimationDrawable) progressView.getBackground()).start(); // 로딩화면 시작

        new CommonHeader((RelativeLayout) rootView.findViewById(R.id.view_home_header), true);

        menuArea = rootView.findViewById(R.id.view_home_header);
        mainMenuTab = (TabLayout) rootView.findViewById(R.id.view_home_menu);

        menuButton = rootView.findViewById(R.id.btn_home_menu);
        menuButton.setOnClickListener(this);

        menuBlindView = rootView.findViewById(R.id.view_home_menu_blind);

        menuHeight = getResources().getDimensionPixelSize(R.dimen.home_header_height);

        viewPager = (ViewPager) rootView.findViewById(R.id.home_viewpager);
        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);

        boolean useBundleData = false;

        Bundle arg = getArguments();

        if (arg != null) {
            final List<HomeModel> bundleContentsList = arg.getParcelableArrayList("home_list"); // 번들로 넘어온 데이터 있음

            // Only a non-empty list from the arguments is used; a missing or empty list falls
            // through to a network load.
            if (bundleContentsList != null && bundleContentsList.size() > 0) {
                useBundleData = true;
                // setupContents runs 100 ms later, after this method has returned rootView.
                mHanlder.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setupContents(bundleContentsList);
                    }
                }, 100);
            }
        }

        if (!useBundleData) {
            //통신으로 데이터를 가져와야 함
            onRefresh();
        }


        return rootView;
    }

    /**
     * Restarts the loading animation, returns to the first page and hides the pager and tabs so
     * only the loading image shows; the loader starts 500 ms later and reports back through
     * OnLoadFinishListener.
     */
    public void onRefresh() {
        ((AnimationDrawable) progressView.getBackground()).start(); // 로딩화면 시작
        viewPager.setCurrentItem(0);
        viewPager.setVisibility(View.GONE); // 로딩화면만 보여주도록
        mainMenuTab.setVisibility(View.GONE);

        // 약간 지연 후 통신 시작
        mHanlder.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the delay, in which case no request
                // is made.
                if (getActivity() == null) return;
                HomeListLoader homeListLoader = new HomeListLoader(getActivity(), RenewalHomeFragment.this);
                homeListLoader.start();
            }
        }, 500);
    }

    @Override
    public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean parseResult) {
        // Returns early when the fragment is detached or its activity is finishing; otherwise the
        // UI work is posted to the UI thread.
        final FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing())
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // On a parse failure an alert is shown and the contents are not set up, so the
                // loading animation keeps running and the pager stays hidden.
                if (!parseResult) {
                    Util.showCommonAlert(getActivity(), getActivity().getString(R.string.error_server_json), false, null);
                    return;
                }


                // A FAIL result shows the server's message; any other result is used only when it
                // comes from a HomeListLoader.
                if (apiStatus.resultType == HttpLoader.ResultType.FAIL) {
                    Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
                } else {
                    if (httpLoader instanceof HomeListLoader) {
                        HomeListLoader loader = (HomeListLoader) httpLoader;
                        setupContents(loader.categoryList);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the pager and tabs from categoryList; tabs are added in list order, and the same
     * list is passed to the adapter, so each tab index matches its page index.
     */
    private void setupContents(@NonNull List<HomeModel> categoryList) {
        ((AnimationDrawable) progressView.getBackground()).stop(); // 로딩화면 종료

        viewPager.setVisibility(View.VISIBLE);
        mainMenuTab.setVisibility(View.VISIBLE);

        pagerAdapter = new HomeFragmentPagerAdapter(getChildFragmentManager(), this);

        viewPager.setAdapter(pagerAdapter);
        // The tabs created here are cleared below by removeAllTabs and replaced with custom-view
        // tabs.
        mainMenuTab.setTabsFromPagerAdapter(pagerAdapter);

        //글씨체 변경
        Typeface menuTypeface = AssetTypeface.getInit().getTypeface(getContext(), "fonts/Campton_Medium.otf");

        //탭 메뉴 설정
        mainMenuTab.removeAllTabs();

        for (HomeModel itemData : categoryList) {
            TextView textView = new TextView(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);

            textView.setTextAppearance(getContext(), R.style.main_tab_item);
            textView.setText(itemData.title);
            textView.setTypeface(menuTypeface);

            // Each tab carries its item's type as a tag, which onTabSelected copies into
            // currentType.
            mainMenuTab.addTab(mainMenuTab.newTab().setCustomView(textView).setTag(itemData.type));
        }

        //뷰페이저 리스너
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mainMenuTab));

        //탭레이아웃 리스너
        mainMenuTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                // The instanceof test also rejects a null tag; a tab without a HOME_TYPE tag
                // leaves currentType unchanged.
                if (tab.getTag() != null && tab.getTag() instanceof HomeModel.HOME_TYPE) {
                    currentType = (HomeModel.HOME_TYPE) tab.getTag();
                    typeChanged = true;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Items are set only after the tabs and listeners exist, then the pager returns to the
        // first page and refreshes.
        pagerAdapter.setItems(categoryList);

        viewPager.setCurrentItem(0);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Assumes the host activity is a MainActivity.
        if (v == menuButton) {
            ((MainActivity) getActivity()).changeMenuState();
        }
    }

    /**
     * HomePageFragment 에서 콜백 들어오는 스크롤 이벤트
     *
     * @param type        이벤트가 발생한 리스트의 타입
     * @param scrollY     스크롤 된 Y값
     * @param gapY        스크롤 변화량
     * @param coverHeight 커버 영역의 높이
     */
    @Override
    public void onScroll(@NonNull HomeModel.HOME_TYPE type, float scrollY, float gapY, int coverHeight) {
        // Events from lists other than the selected one are ignored.
        if (currentType != null && currentType != type) return; // 현재 카테고리가 아닌 리스트의 이벤트는 무시

        // Example: coverHeight 600 and menuHeight 150 give limitY 450; scrollY 300 pins the header
        // at 0 and fades the blind out, while scrollY 500 fades it in and moves the header by
        // gapY.
        int limitY = coverHeight - menuHeight;

        // The sign is dropped, so scrolls reported as negative offsets are compared the same way.
        scrollY = Math.abs(scrollY);
        if (scrollY < limitY) {
            // When the tab has just changed and the header is fully hidden, the blind is removed
            // at once without animating.
            if (typeChanged && menuArea.getY() <= -menuHeight) {
                menuBlindView.clearAnimation();
                menuBlindView.setVisibility(View.GONE);
                menuBgShown = false;
            }

            if (menuBgShown) {
                menuBgShown = false;

                // Created once and reused; fillAfter holds alpha at 0 until onAnimationEnd sets
                // the view to GONE.
                if (menuBgHideAnimation == null) {
                    menuBgHideAnimation = new AlphaAnimation(1.0f, 0f);
                    menuBgHideAnimation.setDuration(180);
                    menuBgHideAnimation.setInterpolator(new DecelerateInterpolator(1.0f));
                    menuBgHideAnimation.setFillAfter(true);
                    menuBgHideAnimation.setFillEnabled(true);

                    menuBgHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            menuBlindView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

                menuBlindView.clearAnimation();
                menuBlindView.startAnimation(menuBgHideAnimation);

            }
            // Inside the cover area the header is always fully shown.
            menuArea.setY(0f);
        } else {
            if (!menuBgShown) {
                menuBgShown = true;

                // Created once and reused; the listener makes the view visible when the fade
                // starts.
                if (menuBgShowAnimation == null) {
                    menuBgShowAnimation = new AlphaAnimation(0f, 1.0f);
                    menuBgShowAnimation.setDuration(210);
                    menuBgShowAnimation.setInterpolator(new DecelerateInterpolator(1.0f));
                    menuBgShowAnimation.setFillAfter(true);
                    menuBgShowAnimation.setFillEnabled(true);

                    menuBgShowAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            menuBlindView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

                menuBlindView.clearAnimation();
                menuBlindView.startAnimation(menuBgShowAnimation);
                menuBlindView.setVisibility(View.VISIBLE);
            }

            // After a tab change the header snaps back to fully shown instead of following gapY.
            if (typeChanged) {
                menuArea.setY(0f);
            } else if (gapY < 0) {
                //헤더 퇴장
                int newY = (int) Math.max(menuArea.getY() + ((int) gapY), -menuHeight);
                menuArea.setY(newY);
            } else {
                //헤더 등장
                int newY = (int) Math.min(menuArea.getY() + ((int) gapY), 0);

                menuArea.setY(newY);
            }
        }

        typeChanged = false;
    }

    @Override
    public void onListBottom() {
        // At the bottom of a list the blind fades in if it is not already shown, and the header is
        // fully shown; this uses the same animation object as onScroll.
        menuBlindView.clearAnimation();
        if (!menuBgShown) {
            menuBgShown = true;

            if (menuBgShowAnimation == null) {
                menuBgShowAnimation = new AlphaAnimation(0f, 1.0f);
                menuBgShowAnimation.setDuration(210);
                menuBgShowAnimation.setInterpolator(new DecelerateInterpolator(1.0f));
                menuBgShowAnimation.setFillAfter(true);
                menuBgShowAnimation.setFillEnabled(true);
            }

            menuBlindView.startAnimation(menuBgShowAnimation);
            menuBlindView.setVisibility(View.VISIBLE);
        }
        menuArea.setY(0f);
    }
}
