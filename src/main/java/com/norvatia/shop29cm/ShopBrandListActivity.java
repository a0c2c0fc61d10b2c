/*
 * Shows a brand picker: onCreate starts a ProductBrandListLoader for the menu passed in the
 * intent, and the loader's callback copies two grouped brand lists, one by name and one by heart,
 * into fields on the UI thread. setGroupType points one shared adapter at either list, expands
 * every group and reveals the list. Tapping a brand returns it as the RESULT_OK extra and closes
 * the screen. The alphabet index view jumps to the nearest matching name group, and the two tabs
 * stay unclickable until a load succeeds, so they cannot reach setGroupType before the lists
 * exist.
 */
package com.norvatia.shop29cm;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.igaworks.IgawCommon;
import com.norvatia.shop29cm.activity.common.BaseActivity;
import com.norvatia.shop29cm.data.Brand;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.ProductBrandListLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.ListIndexView;

import java.util.List;
import java.util.Map;

public class ShopBrandListActivity extends BaseActivity implements HttpLoader.LoadFinishListener, View.OnClickListener, ListIndexView.OnChangeIndex {

	/**
	 * Intent extra keys: the caller passes the menu string under "menu", and the chosen Brand
	 * comes back under "brand" in the result intent.
	 */
	public static final String INTENT_MENU = "menu";
	public static final String INTENT_SELECTED_BRAND = "brand";

	private ImageView imgContentsLoading;
	private TextView tvGroupName;
	private TextView tvGroupFav;
	private ImageButton btnBrandClose;

	private ExpandableListView listView;
	private ShopBrandListExpandableAdapter mBrandListAdapter;
	private ListIndexView viewListIndex;

	private String mMenu;
	private ProductBrandListLoader mBrandListLoader;

	/**
	 * Name-ordered group keys and the brands under each key, copied from the loader on success;
	 * onChangeTitleIndex searches these keys.
	 */
	public List<String> mOrderNameKeys;
	public Map<String, List<Brand>> mOrderNameMapBrands;

	/**
	 * Same key-to-brands structure, ordered for the heart tab.
	 */
	public List<String> mOrderHeartKeys;
	public Map<String, List<Brand>> mOrderHeartMapBrands;

	/**
	 * Tab most recently applied by setGroupType; it drives that method's switch.
	 */
	private GroupType mTypeSelectedGroup;

	enum GroupType {NAME, Fav}

