/*
 * Shows the comment list for one event, given by the "idx" argument, and lets the user page
 * through, write and delete comments. Each server request is an HttpLoader started with this
 * fragment as listener, and every result comes back through OnLoadFinishListener, which branches
 * on the loader's type: list pages create or extend the adapter, add results append one comment,
 * and delete results remove the row at the recorded position. Paging state (mNextIdx, isLast,
 * mIsLoadingMore) is shared between onScroll, which requests the next page, and the finish
 * callback, which updates it. The first page is requested 500 ms after the view is built, with a
 * skip of 0.
 */
package com.norvatia.shop29cm;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Review;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.AddEventCommentLoader;
import com.norvatia.shop29cm.net.DeleteEventCommentLoader;
import com.norvatia.shop29cm.net.EventCommentListLoader;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

/**
 * Acts as the click, scroll, row-remove and load-finish listener itself, so each loader and the
 * adapter call straight back into this instance.
 */
public class EventCommentListFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener, ReviewListAdapter.RemoveOnClickListener, AbsListView.OnScrollListener {

	public static final String BUNDLE_IDX = "idx";
	/**
	 * When true in the arguments, the write box opens automatically once the first page has
	 * loaded.
	 */
	public static final String BUNDLE_IS_WRITE = "iswrite";

	private ImageButton btnBack, btnMenu, btnCommentWrite, btnCommentWriteDone;
	private TextView tvTitle;

	private View viewCommentWrite;
	private EditText editCommentWrite;
	private ListView listView;
	private CommentListAdapter mListAdapter;

	private View viewBottomLoading;
	private ImageView imgLoading, imgContentsLoading;

	/**
	 * Set from each list page's result; once true, onScroll stops requesting pages and the footer
	 * spinner is hidden.
	 */
	private boolean isLast;
	
	/**
	 * Guards onScroll against starting a second page request while one is outstanding; cleared at
	 * the start of every finish callback, whichever loader finished.
	 */
	private boolean mIsLoadingMore = false;

