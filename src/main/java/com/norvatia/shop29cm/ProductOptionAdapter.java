/*
 * Drives a bottom option sheet for a product: buyers pick options level by level, set a quantity
 * and an optional message, then add to or modify the shopping bag, or buy now. setOptionView must
 * run before show, because show reads the product it stores and resets the selection from it. Each
 * option row opens a shared list; picking a row stores the choice in mSelectedOptions at the open
 * level. Confirming validates the choice, closes the sheet, then after a delay calls the listener
 * or opens a checkout page. A global layout listener tracks the soft keyboard to shift margins and
 * replay a fade-in.
 */
package com.norvatia.shop29cm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Product;
import com.norvatia.shop29cm.data.ProductOption;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.FacebookLogger;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click, list-item and close-animation listener for the views it finds under the given
 * root view.
 */
public class ProductOptionAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, Animation.AnimationListener {

	private View mRootView;
	private Activity mActivity;

	private InputMethodManager mInputMethodManager;
	private Handler mHandler = new Handler();

	private View viewBackground, viewOptionBox;
	private RelativeLayout viewProductDetailInfo;
	private TextView tvSizeChart, tvLimitMessage;
	private ImageButton btnCountMinus, btnCountPlus;
	private TextView tvCount;
	private LinearLayout viewOptionSelects;
	private RelativeLayout viewRootOption;
	private ListView listviewOption;
	private EditText editMessage;

	private View modifyButtonsView;
	private ImageButton btnCancel, btnConfirm;
	private View productButtonsView;
	private TextView btnShoppingBag, btnBuyNow;

	private Product mProduct;
	private OnButtonClickListener mListener;
	private Type mType;

	/**
	 * mSelectedIndex is the option level whose list is open; setOptionSelectedView writes the
	 * picked option into mSelectedOptions at that level.
	 */
	private int mCount, mSelectedIndex;
	/**
	 * Chain of chosen options: entry i is the pick at level i, and each entry after the first
	 * comes from the productOptions of the entry before it. The last entry supplies the option
	 * code, buy limit and sale status.
	 */
	private ArrayList<ProductOption> mSelectedOptions;
	private OptionSelectorAdapter mOptionSelectorAdapter;