	/**
	 * Picking a brand ends the activity with that Brand as the result; returning true marks the
	 * click as handled.
	 */
	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			Brand brand = mBrandListAdapter.getChild(groupPosition, childPosition);
			Intent intent = new Intent();
			intent.putExtra(INTENT_SELECTED_BRAND, brand);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
	};

	/**
	 * Consuming every group click stops groups from collapsing, so the all-expanded state set in
	 * setGroupType holds.
	 */
	private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			return true;
		}
	};

	/*Activity 관련 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaces the default enter transition with a slide from the top; finish() pairs it with
		// a slide out to the bottom.
		overridePendingTransition(R.anim.activity_slide_in_top, 0);

		setContentView(R.layout.activity_shop_brand_list);

		tvGroupName = (TextView) findViewById(R.id.tv_shop_brand_list_group_name);
		tvGroupFav = (TextView) findViewById(R.id.tv_shop_brand_list_group_fav);
		btnBrandClose = (ImageButton) findViewById(R.id.btn_shop_brand_list_close);
		listView = (ExpandableListView) findViewById(R.id.list_shop_brand);
		viewListIndex = (ListIndexView) findViewById(R.id.view_shop_brand_list_index);
		// The loading spinner is an AnimationDrawable background, started here and stopped once
		// data arrives.
		imgContentsLoading = (ImageView)findViewById(R.id.img_sb_loading);
		((AnimationDrawable) imgContentsLoading.getBackground()).start();

		// No group indicator is drawn, since groups never collapse.
		listView.setGroupIndicator(null);
		listView.setOnGroupClickListener(onGroupClickListener);
		listView.setOnChildClickListener(onChildClickListener);
		tvGroupName.setOnClickListener(this);
		tvGroupFav.setOnClickListener(this);
		btnBrandClose.setOnClickListener(this);
		viewListIndex.setmOnChangeIndex(this);
		// The index view stays hidden until the name tab is shown.
		viewListIndex.setVisibility(View.GONE);

		mMenu = getIntent().getStringExtra(INTENT_MENU);

		// These calls come after setOnClickListener, which makes views clickable, so they keep the
		// tabs inert until a successful load fills the lists.
		tvGroupName.setClickable(false);
		tvGroupFav.setClickable(false);

		Typeface typefaceNamesForMenu = AssetTypeface.getInit().getTypeface(this, "fonts/NanumBarunGothicBold.ttf");
		tvGroupName.setTypeface(typefaceNamesForMenu);
		tvGroupFav.setTypeface(typefaceNamesForMenu);

		// The loader reports back through OnLoadFinishListener, where its result fields are read.
		ProductBrandListLoader brandLoader = new ProductBrandListLoader(this, mMenu, this);
		brandLoader.start();
	}

	/**
	 * Underlines the active tab's label through HTML and shows the index view only for NAME. It
	 * then points the single adapter at the chosen keys and map. The list is hidden during the
	 * swap, every group is expanded, and group 0 is selected. Example: with keys [A, B, C], all
	 * three groups open and A is at the top.
	 */
	public void setGroupType(GroupType type) {
		mTypeSelectedGroup = type;
		switch (mTypeSelectedGroup) {
		case NAME:
			tvGroupName.setSelected(true);
			tvGroupFav.setSelected(false);
			viewListIndex.setVisibility(View.VISIBLE);
			tvGroupName.setText(Html.fromHtml("<u>" + getString(R.string.tv_shop_brand_list_group_name) + "</u>"));
			tvGroupFav.setText(getString(R.string.tv_shop_brand_list_group_fav));

			listView.setVisibility(View.GONE);
			// The first call creates and attaches the adapter; later calls reuse it and only swap
			// its data, which needs notifyDataSetChanged to redraw.
			if (mBrandListAdapter == null) {
				mBrandListAdapter = new ShopBrandListExpandableAdapter(getApplicationContext(), mOrderNameKeys, mOrderNameMapBrands);
				listView.setAdapter(mBrandListAdapter);
			} else {
				mBrandListAdapter.setItems(mOrderNameKeys, mOrderNameMapBrands);
				mBrandListAdapter.notifyDataSetChanged();
			}
			break;
		case Fav:
			tvGroupName.setSelected(false);
			tvGroupFav.setSelected(true);
			viewListIndex.setVisibility(View.GONE);
			tvGroupName.setText(getString(R.string.tv_shop_brand_list_group_name));
			tvGroupFav.setText(Html.fromHtml("<u>" + getString(R.string.tv_shop_brand_list_group_fav) + "</u>"));
			listView.setVisibility(View.GONE);
			if (mBrandListAdapter == null) {
				mBrandListAdapter = new ShopBrandListExpandableAdapter(getApplicationContext(), mOrderHeartKeys, mOrderHeartMapBrands);
				listView.setAdapter(mBrandListAdapter);
			} else {
				mBrandListAdapter.setItems(mOrderHeartKeys, mOrderHeartMapBrands);
				mBrandListAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}

		// Both branches leave mBrandListAdapter set, so the group count is read from whichever
		// list was just applied.
		int countNames = mBrandListAdapter.getGroupCount();
		for(int index = 0; index < countNames; ++index){
			listView.expandGroup(index);
		}
		listView.setSelectedGroup(0);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * May be called off the UI thread, so all view work runs through runOnUiThread. A parse
	 * failure shows the JSON error alert, and a non-OK status shows the server's failure message.
	 * Both leave the spinner running and the tabs unclickable. Only an OK status stops the
	 * spinner, copies the four collections, enables the tabs and opens the name tab.
	 */
	@Override
	public void OnLoadFinishListener(final HttpLoader override, final HttpLoader.APIStatus apiStatus, final boolean parseResult) {
		// Keeps the loader that finished; its key lists and maps are read below.
		mBrandListLoader = (ProductBrandListLoader) override;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(!parseResult){
					Util.showCommonAlert(ShopBrandListActivity.this, getString(R.string.error_server_json), false, null);
					return;
				} else if(apiStatus.resultType!=HttpLoader.ResultType.OK){
					Util.showCommonAlert(ShopBrandListActivity.this, apiStatus.faileMesssage, false, null);
					return;
				} else if (apiStatus.resultType == HttpLoader.ResultType.OK) {
					// Stops the spinner only once, hiding the view and stopping its animation
					// together.
					if(imgContentsLoading.getVisibility() == View.VISIBLE) {
						imgContentsLoading.setVisibility(View.GONE);
						((AnimationDrawable)imgContentsLoading.getBackground()).stop();
					}
					mOrderNameKeys = mBrandListLoader.keys;
					mOrderNameMapBrands = mBrandListLoader.mapBrands;

					mOrderHeartKeys = mBrandListLoader.heartKeys;
					mOrderHeartMapBrands = mBrandListLoader.mapHeartBrands;

					tvGroupName.setClickable(true);
					tvGroupFav.setClickable(true);

					setGroupType(GroupType.NAME);
					return;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Compares by identity against the three views this activity registered.
		if (v == tvGroupName) {
			ShopBrandListActivity.this.setGroupType(GroupType.NAME);
		} else if (v == tvGroupFav) {
			ShopBrandListActivity.this.setGroupType(GroupType.Fav);
		} else if (v == btnBrandClose) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Applies the slide-out exit animation after every finish, whether it comes from a pick or
	 * from the close button.
	 */
	@Override
	public void finish() {
		super.finish();

		overridePendingTransition(0, R.anim.activity_slide_out_bottom);
	}

	/**
	 * Maps a tapped index letter to a name group. It first scans INDEX_TEXTS forward from position
	 * for the first letter that is also a key, then scans backward from position-1, and selects
	 * the group it finds. Example: if INDEX_TEXTS were [A, B, C, D] and the keys [A, C], tapping B
	 * (position 1) finds no B group, finds C, and selects group 1. If no letter matches any key,
	 * the selection does not move.
	 */
	@Override
	public void onChangeTitleIndex(int position, String title) {
		DebugLog.data("title : " + position + " " + title);

		int title_length = ListIndexView.INDEX_TEXTS.length;
		// Always searches the name-ordered keys, the list that is shown together with the index
		// view.
		int label_length = mOrderNameKeys.size();

		// 문자가 있는만큼 반복
		for (int i = position; i < title_length; i++) {
			// 문자와 라벨이 일치할때까지 반복
			for (int j = 0; j < label_length; j++) {
				// 같은 문자일 때
				if (ListIndexView.INDEX_TEXTS[i].equals(mOrderNameKeys.get(j))) {
					listView.setSelectedGroup(j);
					return;
				}
			}
		}

		// 문자가 있는만큼 반복
		for (int i = position-1; i >= 0; i--) {
			// 문자와 라벨이 일치할때까지 반복
			for (int j = 0; j < label_length; j++) {
				// 같은 문자일 때
				if (ListIndexView.INDEX_TEXTS[i].equals(mOrderNameKeys.get(j))) {
					// Reached only when no letter at or after the tapped one has a group, so the
					// nearest earlier letter is used instead.
					listView.setSelectedGroup(j);
					return;
				}
			}
		}
	}

	/**
	 * Starts an IgawCommon session on each resume, paired with endSession in onPause.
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
