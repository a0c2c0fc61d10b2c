/*
 * Shows a paged list of style book entries fetched by StyleBookListLoader. onCreateView builds the
 * header, the list and a footer spinner, then starts the first load after 500 ms.
 * OnLoadFinishListener creates the adapter on the first good result and passes later results to
 * it, while the scroll listener asks for the next page with mNextIdx whenever the last row comes
 * into view. A touch with two or more fingers goes to DragUtil, which can open ShareActivity
 * through mShareListener. The scroll state is copied into the adapter, which is redrawn once
 * scrolling stops.
 */
package com.norvatia.shop29cm;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Status;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.StyleBookListLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.DragUtil;
import com.norvatia.shop29cm.widget.FollowingTextView;
import com.norvatia.shop29cm.widget.LockableListView;

public class StyleBookListFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener
{
	/**
	 * Bundle key for the tapped entry's tag, which onClick stores as a string; String.valueOf
	 * turns a null tag into the text "null".
	 */
	public static final String BUNDLE_INDEX = "idx";

	/**
	 * Request code that startActivityForResult uses for ShareActivity; onActivityResult matches it
	 * to clear isShowShare.
	 */
	private final int REQUEST_SHARE = 10001;

	private Status mStatus;
	private DragUtil mDragUtil;
	private LockableListView listView;
	private StyleBookListAdapter mAdapter;
	/**
	 * True from the moment a share gesture fires until the share screen returns; while it is set,
	 * onClick ignores taps on entries.
	 */
	private boolean isShowShare;

	private View viewTitle;
	private ImageButton btnMenu;
	private ImageButton btnBack;
	private ImageView imgSBLoading;
	
	private ImageView imgCommonLoading;
	private TextView tvTitle;
	/**
	 * Stops a second page request from starting while one is pending. It is set in onScroll and
	 * cleared on the UI thread when any StyleBookListLoader result arrives, whether or not the
	 * load succeeded.
	 */
	private boolean mIsLoadingMore;
	/**
	 * Paging cursor taken from the last successful result; null or empty means there are no more
	 * pages, which stops paging and hides the footer spinner.
	 */
	private String mNextIdx;
	private View viewBottomLoading;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View rootView = inflater.inflate(R.layout.fragment_style_book_list, container, false);
		// The cast requires the host activity to be MainActivity, otherwise it throws
		// ClassCastException.
		mStatus = ((MainActivity) getActivity()).getStatus();
		isShowShare = false;

		new CommonHeader((RelativeLayout) rootView.findViewById(R.id.view_common_title));

