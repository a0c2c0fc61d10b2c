/*
 * Builds the settings screen: it binds the header, the push-alarm switches, the info rows and the
 * login/logout text, then sends every click through one onClick. checkLogin decides whether the
 * user is logged in from two stored cookie settings, enables or disables the alarm switches to
 * match, and asks the server for the current settings. It runs when the view is created, on each
 * hide/show change and after logout. Replies from both loaders arrive in OnLoadFinishListener,
 * which moves to the UI thread, reports errors and, for the settings reply, fills in the switch
 * states and the version message.
 */
package com.norvatia.shop29cm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.SettingLoader;
import com.norvatia.shop29cm.net.UpdateSettingLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.SeenProductDatabase;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

public class SettingFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener {

    private ImageButton btnBack;
    private ImageButton btnMenu;
    private ImageButton btnSwitchPT;                // PT 상품 PUSH 알림
    private ImageButton btnSwitchSpecialOrder;      // 특가 상품 PUSH 알림
    private ImageButton btnSwitchEtc;               // 기타 PUSH 알림
    /**
     * Kept equal to btnSwitchEtc: both take the server's ETC value on load and both flip together
     * when either is toggled. Unlike the other three switches, checkLogin never disables it.
     */
    private ImageButton btnSwitchPush;

    private RelativeLayout viewNotice;                          // 공지사항
    private RelativeLayout viewVersion;                         // 버전정보
    private RelativeLayout viewUseAgree;                        // 이용약관
    private RelativeLayout viewPrivacyAgree;                    // 개인정보 정책
    private RelativeLayout view29CM;                            // 29CM 소개
    private RelativeLayout viewDeleteSeenProducts;

    private TextView tvTitle;
    private TextView tvPT;
    private TextView tvSpecialOrder;
    private TextView tvEtc;
    private TextView tvPushSetting;

    private TextView tvNotice;
    private TextView tvNowVersion;
    private TextView tvUseAgree;
    private TextView tvPrivacyAgree;
    private TextView tvAbout29CM;
    private TextView tvLogin;
    private TextView tvDeleteSeenProducts;
    private TextView tvVersion;
    private TextView tvVersionMsg;
    private TextView tvNoticeMsg;

