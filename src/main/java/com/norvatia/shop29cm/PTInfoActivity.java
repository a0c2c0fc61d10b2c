/*
 * Shows a fixed PT guide layout with medium-weight fonts on its title and description. The close
 * button finishes the activity, and the finish override pairs the top slide-in from onCreate with
 * a slide-out to the bottom.
 */
package com.norvatia.shop29cm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.igaworks.IgawCommon;
import com.norvatia.shop29cm.activity.common.BaseActivity;
import com.norvatia.shop29cm.util.AssetTypeface;

/**
 * PT guide opened from the PT list title; the text is in the layout. Slides in from the top and out to the bottom, as BWLInfoActivity.
 */
public class PTInfoActivity extends BaseActivity implements OnClickListener{

	private ImageButton btnClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_slide_in_top, 0);
		setContentView(R.layout.activity_pt_info);
		
		btnClose = (ImageButton)findViewById(R.id.btn_close);
		
		TextView tvTitle = (TextView)findViewById(R.id.tv_pt_info_title);
		TextView tvDesc = (TextView)findViewById(R.id.tv_pt_info_desc);
		
		Typeface typefaceMedium = AssetTypeface.getInit().getTypeface(this, "fonts/Campton_Medium.otf");
		tvTitle.setTypeface(typefaceMedium);
		tvDesc.setTypeface(typefaceMedium);
		
		btnClose.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(btnClose == v){
			finish();
		}
	}
	
	/**
	 * Every finish, including system-driven ones, plays the bottom slide-out.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_slide_out_bottom);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session runs from onResume to onPause, so the two calls always come in
		// pairs.
		IgawCommon.startSession(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		IgawCommon.endSession();
	}
}
