/*
 * Shows the privacy agreement: it slides in from the top, applies bold and light fonts, and loads
 * the text from the server with PrivacyTextLoader. When the load finishes, the spinner stops and
 * the text is shown only if parsing succeeded; otherwise the view keeps its layout text. Closing
 * slides the screen out to the bottom, and resume and pause open and close an IgawCommon session.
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
import com.norvatia.shop29cm.net.PrivacyTextLoader;
import com.norvatia.shop29cm.util.AssetTypeface;

public class PrivacyAgreeActivity extends BaseActivity implements View.OnClickListener, HttpLoader.LoadFinishListener {
	private ImageButton btnClose;
	private ImageView imgContentsLoading;
	private TextView tvContents;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enter animation from the top, paired with the bottom exit set in finish.
		overridePendingTransition(R.anim.activity_slide_in_top, 0);
		
		setContentView(R.layout.activity_privacy_agree_guid);
		btnClose = (ImageButton)findViewById(R.id.btn_close);
		tvContents = (TextView)findViewById(R.id.tv_privacy_agree_content);
		
		imgContentsLoading = (ImageView)findViewById(R.id.img_sb_loading);
		((AnimationDrawable) imgContentsLoading.getBackground()).start();
		
		//font apply
		int[] textViews = {
				R.id.tv_privacy_agree_notice_00,
				R.id.tv_privacy_agree_notice_01,
				R.id.tv_privacy_agree_notice_02, 
				R.id.tv_privacy_agree_notice_03, 
				R.id.tv_privacy_agree_notice_04,
				R.id.tv_privacy_agree_content};
		
		AssetTypeface assetTypeface = AssetTypeface.getInit();
		Typeface boldTypeface = assetTypeface.getTypeface(this, "fonts/Campton_Bold.otf");
		Typeface lightTypeface = assetTypeface.getTypeface(this, "fonts/Campton_Light.otf");
		
		TextView title = (TextView)findViewById(R.id.tv_privacy_agree_guid_title);
		title.setTypeface(boldTypeface);
		
		// Every notice line and the content view get the light face; only the title is bold.
		for (int id : textViews) {
			TextView textView = (TextView)findViewById(id);
			textView.setTypeface(lightTypeface);
		}
		
		btnClose.setOnClickListener(this);
		//서버에서 개인정보보호약관을 받아온다
		PrivacyTextLoader loadPrivacyText = new PrivacyTextLoader(this, this);
		loadPrivacyText.start();
	}

	@Override
	public void onClick(View v) {
		if(btnClose == v){
			finish();
		}
	}

	
	@Override
	public void OnLoadFinishListener(final HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean parseResult) {
		try {
			// The loader's callback thread is not assumed to be the UI thread, so view changes are
			// posted to it.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					imgContentsLoading.setVisibility(View.GONE);
					((AnimationDrawable) imgContentsLoading.getBackground()).stop();
					
					// On a parse failure the spinner is still removed but the content text is left
					// unchanged.
					if(parseResult){
						PrivacyTextLoader privacy = (PrivacyTextLoader)httpLoader;
						tvContents.setText(privacy.privacyText);
					}
				}
			});
		} catch (Exception e) {}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Must follow super.finish so the bottom slide replaces the default exit animation.
		overridePendingTransition(0, R.anim.activity_slide_out_bottom);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    // Opened on each resume and closed in onPause, so sessions stay paired with the visible
	    // time.
	    IgawCommon.startSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		IgawCommon.endSession();
	}	
}
