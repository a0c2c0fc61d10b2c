/*
 * Presents a BWL information screen that slides in from the top, shows a title and an
 * HTML-formatted description in the medium Campton typeface, and slides out to the bottom when
 * closed. IgawCommon session calls bracket the time the screen is resumed.
 */
package com.norvatia.shop29cm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.igaworks.IgawCommon;
import com.norvatia.shop29cm.activity.common.BaseActivity;
import com.norvatia.shop29cm.util.AssetTypeface;

public class BWLInfoActivity extends BaseActivity implements OnClickListener{

	private ImageButton btnClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_slide_in_top, 0);
		setContentView(R.layout.activity_bwl_info);
		
		btnClose = (ImageButton)findViewById(R.id.btn_close);
		
		TextView tvTitle = (TextView)findViewById(R.id.tv_bwl_info_title);
		TextView tvDesc = (TextView)findViewById(R.id.tv_bwl_info_desc);
		
		
		Typeface typefaceMedium = AssetTypeface.getInit().getTypeface(this, "fonts/Campton_Medium.otf");
		tvTitle.setTypeface(typefaceMedium);
		tvDesc.setTypeface(typefaceMedium);

		// The named phrase in the description string is wrapped in a white font tag, and newlines
		// become <br> before Html.fromHtml parses the text, because HTML parsing would otherwise
		// fold raw line breaks into spaces.
		tvDesc.setText(Html.fromHtml(getString(R.string.tv_bwl_info_desc)
				.replace("블랙위러브(BLACK WE LOVE)", "<font color=\"#FFFFFF\">블랙위러브(BLACK WE LOVE)</font>")
				.replace("\n", "<br>")));
		
		btnClose.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(btnClose == v){
			finish();
		}
	}
    
    /**
     * The exit animation is set in finish rather than in onClick, so every path that calls finish
     * slides out to the bottom, the default back press included.
     */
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
