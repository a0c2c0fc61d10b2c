/*
 * Footer under the home list with store info rows and about, privacy and terms links.
 * initInfoArea() builds it only for the first fragment. It aligns the link row from the static
 * HomeModel.setFooterAlign, inflates one label/value row per footer title, sets fonts, and
 * registers this view as the click listener for the three links. onClick() opens the matching
 * settings screen, but only when the view's context is a MainActivity. setState() only makes the
 * info area visible.
 */
package com.norvatia.shop29cm.activity.home;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.MainActivity;
import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.DisplayUtils;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.Util;

/**
 * HomePageFragment 화면기능 및 이벤트 처리를 위해 사용하는 View. R.layout.view_home_footer 사용
 * @see (@layout/view_home_footer)
 */
public class HomeFooterView extends LinearLayout implements View.OnClickListener {
	private HomePageFragment homePageFragment;

	private LinearLayout footerLinkView;
	private final ViewGroup infoArea;
	
	public HomeFooterView(Context context) {
		this(context, null, 0);
	}

	public HomeFooterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomeFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.inflate(context, R.layout.view_home_footer, this);
		this.infoArea = (ViewGroup) this.findViewById(R.id.home_footer_info_area);//아래 정보 영역
		
		this.footerLinkView = (LinearLayout)infoArea.findViewById(R.id.home_footer_link_area);
	}

	public void initInfoArea(@NonNull HomePageFragment homePageFragment, boolean isFirstFragment, @NonNull LayoutInflater inflater, HomeModel dataHomeCats) {
		this.homePageFragment = homePageFragment;
		
		if (isFirstFragment) {
			// Gravity starts as LEFT, so any align value other than left, right or center keeps
			// left alignment and the layout's own padding.
			int gravity = Gravity.LEFT;
			if("left".equals(HomeModel.setFooterAlign)){
				// Left alignment puts HomeModel.sideMargin on the left, a fixed 17 on the right
				// and 45 at top and bottom, each converted by DisplayUtils.toPixel. Right
				// alignment swaps the two sides, and center keeps the layout padding.
				infoArea.setPadding(DisplayUtils.toPixel(HomeModel.sideMargin), DisplayUtils.toPixel(45), DisplayUtils.toPixel(17), DisplayUtils.toPixel(45));
				gravity = Gravity.LEFT;
			}
			if("right".equals(HomeModel.setFooterAlign)){
				infoArea.setPadding(DisplayUtils.toPixel(17), DisplayUtils.toPixel(45), DisplayUtils.toPixel(HomeModel.sideMargin), DisplayUtils.toPixel(45));
				gravity = Gravity.RIGHT;
			}
			if("center".equals(HomeModel.setFooterAlign)){
				gravity = Gravity.CENTER;
			}
			footerLinkView.setGravity(gravity);
			View inflate;
			TextView label, value;
			
			// A null title array gives zero rows. footerContentList is read with the same index,
			// so it needs at least as many entries as the title array.
			int itemCount = (dataHomeCats.footerTitleList != null) ? dataHomeCats.footerTitleList.length : 0;
			Typeface NanumBarunGothic = AssetTypeface.getInit().getTypeface(this.getContext(), "fonts/NanumBarunGothic.ttf");
			for (int i = 0; i < itemCount; i++) {
				// Each row is inflated without a parent, aligned with the link row, given bottom
				// padding of view_linespace, and then added after the views infoArea already
				// holds.
				inflate = inflater.inflate(R.layout.view_home_footer_info, null);
				
				((LinearLayout)inflate).setGravity(gravity);
				label = (TextView) inflate.findViewById(R.id.tv_product_info_title);
				value = (TextView) inflate.findViewById(R.id.tv_product_info_text);
				label.setText(dataHomeCats.footerTitleList[i]);
				value.setText(Util.replaceLineTag(dataHomeCats.footerContentList[i]));
				
				label.setTypeface(NanumBarunGothic);
				value.setTypeface(NanumBarunGothic);
				inflate.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.view_linespace));
				
				infoArea.addView(inflate);
			}
			
			AssetTypeface.getInit().getTypeface(this.getContext(), "fonts/Campton_Bold.otf");
			Typeface CamptonMedium = AssetTypeface.getInit().getTypeface(this.getContext(), "fonts/Campton_Medium.otf");
			Typeface NanumBarunGothicBold = AssetTypeface.getInit().getTypeface(this.getContext(), "fonts/NanumBarunGothicBold.ttf");
			
			TextView home_footer_info_about = (TextView) this.infoArea.findViewById(R.id.home_footer_info_about);
			home_footer_info_about.setOnClickListener(this);
			home_footer_info_about.setTypeface(CamptonMedium);
			
			TextView home_footer_info_privacy = (TextView) this.infoArea.findViewById(R.id.home_footer_info_privacy);
			home_footer_info_privacy.setOnClickListener(this);
			home_footer_info_privacy.setTypeface(NanumBarunGothicBold);
			TextView home_footer_info_terms = (TextView) this.infoArea.findViewById(R.id.home_footer_info_terms);
			home_footer_info_terms.setOnClickListener(this);
			home_footer_info_terms.setTypeface(NanumBarunGothicBold);
		}
	}
	
	public void setState() {
		this.infoArea.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// With any other context type the clicks are ignored.
		if (this.getContext() instanceof MainActivity) {
			switch (v.getId()) {
			case R.id.home_footer_info_about: {
				((MainActivity) this.getContext()).setFragment(MenuManager.MenuType.SETTING_29CM, new Bundle(), false);
				break;
			}
			case R.id.home_footer_info_privacy: {
				((MainActivity) this.getContext()).setFragment(MenuManager.MenuType.SETTING_PRIVACY, new Bundle(), false);
				break;
			}
			case R.id.home_footer_info_terms: {
				((MainActivity) this.getContext()).setFragment(MenuManager.MenuType.SETTING_TERMS, new Bundle(), false);
				break;
			}
			}
		}

	}

}
