/*
 * Shows one channel's posts as a paged list under a scrollable row of series tabs. onCreateView
 * reads ChannelInfo from the arguments and builds the list with a spacer header and a loading
 * footer. After 500 ms it starts a ChannelSeriesLoader and, when no series was requested, loads
 * the "all" posts. Both loaders report to OnLoadFinishListener, which on the UI thread either
 * builds the tabs or appends a page of posts. currentSeriesId, skip, isLast and isLoadingMore
 * record which series is loading and where its next page starts. Tab selection and reaching the
 * list bottom both go through loadPosts, which restarts paging when the series changes.
 */
package com.norvatia.shop29cm.activity.channel;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatia.shop29cm.MainActivity;
import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.data.ChannelPost;
import com.norvatia.shop29cm.data.ChannelSeries;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.ChannelPostListLoader;
import com.norvatia.shop29cm.net.ChannelSeriesLoader;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.CommonHeaderView;
import com.norvatia.shop29cm.widget.DragUtil;
import com.norvatia.shop29cm.widget.LockableListView;
import com.norvatia.shop29cm.widget.TextImageView;

import java.util.ArrayList;
import java.util.List;

public class ChannelMainFragment extends BaseFragment implements HttpLoader.LoadFinishListener, TabLayout.OnTabSelectedListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{

	private TabLayout tabLayout;
	private ChannelMainAdapter listAdapter;
	private View headerArea;
	private ImageView progressView;
	private LockableListView listView;
	private ImageView imgLoading;
	@NonNull
	private ChannelInfo channelInfo = null;
	/**
	 * Series whose posts are shown or requested; a post reply carrying any other id is dropped.
	 */
	private String currentSeriesId;
	/**
	 * Offset of the next page, copied from the loader after each page arrives and reset to 0 on a
	 * series change.
	 */
	private int skip = 0;
	/**
	 * True while a page request for the current series is out, so repeated bottom-of-list scroll
	 * events do not start duplicate requests.
	 */
	private boolean isLoadingMore;
	/**
	 * Set once the last page is reached and the list end is visible; while true, touches stop
	 * dragging the header and an idle scroll resets it.
	 */
	private boolean isListViewBottom;
	private boolean isLast;
	private CommonHeaderView headerView;
	private ChannelSeries defaultAllSeries;

	private DragUtil mDragUtil;

