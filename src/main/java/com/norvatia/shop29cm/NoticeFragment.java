/*
 * Shows the notice list screen. After the header and list are set up, a NoticeListLoader starts
 * with a 500 ms delay. Its result arrives in OnLoadFinishListener, which moves to the UI thread,
 * hides the loading animation, and then either shows an alert or fills the NoticeAdapter. The
 * first successful page creates the adapter and later pages are appended. The loader's nextIdx is
 * kept in mNextIdx, and onScroll requests the next page when the last row becomes visible, with
 * mIsLoadingMore limiting this to one extra load at a time.
 */
package com.norvatia.shop29cm;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Link;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.NoticeListLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.Util;

public class NoticeFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener, AbsListView.OnScrollListener, NoticeAdapter.OnLinkClickListener {
	private ImageButton btnBack, btnMenu;
	private TextView tvTitle;
	private ImageView imgContentsLoading;
	private ListView listView;
	private NoticeAdapter mAdapter;
	private TextView tvNoItemMessage;

	/**
	 * Cursor for the next page, taken from the last successful result; a null or empty value means
	 * onScroll requests no further page.
	 */
	private String mNextIdx;
	/**
	 * Set when onScroll starts a page load and cleared when OnLoadFinishListener runs, so repeated
	 * scroll callbacks at the bottom do not start duplicate loads.
	 */
	private boolean mIsLoadingMore;




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_notice, container, false);

		new CommonHeader((RelativeLayout) rootView.findViewById(R.id.view_common_title));

		btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
		btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);
		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		imgContentsLoading = (ImageView) rootView.findViewById(R.id.img_sb_loading);
		((AnimationDrawable) imgContentsLoading.getBackground()).start();
		listView = (ListView) rootView.findViewById(R.id.listview_notice);
		tvNoItemMessage = (TextView) rootView.findViewById(R.id.tv_notice_no_item);

		btnBack.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		listView.setOnScrollListener(this);

		Typeface bold = AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Bold.otf");
		tvTitle.setTypeface(bold);
		tvNoItemMessage.setVisibility(View.GONE);

		tvTitle.setText(R.string.tv_setting_notice);

		// Delays the first request by half a second. The check inside skips the request if the
		// fragment has no activity by then, because the loader is built with the activity.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) return;
				NoticeListLoader noticeListLoader = new NoticeListLoader(getActivity(), NoticeFragment.this);
				noticeListLoader.start();
			}
		}, 500);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (btnBack == v) {
			((MainActivity)getActivity()).onBackPressed();
		} else if (btnMenu == v) {
			((MainActivity)getActivity()).changeMenuState();
		}
	}

	@Override
	public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean parseResult) {
		// This is cleared before the UI work and whatever the outcome, so after a failed page the
		// next scroll to the bottom can request it again.
		mIsLoadingMore = false;

		try {
			if (getActivity() != null) {
				// View changes are posted to the UI thread, so this callback can be invoked from
				// any thread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imgContentsLoading.setVisibility(View.GONE);
						((AnimationDrawable) imgContentsLoading.getBackground()).stop();

						// A parse failure is checked before the API status, and only an OK status
						// with parsed data touches the list.
						if (!parseResult) {
							Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
						} else if (apiStatus.resultType != HttpLoader.ResultType.OK) {
							Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
						} else {
							if (httpLoader instanceof NoticeListLoader) {
								NoticeListLoader loader = (NoticeListLoader) httpLoader;
								if (mAdapter == null) {
									mAdapter = new NoticeAdapter(getActivity(), loader.notices);
									mAdapter.setOnLinkClickListener(NoticeFragment.this);
									listView.setAdapter(mAdapter);
								} else {
									mAdapter.addItem(loader.notices);
								}

								// Replaces the cursor with this page's nextIdx; an empty or null
								// value stops further paging.
								mNextIdx = loader.nextIdx;

								// The empty message shows when the combined list has no rows, for
								// example when the first page has zero notices.
								if (mAdapter == null || mAdapter.getCount() == 0) {
									tvNoItemMessage.setVisibility(View.VISIBLE);
								} else {
									tvNoItemMessage.setVisibility(View.GONE);
								}
							}
						}
					}
				});
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Runs when the last row is visible, that is when firstVisibleItem + visibleItemCount
		// equals totalItemCount (for example 7 + 5 == 12). It also needs a non-empty cursor, at
		// least one loaded row and no load already in flight.
		if (firstVisibleItem + visibleItemCount == totalItemCount && !"".equals(mNextIdx) && mNextIdx != null && mAdapter.getCount() > 0 && mIsLoadingMore == false) {
			mIsLoadingMore = true;
			// Passing the cursor makes the loader fetch the page after it.
			NoticeListLoader noticeListLoader = new NoticeListLoader(getActivity(), mNextIdx, this);
			noticeListLoader.start();
		}
	}

	@Override

	public void onLinkClick(Link link) {
		// A null link is ignored; otherwise the link shows itself through the hosting
		// MainActivity.
		if (link != null) {
			link.showLink((MainActivity) getActivity());
		}
	}
}
