/*
 * Shows a product's Q&A entries in a paged list, loading the first page when the view is created
 * and each further page when the list is scrolled to its end. Every network load reports to
 * OnLoadFinishListener, which moves to the UI thread, stops the loading animation, and then either
 * builds the adapter on the first success or hands it later pages, while a successful delete
 * removes one row. mSkip and isLast, copied from each list loader, drive the next page request,
 * and mIsLoadingMore stops a second page request from starting while one is pending.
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
import com.norvatia.shop29cm.data.QNA;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.DeleteQNALoader;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.QNAListLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

public class ProductQNAListFragment extends BaseFragment implements View.OnClickListener,
        HttpLoader.LoadFinishListener, QNAListAdapter.RemoveOnClickListener, AbsListView.OnScrollListener {

    public static final String BUNDLE_PRODUCT_ITEM = "product_item";

    private ImageButton btnBack, btnMenu, btnReviewWrite;
    private TextView tvTitle;

    private ListView listView;
    private QNAListAdapter mListAdapter;
    private ProductCell mProductItem;
    private ImageView imgContentsLoading;
    private TextView tvNoItem;

    private boolean mIsLoadingMore = false;
    private int mSkip;
    private boolean isLast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_review_list, container, false);

        // The product passed under BUNDLE_PRODUCT_ITEM supplies the id for every list and delete
        // request below.
        if(getArguments() != null) {
            mProductItem = getArguments().getParcelable(BUNDLE_PRODUCT_ITEM);
        }

        //Common Header
        CommonHeader commonHeader = new CommonHeader((RelativeLayout)rootView.findViewById(R.id.view_common_header));

        btnBack = (ImageButton)rootView.findViewById(R.id.btn_back);
        btnMenu = (ImageButton)rootView.findViewById(R.id.btn_menu);
        tvTitle = (TextView)rootView.findViewById(R.id.tv_title);
        listView = (ListView)rootView.findViewById(R.id.listview);
        btnReviewWrite = (ImageButton)rootView.findViewById(R.id.btn_product_review_write);

        imgContentsLoading = (ImageView) rootView.findViewById(R.id.img_sb_loading);
        // The loading image's background must be an AnimationDrawable for this cast; it keeps
        // running until the first load finishes.
        AnimationDrawable animation = (AnimationDrawable) imgContentsLoading.getBackground();
        animation.start();

        tvNoItem = (TextView)rootView.findViewById(R.id.tv_no_item);
        tvNoItem.setText(R.string.tv_no_item_qna);

        btnBack.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        btnReviewWrite.setOnClickListener(this);
        listView.setOnScrollListener(this);

        // The write button stays hidden until the first list load succeeds, where it is shown and
        // slid in.
        btnReviewWrite.setVisibility(View.GONE);

        tvTitle.setTypeface(AssetTypeface.getInit().getTypeface(getActivity(),"fonts/Campton_Bold.otf"));
        tvNoItem.setTypeface(AssetTypeface.getInit().getTypeface(getActivity(),"fonts/Campton_Bold.otf"));
        tvTitle.setText(R.string.tv_button_title_qna);

        // Requests the first page without a skip value; the reply arrives in OnLoadFinishListener.
        QNAListLoader qnaListLoader = new QNAListLoader(getActivity(), mProductItem.id, this);
        qnaListLoader.start();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if(btnBack == v) {
            ((MainActivity)getActivity()).onBackPressed();
        } else if(btnMenu == v) {
            ((MainActivity)getActivity()).changeMenuState();
        } else if(btnReviewWrite == v) {
            // Without a login cookie the user is sent to the sign-in screen instead, with
            // login_type 3 in the bundle.
            if(isLogin()) {
                Bundle bundle = new Bundle();
                // The write screen gets the same product, so its question is posted for this
                // product.
                bundle.putParcelable(BUNDLE_PRODUCT_ITEM, mProductItem);
                ((MainActivity)getActivity()).setFragment(MenuManager.MenuType.PRODUCT_QNA_WRITE, bundle, false);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("login_type", 3);
                ((MainActivity)getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, bundle, false);
            }
        }
    }

    public boolean isLogin() {
        // Logged in means the stored member cookie is anything other than the empty string.
        return !"".equals(UserSetting.getUserSetting(getActivity(), "MemberCookie"));
    }

    @Override
    public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean parseResult) {
        // Cleared for every finished load, delete and failed ones included, so that scrolling can
        // start the next page request again.
        mIsLoadingMore = false;

        try {
            // Views are only touched inside runOnUiThread, and nothing is done once the fragment
            // no longer has an activity.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imgContentsLoading.setVisibility(View.GONE);
                        AnimationDrawable animation = (AnimationDrawable) imgContentsLoading.getBackground();
                        animation.stop();

                        // A parse failure is reported before the API status is looked at; only
                        // when both pass is the loader type checked.
                        if (!parseResult) {
                            Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
                        } else if (apiStatus.resultType != HttpLoader.ResultType.OK) {
                            Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
                        } else if(httpLoader instanceof QNAListLoader) {
                            if (apiStatus.resultType == HttpLoader.ResultType.OK && parseResult) {
                                QNAListLoader loader = (QNAListLoader) httpLoader;
                                // Only the first successful list load creates the adapter and
                                // shows the write button; later pages and reloads go through
                                // setQNA.
                                if (mListAdapter == null) {
                                    mListAdapter = new QNAListAdapter(getActivity(), loader.qnas, ProductQNAListFragment.this);
                                    listView.setAdapter(mListAdapter);
                                    btnReviewWrite.setVisibility(View.VISIBLE);

                                    // Slides the button from one full own height below its place
                                    // up to its place, over 300 ms.
                                    TranslateAnimation anim = new TranslateAnimation(
                                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                                            Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                                    anim.setDuration(300);
                                    btnReviewWrite.startAnimation(anim);
                                } else {
                                    mListAdapter.setQNA(loader.qnas);
                                }

                                if(mListAdapter.getCount() == 0) {
                                    tvNoItem.setVisibility(View.VISIBLE);
                                } else {
                                    tvNoItem.setVisibility(View.GONE);
                                }

                                // Kept for the next page request in onScroll; once isLast is true
                                // no further page is requested.
                                mSkip = loader.skip;
                                isLast = loader.isLast;
                            }
                        } else if(httpLoader instanceof DeleteQNALoader) {
                            if (apiStatus.resultType == HttpLoader.ResultType.OK && parseResult) {
                                DeleteQNALoader loader = (DeleteQNALoader) httpLoader;
                                // loader.position is the row index captured when the remove button
                                // was tapped, so the row is removed by index.
                                mListAdapter.removeItem(loader.position);
                                mListAdapter.notifyDataSetChanged();

                                if(mListAdapter.getCount() == 0) {
                                    tvNoItem.setVisibility(View.VISIBLE);
                                } else {
                                    tvNoItem.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void OnRemoveClick(final int position) {

        // The delete request is only sent after the user confirms in the alert.
        Util.showCommonAlert(getActivity(), getString(R.string.tv_alert_delete_qna), true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QNA qna = mListAdapter.getItem(position);
                DeleteQNALoader deleteQNALoader = new DeleteQNALoader(getActivity(), position, mProductItem.id, qna.idx, ProductQNAListFragment.this);
                deleteQNALoader.start();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load the next page when the end of the list is reached
        if (0 < totalItemCount && firstVisibleItem + visibleItemCount == totalItemCount) {
            // For example firstVisibleItem 15, visibleItemCount 5 and totalItemCount 20 give 20 ==
            // 20, so the last row is on screen; an empty list never matches because of the 0 <
            // totalItemCount check.
            if (!isLast) {
                // A null adapter means the first page has not arrived yet, so paging waits for it.
                if (mListAdapter != null) {
                    if (!mIsLoadingMore) {
                        mIsLoadingMore = true;
                        // Passes mSkip as the offset of the next page.
                        QNAListLoader qnaListLoader = new QNAListLoader(getActivity(), mProductItem.id, mSkip, this);
                        qnaListLoader.start();
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Reload the list when shown again
        if(!hidden) {
            // After a 500 ms delay the list is emptied and reloaded from the first page, so an
            // entry written on the write screen shows up. If no load has succeeded yet,
            // mListAdapter is still null and only the reload runs.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the reload if the fragment lost its activity during the 500 ms delay.
                    if (getActivity() == null) return;
                    if (mListAdapter != null) {
                        mListAdapter.removeItems();
                    }

                    QNAListLoader qnaListLoader = new QNAListLoader(getActivity(), mProductItem.id, ProductQNAListFragment.this);
                    qnaListLoader.start();
                }
            }, 500);
        }
    }
}
