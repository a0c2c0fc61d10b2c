/*
 * Shows the shopping bag as an expandable list, with a header for select-all and delete and a
 * footer of totals. The bag is fetched from the server half a second after the view is created,
 * and again when the fragment is shown with the "cart" refresh flag set. The list, delete, update
 * and product-option loaders all report to one callback, which moves to the UI thread, replaces
 * the adapter data, reselects items and recomputes the totals. Taps on rows come back through
 * onItemClickListener, and option edits confirmed in ProductOptionAdapter come back through
 * onButtonClickListener. Selection lives on the Product objects, so setAllSelect and setFooter
 * must run after every change to keep the header label, totals and checkout state in step.
 */
package com.norvatia.shop29cm;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Cart;
import com.norvatia.shop29cm.data.Product;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.CartListLoader;
import com.norvatia.shop29cm.net.DeleteCartLoader;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.ProductOptionLoader;
import com.norvatia.shop29cm.net.UpdateCartLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.FacebookLogger;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 장바구니 메뉴
 */
public class ShoppingBagFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener, ProductOptionAdapter.OnButtonClickListener, ShoppingBagExpandableAdapter.OnItemClickListener, AbsListView.OnScrollListener {
    private ImageButton btnBack;
    private ImageButton btnMenu;
    private TextView tvTitle;
    private ExpandableListView listview;

    /**
     * Created on the first non-empty cart list result, so it is null until then; methods here read
     * it without a null check and rely on a cart list having loaded.
     */
    private ShoppingBagExpandableAdapter adapter;

    /**
     * Select-all and delete-selected live in the list header view; the count and price fields
     * below live in the list footer view.
     */
    private TextView tvCheckAll;
    private TextView tvDeleteCheck;
    private TextView tvProductCount;
    private TextView tvProductTotalPrice;
    private TextView tvSavePoint;
    private TextView tvSendPrice;
    private TextView tvTotalPrice;
    private TextView tvCheckout;
    private TextView tvNoItem;