	/**
	 * Skip value the server returned with the last page, passed as the offset of the next page
	 * request.
	 */
	private int mNextIdx;
	private String mIdx;
	private boolean mIsWrite;
	private InputMethodManager mInputMethodManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_comment_list, container, false);

		if (getArguments() != null) {
			mIdx = getArguments().getString(BUNDLE_IDX);
			mIsWrite = getArguments().getBoolean(BUNDLE_IS_WRITE);
		}

		new CommonHeader((RelativeLayout) rootView.findViewById(R.id.view_common_header));

		btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
		btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);
		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);

		listView = (ListView) rootView.findViewById(R.id.listview);

		btnCommentWrite = (ImageButton) rootView.findViewById(R.id.btn_comment_write);
		viewCommentWrite = rootView.findViewById(R.id.view_comment_write);
		editCommentWrite = (EditText) rootView.findViewById(R.id.edit_comment_write);
		btnCommentWriteDone = (ImageButton) rootView.findViewById(R.id.btn_comment_write_done);

		imgContentsLoading = (ImageView) rootView.findViewById(R.id.img_sb_loading);
		((AnimationDrawable) imgContentsLoading.getBackground()).start();

		viewBottomLoading = inflater.inflate(R.layout.view_common_more_loading, null);
		// Bottom padding equal to the write button's layout height keeps the footer spinner clear
		// of that much space at the end of the list.
		viewBottomLoading.setPadding(0, 0, 0, btnCommentWrite.getLayoutParams().height);

		imgLoading = (ImageView) viewBottomLoading.findViewById(R.id.img_common_loading);

		((AnimationDrawable) imgLoading.getBackground()).start();
		listView.addFooterView(viewBottomLoading);

		btnBack.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		btnCommentWrite.setOnClickListener(this);
		viewCommentWrite.setOnClickListener(this);
		btnCommentWriteDone.setOnClickListener(this);
		listView.setOnScrollListener(this);

		btnCommentWrite.setVisibility(View.VISIBLE);
		// Slides the write button up from one of its own heights below its place to its place,
		// starting after 500 ms and lasting 300 ms.
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		anim.setStartOffset(500);
		anim.setDuration(300);
		btnCommentWrite.startAnimation(anim);

		tvTitle.setTypeface(AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Medium.otf"));
		tvTitle.setText(R.string.tv_comment_title);

		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (getActivity() == null) return;
				// Skip 0 asks for the first page; the getActivity check above drops the request if
				// the fragment was detached during the delay.
				EventCommentListLoader eventCommentListLoader = new EventCommentListLoader(getActivity(), mIdx, 0, EventCommentListFragment.this);
				eventCommentListLoader.start();
			}
		}, 500);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (btnBack == v) {
			((MainActivity) getActivity()).onBackPressed();
		} else if (btnMenu == v) {
			((MainActivity) getActivity()).changeMenuState();
		} else if (btnCommentWrite == v) {
			showEditBox();
		} else if (viewCommentWrite == v) {
			// Tapping the open write area dismisses it: the keyboard is hidden first and the box
			// is swapped back for the button 150 ms later.
			mInputMethodManager.hideSoftInputFromWindow(editCommentWrite.getWindowToken(), 0);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					viewCommentWrite.setVisibility(View.GONE);
					btnCommentWrite.setVisibility(View.VISIBLE);
				}
			}, 150);
		} else if (btnCommentWriteDone == v) {
			mInputMethodManager.hideSoftInputFromWindow(editCommentWrite.getWindowToken(), 0);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					viewCommentWrite.setVisibility(View.GONE);
					btnCommentWrite.setVisibility(View.VISIBLE);
				}
			}, 150);

			// The full-screen spinner stays on until the add result arrives; the finish callback
			// hides it.
			imgContentsLoading.setVisibility(View.VISIBLE);
			((AnimationDrawable) imgContentsLoading.getBackground()).start();

			// The typed text is sent as is; the new comment is added to the list only when the
			// server's result carries one.
			AddEventCommentLoader addEventCommentLoader = new AddEventCommentLoader(getActivity(), mIdx, editCommentWrite.getText().toString(), this);
			addEventCommentLoader.start();
		}
	}

	public void showEditBox() {
		String memberId = UserSetting.getUserSetting(getActivity(), "MemberCookie");

		// An empty stored member value means no signed-in user, so sign-in is opened instead of
		// the write box.
		if ("".equals(memberId)) {
			Bundle bundle = new Bundle();
			bundle.putInt("login_type", 0);
			((MainActivity) getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, bundle, false);
		} else {
			editCommentWrite.requestFocus();
			btnCommentWrite.setVisibility(View.GONE);
			mInputMethodManager.showSoftInput(editCommentWrite, InputMethodManager.SHOW_IMPLICIT);
			// The keyboard is requested first and the box is shown 150 ms later, the reverse of
			// the hiding order in onClick.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					viewCommentWrite.setVisibility(View.VISIBLE);
				}
			}, 150);
		}
	}

	@Override
	public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean parseResult) {
		mIsLoadingMore = false;
		if (getActivity() != null) {

			try {
				// All view work is posted through runOnUiThread, so it runs on the UI thread
				// whatever thread delivers the callback; any exception thrown while posting is
				// swallowed.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (imgContentsLoading.getVisibility() == View.VISIBLE) {
							imgContentsLoading.setVisibility(View.GONE);
							((AnimationDrawable) imgContentsLoading.getBackground()).stop();
						}

						// A failed parse and a non-OK status each show an alert and leave the list
						// untouched.
						if (!parseResult) {
							Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
						} else {
							if (apiStatus.resultType != HttpLoader.ResultType.OK) {
								Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
							} else {
								if (httpLoader instanceof EventCommentListLoader) {
									EventCommentListLoader loader = (EventCommentListLoader) httpLoader;

									// The first successful page creates and attaches the adapter;
									// later pages are appended to it.
									if (mListAdapter == null) {
										mListAdapter = new CommentListAdapter(getActivity(), loader.comments, EventCommentListFragment.this);
										listView.setAdapter(mListAdapter);
									} else {
										mListAdapter.addComments(loader.comments);
									}

									// Cleared before showEditBox so the automatic open happens
									// only after the first loaded page, not after every page.
									if (mIsWrite) {
										mIsWrite = false;
										showEditBox();
									}

									mNextIdx = loader.skip;
									isLast = loader.isLast;

									// Example: a page with isLast false keeps the footer spinner
									// animating, so scrolling to it triggers the next request at
									// offset mNextIdx.
									if (isLast) {
										((AnimationDrawable) imgLoading.getBackground()).stop();
										imgLoading.setVisibility(View.GONE);
									} else {
										imgLoading.setVisibility(View.VISIBLE);
										((AnimationDrawable) imgLoading.getBackground()).start();
									}
								} else if (httpLoader instanceof DeleteEventCommentLoader) {
									DeleteEventCommentLoader loader = (DeleteEventCommentLoader) httpLoader;

									// The position is the one captured when the delete was
									// confirmed, so it refers to the list as it stood then.
									mListAdapter.removeItem(loader.position);
									mListAdapter.notifyDataSetChanged();
								} else if (httpLoader instanceof AddEventCommentLoader) {
									AddEventCommentLoader loader = (AddEventCommentLoader) httpLoader;

									// Covers a comment added before any page has loaded by
									// building the adapter around that single comment.
									if (loader.comment != null) {
										if (mListAdapter == null) {
											mListAdapter = new CommentListAdapter(getActivity(), new Review[] { loader.comment }, EventCommentListFragment.this);
											listView.setAdapter(mListAdapter);
										} else {
											mListAdapter.addComment(loader.comment);
										}
									}
								}
							}
						}
					}
				});
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onModifyClick(int position) {

	}

	@Override
	public void onRemoveClick(final int position) {

		// The review is read now, before the dialog, so its idx is fixed at the time the delete is
		// offered.
		final Review review = mListAdapter.getItem(position);

		Util.showCommonAlert(getActivity(), getString(R.string.event_comment_list_delete_comment_warn), true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imgContentsLoading.setVisibility(View.VISIBLE);
				((AnimationDrawable) imgContentsLoading.getBackground()).start();

				// Passing the row position along lets the finish callback remove exactly that row
				// without searching.
				DeleteEventCommentLoader deleteEventCommentLoader = new DeleteEventCommentLoader(getActivity(), position, mIdx, review.idx, EventCommentListFragment.this);
				deleteEventCommentLoader.start();
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last visible row is the last row, which includes the footer view; for
		// example first 5 plus 10 visible equals a total of 15. A null adapter means no page has
		// loaded yet, so paging waits for the first page.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && !isLast && mListAdapter != null ) {			
			// Only one page request runs at a time; the flag is cleared in OnLoadFinishListener.
			if (!mIsLoadingMore) {
				mIsLoadingMore = true;
				EventCommentListLoader eventCommentListLoader = new EventCommentListLoader(getActivity(), mIdx, mNextIdx, this);
				eventCommentListLoader.start();
			}
		}
	}
}