		viewTitle = rootView.findViewById(R.id.view_common_title);
		btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
		btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);

		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		listView = (LockableListView) rootView.findViewById(R.id.listview_style_book);

		imgSBLoading = (ImageView) rootView.findViewById(R.id.img_sb_loading);
		((AnimationDrawable) imgSBLoading.getBackground()).start();

		viewBottomLoading = inflater.inflate(R.layout.view_common_more_loading, null);
		// Bottom padding of common_bottom_tab_height keeps the spinner clear of a bottom strip of
		// that height.
		viewBottomLoading.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height));
		imgCommonLoading = (ImageView) viewBottomLoading.findViewById(R.id.img_common_loading);
		((AnimationDrawable)imgCommonLoading.getBackground()).start();
		// The footer is added before any adapter is set, so it shows and animates during the first
		// load; OnLoadFinishListener later decides whether it stays.
		listView.addFooterView(viewBottomLoading);

		btnBack.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		tvTitle.setOnClickListener(this);

		final AssetTypeface assetTypeface = AssetTypeface.getInit();
		final Typeface typeBold = assetTypeface.getTypeface(getActivity(), "fonts/Campton_Bold.otf");

		tvTitle.setTypeface(typeBold);
		tvTitle.setText(R.string.menu_style_book);

		listView.setOnScrollListener(onScrollListener);

		mDragUtil = new DragUtil(getActivity());
		listView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(final View v, final MotionEvent ev)
			{
				final int pointerCount = ev.getPointerCount();
				// With two or more pointers the event goes to DragUtil's gesture handling, and
				// returning true consumes it so the list does not scroll. With one pointer the
				// header is driven by setTopViewControll, and returning false lets the list scroll
				// as normal.
				if (pointerCount > 1)
				{
					mDragUtil.getEventEffect(ev, mShareListener);
					return true;
				} else
				{
					mDragUtil.setTopViewControll(ev, viewTitle, null);
				}
				return false;
			}
		});

		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// The fragment may have been detached during the 500 ms delay; in that case the
				// first load is skipped.
				if (getActivity() == null) return;
				final StyleBookListLoader styleLoader = new StyleBookListLoader(getActivity(),
						StyleBookListFragment.this);
				styleLoader.start();
			}
		}, 500);

		return rootView;
	}

	@Override
	public void onClick(final View v)
	{
		if (btnBack == v)
		{
			((MainActivity) getActivity()).onBackPressed();
		} else if (btnMenu == v)
		{
			((MainActivity) getActivity()).changeMenuState();

		} else if (tvTitle == v)
		{
			// title taps do nothing
		} else if (v.getId() == R.id.view_text_image && !isShowShare)
		{ // Style Book
			final Bundle bundle = new Bundle();
			bundle.putString(BUNDLE_INDEX, String.valueOf(v.getTag()));
		}
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
	{
		// True only when the last row is visible and no next page exists, false when the last row
		// is not visible, and left unchanged while a next page can still be loaded.
		boolean isListViewBottom = false;

		@Override
		public void onScrollStateChanged(final AbsListView view, final int scrollState)
		{
			FollowingTextView.onScrollStateChangedAll(view, scrollState);
			// Acts only on a real change of state. The adapter keeps the state, and a return to
			// idle redraws every row so rows built during a fling are rebuilt under the idle
			// state.
			if (mAdapter != null && mAdapter.getState() != scrollState)
			{
				mAdapter.setState(scrollState);
				if (SCROLL_STATE_IDLE == scrollState)
				{
					mAdapter.notifyDataSetChanged();
					if(isListViewBottom && mDragUtil != null){
						mDragUtil.resetTopView(viewTitle, null);
					}
				}
			}
		}

		
		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
				final int totalItemCount)
		{
			FollowingTextView.onScrollAll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			// totalItemCount includes the footer, so this means the footer row is visible.
			// Example: first 5, visible 4, total 9 gives 5 + 4 = 9, and with mNextIdx "12" one
			// load starts.
			if (firstVisibleItem + visibleItemCount == totalItemCount && !"".equals(mNextIdx) && mNextIdx != null)
			{
				if (!mIsLoadingMore)
				{
					mIsLoadingMore = true;

					final StyleBookListLoader styleLoader = new StyleBookListLoader(getActivity(), mNextIdx,
							StyleBookListFragment.this);
					styleLoader.start();
				}
			}else if(totalItemCount == firstVisibleItem + visibleItemCount){
				isListViewBottom = true;
			}else{
				isListViewBottom = false;
			}
		}
	};

	@Override
	public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean parseResult)
	{
		try
		{
			if (getActivity() == null)
				return;

			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Cleared before the error checks so that a failed page does not block later
					// paging; mNextIdx is then unchanged, and the next scroll to the bottom asks
					// for the same page again.
					if (httpLoader instanceof StyleBookListLoader)
						mIsLoadingMore = false;
					if (!parseResult)
					{
						Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
						return;
					}
					if (apiStatus.resultType != HttpLoader.ResultType.OK)
					{

						Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
						return;
					}

					if (httpLoader instanceof StyleBookListLoader)
					{
						final StyleBookListLoader loader = (StyleBookListLoader) httpLoader;

						mNextIdx = loader.nextIdx;

						// The first good result hides the centre spinner and creates the adapter,
						// and later results go through setItems followed by a redraw.
						if (mAdapter == null)
						{
							imgSBLoading.setVisibility(View.GONE);
							((AnimationDrawable) imgSBLoading.getBackground()).stop();
							mAdapter = new StyleBookListAdapter(getActivity(), loader.items, StyleBookListFragment.this);
							listView.setAdapter(mAdapter);

						} else
						{
							mAdapter.setItems(loader.items);
							mAdapter.notifyDataSetChanged();
						}

						// The footer spinner keeps running only while another page can be loaded.
						if (mNextIdx != null && !"".equals(mNextIdx))
						{
							imgCommonLoading.setVisibility(View.VISIBLE);
							((AnimationDrawable) imgCommonLoading.getBackground()).start();
						}
						else
						{
							((AnimationDrawable) imgCommonLoading.getBackground()).stop();
							imgCommonLoading.setVisibility(View.GONE);
						}
					} 
				}
			});
		} catch (final Exception e)
		{
		}
	}

	/**
	 * DragUtil calls this for a multi-finger gesture. isShowShare is set at once, so entry taps
	 * are blocked before ShareActivity starts 10 ms later with mStatus.share and type 0.
	 */
	private DragUtil.OnDragShareListener mShareListener = new DragUtil.OnDragShareListener()
	{
		@Override
		public void onDragShare()
		{
			isShowShare = true;
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Util.prepareStartShareActivity(getActivity());
					final Intent intent = new Intent(getActivity(), ShareActivity.class);
					intent.putExtra("share", mStatus.share);
					intent.putExtra("type", 0);
					startActivityForResult(intent, REQUEST_SHARE);
				}
			}, 10);
		}
	};

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_SHARE == requestCode)
		{
			// Cleared for any result code, including a cancelled share.
			isShowShare = false;
		}
	}

	@Override
	public void onHiddenChanged(final boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (!hidden)
		{
			// When the fragment is shown again, the header is reset after 500 ms; the null check
			// covers a fragment whose view was never created.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (mDragUtil != null)
					{
						mDragUtil.resetTopView(viewTitle, null);

					}
				}
			}, 500);
		}
	}

	@Override
	public void onDestroy()
	{
		// The list is released before super.onDestroy runs.
		Util.releaseView(listView);
		super.onDestroy();
	}
}
