/*
 * Shows a guide screen for buying without an account and returns the user's choice to the caller
 * as an activity result. Closing gives RESULT_CANCELED at once. Agreeing starts GuestLoader, and
 * only an OK result from it gives RESULT_OK with the launching intent before finishing; any other
 * loader result leaves the screen open. The screen slides in from the top and, through the finish
 * override, slides out to the bottom whichever path closes it.
 */
package com.norvatia.shop29cm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.igaworks.IgawCommon;
import com.norvatia.shop29cm.activity.common.BaseActivity;
import com.norvatia.shop29cm.net.GuestLoader;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.util.AssetTypeface;

public class NoMemberBuyGuidActivity extends BaseActivity implements View.OnClickListener,HttpLoader.LoadFinishListener{

	private ImageButton btnClose;
	private TextView tvAgree;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		overridePendingTransition(R.anim.activity_slide_in_top, 0);
		setContentView(R.layout.activity_no_member_buy_guid);
		btnClose = (ImageButton)findViewById(R.id.btn_no_memeber_close);
		tvAgree = (TextView)findViewById(R.id.tv_no_member_buy_guid_ok);
		
		
		// These four text views get the regular face, while the title and the agree button get the
		// bold one.
		int[] textRegulars = {R.id.tv_no_memeber_buy_guid_notice_00, R.id.tv_no_memeber_buy_guid_notice_01,
								R.id.tv_no_memeber_buy_guid_notice_02 , R.id.tv_no_memeber_buy_guid_content};
		

		AssetTypeface atypeface = AssetTypeface.getInit();
		Typeface tpfBold = atypeface.getTypeface(this, "fonts/NanumBarunGothicBold.ttf");
		Typeface tpfRegular = atypeface.getTypeface(this, "fonts/NanumBarunGothic.ttf");
		
		
		TextView tvTitle = (TextView)findViewById(R.id.tv_no_memeber_buy_guid_title);
		tvTitle.setTypeface(tpfBold);
		tvAgree.setTypeface(tpfBold);
		
		for(int index=0; index<textRegulars.length;index++){
			TextView tmp = (TextView)findViewById(textRegulars[index]);
			tmp.setTypeface(tpfRegular);
		}
		
		btnClose.setOnClickListener(this);
		tvAgree.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {		
		if(btnClose == v){
			setResult(RESULT_CANCELED);
			finish();
		}else if(tvAgree == v){
			GuestLoader loader = new GuestLoader(this, this);
			loader.start();
		}
		
	}

	@Override
	public void OnLoadFinishListener(HttpLoader worker, final HttpLoader.APIStatus result,	boolean isParse) {
		
		// The loader's callback is moved to the UI thread before the result is set and the
		// activity finishes.
		NoMemberBuyGuidActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(result.resultType == HttpLoader.ResultType.OK){
					NoMemberBuyGuidActivity.this.setResult(RESULT_OK, getIntent());
					finish();
				}
			}
		});
	}	
	

	@Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_slide_out_bottom);
    }
	/******** igaworks 에널리스틱스 ********/
	@Override
	protected void onResume() {
		super.onResume();
		// The IgawCommon session is opened in onResume and closed in onPause, so it spans only the
		// time the screen is in the foreground.
		IgawCommon.startSession(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		IgawCommon.endSession();
	}
    /******** //igaworks 에널리스틱스 ********/
   
}
