/*
 * Shows a product's reviews as a paged list and lets a logged-in user write, edit or delete a
 * review. After the view is built, and each time the fragment is shown again, a load of the first
 * page is posted with a 500 ms delay. Every loader reports back through OnLoadFinishListener,
 * which moves the work onto the UI thread. That callback stores the buyer's purchase details and
 * reviewer state, then builds or refills the adapter and records the paging state. Scrolling to
 * the last row requests the next page from mSkip unless isLast is set or a request is already
 * running.
 */
package com.norvatia.shop29cm;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.data.Review;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.DeleteReviewLoader;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.ReviewListLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

public class ProductReviewListFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener, ReviewListAdapter.RemoveOnClickListener, AbsListView.OnScrollListener {


    //UI 컨트롤
    private ImageButton btnMenu, btnBack, btnReviewWrite;
    private ImageView imgContentsLoading;
    private TextView tvTitle, tvNoItem;

    private ListView listView;
    private ReviewListAdapter mListAdapter;
    private ProductCell mProductItem;
    /**
     * Purchase details are filled only by a list response that carries an order number, and they
     * are forwarded to the write screen; until then they are null.
     */
    private String mOrderNumber, mOptionCode, mDeliveryDate, mUserSellPrice;
    //0: 구매이력 없음
    //1: 구매이력있음
    //2: 리뷰써있음
    //3: 구매확정일로부터 지났음
    private int mReviewerState;

    /**
     * Set from each list response; once true, onScroll stops asking for more pages.
     */
    private boolean isLast;
    /**
     * Offset returned by the last list response, passed to the next-page request.
     */
    private int mSkip;
    /**
     * Keeps onScroll to one page request at a time; it is cleared at the start of every loader
     * callback, including failures and delete results.
     */
    private boolean mIsLoadingMore = false;

