/*
 * Shows the installed app version next to a version passed in the fragment arguments and offers an
 * update link. onCreateView fills both rows, then asks Util.compareVersion whether the passed
 * version is newer than the installed one. If not, it hides the installed row, shows the passed
 * version under the current-version title and disables the update button. Otherwise tapping the
 * button opens the download URL kept in CommonSharedPreference. The back and menu buttons call
 * into MainActivity, so the host must be that activity.
 */
package com.norvatia.shop29cm;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.common.sharedPreference.CommonSharedPreference;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.Util;

/**
 *
 * 버전 정보를 보여준다.
 *
 */
public class VersionFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener {

    /**
     * Argument key carrying the version compared against the installed one.
     */
    public static final String BUNDLE_CURRENT_VERSION = "version";

    private ImageButton btnBack;
    private ImageButton btnMenu;
    private TextView tvTitle;

    private TextView tvCurrentTitle;
    private TextView tvUpdateTitle;
    private TextView tvCurrentText;
    private TextView tvUpdateText;
    private TextView tvUpdate;
    private String mCurrentVersion;
    private View viewCurrentVersionLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_version, container, false);

        // With no arguments, mCurrentVersion stays null; Util.compareVersion then reads it as 0, and the
        // screen shows the up-to-date state.
        if (getArguments() != null) {
            mCurrentVersion = getArguments().getString(BUNDLE_CURRENT_VERSION);
        }

        // Common Header
        RelativeLayout viewHeader = (RelativeLayout) root.findViewById(R.id.view_common_header);
        new CommonHeader(viewHeader);

        btnBack = (ImageButton) root.findViewById(R.id.btn_back);
        btnMenu = (ImageButton) root.findViewById(R.id.btn_menu);
        tvTitle = (TextView) root.findViewById(R.id.tv_title);

        tvCurrentTitle = (TextView) root.findViewById(R.id.tv_version_version_title);
        tvUpdateTitle = (TextView) root.findViewById(R.id.tv_version_new_version_title);
        tvCurrentText = (TextView) root.findViewById(R.id.tv_version_version);
        tvUpdateText = (TextView) root.findViewById(R.id.tv_version_new_version);
        tvUpdate = (TextView) root.findViewById(R.id.tv_version_update);
        viewCurrentVersionLine = root.findViewById(R.id.view_version_version_line);

        // Typeface
        Typeface tfBold = AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Bold.otf");
        Typeface tfNIBold = AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Roboto-Black.ttf");
        Typeface tfMedium = AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Medium.otf");

        tvTitle.setTypeface(tfBold);
        tvCurrentTitle.setTypeface(tfNIBold);
        tvUpdateTitle.setTypeface(tfNIBold);

        tvCurrentText.setTypeface(tfMedium);
        tvUpdateText.setTypeface(tfMedium);
        tvUpdate.setTypeface(tfMedium);

        // LISTENER
        btnBack.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        tvUpdate.setOnClickListener(this);

        // The installed version name, shown in the current row; it is read again below into
        // appVersion only for logging.
        String currentAppVerision = Util.getAppVersionName(getActivity());
        tvTitle.setText(R.string.tv_version_title);
        tvCurrentText.setText(currentAppVerision);
        tvUpdateText.setText(mCurrentVersion);


        // Both versions are compared part by part, for example "2.3.10" is older than "2.4.0".
        int currentVersion = getParsingVersion(currentAppVerision);
        int newVersion = getParsingVersion(mCurrentVersion);
        String appVersion = Util.getAppVersionName(getActivity());
        
        // The integers from getParsingVersion are only logged; the update decision below uses
        // Util.compareVersion on the raw strings.
        DebugLog.data("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + "appVersionName " + currentAppVerision);
        DebugLog.data("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + "mCurrentVersion " + mCurrentVersion);
        DebugLog.data("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + "appVersion " + appVersion);
        DebugLog.data("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + "currentVersion " + currentVersion);
        DebugLog.data("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + "newVersion " + newVersion);
        
        // A result of zero or less means the passed version is not newer; the button then shows
        // the up-to-date message on a gray background and is disabled, so its onClick branch
        // cannot run.
        if (Util.compareVersion(mCurrentVersion, currentAppVerision) <= 0) {
            tvUpdateTitle.setText(tvCurrentTitle.getText());
            tvCurrentTitle.setVisibility(View.GONE);
            tvCurrentText.setVisibility(View.GONE);
            viewCurrentVersionLine.setVisibility(View.GONE);
            tvUpdate.setText(R.string.tv_setting_new_version_msg);
            tvUpdate.setBackgroundColor(getResources().getColor(R.color.gray_groups));
            tvUpdate.setEnabled(false);
        }
        return root;
    }


	/**
	 * Drops every dot and parses the rest, e.g. "1.2.3" gives 123 and "2.3.10" gives 2310; null or
	 * non-numeric text such as "1.2a" throws inside the try and yields 0.
	 */
	public int getParsingVersion(String version) {
		int ret = 0;
        
        try {
            ret = Integer.parseInt(version.replace(".", ""));
        } catch (Exception e) {
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        if (btnBack == v) {
            ((MainActivity) getActivity()).onBackPressed();
        } else if (btnMenu == v) {
            ((MainActivity) getActivity()).changeMenuState();
        } else if (tvUpdate == v) {
            Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
            // The target is whatever download URL is stored in shared preferences.
            marketLaunch.setData(Uri.parse(CommonSharedPreference.getAppDownloadUrl(getActivity())));
            startActivity(marketLaunch);
        }
    }

    @Override
    public void OnLoadFinishListener(HttpLoader httploder, HttpLoader.APIStatus status, final boolean isParsing) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!isParsing) {
                    return;
                }
            }
        });
    }
}
