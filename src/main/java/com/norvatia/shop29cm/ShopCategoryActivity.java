/*
 * Hosts a category slide picker: it reads the shop status and the current header and sub menu IDs
 * from the intent, hands them to CategorySlideView, and returns the menu picked there. Closing
 * with the button or back gives RESULT_CANCELED. A pick gives RESULT_OK with the header menu and,
 * when present, the sub menu, under the same extra keys used for input.
 */
package com.norvatia.shop29cm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.igaworks.IgawCommon;
import com.norvatia.shop29cm.activity.common.BaseActivity;
import com.norvatia.shop29cm.data.Status;
import com.norvatia.shop29cm.widget.CategorySlideView;

public class ShopCategoryActivity extends BaseActivity implements CategorySlideView.OnChangeMenuListener, View.OnClickListener{

	/**
	 * These keys are used both to receive the current selection and to return the new one.
	 */
	public static final String INTENT_SELECTED_MENU_HEADER = "header_menu";
	public static final String INTENT_SELECTED_MENU_SUB = "sub_menu";
	public static final String INTENT_STATUS = "status";
	
	private ImageButton btnCategoryClose;
	private CategorySlideView viewCategorySlideView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.activity_fade_in, 0);
		
		setContentView(R.layout.activity_shop_category);
		
		btnCategoryClose = (ImageButton)findViewById(R.id.btn_category_close);
		btnCategoryClose.setOnClickListener(this);

		// The status extra must be present, since its shopMenus are read without a check.
		Status status = getIntent().getParcelableExtra(INTENT_STATUS);
		String headerMenuIdx = getIntent().getStringExtra(INTENT_SELECTED_MENU_HEADER);
		String subMenuIdx = getIntent().getStringExtra(INTENT_SELECTED_MENU_SUB);

		viewCategorySlideView = (CategorySlideView) findViewById(R.id.view_category_slide);
		viewCategorySlideView.setItems(status.shopMenus, headerMenuIdx, subMenuIdx);
		viewCategorySlideView.setOnChangeMenuListener(this);
	}

	@Override
	public void onClick(View v) {
		if(btnCategoryClose == v){
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Sets the canceled result before the default back handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onChangeMenu(String[] menus) {
		Intent intent = new Intent();
		intent.putExtra(INTENT_SELECTED_MENU_HEADER, menus[0]);
		if(menus.length > 1)
			intent.putExtra(INTENT_SELECTED_MENU_SUB, menus[1]);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Fade-out exit for every finish path, matching the fade-in applied in onCreate.
	 */
	@Override
	public void finish() {
		super.finish();

		overridePendingTransition(0, R.anim.activity_fade_out);
	}

	
	/**
	 * The IgawCommon session runs from each resume to the matching pause.
	 */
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
