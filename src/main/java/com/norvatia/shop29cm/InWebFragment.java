/*
 * Hosts a WebView under the common header, loading the URL passed in the fragment arguments. The
 * back and menu buttons forward to the host MainActivity, so this fragment must be attached to
 * that activity. The header title follows the title of whichever page has most recently finished
 * loading.
 */
package com.norvatia.shop29cm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;

/**
 * Web page shown inside MainActivity (MenuType.LINK), with the common header and back and menu
 * buttons. The page comes from the "url" argument; links followed on it stay in this view.
 */
public class InWebFragment extends BaseFragment implements View.OnClickListener {

	public static final String BUNDLE_URL = "url";

	private ImageButton btnBack;
	private ImageButton btnMenu;
	private TextView tvTitle;
	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_in_web, container, false);

		// The CommonHeader is only constructed around the header layout; no reference to it is
		// kept.
		new CommonHeader((RelativeLayout) rootView.findViewById(R.id.view_common_header));

		btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
		btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);
		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		webView = (WebView) rootView.findViewById(R.id.webview_in_web);

		tvTitle.setTypeface(AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Bold.otf"));

		btnBack.setOnClickListener(this);
		btnMenu.setOnClickListener(this);

		// JavaScript is enabled so that scripts on the loaded pages run.
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, followed links load here instead of in a browser; the header
		// shows the title of each page once it has loaded.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The title is set from the finished page, so it is empty or stale while a new
				// page loads.
				tvTitle.setText(view.getTitle());
			}
		});

		// The arguments must contain BUNDLE_URL; getArguments() is used without a null check.
		webView.loadUrl(getArguments().getString(BUNDLE_URL));

		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Both branches cast the host activity to MainActivity.
		if (btnBack == v) {
			((MainActivity) getActivity()).onBackPressed();
		} else if (btnMenu == v) {
			((MainActivity) getActivity()).changeMenuState();
		}
	}
}
