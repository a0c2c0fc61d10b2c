/*
 * Shows a full-screen explanation of special orders, which slides in from the top and out toward
 * the bottom. onCreate applies the Medium font to the title and description and highlights one
 * phrase of the description. onResume and onPause open and close an IgawCommon session around the
 * visible period.
 */
package com.norvatia.shop29cm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.igaworks.IgawCommon;
import com.norvatia.shop29cm.activity.common.BaseActivity;
import com.norvatia.shop29cm.util.AssetTypeface;

public class SpecialOrderInfoActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageButton btnClose;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_slide_in_top, 0);
		setContentView(R.layout.activity_specialorder_info);
		
		btnClose = (ImageButton)findViewById(R.id.btn_close);
		
		TextView tvTitle = (TextView)findViewById(R.id.tv_specialorder_info_title);
		TextView tvDesc = (TextView)findViewById(R.id.tv_specialorder_info_desc);
		
		Typeface typefaceMedium = AssetTypeface.getInit().getTypeface(this, "fonts/Campton_Medium.otf");
		tvTitle.setTypeface(typefaceMedium);
		tvDesc.setTypeface(typefaceMedium);
		
		String redText = "스페셜 오더(Special Order)";
		// Builds HTML from the string resource. Each occurrence of the phrase is wrapped in a
		// white font tag, and each newline becomes <br> because Html.fromHtml ignores plain
		// newlines. If the phrase is absent, the text is shown unchanged.
		tvDesc.setText(Html.fromHtml(getString(R.string.tv_specialorder_info_desc).replace(redText, "<font color=\"#FFFFFF\">"+redText+"</font>").replace("\n", "<br>")));
		
		btnClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(btnClose == v){
			finish();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_slide_out_bottom);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IgawCommon.startSession(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		IgawCommon.endSession();
	}
}
