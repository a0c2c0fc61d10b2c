/*
 * Shows a static about screen under a common header: it inflates the layout, gives fixed groups of
 * text views the bold or medium Campton typeface loaded from assets, and sends back and menu taps
 * to the host activity. Each typeface is looked up once per view creation and applied in a loop.
 */
package com.norvatia.shop29cm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;

public class About29Fragment extends BaseFragment implements OnClickListener{
	
	private ImageButton btnBack;
	private ImageButton btnMenu;
	
	private CommonHeader headerView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_about29, container, false);
		
		btnBack = (ImageButton)rootView.findViewById(R.id.btn_back);
		btnMenu = (ImageButton)rootView.findViewById(R.id.btn_menu);
		
		TextView view = (TextView)rootView.findViewById(R.id.tv_title);

		
		RelativeLayout commonHeaderView = (RelativeLayout)rootView.findViewById(R.id.view_common_title);        
        headerView = new CommonHeader(commonHeaderView);        
		
        // Headings get the bold face, while the English subtitles and the service-center text get
        // the medium face. Every id must exist in fragment_about29, because a missing one makes
        // findViewById return null and setTypeface throw.
        int[] textBoldIds = new int[]{
        		R.id.tv_about_29_business_title,
        		R.id.tv_about_29_way_title,
        		R.id.tv_about_29_adore_title
        };
        
        int[] textMediumIds = new int[]{
        		R.id.tv_about_29_business_en,
        		R.id.tv_about_29_way_en,
        		R.id.tv_about_29_adore_en,
        		R.id.tv_about_29_cscenter_contents
        };
        

        AssetTypeface asset = AssetTypeface.getInit();
        Typeface bold = asset.getTypeface(getActivity(), "fonts/Campton_Bold.otf");
        for(int id : textBoldIds){
            TextView textView = (TextView)rootView.findViewById(id);        	
            textView.setTypeface(bold);
        }
        
        Typeface medium = asset.getTypeface(getActivity(), "fonts/Campton_Medium.otf");
        for(int id : textMediumIds){
            TextView textView = (TextView)rootView.findViewById(id);        	
            textView.setTypeface(medium);
        }

        btnBack.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        
		return rootView;
	}
	
	/**
	 * Both buttons act through the host activity cast to MainActivity, so this fragment only works
	 * when attached to that activity; any other host makes the cast throw ClassCastException.
	 */
	@Override
	public void onClick(View v) {
		if(btnBack == v){
    		((MainActivity)getActivity()).onBackPressed();
    	}else if(btnMenu == v){
    		((MainActivity)getActivity()).changeMenuState();
    	}
	}
	

}