	// 키보드 활성화/비활성화를 위한 변수
	private boolean mEnableKeyboardAnimation;
	/**
	 * Tracks the last keyboard state seen, so margin and menu changes run once per open or close.
	 */
	private boolean mIsOpenKeyboard;
	/**
	 * Zero turns removeBottomMargin and resetBottomMargin into no-ops.
	 */
	private int mBottomMargin = 0;
	/**
	 * Runs on every layout pass of the root view, so the state guards below keep the work to real
	 * keyboard transitions.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			try {
				// The root view counts as shrunk when it is shorter than the screen minus the
				// status bar; the code takes this as the keyboard being open.
				float screenHeight = Util.getScreenHeight(mActivity) - Util.getStatusBarHeight(mActivity);
				float rootViewHeight = mRootView.getHeight();

				if (screenHeight > rootViewHeight) {
					// 키보드 올라간 상태
					if (mIsOpenKeyboard) {
						// 순서가 뒤바뀌지 않았는지, 체크
						return;
					}
					mIsOpenKeyboard = true;
					((MainActivity) mActivity).setMenuClickable(false);
					// The bottom margin is dropped while the keyboard is up and restored when it
					// goes down.
					removeBottomMargin();
				} else {
					// 키보드 내려간 상태
					if (!mIsOpenKeyboard) {
						// 순서가 뒤바뀌지 않았는지, 체크
						return;
					}
					mIsOpenKeyboard = false;
					((MainActivity) mActivity).setMenuClickable(true);
					resetBottomMargin();
				}

				// After each transition the box fades in over 300 ms, starting 100 ms later.
				AnimationSet animationSet = new AnimationSet(true);
				AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
				alphaAnimation.setStartOffset(100);
				alphaAnimation.setDuration(300);
				animationSet.addAnimation(alphaAnimation);

				// finishView clears this flag before hiding the keyboard, so while closing the box
				// only fades and doesn't slide.
				if (mEnableKeyboardAnimation) {
					TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0);

					translateAnimation.setStartOffset(100);
					translateAnimation.setDuration(300);
					animationSet.addAnimation(translateAnimation);
				}

				// Any exception in this handler is caught, so a layout pass never throws out of
				// it.
				viewOptionBox.startAnimation(animationSet);
			} catch (Exception e) {
			}
		}
	};

	// ==============================================================//
	// 1. 상품 데이터 설정(Select, ActionButton 타입정보 및 구매 후 처리) //
	// ==============================================================//
	public ProductOptionAdapter(Activity activity, View viewRoot) {
		mActivity = activity;
		mRootView = viewRoot;
		mSelectedOptions = new ArrayList<ProductOption>();

		viewBackground = viewRoot.findViewById(R.id.view_product_option_bg);
		viewOptionBox = viewRoot.findViewById(R.id.view_product_options);
		viewProductDetailInfo = (RelativeLayout) viewRoot.findViewById(R.id.view_product_option_infos);
		tvSizeChart = (TextView) viewRoot.findViewById(R.id.tv_product_option_sizechart);
		tvLimitMessage = (TextView) viewRoot.findViewById(R.id.tv_product_option_limit);
		btnCountMinus = (ImageButton) viewRoot.findViewById(R.id.btn_product_option_count_minus);
		btnCountPlus = (ImageButton) viewRoot.findViewById(R.id.btn_product_option_count_plus);
		tvCount = (TextView) viewRoot.findViewById(R.id.tv_product_option_count);
		viewOptionSelects = (LinearLayout) viewRoot.findViewById(R.id.view_product_option_selects);
		viewRootOption = (RelativeLayout) viewRoot.findViewById(R.id.view_root_product_option);
		listviewOption = (ListView) viewRoot.findViewById(R.id.listview_product_option);
		editMessage = (EditText) viewRoot.findViewById(R.id.edit_product_option);

		modifyButtonsView = viewRoot.findViewById(R.id.view_modify_option_buttons);
		btnCancel = (ImageButton) viewRoot.findViewById(R.id.btn_product_option_button_cancel);
		btnConfirm = (ImageButton) viewRoot.findViewById(R.id.btn_product_option_button_confirm);
		productButtonsView = viewRoot.findViewById(R.id.view_product_option_buttons);
		btnShoppingBag = (TextView) viewRoot.findViewById(R.id.tv_product_button_shoppingbag);
		btnBuyNow = (TextView) viewRoot.findViewById(R.id.tv_product_button_buy_now);

		viewRootOption.setOnClickListener(this);
		viewBackground.setOnClickListener(this);
		tvSizeChart.setOnClickListener(this);
		btnCountMinus.setOnClickListener(this);
		btnCountPlus.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		btnShoppingBag.setOnClickListener(this);
		btnBuyNow.setOnClickListener(this);
		listviewOption.setOnItemClickListener(this);

		// The sheet starts hidden; show makes it visible and onAnimationEnd hides it again.
		viewBackground.setVisibility(View.GONE);
		viewOptionBox.setVisibility(View.GONE);

		mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Registered once here and left in place while this object lives.
		viewRoot.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

		Typeface typeface = AssetTypeface.getInit().getTypeface(mActivity, "fonts/Campton_Medium.otf");
		tvCount.setTypeface(typeface);
		tvLimitMessage.setTypeface(typeface);
		editMessage.setTypeface(typeface);
		btnShoppingBag.setTypeface(typeface);
		btnBuyNow.setTypeface(typeface);
		tvSizeChart.setTypeface(typeface);
	}

	/**
	 * Stores the margin and applies it at once; a value of 0 is stored but never written to the
	 * layout.
	 */
	public void setBottomMargin(int bottomMargin) {
		mBottomMargin = bottomMargin;
		resetBottomMargin();
	}

	public void removeBottomMargin() {
		if (mBottomMargin != 0)
			setUIButtomMargin(0);
	}

	public void resetBottomMargin() {
		if (mBottomMargin != 0)
			setUIButtomMargin(mBottomMargin);
	}

