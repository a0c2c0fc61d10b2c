package com.norvatia.shop29cm;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.activity.ProductCellAdapter;
import com.norvatia.shop29cm.data.Keyword;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.SearchResultListLoader;
import com.norvatia.shop29cm.net.SetHeartLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.Database;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

import java.util.HashMap;
import java.util.List;

public class SearchDetailFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener, CommonItemClickListener, AbsListView.OnScrollListener {
	/** (Bundle) Key. 키워드 힌트 문자열 */
	public static final String BUNDLE_HINT = "hint";
	/** (Bundle) Key. 키워드 문자열. 이 값이 지정되어 있는 경우 바로 검색 실행 */
	public static final String BUNDLE_KEYWORD = "keyword";

	private ImageButton btnBack;				// 뒤로가기 버튼
	private ImageButton btnMenu;				// 메뉴 버튼
	private TextView tvTitle;					// 타이틀 텍스트
	private ImageButton btnSearch;				// 검색어 입력 창 오른쪽 검색 버튼
	private EditText editSearch;				// 검색어 입력 창
	private TextView tvKeywordTitle;			// 키워드 타이틀 텍스트
	private TextView tvKeywordNoData;			// 키워드 없음 텍스트
	private ListView listviewKeyword;			// 키워드 리스트 뷰
	private ImageButton btnSort;				// 검색 결과를 정렬하는 버튼
	private View viewSort;						// 정렬 선택 화면
	private View viewSortBottom;				// 정렬 선택 화면 하단 버튼들
	private ImageButton btnSortNew;				// 신상품 분류 버튼
	private ImageButton btnSortBest;			// 인기상품 분류 버튼
	private ImageButton btnSortPriceAscending;	// 낮은 가격 정렬 버튼
	private ImageButton btnSortPriceDescending;	// 높은 가격 정렬 버튼
	private TextView tvBottomRemoveAll;			// ListView 와 별개의 최하위 리스트 전체 삭제 버튼
	private ImageView imgContentsLoading;		// 컨텐츠(Text 나 Button 제외) 로딩 이미지
	private View viewBottomLoading;				// 검색 결과 최 하단의 더 불러오는 중.. 화면
	private ImageView imgLoading;				// ViewBottomLoading 내부에 있는 로딩 이미지

	private View viewFocusHidden;		//Search 버튼누를 시 focus갖게하기 위한 hidden뷰

	/**
	 * The state is null until the first setState call, so the first call always sets the adapter.
	 */
	private State mCurrentState;						// 현재 진행 상태. 이값을 보고 UI 표시를 결정
	private SearchKeywordListAdapter searchKeywordListAdapter;	// 키워드 리스트 어댑터
	private ProductCellAdapter searchResultAdapter;				// 검색 결과 리스트 어댑터

	private InputMethodManager mInputMethodManager;	// 입력 키보드를 사용자가 임의로 조정 하기 위한 객체
	public String mHint;								// 편집 힌트 텍스트 문자열
	public String mKeyword;							// 검색할 키워드 텍스트 문자열
	private String mSearchKeyword;						// 검색창에 사용자가 입력하고 검색 버튼 눌러서 검색한 키워드 텍스트 문자열. 추가 불러 오기를 할 때 사용된다
	public	List<Keyword> mKeywords;					// 최근 검색어 DB 목록

	private Handler mHandler = new Handler();
	private boolean mIsLoadingMore = false;		//더 불러오는 작업을 하고 있는지 여부

	private int mSelectedSort;							// 선택된 정렬 방식 타입
	/**
	 * These values are passed straight to SearchResultListLoader as the sort type and must match
	 * the switch in setSort.
	 */
	public final int SORT_TYPE_NEW = 0;					// 최신 순서 정렬
	public final int SORT_TYPE_BEST = 1;				// 인기 순서 정렬
	public final int SORT_TYPE_PRICE_ASCENDING = 2;		// 낮은 가격 순 정렬
	public final int SORT_TYPE_PRICE_DESCENDING = 3;	// 높은 가격 순 정렬

