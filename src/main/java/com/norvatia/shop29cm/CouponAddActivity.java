/*
 * Lets the user type a numeric coupon code on an on-screen keypad and send it to the server. Digit
 * taps append to mCodeBuilder, up to 16 digits. Delete removes the last digit. Each change redraws
 * the display through setCode. The confirm button sends the raw digits with AddCouponLoader. Its
 * reply returns through OnLoadFinishListener, which either shows the failure message or finishes
 * with RESULT_OK. Close and cancel finish with RESULT_CANCELED.
 */
package com.norvatia.shop29cm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.igaworks.IgawCommon;
import com.norvatia.shop29cm.activity.common.BaseActivity;
import com.norvatia.shop29cm.net.AddCouponLoader;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.util.AssetTypeface;

public class CouponAddActivity extends BaseActivity implements View.OnClickListener, HttpLoader.LoadFinishListener{
	private TextView tvCouponMessage;
	private TextView tvCouponError;
	private TextView tvCouponCode;
	private TextView[] tvNumbers;
	private TextView tvCancel;
	private ImageButton btnDelete;
	private ImageButton btnClose;
	private ImageButton btnAddCoupon;
	/**
	 * Holds only the raw digits, never the dashes; it is what confirm sends, while tvCouponCode
	 * shows the grouped form.
	 */
	private StringBuilder mCodeBuilder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_slide_in_top, 0);
		setContentView(R.layout.activity_add_coupon);
		
		btnClose = (ImageButton) findViewById(R.id.btn_close);
		tvCouponMessage = (TextView) findViewById(R.id.tv_add_coupon_msg);
		tvCouponError = (TextView) findViewById(R.id.tv_add_coupon_error);
		tvCouponCode = (TextView) findViewById(R.id.tv_add_coupon_code);
		
		btnAddCoupon = (ImageButton) findViewById(R.id.btn_add_coupon_confirm);

		tvCancel = (TextView) findViewById(R.id.tv_add_coupon_keyboard_cancel);
		btnDelete = (ImageButton) findViewById(R.id.btn_add_coupon_keyboard_delete);
		
		// Index i holds the key for digit i, so onClick appends the array index itself as the
		// digit.
		tvNumbers = new TextView[10];
		tvNumbers[0] = (TextView) findViewById(R.id.tv_add_coupon_keyboard_0);
		tvNumbers[1] = (TextView) findViewById(R.id.tv_add_coupon_keyboard_1);
		tvNumbers[2] = (TextView) findViewById(R.id.tv_add_coupon_keyboard_2);
		tvNumbers[3] = (TextView) findViewById(R.id.tv_add_coupon_keyboard_3);
		tvNumbers[4] = (TextView) findViewById(R.id.tv_add_coupon_keyboard_4);
		tvNumbers[5] = (TextView) findViewById(R.id.tv_add_coupon_keyboard_5);
		tvNumbers[6] = (TextView) findViewById(R.id.tv_add_coupon_keyboard_6);
		tvNumbers[7] = (TextView) findViewById(R.id.tv_add_coupon_keyboard_7);
		tvNumbers[8] = (TextView) findViewById(R.id.tv_add_coupon_keyboard_8);
		tvNumbers[9] = (TextView) findViewById(R.id.tv_add_coupon_keyboard_9);
		
		AssetTypeface fontUtil = AssetTypeface.getInit();
		Typeface typeFaceBold = fontUtil.getTypeface(this, "fonts/Campton_Bold.otf");
		Typeface typeFaceMedium = fontUtil.getTypeface(this, "fonts/Campton_Medium.otf");
		
		tvCouponMessage.setTypeface(typeFaceMedium);
		tvCouponError.setTypeface(typeFaceMedium);
		tvCouponCode.setTypeface(typeFaceBold);
		tvCancel.setTypeface(typeFaceBold);
		
		btnClose.setOnClickListener(this);
		btnAddCoupon.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		
		for(TextView tvNumber : tvNumbers) {
			tvNumber.setTypeface(typeFaceMedium);
			tvNumber.setOnClickListener(this);
		}
		
		tvCouponError.setVisibility(View.INVISIBLE);
		
		mCodeBuilder = new StringBuilder();
	}

	@Override
	public void onClick(View v) {
		if(btnClose == v || tvCancel == v) {
			setResult(RESULT_CANCELED);
			finish();
		} else if(btnAddCoupon == v) {
			AddCouponLoader loader = new AddCouponLoader(this, mCodeBuilder.toString(), this);
			loader.start();
		} else if(btnDelete == v) {
			if(mCodeBuilder.toString() != null) {
				if(mCodeBuilder.length() > 0) mCodeBuilder.deleteCharAt(mCodeBuilder.length() - 1);
				setCode();
			}
		} else if(mCodeBuilder.length() < 16) {
			int length = tvNumbers.length;
			for(int i=0;i<length ;i++) {
				if(tvNumbers[i] == v) {
					mCodeBuilder.append(i);
					setCode();
					break;
				}
			}
		}
		
	}
	
	// Shows the entered digits in groups of four separated by dashes
	public void setCode() {
		// Groups the digits four at a time. For "1234567", i=0 adds "1234-", then at i=1 the
		// length 7 is within 8, so the rest "567" is added and the loop stops, showing "1234-567".
		// An empty code shows an empty string. With at most 16 digits the loop always stops by
		// i=3, so no dash trails the last group.
		StringBuilder resultBuilder = new StringBuilder();
		int cnt = 4;
		int length = mCodeBuilder.length();
		for(int i=0; i<cnt; i++) {
			if(length <= (i+1) * cnt) {
				resultBuilder.append(mCodeBuilder.substring(i*cnt));
				break;
			}
			resultBuilder.append(mCodeBuilder.substring(i*cnt, (i+1)*cnt));
			if(i != 3) resultBuilder.append("-");
		}
		tvCouponCode.setText(resultBuilder.toString());
	}

	@Override
	public void OnLoadFinishListener(final HttpLoader caller, final HttpLoader.APIStatus status, final boolean isSuccessApiCall) {
		// The loader may call back off the main thread, so views are touched only inside
		// runOnUiThread.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// On failure the screen stays open with the server's message, so the code can be
				// corrected and sent again; any other result from an AddCouponLoader closes it as
				// a success.
				if(status.resultType == HttpLoader.ResultType.FAIL) {
						tvCouponError.setVisibility(View.VISIBLE);
						tvCouponError.setText(status.faileMesssage);
				} else if(caller instanceof AddCouponLoader) {
					setResult(RESULT_OK);
					finish();
				}
					
			}
		});
		
	}
	
	@Override
	public void finish() {
		super.finish();
		// Set after super.finish so the screen slides out downward, matching the slide-in from the
		// top set in onCreate.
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