	/**
	 * Overwrites all four margins, so any left, top or right margin from the layout becomes 0.
	 */
	private void setUIButtomMargin(int bottomMargin) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewOptionBox.getLayoutParams();
		params.setMargins(0, 0, 0, bottomMargin);
		viewOptionBox.setLayoutParams(params);
	}

	/**
	 * Passes when the product doesn't require a message, or when the field has text other than
	 * whitespace.
	 */
	private boolean checkMessageState() {
		return !mProduct.isOptionCheckMessage || !isNull(editMessage);
	}

	/**
	 * Returns -1 with no selection; the confirm check skips the limit for negative values.
	 */
	public int getProductOptionLimit() {
		if (mSelectedOptions != null && mSelectedOptions.size() > 0)
			return mSelectedOptions.get(mSelectedOptions.size() - 1).limitbuy;
		return -1;
	}

	/**
	 * Returns 1 with no selection; only 0, 5 and 9 stop the confirm path, so 1 passes.
	 */
	public int getProductOptionState() {
		if (mSelectedOptions != null && mSelectedOptions.size() > 0)
			return mSelectedOptions.get(mSelectedOptions.size() - 1).sellstatus;
		return 1;
	}

	/**
	 * Valid when the product has no option titles, or when the deepest chosen option has a
	 * non-empty code. Picking only the first of two levels fails if that option's code is empty.
	 */
	private boolean checkButtonState() {
		String optionCode = null;
		if (mSelectedOptions.size() > 0)
			optionCode = mSelectedOptions.get(mSelectedOptions.size() - 1).optionCode;
		return mProduct.optionTitles == null || !(mProduct.optionTitles.length > 0) || (optionCode != null && !"".equals(optionCode));
	}

	/**
	 * Treats a null text and a text of only spaces as empty.
	 */
	public boolean isNull(EditText edit) {
		Editable p_editable = edit.getText();
		if (p_editable == null || (p_editable != null && p_editable.toString().trim().length() == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Stores the product and rebuilds one selector row per option title; always returns true.
	 */
	public boolean setOptionView(Product product) {
		mProduct = product;

		// QUANTITY 정보 초기화
		setOrderCount(mProduct.orderCount);

		tvSizeChart.setVisibility(mProduct.isSizeChart ? View.VISIBLE : View.GONE);
		tvLimitMessage.setVisibility(mProduct.isOptionLimitDisplay ? View.VISIBLE : View.GONE);
		// The info row is hidden only when both the size chart link and the limit message are
		// hidden.
		if (tvSizeChart.getVisibility() == View.GONE && tvLimitMessage.getVisibility() == View.GONE) {
			viewProductDetailInfo.setVisibility(View.GONE);
		} else {
			viewProductDetailInfo.setVisibility(View.VISIBLE);
		}

		// OPTION MESSAGE 정보 설정
		editMessage.setVisibility(mProduct.isOptionMessage ? View.VISIBLE : View.GONE);
		editMessage.setHint(mProduct.defaultMessage);

		// OPTION TITLE 설정
		viewOptionSelects.removeAllViews();
		if (mProduct.optionTitles != null) {
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Typeface titleTypeface = AssetTypeface.getInit().getTypeface(mActivity, "fonts/Campton_Medium.otf");
			float viewButtonMarginTop = mActivity.getResources().getDimensionPixelSize(R.dimen.view_product_option_selector_marginTop);

			int length = mProduct.optionTitles.length;
			for (int i = 0; i < length; i++) {
				View viewOption = inflater.inflate(R.layout.view_product_option_button, null);
				TextView tvTitle = (TextView) viewOption.findViewById(R.id.tv_product_option_button_title);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, (int) viewButtonMarginTop, 0, 0);
				viewOption.setLayoutParams(params);

				// Each row's listener keeps its own level index, which it uses later to choose
				// which options to list.
				viewOption.setOnClickListener(new OnOptionClickListener(i, viewOption));
				tvTitle.setTypeface(titleTypeface);

				tvTitle.setText(mProduct.optionTitles[i]);
				viewOptionSelects.addView(viewOption);
			}
		}
		return true;
	}

	/**
	 * Scratch result of isSelectedOption, filled from the leaf up to the top level.
	 */
	private List<ProductOption> listSelectedOption;

	/**
	 * Depth-first search for the leaf whose optionCode equals orderOptionCode. On a hit, each
	 * level adds its option while returning, so the leaf comes first. Example: top A, child A1,
	 * leaf A1x with that code gives [A1x, A1, A].
	 */
	private boolean isSelectedOption(int index, ProductOption[] options, String orderOptionCode) {
		if (listSelectedOption == null)
			listSelectedOption = new ArrayList<ProductOption>();

		// Only the top-level call clears the list, so results from the nested calls are kept.
		if (index == 0)
			listSelectedOption.clear();

		if (options != null) {
			for (ProductOption option : options) {
				if (option.productOptions != null) {
					// An option with children is a branch; only options without children are
					// compared by code.
					boolean isSelectedOption = isSelectedOption(index + 1, option.productOptions, orderOptionCode);
					if (isSelectedOption) {
						listSelectedOption.add(option);
						return true;
					}
				} else {
					if (orderOptionCode.equals(option.optionCode)) {
						listSelectedOption.add(option);
						return true;
					}
				}
			}
		}
		return false;
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		mListener = listener;
	}

	/**
	 * Sets up the buttons for the given type, resets the selection and the message, and slides the
	 * sheet in.
	 */
	public void show(Type type) {

		mType = type;

		// Modify mode shows cancel and confirm; the other modes show the bag and buy-now buttons.
		if (type == Type.MODIFY_SHOPPINGBAG) {
			modifyButtonsView.setVisibility(View.VISIBLE);
			productButtonsView.setVisibility(View.GONE);
		} else {
			modifyButtonsView.setVisibility(View.GONE);
			productButtonsView.setVisibility(View.VISIBLE);
		}

		// 애니메이션을 활성화 시킨다.
		mEnableKeyboardAnimation = true;
		((MainActivity) mActivity).setMenuClickable(false);
		// The selection always restarts at level zero with an empty chain.
		mSelectedIndex = 0;
		mSelectedOptions.clear();

		// 메세지 초기화
		editMessage.setText("");

		// 데이터 변경
		boolean enableOption = false;
		// A positive order count marks an existing order line; its option path is rebuilt from
		// orderOptionCode.
		if (mProduct.orderCount > 0) {
			enableOption = true;
			mProduct.orderCount = mProduct.orderCount;
			isSelectedOption(0, mProduct.options, mProduct.orderOptionCode);
			// The search list is leaf-first, so it is added in reverse to give top-level-first
			// order. [A1x, A1, A] becomes [A, A1, A1x].
			int count = listSelectedOption.size();
			for (int i = count - 1; i >= 0; --i) {
				mSelectedOptions.add(listSelectedOption.get(i));
			}

			if (mProduct.isOptionMessage) {
				editMessage.setText(Util.replaceLineTag(mProduct.orderOptionMessage));
			}
		}

		// QUANTITY 정보 초기화
		setOrderCount(mProduct.orderCount);

		// 선택한 TITLE 값을 초기화 한다.
		int count = viewOptionSelects.getChildCount();
		for (int i = 0; i < count; ++i) {
			View child = viewOptionSelects.getChildAt(i);
			TextView tvTitle = (TextView) child.findViewById(R.id.tv_product_option_button_title);
			// With a restored path, row i shows entry size-i-1 of the leaf-first list, which is
			// the same option as mSelectedOptions entry i.
			if (enableOption && listSelectedOption.size() > 0)
				tvTitle.setText(listSelectedOption.get(listSelectedOption.size() - i - 1).title);
			else
				tvTitle.setText(mProduct.optionTitles[i]);
		}
		// The background fades in and the box slides up from one full box height below, over 300
		// ms, slowing toward the end.
		viewBackground.setVisibility(View.VISIBLE);
		viewOptionBox.setVisibility(View.VISIBLE);

		AlphaAnimation startAnimation = new AlphaAnimation(0, 1);
		startAnimation.setDuration(300);
		viewBackground.startAnimation(startAnimation);

		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);

		translateAnimation.setDuration(300);
		translateAnimation.setInterpolator(new DecelerateInterpolator(1));
		viewOptionBox.startAnimation(translateAnimation);
	}

	// ==============================================================//
	// 2. 옵션선택버튼 및 선택 화면 구성 및 관련 이벤트 처리 //
	// ==============================================================//
	public void setOptionSelectedViewState(int index, boolean activated) {
		// Marks the row and shows or hides the list overlay with it; the list shows only while a
		// row is active.
		viewOptionSelects.getChildAt(index).setSelected(activated);
		if (activated) {
			viewRootOption.setVisibility(View.VISIBLE);
		} else {
			viewRootOption.setVisibility(View.GONE);
		}
	}

	public void addOrderCount(int count) {
		setOrderCount(mCount + count);
	}

	/**
	 * Clamps the count to at least 1 and, once an option is chosen, to that leaf's limitbuy. Limit
	 * 3 with 5 asked gives 3; limit 0 gives 0, then 1.
	 */
	public void setOrderCount(int count) {
		if (count <= 0) {
			count = 1;
		} else if (mSelectedOptions != null && mSelectedOptions.size() > 0) {
			int limiCount = mSelectedOptions.get(mSelectedOptions.size() - 1).limitbuy;
			count = limiCount < count ? limiCount : count;
			if (count <= 0)
				count = 1;
		}
		mCount = count;
		tvCount.setText(String.valueOf(mCount));
	}

	/**
	 * Closes any open list, re-enables the menu, and slides the box out; the views are hidden in
	 * onAnimationEnd.
	 */
	public void finishView() {
		if (viewRootOption.getVisibility() == View.VISIBLE) {
			setOptionSelectedViewState(mSelectedIndex, false);
		}

		((MainActivity) mActivity).setMenuClickable(true);

		// 키보드가 활성화 된 상태라면, 키보드를 비활성화 한다.
		int delay = 0;
		// If the keyboard is open it is hidden first, and the close waits 600 ms.
		if (mIsOpenKeyboard) {
			mEnableKeyboardAnimation = false;
			mInputMethodManager.hideSoftInputFromWindow(editMessage.getWindowToken(), 0);
			delay = 600;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AlphaAnimation finishAnimation = new AlphaAnimation(1, 0);
				finishAnimation.setDuration(200);
				viewBackground.startAnimation(finishAnimation);

				TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);

				translateAnimation.setDuration(200);
				translateAnimation.setInterpolator(new AccelerateInterpolator(1));
				// Only this closing animation has the listener set, so onAnimationEnd hides the
				// sheet only when it closes.
				translateAnimation.setAnimationListener(ProductOptionAdapter.this);
				viewOptionBox.startAnimation(translateAnimation);
			}
		}, delay);
	}

	@Override
	public void onClick(View v) {
		if (v == viewBackground) {
			// 백그라운드를 클릭한 경우, 옵션박스를 Finish 시킨다.
			finishView();
		} else if (v == viewRootOption) {
			// Tapping the list overlay closes the open list and keeps the choices made.
			setOptionSelectedViewState(mSelectedIndex, false);
		} else if (v == tvSizeChart) {
			Intent intent = new Intent(mActivity, SizeChartActivity.class);
			intent.putExtra("sizechart", mProduct.sizeChart);
			mActivity.startActivity(intent);
		} else if (v == btnCountMinus) {
			addOrderCount(-1);
		} else if (v == btnCountPlus) {
			addOrderCount(1);
		} else if (v == btnCancel) {
			finishView();
		} else if (v == btnBuyNow) {
			// Both product buttons set the action type and reuse the confirm path. In modify mode
			// the type comes from show.
			mType = Type.BUY_NOW;
			onClick(btnConfirm);
		} else if (v == btnShoppingBag) {
			mType = Type.ADD_SHOPPINGBAG;
			onClick(btnConfirm);
		} else if (v == btnConfirm) {
			// Checks run in order: option complete, message present, sale status, then the buy
			// limit.
			if (!checkButtonState()) {
				Util.showCommonAlert(mActivity, mActivity.getString(R.string.alert_err_product_option_not_select), false, null);
			} else if (!checkMessageState()) {
				Util.showCommonAlert(mActivity, mActivity.getString(R.string.alert_err_product_option_msg_not_select), false, null);
			} else {
				// Status codes 0, 5 and 9 each show their own alert and stop; any other value
				// continues.
				int optionState = getProductOptionState();
				switch (optionState) {
				case 0:
					Util.showCommonAlert(mActivity, mActivity.getString(R.string.alert_err_product_option_msg_wait), false, null);
					return;

				case 5:
					Util.showCommonAlert(mActivity, mActivity.getString(R.string.alert_err_product_option_msg_pause), false, null);
					return;

				case 9:
					Util.showCommonAlert(mActivity, mActivity.getString(R.string.alert_err_product_option_msg_stop), false, null);
					return;
				}

				// A count set before the option was picked isn't clamped again when the option
				// changes, so the count can still exceed the limit here. Limit 2 with count 3
				// shows the over-limit alert; limit 0 with count 1 shows the zero-limit alert.
				int limitCount = getProductOptionLimit();
				if (limitCount >= 0 && limitCount < mCount) {
					if (limitCount == 0) {
						Util.showCommonAlert(mActivity, mActivity.getString(R.string.alert_err_product_option_msg_limit_zero), false, null);
						return;
					}

					String message = String.format(mActivity.getString(R.string.alert_err_product_option_msg_limit_over), limitCount);
					Util.showCommonAlert(mActivity, message, false, null);

				} else {
					// The sheet starts closing, then the action below runs 300 ms later, using the
					// selection and message still held in the fields.
					finishView();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {

							String optionCode = "";
							String optionMessage = "";
							// The chosen code is the deepest level's code; it stays empty when
							// nothing was picked.
							if (mSelectedOptions.size() > 0)
								optionCode = mSelectedOptions.get(mSelectedOptions.size() - 1).optionCode;

							if (mProduct.isOptionMessage) {
								optionMessage = editMessage.getText().toString();
							}

							switch (mType) {
							case MODIFY_SHOPPINGBAG:
							case ADD_SHOPPINGBAG:
								if (mListener != null) {
									// Arguments in order: product id, title, count, unit price,
									// the order line's existing option code, the newly chosen
									// option code, and the message.
									mListener.onButtonClickListener(mType, mProduct.productItem.id, mProduct.productItem.title, mCount, mProduct.productItem.getPrice(),
											mProduct.orderOptionCode, optionCode, optionMessage);
								}
								break;
							case BUY_NOW:
								// A product with options can't go to checkout without a chosen
								// option code.
								if (mProduct.optionTitles != null && mProduct.optionTitles.length > 0) {
									if ("".equals(optionCode))
										return;
								}

								// 구매하기 버튼을 클릭한 경우, 페이지 이동
								StringBuilder url = new StringBuilder("http://www.shop.example/");
								url.append("order/CartProcess.asp");
								url.append("?mode=").append("DO");
								url.append("&ItemSeq=").append(mProduct.productItem.id);
								// "0000" is sent only when the code is empty, which with the check
								// above means a product without option titles.
								url.append("&OptionCode=").append("".equals(optionCode) ? "0000" : optionCode);
								url.append("&OrderCount=").append(mCount);
								url.append("&AddOrderInfo=").append(Util.encodingString(optionMessage));
								url.append("&device=android");
								// Logs a checkout of unit price times count, then opens the built
								// address as a link screen.
								FacebookLogger.checkout(mActivity.getApplicationContext(), mProduct.productItem.getPrice() * mCount);
								Bundle clipBundle = new Bundle();
								clipBundle.putString("url", url.toString());
								((MainActivity) mActivity).setFragment(MenuManager.MenuType.LINK, clipBundle, false);

								break;
							}
						}
					}, 300);
				}
			}
		}
	}

	/**
	 * At level zero the row position indexes the product's top-level options; deeper levels index
	 * the children of the option chosen at the level above.
	 */
	public void setOptionSelectedButton(int position) {
		ProductOption selectedOption = null;
		if (mSelectedOptions.size() == 0 || mSelectedIndex == 0) {
			selectedOption = mProduct.options[position];
		} else {
			selectedOption = mSelectedOptions.get(mSelectedIndex - 1).productOptions[position];
		}
		setOptionSelectedView(mSelectedIndex, selectedOption);
		setOptionSelectedViewState(mSelectedIndex, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setOptionSelectedButton(position);
	}

	/**
	 * Replaces or appends the choice at the open level, then updates the titles of every row.
	 */
	public void setOptionSelectedView(int index, ProductOption option) {
		if (option != null) {
			// Re-picking a level drops every deeper choice, because they belong to the old parent.
			// [A, A1, A1x] re-picked at level 0 as B becomes [B].
			if (mSelectedOptions.size() > mSelectedIndex) {
				mSelectedOptions.set(mSelectedIndex, option);

				if (mSelectedIndex < mSelectedOptions.size() - 1) {
					while (mSelectedOptions.size() > mSelectedIndex + 1) {
						mSelectedOptions.remove(mSelectedIndex + 1);
					}
				}
			} else {
				// Appending assumes mSelectedIndex equals the current size, which the size check
				// in the row click listener enforces.
				mSelectedOptions.add(option);
			}
		}

		int count = viewOptionSelects.getChildCount();
		for (int i = 0; i < count; ++i) {
			View child = viewOptionSelects.getChildAt(i);
			TextView tvTitle = (TextView) child.findViewById(R.id.tv_product_option_button_title);
			// Rows up to the open level show their chosen option's title; deeper rows show the
			// default title again.
			if (i <= index && mSelectedOptions.size() != 0) {
				tvTitle.setText(mSelectedOptions.get(i).title);
			} else {
				tvTitle.setText(mProduct.optionTitles[i]);
			}
		}
	}

	/**
	 * Stays true through the close animation, because the background is hidden only when it ends.
	 */
	public boolean isShow() {
		return viewBackground.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Hides both views after the slide-out, so the next show starts from GONE.
		viewBackground.setVisibility(View.GONE);
		viewOptionBox.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	public enum Type {
		ADD_SHOPPINGBAG, MODIFY_SHOPPINGBAG, BUY_NOW
	}

	/**
	 * Receives the confirmed choice for the bag actions; buy-now doesn't call it.
	 */
	public interface OnButtonClickListener {
		public void onButtonClickListener(Type type, String modifyCode, String productTitle, int optionCount, int productPrice, String productCode, String optionCode,
				String optionMessage);
	}

	/**
	 * Click handler for one option row; it opens the list of options for that row's level.
	 */
	private class OnOptionClickListener implements View.OnClickListener {
		int mIndex;
		/**
		 * The tapped option row, not the sheet's root view.
		 */
		View mRootView;

		public OnOptionClickListener(int index, View rootView) {
			mIndex = index;
			mRootView = rootView;
		}

		@Override
		public void onClick(View v) {
			// 키보드가 활성화 된 상태라면, 키보드를 비활성화 한다.
			int delay = 0;
			// Waits 600 ms after hiding the keyboard, so the measured heights below come from the
			// layout without it.
			if (mIsOpenKeyboard) {
				mInputMethodManager.hideSoftInputFromWindow(editMessage.getWindowToken(), 0);
				delay = 600;
			}

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {

					// A level opens only when every level above it has a choice. With one choice,
					// rows 0 and 1 open and row 2 does nothing.
					if (mSelectedOptions.size() >= mIndex) {
						int count = viewOptionSelects.getChildCount();
						for (int i = 0; i < count; ++i) {
							View child = viewOptionSelects.getChildAt(i);

							// 선택 해제
							child.setSelected(false);
						}
						// Sums the box's bottom margin and padding, the visible button bar, the
						// message field if shown and the rows area, minus the tapped row's top.
						// The result is the list's bottom margin, so the list ends at the tapped
						// row.
						int height = 0;

						// Margin
						height += ((RelativeLayout.LayoutParams) viewOptionBox.getLayoutParams()).bottomMargin;
						// Padding
						height += viewOptionBox.getPaddingBottom();

						// Measures whichever button bar show made visible.
						View v = viewOptionBox.findViewById(R.id.view_product_option_buttons);
						if (v.getVisibility() == View.GONE) {
							v = viewOptionBox.findViewById(R.id.view_modify_option_buttons);
						}

						// Button Height
						height += v.getHeight();
						// Button Margin Top
						height += ((RelativeLayout.LayoutParams) v.getLayoutParams()).topMargin;

						if (editMessage.getVisibility() == View.VISIBLE) {
							// Message Height
							height += editMessage.getHeight();
							// Message Margin Top
							height += ((RelativeLayout.LayoutParams) editMessage.getLayoutParams()).topMargin;
						}

						// Inner Selects Height
						height += viewOptionSelects.getHeight();
						// Option Button Top
						height -= mRootView.getTop();

						// 리스트뷰의 마진을 설정해준다.
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listviewOption.getLayoutParams();
						// Only the bottom margin changes; the other margins are kept.
						params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, height);
						listviewOption.setLayoutParams(params);

						ProductOption[] productOptions = null;

						// Level zero lists the product's top-level options; level n lists the
						// children of the choice at level n-1.
						if (mSelectedOptions.size() == 0 || mIndex == 0) {
							productOptions = mProduct.options;
						} else {
							productOptions = mSelectedOptions.get(mIndex - 1).productOptions;
						}
						// A single list adapter is made once and gets new items on each later
						// open.
						if (mOptionSelectorAdapter == null) {
							mOptionSelectorAdapter = new OptionSelectorAdapter(mActivity, productOptions);
							listviewOption.setAdapter(mOptionSelectorAdapter);
						} else {
							mOptionSelectorAdapter.setItems(productOptions);
						}
						// Records the open level before showing it, so list picks and overlay taps
						// act on this row.
						mSelectedIndex = mIndex;
						setOptionSelectedViewState(mSelectedIndex, true);
					}
				}
			}, delay);
		}
	}
}
