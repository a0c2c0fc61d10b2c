/*
 * Shows a contact chooser with three options: write an inquiry, call, or email. It reads phone,
 * email and hours from intent extras and falls back to two default time ranges. A call is offered
 * only inside those ranges, judged in Seoul time. Otherwise an alert built by getBussinessHours
 * and getLunchHours lists the hours. The write option returns RESULT_OK to the caller.
 */
package com.norvatia.shop29cm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.igaworks.IgawCommon;
import com.norvatia.shop29cm.activity.common.BaseActivity;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 고객센터
 */
public class HelpSelectActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Extra keys shared with HelpFragment, which fills them when starting this activity.
     */
    public static String INTENT_PHONE="phone";
    public static String INTENT_EMAIL="email";
    public static String INTENT_HOUR="hour";
    private String mPhone;
    private String mEmail;
    /**
     * Two "HH:mm-HH:mm" ranges, before and after lunch; index 0 and 1 are the only ones read.
     */
    private String[] mHours;

    /** common*/
    private ImageButton btnClose;
    private TextView tvWrite;
    private TextView tvHelpCall;
    private TextView tvHelpEmail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_slide_in_top, 0);
        setContentView(R.layout.activity_help_selector);

        /** STEP 1. DATA SETTING */
        if(getIntent()!=null) {
            Intent intent = getIntent();
            mPhone = intent.getStringExtra(INTENT_PHONE);
            mEmail = intent.getStringExtra(INTENT_EMAIL);
            mHours = intent.getStringArrayExtra(INTENT_HOUR);
        }
        // The time methods index mHours[0] and mHours[1], so a shorter array is replaced by the
        // defaults.
        if(mHours==null||mHours.length<2){
            mHours=new String[2];
            mHours[0]="10:00-12:00";
            mHours[1]="14:00-17:00";
        }

        /** STEP 2. UI SETTING */
        btnClose= (ImageButton) findViewById(R.id.btn_close);
        tvWrite= (TextView) findViewById(R.id.tv_help_write);
        tvHelpCall= (TextView) findViewById(R.id.tv_help_call);
        tvHelpEmail= (TextView) findViewById(R.id.tv_help_email);

        /** STEP 3. EVENT SETTING */
        Typeface tfMedium=AssetTypeface.getInit().getTypeface(this,"fonts/Campton_Medium.otf");
        tvWrite.setTypeface(tfMedium);
        tvHelpCall.setTypeface(tfMedium);
        tvHelpEmail.setTypeface(tfMedium);
        btnClose.setOnClickListener(this);
        tvWrite.setOnClickListener(this);
        tvHelpCall.setOnClickListener(this);
        tvHelpEmail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(btnClose==v){
            // The caller reads RESULT_OK as a request to open the inquiry form, so closing must
            // report cancel.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }else if(tvWrite==v){
            setResult(Activity.RESULT_OK);
            finish();
        }else if(tvHelpCall==v){
            if(canHelpCall()) {
                Intent intentTel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhone));
                startActivity(intentTel);
            }else{
                String msg=getString(R.string.alert_help_not_time_inquiry);
                // The format string takes business hours then lunch hours. Newlines and the two
                // labels are then turned into HTML tags for the alert.
                msg=String.format(msg,getBussinessHours(),getLunchHours());
                msg=msg.replace("\n","<br>");
                msg=msg.replace("BUSINESS HOURS","<font color=\"#CCCCCC\">BUSINESS HOURS</font>");
                msg=msg.replace("LUNCH","<font color=\"#CCCCCC\">LUNCH</font>");
                Util.showCommonAlert(this,msg,false,null,true);
            }
        } else if (tvHelpEmail == v) {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("message/rfc822");
            email.putExtra(Intent.EXTRA_EMAIL, new String[] {mEmail});
            email.putExtra(Intent.EXTRA_SUBJECT, "");
            email.putExtra(Intent.EXTRA_TEXT, "");
            // If no app can handle the send intent, the exception is caught and the tap has no
            // effect.
            try {
                startActivity(email);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Joins the start of the first range and the end of the second. With the defaults, "10:00" and
     * "17:00" give "AM 10:00-PM 05:00". Any parse or index error keeps the built-in text.
     */
    public String getBussinessHours(){
        String result="AM 10:00 - PM 05:00";
        try {
            String[] beforLunchTimes = mHours[0].split("-");
            String[] afterLunchTimes = mHours[1].split("-");
            result = getDateToStringFormat(beforLunchTimes[0])+"-"+getDateToStringFormat(afterLunchTimes[1]);
        }catch (Exception e){}
        return result;
    }
    /**
     * Joins the end of the first range and the start of the second. With the defaults this gives
     * "PM 12:00-PM 02:00".
     */
    public String getLunchHours(){
        String result="PM 12:00 - PM 02:00";
        try {
            String[] beforLunchTimes = mHours[0].split("-");
            String[] afterLunchTimes = mHours[1].split("-");
            result = getDateToStringFormat(beforLunchTimes[1])+"-"+getDateToStringFormat(afterLunchTimes[0]);
        }catch (Exception e){}
        return result;
    }
    /**
     * Returns true when the current Seoul time of day falls inside either range, with both ends
     * inclusive. With the defaults, 11:30 or 17:00 gives true, and 13:00 gives false. Any
     * exception, including a null from getDate, leaves the result true.
     */
    public boolean canHelpCall(){
        boolean result=true;
        try {
            String[] beforLunchTimes = mHours[0].split("-");
            String[] afterLunchTimes = mHours[1].split("-");
            Calendar timeCal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"), Locale.getDefault()); // 현재 날짜/시간
            timeCal.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
            // Clearing year and month and setting the day to 1 moves "now" to 1 January 1970 while
            // keeping the time of day. That is the same date getDate's "HH:mm" parse yields, so
            // only times are compared.
            timeCal.clear(Calendar.YEAR);
            timeCal.clear(Calendar.MONTH);
            timeCal.set(Calendar.DATE, 1);
            Date nowDate = timeCal.getTime();
            Date beforeDateStart = getDate(beforLunchTimes[0]);
            Date beforeDateEnd = getDate(beforLunchTimes[1]);
            Date afterDateStart = getDate(afterLunchTimes[0]);
            Date afterDateEnd = getDate(afterLunchTimes[1]);
            if ((beforeDateStart.compareTo(nowDate) <= 0) && (beforeDateEnd.compareTo(nowDate) >= 0)) {
                result = true;
            }else if ((afterDateStart.compareTo(nowDate) <= 0) && (afterDateEnd.compareTo(nowDate) >= 0)) {
                result = true;
            }else{
                result = false;
            }
        }catch (Exception e){}
        return result;
    }

    /**
     * Reformats a 24-hour "HH:mm" string into an AM/PM marker plus 12-hour time; for example,
     * "14:00" becomes "PM 02:00". Parse errors propagate to the caller.
     */
    public String getDateToStringFormat(String date) throws ParseException {
        SimpleDateFormat simpleFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat userFormat = new SimpleDateFormat("aa hh:mm", Locale.US);
        simpleFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        userFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        java.util.Date temp = simpleFormat.parse(date);
        String result = userFormat.format(temp);
        return result;
    }

    /**
     * Parses "HH:mm" in Seoul time and returns null if the string cannot be parsed.
     */
    public Date getDate(String date) {
        Date temp = null;
        try {
            String formatString = "HH:mm";
            SimpleDateFormat mySimpleFormat = new SimpleDateFormat(formatString, Locale.getDefault());
            mySimpleFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
            temp = mySimpleFormat.parse(date);
        } catch (ParseException e) {

        } catch (Exception e1) {

        }
        return temp;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the slide-down exit animation replaces the default
        // transition.
        overridePendingTransition(0,R.anim.activity_slide_out_bottom);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An analytics session runs from resume to pause; onPause ends it.
        IgawCommon.startSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IgawCommon.endSession();
    }
}
