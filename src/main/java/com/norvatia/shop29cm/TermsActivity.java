/*
 * Shows the terms text in a popup-style activity that slides in from the top and slides out to the
 * bottom. onCreate sets the fonts, starts a loading animation and starts a TermsTextLoader right
 * away. OnLoadFinishListener then stops the animation on the UI thread and fills the content view
 * when parsing succeeded. IgawCommon sessions begin in onResume and end in onPause.
 */
package com.norvatia.shop29cm;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.igaworks.IgawCommon;
import com.norvatia.shop29cm.activity.common.BaseActivity;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.TermsTextLoader;
import com.norvatia.shop29cm.util.AssetTypeface;

public class TermsActivity extends BaseActivity implements View.OnClickListener, HttpLoader.LoadFinishListener
{

	private ImageButton btnClose;
	private TextView tvContents;

	private ImageView imgContentsLoading;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		/* 팝업창 공통 */
		overridePendingTransition(R.anim.activity_slide_in_top, 0);

		setContentView(R.layout.activity_terms);

		btnClose = (ImageButton) findViewById(R.id.btn_close);
		tvContents = (TextView) findViewById(R.id.tv_terms_content);
		imgContentsLoading = (ImageView) findViewById(R.id.img_sb_loading);
		((AnimationDrawable) imgContentsLoading.getBackground()).start();

		// tv_terms_content is in this list, so the body gets the light face while only the guide
		// title gets bold.
		final int[] resRegularIds = { R.id.tv_terms_notice_00, R.id.tv_terms_notice_01, R.id.tv_terms_content };

		final AssetTypeface assetTypeface = AssetTypeface.getInit();
		final Typeface typeBold = assetTypeface.getTypeface(this, "fonts/Campton_Bold.otf");
		final Typeface typeRegular = assetTypeface.getTypeface(this, "fonts/Campton_Light.otf");

		TextView tvTitle = (TextView) findViewById(R.id.tv_terms_guid_title);
		tvTitle.setTypeface(typeBold);

		for (final int id : resRegularIds)
		{
			final TextView textView = (TextView) findViewById(id);
			textView.setTypeface(typeRegular);
		}

		btnClose.setOnClickListener(this);

		// The load starts immediately, unlike in TermsFragment, which waits 500 ms.
		final TermsTextLoader termsTextLoader = new TermsTextLoader(this, this);
		termsTextLoader.start();
	}

	@Override
	public void onClick(final View v)
	{
		if (btnClose == v)
			finish();
	}

	@Override
	public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean parseResult)
	{
		try
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The spinner is hidden before parseResult is checked, so it stops even when
					// parsing fails; in that case the content view keeps its layout text, and
					// apiStatus is never read.
					imgContentsLoading.setVisibility(View.GONE);
					((AnimationDrawable) imgContentsLoading.getBackground()).stop();

					if (!parseResult)
						return;

					// The cast relies on TermsTextLoader being the only loader that reports to
					// this activity.
					final TermsTextLoader mHttpLoader = (TermsTextLoader) httpLoader;
					tvContents.setText(mHttpLoader.termsText);
				}
			});
		} catch (final Exception e)
		{
		}
	}

	@Override
	public void finish()
	{
		// The exit animation is set after super.finish so that it replaces the default closing
		// transition.
		super.finish();

		/* 팝업창 공통 */
		overridePendingTransition(0, R.anim.activity_slide_out_bottom);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Each onResume starts a session and the matching onPause ends it.
		IgawCommon.startSession(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		IgawCommon.endSession();
	}
}
