/*
 * Lets a user write a Q&A question for a product and send it. The user id and email are read from
 * the stored member cookie and shown, the confirm button is marked selected while the message is
 * non-empty, and the email-receive toggle starts selected. On confirm, a message of at least five
 * characters is sent with the shown email and the toggle state through AddQNACommentLoader behind
 * a loading overlay. The load result either shows an alert or goes back.
 */
package com.norvatia.shop29cm;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatia.shop29cm.activity.common.BaseActivity;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.AddQNACommentLoader;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

import java.net.URLDecoder;

public class ProductQNAWriteFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener {

    public static final String BUNDLE_PRODUCT_ITEM = "product_item";

    private ProductCell mProductItem;

    private ImageButton btnBack, btnConfirm;
    private TextView tvTitle, tvUserId, tvUserEmail, tvCheckEmailReceive;
    private EditText editQNAMessage;
    private ImageView imgLoading;
    private View viewLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_qna_write, container, false);

        if(getArguments() != null) {
            mProductItem = getArguments().getParcelable(BUNDLE_PRODUCT_ITEM);
        }

        btnBack = (ImageButton)rootView.findViewById(R.id.btn_back);
        // The header's menu button is reused as the confirm button and gets a confirm icon below.
        btnConfirm = (ImageButton)rootView.findViewById(R.id.btn_menu);
        tvTitle = (TextView)rootView.findViewById(R.id.tv_title);
        tvUserId = (TextView)rootView.findViewById(R.id.tv_product_qna_write_user_id);
        tvUserEmail = (TextView)rootView.findViewById(R.id.tv_product_qna_write_user_email);
        tvCheckEmailReceive = (TextView)rootView.findViewById(R.id.tv_product_qna_write_email_receive_check);
        editQNAMessage = (EditText)rootView.findViewById(R.id.edit_product_qna_write_message);
        viewLoading = rootView.findViewById(R.id.view_loading);
        imgLoading = (ImageView)rootView.findViewById(R.id.img_sb_loading);

        tvTitle.setText(R.string.tv_title_product_qna_write);
        btnConfirm.setImageResource(R.drawable.btn_ico_top_confirm_set);

        // The overlay stays hidden until an upload starts.
        viewLoading.setVisibility(View.GONE);

        btnBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        tvCheckEmailReceive.setOnClickListener(this);
        // The email-receive toggle starts on; its selected state is sent as a flag with the
        // question.
        tvCheckEmailReceive.setSelected(true);

        Typeface boldCampton = AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Bold.otf");
        Typeface boldNanum = AssetTypeface.getInit().getTypeface(getActivity(), "fonts/NanumBarunGothicBold.ttf");
        Typeface medium = AssetTypeface.getInit().getTypeface(getActivity(), "fonts/NanumBarunGothic.ttf");

        tvTitle.setTypeface(boldCampton);

        tvUserId.setTypeface(medium);
        tvUserEmail.setTypeface(medium);
        tvCheckEmailReceive.setTypeface(boldNanum);
        editQNAMessage.setTypeface(medium);

        editQNAMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The selected state only changes how the confirm button looks; onUploadQNA
                // validates the message on its own, so tapping the button still runs that check.
                if(!TextUtils.isEmpty(charSequence) && charSequence.length() > 0) {
                    btnConfirm.setSelected(true);
                } else {
                    btnConfirm.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Fill in user id and email from the login cookie
        setUserData();

        return rootView;
    }

    public void setUserData() {
        // The cookie string is split on "&" into key=value parts, and each value is URL-decoded as
        // UTF-8, e.g. "UserID=a%20b" gives "a b". Both fields stay empty when the cookie is null
        // or no part matches.
        String cookies = UserSetting.getUserSetting(getActivity(), "MemberCookie");
        String userId = "";
        String userEmail = "";

        if(cookies != null) {
            String[] cookieArray = cookies.split("&");

            for (String cookie : cookieArray) {
                // A part matches if it contains the key anywhere, with UserID checked first;
                // replace strips the key text, and a later matching part overwrites an earlier
                // one. If decoding throws, the undecoded value already assigned is kept.
                if(cookie.indexOf("UserID=") > -1) {
                    try {
                        userId = cookie.replace("UserID=", "");
                        userId = URLDecoder.decode(userId, "UTF-8");
                    } catch (Exception e) {

                    }
                } else if(cookie.indexOf("Email=") > -1) {
                    try {
                        userEmail = cookie.replace("Email=", "");
                        userEmail = URLDecoder.decode(userEmail, "UTF-8");
                    } catch (Exception e) {

                    }

                }
            }
        }

        tvUserId.setText(userId);
        tvUserEmail.setText(userEmail);
    }

    @Override
    public void onClick(View v) {
        if(btnBack == v) {
            ((MainActivity)getActivity()).onBackPressed();
        } else if(btnConfirm == v) {
            onUploadQNA();
        } else if(tvCheckEmailReceive == v) {
            v.setSelected(!v.isSelected());
        }
    }

    public void onUploadQNA() {
        String message = getEditText(editQNAMessage);

        // Rejects a null or empty message and any message under five characters, e.g. "abcd" (4)
        // shows the hint alert while "abcde" is sent.
        if(Util.isNull(message) || (message != null && message.length() < 5)) {
            Util.showCommonAlert(getActivity(), getString(R.string.tv_hint_product_qna_message), false, null);
        } else {
            viewLoading.setVisibility(View.VISIBLE);
            AnimationDrawable animation = (AnimationDrawable) imgLoading.getBackground();
            animation.start();

            // The email sent is the one read from the cookie and shown on screen, not one typed by
            // the user.
            AddQNACommentLoader addQNACommentLoader = new AddQNACommentLoader(getActivity(), mProductItem.id, tvUserEmail.getText().toString(), tvCheckEmailReceive.isSelected(), message, this);
            addQNACommentLoader.start();
        }
    }

    public String getEditText(EditText editor) {
        // Returns "" if reading the editor throws, so the caller always gets a non-null string.
        String editText = "";

        try {
            editText = editor.getText().toString();
        } catch (Exception e) {

        }

        return editText;
    }

    @Override
    public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean parseResult) {
        // 화면이 있는지 확인 후
        Activity activity = getActivity();
        // Returns without touching views when the activity is gone or finishing;
        // isFinishingDestroyed is only checked when the host is a BaseActivity.
        if (activity == null ||
                ((activity instanceof BaseActivity) && ((BaseActivity) activity).isFinishingDestroyed()) ||
                activity.isFinishing()
                ) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The overlay is hidden and its animation stopped on every outcome, so the user
                // can try again after an error.
                viewLoading.setVisibility(View.GONE);
                AnimationDrawable animation = (AnimationDrawable) imgLoading.getBackground();
                animation.stop();

                // Checked in order: a parse failure, then a non-OK status shown with the server's
                // message, and only otherwise is the question taken as accepted and the screen
                // goes back.
                if (!parseResult) {
                    Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
                } else if (apiStatus.resultType != HttpLoader.ResultType.OK) {
                    Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
                } else {
                    ((MainActivity) getActivity()).goBack();
                }
            }
        });

    }
}
