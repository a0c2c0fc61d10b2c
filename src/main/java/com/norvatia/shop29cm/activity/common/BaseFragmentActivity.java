package com.norvatia.shop29cm.activity.common;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * BaseFragmentActivity 를 상속하는 Activity 클래스를 작성할때 상속받아서 사용하는 베이스 클래스. FragmentActivity 에 isDestroyed 처리 기능을 추가하였음.
 * 
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * onDestroy() 까지 호출되었는지 여부
	 */
	protected boolean isDestroyed = false;

	/**
	 * Same lifecycle forwarding as BaseActivity, kept separate because this class must extend
	 * FragmentActivity.
	 */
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
		
		// Flag is set before the helper is notified, so the helper already sees the activity as
		// destroyed.
		isDestroyed = true;
		
		BaseActivityHelper.onDestroy(this);
	}

	/**
	 * BackPressed 처리 중 IllegalStateException 이 발생하면 finish() 로 종료
	 */
	@Override
	public void onBackPressed() {
		// An IllegalStateException from the fragment back stack is swallowed and the activity is
		// closed with finish() instead.
		try {
			super.onBackPressed();
		} catch (IllegalStateException e) {
			finish();
		}
	}

	/**
	 * True once finishing has begun or onDestroy() has run.
	 */
	public boolean isFinishingDestroyed() {
		return super.isFinishing() || isDestroyed;
	}
}
