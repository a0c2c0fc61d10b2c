/*
 * Runs the launch screen: it starts ad and tracking SDKs, sorts the user as new or returning,
 * prunes week-old files, and preloads what the main screen needs before handing off. The data path
 * is GCM registration if needed, then StatusLoader, then a version check, then HomeListLoader,
 * with each step started from the previous step's callback. A fixed three-second timer and the
 * home-list callback both call startMainActivity, and the shared flag there makes the second of
 * the two open MainActivity with the collected status, list, popups and app link. A load failure
 * shows an alert whose button closes the activity.
 */
package com.norvatia.shop29cm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.AppLinks;

import com.buzzvil.sdk.buzzad.BuzzAd;
import com.facebook.Settings;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.igaworks.IgawCommon;
import com.norvatia.shop29cm.data.ItemSet;
import com.norvatia.shop29cm.data.Link;
import com.norvatia.shop29cm.data.Popup;
import com.norvatia.shop29cm.net.HomeListLoader;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.StatusLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import kr.co.cashslide.Cashslide;

public class IntroActivity extends Activity {

	/**
	 * Request code handed to the Play services error dialog so its resolution flow can report back
	 * to this activity.
	 */
	private final int REQUEST_PLAY_SERVICES_RESOLUTION = 9000;

	private GoogleCloudMessaging mGoogleCloudMessaging;

	private String mRegid;

	/**
	 * Set when the user cancels the Play services error dialog, so the dismiss listener, which
	 * also runs after a cancel, keeps the activity open while the status load goes ahead without
	 * GCM.
	 */
	private boolean mIsCancelServiceUpdate = false;

	private final int MIN_DELAY_SECOND = 3;
	/**
	 * Gate shared by the timer and the home-list callback: it stays false until the first of the
	 * two calls startMainActivity.
	 */
	private boolean mIsOverDelaySecond = false;
	
	private com.norvatia.shop29cm.data.Status mStatus;
	
	private String mHomeNextIdx;
	private ArrayList<ItemSet> mHomeItems;
	
	private Link mExtLink;
	
	private Popup mFirstPopup;
	private Popup mPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		Cashslide cashslide = new Cashslide(this, "YOUR_CASHSLIDE_APP_KEY");
		cashslide.appFirstLaunched();
		
		BuzzAd.init(this, "YOUR_BUZZAD_APP_ID");
		BuzzAd.actionCompleted(this);
		
		//이전 실행 유무에 따라 사용자 구분(기본값 신규 유저)
		if(!UserSetting.getUserSettingBoolean(this, "is_check_old_user", false)){
			if(!isFirstUser()){
				UserSetting.setUserSetting(this, "new_user_popup", false);
			}
			
			UserSetting.setUserSetting(this, "is_check_old_user", true);
		}

		TextView tvIntroBottom = (TextView) findViewById(R.id.tv_intro_bottom);
		tvIntroBottom.setTypeface(AssetTypeface.getInit().getTypeface(this,
				"fonts/NeoSansStd-Regular.otf"));

		ImageView imgLoading = (ImageView) findViewById(R.id.img_intro_loading);
		AnimationDrawable animationDrawable = (AnimationDrawable) imgLoading
				.getDrawable();
		animationDrawable.start();

		/** 이전 날자이미지 및 썸네일 삭제 */
		removeOldImageFile();