    /**
     * Bottom panel for editing a product's options; its confirm button calls back into
     * onButtonClickListener.
     */
    private ProductOptionAdapter mOptionAdapter;
    /**
     * Built once in onCreateView and replayed by startCheckoutAnimation.
     */
    private Animation animButtonsVisible;
    /**
     * Its background is an AnimationDrawable, started whenever a request begins and stopped when a
     * successful result arrives.
     */
    private ImageView imgContentsLoading;
    /**
     * Used by onHiddenChanged for the delayed refresh; it is bound to the thread that constructs
     * the fragment.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_shoppingbag, container, false);

        // The instance is not kept; only its construction against the common header layout is
        // used.
        new CommonHeader((RelativeLayout)rootView.findViewById(R.id.view_common_header));

        btnBack = (ImageButton)rootView.findViewById(R.id.btn_back);
        btnMenu = (ImageButton)rootView.findViewById(R.id.btn_menu);
        tvTitle = (TextView)rootView.findViewById(R.id.tv_title);

        listview = (ExpandableListView)rootView.findViewById(R.id.listview);
        tvCheckout = (TextView)rootView.findViewById(R.id.tv_shopping_bottom_checkout);
        tvNoItem = (TextView)rootView.findViewById(R.id.tv_shopping_no_item);

        // The indicator runs from creation until the first successful loader response hides it.
        imgContentsLoading = (ImageView)rootView.findViewById(R.id.img_sb_loading);
        ((AnimationDrawable)imgContentsLoading.getBackground()).start();

        // Inflated without a parent so they can be handed to the list as its header and footer.
        View viewHeader = inflater.inflate(R.layout.view_shoppingbag_header, null);
        View viewFooter = inflater.inflate(R.layout.view_shoppingbag_bottom, null);

        // Header and footer are added here, before the adapter is set in the load callback, which
        // older ListView versions require.
        listview.addHeaderView(viewHeader);
        listview.addFooterView(viewFooter);

        tvCheckAll = (TextView)viewHeader.findViewById(R.id.tv_shopping_header_check_all);
        tvDeleteCheck = (TextView)viewHeader.findViewById(R.id.tv_shopping_header_delete_check);

        TextView tvProductCountTitle = (TextView)viewFooter.findViewById(R.id.tv_shopping_bottom_product_count_title);
        TextView tvProductTotalPriceTitle = (TextView)viewFooter.findViewById(R.id.tv_shopping_bottom_product_total_price_title);
        TextView tvSavePointTitle = (TextView)viewFooter.findViewById(R.id.tv_shopping_bottom_save_point_title);
        TextView tvTotalSendPriceTitle = (TextView)viewFooter.findViewById(R.id.tv_shopping_bottom_total_send_price_title);
        TextView tvTotalPriceTitle = (TextView)viewFooter.findViewById(R.id.tv_shopping_bottom_total_price_title);
        tvProductCount = (TextView)viewFooter.findViewById(R.id.tv_shopping_bottom_product_count);
        tvProductTotalPrice = (TextView)viewFooter.findViewById(R.id.tv_shopping_bottom_product_total_price);
        tvSavePoint = (TextView)viewFooter.findViewById(R.id.tv_shopping_bottom_save_point);
        tvSendPrice = (TextView)viewFooter.findViewById(R.id.tv_shopping_bottom_total_send_price);
        tvTotalPrice = (TextView)viewFooter.findViewById(R.id.tv_shopping_bottom_total_price);

        // The first typeface is used for the title, totals and checkout button, the second only
        // for the empty-bag message.
        Typeface tf = AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Medium.otf");
        Typeface trHead = AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Roboto-Black.ttf");
        tvTitle.setTypeface(tf);
        tvProductCount.setTypeface(tf);
        tvProductTotalPrice.setTypeface(tf);
        tvSavePoint.setTypeface(tf);
        tvSendPrice.setTypeface(tf);
        tvTotalPrice.setTypeface(tf);
        tvCheckout.setTypeface(tf);

        tvNoItem.setTypeface(trHead);

        tvTitle.setText(R.string.tv_shoppingbag);

        btnBack.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        tvCheckAll.setOnClickListener(this);
        tvDeleteCheck.setOnClickListener(this);
        tvCheckout.setOnClickListener(this);

        // Removes the default expand arrows, and routes scroll events to this fragment's onScroll
        // methods.
        listview.setGroupIndicator(null);
        listview.setOnScrollListener(this);

        // Built with the root view; its confirm callback is this fragment's onButtonClickListener.
        mOptionAdapter = new ProductOptionAdapter(getActivity(), rootView);
        mOptionAdapter.setOnButtonClickListener(this);

        // Moves from one of its own heights below (Y 1.0) to its resting place (Y 0.0) with X
        // unchanged, so checkout slides up over 300 ms.
        animButtonsVisible = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animButtonsVisible.setDuration(300);

        // The first fetch waits 500 ms; the fragment may be detached by then, so getActivity is
        // checked before the loader is built with it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (getActivity() == null) return;
                CartListLoader loader = new CartListLoader(getActivity(), ShoppingBagFragment.this);
                loader.start();
            }
        }, 500);

        return rootView;
    }

    /***
     * 옵션편집 메뉴가 열려 있는지
     */
    public boolean isShowOptionMenu() {
        // Returns false before onCreateView has built the option adapter, so callers may ask at
        // any point.
        return mOptionAdapter == null ? false : mOptionAdapter.isShow();
    }

    /**
     * 옵션편집 메뉴를 닫는다.
     */
    public void closeOptionMenu() {
        // Unlike isShowOptionMenu, this assumes onCreateView has already run.
        mOptionAdapter.finishView();
    }

