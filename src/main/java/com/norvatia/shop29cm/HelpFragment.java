/*
 * Shows the help screen: a tab row of FAQ groups taken from the activity's shared Status, a list
 * of help entries, and an inquiry button. onCreateView wires the views and, after a 500 ms delay,
 * starts a HelpListLoader. The loader's callback stores the entries and contact details, builds
 * the adapter and reveals the inquiry button. Tab changes refilter the list through
 * refreshContents. The inquiry button opens HelpSelectActivity, and an OK result from it makes
 * MainActivity show a link page.
 */
package com.norvatia.shop29cm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Help;
import com.norvatia.shop29cm.data.Status;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.HelpListLoader;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.CommonHeader;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.widget.SubMenuTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 고객센터
 */
public class HelpFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener{

    /** common*/
    private Status mStatus;
    /**
     * Each view field is bound in onCreateView, so it is only valid between view creation and the
     * fragment leaving its activity.
     */
    private ImageButton btnBack;        //뒤로버튼
    private ImageButton btnMenu;
    private TextView tvTitle;
    private SubMenuTabLayout menuTabLayout;
    private ImageView imgContentsLoading;
    private ListView listView;
    /**
     * Hidden until the help list has loaded, so contact data exists before the chooser can be
     * opened.
     */
    private TextView tvBottomWrite;     //문의하기

    /** anim*/
    private Animation animButtonsVisible;

    /** adapter */
    private HelpAdapter mAdapter;

    /** data */
    private Help[] mHelps;
    /**
     * Contact details copied from the first loader result and forwarded to HelpSelectActivity as
     * intent extras.
     */
    private String mEmail;
    private String mPhone;
    private String[] mHours;
    /**
     * Ties startActivityForResult in onClick to the check in onActivityResult.
     */
    private final int REQUEST_CODE_POPUP = 10001;

    /** variables */
    private int mSelectedGroup = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_help, container, false);
        // Assumes the host is MainActivity; the shared Status supplies the FAQ groups used as
        // tabs.
        mStatus = ((MainActivity)getActivity()).getStatus();
        /** STEP 1. UI SETTING */
        CommonHeader commonHeader=new CommonHeader((RelativeLayout) rootView.findViewById(R.id.view_common_header));
        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        menuTabLayout = (SubMenuTabLayout) rootView.findViewById(R.id.view_common_tab_menu);
        tvBottomWrite = (TextView) rootView.findViewById(R.id.tv_help_write_inquiry);
        listView = (ListView) rootView.findViewById(R.id.listview_help);
        imgContentsLoading= (ImageView) rootView.findViewById(R.id.img_sb_loading);
        ((AnimationDrawable)imgContentsLoading.getBackground()).start();//progress start

        tvBottomWrite.setClickable(true);
        tvBottomWrite.setVisibility(View.GONE);
        /** STEP 2. EVENT SETTING */
        btnBack.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        tvBottomWrite.setOnClickListener(this);
        Typeface tfMedium = AssetTypeface.getInit().getTypeface(getActivity(), "fonts/Campton_Medium.otf");
        tvTitle.setTypeface(tfMedium);
        tvBottomWrite.setTypeface(tfMedium);
        tvTitle.setText(R.string.menu_help);
        // Slides the view up from one full height below its place to its final position, in 300
        // ms.
        animButtonsVisible = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
                , Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animButtonsVisible.setDuration(300);
        /** STEP 3. ACTION */
        menuTabLayout.setItems(mStatus.faqGroup,mSelectedGroup);
        menuTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position is used directly as an index into mStatus.faqGroup, so tabs and
                // groups must stay in the same order.
                mSelectedGroup=tab.getPosition();
                refreshContents();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The load starts half a second after the view is built. The null check skips it if the
        // fragment has left its activity by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity()==null){
                    return;
                }
                HelpListLoader helpListLoader=new HelpListLoader(getActivity(),HelpFragment.this);
                helpListLoader.start();
            }
        },500);

        return rootView;
    }

    /**
     * Refills the adapter with the entries of the selected group. A group whose idx is "0" shows
     * every entry; any other group shows only entries whose group equals its idx. For example,
     * with groups "0","3" and tab 1 selected, only helps with group "3" remain.
     */
    public void refreshContents(){
        // list not loaded yet
        if(mAdapter==null){
            // Before the first load finishes there is no data to filter. The load callback builds
            // the adapter with the full list, which matches the default tab 0.
            return;
        }
        // The list is hidden while its content changes, then shown scrolled to the top with no
        // entry selected.
        listView.setVisibility(View.GONE);
        if("0".equals(mStatus.faqGroup.get(mSelectedGroup).idx)){
            mAdapter.setItem(mHelps);
        }else{
            List<Help> arrHelps=new ArrayList<Help>();
            for(Help help:mHelps){
                if(mStatus.faqGroup.get(mSelectedGroup).idx.equals(help.group)){
                    arrHelps.add(help);
                }
            }
            mAdapter.setItem(arrHelps);
        }
        mAdapter.setSelectedIndex(-1);
        listView.setSelection(0);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if(btnBack==v) {            //뒤로버튼
            ((MainActivity) getActivity()).onBackPressed();
        }else if(btnMenu==v){
            ((MainActivity) getActivity()).changeMenuState();
        }else if(tvBottomWrite==v){
            // Passes the loaded contact details; the activity falls back to default hours if
            // mHours is null or short.
            Intent intent=new Intent(getActivity(),HelpSelectActivity.class);
            intent.putExtra(HelpSelectActivity.INTENT_EMAIL,mEmail);
            intent.putExtra(HelpSelectActivity.INTENT_PHONE,mPhone);
            intent.putExtra(HelpSelectActivity.INTENT_HOUR,mHours);
            startActivityForResult(intent,REQUEST_CODE_POPUP);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is only set by the write button in HelpSelectActivity; closing the chooser
        // returns RESULT_CANCELED and does nothing here.
        if(requestCode==REQUEST_CODE_POPUP&&resultCode== Activity.RESULT_OK){
            Bundle bundle=new Bundle();
            bundle.putString("url","http://www.store.example/cscenter/qna/popQnaWrite.asp?device=android");
            ((MainActivity) getActivity()).setFragment(MenuManager.MenuType.LINK, bundle, false);
        }
    }

    @Override
    public void OnLoadFinishListener(final HttpLoader httpLoader, HttpLoader.APIStatus apiStatus, boolean parseResult) {
        // The callback may arrive after the fragment has left its activity, so it returns early.
        // The UI work is then posted to the main thread.
        final Activity activity=getActivity();
        if(activity==null){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the posted task can run after the fragment has detached.
                if(getActivity()==null){
                    return;
                }
                if (httpLoader instanceof HelpListLoader) {
                    final HelpListLoader loader = (HelpListLoader)httpLoader;
                    imgContentsLoading.setVisibility(View.GONE);
                    ((AnimationDrawable)imgContentsLoading.getBackground()).stop();//progress stop
                    // Only the first result is stored and adapted; later callbacks only hide the
                    // spinner and replay the button animation.
                    if(mAdapter==null){
                        mHelps = loader.helps;
                        mEmail=loader.email;
                        mPhone=loader.phone;
                        mHours=loader.hours;

                        mAdapter=new HelpAdapter(getActivity(),loader.helps);
                        listView.setAdapter(mAdapter);
                    }

                    tvBottomWrite.setVisibility(View.VISIBLE);
                    tvBottomWrite.startAnimation(animButtonsVisible);
                }
            }
        });
    }

}