	/**
	 * Tab i shows seriesList.get(i), and each tab's tag holds i so onTabSelected can map back.
	 */
	private final List<ChannelSeries> seriesList = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_channel_main, container, false);
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			// The same key carries a post's ChannelInfo to the post screen in onItemClick.
			channelInfo = bundle.getParcelable("channelInfo.bundle");
		}
		if (channelInfo == null || TextUtils.isEmpty(channelInfo.channelId))
		{
			// 심각한 오류
		}

		// Null or empty means no particular series; the "all" series, whose id is empty, is then
		// the one loaded and selected.
		currentSeriesId = channelInfo.seriesId;

		progressView = (ImageView) view.findViewById(R.id.channel_main_progress_view);
		((AnimationDrawable) progressView.getBackground()).start();
		tabLayout = (TabLayout) view.findViewById(R.id.channel_main_tab_layout);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		tabLayout.setOnTabSelectedListener(this);

		headerArea = view.findViewById(R.id.channel_header_area);
		headerView = (CommonHeaderView) view.findViewById(R.id.common_header);
		headerView.setTitle(TextUtils.isEmpty(channelInfo.channelName) ? "" : channelInfo.channelName);

		listView = (LockableListView) view.findViewById(R.id.channel_main_listview);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		// 필터 바의 높이
		View listHeaderView = new View(getContext());
		// The header is not selectable and shifts list positions by one, which is why onItemClick
		// asks listView rather than the adapter.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.channel_main_header_height));
		listHeaderView.setLayoutParams(param);
		listView.addHeaderView(listHeaderView, null, false);
		View viewBottomLoading = inflater.inflate(R.layout.view_common_more_loading, null);
		// Bottom padding keeps the footer spinner clear of the bottom tab bar.
		viewBottomLoading.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height));
		imgLoading = (ImageView) viewBottomLoading.findViewById(R.id.img_common_loading);
		((AnimationDrawable) imgLoading.getBackground()).start();
		listView.addFooterView(viewBottomLoading);

		// 드래그위한 처리
		mDragUtil = new DragUtil(getActivity());
		listView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				listView.setScrollable(true);
				// The header is dragged only while the list has posts and is not resting at its
				// end.
				if (!isListViewBottom && listAdapter != null && listAdapter.getCount() > 0)
				{
					mDragUtil.setTopViewControll(event, headerArea, null);
				}
				// Returning false leaves the touch to the list's own scrolling.
				return false;
			}
		});

		// The empty id lets this series match a channel opened without a seriesId.
		defaultAllSeries = new ChannelSeries("", getString(R.string.channel_series_all), 0xffffffff, "", 0xff000000, "dummy");

		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// The fragment may have been detached during the delay.
				if (getActivity() == null) return;
				ChannelSeriesLoader loader = new ChannelSeriesLoader(getActivity(), channelInfo.channelId, ChannelMainFragment.this);
				loader.start();

				// A requested series is loaded later, once the series reply arrives and
				// initSeriesTab finds it.
				if (TextUtils.isEmpty(currentSeriesId))
				{
					loadPosts(defaultAllSeries);
				}
			}
		}, 500);

		return view;
	}

	private void loadPosts(@NonNull final ChannelSeries series)
	{
		// Example: currentSeriesId "" with the all series (id "") counts as a continuation, which
		// still fetches the first page because skip starts at 0. A null currentSeriesId counts as
		// new.
		boolean isNewLoading = !series.id.equals(currentSeriesId);
		if (isNewLoading)
		{
			isLoadingMore = false;
			skip = 0;
			isLast = false;
			// Clears the old series' posts and shows the centre spinner before the new first page
			// is requested.
			if (listAdapter != null)
			{
				listAdapter.removeItems();
				listAdapter.notifyDataSetChanged();
			}
			((AnimationDrawable) progressView.getBackground()).start();
			progressView.setVisibility(View.VISIBLE);
		}
		else
		{
			// When the series is unchanged, this call is paging, and it is ignored while a page is
			// already in flight.
			if (isLoadingMore)
			{
				return;
			}
		}
		isLoadingMore = true;
		synchronized (this)
		{
			// Set before the request starts so the reply can be matched against it.
			currentSeriesId = series.id;
		}
		// Requests 20 posts from offset skip.
		ChannelPostListLoader loader = new ChannelPostListLoader(getActivity(), channelInfo.channelId, 20, skip, channelInfo.channelName, series.id, series.name, this);
		loader.start();
	}

	@Override
	public void OnLoadFinishListener(final HttpLoader loader, final HttpLoader.APIStatus apiStatus, final boolean parseResult)
	{
		final Activity activity = getActivity();
		if (activity != null)
		{
			// Loaders may report off the UI thread, so views are touched only inside this
			// Runnable; a detached fragment gets no update.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					((AnimationDrawable) progressView.getBackground()).stop();
					progressView.setVisibility(View.GONE);
					// A post reply for the current series clears the flag even if it failed, so
					// the next bottom scroll can retry. A stale reply leaves the flag for the
					// newer request.
					if (loader instanceof ChannelPostListLoader && ((ChannelPostListLoader) loader).seriesId.equals(currentSeriesId))
					{
						isLoadingMore = false;
					}
					// Parse failure is checked first, then API failure, and only then is the
					// result handled by loader type.
					if (!parseResult)
					{
						Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
					}
					else if (apiStatus.resultType != HttpLoader.ResultType.OK)
					{
						Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
					}
					else if (loader instanceof ChannelSeriesLoader)
					{
						ChannelSeriesLoader channelLoader = (ChannelSeriesLoader) loader;
						List<ChannelSeries> tempSeriesList = channelLoader.seriesList;
						// Rebuilt with the all series first, so tab 0 is always "all".
						seriesList.clear();
						seriesList.add(defaultAllSeries);
						seriesList.addAll(tempSeriesList);
						ChannelSeries selectedSeries = initSeriesTab(seriesList, currentSeriesId);
						// The all series was already loaded from onCreateView, so only another
						// matched series triggers a load here; an unmatched id returns null and
						// loads nothing.
						if (selectedSeries != null && !selectedSeries.equals(defaultAllSeries))
						{
							loadPosts(selectedSeries);
						}
					}
					else if (loader instanceof ChannelPostListLoader)
					{
						ChannelPostListLoader postLoader = (ChannelPostListLoader) loader;
						String tagId = postLoader.seriesId;
						synchronized (this)
						{
							if (!tagId.equals(currentSeriesId))
							{
								DebugLog.error("Ignore result cause it was started with different id");
								return;
							}
						}

						isLoadingMore = false;
						skip = postLoader.skip;
						isLast = postLoader.isLast;
						// The list has no adapter until the first page arrives, which is why the
						// scroll, touch and click handlers check for null.
						if (listAdapter == null)
						{
							listAdapter = new ChannelMainAdapter(getActivity(), postLoader.postList);
							listView.setAdapter(listAdapter);

						}
						else
						{
							listAdapter.setItems(postLoader.postList);
							listAdapter.notifyDataSetChanged();
						}

						// No more pages: the footer spinner is stopped and hidden, and onScroll
						// stops requesting.
						if (isLast)
						{
							((AnimationDrawable) imgLoading.getBackground()).stop();
							imgLoading.setVisibility(View.GONE);
						}
						else
						{
							imgLoading.setVisibility(View.VISIBLE);
							((AnimationDrawable) imgLoading.getBackground()).start();
						}
					}
				}
			});

		}
	}

	@Nullable
	private ChannelSeries initSeriesTab(List<ChannelSeries> seriesList, String tagInfo)
	{
		// Null is treated as "", which matches the all series.
		if (tagInfo == null)
		{
			tagInfo = "";
		}

		String selectedTagId = tagInfo;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		Typeface typeBold = AssetTypeface.getInit().getTypeface(getContext(), "fonts/Campton_Bold.otf");
		ChannelSeries currentSeries = null;
		boolean isSelected;
		ChannelSeries series;
		View tabView;
		TextView textView;
		FrameLayout.LayoutParams params;
		TextImageView mTiv;

		int size = seriesList.size();
		int width = getResources().getDimensionPixelSize(R.dimen.channel_series_width);
		int height = getResources().getDimensionPixelSize(R.dimen.channel_series_height);
		for (int i = 0; i < size; i++)
		{
			series = seriesList.get(i);
			tabView = inflater.inflate(R.layout.view_channel_series_item, null);
			params = new FrameLayout.LayoutParams(width, height);
			tabView.setLayoutParams(params);
			mTiv = (TextImageView) tabView.findViewById(R.id.channel_series_bg);
			mTiv.setBackgroundColor(series.backgroundColor);
			mTiv.setSampleSize(1).setResizeParamByResId(R.dimen.channel_series_width, R.dimen.channel_series_width)
					.setIsDownloadImage(true)
					.setImage(series.background, height, width);
			textView = (TextView) tabView.findViewById(R.id.channel_series_title);
			textView.setTypeface(typeBold);
			textView.setText(series.name);
			textView.setTextColor(series.nameColor);
			// Only a tab whose id equals the wanted one is added as selected; that series is
			// returned.
			isSelected = series.id.equals(selectedTagId);
			tabLayout.addTab(tabLayout.newTab().setCustomView(tabView).setTag(i), isSelected);

			if (isSelected)
			{
				currentSeries = series;
			}
		}
		tabLayout.setBackgroundColor(0xff000000);

		return currentSeries;
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (!hidden)
		{
			// After 500 ms, the header area is put back in place when the fragment is shown again.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (mDragUtil != null)
					{
						mDragUtil.resetTopView(headerArea, null);
					}
				}
			}, 500);
		}
	}

	public void onRefresh()
	{

		if (listAdapter != null)
		{
			// Jumps to the top only once posts exist.
			listView.setSelection(0);
		}
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab)
	{
		View tabView = tab.getCustomView();
		View markView = tabView.findViewById(R.id.channel_series_arrow);
		if (markView != null)
		{
			markView.setVisibility(View.VISIBLE);
		}
		// The tag is the seriesList index set in initSeriesTab.
		int tabIndex = (int) tab.getTag();
		ChannelSeries currentSeries = seriesList.get(tabIndex);
		// 이미 로딩된 시리즈라면 다시 로딩하지 않고 맨 위로 스크롤한다
		if (currentSeries.id.equals(currentSeriesId))
		{
			if (listView != null)
			{
				listView.smoothScrollToPosition(0);
			}
		}
		else
		{
			loadPosts(currentSeries);
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab)
	{
		View tabView = tab.getCustomView();
		View markView = tabView.findViewById(R.id.channel_series_arrow);
		if (markView != null)
		{
			markView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab)
	{
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (listAdapter == null)
		{
			return;
		}
		listAdapter.setScrollState(scrollState);
		// When scrolling stops, rows are rebound so ChannelPostView reloads images at sample size
		// 1 instead of the reduced fling size.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			listAdapter.notifyDataSetChanged();

			if (isListViewBottom && mDragUtil != null)
			{
				// 드래그 처리후에 대비해서
				mDragUtil.resetTopView(headerArea, null);
			}

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (totalItemCount > 0)
		{
			// 무한 로딩 처리
			if (listAdapter != null)
			{
				// totalItemCount includes the header and footer. Example: with 20 posts there are
				// 22 items, and first 15 plus 7 visible equals 22, so the next page is requested.
				if (firstVisibleItem + visibleItemCount == totalItemCount)
				{
					if (!isLast)
					{
						int tabIndex = tabLayout.getSelectedTabPosition();
						// With no tabs yet (the series reply has not come, or failed) the index is -1;
						// the list then holds the "all" posts loaded at the start, so they page on.
						ChannelSeries currentSeries = tabIndex >= 0 ? seriesList.get(tabIndex) : defaultAllSeries;
						loadPosts(currentSeries);
					}
					else
					{
						isListViewBottom = true;
					}
				}
				else
				{
					isListViewBottom = false;
				}
			}
		}
	}

	// 리스트뷰 포스트 클릭
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (listAdapter != null)
		{
			// getItemAtPosition accounts for the header; the header and footer give no ChannelPost
			// and are skipped.
			Object obj = listView.getItemAtPosition(position);
			if (obj instanceof ChannelPost)
			{
				ChannelPost postItem = (ChannelPost) obj;
				Bundle bundle = new Bundle();
				bundle.putParcelable("channelInfo.bundle", postItem.channelInfo);
				((MainActivity) getActivity()).setFragment(MenuManager.MenuType.POST, bundle, false);
			}
		}
	}
}