	public int mNextIdx;	// 다음 상품 인덱스
	public int mResultCount;// 현재 검색 결과 수
	/**
	 * isLast stops paging in onScroll and hides the bottom loading animation.
	 */
	public boolean isLast;	// 마지막 페이지 여부 (true 면 검색 결과가 없는 경우 또는 검색 결과가 모두 불러 와진 경우)

	private Animation animSortVisible;	// 정렬 버튼 눌렀을 때 나오는 애니매이션효과
	private Animation animSortGone;		// 정렬 화면이 사라지는 애니매이션효과

	private ProductCell selectedProductItem;
	private View viewHeart; 	// 현재 target 이 된 heart 버튼. 응답 후 반영을 위해서 저장됨
	/**
	 * The view and product of each heart request still waiting for its reply, so each reply
	 * updates its own heart when another one is tapped in between.
	 */
	private final HashMap<HttpLoader, View> mHeartViews = new HashMap<HttpLoader, View>();
	private final HashMap<HttpLoader, ProductCell> mHeartItems = new HashMap<HttpLoader, ProductCell>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rtnView = inflater.inflate(R.layout.fragment_search_detail, container, false);

		if (getArguments() != null) {
			Bundle b = getArguments();
			mHint = b.getString(BUNDLE_HINT);
			mKeyword = b.getString(BUNDLE_KEYWORD);
		}
		
		//헤더 뷰 및 기타 뷰
		new CommonHeader((RelativeLayout)rtnView.findViewById(R.id.view_common_header));		// 대부분의 페이지에서 UI 가 겹쳐서 분리해 놓은 기능 코드
		btnBack = (ImageButton)rtnView.findViewById(R.id.btn_back);
		btnMenu = (ImageButton)rtnView.findViewById(R.id.btn_menu);

		tvTitle = (TextView)rtnView.findViewById(R.id.tv_title);
		btnSearch = (ImageButton)rtnView.findViewById(R.id.btn_search);
		editSearch = (EditText)rtnView.findViewById(R.id.edit_search);

		tvKeywordTitle = (TextView)rtnView.findViewById(R.id.tv_search_keyword_title);
		tvKeywordNoData = (TextView)rtnView.findViewById(R.id.tv_search_keyword_no_data);
		listviewKeyword = (ListView)rtnView.findViewById(R.id.listview_search_keyword);

		btnSort = (ImageButton)rtnView.findViewById(R.id.btn_search_sort);
		viewSort = rtnView.findViewById(R.id.view_search_sort);
		viewSortBottom = rtnView.findViewById(R.id.view_shop_sub_sort_bottom);
		btnSortNew =(ImageButton)rtnView.findViewById(R.id.btn_sort_new);
		btnSortBest =(ImageButton)rtnView.findViewById(R.id.btn_sort_best);
		btnSortPriceAscending = (ImageButton)rtnView.findViewById(R.id.btn_sort_price_ascending);
		btnSortPriceDescending  = (ImageButton)rtnView.findViewById(R.id.btn_sort_price_descending);

		viewFocusHidden = rtnView.findViewById(R.id.view_search_focus_hidden);

