/*
 * Runs a login screen that signs in either a member with ID and password or a guest with order
 * number and name, depending on the login type passed in the arguments. onCreateView reads the
 * type and an optional redirect link, wires every listener to this object, and calls
 * setDefaultUISetting, which sets visibility per type and then setSelectedInputType to switch
 * hints and input modes. The login button checks both fields, starts a loading animation and
 * starts a LoginLoader or GuestLoader with this fragment as callback. OnLoadFinishListener then
 * reports errors or follows the redirect link, or marks the previous page's bundle and goes back.
 * mIsMemberType is the shared state that picks the loader, the alerts and the hints.
 */
package com.norvatia.shop29cm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.norvatia.shop29cm.data.Link;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.GuestLoader;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.HttpLoader.APIStatus;
import com.norvatia.shop29cm.net.HttpLoader.LoadFinishListener;
import com.norvatia.shop29cm.net.HttpLoader.ResultType;
import com.norvatia.shop29cm.net.LoginLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.MenuManager.FragmentPage;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

public class LoginFragment  extends BaseFragment  implements OnClickListener, LoadFinishListener,OnFocusChangeListener, OnEditorActionListener{
	/**
	 * Argument keys read in onCreateView; getArguments must not be null there or the fragment
	 * throws.
	 */
	public static final String BUNDLE_LOGIN_TYPE="login_type";
	public static final String BUNDLE_REDIRECT_LINK="redirect_link";
	
	/**
	 * Set to true in the current page's bundle after a successful login, just before going back.
	 */
	public static final String BUNDLE_RESULT_LOGIN = "is_login";
	
	/**
	 * Values for BUNDLE_LOGIN_TYPE handled by the switch in setDefaultUISetting; any other value
	 * matches no case, so the bottom bar stays hidden from the layout listener and mIsMemberType
	 * keeps its default false, giving guest mode.
	 */
	public static final int TYPE_ONLY_MEMBER_LOGIN = 0;
	public static final int TYPE_ONLY_NO_MEMBER_LOGIN = 1;
	public static final int TYPE_SELECT_TYPE_LOGIN = 2;
	public static final int TYPE_BUY_LOGIN = 3;
	
	
	/**
	 * Kept beyond setup because onClick checks it for TYPE_BUY_LOGIN.
	 */
	private int mType;
	private Link mRedirectLink;
	private ImageButton btnBack;
	private ImageButton btnMenu;
	private TextView tvTitle;
	private ImageButton btnIdCancel;
	private ImageButton btnPwCancel;
	private EditText editId;
	private EditText editPw;
	private ImageButton btnLoginOk;
	private TextView tvForgotInfo;
	private TextView tvGoSignUp;
	private InputMethodManager mInputMethodManager;
	/**
	 * True means member ID/password mode, false means guest order number/name mode.
	 */
	private boolean mIsMemberType;
	
	private View viewBottomButtons;
	private TextView tvSlectTypeMemberLogin;
	private TextView tvSlectTypeNoMemberLogin;
	private ImageView imgContentsLoading;
	
	/**
	 * Matched in onActivityResult to recognise the return from the guest purchase guide.
	 */
	private final int REQUEST_CODE_NO_MEMBER_GUID = 1002;
	
