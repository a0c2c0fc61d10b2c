/*
 * Shows a sign-up form with six text fields, marketing opt-in toggles and three required consent
 * toggles, checks the input locally and sends it to the server through a SignupLoader.
 * onCreateView binds the views and attaches the shared click handler, per-field text watchers that
 * show each clear button while the field has text, and focus listeners that update title
 * highlights, inline messages and phone formatting. Pressing the OK button runs an ordered chain
 * of checks. After the user confirms an alert, startSignup shows a loading animation and starts
 * the request with this fragment as its listener. OnLoadFinishListener hides the animation on the
 * UI thread and reports the outcome; on success the fragment either follows the redirect link from
 * its arguments or closes, and onHiddenChanged finishes that close once the fragment is shown
 * again.
 */
package com.norvatia.shop29cm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igaworks.adbrix.IgawAdbrix;
import com.norvatia.shop29cm.data.Link;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.SignupLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignupFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener{
	/**
	 * Argument key for a Parcelable Link. onCreateView reads it through getArguments(), so the
	 * fragment must be given an arguments Bundle, though the link itself may be absent.
	 */
	public static final String BUNDLE_REDIRECT_LINK = "redirect_link";
	private ImageButton btnBack;
	private ImageButton btnMenu;
	/**
	 * Hidden view that takes focus when the email keyboard's Done action fires, so the email field
	 * loses focus and its focus listener runs.
	 */
	private View viewFocus;
	private TextView tvTitle;
	/**
	 * Loading indicator whose background must be an AnimationDrawable, because startSignup and
	 * OnLoadFinishListener cast it to start and stop the animation.
	 */
	private ImageView imgContentsLoading;
	
	private ImageButton btnSignupOK;
	/**
	 * Field titles. Their selected state also serves as a flag meaning the field held text at its
	 * last focus change, and other checks, such as password against ID, read that flag.
	 */
	private TextView tvTitleId;
	private TextView tvTitleName;
	private TextView tvTitlePassword;
	private TextView tvTitleConfirmPassword;
	private TextView tvTitlePhone;
	private TextView tvTitleEmail;
	
	private EditText editId;
	private EditText editName;
	private EditText editPassword;
	private EditText editConfirmPassword;
	private EditText editPhone;
	private EditText editEmail;
	
	private ImageButton btnCancelId;
	private ImageButton btnCancelName;
	private ImageButton btnCancelPassword;
	private ImageButton btnCancelConfirmPassword;
	private ImageButton btnCancelPhone;
	private ImageButton btnCancelEmail;
	
	/**
	 * Inline messages, hidden at start and shown by the focus listener. The confirm-password
	 * view's text from the layout is also reused as the alert text when the passwords differ on
	 * submit.
	 */
	private TextView tvErrorId;
	private TextView tvErrorPassword;
	private TextView tvErrorConfirmPassword;
	private TextView tvErrorPhone;
	
	/**
	 * Marketing opt-in toggles. Tapping flips their selected state, which startSignup passes to
	 * the loader as booleans.
	 */
	private TextView tvCheckPush;
	private TextView tvCheckEmail;
	private TextView tvCheckSms;
	
	/**
	 * Required consent toggles; submission is refused until all three are selected. The two show
	 * views open the terms and privacy screens.
	 */
	private TextView tvCheckAge;
	private TextView tvCheckUseAgree;
	private TextView tvCheckPrivateAgree;
	private TextView tvShowUseAgree;
	private TextView tvShowPrivateAgree;
	
	/**
	 * Set from the arguments; after a successful signup this link is shown instead of simply
	 * closing the fragment.
	 */
	private Link mRedirectLink;
	/**
	 * Set when the redirect link was shown after signup, so the next time this fragment becomes
	 * visible it closes itself.
	 */
	private boolean mIsClose = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_signup, container, false);
		// The header helper is built over the shared title bar and the instance is not kept.
		new CommonHeader((RelativeLayout) rootView.findViewById(R.id.view_common_title));
		
		btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
		btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);
		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		viewFocus = rootView.findViewById(R.id.view_focus_hidden);
		imgContentsLoading = (ImageView) rootView.findViewById(R.id.img_sb_loading);
		imgContentsLoading.setVisibility(ImageView.GONE);
		
		btnSignupOK = (ImageButton) rootView.findViewById(R.id.btn_signup_ok);
		
		tvTitleId = (TextView) rootView.findViewById(R.id.tv_title_id);
		tvTitleName = (TextView) rootView.findViewById(R.id.tv_title_name);
		tvTitlePassword = (TextView) rootView.findViewById(R.id.tv_title_pw);
		tvTitleConfirmPassword = (TextView) rootView.findViewById(R.id.tv_title_confirm_pw);
		tvTitlePhone = (TextView) rootView.findViewById(R.id.tv_title_phone);
		tvTitleEmail = (TextView) rootView.findViewById(R.id.tv_title_email);
		
		editId = (EditText) rootView.findViewById(R.id.edit_id);
		editName = (EditText) rootView.findViewById(R.id.edit_name);
		editPassword = (EditText) rootView.findViewById(R.id.edit_pw);
		editConfirmPassword = (EditText) rootView.findViewById(R.id.edit_confirm_pw);
		editPhone = (EditText) rootView.findViewById(R.id.edit_phone);
		editEmail = (EditText) rootView.findViewById(R.id.edit_email);
		
		btnCancelId = (ImageButton) rootView.findViewById(R.id.btn_edit_id_cancel);
		btnCancelName = (ImageButton) rootView.findViewById(R.id.btn_edit_name_cancel);
		btnCancelPassword = (ImageButton) rootView.findViewById(R.id.btn_edit_pw_cancel);
		btnCancelConfirmPassword = (ImageButton) rootView.findViewById(R.id.btn_edit_confirm_pw_cancel);
		btnCancelPhone = (ImageButton) rootView.findViewById(R.id.btn_edit_phone_cancel);
		btnCancelEmail = (ImageButton) rootView.findViewById(R.id.btn_edit_email_cancel);
		
		tvErrorId = (TextView) rootView.findViewById(R.id.tv_input_id_message);
		tvErrorPassword = (TextView) rootView.findViewById(R.id.tv_input_pw_message);
		tvErrorConfirmPassword = (TextView) rootView.findViewById(R.id.tv_input_confirm_pw_message);
		tvErrorPhone = (TextView) rootView.findViewById(R.id.tv_input_phone_message);
		
		tvCheckPush = (TextView) rootView.findViewById(R.id.tv_check_push);
		tvCheckEmail = (TextView) rootView.findViewById(R.id.tv_check_email);
		tvCheckSms = (TextView) rootView.findViewById(R.id.tv_check_sms);
		tvCheckAge = (TextView) rootView.findViewById(R.id.tv_check_age);
		tvCheckUseAgree = (TextView) rootView.findViewById(R.id.tv_check_use_agree);
		tvCheckPrivateAgree = (TextView) rootView.findViewById(R.id.tv_check_private_agree);
		tvShowUseAgree = (TextView) rootView.findViewById(R.id.tv_show_use_agree);
		tvShowPrivateAgree = (TextView) rootView.findViewById(R.id.tv_show_private_agree);
		
		btnBack.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		
		btnSignupOK.setOnClickListener(this);
		btnCancelId.setOnClickListener(this);
		btnCancelName.setOnClickListener(this);
		btnCancelPassword.setOnClickListener(this);
		btnCancelConfirmPassword.setOnClickListener(this);
		btnCancelPhone.setOnClickListener(this);
		btnCancelEmail.setOnClickListener(this);
		
		tvCheckPush.setOnClickListener(this);
		tvCheckEmail.setOnClickListener(this);
		tvCheckSms.setOnClickListener(this);
		tvCheckAge.setOnClickListener(this);
		tvCheckUseAgree.setOnClickListener(this);
		tvCheckPrivateAgree.setOnClickListener(this);
		tvShowUseAgree.setOnClickListener(this);
		tvShowPrivateAgree.setOnClickListener(this);
		
		tvTitle.setText(R.string.tv_signup);
		
		// One asset font is loaded once and applied to the title, the field labels and the inputs.
		Typeface typeFace = AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Medium.otf");
		tvTitle.setTypeface(typeFace);
		
		tvTitleId.setTypeface(typeFace);
		tvTitleName.setTypeface(typeFace);
		tvTitlePassword.setTypeface(typeFace);
		tvTitleConfirmPassword.setTypeface(typeFace);
		tvTitlePhone.setTypeface(typeFace);
		tvTitleEmail.setTypeface(typeFace);
		
		editId.setTypeface(typeFace);
		editName.setTypeface(typeFace);
		editPassword.setTypeface(typeFace);
		editConfirmPassword.setTypeface(typeFace);
		editPhone.setTypeface(typeFace);
		editEmail.setTypeface(typeFace);

		// Each watcher is paired with its own field's clear button, so typing in one field only
		// toggles that field's button.
		editId.addTextChangedListener(new ChangeTextWatcher(editId, btnCancelId));
		editName.addTextChangedListener(new ChangeTextWatcher(editName, btnCancelName));
		editPassword.addTextChangedListener(new ChangeTextWatcher(editPassword, btnCancelPassword));
		editConfirmPassword.addTextChangedListener(new ChangeTextWatcher(editConfirmPassword, btnCancelConfirmPassword));
		editPhone.addTextChangedListener(new ChangeTextWatcher(editPhone, btnCancelPhone));
		editEmail.addTextChangedListener(new ChangeTextWatcher(editEmail, btnCancelEmail));
		
		// Each field gets a fresh listener, which tells fields apart by comparing the view it
		// receives against the stored fields.
		editId.setOnFocusChangeListener(new OnChangeEditTextFocus());
		editName.setOnFocusChangeListener(new OnChangeEditTextFocus());
		editPassword.setOnFocusChangeListener(new OnChangeEditTextFocus());
		editConfirmPassword.setOnFocusChangeListener(new OnChangeEditTextFocus());
		editPhone.setOnFocusChangeListener(new OnChangeEditTextFocus());
		editEmail.setOnFocusChangeListener(new OnChangeEditTextFocus());
		
		// Clear buttons and inline messages start hidden; the watchers and the focus listener
		// reveal them as the user types or leaves a field.
		btnCancelId.setVisibility(ImageButton.GONE);
		btnCancelName.setVisibility(ImageButton.GONE);
		btnCancelPassword.setVisibility(ImageButton.GONE);
		btnCancelConfirmPassword.setVisibility(ImageButton.GONE);
		btnCancelPhone.setVisibility(ImageButton.GONE);
		btnCancelEmail.setVisibility(ImageButton.GONE);
		
		tvErrorId.setVisibility(ImageButton.GONE);
		tvErrorPassword.setVisibility(ImageButton.GONE);
		tvErrorConfirmPassword.setVisibility(ImageButton.GONE);
		tvErrorPhone.setVisibility(ImageButton.GONE);
		
		// Only the email field, the last input, handles the keyboard Done action.
		editEmail.setOnEditorActionListener(onEditorActionListener);
        
        // ID and both password fields accept only letters and digits, whether typed or pasted.
        // setFilters replaces any filters already on these views.
        editId.setFilters(new InputFilter[] {filterAlphaNum});
        editPassword.setFilters(new InputFilter[] {filterAlphaNum});
        editConfirmPassword.setFilters(new InputFilter[] {filterAlphaNum});
        
        // getParcelable returns null when the key is missing, which leaves no redirect.
        mRedirectLink = getArguments().getParcelable(BUNDLE_REDIRECT_LINK);
        
		return rootView;
	}

	// Rejects any input that is not ASCII letters or digits
	protected InputFilter filterAlphaNum = new InputFilter() {

        // The whole inserted text is tested, not just the start..end range: pasting "ab1" is kept,
        // while "ab-1" is dropped entirely. An empty source, as on deletion, fails the + pattern
        // and returns "", which still lets the deletion through.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        	Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
            if (!ps.matcher(source).matches()) {
                return "";
            }
            return source;
        }
    };

    /**
     * On Done, focus moves from the edited field to the hidden focus view, which triggers the
     * field's focus-loss handling, and the keyboard is closed. Returning false lets the default
     * handling run as well.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
               switch(actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    	v.clearFocus();
                    	viewFocus.requestFocus();
                    	hideSoftKeyboard();
                	break;
               }
               return false;
          }
    };
    
    public boolean checkEmail(String email){
      //e메일 체크
      String regex = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";
      Pattern p = Pattern.compile(regex);
      Matcher m = p.matcher(email);
      return m.matches();
    }

    /**
     * Allows letters, digits and characters in the range ㄱ to 힣. Because of the *, an empty string
     * also matches, so the caller checks emptiness and length first.
     */
    public boolean checkName(String name){
    	String regex = "^[ㄱ-힣a-zA-Z0-9]*$";
      Pattern p = Pattern.compile(regex);
      Matcher m = p.matcher(name);
      return m.matches();
    }

    /**
     * Requires 5 to 12 letters or digits: "abcd" fails and "abcd1" passes.
     */
    public boolean checkID(String id){
    	String regex = "^[a-zA-Z0-9]{5,12}$";
      Pattern p = Pattern.compile(regex);
      Matcher m = p.matcher(id);
      return m.matches();
    }
    
    /**
     * Uses the window token of the view that currently holds focus; the Done handler calls this
     * right after moving focus to the hidden view.
     */
    private void hideSoftKeyboard() {
    	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }
    
	/**
	 * Returns the field's text, or "" if reading it throws, so the validators always get a
	 * non-null string.
	 */
	public String getEditText(EditText editor){
		String result = "";
		try{
			result = editor.getText().toString();
		}catch(Exception e){
		}
		return result;
	}
	
	/**
	 * Shows and starts the loading animation, then hands the raw field values and the three opt-in
	 * flags to the loader. The phone is sent as it stands in the field, so after formatting it
	 * contains dashes. The result comes back through OnLoadFinishListener.
	 */
	public void startSignup(){
		imgContentsLoading.setVisibility(ImageView.VISIBLE);
 		AnimationDrawable anim = (AnimationDrawable) imgContentsLoading.getBackground();
		anim.start();
		SignupLoader signupLoader = new SignupLoader(
				getActivity(), 
				getEditText(editId), 
				getEditText(editPassword), 
				getEditText(editName), 
				getEditText(editEmail), 
				getEditText(editPhone), 
				tvCheckEmail.isSelected(), 
				tvCheckPush.isSelected(), 
				tvCheckSms.isSelected(), this);
		signupLoader.start();
	}
	
	@Override
	public void onClick(View v) {
		// The clicked view is compared by identity against each stored view.
		if(btnBack == v){
			((MainActivity)getActivity()).onBackPressed();
		}else if(btnMenu == v){
			((MainActivity)getActivity()).changeMenuState();
		}else if(btnSignupOK == v){
			// Validate fields in order and show only the first error
			String tempPhoneNumber = getEditText(editPhone).replace("-","");
			if("".equals(getEditText(editId))){
				Util.showCommonAlert(getActivity(), getString(R.string.error_id_no_data), false, null);
			}else if(!checkID(getEditText(editId))){
				Util.showCommonAlert(getActivity(), getString(R.string.tv_id_message_error_form), false, null);
			}else if(getEditText(editId).length() < 4){
				Util.showCommonAlert(getActivity(), getString(R.string.tv_id_message_error_length), false, null);
			}else if("".equals(getEditText(editName))){
				Util.showCommonAlert(getActivity(), getString(R.string.error_name_no_data), false, null);
			}else if(getEditText(editName).length() < 2){
				Util.showCommonAlert(getActivity(), getString(R.string.tv_name_message_error_length), false, null);
			}else if(!checkName(getEditText(editName))){
				Util.showCommonAlert(getActivity(), getString(R.string.tv_name_message_error_form), false, null);
			}else if("".equals(getEditText(editPassword))){
				Util.showCommonAlert(getActivity(), getString(R.string.error_pw_no_data), false, null);
			}else if(getEditText(editPassword).length() < 8 || getEditText(editPassword).length() > 20){
				Util.showCommonAlert(getActivity(), getString(R.string.tv_pw_message_error_length), false, null);
			}else if(getEditText(editId).equals(getEditText(editPassword))){
				Util.showCommonAlert(getActivity(), getString(R.string.tv_pw_message_error_id), false, null);
			}else if("".equals(getEditText(editConfirmPassword))){
				Util.showCommonAlert(getActivity(), getString(R.string.error_pw_confirm_no_data), false, null);
			}else if(!getEditText(editPassword).equals(getEditText(editConfirmPassword))){
				// On a mismatch, the inline confirm-password message is reused as the alert text.
				Util.showCommonAlert(getActivity(), tvErrorConfirmPassword.getText().toString(), false, null);
			}else if("".equals(getEditText(editPhone))){
				Util.showCommonAlert(getActivity(), getString(R.string.error_phone_no_data), false, null);
			}else if(tempPhoneNumber.length()<10||tempPhoneNumber.length()>12){
				Util.showCommonAlert(getActivity(), getString(R.string.tv_phone_message_error_form), false, null);
			}else if("".equals(getEditText(editEmail))){
				Util.showCommonAlert(getActivity(), getString(R.string.error_email_no_data), false, null);
			}else if(!checkEmail(getEditText(editEmail))){
				Util.showCommonAlert(getActivity(), getString(R.string.error_email_form), false, null);
			}else if(!tvCheckAge.isSelected()){
				Util.showCommonAlert(getActivity(), getString(R.string.error_check_age), false, null);
			}else if(!tvCheckUseAgree.isSelected()){
				Util.showCommonAlert(getActivity(), getString(R.string.error_check_use), false, null);
			}else if(!tvCheckPrivateAgree.isSelected()){
				Util.showCommonAlert(getActivity(), getString(R.string.error_check_private), false, null);
			}else{
				// All checks passed; the request starts only when the user taps the confirmation
				// alert's button.
				Util.showCommonAlert(getActivity(), getString(R.string.common_alert_signup_text), true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startSignup();
					}
				});
			}
		}else if(btnCancelId == v){
			// Clearing also resets the title flag directly, so checks that read it see the field
			// as empty, and the text watcher hides the clear button as the text empties.
			editId.setText("");
			editId.requestFocus();
			tvTitleId.setSelected(false);
		}else if(btnCancelName == v){
			editName.setText("");
			editName.requestFocus();
			tvTitleName.setSelected(false);
		}else if(btnCancelPassword == v){
			editPassword.setText("");
			editPassword.requestFocus();
			tvTitlePassword.setSelected(false);
		}else if(btnCancelConfirmPassword == v){
			editConfirmPassword.setText("");
			editConfirmPassword.requestFocus();
			tvTitleConfirmPassword.setSelected(false);
		}else if(btnCancelPhone == v){
			editPhone.setText("");
			editPhone.requestFocus();
			tvTitlePhone.setSelected(false);
		}else if(btnCancelEmail == v){
			editEmail.setText("");
			editEmail.requestFocus();
			tvTitleEmail.setSelected(false);
		}else if(tvCheckPush == v || tvCheckEmail == v || tvCheckSms == v || tvCheckAge == v || tvCheckUseAgree == v || tvCheckPrivateAgree == v){
			// Toggles are plain text views whose selected state is the checked value.
			v.setSelected(v.isSelected() ? false:true);
		}else if(tvShowUseAgree == v){
			// The terms and privacy screens open as separate activities, so the form keeps what
			// was entered.
			startActivity(new Intent(getActivity(), TermsActivity.class));
		}else if(tvShowPrivateAgree == v){
			startActivity(new Intent(getActivity(), PrivacyAgreeActivity.class));
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// After a redirect was shown on signup success, returning to this fragment closes it
		// instead of showing the filled form again.
		if(!hidden && mIsClose){
			((MainActivity)getActivity()).onBackPressed();
		}
	}
	
	/**
	 * Keeps one field's clear button visible exactly while that field holds text. It also fires on
	 * programmatic setText, such as clearing or phone reformatting.
	 */
	private class ChangeTextWatcher implements TextWatcher{
		private EditText mEditText;
		private ImageButton mBtnCancel;
		public ChangeTextWatcher(EditText editText, ImageButton btnCancel){
			mEditText = editText;
			mBtnCancel = btnCancel;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(mEditText.getText().length() > 0){
				mBtnCancel.setVisibility(ImageButton.VISIBLE);
			}else{
				mBtnCancel.setVisibility(ImageButton.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
		
	}
	
	/**
	 * Runs when a field gains or loses focus. It refreshes the field's title flag, updates the
	 * inline messages for password, confirm password and phone, reformats the phone, and finally
	 * shows or hides the field's clear button.
	 */
	private class OnChangeEditTextFocus implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(editId == v){
				tvTitleId.setSelected(editId.getText().length() > 0);
			}else if(editName == v){
				tvTitleName.setSelected(editName.getText().length() > 0);
			}else if(editPassword == v){
				tvTitlePassword.setSelected(editPassword.getText().length() > 0);
				// Password message precedence: equal-to-ID first, then length outside 8 to 20,
				// otherwise the OK message in the other color. The ID comparison applies only when
				// the ID title flag says the ID field had text.
				if(tvTitlePassword.isSelected()){
					String password = editPassword.getText().toString();
					tvErrorPassword.setVisibility(TextView.VISIBLE);
					if(tvTitleId.isSelected() && password.equals(editId.getText().toString())){
						tvErrorPassword.setTextColor(getResources().getColor(R.color.product_discount_price));
						tvErrorPassword.setText(R.string.tv_pw_message_error_id);
					}else if(password.length() < 8 || password.length() > 20){
						tvErrorPassword.setTextColor(getResources().getColor(R.color.product_discount_price));
						tvErrorPassword.setText(R.string.tv_pw_message_error_length);
					}else{
						tvErrorPassword.setTextColor(getResources().getColor(R.color.blue_message));
						tvErrorPassword.setText(R.string.tv_pw_message_ok);
					}
				}else{
					tvErrorPassword.setVisibility(TextView.GONE);
				}
			}else if(editConfirmPassword == v){
				tvTitleConfirmPassword.setSelected(editConfirmPassword.getText().length() > 0);
				// The mismatch message shows only when both password flags are set and the texts
				// differ; an empty field hides it.
				if(tvTitlePassword.isSelected() && tvTitleConfirmPassword.isSelected() && !editPassword.getText().toString().equals(editConfirmPassword.getText().toString())){
					tvErrorConfirmPassword.setVisibility(TextView.VISIBLE);
				}else{
					tvErrorConfirmPassword.setVisibility(TextView.GONE);
				}
			}else if(editPhone == v){
				tvTitlePhone.setSelected(editPhone.getText().length() > 0);
				// Gaining focus strips dashes so the user edits raw digits: "010-1234-5678"
				// becomes "01012345678".
				if(hasFocus){
					editPhone.setText(editPhone.getText().toString().replace("-", ""));
					tvErrorPhone.setVisibility(TextView.GONE);
				}else{
					String tempPhoneNumber = getEditText(editPhone).replace("-","");
					// Only a number that is too short shows the inline message here; the 12-digit
					// upper limit is checked at submit.
					if(tvTitlePhone.isSelected() && tempPhoneNumber.length()<10){
						tvErrorPhone.setVisibility(TextView.VISIBLE);
					}else{
						tvErrorPhone.setVisibility(TextView.GONE);
					}
					
					if(tvTitlePhone.isSelected()){
						// Insert dashes: 3-3-rest, or 3-4-rest for numbers longer than 10 digits
						String tvPhone = editPhone.getText().toString();
						StringBuilder phoneBuilder = new StringBuilder();
						// Traces: 11 digits "01012345678" gives "010-1234-5678"; 10 digits
						// "0212345678" gives "021-234-5678"; "01234" gives "012-34"; three or
						// fewer characters stay unchanged.
						if(tvPhone.length() > 3){
							phoneBuilder.append(tvPhone.substring(0,3)).append("-");
								
							if(tvPhone.length() > 7){
								if(tvPhone.length() >10){
									phoneBuilder.append(tvPhone.substring(3,7)).append("-").append(tvPhone.substring(7));
								}else{
									phoneBuilder.append(tvPhone.substring(3,6)).append("-").append(tvPhone.substring(6));
								}
							}else{
								phoneBuilder.append(tvPhone.substring(3));
							}
						}else{
							phoneBuilder.append(tvPhone);
						}
						// This setText fires the text watcher, which shows the clear button; the
						// cancel-button step below runs afterwards and hides it again because
						// focus was lost.
						editPhone.setText(phoneBuilder.toString());
					}
				}
			}else if(editEmail == v){
				tvTitleEmail.setSelected(editEmail.getText().length() > 0);
			}
			
			// Cancel buttons are handled after the field-specific work, so their final visibility
			// wins over any watcher update caused by setText above.
			View viewCancel = null;
			
			if(editId == v){
				viewCancel = btnCancelId;
			}else if(editName == v){
				viewCancel = btnCancelName;
			}else if(editPassword == v){
				viewCancel = btnCancelPassword;
			}else if(editConfirmPassword == v){
				viewCancel = btnCancelConfirmPassword;
			}else if(editPhone == v){
				viewCancel = btnCancelPhone;
			}else if(editEmail == v){
				viewCancel = btnCancelEmail;
			}
			
			// On focus gain, the button appears only for non-empty text; on focus loss it is
			// hidden whatever the text.
			if(hasFocus){
				String text = ((EditText)v).getText().toString();
				if(text != null && text.length() > 0){
					viewCancel.setVisibility(ImageButton.VISIBLE);
				}
			}else{
				viewCancel.setVisibility(ImageButton.GONE);
			}
		}
	}
	
	
	/**
	 * The UI work is posted to the main thread, so the callback may arrive on another thread. A
	 * detached fragment with no activity ignores the result, and any exception thrown while
	 * posting is dropped.
	 */
	@Override
	public void OnLoadFinishListener(HttpLoader httpLoader, HttpLoader.APIStatus apiStatus, boolean parseResult){
        
        try{
            if (getActivity() == null) return;
            
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imgContentsLoading.setVisibility(ImageView.GONE);
                    AnimationDrawable anim = (AnimationDrawable) imgContentsLoading.getBackground();
                    anim.stop();
                    
                    // Outcome order: an unparseable response gives a generic server error, a
                    // non-OK status shows the server's message, and otherwise the signup
                    // succeeded.
                    if(!parseResult){
                        Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
                        
                    }else if(apiStatus.resultType != HttpLoader.ResultType.OK){
                        Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
                        
                    }else{
                        if(parseResult){
                            if(apiStatus.resultType == HttpLoader.ResultType.OK){
                                // After the user dismisses the success alert, a redirect link that
                                // was shown marks the fragment to close on return; otherwise the
                                // fragment pops right away.
                                Util.showCommonAlert(getActivity(), getString(R.string.common_alert_signup_ok_text), false, new View.OnClickListener(){
                                    @Override
                                    public void onClick(View view){
                                        if(mRedirectLink != null && mRedirectLink.showLink((MainActivity)getActivity())){
                                            mIsClose = true;
                                        }else{
                                            ((MainActivity)getActivity()).onBackPressed();
                                        }
                                    }
                                });
                                
                                // Records a "signIn" retention event with the Adbrix analytics
                                // SDK.
                                IgawAdbrix.retention("signIn");
                                
                            }else if(apiStatus.resultType == HttpLoader.ResultType.FAIL){
                                Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
                            }
                        }
                        
                    }
                }
            });
            
        }catch(Exception e){}
	}
	
}