		View bottomRemoveAll = inflater.inflate(R.layout.view_item_search_delete_all, null);
		tvBottomRemoveAll = (TextView)bottomRemoveAll.findViewById(R.id.tv_item_delete_all);
		tvBottomRemoveAll.setVisibility(View.GONE);
		// Both footers are added before any setAdapter call. Older Android releases reject
		// addFooterView after an adapter is set.
		listviewKeyword.addFooterView(bottomRemoveAll);
		imgContentsLoading = (ImageView)rtnView.findViewById(R.id.img_sb_loading);
		imgContentsLoading.setVisibility(View.GONE);
		viewBottomLoading = inflater.inflate(R.layout.view_common_more_loading, null);
		// The bottom padding equal to the tab height keeps the loading footer from sitting under
		// the bottom tab bar.
		viewBottomLoading.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height));
		imgLoading = (ImageView)viewBottomLoading.findViewById(R.id.img_common_loading);
		((AnimationDrawable)imgLoading.getBackground()).start();
		listviewKeyword.addFooterView(viewBottomLoading);	

		//폰트 설정
		AssetTypeface loader = AssetTypeface.getInit();
		Typeface tfBold = loader.getTypeface(getActivity(), "fonts/Campton_Bold.otf");
		Typeface tfMedium = loader.getTypeface(getActivity(), "fonts/Campton_Medium.otf");

		tvTitle.setTypeface(tfMedium);
		editSearch.setTypeface(tfMedium);
		tvKeywordTitle.setTypeface(tfMedium);
		tvKeywordNoData.setTypeface(tfMedium);
		tvBottomRemoveAll.setTypeface(tfBold);

		//bind 이벤트 동작
		btnBack.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		viewSort.setOnClickListener(this);
		btnSort.setOnClickListener(this);
		btnSortNew.setOnClickListener(this);
		btnSortBest.setOnClickListener(this);
		btnSortPriceAscending.setOnClickListener(this);
		btnSortPriceDescending.setOnClickListener(this);
		tvBottomRemoveAll.setOnClickListener(this);
		listviewKeyword.setOnScrollListener(this);

		btnSort.setVisibility(View.GONE);
		viewSort.setVisibility(View.GONE);

		editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					// mKeywords is assigned further down in onCreateView. This listener relies on
					// focus arriving only after that assignment.
					if(mKeywords.size() == 0) {
						setState(State.SHOW_KEYWORD_LIST_NO_DATA);
					} else {
						searchKeywordListAdapter.notifyDataSetChanged();
						setState(State.SHOW_KEYWORD_LIST);
					}
				}
			}
		});

		editSearch.setOnEditorActionListener(this);

		//본문내용 Loading
		tvTitle.setText(R.string.tv_search_title);
		editSearch.setHint(mHint);
		if(mKeyword != null)
			editSearch.setText(mKeyword);

		Database dbManger = new Database(getActivity());
		mKeywords = dbManger.getKewords();
		searchKeywordListAdapter = new SearchKeywordListAdapter(getActivity(), mKeywords);
		dbManger.close();

		listviewKeyword.setOnItemClickListener(this);

		tvKeywordTitle.setVisibility(View.GONE);
		listviewKeyword.setVisibility(View.GONE);
		tvKeywordNoData.setVisibility(View.GONE);

		mSelectedSort = SORT_TYPE_NEW;
		btnSortNew.setSelected(true);

		mInputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		// A keyword passed in the arguments searches at once, skipping the keyboard and keyword
		// list.
		if(mKeyword != null && mKeyword.length() > 0) {
			//돌아올 떄 키워드를 지정한 경우 바로 해당 키워드에 대한 search 를 수행한다.
			mSearchKeyword = mKeyword;

			//DB에 정보변경 또는 새로운 키워드 저장
			boolean bAdd = true;
			Database dataBase = new Database(getActivity());
			for(Keyword keyword : mKeywords) {
				// A duplicate keyword is updated rather than inserted again, so each title is
				// stored once.
				if(mSearchKeyword.equals(keyword.title)) {
					bAdd = false;
					break;
				}
			}

			// The shared keyword list is cleared and refilled from the database so its order
			// matches what the database returns after the add or update. The same list object was
			// handed to the keyword adapter, so it sees the change.
			mKeywords.clear();
			if(bAdd)
				dataBase.addKeyword(mSearchKeyword);
			else
				dataBase.updateKeyword(mSearchKeyword);

			mKeywords.addAll(dataBase.getKewords());
			dataBase.close();

			// The hidden view takes focus away from the search box. The box then regains focus on
			// the next tap, which re-triggers the keyword-list display above.
			viewFocusHidden.requestFocus();
			imgContentsLoading.setVisibility(View.VISIBLE);
			((AnimationDrawable)imgContentsLoading.getBackground()).start();

			SearchResultListLoader task = new SearchResultListLoader(getActivity(), mKeyword, mSelectedSort, this);
			task.start();
		} else {
			if(mKeywords.size() == 0) {
				setState(State.SHOW_KEYWORD_LIST_NO_DATA);
				//잠시 후 검색창에 포커스를 주고 키보드를 띄운다.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						editSearch.requestFocus();
						mInputMethodManager.showSoftInput(editSearch, InputMethodManager.SHOW_IMPLICIT);
					}
				}, 500);
			}
			else {
				setState(State.SHOW_KEYWORD_LIST);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						editSearch.requestFocus();
						mInputMethodManager.showSoftInput(editSearch, InputMethodManager.SHOW_IMPLICIT);
					}
				}, 500);	

			}
		}

		//키보드 표시 여부에 따라 메뉴 클릭 가능 여부를 조정
		rtnView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

		// The sort panel slides up from one full panel height below its resting place.
		animSortVisible = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0f);
		animSortVisible.setDuration(300);
		animSortGone = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
		animSortGone.setDuration(300);
		// The panel is hidden only when the slide-out ends, so the backdrop stays visible during
		// the animation.
		animSortGone.setAnimationListener(sortViewAnimationListener);

	    return rtnView;
	}

	@Override
	public void onDestroyView() {
		if(getView() != null) {
			getView().getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 화면 상태 변경 및 ui 설정
	 * @param newState 변경할 상태 값
	 */
	public void setState(State newState) {

		switch(newState) {
		case SHOW_KEYWORD_LIST:			//현재 저장된 키워드 목록 있음
			tvKeywordTitle.setText(R.string.tv_search_keyword_current);
			tvKeywordTitle.setVisibility(View.VISIBLE);
			listviewKeyword.setVisibility(View.VISIBLE);
			tvKeywordNoData.setVisibility(View.GONE);
			btnSort.setVisibility(View.GONE);
			tvBottomRemoveAll.setVisibility(View.VISIBLE);
			// The adapter is swapped only when the state actually changes, because resetting it on
			// every call would reset the list's scroll position.
			if(mCurrentState != newState)
				listviewKeyword.setAdapter(searchKeywordListAdapter);
			int paddingSides = getResources().getDimensionPixelOffset(R.dimen.listview_search_detail_margin_horizontal);
			listviewKeyword.setPadding(paddingSides, 0, paddingSides, 0);
			((AnimationDrawable)imgLoading.getBackground()).stop();
			imgLoading.setVisibility(View.GONE);
			break;
		case SHOW_KEYWORD_LIST_NO_DATA:		//현재 저장된 키워드 없음
			tvKeywordNoData.setText(R.string.tv_search_keyword_no_data);
			tvKeywordTitle.setVisibility(View.GONE);
			listviewKeyword.setVisibility(View.GONE);
			tvKeywordNoData.setVisibility(View.VISIBLE);
			btnSort.setVisibility(View.GONE);
			tvBottomRemoveAll.setVisibility(View.GONE);
			((AnimationDrawable)imgLoading.getBackground()).stop();
			imgLoading.setVisibility(View.GONE);
			break;
		case SHOW_RESULT:				//검색 결과 목록 있음
			// The same ListView hosts both keywords and results. Only entering SHOW_RESULT swaps
			// in the result adapter, and appended pages just refresh the title.
			if(mCurrentState != newState)
				listviewKeyword.setAdapter(searchResultAdapter);
			String formatResultTitle = getResources().getString(R.string.tv_search_result_title);
			// Html formatting swaps every occurrence of the count's digits for a coloured span,
			// not only the count itself. For example, a count of 12 becomes "<font
			// color=\"#ff4800\">12</font>", but any other "12" in the format text would be
			// coloured too.
			tvKeywordTitle.setText(Html.fromHtml(String.format(formatResultTitle, mResultCount).replace(String.valueOf(mResultCount), "<font color=\"#ff4800\">" + mResultCount + "</font>")));
			tvKeywordTitle.setVisibility(View.VISIBLE);
			listviewKeyword.setVisibility(View.VISIBLE);
			tvKeywordNoData.setVisibility(View.GONE);
			listviewKeyword.setPadding(0, 0, 0, 0);
			btnSort.setVisibility(View.VISIBLE);
			tvBottomRemoveAll.setVisibility(View.GONE);
			break;

		case SHOW_RESULT_NO_DATA:	//검색 결과 없음
			tvKeywordTitle.setVisibility(View.GONE);
			listviewKeyword.setVisibility(View.GONE);
			tvKeywordNoData.setVisibility(View.VISIBLE);
			tvKeywordNoData.setText(R.string.tv_search_result_no_data);
			btnSort.setVisibility(View.GONE);
			tvBottomRemoveAll.setVisibility(View.GONE);
			((AnimationDrawable)imgLoading.getBackground()).stop();
			imgLoading.setVisibility(View.GONE);
			break;
		}

		mCurrentState = newState;

	}

	@Override
	public void onClick(View view) {
		if(view == btnBack) {
			((MainActivity)getActivity()).onBackPressed();
		}
		else if(view == btnMenu) {
			((MainActivity)getActivity()).changeMenuState();
		}
		else if(view == btnSearch) {
			mInputMethodManager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

			//사용자가 직접 입력한 경우 입력된 텍스트를 검색 키워드로 사용하고
			//그렇지 않은 경우 Hint 텍스트를 키워드로 사용한다.
			String keyword = mHint;
			// An empty input falls back to the hint text, so pressing search with nothing typed
			// searches for the hint.
			if(editSearch.getText() != null && editSearch.getText().length() > 0)
				keyword = editSearch.getText().toString();

			//DB에 정보변경 또는 새로운 키워드 저장
			boolean bAdd = true;
			for(Keyword data : mKeywords) {
				if(keyword.equals(data.title)) {
					bAdd = false;
					break;
				}
			}

			Database dataBase = new Database(getActivity());
			mKeywords.clear();
			if(bAdd)
				dataBase.addKeyword(keyword);
			else
				dataBase.updateKeyword(keyword);

			mKeywords.addAll(dataBase.getKewords());
			dataBase.close();

			// Emptying the result adapter here makes the next response count as a first page, so
			// mResultCount is refreshed for the new keyword.
			if(searchResultAdapter != null)
				searchResultAdapter.removeAll();
			mSearchKeyword = keyword;

			viewFocusHidden.requestFocus();
			imgContentsLoading.setVisibility(View.VISIBLE);
			((AnimationDrawable)imgContentsLoading.getBackground()).start();
			SearchResultListLoader task = new SearchResultListLoader(getActivity(), keyword, mSelectedSort, this);
			task.start();
		}
		else if(view == btnSort) {
			viewSort.setVisibility(View.VISIBLE);
			viewSortBottom.startAnimation(animSortVisible);
		}
		else if(view == viewSort) {
			// Tapping the backdrop outside the sort buttons closes the panel with the same
			// slide-out.
			viewSortBottom.startAnimation(animSortGone);
		}
		else if(view == btnSortNew) {
			setSort(SORT_TYPE_NEW);
		}
		else if(view == btnSortBest) {
			setSort(SORT_TYPE_BEST);
		}
		else if(view == btnSortPriceAscending) {
			setSort(SORT_TYPE_PRICE_ASCENDING);
		}
		else if(view == btnSortPriceDescending) {
			setSort(SORT_TYPE_PRICE_DESCENDING);
		}
		else if(tvBottomRemoveAll == view) {
			// Database rows, the shared list and the adapter are all cleared so they stay in step
			// before the empty state is shown.
			Database dataBase = new Database(getActivity());
			dataBase.deleteAllKeywords();
			dataBase.close();
			mKeywords.clear();
			searchKeywordListAdapter.removeAll();
			setState(State.SHOW_KEYWORD_LIST_NO_DATA);
		}

	}

	/**
	 * 리스트 정렬 방식 설정후 갱신
	 */
	public void setSort(int sortType) {
		mSelectedSort = sortType;

		btnSortNew.setSelected(false);
		btnSortBest.setSelected(false);
		btnSortPriceAscending.setSelected(false);
		btnSortPriceDescending.setSelected(false);

		switch(mSelectedSort) {
		case SORT_TYPE_NEW:
			btnSortNew.setSelected(true);
			break;
		case SORT_TYPE_BEST:
			btnSortBest.setSelected(true);
			break;
		case SORT_TYPE_PRICE_ASCENDING:
			btnSortPriceAscending.setSelected(true);
			break;
		case SORT_TYPE_PRICE_DESCENDING:
			btnSortPriceDescending.setSelected(true);
			break;
		}

		viewSortBottom.startAnimation(animSortGone);
		listviewKeyword.setVisibility(View.GONE);
		imgContentsLoading.setVisibility(View.VISIBLE);
		((AnimationDrawable)imgContentsLoading.getBackground()).start();
		// The adapter is emptied before the reload for the same reason, so the new sort's first
		// page resets mResultCount. This only works after a result adapter has been created, which
		// the sort button allows because it is visible only in SHOW_RESULT.
		searchResultAdapter.removeAll();
		SearchResultListLoader task = new SearchResultListLoader(getActivity(), mSearchKeyword, mSelectedSort, this);
		task.start();
	}

	@Override
	public void OnLoadFinishListener(final HttpLoader loader, final HttpLoader.APIStatus status, final boolean bJsonParser) {
		// Exceptions thrown while posting to the UI thread are swallowed, so a response arriving
		// while the fragment is detached is dropped.
		try {
			if(getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The paging flag is cleared on every result response, including errors and
						// bad JSON, so a failed page load can be retried by scrolling again. A heart
						// response leaves it, so a page still loading is not asked for twice.
						if(loader instanceof SearchResultListLoader) {
							mIsLoadingMore = false;
						} else if(loader instanceof SetHeartLoader) {
							viewHeart = mHeartViews.remove(loader);
							selectedProductItem = mHeartItems.remove(loader);
						}
						// A failed result load only stops the content spinner. A list hidden by
						// setSort stays hidden: its adapter was already emptied, and shown empty it
						// would page from the previous sort's mNextIdx. The sort button retries.
						if(loader instanceof SearchResultListLoader && (!bJsonParser || status.resultType != HttpLoader.ResultType.OK)) {
							imgContentsLoading.setVisibility(View.GONE);
							((AnimationDrawable)imgContentsLoading.getBackground()).stop();
						}
						if(!bJsonParser) {
							Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
						}
						else if(status.resultType != HttpLoader.ResultType.OK) {
							Util.showCommonAlert(getActivity(), status.faileMesssage, false, null);
						} else {
							if(loader instanceof SearchResultListLoader) {
								SearchResultListLoader searchLoader = (SearchResultListLoader)loader;

								imgContentsLoading.setVisibility(View.GONE);
								((AnimationDrawable)imgContentsLoading.getBackground()).stop();

								mNextIdx = searchLoader.nextIdx;
								isLast = searchLoader.isLast;
								if(isLast) {
									((AnimationDrawable)imgLoading.getBackground()).stop();
									imgLoading.setVisibility(View.GONE);
								}
								else {
									((AnimationDrawable)imgLoading.getBackground()).start();
									imgLoading.setVisibility(View.VISIBLE);
								}

								//상품이 있으면 결과 목록을, 없으면 결과 없음 화면을 표시한다.
								if(searchLoader.products != null && searchLoader.products.length > 0) {

									// The total result count is taken only from the first page,
									// when the adapter is missing or empty. Later pages are
									// appended without overwriting it, so callers that start a
									// fresh search must empty the adapter first.
									if(searchResultAdapter == null || searchResultAdapter.getCount() == 0)
										mResultCount = searchLoader.resultCount;
									if(searchResultAdapter == null) {
										searchResultAdapter = new ProductCellAdapter(getActivity(), searchLoader.products, SearchDetailFragment.this);
									}
									else {
										searchResultAdapter.addProducts(searchLoader.products);
									}

									if(listviewKeyword.getVisibility() == View.GONE) {
										listviewKeyword.setVisibility(View.VISIBLE);
										listviewKeyword.setSelection(0);
									}
									setState(State.SHOW_RESULT);
								}
								else {
									//검색된 결과가 없는 경우
									setState(State.SHOW_RESULT_NO_DATA);
								}
							}
							else if(loader instanceof SetHeartLoader) {
								SetHeartLoader setLoader = (SetHeartLoader)loader;
								// Group 0 matches the 0 passed when this fragment starts
								// SetHeartLoader. The heart is toggled only after a successful
								// response, so a failed request leaves the button unchanged.
								if(setLoader.group == 0) {
									//Heart 버튼 상태를 반전하고 상품 정보에 반영한다.
									viewHeart.setSelected(!viewHeart.isSelected());
									selectedProductItem.isHeart = viewHeart.isSelected();
									viewHeart = null; //처리한 view 는 없애준다.
								}
							}
						}
					}
				});
			}
		} catch (Exception e) {
			//오류 발생시 아무 처리도 하지 않는다.
		}
	}

	public enum State {
		SHOW_KEYWORD_LIST,			//현재 저장된 키워드 목록 있음
		SHOW_KEYWORD_LIST_NO_DATA,	//현재 저장된 키워드 없음
		SHOW_RESULT,				//검색 결과 목록 있음
		SHOW_RESULT_NO_DATA			//검색 결과 없음
	}

	/**
	 * Returning true consumes every editor action, not only search.
	 */
	@Override public boolean onEditorAction(TextView view, int action, KeyEvent keyEvent) {
		//키보드가 입력되었을 때 검색 버튼과 같은 기능이 되게끔 입력
		if (action == EditorInfo.IME_ACTION_SEARCH) {
			btnSearch.performClick();
		}
		return true;
	}

	/**
	 * Tapping a saved keyword copies it into the box and reuses the search-button path, including
	 * the database update.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		//해당 키워드와 검색 버튼과 동일 동작 수행
		if(mCurrentState != State.SHOW_KEYWORD_LIST || position >= searchKeywordListAdapter.getCount())
			return;
		Keyword selectedKeyword = searchKeywordListAdapter.getItem(position);
		editSearch.setText(selectedKeyword.title);
		btnSearch.performClick();
	}

	@Override
	public void onHeartClick(View view, Object data) {
		String UserCookie = UserSetting.getUserSetting(getActivity(), "MemberCookie");
		// An empty cookie is treated as signed out and sends the user to sign-in instead of
		// sending a heart request.
		if("".equals(UserCookie)) {
			Bundle bundle = new Bundle();
			bundle.putInt("login_type", 0);
			((MainActivity)getActivity()).setFragment(MenuManager.MenuType.SIGN_IN, bundle, false);
		}
		else {
		    if(!(data instanceof ProductCell)) {
		        DebugLog.error("Unexpacted data");
		        return;
		    }
			ProductCell product = (ProductCell) data;
			// The view and product are kept so the response can update them. A heart whose request
			// is still waiting is not sent again: the request would be the same, and both replies
			// would flip it.
			if(mHeartViews.containsValue(view)) {
				return;
			}
			viewHeart = view;
			selectedProductItem = product;
			String strURLAddress;
		    // The endpoint is chosen from the button's current state. A selected heart is removed
		    // and an unselected one is added, and the actual toggle waits for the response.
		    if(viewHeart.isSelected())
		        strURLAddress = "mypage/removeheart.asp";
		    else
		        strURLAddress = "mypage/addheart.asp";

			SetHeartLoader loader = new SetHeartLoader(getActivity(), strURLAddress, product.id, product.title, 0, product.getPrice(), SearchDetailFragment.this);
			mHeartViews.put(loader, view);
			mHeartItems.put(loader, product);
			loader.start();
		}

	}

	@Override
	public void onItemClick(View convertView,Object data) {
		Util.moveToLink((MainActivity)getActivity(), data);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden) {
			viewFocusHidden.requestFocus();			//검색창 focus 해제

			// 다른 화면에서의 Heart 변경을 리스트 항목에 반영 해 준다.
			if(searchResultAdapter != null) {
				// Heart states changed on other screens are read from the application-wide map.
				// Products with no entry keep their current value.
				HashMap<String, Boolean> maps = Shop29CMApplication.mapProductHearts;
				// getCount() counts rows of two; getItem(i) gives the i-th product, null past the last.
				for(int i = 0; searchResultAdapter.getItem(i) != null; i++) {
					ProductCell product = (ProductCell)searchResultAdapter.getItem(i);
					Boolean data = maps.get(product.id);
					if(data != null)
						product.isHeart = data;
				}
				searchResultAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int dataSetState) {
		if(searchResultAdapter != null) {
			// Nothing happens when the scroll state equals the adapter's recorded state.
			if(searchResultAdapter.getState() == dataSetState)
				return;

			switch(dataSetState) {
			case SCROLL_STATE_IDLE:
				break;
			}
		}
	}

	@Override
	public void onScroll(final AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//아이템이 0이면 데이터가 없는 상태이다.
		//이때 추가 데이터를 불러오지 않도록 해야 한다.
		if(searchResultAdapter != null && mCurrentState == State.SHOW_RESULT && totalItemCount != 0) {
			//마지막 항목이 보이면 추가데이터를 불러오도록 한다.
			int last_index = firstVisibleItem + visibleItemCount;
			// totalItemCount includes the two footer views, so this fires when the last footer row
			// comes into view. For example, first 5 plus 4 visible equals a total of 9. The
			// mIsLoadingMore guard keeps repeated scroll callbacks from starting duplicate
			// requests for the same mNextIdx.
			if(last_index == totalItemCount && !isLast && !mIsLoadingMore) {
				mIsLoadingMore = true;
				SearchResultListLoader task = new SearchResultListLoader(getActivity(), mSearchKeyword, mSelectedSort, mNextIdx, this);
				task.start();
			}
		}
	}

	private Animation.AnimationListener sortViewAnimationListener =  new Animation.AnimationListener() {

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
	    viewSort.setVisibility(View.GONE);
	}
	};
    
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener () { 
        @Override
        public void onGlobalLayout ()
        {
            // The listener is removed in onDestroyView, so it runs only while the view exists.
            // Failures here are still ignored.
            try {
		        float metaDisplayH = Util.getScreenHeight(getActivity()) - Util.getStatusBarHeight(getActivity());
		        float viewH = getView().getHeight();
		         
		        // A usable height larger than the fragment's view height is taken to mean the soft
		        // keyboard is covering part of the screen. Menu clicks are disabled while it is
		        // up.
		        if(metaDisplayH > viewH) {
		        	//키보드가 올라온 경우 메뉴 버튼을 비활성화 한다.
		        	((MainActivity)getActivity()).setMenuClickable(false);
		        }
		        else {
		        	((MainActivity)getActivity()).setMenuClickable(true);	
		        }
            }
            catch(Exception e) { }
        } 
    };
}
