/*
 * Runs the splash screen, which loops a line animation while a chain of loads runs in the
 * background. The chain checks Google Play services, registers for GCM if no usable ID is stored,
 * and fetches the status. It then either blocks on a forced-update alert or loads the home list
 * and then the cart count. Two flags are shared by the animation listener and the last load
 * callback, and startMainActivity reads them both. The main screen opens only after the data chain
 * is done and at least one animation pass has ended, with the loaded data passed as intent extras.
 */
package com.norvatia.shop29cm.activity.intro;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import bolts.AppLinks;

import com.buzzvil.sdk.buzzad.BuzzAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.igaworks.IgawCommon;
import com.norvatia.shop29cm.MainActivity;
import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.Shop29CMApplication;
import com.norvatia.shop29cm.activity.common.BaseActivity;
import com.norvatia.shop29cm.activity.home.HomeModel;
import com.norvatia.shop29cm.common.sharedPreference.CommonSharedPreference;
import com.norvatia.shop29cm.data.Link;
import com.norvatia.shop29cm.data.Popup;
import com.norvatia.shop29cm.net.CartCountLoader;
import com.norvatia.shop29cm.net.HomeListLoader;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.net.StatusLoader;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.FacebookLogger;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class IntroActivity extends BaseActivity {
    
    /**
     * Set from the status loader on an OK result. Later the cart count is written into it, and it
     * is passed on as the "status" extra.
     */
    private com.norvatia.shop29cm.data.Status mStatus;

    /**
     * Request code handed to the Play Services error dialog.
     */
    private final int REQUEST_PLAY_SERVICES_RESOLUTION = 9000;

    /**
     * Sender ID passed to GoogleCloudMessaging.register in GCMRegister.
     */
    private final static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    private GoogleCloudMessaging mGoogleCloudMessaging;//gcm obj
    private String mRegid;//gcm ID

    private boolean mIsCancelServiceUpdate = false;//구글 플레이스 서비스사용시 업데어 안하는 경우
    /**
     * Set true at the end of the first animation pass and never reset, so startMainActivity treats
     * the minimum splash time as elapsed from then on.
     */
    private boolean mIsOverDelaySecond = false;
    /**
     * Set only by the cart count callback, which is the last link of the load chain.
     */
    private boolean mIsDataLoadDone = false;//데이터로딩이 다 되었는지 체크
    private boolean isOriginServerStatusCheck = false;//status 가져올 url이 originServerUrl로 바뀌여 지불 하는 bool값

    //딥링킹
    private Link mExtLink;

    //홈 리스트 데이터
    private ArrayList<HomeModel> mHomeItems;
    private String mHomeNextIdx;

    //초기 팝업
    private Popup mFirstPopup;
    private Popup mPopup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        //buzzvil 초기화
        BuzzAd.init(this, "YOUR_BUZZAD_APP_ID");
        BuzzAd.actionCompleted(this);
        // Runs only until the marker is stored, so the file-count test happens once per install.
        // It runs before the old-file purge below, so files older than seven days still count as
        // evidence of an existing user.
        if(! UserSetting.getUserSettingBoolean(this, "is_check_old_user", false)){
            //신규가입자인지 판단
            if(! isFirstUser()){
                UserSetting.setUserSetting(this, "new_user_popup", false);
            }

            UserSetting.setUserSetting(this, "is_check_old_user", true);
        }

        //로딩 에니메이션 시작
        ImageView imgLoading = (ImageView) findViewById(R.id.img_intro_loading);
        // The cast requires the layout to give this ImageView an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        AnimationDrawable loadingAnimation = (AnimationDrawable) imgLoading.getDrawable();
        loadingAnimation.start();

        //업데이트 시 캐시파일 계속 생성되는 것을 없애기 위해 7일이지난 캐시파일 삭제
        removeOldImageFile();

        // Check device for Play Services APK.
        if (checkPlayServices()) {
            // On a failed check this block is skipped. The status load then starts only from the
            // error dialog's cancel listener, or the activity finishes.
            mGoogleCloudMessaging = GoogleCloudMessaging.getInstance(this);
            mRegid = getRegistrationId(this);

            // An empty result means either no ID was stored or it was stored under another app
            // version. GCMRegister then starts the status load itself once it completes.
            if ("".equals(mRegid) || mRegid == null) {
                // 아이디가 없으므로 등록
                new GCMRegister(this).execute();
            }else{
                //STATUS 데이터 로드
                StatusLoader loader = new StatusLoader(this, loadFinishStatusLoader, true);
                // First link of the data chain: status, then home list, then cart count.
                loader.start();
            }
        }

        FacebookLogger.activedApp(this);
        Uri targetUrl = AppLinks.getTargetUrl(getIntent());
        if (targetUrl != null) {
            // The app link target travels to the main screen as the "ext_link" extra, or as null
            // when the intent carried none.
            mExtLink = new Link(targetUrl);
        }
        // The animation starts alongside the loads, so whichever finishes last triggers the move
        // to the main screen.
        playAnimation();
    }

    /**
     * Builds a fresh AnimatorSet with its own listener on every call, so each replay from
     * startMainActivity is an independent pass.
     */
    public void playAnimation(){
        View viewLineArray[] = new View[] { findViewById(R.id.view_line_01), findViewById(R.id.view_line_02),
                findViewById(R.id.view_line_03), findViewById(R.id.view_line_04),
                findViewById(R.id.view_line_05), findViewById(R.id.view_line_06) };

        // A pivot of 0 makes a line grow from its left or top edge.
        viewLineArray[0].setPivotX(0);
        viewLineArray[0].setScaleX(0);
        viewLineArray[1].setPivotX(0);
        viewLineArray[1].setScaleX(0);
        // This line grows from its right edge, using the layout width as the pivot. That works
        // only when the layout gives the view a fixed pixel width rather than a match or wrap
        // constant.
        viewLineArray[2].setPivotX(viewLineArray[2].getLayoutParams().width);
        viewLineArray[2].setScaleX(0);
        viewLineArray[3].setPivotX(0);
        viewLineArray[3].setScaleX(0);
        viewLineArray[4].setPivotY(0);
        viewLineArray[4].setScaleY(0);
        viewLineArray[5].setPivotY(0);
        viewLineArray[5].setScaleY(0);

        Animator[] animations = new Animator[12];

        AnimatorSet animatorSet = new AnimatorSet();

        // The four horizontal lines grow in overlapping steps: 0–500, 300–600, 450–1050 and
        // 850–1250 ms.
        animations[0] = ObjectAnimator.ofFloat(viewLineArray[0], "scaleX", 0.0f, 1.0f);
        animations[0].setStartDelay(0);
        animations[0].setDuration(500);

        animations[1] = ObjectAnimator.ofFloat(viewLineArray[1], "scaleX", 0.0f, 1.0f);
        animations[1].setStartDelay(300);
        animations[1].setDuration(300);

        animations[2] = ObjectAnimator.ofFloat(viewLineArray[2], "scaleX", 0.0f, 1.0f);
        animations[2].setStartDelay(450);
        animations[2].setDuration(600);

        animations[3] = ObjectAnimator.ofFloat(viewLineArray[3], "scaleX", 0.0f, 1.0f);
        animations[3].setStartDelay(850);
        animations[3].setDuration(400);

        // Both vertical lines grow together over 1150–1450 ms and are then held until 1650 ms.
        animations[4] = ObjectAnimator.ofFloat(viewLineArray[4], "scaleY", 0.0f, 1.0f);
        animations[4].setStartDelay(1150);
        animations[4].setDuration(300);

        animations[5] = ObjectAnimator.ofFloat(viewLineArray[5], "scaleY", 0.0f, 1.0f);
        animations[5].setStartDelay(1150);
        animations[5].setDuration(300);

        // Shrinking runs in reverse order from 1650 ms. The last animator ends at 2100 + 300 =
        // 2400 ms, so one pass with the 200 ms set delay lasts about 2.6 s.
        animations[6] = ObjectAnimator.ofFloat(viewLineArray[5], "scaleY", 1.0f, 0.0f);
        animations[6].setStartDelay(1650);
        animations[6].setDuration(200);

        animations[7] = ObjectAnimator.ofFloat(viewLineArray[4], "scaleY", 1.0f, 0.0f);
        animations[7].setStartDelay(1650);
        animations[7].setDuration(200);

        animations[8] = ObjectAnimator.ofFloat(viewLineArray[3], "scaleX", 1.0f, 0.0f);
        animations[8].setStartDelay(1750);
        animations[8].setDuration(300);

        animations[9] = ObjectAnimator.ofFloat(viewLineArray[2], "scaleX", 1.0f, 0.0f);
        animations[9].setStartDelay(1900);
        animations[9].setDuration(400);

        animations[10] = ObjectAnimator.ofFloat(viewLineArray[1], "scaleX", 1.0f, 0.0f);
        animations[10].setStartDelay(2000);
        animations[10].setDuration(200);

        animations[11] = ObjectAnimator.ofFloat(viewLineArray[0], "scaleX", 1.0f, 0.0f);
        animations[11].setStartDelay(2100);
        animations[11].setDuration(300);

        animatorSet.addListener(new AnimatorSet.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag stays true once set, so every later animation end re-enters
                // startMainActivity and either replays again or launches the main screen, once:
                // a replay still running when the data hand-off has finished the intro stops here.
                if (isFinishing()) return;
                mIsOverDelaySecond = true;
                startMainActivity();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // An interpolator set on an AnimatorSet is applied to every child animator.
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // Delays the whole group, so each staggered delay above counts from this point.
        animatorSet.setStartDelay(200);
        animatorSet.playTogether(animations);
        animatorSet.start();
    }

    /*
     * 7일이 지난 캐쉬 이미지 파일 제거
     */
    public void removeOldImageFile(){
        // Deletes every top-level entry in the app's files directory whose modification time is at
        // or before the cutoff, whatever its type.
        File root = getFilesDir();
        if (root.exists()) {
            File [] files = root.listFiles();

            Calendar cal = Calendar.getInstance();
            // Run on the 10th at noon, the cutoff is the 3rd at noon. A file last modified exactly
            // then is deleted, because compareTo returns 0.
            cal.add(Calendar.DAY_OF_MONTH, -7);
            Date minLimitDate = cal.getTime();

            for(File file : files){
                Date lastModified = new Date(file.lastModified());
                //기준 일자 이전에 수정된 파일만 삭제
                if(minLimitDate.compareTo(lastModified) >= 0){
                    file.delete();
                }
            }
        }
    }

    /*
     * 신규 사용자 인지 아닌지에 따라 판단
     */
    public boolean isFirstUser(){
        // Returns false as soon as the files directory lists at least one entry. A missing
        // directory, a null listing or an empty directory all count as a new user.
        File root = getFilesDir();
        if (root.exists()) {
            File [] files = root.listFiles();

            if(files != null){
                if(files.length > 0){
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * JSON 데이터 로딩과 인트로 애니메이션이 모두 끝난 경우 메인 액티비티 시작
     */
    public void startMainActivity() {

        // Called from both the animation end and the cart callback. Data pending after a pass
        // replays the animation, both done launches the main screen, and data done before the pass
        // ends does nothing, since the animation end calls back here.
        if(!mIsDataLoadDone && mIsOverDelaySecond){
            //시간이 지났는데 데이터로딩이 끝나지 않은경우 애니메이션을 반복한다
            playAnimation();
        }else if(mIsDataLoadDone && mIsOverDelaySecond){
            Intent intent;

            intent = new Intent(IntroActivity.this, MainActivity.class);
            intent.putExtra("status", mStatus);
            // The next_idx extra below is sent as whatever mHomeNextIdx holds.
            intent.putParcelableArrayListExtra("home_list", mHomeItems);
            intent.putExtra("next_idx", mHomeNextIdx);
            intent.putExtra("first_popup", mFirstPopup);
            intent.putExtra("popup", mPopup);
            intent.putExtra("ext_link", mExtLink);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            IntroActivity.this.startActivity(intent);
            // Finishing removes the splash from the back stack. The isFinishing check in the
            // animation listener then stops any replay still running.
            IntroActivity.this.finish();
        }
    }

    /*
     *GCM 서비스가 유효한지 체크
     */
    private boolean checkPlayServices() {
        // Returns true only for SUCCESS. Any other code returns false, and the status load is then
        // left to the dialog's cancel path.
        boolean isVaild = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

                DebugLog.data("checkPlayServices - resultCode : " + resultCode);
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, REQUEST_PLAY_SERVICES_RESOLUTION);
                errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The dismiss listener reads this flag, so a cancelled dialog keeps the
                        // intro open and continues without GCM registration.
                        mIsCancelServiceUpdate = true;
                        StatusLoader loader = new StatusLoader(IntroActivity.this, loadFinishStatusLoader, true);
                        loader.start();
                    }
                });

                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        //업데이트 하겠다는 의미로 실행
                        if(!mIsCancelServiceUpdate)
                            finish();
                    }
                });
                errorDialog.show();
            } else {
                // An unrecoverable Play Services error closes the intro with no data load.
                finish();
            }
            isVaild = false;
        }


        return isVaild;
    }

    /* api 호출 실패 alert 확인 시 종료 */
    public View.OnClickListener mOnAlertClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private HttpLoader.LoadFinishListener loadFinishStatusLoader = new HttpLoader.LoadFinishListener() {
        @Override
        public void OnLoadFinishListener(final HttpLoader loader, final HttpLoader.APIStatus status, final boolean result) {
            // Posts the handling to the UI thread, because it shows alerts and starts further
            // loaders.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(result){
                        //성공의 경우
                        if(status.resultType == HttpLoader.ResultType.OK){
                            StatusLoader statusLoader = (StatusLoader)loader;
                            mStatus = statusLoader.status;
                            // Only a value of 1 turns caching on. Any other value turns off the
                            // application flag, but the stored preference is left as it was.
                            if(mStatus.cacheEnable == 1){
                                CommonSharedPreference.setAPICacheUsing(IntroActivity.this, true);
                                Shop29CMApplication.ApplicationKeeper.getApplication().setAPICacheUsing(true);
                            }else{
                                Shop29CMApplication.ApplicationKeeper.getApplication().setAPICacheUsing(false);
                            }

                            // 버전 확인
                            String curVersion = Util.getAppVersionName(IntroActivity.this);

                            // The versions are compared part by part. A server version that does not
                            // parse reads as 0, so it never forces an update. For example, a server
                            // "2.1.0" against an installed "2.0.0" shows the blocking alert instead
                            // of loading the home list.
                            if (Util.compareVersion(mStatus.version, curVersion) > 0) {
                                String alertMsg;
                                String url;

                                // An empty server message falls back to the bundled update text.
                                if (TextUtils.isEmpty(mStatus.versionUpdateMessage)) {
                                    alertMsg = getString(R.string.alert_update_msg);
                                } else {
                                    alertMsg = mStatus.versionUpdateMessage;
                                }

                                if (TextUtils.isEmpty(mStatus.marketUrl)) {
                                    // With no server URL, the store page is built from this app's
                                    // own package name.
                                    url = "market://details?id=" + getPackageName();
                                } else {
                                    url = mStatus.marketUrl;
                                }

                                // The chosen store URL is also saved in preferences.
                                CommonSharedPreference.setAppDownloadUrl(IntroActivity.this, url);

                                final String marketUrl = url;

                                // On this path the home list is never loaded, so the animation
                                // keeps replaying until the tap opens the store and finishes the
                                // intro.
                                Util.showCommonAlert(IntroActivity.this, alertMsg, false,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse(marketUrl));
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                            } else { //업데이트 모드가 아닐때
                                // Only a status that needs no update continues the chain.
                                HomeListLoader homeListLoader = new HomeListLoader(IntroActivity.this, loadFinishHomeListLoader);
                                homeListLoader.start();
                            }
                        }else{
                            // The call succeeded but the server reported a non-OK result, so its
                            // own message is shown.
                            Util.showCommonAlert(IntroActivity.this, status.faileMesssage, false, mOnAlertClickListener);
                        }
                    }else{
                        //실패인 경우
                        if(! isOriginServerStatusCheck){
                            //최초 정상적으로 데이터 가져오기 실패인 경우 originServer URL로 재시도 시도 새롭게 로더를 생성해서 요청하므로 세번째 파라미터 false;
                            isOriginServerStatusCheck = true;
                            StatusLoader statusLoader = new StatusLoader(IntroActivity.this, loadFinishStatusLoader, false);
                            statusLoader.start();
                        }else{
                            //기존 캐쉬 데이터가져오는 시도 재시도 실패 에러 alert
                            Util.showCommonAlert(IntroActivity.this, getString(R.string.error_server_json), false, mOnAlertClickListener);
                        }
                    }
                }
            });
        }
    };

    private HttpLoader.LoadFinishListener loadFinishHomeListLoader = new HttpLoader.LoadFinishListener() {
        @Override
        public void OnLoadFinishListener(final HttpLoader loader, final HttpLoader.APIStatus status, final boolean result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Neither result nor status is checked here, so the chain goes on to the cart
                    // count with whatever this loader holds.
                    HomeListLoader homeListLoader = (HomeListLoader)loader;
                    mHomeItems = homeListLoader.categoryList;

                    mFirstPopup = homeListLoader.firstPopup;
                    mPopup = homeListLoader.popup;

                    //장바구니
                    CartCountLoader cartCountLoader = new CartCountLoader(IntroActivity.this, loadFinishCartCountLoader);
                    cartCountLoader.start();
                }
            });
        }
    };

    /**
     * Final link: marks the data as done and tries the launch. If the animation pass has not ended
     * yet, its end listener performs the launch instead.
     */
    private HttpLoader.LoadFinishListener loadFinishCartCountLoader = new HttpLoader.LoadFinishListener() {

        @Override
        public void OnLoadFinishListener(final HttpLoader loader, final HttpLoader.APIStatus status, final boolean result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CartCountLoader cartListLoader = (CartCountLoader)loader;
                    // mStatus is non-null here, because this callback is reached only through an
                    // OK status load.
                    mStatus.cartCount = cartListLoader.mCartCount;
                    mIsDataLoadDone = true;
                    startMainActivity();
                }
            });
        }
    };

    /*
     * 사용자 등록 GCM ID가 있는지 여부 확인 없을시 GCM ID 재등록
     */
    private String getRegistrationId(Context context) {
        // Returns "" when no ID is stored or when the stored app version differs from the current
        // one. The MIN_VALUE default makes a never-stored version count as a mismatch.
        String registrationId = UserSetting.getUserSetting(context, "registration_id");
        if ("".equals(registrationId) || registrationId == null) {
            return "";
        }

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = UserSetting.getUserSettingInt(context, "appVersion", Integer.MIN_VALUE);
        int currentVersion = Util.getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /*
     * 화면 종료 시 뷰 리소스 해제
     */
    @Override
    protected void onDestroy() {
        // Releases the content views before the base teardown runs.
        Util.releaseView((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content));
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each session start is paired with the endSession in onPause.
        IgawCommon.startSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IgawCommon.endSession();
    }

    /**
     * GCM ID Register
     */
    private class GCMRegister extends AsyncTask<Void, Void, Boolean>{
        /**
         * Context used for the GCM instance and for saving settings; here it is the activity
         * itself.
         */
        private Context mContext;

        public GCMRegister(Context context){
            mContext = context;
        }
        /*
         * GCM아이디 등록
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // onCreate normally sets this field already, but a null is covered here.
                if (mGoogleCloudMessaging == null) {
                    mGoogleCloudMessaging = GoogleCloudMessaging.getInstance(mContext);
                }

                // Blocking network call, so it runs in doInBackground. It writes the shared mRegid
                // field from the background thread.
                mRegid = mGoogleCloudMessaging.register(GCM_SENDER_ID);

                // Persist the regID - no need to register again.
                UserSetting.setUserSetting(mContext, "registration_id", mRegid);
                UserSetting.setUserSetting(mContext, "appVersion", Util.getAppVersion(mContext));
            } catch (IOException ex) {
                // 등록 실패
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result is ignored, so a failed registration never blocks startup and the status
            // load starts either way.
            super.onPostExecute(result);
            StatusLoader loader = new StatusLoader(mContext, loadFinishStatusLoader, true);
            loader.start();
        }
    }
}
