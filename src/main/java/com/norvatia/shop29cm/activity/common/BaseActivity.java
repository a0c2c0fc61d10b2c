/*
 * Base activity that runs the framework's own handling first and then passes each lifecycle
 * callback to BaseActivityHelper. It sets isDestroyed when onDestroy runs, and it ends the
 * activity with finish() when back handling throws IllegalStateException.
 */
package com.norvatia.shop29cm.activity.common;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {

	/**
	 * onDestroy() 까지 호출되었는지 여부
	 */
	protected boolean isDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BaseActivityHelper.onCreate(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		BaseActivityHelper.onStart(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BaseActivityHelper.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		BaseActivityHelper.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		BaseActivityHelper.onStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		isDestroyed = true;
		
		BaseActivityHelper.onDestroy(this);
	}

	/**
	 * BackPressed 처리 중 IllegalStateException 이 발생하면 finish() 로 종료
	 */
	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();
		} catch (IllegalStateException e) {
			finish();
		}
	}

	/**
	 * Returns true once the activity is finishing or onDestroy has set isDestroyed, so callers can
	 * check it before touching views or state.
	 */
	public boolean isFinishingDestroyed() {
		return super.isFinishing() || isDestroyed;
	}
}
