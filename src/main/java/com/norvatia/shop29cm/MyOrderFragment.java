/*
 * Shows one order as a single list: a header with the order number and either a confirmation
 * message or a paged row of order-step counts, the ordered products from MyOrderAdapter, and a
 * footer with purchaser, payment and delivery fields plus three request buttons. onCreateView
 * reads the order idx and completion flag from the arguments, builds the header and footer for
 * that mode, and after a 500 ms delay starts a MyorderLoader with this fragment as its listener.
 * OnLoadFinishListener then fills the adapter and footer on the UI thread. In complete mode it
 * also slides in the bottom bar and reports the purchase to IgawCommerce; otherwise it hands the
 * step data to setState, and the arrow buttons page through it with setStatePage.
 */
package com.norvatia.shop29cm;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igaworks.commerce.IgawCommerce;
import com.norvatia.shop29cm.data.Link;
import com.norvatia.shop29cm.data.ProductItem;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.MyorderLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.Util;

/**
 * Acts as the click listener for its own header, footer and title-bar views, as the listener the
 * MyorderLoader reports back to, and as the item listener of the product adapter.
 */
public class MyOrderFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener, MyOrderAdapter.OnItemClickListener {

    /**
     * Argument keys read in onCreateView; the footer's my-page button reuses BUNDLE_IDX to reopen
     * this screen for the same order.
     */
    public static final String BUNDLE_IDX = "idx";
    public static final String BUNDLE_IS_COMPLETE = "is_complete";

    /**
     * Order identifier from the arguments, shown as the order number and passed to the loader;
     * stays null when no arguments are given.
     */
    private String mIdx;
    /**
     * Selects the layout mode. When true, the confirmed-order header is used and the step views
     * and arrows are never created, so those fields stay null.
     */
    private boolean mIsComplete;

    private ListView listview;
    private MyOrderAdapter mAdapter;

    /**
     * Hidden until a successful load in complete mode makes it visible with a slide-up animation.
     */
    private View viewBottomBar;
    private TextView tvOrderContinueShopping, tvOrderMypage;
    private ImageView imgLoading;

    private ImageButton btnBack;
    private ImageButton btnMenu;
    private TextView tvTitle;

    // 확인 완료 된 경우
    private TextView tvOrderConfirmedTitle;

    // 주문정보
    private TextView tvOrderTitle, tvOrderNumber, tvOrderError;

    // 주문상태
    private LinearLayout[] viewState;
    private TextView[] tvStateCount;
    private TextView[] tvStateTitle;
    private ImageButton btnOrderStateLeft, btnOrderStateRight;
    /**
     * Zero-based page over the step arrays; each page shows up to three steps, so page 1 covers
     * steps 3 to 5.
     */
    private int mSelectedStateIndex;
    /**
     * Step titles and counts from the last load, read by index in parallel; stepCount is expected
     * to have at least as many entries as stepTitle.
     */
    private String[] mStepTites;
    private int[] mStepCounts;

    // 주문자 정보 영역
    private TextView tvOrderName;

    private TextView tvOrderEmail;
    private TextView tvOrderPhone;
    private TextView tvOrderMobile;

    private TextView tvOrderPayType;
    private TextView tvOrderPayDate;
    private TextView tvOrderPayDelivery;
    private TextView tvOrderPayMileage;
    private TextView tvOrderPayBonus;
    private TextView tvOrderPayTotalPrice;
    private TextView tvOrderPayApprovalNum;

    private TextView tvOrderReceiveName;
    private TextView tvOrderReceivePhone;
    private TextView tvOrderReceiveAddress;
    private TextView tvOrderReceiveOrder;