		/** fixed deley time to hide intro view(3s) */
		Handler handler = new Handler();
		// This delayed call is one of the two calls needed to open the main screen, so the intro
		// stays up at least MIN_DELAY_SECOND seconds (3 * 1000 = 3000 ms) even when loading
		// finishes sooner.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startMainActivity();
			}
		}, MIN_DELAY_SECOND * 1000);

		// When Play services are unavailable nothing is loaded here; loading resumes only through
		// the error dialog's cancel listener.
		if (checkPlayServices()) {
			mGoogleCloudMessaging = GoogleCloudMessaging.getInstance(this);
			mRegid = getRegistrationId(this);

			// An empty ID means the device was never registered or was registered under another
			// app version. Registration then runs first, and its onPostExecute starts the status
			// load; otherwise the status load starts right away.
			if ("".equals(mRegid) || mRegid == null) {
				GCMRegister gcmRegisterTask = new GCMRegister(this);
				gcmRegisterTask.execute();
			} else {
				StatusLoader loader = new StatusLoader(IntroActivity.this, loadFinishStatusLoader);
				loader.start();
			}
		}
		
		Settings.sdkInitialize(this);
		
		Intent intent = getIntent();
		// An incoming app link target is kept so MainActivity can open it. It is set within
		// onCreate, before the 3 s timer can fire.
		Uri targeturl = AppLinks.getTargetUrl(intent);
		if (targeturl != null) {
			mExtLink = new Link(targeturl);
		}
	}

	/** Clear old image and thumbnail files */
	public void removeOldImageFile() {
		final File rootFile = getFilesDir();
		if (!rootFile.exists()) {
			return;
		}
		File[] listFiles = rootFile.listFiles();
		Calendar cal = Calendar.getInstance();
		// The cutoff is now minus seven days, and compareTo >= 0 deletes files modified at or
		// before that instant, so a file 8 days old is removed and one 6 days old stays.
		cal.add(Calendar.DAY_OF_MONTH, -7);
		Date oneWeekAgoDate = cal.getTime();
		Date existFileDate;
		for (File file : listFiles) {
			existFileDate = new Date(file.lastModified());
			if (oneWeekAgoDate.compareTo(existFileDate) >= 0) {
				file.delete();
			}
		}
	}

	/** 설치목록 확인(신규유저 or 구매자 확인) */
	public boolean isFirstUser() {
		// An absent or empty files directory counts as a first run; any file at all, such as a
		// cached image, marks the user as returning.
		final File rootFile = getFilesDir();
		if (!rootFile.exists()) {
			return true;
		}else {
			File[] listFiles = rootFile.listFiles();
			if(listFiles==null || listFiles.length <= 0){
				return true;
			}
		}

		return false;
	}
	
	public void startMainActivity(){
		// The first caller only arms the gate, and the second caller, whichever it is, launches.
		// If the home list never loads, the timer alone never opens MainActivity.
		if(!mIsOverDelaySecond){
			mIsOverDelaySecond = true;
		}else{
			Intent intent = new Intent(this, MainActivity.class);
			
			intent.putExtra("status", mStatus);
			intent.putParcelableArrayListExtra("home_list", mHomeItems);
			intent.putExtra("next_idx", mHomeNextIdx);
			intent.putExtra("first_popup", mFirstPopup);
			intent.putExtra("popup", mPopup);
			intent.putExtra("ext_link", mExtLink);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			startActivity(intent);
			// Finishing removes the intro from the back stack, so pressing back in the main screen
			// does not return here.
			finish();
		}
	}

	/**
	 * Returns true only when Play services are ready. A recoverable error shows Google's fix
	 * dialog, and an unrecoverable one closes the activity. Both cases return false, so GCM
	 * registration is skipped.
	 */
	private boolean checkPlayServices() {
		boolean isGooglePlayServices = true;
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				DebugLog.data("checkPlayServices - resultCode : " + resultCode);
				Dialog googleError = GooglePlayServicesUtil.getErrorDialog(
						resultCode, this, REQUEST_PLAY_SERVICES_RESOLUTION);
				googleError
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								mIsCancelServiceUpdate = true;
								StatusLoader loader = new StatusLoader(
										IntroActivity.this,
										loadFinishStatusLoader);
								loader.start();
							}
						});
				googleError
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (!mIsCancelServiceUpdate) {
									finish();
								}
							}
						});
				googleError.show();
			} else {
				finish();
			}
			isGooglePlayServices = false;
		}
		return isGooglePlayServices;
	}

	/**
	 * A stored ID counts only for the app version it was registered with. The Integer.MIN_VALUE
	 * default makes a missing version never match; for example, stored 12 with current 13 returns
	 * an empty string and forces a new registration.
	 */
	private String getRegistrationId(Context context) {
		String registrationId = UserSetting.getUserSetting(context,
				"registration_id");
		if ("".equals(registrationId) || registrationId == null) {
			return "";
		}
		int registeredVersion = UserSetting.getUserSettingInt(context,
				"appVersion", Integer.MIN_VALUE);
		int currentVersion = Util.getAppVersion(context);
		if (registeredVersion != currentVersion) {
			return "";
		}
		return registrationId;
	}

	public View.OnClickListener mOnAlertClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Registers with GCM off the UI thread and stores the ID together with the current app
	 * version, for getRegistrationId to check. The status load starts whatever the outcome, so an
	 * IOException only skips saving the ID.
	 */
	private class GCMRegister extends AsyncTask<Void, Void, Boolean> {

		private Context mContext;

		public GCMRegister(Context context) {
			this.mContext = context;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				if (mGoogleCloudMessaging == null) {
					mGoogleCloudMessaging = GoogleCloudMessaging
							.getInstance(mContext);
				}
				// This assigns the activity's shared mRegid from the background thread.
				mRegid = mGoogleCloudMessaging.register("YOUR_GCM_SENDER_ID");

				UserSetting.setUserSetting(mContext, "registration_id",
						mRegid);
				UserSetting.setUserSetting(mContext, "appVersion",
						Util.getAppVersion(mContext));
			} catch (IOException e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			StatusLoader loader = new StatusLoader(mContext, loadFinishStatusLoader);
			loader.start();
		}
	}

	/**
	 * Handles the status response. A parse failure or a non-OK result shows an alert whose button
	 * finishes the activity, and the launch gate never gets its second call.
	 */
	private HttpLoader.LoadFinishListener loadFinishStatusLoader = new HttpLoader.LoadFinishListener() {
		@Override
		public void OnLoadFinishListener(final HttpLoader httpLoader,
				final HttpLoader.APIStatus apiStatus, final boolean parseResult) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!parseResult) {
						Util.showCommonAlert(IntroActivity.this,
								getString(R.string.error_server_json), false,
								mOnAlertClickListener);
						return;
					}
					if (apiStatus.resultType != HttpLoader.ResultType.OK) {
						Util.showCommonAlert(IntroActivity.this,
								apiStatus.faileMesssage, false,
								mOnAlertClickListener);
						return;
					}
					final StatusLoader statusLoader = (StatusLoader) httpLoader;
					mStatus = statusLoader.status; 
					
					String currentVersion = Util.getAppVersionName(IntroActivity.this);
					int appAndroidVer = Util.getParsingVersion(currentVersion);
					int appServerVer = Util.getParsingVersion(mStatus.version);
					
					// A server version parsed as 0 is treated as unknown and never forces an
					// update. Otherwise a newer server version blocks the launch with an alert
					// that opens the store listing and closes the app.
					if (!(appServerVer == 0) && appServerVer > appAndroidVer) {
						Util.showCommonAlert(IntroActivity.this,
								getString(R.string.alert_update_msg),
								false, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse("market://details?id=" + getPackageName()));
										startActivity(intent);//마켓 이동
										finish();//Activity 종료
									}
								});
					} else {
						HomeListLoader homeListLoader = new HomeListLoader(IntroActivity.this, loadFinishHomeListLoader);
						homeListLoader.start();
					}
				}
			});
		}
	};
	
	/**
	 * Final load step: stores the home list, the next index and both popups, then supplies the
	 * second call to startMainActivity.
	 */
	private HttpLoader.LoadFinishListener loadFinishHomeListLoader = new HttpLoader.LoadFinishListener() {
		@Override
		public void OnLoadFinishListener(final HttpLoader httpLoader,
				final HttpLoader.APIStatus apiStatus, final boolean parseResult) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!parseResult) {
						Util.showCommonAlert(IntroActivity.this,
								getString(R.string.error_server_json), false,
								mOnAlertClickListener);
						return;
					}
					if (apiStatus.resultType != HttpLoader.ResultType.OK) {
						Util.showCommonAlert(IntroActivity.this,
								apiStatus.faileMesssage, false,
								mOnAlertClickListener);
						return;
					}
					final HomeListLoader homeListLoader = (HomeListLoader) httpLoader;
					mHomeItems = homeListLoader.homeItems;
					mHomeNextIdx = homeListLoader.nextIdx;
					
					mFirstPopup = homeListLoader.firstPopup;
					mPopup = homeListLoader.popup;
					
					startMainActivity();
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		Util.releaseView((ViewGroup) getWindow().getDecorView().findViewById(
				android.R.id.content));
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session here; it is paired with endSession in onPause.
		IgawCommon.startSession(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		IgawCommon.endSession();
	}
	
	
}
