/*
 * Screen that shows a suggested search keyword and a list of recommended keywords loaded from the
 * server. onCreateView wires the header buttons, starts a loading animation and, after a short
 * delay, starts a SearchLoader that reports back through OnLoadFinishListener. That callback fills
 * the search text, the underlined list title and a new SearchListAdapter on the UI thread. Taps on
 * the search box, the search button or a list item each open another fragment through
 * MainActivity, passing a Bundle.
 */
package com.norvatia.shop29cm;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.SearchLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.Util;

public class SearchFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener, AdapterView.OnItemClickListener {

    private ImageButton btnBack;
    private ImageButton btnMenu;
    private TextView tvTitle;
    private RelativeLayout viewSearchEditBox;
    private TextView tvSearch;
    private ImageButton btnSearch;
    private TextView tvRecKeywordTitle;
    private ListView listviewRecKeyword;
    private SearchListAdapter searchListAdapter;
    /**
     * Animated loading indicator, started when the view is created and stopped only once the
     * keyword load succeeds.
     */
    private ImageView imgContentsLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        new CommonHeader((RelativeLayout) rootView.findViewById(R.id.view_common_header));
        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        viewSearchEditBox = (RelativeLayout) rootView.findViewById(R.id.view_search_edit_box);
        tvSearch = (TextView) rootView.findViewById(R.id.tv_search);
        btnSearch = (ImageButton) rootView.findViewById(R.id.btn_search);
        tvRecKeywordTitle = (TextView) rootView.findViewById(R.id.tv_search_rec_keyword_title);
        listviewRecKeyword = (ListView) rootView.findViewById(R.id.listview_search_rec_keyword);


        imgContentsLoading = (ImageView) rootView.findViewById(R.id.img_sb_loading);
        ((AnimationDrawable) imgContentsLoading.getBackground()).start();

        btnBack.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        viewSearchEditBox.setOnClickListener(this);
        listviewRecKeyword.setOnItemClickListener(this);

        AssetTypeface assetTypeface = AssetTypeface.getInit();
        Typeface typeFaceCBd = assetTypeface.getTypeface(getActivity(), "fonts/Campton_Bold.otf");
        Typeface typeFaceCrNM = assetTypeface.getTypeface(getActivity(), "fonts/Campton_Medium.otf");
        tvTitle.setTypeface(typeFaceCrNM);
        tvSearch.setTypeface(typeFaceCrNM);
        tvRecKeywordTitle.setTypeface(typeFaceCBd);

        tvTitle.setText(R.string.tv_search_title);

        // The load starts 500 ms after creation. The null check skips it if the fragment has been
        // detached from its activity in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                SearchLoader searchLoader = new SearchLoader(getActivity(), SearchFragment.this);
                searchLoader.start();
            }
        }, 500);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view against the stored fields by identity.
        if(v == btnBack) {
            // Back Button
            ((MainActivity) getActivity()).onBackPressed();
        } else if(v == btnMenu) {
            // Menu Button
            ((MainActivity) getActivity()).changeMenuState();
        } else if(v == viewSearchEditBox) {
            // go to SearchDetailFragment
            Bundle bundle = new Bundle();
            // Both the search box and the search button open SEARCH_DETAIL with the current
            // suggestion text. The box passes it under "hint" and the button under "keyword", so
            // the detail screen can tell which one was used.
            bundle.putString("hint", tvSearch.getText().toString());
            ((MainActivity) getActivity()).setFragment(MenuManager.MenuType.SEARCH_DETAIL, bundle, false, false);
        } else if(v == btnSearch){
            Bundle bundle = new Bundle();
            bundle.putString("keyword", tvSearch.getText().toString());
            ((MainActivity) getActivity()).setFragment(MenuManager.MenuType.SEARCH_DETAIL, bundle, false, false);
        }
    }

    @Override
    public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean onParsingResult) {
        // The loader may call back off the UI thread, so all view work is posted with
        // runOnUiThread. Any exception while posting is swallowed.
        try {
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Parser Error
                        if (!onParsingResult) {
                            // Checks run in order: a parse failure first, then a non-OK result
                            // status, then the loader type. Each failure shows an alert and leaves
                            // the loading animation running.
                            Util.showCommonAlert(getActivity(), getString(R.string.error_server_json), false, null);
                            return;
                        }

                        if (apiStatus.resultType != HttpLoader.ResultType.OK) {
                            Util.showCommonAlert(getActivity(), apiStatus.faileMesssage, false, null);
                            return;
                        }

                        if (httpLoader instanceof SearchLoader) {
                            SearchLoader loader = (SearchLoader) httpLoader;

                            imgContentsLoading.setVisibility(View.GONE);
                            ((AnimationDrawable) imgContentsLoading.getBackground()).stop();

                            tvSearch.setText(loader.keyword);
                            // The list title is wrapped in HTML underline tags, so it displays
                            // underlined.
                            tvRecKeywordTitle.setText(Html.fromHtml("<u>" + loader.title + "</u>"));
                            // A fresh adapter replaces any earlier one on each successful load.
                            searchListAdapter = new SearchListAdapter(getActivity(), loader.keywordTitles, loader.keywordIdxs);
                            listviewRecKeyword.setAdapter(searchListAdapter);
                        }
                    }
                });
        } catch (Exception e) {
            return;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int idx, long id) {
        // Relies on searchListAdapter, which exists only after a successful load; before that the
        // list has no rows to click.
        Bundle bundle = new Bundle();
        bundle.putString(KeywordFragment.BUNDLE_KEYWORD_IDX, searchListAdapter.getItemxIdx(idx));
        bundle.putString(KeywordFragment.BUNDLE_KEYWORD_TITLE, searchListAdapter.getItem(idx));
        // toString drops the underline span, so the subject is passed as plain title text.
        bundle.putString(KeywordFragment.BUNDLE_KEYWORD_SUBJECT, tvRecKeywordTitle.getText().toString());
        ((MainActivity) getActivity()).setFragment(MenuManager.MenuType.KEYWORD, bundle, false);
    }
}
