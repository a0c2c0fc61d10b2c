/*
 * Shows the terms text inside MainActivity, under a common header with back and menu buttons.
 * onCreateView sets the title and the fonts, starts a loading animation, and waits 500 ms before
 * starting a TermsTextLoader. OnLoadFinishListener stops the animation on the UI thread and shows
 * the loaded text only when parsing succeeded.
 */
package com.norvatia.shop29cm;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.TermsTextLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;

public class TermsFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener
{

	private ImageButton btnMenu;
	private ImageButton btnBack;
	private TextView tvTitle;
	private TextView tvContents;

	private ImageView imgContentsLoading;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// The terms content and the two notice views all use the medium face, and the title uses
		// bold.
		final View rootView = inflater.inflate(R.layout.fragment_terms, container, false);

		new CommonHeader((RelativeLayout) rootView.findViewById(R.id.view_common_header));

		btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
		btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);

		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		tvContents = (TextView) rootView.findViewById(R.id.tv_terms_content);
		imgContentsLoading = (ImageView) rootView.findViewById(R.id.img_sb_loading);
		((AnimationDrawable) imgContentsLoading.getBackground()).start();

		tvTitle.setText(R.string.tv_setting_terms);
		btnBack.setOnClickListener(this);
		btnMenu.setOnClickListener(this);

		final AssetTypeface assetTypeface = AssetTypeface.getInit();
		final Typeface typeBold = assetTypeface.getTypeface(getActivity(), "fonts/Campton_Bold.otf");
		final Typeface typeMedium = assetTypeface.getTypeface(getActivity(), "fonts/Campton_Medium.otf");

		tvTitle.setTypeface(typeBold);
		tvContents.setTypeface(typeMedium);

		// Only the notice views are listed here because tv_terms_content was already given its
		// face above.
		final int[] resNoticeIds = { R.id.tv_terms_notice_00, R.id.tv_terms_notice_01, };

		for (final int id : resNoticeIds)
		{
			final TextView tvNotice = (TextView) rootView.findViewById(id);
			tvNotice.setTypeface(typeMedium);
		}

		new Handler().postDelayed(new Runnable(){
			@Override
			public void run(){ 
				// The fragment may have been detached during the delay; the load is then skipped,
				// and the spinner keeps running in a view that is no longer shown.
				if (getActivity() == null) return;
				final TermsTextLoader termsTextLoader = new TermsTextLoader(getActivity(), TermsFragment.this);
				termsTextLoader.start();
			}
		}, 500);
		
		return rootView;
	}

	@Override
	public void onClick(final View v)
	{
		// Both actions cast the host to MainActivity, so the fragment must be attached to one.
		if (btnBack == v)
		{
			((MainActivity) getActivity()).onBackPressed();
		} else if (btnMenu == v)
		{
			((MainActivity) getActivity()).changeMenuState();
		}
	}

	@Override
	public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean parseResult)
	{
		try
		{
			// The loader may call back off the UI thread, so view work is posted to it, and
			// nothing is done if the fragment is no longer attached.
			if (getActivity() == null)
				return;

			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The spinner stops before the parse check, so a failed parse leaves the
					// content view as it is in the layout.
					imgContentsLoading.setVisibility(View.GONE);
					((AnimationDrawable) imgContentsLoading.getBackground()).stop();

					if (!parseResult)
						return;

					// The cast assumes the only loader reporting here is TermsTextLoader.
					final TermsTextLoader mHttpLoader = (TermsTextLoader) httpLoader;
					tvContents.setText(mHttpLoader.termsText);
				}
			});
		} catch (final Exception e)
		{
		}
	}
}