    // 작업요청하기 버튼 영역
    private LinearLayout viewBottomButtons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_myorder, container, false);

        // 전달받은 데이터를 추출합니다.
        if(getArguments() != null){

            // getBoolean falls back to false, so a bundle carrying only the idx opens the
            // order-status mode.
            mIdx = getArguments().getString(BUNDLE_IDX);
            mIsComplete = getArguments().getBoolean(BUNDLE_IS_COMPLETE, false);
        }

        new CommonHeader((RelativeLayout) rootView.findViewById(R.id.view_common_header));
        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);

        listview = (ListView) rootView.findViewById(R.id.listview_myorder);
        viewBottomBar = rootView.findViewById(R.id.view_bottom_bar);
        tvOrderContinueShopping = (TextView) rootView.findViewById(R.id.tv_myorder_bottom_continue_shopping);
        tvOrderMypage = (TextView) rootView.findViewById(R.id.tv_myorder_bottom_mypage);

        imgLoading = (ImageView) rootView.findViewById(R.id.img_sb_loading);
        // The loading image's background must be an AnimationDrawable, or this cast throws; the
        // animation runs until a successful load stops it.
        AnimationDrawable animDrawable = (AnimationDrawable) imgLoading.getBackground();
        animDrawable.start();

        btnBack.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        tvOrderContinueShopping.setOnClickListener(this);
        tvOrderMypage.setOnClickListener(this);

        Typeface typeface = AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Medium.otf");
        tvTitle.setTypeface(typeface);
        tvOrderContinueShopping.setTypeface(typeface);
        tvOrderMypage.setTypeface(typeface);

        View header;
        // The two header layouts share the title and order-number views; only the status layout
        // has the error text, the arrows and the three step slots.
        if(mIsComplete){

            tvTitle.setText(R.string.tv_confirmed_order_title);

            // 주문이 완료 되었을때의 페이지를 추가합니다.
            header = inflater.inflate(R.layout.view_myorder_confirmed_header, null);
            // Gets the purchaser name and a message after the load; it is the only extra view the
            // confirmed header needs.
            tvOrderConfirmedTitle = (TextView) header.findViewById(R.id.tv_myorder_header_confirmed_title);
            tvOrderTitle = (TextView) header.findViewById(R.id.tv_myorder_header_title);
            tvOrderNumber = (TextView) header.findViewById(R.id.tv_myorder_header_ordernumber);

            tvOrderConfirmedTitle.setTypeface(typeface);
        } else {

            tvTitle.setText(R.string.tv_myorder_title);

            header = inflater.inflate(R.layout.view_myorder_header, null);
            tvOrderTitle = (TextView) header.findViewById(R.id.tv_myorder_header_title);
            tvOrderNumber = (TextView) header.findViewById(R.id.tv_myorder_header_ordernumber);
            tvOrderError = (TextView) header.findViewById(R.id.tv_myorder_header_errormsg);

            btnOrderStateLeft = (ImageButton) header.findViewById(R.id.img_myorder_prev_arrow);
            btnOrderStateRight = (ImageButton) header.findViewById(R.id.img_myorder_next_arrow);

            // Exactly three slots are created because the header shows three steps at a time, and
            // setState and setStatePage loop over indices 0 to 2 only.
            viewState = new LinearLayout[3];
            tvStateCount = new TextView[3];
            tvStateTitle = new TextView[3];
            viewState[0] = (LinearLayout) header.findViewById(R.id.view_myorder_order_state_00);
            viewState[1] = (LinearLayout) header.findViewById(R.id.view_myorder_order_state_01);
            viewState[2] = (LinearLayout) header.findViewById(R.id.view_myorder_order_state_02);

            tvStateCount[0] = (TextView) header.findViewById(R.id.tv_myorder_order_state_00);
            tvStateCount[1] = (TextView) header.findViewById(R.id.tv_myorder_order_state_01);
            tvStateCount[2] = (TextView) header.findViewById(R.id.tv_myorder_order_state_02);

            tvStateTitle[0] = (TextView) header.findViewById(R.id.tv_myorder_order_state_title_00);
            tvStateTitle[1] = (TextView) header.findViewById(R.id.tv_myorder_order_state_title_01);
            tvStateTitle[2] = (TextView) header.findViewById(R.id.tv_myorder_order_state_title_02);

            btnOrderStateLeft.setOnClickListener(this);
            btnOrderStateRight.setOnClickListener(this);

            tvStateCount[0].setTypeface(typeface);
            tvStateCount[1].setTypeface(typeface);
            tvStateCount[2].setTypeface(typeface);
        }

        tvOrderTitle.setTypeface(typeface);
        tvOrderNumber.setTypeface(typeface);
        // Shows the idx at once, so the order number is visible before the loader answers.
        tvOrderNumber.setText(mIdx);

        // Footer holding purchaser, payment and delivery values plus the request buttons; these
        // views are filled only after a successful load.
        View bottom = inflater.inflate(R.layout.view_myorder_bottom, null);


        tvOrderName = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_order_name);

        tvOrderEmail = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_email);
        tvOrderPhone = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_phone);
        tvOrderMobile = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_cphone);

        tvOrderPayType = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_pay_type);
        tvOrderPayDate = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_pay_date);
        tvOrderPayDelivery = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_pay_delivery);
        tvOrderPayMileage = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_is_mileage);
        tvOrderPayBonus = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_is_bonus);
        tvOrderPayTotalPrice = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_pay_total);
        tvOrderPayApprovalNum = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_approval_num);

        tvOrderReceiveName = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_receive_name);
        tvOrderReceivePhone = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_receive_phone);
        tvOrderReceiveAddress = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_receive_address);
        tvOrderReceiveOrder = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_delivery_order);

        viewBottomButtons = (LinearLayout) bottom.findViewById(R.id.view_myorder_bottom_buttons);

        TextView tvOrderNameTitle = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_order_name_title);

        TextView tvOrderEmailTitle = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_email_title);
        TextView tvOrderPhoneTitle = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_phone_title);
        TextView tvOrderMobileTitle = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_cphone_title);

        TextView tvOrderPayTypeTitle = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_pay_type_title);
        TextView tvOrderPayDateTitle = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_pay_date_title);
        TextView tvOrderPayDeliveryTitle = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_pay_delivery_title);
        TextView tvOrderPayMileageTitle = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_is_mileage_title);
        TextView tvOrderPayBonusTitle = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_is_bonus_title);
        TextView tvOrderPayTotalPriceTitle = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_pay_total_title);
        TextView tvOrderPayApprovalNumTitle = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_approval_num_title);

        TextView tvOrderReceiveNameTitle = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_receive_name_title);
        TextView tvOrderReceivePhoneTitle = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_receive_phone_title);
        TextView tvOrderReceiveAddressTitle = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_receive_address_title);
        TextView tvOrderReceiveOrderTitle = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_delivery_order_title);

        TextView tvBottomTitle02 = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_title_02);
        TextView tvBottomTitle03 = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_title_03);
        TextView tvBottomTitle04 = (TextView) bottom.findViewById(R.id.tv_myorder_bottom_title_04);

        ViewGroup.LayoutParams params = tvOrderReceiveAddress.getLayoutParams();
        // Width left for the address after the title and a 34 dp margin. This arithmetic assumes
        // the title has a fixed pixel width, since a wrap or match value in its layout params is a
        // negative constant.
        params.width = Util.getScreenWidth(getContext()) - tvOrderReceiveAddressTitle.getLayoutParams().width - Util.getDPToPx(getContext(), 34);

        tvOrderReceiveAddress.setLayoutParams(params);

        // Order matters: the text at position i is paired with the page at position i of
        // OnButtonsClickListener.mURLs (cancel, return, edit).
        int[] texts = {
                R.string.tv_myorder_header_order_cancel,
                R.string.tv_myorder_header_return,
                R.string.tv_myorder_header_modify_user_info
        };

        for (int index = 0; index < 3; index++){

            View v = inflater.inflate(R.layout.view_product_item_button_item, null);

            TextView tv = (TextView) v.findViewById(R.id.tv_product_button_title);
            tv.setText(texts[index]);
            tv.setTypeface(typeface);

            v.setClickable(true);
            // Each button gets its own listener holding its index, so one class can serve all
            // three.
            v.setOnClickListener(new OnButtonsClickListener(index));

            viewBottomButtons.addView(v);
        }

        // Header and footer are added here, before any adapter exists, because older ListView
        // versions reject addHeaderView after setAdapter; the adapter is set later in the load
        // callback.
        listview.addHeaderView(header);
        listview.addFooterView(bottom);

        // Starts the order request 500 ms after the view is built. The handler is bound to the
        // main looper, so the loader is created on the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                // The fragment may have been detached during the delay; without this check the
                // loader would get a null context.
                if(getActivity() == null){

                    return;
                }

                // 주문정보를 요청합니다.
                MyorderLoader loader = new MyorderLoader(getActivity(), mIdx, mIsComplete, MyOrderFragment.this);
                loader.start();
            }
        }, 500);

        return rootView;
    }

    @Override
    public void onClick(View v) {

        // Back and continue-shopping both act as the activity's back press; these casts assume the
        // host is MainActivity.
        if(btnBack == v || tvOrderContinueShopping == v){

            ((MainActivity) getActivity()).onBackPressed();
        } else if(btnMenu == v){

            ((MainActivity) getActivity()).changeMenuState();
        } else if(btnOrderStateLeft == v){

            // Arrow clicks pass an out-of-range page, such as -1 from page 0, and setStatePage
            // clamps it. Arrows exist only in status mode, so mStepTites is set by then.
            setStatePage(mSelectedStateIndex - 1);
        } else if(btnOrderStateRight == v){

            setStatePage(mSelectedStateIndex + 1);
        } else if (tvOrderMypage == v) {

            // Only the idx is passed, so the reopened fragment reads is_complete as false and
            // shows the status layout for the same order.
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_IDX, mIdx);

            ((MainActivity) getActivity()).setFragment(MenuManager.MenuType.MY_ORDER, bundle, false);
        }
    }

    /**
     * Resets the step area to the first page. With four titles, slots 0 to 2 show steps 0 to 2 and
     * the right arrow appears; with two titles, slot 2 is hidden and both arrows are gone.
     */
    public void setState(String stepTitle[], int stepCount[]){

        // A non-null left arrow marks status mode; in complete mode the step views were never
        // created, so the call does nothing.
        if(btnOrderStateLeft != null){

            mSelectedStateIndex = 0;

            mStepTites = stepTitle;
            mStepCounts = stepCount;

            // The first page never needs the left arrow; the right arrow shows only when steps
            // remain beyond the three shown.
            if(mStepTites.length > 3){

                btnOrderStateLeft.setVisibility(View.GONE);
                btnOrderStateRight.setVisibility(View.VISIBLE);
            } else {

                btnOrderStateLeft.setVisibility(View.GONE);
                btnOrderStateRight.setVisibility(View.GONE);
            }

            for(int index = 0; index < 3; index++){

                // Slots past the last title are hidden, which also hides all three when the title
                // array is empty.
                if(mStepTites.length - 1 < index){

                    viewState[index].setVisibility(View.GONE);
                } else {

                    viewState[index].setVisibility(View.VISIBLE);

                    tvStateTitle[index].setText(mStepTites[index]);
                    tvStateCount[index].setText(String.valueOf(mStepCounts[index]));
                }
            }
        }
    }

    /**
     * Moves the step area to a page and refreshes the arrows and three slots. With six titles, a
     * request for page 2 is clamped to (6 + 0) / 3 = 2; page 2 covers indices 6 to 8, so all three
     * slots are hidden and both arrow checks follow from that page.
     */
    public void setStatePage(int state){

        // 페이지 계산!
        mSelectedStateIndex = state;
        // Clamps the page into range. Negative values become 0; the upper bound is (length +
        // length % 3) / 3, so four titles give (4 + 1) / 3 = 1.
        if(mSelectedStateIndex < 0){

            mSelectedStateIndex = 0;
        } else if(mSelectedStateIndex > (mStepTites.length + mStepTites.length % 3) / 3){

            mSelectedStateIndex = (mStepTites.length + mStepTites.length % 3) / 3;
        }

        // The left arrow is hidden only on the first page.
        if(mSelectedStateIndex == 0){

            btnOrderStateLeft.setVisibility(View.GONE);
        } else {

            btnOrderStateLeft.setVisibility(View.VISIBLE);
        }

        // The right arrow shows while titles remain past this page. With four titles on page 0, 4
        // > 3 shows it; on page 1, 4 > 6 fails and hides it.
        if(mStepTites.length > (mSelectedStateIndex + 1) * 3){

            btnOrderStateRight.setVisibility(View.VISIBLE);
        } else {

            btnOrderStateRight.setVisibility(View.GONE);
        }

        int index = 0;
        // i runs over this page's step indices while index runs 0 to 2 over the slots. On page 1
        // with four titles, slot 0 shows step 3 and slots 1 and 2 are hidden.
        for(int i = (mSelectedStateIndex * 3) + 0; i < (mSelectedStateIndex + 1) * 3; i++){

            if(mStepTites.length - 1 < i){

                viewState[index].setVisibility(View.GONE);
            } else {

                viewState[index].setVisibility(View.VISIBLE);

                tvStateTitle[index].setText(mStepTites[i]);
                tvStateCount[index].setText(String.valueOf(mStepCounts[i]));
            }

            index++;
        }
    }

    /**
     * Returns true only when the title equals one of the two fixed status labels, compared
     * exactly; a null title gives false.
     */
    public boolean isError(String title){

        if("주문실패".equals(title) || "주문취소".equals(title)){

            return true;
        }

        return false;
    }

    /**
     * Called by the loader when its request ends. The UI work is posted to the main thread, and
     * parseResult is checked before the API status.
     */
    @Override
    public void OnLoadFinishListener(HttpLoader loader, final HttpLoader.APIStatus status, final boolean parseResult) {

        // Returns early if the fragment is detached, since there is then no activity to post to.
        final Activity activity = getActivity();
        if(activity == null){

            return;
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Checked again inside the posted task, because the fragment can detach between
                // posting and running.
                if(getActivity() == null){

                    return;
                }

                // A parse failure shows the shared alert and leaves the loading animation running.
                if(parseResult == false){

                    // 파싱 에러

                    Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
                } else {

                    // Only an OK result fills the screen; any other result shows the status
                    // message in the shared alert.
                    if(status.resultType == HttpLoader.ResultType.OK){

                        // Only a MyorderLoader result is handled; another loader type with an OK
                        // result changes nothing.
                        if(loader instanceof MyorderLoader) {

                            final MyorderLoader orderLoader = (MyorderLoader) loader;

                            // Hides the spinner and stops its frames, so the animation does not
                            // keep running while invisible.
                            imgLoading.setVisibility(View.GONE);

                            AnimationDrawable animDrawable = (AnimationDrawable) imgLoading.getBackground();
                            animDrawable.stop();

                            // The adapter is created from this load's product array and replaces
                            // any earlier one, keeping the header and footer added in
                            // onCreateView.
                            mAdapter = new MyOrderAdapter(getActivity(), orderLoader.products);
                            mAdapter.setOnItemClickListener(MyOrderFragment.this);

                            listview.setAdapter(mAdapter);

                            // 주문 정보 표시
                            tvOrderName.setText(orderLoader.purchaserName);

                            tvOrderEmail.setText(orderLoader.purchaserEmail);
                            tvOrderPhone.setText(orderLoader.purchaserPhone);
                            tvOrderMobile.setText(orderLoader.purchaserMobile);

                            tvOrderPayType.setText(orderLoader.payType);
                            tvOrderPayDate.setText(orderLoader.payDate);
                            tvOrderPayDelivery.setText(orderLoader.payDeliveryPrice);
                            tvOrderPayMileage.setText(orderLoader.payUseMileage);
                            tvOrderPayBonus.setText(orderLoader.payUseCoupon);
                            tvOrderPayTotalPrice.setText(orderLoader.payTotalPrice);
                            tvOrderPayApprovalNum.setText(orderLoader.paySerial);

                            tvOrderReceiveName.setText(orderLoader.deliveryName);
                            tvOrderReceivePhone.setText(orderLoader.deliveryPhone);
                            tvOrderReceiveAddress.setText(orderLoader.deliveryAddress);
                            tvOrderReceiveOrder.setText(orderLoader.deliveryMessage);

                            // Complete mode fills the confirmation header and reports the
                            // purchase; status mode fills the step pager instead.
                            if(mIsComplete){

                                StringBuilder msg = new StringBuilder();
                                msg.append("<font color=\"#3474ed\0\">")
                                        .append(orderLoader.purchaserName)
                                        .append("</font>")
                                        .append(getString(R.string.tv_confirmed_order_top_msg).replace("\n", "<br>"));

                                // Newlines in the string resource were turned into br tags above,
                                // because Html.fromHtml collapses plain line breaks.
                                tvOrderConfirmedTitle.setText(Html.fromHtml(msg.toString()));

                                // Relative to each view's own size, x stays 0 and y moves from 1
                                // to 0, so each view slides up from one of its own heights below
                                // into place.
                                float from = 0;
                                float to = 0;
                                float fromY = 1;
                                float toY = 0;

                                // 애니메이션 적용
                                TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
                                // The same animation object is set on the bar and on the my-page
                                // button, so both slide together over 300 ms.
                                anim.setDuration(300);

                                // continue shopping view / my page view
                                viewBottomBar.setVisibility(View.VISIBLE);
                                viewBottomBar.setAnimation(anim);

                                tvOrderMypage.setVisibility(View.VISIBLE);
                                tvOrderMypage.setAnimation(anim);

                                // 구매 정보 전송
                                StringBuilder data = new StringBuilder();
                                // Builds a JSON array by hand, with one object per product and
                                // commas only between objects, so an empty product array yields
                                // "[]".
                                data.append("[");

                                try {

                                    for(int index = 0; index < orderLoader.products.length; index++){

                                        ProductItem product = orderLoader.products[index];

                                        // Strips commas, spaces and the "won" suffix so the price
                                        // goes into the JSON as a bare number; "12,000 won"
                                        // becomes 12000.
                                        String price = product.price.replace(",", "").replace(" ", "").replace("won", "");
                                        // Title and idx are concatenated with an empty string, so
                                        // a null value is written as the text "null"; quotes
                                        // inside a title are not escaped.
                                        data.append("{\"productId\":\"").append(product.idx + "")
                                                .append("\",\"productName\": \"").append(product.title + "")
                                                .append("\",\"quantity\":").append(product.count)
                                                .append(",\"price\":").append(price)
                                                .append(",\"currency\": \"KRW\",\"category\": \"\"}");

                                        // Appends a comma after every object except the last.
                                        if(index < orderLoader.products.length - 1){

                                            data.append(",");
                                        }
                                    }

                                    data.append(']');
                                    // Sent only after the whole array is built. Any exception
                                    // while building or sending, such as a product whose price is
                                    // null, skips the report and leaves the screen already filled.
                                    IgawCommerce.purchase(getActivity(), data.toString());
                                } catch (Exception exception){
                                }
                            } else {

                                // Status mode hands the step arrays to setState, which starts at
                                // the first page.
                                setState(orderLoader.stepTitle, orderLoader.stepCount);
                            }
                        }
                    } else {

                        // Shows the loader's failure message for any non-OK result.
                        Util.showCommonAlert(getActivity(), status.faileMesssage, false, null);
                    }
                }
            }
        });
    }

    /**
     * Called by the adapter with the link of a tapped product; null links are ignored and others
     * open through the host MainActivity.
     */
    @Override
    public void onItemClickLink(Link link) {

        if(link != null) {

            link.showLink((MainActivity)getActivity());
        }
    }

    /**
     * Opens one of three request pages in a LINK fragment, chosen by the button index passed in
     * onCreateView.
     */
    private class OnButtonsClickListener implements View.OnClickListener {

        /**
         * Index into mURLs; must stay in 0 to 2 to match the array.
         */
        private int mIndex;

        public OnButtonsClickListener(int index){

            mIndex = index;
        }

        /**
         * Pages in the same order as the button texts in onCreateView: cancel, return, edit.
         */
        private String[] mURLs = {
                "http://www.shop.example/cscenter/order/myOrderCancelList.asp?device=android",
                "http://www.shop.example/cscenter/order/myOrderReturnList.asp?device=android",
                "http://www.shop.example/cscenter/order/myOrderEditList.asp?device=android",
        };
        @Override
        public void onClick(View v) {

            Bundle bundle = new Bundle();
            // The page address goes under the "url" key for the LINK fragment, not added to the
            // back stack (the false argument), as the other setFragment calls here do.
            bundle.putString("url", mURLs[mIndex]);

            ((MainActivity) getActivity()).setFragment(MenuManager.MenuType.LINK, bundle, false);
        }
    }
}
