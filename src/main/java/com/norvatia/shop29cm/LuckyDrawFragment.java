/*
 * Collects a name, address, phone number and email for one lucky-draw entry, checks them, and
 * sends them with the index argument through LuckyDrawLoader. If the server reports OK, the
 * fragment goes back to the previous screen. Each field has a clear button that the text watcher
 * and the focus listener show or hide. The label next to a field is marked selected while that
 * field holds text. The phone field loses its dashes when it gains focus and is regrouped as
 * 3-4-rest when it loses focus. A global layout listener hides the submit button and disables the
 * menu while the fragment view is shorter than the usable screen.
 */
package com.norvatia.shop29cm;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.LuckyDrawLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LuckyDrawFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, HttpLoader.LoadFinishListener {

    /**
     * Argument key for the draw index. onCreateView copies it into mIdx, which is passed unchanged
     * to LuckyDrawLoader.
     */
    public static final String BUNLDE_IDX = "idx";

    private ImageButton btnBack;
    private ImageButton btnMenu;
    private TextView tvTitle;
    private ImageView imgContentsLoading;
    private TextView tvTitleName;
    private EditText editName;
    private ImageButton btnCancelName;
    private TextView tvTitleAddress;
    private EditText editAddress;
    private ImageButton btnCancelAddress;
    private TextView tvTitlePhone;
    private EditText editPhone;
    private ImageButton btnCancelPhone;
    private TextView tvTitleEmail;
    private EditText editEmail;
    private ImageButton btnCancelEmail;
    private TextView btnOK;
    private TextView tvDrawDesc;

    /**
     * Stays null when the fragment has no arguments, and is sent as null in that case.
     */
    private String mIdx;

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            // The listener is removed in onDestroyView, so it runs only while the view exists.
            // Failures here are still silently ignored.
            try {
                // Usable height is the screen height minus the status bar. For example, 1920 - 75
                // = 1845; a view 1100 px tall hides the button and blocks the menu.
                float height = Util.getScreenHeight(getActivity()) - Util.getStatusBarHeight(getActivity());
                float currentHeight = getView().getHeight();

                // The comparison is strict, so a view exactly as tall as the usable height counts
                // as full and keeps the button visible.
                if (height > currentHeight) {
                    ((MainActivity)getActivity()).setMenuClickable(false);
                    btnOK.setVisibility(View.INVISIBLE);
                } else {
                    ((MainActivity)getActivity()).setMenuClickable(true);
                    btnOK.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
            }
        }
    };

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // The Done action runs the same checks and request as tapping the submit button. The
            // keyboard is closed first.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideSoftKeyboard();
                btnOK.performClick();

            }

            // Returning false leaves the event unconsumed, so the default editor action handling
            // still runs.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lucky_draw, container, false);

        // With no arguments, mIdx keeps its null default.
        if(getArguments() != null) {
            mIdx = getArguments().getString(BUNLDE_IDX);
        }

        new CommonHeader((RelativeLayout) v.findViewById(R.id.view_common_header));

        btnBack = (ImageButton) v.findViewById(R.id.btn_back);
        btnMenu = (ImageButton) v.findViewById(R.id.btn_menu);
        tvTitle = (TextView) v.findViewById(R.id.tv_title);
        imgContentsLoading = (ImageView) v.findViewById(R.id.img_sb_loading);
        // Hidden until a valid submission starts the loading animation.
        imgContentsLoading.setVisibility(View.GONE);

        tvTitleName = (TextView) v.findViewById(R.id.tv_lucky_name_title);
        tvTitleAddress = (TextView) v.findViewById(R.id.tv_lucky_address_title);
        tvTitlePhone = (TextView) v.findViewById(R.id.tv_lucky_phone_title);
        tvTitleEmail = (TextView) v.findViewById(R.id.tv_lucky_email_title);

        editName = (EditText) v.findViewById(R.id.edit_lucky_draw_name);
        editAddress = (EditText) v.findViewById(R.id.edit_lucky_draw_address);
        editPhone = (EditText) v.findViewById(R.id.edit_lucky_draw_phone);
        editEmail = (EditText) v.findViewById(R.id.edit_lucky_draw_email);

        btnCancelName = (ImageButton) v.findViewById(R.id.btn_lucky_name_cancel);
        btnCancelAddress = (ImageButton) v.findViewById(R.id.btn_lucky_address_cancel);
        btnCancelPhone = (ImageButton) v.findViewById(R.id.btn_lucky_phone_cancel);
        btnCancelEmail = (ImageButton) v.findViewById(R.id.btn_lucky_email_cancel);

        btnOK = (TextView) v.findViewById(R.id.tv_lucky_draw_try);
        tvDrawDesc = (TextView) v.findViewById(R.id.tv_lucky_draw_desc);

        // Every button reports to onClick, which tells them apart by comparing references.
        btnBack.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        btnCancelName.setOnClickListener(this);
        btnCancelAddress.setOnClickListener(this);
        btnCancelPhone.setOnClickListener(this);
        btnCancelEmail.setOnClickListener(this);
        btnOK.setOnClickListener(this);

        Typeface bold = AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Bold.otf");
        Typeface medium = AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Medium.otf");

        tvTitle.setTypeface(medium);
        tvTitleName.setTypeface(medium);
        tvTitleAddress.setTypeface(medium);
        tvTitlePhone.setTypeface(medium);
        tvTitleEmail.setTypeface(medium);

        editName.setTypeface(medium);
        editAddress.setTypeface(medium);
        editPhone.setTypeface(medium);
        editEmail.setTypeface(medium);

        btnOK.setTypeface(bold);
        tvDrawDesc.setTypeface(medium);

        tvTitle.setText(R.string.tv_title_lucky_draw);

        // Clear buttons start hidden. After this, the watchers and onFocusChange control them.
        btnCancelName.setVisibility(View.GONE);
        btnCancelAddress.setVisibility(View.GONE);
        btnCancelPhone.setVisibility(View.GONE);
        btnCancelEmail.setVisibility(View.GONE);

        // Each watcher is bound to the clear button of its own field, so visibility changes stay
        // within that row.
        editName.addTextChangedListener(new CustomTextWatcher(btnCancelName));
        editAddress.addTextChangedListener(new CustomTextWatcher(btnCancelAddress));
        editPhone.addTextChangedListener(new CustomTextWatcher(btnCancelPhone));
        editEmail.addTextChangedListener(new CustomTextWatcher(btnCancelEmail));

        editName.setOnFocusChangeListener(this);
        editAddress.setOnFocusChangeListener(this);
        editPhone.setOnFocusChangeListener(this);
        editEmail.setOnFocusChangeListener(this);

        // Only the email field, the last one in the form, submits on Done.
        editEmail.setOnEditorActionListener(onEditorActionListener);

        // The field itself is registered, so onDestroyView can remove this same instance later.
        v.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        return v;
    }

    @Override
    public void onDestroyView() {
        if (getView() != null) {
            // Removing the listener stops layout callbacks from reaching btnOK and the activity
            // after the view is torn down.
            getView().getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        }
        super.onDestroyView();
    }

    /**
     * Shows its bound view when an edit inserts characters and hides it otherwise. count is the
     * number of characters inserted by this one change, not the total length. Typing a letter
     * gives 1, so the view is shown. Deleting a letter gives 0, so the view is hidden even if text
     * remains.
     */
    private class CustomTextWatcher implements TextWatcher {

        View mView;
        public CustomTextWatcher(View view) {
            this.mView = view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count > 0) {
                mView.setVisibility(View.VISIBLE);
            } else {
                mView.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }

    /**
     * Does nothing when no view in the activity holds focus.
     */
    private void hideSoftKeyboard() {

        View focus = getActivity().getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {

        // Compares against the stored view references, so only the buttons wired in onCreateView
        // match.
        if(btnBack == v) {
            ((MainActivity)getActivity()).onBackPressed();

        } else if(btnMenu == v) {
            ((MainActivity)getActivity()).changeMenuState();

        } else if(btnCancelName == v) {
            // setText("") fires the watcher with count 0, which hides this clear button. The label
            // is deselected to match the empty field.
            editName.setText("");
            tvTitleName.setSelected(false);

        } else if(btnCancelAddress == v) {
            editAddress.setText("");
            tvTitleAddress.setSelected(false);

        } else if(btnCancelPhone == v) {
            editPhone.setText("");
            tvTitlePhone.setSelected(false);

        } else if(btnCancelEmail == v) {
            editEmail.setText("");
            tvTitleEmail.setSelected(false);

        } else if(btnOK == v) {
            // getEditText returns "" instead of failing, so the empty checks below need no null
            // test.
            String name = getEditText(editName);
            String address = getEditText(editAddress);
            String phone = getEditText(editPhone);
            String email = getEditText(editEmail);

            // The keyboard is closed before validation, so it is down whether an alert shows or
            // the request starts.
            hideSoftKeyboard();

            // Checks run in field order and stop at the first failure with its own alert. For
            // example, the name "A" passes the empty check but fails the two-character minimum.
            if ("".equals(name)) {
                Util.showCommonAlert(getActivity(), getString(R.string.error_name_no_data), false, null);
                return;
            }

            if(name.length() < 2) {
                Util.showCommonAlert(getActivity(), getString(R.string.tv_name_message_error_length), false, null);
                return;
            }

            if ("".equals(address)) {
                Util.showCommonAlert(getActivity(), getString(R.string.error_address_no_data), false, null);
                return;
            }

            // Dashes are removed only for the length check; the phone value sent to the loader
            // keeps them. "010-1234-5678" becomes "01012345678", 11 characters, and passes;
            // "02-123-456" becomes 8 characters and fails.
            String tempPhoneNumber = phone.replace("-", "");

            if ("".equals(phone)) {
                Util.showCommonAlert(getActivity(), getString(R.string.error_phone_no_data), false, null);
                return;
            }

            // Accepts 10 to 12 characters inclusive after dash removal. Other characters are not
            // checked.
            if (tempPhoneNumber.length() < 10 || tempPhoneNumber.length() > 12) {
                Util.showCommonAlert(getActivity(), getString(R.string.tv_phone_message_error_form), false, null);
                return;
            }

            if ("".equals(email)) {
                Util.showCommonAlert(getActivity(), getString(R.string.error_email_no_data), false, null);
                return;
            }

            if (!checkEmail(email)) {
                Util.showCommonAlert(getActivity(), getString(R.string.error_email_form), false, null);
                return;
            }



            // The animation is stopped in OnLoadFinishListener. The cast requires the view's
            // background to be an AnimationDrawable.
            imgContentsLoading.setVisibility(View.VISIBLE);
            ((AnimationDrawable)imgContentsLoading.getBackground()).start();

            // Argument order is index, name, phone, address, email. The fragment is the listener,
            // so the result arrives in OnLoadFinishListener.
            LuckyDrawLoader luckyDrawLoader = new LuckyDrawLoader(getActivity(), mIdx, name, phone, address, email, this);
            luckyDrawLoader.start();
        }
    }

    /**
     * Returns the field's text, or "" if reading it throws.
     */
    public String getEditText(EditText editor) {

        String s = "";

        try {
            s = editor.getText().toString();
        } catch (Exception e) {
        }

        return s;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        View viewCancel = null;

        // Each branch picks the field's clear button and marks the label selected if the field has
        // text when focus changes.
        if(editName == v) {
            viewCancel = btnCancelName;
            tvTitleName.setSelected(editName.getText().length() > 0 ? true : false);
        } else if (editAddress == v) {
            viewCancel = btnCancelAddress;
            tvTitleAddress.setSelected(editAddress.getText().length() > 0 ? true : false);
        } else if (editEmail == v) {
            viewCancel = btnCancelEmail;
            tvTitleEmail.setSelected(editEmail.getText().length() > 0 ? true : false);
        } else if (editPhone == v) {
            viewCancel = btnCancelPhone;
            tvTitlePhone.setSelected(editPhone.getText().length() > 0 ? true : false);

            if(hasFocus) {
                // Dashes are stripped on focus so the user edits plain digits. This setText also
                // fires the field's watcher.
                editPhone.setText(editPhone.getText().toString().replace("-", ""));
            } else {
                // Reformats only when the field is non-empty, since the label's selection was set
                // just above from the text length.
                if(tvTitlePhone.isSelected()) {

                    String tvPhone = editPhone.getText().toString();
                    StringBuilder phoneBuilder = new StringBuilder();

                    // Groups 3-4-rest: "01012345678" becomes "010-1234-5678", "0101234" becomes
                    // "010-1234", "01012" becomes "010-12". Text of three characters or fewer is
                    // kept as is.
                    if(tvPhone.length() > 3) {
                        phoneBuilder.append(tvPhone.substring(0, 3)).append("-");

                        if (tvPhone.length() > 7) {
                            phoneBuilder.append(tvPhone.substring(3, 7)).append("-").append(tvPhone.substring(7));

                        } else {
                            phoneBuilder.append(tvPhone.substring(3));

                        }

                    }else {
                        phoneBuilder.append(tvPhone);
                    }

                    editPhone.setText(phoneBuilder.toString());
                }
            }
        }

        // On gaining focus, the clear button appears only if the field has text. On losing focus,
        // it is always hidden.
        if(hasFocus) {
            String text = ((EditText)v).getText().toString();
            
            if (text != null && text.length() > 0)
                viewCancel.setVisibility(View.VISIBLE);      
        } else {
            viewCancel.setVisibility(View.GONE);
        }
    }

    public boolean checkEmail(String emailString) {

        String regex = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(emailString);

        return m.matches();
    }

    @Override
    public void OnLoadFinishListener(HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean parseResult) {

        try {
            // Skipped when the fragment is no longer attached. View work is posted to the UI
            // thread because this callback touches views.
            if(getActivity() != null) {

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // The loading animation stops on every outcome before the result is
                        // examined.
                        imgContentsLoading.setVisibility(View.GONE);
                        ((AnimationDrawable)imgContentsLoading.getBackground()).stop();

                        // A parse failure shows the generic server-data alert. A non-OK status
                        // shows the server's failure message. OK navigates back.
                        if(!parseResult) {
                            Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
                            return;
                        } else {

                            if(apiStatus.resultType != HttpLoader.ResultType.OK) {
                                Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
                                return;
                            } else {
                                if(apiStatus.resultType == HttpLoader.ResultType.OK) {
                                    ((MainActivity)getActivity()).onBackPressed();
                                    return;
                                } else {
                                    Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
                                    return;
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }


}