    /**
     * Set only by checkLogin and read by onClick to choose between toggling a switch and opening
     * sign-in, or between logout and login.
     */
    private boolean isLogin;
    /**
     * Latest version reported by the settings reply; it stays null until the first reply arrives
     * and is passed as is to the version screen.
     */
    private String mCurrentVersion;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        RelativeLayout viewCommonHeader = (RelativeLayout) rootView.findViewById(R.id.view_common_header);
        new CommonHeader(viewCommonHeader);

        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);

        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvPT = (TextView) rootView.findViewById(R.id.tv_setting_alarm_pt);
        tvSpecialOrder = (TextView) rootView.findViewById(R.id.tv_setting_alarm_specialorder);
        tvEtc = (TextView) rootView.findViewById(R.id.tv_setting_alarm_etc);

        tvNotice = (TextView) rootView.findViewById(R.id.tv_setting_notice);
        tvNowVersion = (TextView) rootView.findViewById(R.id.tv_setting_nowversion);
        tvUseAgree = (TextView) rootView.findViewById(R.id.tv_setting_use_agree);
        tvPrivacyAgree = (TextView) rootView.findViewById(R.id.tv_setting_privacy_agree);
        tvAbout29CM = (TextView) rootView.findViewById(R.id.tv_setting_29cm);
        tvLogin = (TextView) rootView.findViewById(R.id.tv_setting_login);
        tvDeleteSeenProducts = (TextView) rootView.findViewById(R.id.tv_setting_delete_seenProducts);
        tvPushSetting = (TextView) rootView.findViewById(R.id.tv_setting_alarm);
        tvVersion = (TextView) rootView.findViewById(R.id.tv_setting_version);
        tvVersionMsg = (TextView) rootView.findViewById(R.id.tv_setting_version_msg);
        tvNoticeMsg = (TextView) rootView.findViewById(R.id.tv_setting_notice_msg);

        btnSwitchPT = (ImageButton) rootView.findViewById(R.id.btn_setting_alarm_pt_switch);
        btnSwitchSpecialOrder = (ImageButton) rootView.findViewById(R.id.btn_setting_alarm_specialorder_switch);
        btnSwitchEtc = (ImageButton) rootView.findViewById(R.id.btn_setting_alarm_etc_switch);
        btnSwitchPush = (ImageButton) rootView.findViewById(R.id.btn_setting_alarm_switch);

        viewNotice = (RelativeLayout) rootView.findViewById(R.id.view_setting_notice);
        viewVersion = (RelativeLayout) rootView.findViewById(R.id.view_setting_version);
        viewUseAgree = (RelativeLayout) rootView.findViewById(R.id.view_setting_use_agree);
        viewPrivacyAgree = (RelativeLayout) rootView.findViewById(R.id.view_setting_privacy_agree);
        view29CM = (RelativeLayout) rootView.findViewById(R.id.view_setting_29cm);
        viewDeleteSeenProducts = (RelativeLayout) rootView.findViewById(R.id.view_setting_delete_seenProducts);

        AssetTypeface assetTypeface = AssetTypeface.getInit();
        // Medium-weight font loaded from assets, applied below only to the title, login and
        // version texts.
        Typeface typefaceBold = assetTypeface.getTypeface(getActivity(), "fonts/Campton_Medium.otf");

        tvTitle.setTypeface(typefaceBold);
        tvLogin.setTypeface(typefaceBold);
        tvVersion.setTypeface(typefaceBold);

        tvTitle.setText(R.string.menu_setting);

        //OnClickListener 선언
        btnBack.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        btnSwitchPT.setOnClickListener(this);
        btnSwitchSpecialOrder.setOnClickListener(this);
        btnSwitchEtc.setOnClickListener(this);
        btnSwitchPush.setOnClickListener(this);
        viewNotice.setOnClickListener(this);
        viewVersion.setOnClickListener(this);
        viewUseAgree.setOnClickListener(this);
        viewPrivacyAgree.setOnClickListener(this);
        view29CM.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        viewDeleteSeenProducts.setOnClickListener(this);

        // Must run after all views are bound, since it sets the login text and switch enablement
        // and its server reply writes into the switches.
        checkLogin();

        return rootView;
    }

    public void setAlarmsState()
    {
        // Sends the selected state of all four switches at once, not just the one that changed;
        // the reply comes back to this fragment and only its error checks apply to it.
        UpdateSettingLoader updateSettingLoader = new UpdateSettingLoader(getActivity(), btnSwitchPT.isSelected(), btnSwitchSpecialOrder.isSelected(), btnSwitchEtc.isSelected(), btnSwitchPush.isSelected(), this);
        updateSettingLoader.start();
    }

    @Override
    public void onClick(View v)
    {
        //뒤로가기 버튼
        if(btnBack == v)
        {
            ((MainActivity)getActivity()).onBackPressed();  //일단 빽키로 보냄.
        }
        //메뉴를 누를경우
        else if(btnMenu == v)
        {
            ((MainActivity)getActivity()).changeMenuState();
        }
        //이 밑으로 알람세팅 누를경우시
        else if(btnSwitchPT == v || btnSwitchSpecialOrder == v || btnSwitchEtc == v || btnSwitchPush == v)
        {
            // While logged out, checkLogin disables the PT, special and etc switches, so the push
            // switch is the one that normally reaches the sign-in branch.
            if(isLogin) //로그인 상태라면
            {
                // The new state is shown at once, before the server confirms it; a failed update
                // shows an alert but does not flip the switch back.
                v.setSelected(!v.isSelected()); //selected 상태 반전
                // The push and etc switches are both the server's "etc" setting (the push state is sent as etc).
                if(btnSwitchEtc == v || btnSwitchPush == v) { btnSwitchEtc.setSelected(v.isSelected()); btnSwitchPush.setSelected(v.isSelected()); }
                // Runs after the etc/push mirroring so that both carry the same value in the
                // request.
                setAlarmsState();       //변경된 스위치 상태를 서버에 전송
            }
            else
            {
                Bundle bundle = new Bundle();
                // Same login_type value that the login/logout text uses when it opens sign-in.
                bundle.putInt("login_type", 2);
                ((MainActivity)getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, bundle, false);
            }
        }
        else if(viewNotice == v)
        {
            ((MainActivity)getActivity()).setFragment(MenuManager.MenuType.SETTING_NOTICE, new Bundle(), false);
        }
        else if(viewVersion == v)
        {
            Bundle bundle = new Bundle();
            // May be null if the settings reply has not arrived yet or failed.
            bundle.putString("version", mCurrentVersion);
            ((MainActivity)getActivity()).setFragment(MenuManager.MenuType.SETTING_VERSION, bundle, false);
        }
        else if(viewUseAgree == v)
        {
            ((MainActivity)getActivity()).setFragment(MenuManager.MenuType.SETTING_TERMS, new Bundle(), false);
        }
        else if(viewPrivacyAgree == v)
        {
            ((MainActivity)getActivity()).setFragment(MenuManager.MenuType.SETTING_PRIVACY, new Bundle(), false);
        }
        else if(view29CM == v)
        {
            ((MainActivity)getActivity()).setFragment(MenuManager.MenuType.SETTING_29CM, new Bundle(), false);
        }
        //로그인, 로그아웃을 누를 경우
        else if(tvLogin == v)
        {
            if(isLogin) //로그인상태
            {

                // The logout steps run only if the user confirms this alert.
                Util.showCommonAlert(getActivity(), getString(R.string.tv_setting_alert_logout), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity)getActivity()).setBottomCartCount(0);
                        // Stored settings are cleared before checkLogin runs, so both cookie
                        // settings now read as empty and the screen switches to the logged-out
                        // state.
                        UserSetting.removeAll(getActivity());
                        // Also clears WebView cookies so web pages no longer carry the old
                        // session.
                        CookieManager.getInstance().removeAllCookie();
                        // Updates the text and switches, then asks the server for settings again
                        // under the logged-out state.
                        checkLogin();
                    }
                });

            }
            else    //로그아웃 상태
            {
                Bundle bundle = new Bundle();
                bundle.putInt("login_type", 2);
                ((MainActivity)getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, bundle, false);
            }
        }
        //본 상품 기록 삭제 누를경우
        else if(viewDeleteSeenProducts == v)
        {
            Util.showCommonAlert(getActivity(), getString(R.string.tv_setting_alert_delete), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The database is opened only for this delete and closed right after, so no
                    // connection stays held by the fragment.
                    SeenProductDatabase seenProductDatabase = new SeenProductDatabase(getActivity());
                    seenProductDatabase.deleteAllSeenProducts();
                    seenProductDatabase.close();
                }
            });
        }

    }

    public void checkLogin()
    {
        // Logged out only when both the member and non-member cookie settings are empty; either
        // one being set counts as logged in.
        if("".equals(UserSetting.getUserSetting(getActivity(), "MemberCookie")) && "".equals(UserSetting.getUserSetting(getActivity(), "NoMemberCookie")))
        {
            isLogin = false;
            tvLogin.setText(R.string.tv_setting_login);
            btnSwitchPT.setEnabled(false);      // PT 상품 버튼 비활성화
            btnSwitchSpecialOrder.setEnabled(false);    // 특가 상품 버튼 비활성화
            btnSwitchEtc.setEnabled(false);     // 기타 상품 버튼 비활성화
        }
        else
        {
            isLogin = true;
            tvLogin.setText(R.string.tv_setting_logout);
            btnSwitchPT.setEnabled(true);       // PT 상품 버튼 활성화
            btnSwitchSpecialOrder.setEnabled(true); // 특가 상품 버튼 활성화
            btnSwitchEtc.setEnabled(true);      // 기타 상품 버튼 활성화
        }

        // Started on every call whatever the login state, so each show, hide or logout triggers a
        // fresh settings request.
        SettingLoader settingLoader = new SettingLoader(getActivity(), this);
        settingLoader.start();          //설정 정보 요청
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs for hiding as well as showing, so the login state and settings are reloaded each
        // time the fragment comes back into view.
        checkLogin();
    }

    public int getParsingVersion(String appVersion) {
        //버전 체크
        int version = 0;
        try {
            // Joins the version digits into one number, e.g. "1.2.3" becomes 123. Any parse error,
            // or null input, is swallowed and leaves the result at 0.
            version = Integer.parseInt(appVersion.replace(".", ""));
        } catch (Exception e) {
        }
        return version;
    }

    @Override
    public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean parseResult) {
        // Catches anything thrown while posting to the UI thread; errors inside run() are not
        // covered by this try.
        try{
            // The reply can arrive after the fragment has been detached, when getActivity()
            // returns null; in that case it is dropped.
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply that could not be parsed gets a generic server error alert and
                        // changes none of the switches.
                        if(!parseResult) {
                            Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
                            return;
                        }

                        // For a parsed reply with a non-OK result, the server's own failure
                        // message is shown instead.
                        if(apiStatus.resultType != HttpLoader.ResultType.OK) {
                            Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
                            return;
                        }

                        // Only the settings reply updates the screen; a successful update reply
                        // leaves the switches as the user set them.
                        if(httpLoader instanceof SettingLoader)
                        {
                            SettingLoader loader = (SettingLoader) httpLoader;
                            mCurrentVersion = loader.currentVersion;                      //최신 버전 업데이트
                            btnSwitchPT.setSelected(loader.isSelectedPT);                 //PT 셀렉트
                            btnSwitchSpecialOrder.setSelected(loader.isSelectedSpecialOrder); //SpecialOder 셀렉트
                            btnSwitchEtc.setSelected(loader.isSelectedETC);               //ETC 셀렉트
                            // Push has no value of its own in the reply and takes the ETC value,
                            // matching the mirroring in onClick.
                            btnSwitchPush.setSelected(loader.isSelectedETC);              //Push 셀렉트
                            String appVersion = Util.getAppVersionName(getActivity());
                            tvVersion.setText(appVersion);                                  //내 버전번호 텍스트 바꿔줌
                            tvVersion.setVisibility(View.VISIBLE);
                            // The version text and message stay hidden until a settings reply
                            // succeeds.
                            tvVersionMsg.setVisibility(View.VISIBLE);

                            // Compares the versions part by part, as the version screen does, e.g.
                            // "1.10" is newer than "1.9.1". A server version that fails to parse
                            // reads as 0, which is never greater than the installed one, so the
                            // "up to date" message shows.
                            if(Util.compareVersion(mCurrentVersion, appVersion) <= 0) {
                                tvVersionMsg.setText(R.string.tv_setting_new_version_msg);
                            } else {
                                // The update message is a format string filled with the server's
                                // version, e.g. "1.10" when the installed one is "1.9.1".
                                String updateMessgae = getString(R.string.tv_setting_new_version_msg_update);
                                updateMessgae = String.format(updateMessgae, mCurrentVersion);
                                tvVersionMsg.setText(updateMessgae);
                                // The red colour is set only here; the up-to-date branch does not
                                // set a colour.
                                tvVersionMsg.setTextColor(getResources().getColor(R.color.red_title));
                            }
                        }

                    }
                });
            }

        }catch(Exception e){}

    }

}