    /***
     * 이벤트
     */
    @Override
    public void onClick(View v) {
        // Clicks are dispatched by comparing the view against the stored fields; back and menu
        // cast the host to MainActivity.
        if (btnBack == v) {
            ((MainActivity)getActivity()).onBackPressed();
        } else if (btnMenu == v) {
            ((MainActivity)getActivity()).changeMenuState();
        } else if (tvCheckAll == v) {
            // setAllSelect keeps the header view's selected state equal to
            // adapter.isCheckedAllItem(), so a click inverts it; true here passes includeSoldout
            // to the adapter.
            setSelectedAllItems(!v.isSelected(), true);
        } else if (tvDeleteCheck == v) {
            // This read only picks which alert to show; the confirm handler reads the selection
            // again at the moment the user confirms.
            List<Product> listProduct = adapter.getItemsSelected();
            if (listProduct.size() > 0) {
                Util.showCommonAlert(getActivity(), getString(R.string.alert_shopping_bag_delete), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shown while deleting; OnLoadFinishListener hides it once the
                        // DeleteCartLoader result is successful.
                        imgContentsLoading.setVisibility(View.VISIBLE);
                        ((AnimationDrawable)imgContentsLoading.getBackground()).start();

                        List<Product> listProduct = adapter.getItemsSelected();
                        DeleteCartLoader loader = new DeleteCartLoader(getActivity(), listProduct, ShoppingBagFragment.this);
                        loader.start();
                    }
                });
            } else {
                Util.showCommonAlert(getActivity(), getString(R.string.alert_shopping_bag_delete_no), false, null);
            }
        } else if (tvCheckout == v) {
            // isFirst puts a comma before every entry except the first, so the four lists stay
            // aligned index by index.
            boolean isFirst = true;
            boolean isSoldOut = false;
            int orderPrice = 0;

            List<Cart> listCart = adapter.getCarts();
            StringBuilder buildIdx = new StringBuilder();
            StringBuilder buildOptionCode = new StringBuilder();
            StringBuilder buildOrderCount = new StringBuilder();
            StringBuilder buildMessage = new StringBuilder();

            for (Cart cart : listCart) {
                for (Product product : cart.list) {
                    if (product.isSelected) {
                        // A single selected product whose isBuyNow() returns false blocks checkout
                        // for the whole selection.
                        if (!product.productItem.isBuyNow()) {
                            isSoldOut = true;
                        }

                        if (isFirst) {
                            isFirst = false;
                        } else {
                            buildIdx.append(",");
                            buildOptionCode.append(",");
                            buildOrderCount.append(",");
                            buildMessage.append(",");
                        }

                        // Example: selected ids 11 and 12, option codes "" and "A1", counts 1 and
                        // 2 give ItemSeq=11,12, OptionCode=0000,A1, OrderCount=1,2.
                        buildIdx.append(product.productItem.id);
                        buildOptionCode.append("".equals(product.orderOptionCode) ? "0000" : product.orderOptionCode);
                        buildOrderCount.append(product.orderCount);
                        buildMessage.append(Util.encodingString(product.orderOptionMessage));

                        // Used only for the checkout log; e.g. 2 × 15000 plus 1 × 9000 gives
                        // 39000.
                        orderPrice += product.orderCount*product.productItem.getPrice();
                    }
                }
            }

            if (isSoldOut) {
                Util.showCommonAlert(getActivity(), getString(R.string.alert_shopping_bag_soldout), false, null);
            } else {
                // Order URL with mode OCK and the joined lists; only the option messages pass
                // through Util.encodingString, the other values are appended as they are.
                StringBuilder builder = new StringBuilder("http://www.shop.example/");
                builder.append("order/CartProcess.asp");
                builder.append("?mode=").append("OCK");
                builder.append("&ItemSeq=").append(buildIdx.toString());
                builder.append("&OptionCode=").append(buildOptionCode.toString());
                builder.append("&OrderCount=").append(buildOrderCount.toString());
                builder.append("&AddOrderInfo=").append(buildMessage.toString());
                builder.append("&device=android");

                Bundle bundle = new Bundle();
                bundle.putString("url", builder.toString());
                ((MainActivity) getActivity()).setFragment(MenuManager.MenuType.LINK, bundle, false);
                // Logged after the LINK fragment has been requested, with the summed price from
                // the loop.
                FacebookLogger.checkout(getContext(), orderPrice);
            }
        }
    }

    /**
     * 전체 아이템의 선택 상태를 바꾸고 화면을 갱신한다
     */
    public void setSelectedAllItems(boolean isCheckAll, boolean includeSoldout) {
        // The adapter flags are changed and the rows redrawn first, then the header label and
        // totals are recomputed from those flags.
        adapter.changeItemCheck(isCheckAll, includeSoldout);
        adapter.notifyDataSetChanged();

        setAllSelect();
        setFooter();
    }

    /**
     * 장바구니에 아이템이 있는지에 따라 화면 상태를 바꾼다
     */
    public void setState(boolean isItem) {
        // In the empty state the list is hidden and checkout can't be clicked. The item state
        // makes checkout clickable and makes the list visible again.
        if (isItem) {
            // setFooter separately enables or disables checkout by selection count, so a clickable
            // checkout can still be disabled.
            tvCheckout.setClickable(true);
            tvCheckout.setBackgroundResource(R.drawable.btn_bg_product_option_black);
            tvNoItem.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        } else {
            tvCheckout.setClickable(false);
            // Needs an attached activity; callers reach this only from inside getActivity-checked
            // loader callbacks.
            tvCheckout.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_groups));
            tvNoItem.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }
    }

    /**
     * 체크아웃 버튼 애니매이션을 시작한다
     */
    public void startCheckoutAnimation() {
        // Each call makes checkout visible and restarts the 300 ms slide-up, even if it was
        // already showing.
        tvCheckout.setVisibility(View.VISIBLE);
        tvCheckout.startAnimation(animButtonsVisible);
    }

    /***
     * 장바구나 API가 결과가 로드 되었을때
     */
    @Override
    public void OnLoadFinishListener(final HttpLoader loader, final HttpLoader.APIStatus apiStatus, final boolean isParser) {
        // Only the scheduling below is inside this try; exceptions thrown in the Runnable occur
        // later on the UI thread.
        try {
            // A loader can finish after the fragment has been detached, and getActivity is then
            // null.
            if (getActivity() == null) {
                return;
            }

            // All view changes for every loader type happen inside this Runnable, on the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing the flag before the error checks means a failed option request does
                    // not leave later BTN_MODIFY taps ignored.
                    if (loader instanceof ProductOptionLoader) isOnRequestOptionLoader = false;
                    // An unparseable response shows a generic JSON error; a parsed non-OK result
                    // shows the server's failure message.
                    if (!isParser) {
                        Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
                        return;
                    }

                    if (apiStatus.resultType != HttpLoader.ResultType.OK) {
                        Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
                        return;
                    }

                    if (!isParser || apiStatus.resultType != HttpLoader.ResultType.OK) {
                        return;
                    }

                    // The indicator is hidden only after a parsed, OK result.
                    imgContentsLoading.setVisibility(View.GONE);
                    ((AnimationDrawable)imgContentsLoading.getBackground()).stop();

                    // Initial or refreshed list: the total count goes to MainActivity's bottom
                    // cart badge before the list is handled.
                    if (loader instanceof CartListLoader) {
                        CartListLoader temp = (CartListLoader)loader;
                        ((MainActivity)getActivity()).setBottomCartCount(temp.totalCount);

                        // An empty bag switches to the empty state and leaves the adapter
                        // untouched.
                        if (temp.listCart.size() == 0) {
                            setState(false);
                            startCheckoutAnimation();
                        } else {
                            // The first non-empty result creates and attaches the adapter; later
                            // results only replace its data, so its click listener stays in place.
                            if (adapter == null) {
                                adapter = new ShoppingBagExpandableAdapter(getActivity(), temp.listCart, temp.class29CM);
                                adapter.setOnItemClickListener(ShoppingBagFragment.this);
                                listview.setAdapter(adapter);
                            } else {
                                adapter.setCart(temp.listCart);
                            }
                            setState(true);
                            startCheckoutAnimation();
                            // Selects every item with includeSoldout false, then the header label
                            // and totals are recomputed.
                            setSelectedAllItems(true, false);

                            // Expands group indexes 0 up to twice the cart count minus one; e.g. 3
                            // carts expand groups 0 to 5.
                            int groupCnt = temp.listCart.size() * 2;
                            for(int i=0 ; i<groupCnt ; i++) {
                                listview.expandGroup(i);
                            }
                        }
                    } else if (loader instanceof DeleteCartLoader) {
                        DeleteCartLoader temp = (DeleteCartLoader)loader;
                        ((MainActivity)getActivity()).setBottomCartCount(temp.totalCount);

                        // The delete result replaces the adapter data before the empty check, so
                        // the adapter also holds an empty list when the bag becomes empty.
                        adapter.setCart(temp.listCart);
                        setSelectedAllItems(true, false);

                        if (temp.listCart.size() == 0) {
                            setState(false);
                            startCheckoutAnimation();
                        } else {
                            int groupCnt = temp.listCart.size() * 2;
                            for(int i=0 ; i<groupCnt ; i++) {
                                listview.expandGroup(i);
                            }
                        }
                    } else if (loader instanceof UpdateCartLoader) {
                        UpdateCartLoader temp = (UpdateCartLoader)loader;
                        ((MainActivity)getActivity()).setBottomCartCount(temp.totalCount);

                        // For updates the adapter data is replaced only when the returned list is
                        // non-empty.
                        if (temp.listCart.size() == 0) {
                            setState(false);
                            startCheckoutAnimation();
                        } else {
                            adapter.setCart(temp.listCart);
                            setSelectedAllItems(true, false);

                            int groupCnt = temp.listCart.size() * 2;
                            for(int i=0 ; i<groupCnt ; i++) {
                                listview.expandGroup(i);
                            }
                        }
                    } else if (loader instanceof ProductOptionLoader) {
                        isOnRequestOptionLoader = false;
                        // Nothing happens if no product is waiting for its options.
                        if (requestModifyProduct == null) return;

                        ProductOptionLoader temp = (ProductOptionLoader) loader;
                        // Marks the product as loaded and copies the option data onto it, so the
                        // next BTN_MODIFY on it opens the editor without a request.
                        requestModifyProduct.isOptionLoaded = true;
                        requestModifyProduct.isOptionMessage = temp.isOptionMessage;
                        requestModifyProduct.isOptionCheckMessage = temp.isOptionCheckMessage;
                        requestModifyProduct.defaultMessage = temp.defaultMessage;
                        requestModifyProduct.isOptionLimitDisplay = temp.isOptionLimitDisplay;
                        requestModifyProduct.options = temp.options;
                        requestModifyProduct.optionTitles = temp.optionTitles;

                        // Here the result of setOptionView is not checked before showing, unlike
                        // the cached path in BTN_MODIFY.
                        mOptionAdapter.setOptionView(requestModifyProduct);
                        mOptionAdapter.show(ProductOptionAdapter.Type.MODIFY_SHOPPINGBAG);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /***
     * 하단 총금액을 계산하여 셋팅한다
     */
    public void setFooter() {
        // Sums per cart, then overall; totalCarrPrice holds each cart's subtotal inside the loop
        // and the grand total after it.
        int totalProduct = 0;
        int totalPrice = 0;
        int totalSaveMileage = 0;
        int totalShipping = 0;
        int totalCarrPrice = 0;
        int shipping = 0;
        List<Cart> listCart = adapter.getCarts();

        for (Cart cart : listCart) {
            totalCarrPrice = 0;
            shipping = 0;

            for (Product product : cart.list) {
                if (product.isSelected) {
                    totalProduct++;
                    totalSaveMileage += product.orderMileage;
                    totalCarrPrice += product.orderPrice;
                }
            }

            // Example: selected items of 20000 and 10000 with deliveryLimitFree 50000 give a
            // subtotal of 30000, below the limit, so deliveryPrice (say 2500) is charged; a cart
            // with nothing selected has subtotal 0 and pays no shipping.
            if (totalCarrPrice > 0 && totalCarrPrice < cart.deliveryLimitFree) {
                shipping = cart.deliveryPrice;
            } else {
                shipping = 0;
            }

            totalPrice += totalCarrPrice;
            totalShipping += shipping;

            // 대상의 장바구니 정보에 금액등을 저장해 놓는다
            cart.brandOrderPrice = totalCarrPrice;
            cart.brandOrderDelivery = shipping;
        }

        // Grand total is products plus shipping; with the cart above, 30000 + 2500 = 32500.
        totalCarrPrice = totalPrice + totalShipping;
        // %,d groups digits by the default locale, e.g. 32500 becomes "32,500" in an English
        // locale.
        setFooter(String.format("%,d", totalProduct), String.format("%,d", totalPrice), String.format("%,d", totalSaveMileage), String.format("%,d", totalShipping), String.format("%,d", totalCarrPrice));
        // Checkout is disabled whenever no item is selected, independently of setState's clickable
        // flag.
        if (totalProduct == 0) {
            tvCheckout.setEnabled(false);
        } else {
            tvCheckout.setEnabled(true);
        }
        // Redraws the rows after the per-cart brandOrderPrice and brandOrderDelivery values have
        // been written.
        adapter.notifyDataSetChanged();
    }

    /***
     * 전체 선택 화면 컨트롤
     */
    public void setAllSelect() {
        // The label's format string is filled with the adapter's checked item count and its cart
        // count.
        tvCheckAll.setSelected(adapter.isCheckedAllItem());
        tvCheckAll.setText(String.format(getString(R.string.tv_shopping_header_select_all), adapter.getCheckedItems(), adapter.getCartCount()));
    }

    /***
     * 하단 총 금액을 셋팅한다
     */
    public void setFooter(String productCount, String productPrice, String savePoint, String shipping, String totalPrice) {
        // Takes strings that are already formatted; the calculation is in the no-argument
        // setFooter.
        tvProductCount.setText(productCount);
        tvProductTotalPrice.setText(productPrice);
        tvSavePoint.setText(savePoint);
        tvSendPrice.setText(shipping);
        tvTotalPrice.setText(totalPrice);
    }

    /***
     * 옵션편집 선택시 수정 하도록 한다
     */
    @Override
    public void onButtonClickListener(ProductOptionAdapter.Type type, final String idx, final String title, final int count, final int price, final String preCode, final String code, final String message) {
        // Only idx, count, preCode, code and message reach the loader; the result comes back
        // through the UpdateCartLoader branch of OnLoadFinishListener.
        imgContentsLoading.setVisibility(View.VISIBLE);
        ((AnimationDrawable)imgContentsLoading.getBackground()).start();
        final UpdateCartLoader loader = new UpdateCartLoader(getActivity(), idx, count, preCode, code, message, this);
        loader.start();
    }


    /***
     * 아이템 셀렉 클릭 처리
     */
    @Override
    public void onItemClickListener(ActionType type, int groupPosition, int childPosition) {
        // Resolved once from the positions; the remove confirm listener captures this same
        // product.
        final Product product = adapter.getChild(groupPosition, childPosition);

        switch (type) {
            case BTN_CHECK:
                // Flips the flag on the product itself, then the header label and totals are
                // refreshed from all flags.
                product.isSelected = product.isSelected ? false : true;
                setAllSelect();
                setFooter();
                break;
            case BTN_BUYNOW:
                // Buy-now URL for this one product with mode DO, using the same "0000"
                // substitution for an empty option code.
                StringBuilder builder = new StringBuilder("http://www.shop.example/");
                builder.append("order/CartProcess.asp");
                builder.append("?mode=").append("DO");
                builder.append("&ItemSeq=").append(product.productItem.id);
                builder.append("&OptionCode=").append("".equals(product.orderOptionCode) ? "0000" : product.orderOptionCode);
                builder.append("&OrderCount=").append(product.orderCount);
                builder.append("&AddOrderInfo=").append(Util.encodingString(product.orderOptionMessage));
                builder.append("&device=android");

                // Logs product.orderPrice × orderCount, e.g. 12000 × 2 = 24000.
                FacebookLogger.checkout(getContext(), product.orderPrice*product.orderCount);
                Bundle bundle = new Bundle();
                bundle.putString("url", builder.toString());
                ((MainActivity) getActivity()).setFragment(MenuManager.MenuType.LINK, bundle, false);
                break;
            case BTN_MODIFY:
                // Taps are ignored while any option request is pending, because
                // requestModifyProduct can track only one product at a time.
                if (isOnRequestOptionLoader) break;

                if (product.isOptionLoaded) {
                    // The editor opens only when setOptionView returns true.
                    if (mOptionAdapter.setOptionView(product)) {
                        mOptionAdapter.show(ProductOptionAdapter.Type.MODIFY_SHOPPINGBAG);
                    }
                } else {
                    // Remembered so the ProductOptionLoader result can be written onto this
                    // product.
                    requestModifyProduct = product;
                    isOnRequestOptionLoader = true;
                    ProductOptionLoader loader = new ProductOptionLoader(getActivity(), product.productItem.id, this);
                    loader.start();
                }
                break;
            case BTN_REMOVE:
                Util.showCommonAlert(getActivity(), getString(R.string.alert_shopping_bag_delete), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        imgContentsLoading.setVisibility(View.VISIBLE);
                        ((AnimationDrawable)imgContentsLoading.getBackground()).start();

                        // A one-item list lets the same DeleteCartLoader used for bulk deletion
                        // remove a single product.
                        List<Product> listProduct = new ArrayList<Product>();
                        listProduct.add(product);

                        DeleteCartLoader loader = new DeleteCartLoader(getActivity(), listProduct, ShoppingBagFragment.this);
                        loader.start();
                    }
                });
                break;
            case BTN_PRODUCT:
                // The product screen receives the item id under the "product_idx" key.
                Bundle b = new Bundle();
                b.putString("product_idx", product.productItem.id);
                ((MainActivity)getActivity()).setFragment(MenuManager.MenuType.PRODUCT, b, false);
                break;
        }
    }

    /**
     * Set in BTN_MODIFY and filled in by the ProductOptionLoader branch of OnLoadFinishListener.
     */
    private Product requestModifyProduct;
    /**
     * True from the option request until its callback runs, whatever the result.
     */
    private boolean isOnRequestOptionLoader;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A scrollState of 0 is AbsListView.SCROLL_STATE_IDLE; this reads the adapter, so it too
        // needs a cart list loaded.
        int state = adapter.getState();
        if (state != scrollState && scrollState == 0) {
        }
    }

    /**
     * 진입후 갱신을 해야 할 일이 있는지 검사후 서버에 최신 데이터를 요청한다
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the transition to visible triggers the check below.
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // The refresh check waits 500 ms after the fragment is shown again.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The reload happens only when isRefreshMenu reports the "cart" menu as
                        // needing a refresh; the loading indicator is restarted first.
                        if (Shop29CMApplication.isRefreshMenu("cart")) {
                            // 장바구니 다시 보여준다
                            imgContentsLoading.setVisibility(View.VISIBLE);
                            ((AnimationDrawable)imgContentsLoading.getBackground()).start();

                            // The result goes through the CartListLoader branch, which reuses the
                            // existing adapter.
                            CartListLoader cartLoader = new CartListLoader(getActivity(), ShoppingBagFragment.this);
                            cartLoader.start();
                        }
                    } catch (Exception e) {

                    }
                }
            }, 500L);
        }
    }

    @Override
    public void onDestroy() {
        // The list is handed to Util.releaseView before the superclass's onDestroy.
        Util.releaseView(listview);
        super.onDestroy();
    }
}