    /**
     * Key for the ProductCell both in this fragment's arguments and in the bundle sent to the
     * write screen.
     */
    public final static String BUNDLE_PRODUCT_ITEM = "product_item";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_review_list, container, false);

        Bundle b = getArguments();
        // mProductItem must be set here, since every loader started below reads its id.
        if(getArguments() != null) {
            mProductItem = b.getParcelable(BUNDLE_PRODUCT_ITEM);
        }

        CommonHeader commonHeader = new CommonHeader((RelativeLayout) rootView.findViewById(R.id.view_common_header));

        //이벤트 컨트롤
        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);

        listView = (ListView) rootView.findViewById(R.id.listview);
        btnReviewWrite = (ImageButton) rootView.findViewById(R.id.btn_product_review_write);

        imgContentsLoading = (ImageView) rootView.findViewById(R.id.img_sb_loading);
        ((AnimationDrawable) imgContentsLoading.getBackground()).start();
        tvNoItem = (TextView) rootView.findViewById(R.id.tv_no_item);
        tvNoItem.setText(R.string.tv_no_item_review);

        btnBack.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        btnReviewWrite.setOnClickListener(this);
        listView.setOnScrollListener(this);

        // Stays hidden until the first successful list load, which shows it and slides it in.
        btnReviewWrite.setVisibility(View.GONE);

        tvTitle.setTypeface(AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Bold.otf"));
        tvNoItem.setTypeface(AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Bold.otf"));
        tvTitle.setText(R.string.tv_button_title_review);

        //네트워크 처리
        Handler hBackPress = new Handler();
        // The first load runs 500 ms later; the getActivity check skips it if the fragment has
        // been detached by then.
        hBackPress.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity() == null) return;
                ReviewListLoader redirecturlLoader = new ReviewListLoader(getActivity(), mProductItem.id, ProductReviewListFragment.this);
                redirecturlLoader.start();
            }
        }, 500);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        if(btnBack == view) {
            ((MainActivity)getActivity()).onBackPressed();
        } else if(btnMenu == view) {
            ((MainActivity)getActivity()).changeMenuState();
        } else if(btnReviewWrite == view) {
            if(isLogin()) {
                // Values follow the field comments above; any value other than 0 to 3 does
                // nothing.
                switch (mReviewerState) {
                    case 0:
                        Util.showCommonAlert(getActivity(), getString(R.string.tv_alert_review_write_error_buy), false, null);
                        break;
                    // Opens the write screen in create mode with the stored purchase details.
                    case 1:
                        Bundle b = new Bundle();
                        b.putParcelable(BUNDLE_PRODUCT_ITEM, mProductItem);
                        b.putString("order_number", mOrderNumber);
                        b.putString("option_code", mOptionCode);
                        b.putString("delivery_date", mDeliveryDate);
                        b.putString("user_sell_price", mUserSellPrice);
                        b.putBoolean("is_update", false);
                        ((MainActivity)getActivity()).setFragment(MenuManager.MenuType.PRODUCT_REVIEW_WRITE, b, false);
                        break;
                    case 2:
                        Util.showCommonAlert(getActivity(), getString(R.string.tv_alert_review_write_error_done), false, null);
                        break;
                    case 3:
                        Util.showCommonAlert(getActivity(), getString(R.string.tv_alert_review_write_error_date), false, null);
                        break;
                }
            } else {
                Bundle b = new Bundle();
                // Sign-in screen is opened with login_type 3.
                b.putInt("login_type", 3);
                ((MainActivity)getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, b, false);
            }
        }

    }

    public boolean isLogin() {
        // Logged in means the stored MemberCookie is not an empty string; calling equals on the
        // literal means a null value counts as logged in rather than throwing.
        if(!"".equals(UserSetting.getUserSetting(getActivity(), "MemberCookie"))) {
            return true;
        }
        return false;
    }

    @Override
    public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean parseResult) {
        // Reset before posting, so a failed page load also allows a later retry from onScroll.
        mIsLoadingMore = false;
        try {
            if (getActivity() != null) {
                // The UI work is posted with runOnUiThread so the views are only touched from the
                // main thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is stopped for every outcome, errors included.
                        imgContentsLoading.setVisibility(View.GONE);
                        ((AnimationDrawable) imgContentsLoading.getBackground()).stop();
                        // The checks run in order: a parse failure, then a non-OK API status with
                        // its message, and only then the result is handled by loader type.
                        if (!parseResult) {
                            Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
                        } else if(apiStatus.resultType != HttpLoader.ResultType.OK) {
                            Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
                        } else {
                            if(httpLoader instanceof ReviewListLoader) {
                                ReviewListLoader reviewListLoader = (ReviewListLoader) httpLoader;

                                // Purchase details and reviewer state are replaced only when the
                                // response has an order number; otherwise the earlier values are
                                // kept.
                                if(reviewListLoader.orderNumber != null) {
                                    mOrderNumber = reviewListLoader.orderNumber;
                                    mOptionCode = reviewListLoader.optionCode;
                                    mDeliveryDate = reviewListLoader.deliveryDate;
                                    mUserSellPrice = reviewListLoader.userSellPrice;
                                    mReviewerState = reviewListLoader.reviewer;
                                }

                                // The first successful list creates the adapter and reveals the
                                // write button; every later list (next page or reload) goes to
                                // setReviews.
                                if(mListAdapter == null) {
                                    mListAdapter = new ReviewListAdapter(getActivity(), reviewListLoader.reviews, ProductReviewListFragment.this);
                                    listView.setAdapter(mListAdapter);
                                    btnReviewWrite.setVisibility(View.VISIBLE);
                                    // The Y offset goes from 1.0 to 0.0 of the button's own
                                    // height, so over 300 ms it slides up from one height below
                                    // into place.
                                    TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,0.0f,
                                            Animation.RELATIVE_TO_SELF,1.0f, Animation.RELATIVE_TO_SELF,0.0f);
                                    anim.setDuration(300);
                                    btnReviewWrite.startAnimation(anim);
                                } else {
                                    mListAdapter.setReviews(reviewListLoader.reviews);
                                }

                                // The empty message depends on the adapter's row count after the
                                // update, not on the size of this response.
                                if(mListAdapter.getCount() == 0) {
                                    tvNoItem.setVisibility(View.VISIBLE);
                                } else {
                                    tvNoItem.setVisibility(View.GONE);
                                }

                                // Paging state comes from every list response, which also replaces
                                // the values left by earlier pages.
                                mSkip = reviewListLoader.skip;
                                isLast = reviewListLoader.isLast;


                            } else if(httpLoader instanceof DeleteReviewLoader) {
                                DeleteReviewLoader deleteReviewLoader = (DeleteReviewLoader) httpLoader;
                                // Removes the row at the position captured when the delete was
                                // confirmed, then refreshes the list.
                                mListAdapter.removeItem(deleteReviewLoader.position);
                                mListAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onRemoveClick(final int position) {
        // The delete request starts only when the user confirms the dialog; position is the
        // adapter index of the tapped row.
        Util.showCommonAlert(getActivity(), getString(R.string.tv_alert_delete_review), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Review item = mListAdapter.getItem(position);
                // The position travels with the loader so the callback knows which row to remove.
                DeleteReviewLoader deleteReviewLoader = new DeleteReviewLoader(getActivity(), position, mProductItem.id, item.idx, ProductReviewListFragment.this);
                deleteReviewLoader.start();
            }
        });
    }

    @Override
    public void onModifyClick(final int position) {
        // After confirmation this opens the same write screen as a new review, but with is_update
        // true and the chosen Review added.
        Util.showCommonAlert(getActivity(), getString(R.string.tv_alert_modify_review), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Review item = mListAdapter.getItem(position);
                Bundle b = new Bundle();
                b.putParcelable(BUNDLE_PRODUCT_ITEM, mProductItem);
                b.putString("order_number", mOrderNumber);
                b.putString("option_code", mOptionCode);
                b.putString("delivery_date", mDeliveryDate);
                b.putString("user_sell_price", mUserSellPrice);
                b.putBoolean("is_update", true);
                b.putParcelable("review", item);
                ((MainActivity)getActivity()).setFragment(MenuManager.MenuType.PRODUCT_REVIEW_WRITE, b, false);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row is visible. For example, first 20, visible 10 and total 30 gives
        // 30 == 30. Requiring an adapter means the first page must have loaded before paging
        // starts.
        if (totalItemCount > 0 &&
                        (firstVisibleItem + visibleItemCount) == totalItemCount &&
                        !isLast && mListAdapter != null) {
            // onScroll is called repeatedly while scrolling, so the flag stops duplicate requests
            // for the same page.
            if(!mIsLoadingMore) {
                mIsLoadingMore = true;
                // This loader takes mSkip, so it asks for the page after the rows already loaded.
                ReviewListLoader wishAddLoader = new ReviewListLoader(getActivity(), mProductItem.id, mSkip, this);
                wishAddLoader.start();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Every time the fragment becomes visible again, it reloads from the first page after 500
        // ms.
        if(!hidden) {
            Handler hBackPress = new Handler();
            hBackPress.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() == null) return;
                    if(mListAdapter != null) {
                        // Existing rows are cleared first, so the reloaded first page fills an
                        // empty adapter instead of being mixed with old rows.
                        mListAdapter.removeItems();
                    }
                    ReviewListLoader redirecturlLoader = new ReviewListLoader(getActivity(), mProductItem.id, ProductReviewListFragment.this);
                    redirecturlLoader.start();
                }
            }, 500);
        }
    }
}