	/**
	 * Gates the layout listener; only the select and buy types set it to true.
	 */
	private boolean isShowBottomView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login, container, false);
		
		mType=getArguments().getInt(BUNDLE_LOGIN_TYPE);
		mRedirectLink=getArguments().getParcelable(BUNDLE_REDIRECT_LINK);
		
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		
		new CommonHeader((RelativeLayout) rootView.findViewById(R.id.view_common_title));
		btnBack = (ImageButton)rootView.findViewById(R.id.btn_back);
		btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);
		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		
		imgContentsLoading = (ImageView) rootView.findViewById(R.id.img_sb_loading);
		imgContentsLoading.setVisibility(View.GONE);
		
		editId = (EditText) rootView.findViewById(R.id.edit_login_id);
		editPw =(EditText) rootView.findViewById(R.id.edit_login_password);
		btnIdCancel = (ImageButton) rootView.findViewById(R.id.btn_edit_id_cancel);
		btnPwCancel = (ImageButton) rootView.findViewById(R.id.btn_edit_password_cancel);
		
		btnLoginOk = (ImageButton) rootView.findViewById(R.id.btn_login_ok);
		tvForgotInfo = (TextView) rootView.findViewById(R.id.tv_login_forgot_info);
		tvGoSignUp=(TextView) rootView.findViewById(R.id.tv_login_go_signup);
		
		
		viewBottomButtons = rootView.findViewById(R.id.view_login_bottom_buttons);
		tvSlectTypeMemberLogin =  (TextView) rootView.findViewById(R.id.tv_login_select_memeber);
		tvSlectTypeNoMemberLogin =  (TextView) rootView.findViewById(R.id.tv_login_select_no_memeber);
		
		btnBack.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		btnIdCancel.setOnClickListener(this);
		btnPwCancel.setOnClickListener(this);
		
		btnLoginOk.setOnClickListener(this);
		tvForgotInfo.setOnClickListener(this);
		tvGoSignUp.setOnClickListener(this);
		
		tvSlectTypeMemberLogin.setOnClickListener(this);
		tvSlectTypeNoMemberLogin.setOnClickListener(this);
		
		editId.setOnFocusChangeListener(this);
		editPw.setOnFocusChangeListener(this);
		
		editPw.setOnEditorActionListener(this);
		
		// Must run after all findViewById calls above, since it touches those views.
		setDefaultUISetting();
		
		rootView.getViewTreeObserver().addOnGlobalLayoutListener ( onGlobalLayoutListener );
		
		tvTitle.setText(R.string.tv_login_title);
		
		// An already logged-in user with a redirect link is sent straight to it; the view is still
		// returned.
		if(isLogin() && mRedirectLink!=null){
			mRedirectLink.showLink((MainActivity)getActivity());
		}
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		// getView can be null here, so removal is skipped rather than throwing.
		if(getView()!=null){
			getView().getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
		}
		super.onDestroyView();
	}
	
	private OnGlobalLayoutListener onGlobalLayoutListener = new OnGlobalLayoutListener() { 
	     public void onGlobalLayout() { 
	        
	    	 // The listener is removed in onDestroyView, so it runs only while the view exists. Any
	    	 // exception is still swallowed here.
	    	 try{
	    		 if(isShowBottomView){
	    			// Available height is screen minus status bar, e.g. 1920 - 60 = 1860; a view
	    			// height of 1100 (keyboard open) is smaller, so the bottom bar is hidden and
	    			// the menu disabled, while 1860 shows both again.
	    			float screenHeight = Util.getScreenHeight(getActivity())-Util.getStatusBarHeight(getActivity());
	    			float currentHeight = getView().getHeight();
	    			
	    			if(screenHeight >   currentHeight){
	    				((MainActivity)getActivity()).setMenuClickable(false);
	    				viewBottomButtons.setVisibility(View.INVISIBLE);
	    			}else{
	    				((MainActivity)getActivity()).setMenuClickable(true);
	    				viewBottomButtons.setVisibility(View.VISIBLE);
	    			}
	    		 }
	    	}catch (Exception e) {
	    	}
	     } 
	}; 
	
	
	/**
	 * Applies the login type to the bottom bar and selector buttons, sets fonts, IME actions and
	 * clear-button watchers, then resets the fields for the chosen mode.
	 */
	public void setDefaultUISetting(){
		switch (mType) {
		case TYPE_ONLY_MEMBER_LOGIN:
			isShowBottomView=false;
			viewBottomButtons.setVisibility(View.GONE);
			tvSlectTypeMemberLogin.setVisibility(View.GONE);
			tvSlectTypeNoMemberLogin.setVisibility(View.GONE);
			mIsMemberType=true;
			break;
			
		case TYPE_ONLY_NO_MEMBER_LOGIN:
			isShowBottomView=false;
			viewBottomButtons.setVisibility(View.GONE);
			tvSlectTypeMemberLogin.setVisibility(View.GONE);
			tvSlectTypeNoMemberLogin.setVisibility(View.GONE);
			mIsMemberType=false;
			break;
			
		case TYPE_SELECT_TYPE_LOGIN:
			isShowBottomView=true;
			viewBottomButtons.setVisibility(View.VISIBLE);
			tvSlectTypeMemberLogin.setVisibility(View.VISIBLE);
			tvSlectTypeNoMemberLogin.setVisibility(View.VISIBLE);
			mIsMemberType=true;
			break;

		// Buy type shows only the guest selector, relabelled for purchase; tapping it opens a
		// guide activity instead of switching modes.
		case TYPE_BUY_LOGIN:
			isShowBottomView=true;
			viewBottomButtons.setVisibility(View.VISIBLE);
			((TextView) tvSlectTypeNoMemberLogin).setText(getString(R.string.tv_no_memeber_buy));
			
			tvSlectTypeMemberLogin.setVisibility(View.GONE);
			tvSlectTypeNoMemberLogin.setVisibility(View.VISIBLE);
			mIsMemberType=true;
			break;
		}

		AssetTypeface typeface = AssetTypeface.getInit();
		Typeface typefaceMedium = typeface.getTypeface(getActivity(),"fonts/Campton_Medium.otf");
		tvTitle.setTypeface(typefaceMedium);
		editId.setTypeface(typefaceMedium);
		editPw.setTypeface(typefaceMedium);
		tvForgotInfo.setTypeface(typefaceMedium);
		
		
		// NEXT moves focus from ID to password; DONE on the password field is caught by
		// onEditorAction.
		editId.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		editPw.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		// Each watcher toggles the clear button of its own field.
		editId.addTextChangedListener(new CustomTextWatcher(btnIdCancel));
		editPw.addTextChangedListener(new CustomTextWatcher(btnPwCancel));
		
		// Wraps the text in an underline tag so it reads as a link.
		tvForgotInfo.setText(Html.fromHtml("<u>"+getString(R.string.tv_forgot_id_pw)+"</u>"));
		
		setSelectedInputType(mIsMemberType);
	}
	
	/**
	 * Clears both fields on every switch so text typed in one mode is not carried into the other.
	 * In guest mode the password field holds the name, so masking is removed, and the ID field
	 * becomes numeric for the order number.
	 */
	public void setSelectedInputType(boolean isMemberType){
		mIsMemberType=isMemberType;
		editId.setText("");
		editPw.setText("");
		
		if(mIsMemberType){
			editId.setHint(getString(R.string.hint_tv_id));
			editPw.setHint(getString(R.string.hint_tv_password));
			editId.setInputType(InputType.TYPE_CLASS_TEXT);
			editPw.setTransformationMethod(PasswordTransformationMethod.getInstance());
			tvSlectTypeMemberLogin.setSelected(true);
			tvSlectTypeNoMemberLogin.setSelected(false);
		}else{
			editId.setHint(getString(R.string.hint_tv_ordernum));
			editPw.setHint(getString(R.string.hint_tv_name));
			editId.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			editPw.setTransformationMethod(null);
			tvSlectTypeMemberLogin.setSelected(false);
			tvSlectTypeNoMemberLogin.setSelected(true);
		}
	}	

	
	@Override
	public void onClick(View v) {
		// Views are matched by identity, so each clickable view must be one of the fields held
		// here.
		if (btnBack == v) {
			((MainActivity)getActivity()).onBackPressed();
		}else if (btnMenu == v){ 
			((MainActivity)getActivity()).changeMenuState();
		}else if (v == btnIdCancel){ 
			editId.setText("");
		}else if ( v== btnPwCancel){
			editPw.setText("");
		}else if (v==btnLoginOk){
			//input check
			if(editId.getText()==null || "".equals(editId.getText().toString())){
				editId.requestFocus();
				mInputMethodManager.showSoftInput(editId, InputMethodManager.SHOW_IMPLICIT);
				
				// The alert wording follows the current mode, since the same field means ID or
				// order number.
				if(mIsMemberType){
					Util.showCommonAlert(getActivity(), getString(R.string.error_id_no_data), false, null);
				}else{
					Util.showCommonAlert(getActivity(), getString(R.string.error_order_id_no_data), false, null);
				}
			}else if(editPw.getText()==null || "".equals(editPw.getText().toString())){
				editPw.requestFocus();
				mInputMethodManager.showSoftInput(editPw, InputMethodManager.SHOW_IMPLICIT);
				
				if(mIsMemberType){
					Util.showCommonAlert(getActivity(), getString(R.string.error_pw_no_data), false, null);
				}else{
					Util.showCommonAlert(getActivity(), getString(R.string.error_order_name_no_data), false, null);
				}
			}else{
				// Hides the keyboard for both fields before the request starts.
				mInputMethodManager.hideSoftInputFromWindow(editId.getWindowToken(), 0);
				mInputMethodManager.hideSoftInputFromWindow(editPw.getWindowToken(), 0);
				
				// The background must be an AnimationDrawable; it is stopped again in
				// OnLoadFinishListener.
				imgContentsLoading.setVisibility(View.VISIBLE);
				((AnimationDrawable)imgContentsLoading.getBackground()).start();
				
				if(mIsMemberType){
					LoginLoader loader = new LoginLoader(getActivity(), editId.getText().toString(), editPw.getText().toString(), this);
					loader.start();
				}else{
					GuestLoader loader = new GuestLoader(getActivity(), editId.getText().toString(), editPw.getText().toString(), this);
					loader.start();
				}
			}
		}else if (v ==tvForgotInfo){
			// Opens the LINK menu page with its target passed under the "url" key.
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://www.shopmall.example/login/forget.asp?device=android");
			((MainActivity)getActivity()).setFragment(MenuManager.MenuType.LINK, bundle, false);
		}else if (v ==tvGoSignUp){
			((MainActivity)getActivity()).setFragment(MenuManager.MenuType.SIGN_UP, new Bundle(), false);
		}else if  ( v==tvSlectTypeMemberLogin){
			setSelectedInputType(true);
		}else if (v==tvSlectTypeNoMemberLogin){
			// In buy mode the guest button leads to the guide activity, whose result is handled in
			// onActivityResult.
			if(mType==TYPE_BUY_LOGIN){
				startActivityForResult(new Intent(getActivity(), NoMemberBuyGuidActivity.class), REQUEST_CODE_NO_MEMBER_GUID);
			}else{
				setSelectedInputType(false);
			}
			
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from the guide closes this screen by going back; any other result leaves it
		// open.
		if(requestCode==REQUEST_CODE_NO_MEMBER_GUID){
			if(resultCode==Activity.RESULT_OK){
				((MainActivity)getActivity()).onBackPressed();
			}
		}
	}
	
	/**
	 * The loader reports here and the UI work is posted with runOnUiThread; if the fragment is
	 * detached, getActivity is null and the result is dropped. Exceptions are swallowed.
	 */
	@Override
	public void OnLoadFinishListener(final HttpLoader httpLoader,final APIStatus apiStatus, final boolean parseResult) {
		try{
			if(getActivity()!=null){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imgContentsLoading.setVisibility(View.GONE);
						((AnimationDrawable)imgContentsLoading.getBackground()).stop();
						
						// Checks run in order: a parse failure gives a generic server error, a
						// non-OK status shows the server's message, and only then is success
						// handled.
						if(parseResult==false){
							Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
						}else{
							if(apiStatus.resultType != ResultType.OK){
								Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
							}else{
								// Only results from the two login loaders lead to navigation;
								// other loader types are ignored.
								if(httpLoader instanceof LoginLoader || 
										httpLoader instanceof GuestLoader){
									
									// Only a member login carries a cart count to show in the
									// bottom bar.
									if(httpLoader instanceof LoginLoader){
										LoginLoader loader = (LoginLoader) httpLoader;
										((MainActivity)getActivity()).setBottomCartCount(loader.cartCount);
									}
									
									if(apiStatus.getResultType()==ResultType.OK){
										// The redirect link takes over when present and showLink
										// returns true; otherwise the screen falls back to normal
										// navigation.
										if(mRedirectLink==null || !mRedirectLink.showLink((MainActivity)getActivity())){
											MenuManager menuManager = MenuManager.getInstance();
											FragmentPage fragmentPage = menuManager.getCurrentPage();
											// With a current page, its bundle gets the login flag
											// before going back; without one, the app goes home.
											if(fragmentPage!=null){
												Bundle  bundle = fragmentPage.bundle;
												bundle.putBoolean(BUNDLE_RESULT_LOGIN, true);
												((MainActivity)getActivity()).onBackPressed();
											}else{
												((MainActivity)getActivity()).goHome();
											}
										}
									}else{
										Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
									}
								}
							}
						}
					}
				});
			}
		}catch (Exception e) {
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On gaining focus the field's clear button appears only if it already has text; on losing
		// focus it is always hidden.
		View viewCancel = null;
		if(editId==v){
			viewCancel=btnIdCancel;
		}else if (editPw==v){
			viewCancel = btnPwCancel;
		}
		
		if(hasFocus){
			String text =  ((EditText)v).getText().toString();
			if(text!=null && text.length()>0){
				viewCancel.setVisibility(View.VISIBLE);
			}
		}else{
			viewCancel.setVisibility(View.GONE);
		}
	}

	/**
	 * DONE runs the same path as tapping the login button, including input checks; other actions
	 * are left to the system by returning false.
	 */
	@Override
	public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
		boolean result= false;
		// password input only
		if(actionId==EditorInfo.IME_ACTION_DONE){
			btnLoginOk.performClick();
			result=true;
		}
		return result;
	}
	
	/**
	 * Shows its clear button while the field has text and hides it when empty, e.g. deleting the
	 * last character gives length 0 and hides the button.
	 */
	private class CustomTextWatcher implements TextWatcher{
		View mView;
		public CustomTextWatcher(View view) {
			mView=view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			if(s.length()>0){
				mView.setVisibility(View.VISIBLE);
			}else{
				mView.setVisibility(View.GONE);
			}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	
	/**
	 * When the screen is shown again and the user is already logged in, it closes itself by going
	 * back.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden==false && isLogin()) {
			((MainActivity)getActivity()).onBackPressed();
		}
	}
	
	/**
	 * Login state comes from the stored MemberCookie setting; any value other than an empty string
	 * counts as logged in.
	 */
	public boolean isLogin(){
		return !"".equals(UserSetting.getUserSetting(getActivity(), "MemberCookie"));
	}
}
