/*
 * Drives a header's shopping bag badge and menu button animation. Constructors find the badge in
 * the given layout, apply a shared font, register it for tracking and draw it from the static
 * shoppingbagCount that all headers share. changeBadgeCount sets that count and redraws every
 * tracked badge through setBadge, while startAni plays a timed sequence swapping the menu button
 * for an animated one.
 */
package com.norvatia.shop29cm.util;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.MainActivity;
import com.norvatia.shop29cm.R;

import java.util.ArrayList;

/**
 * Header with a shopping bag badge; every badge on screen is kept in a static list so
 * changeBadgeCount updates all headers at once.
 */
public class CommonHeader {
	
	/**
	 * Static list holds badge views while they are attached to a window; detached views are removed
	 * and added back when attached again.
	 */
	private static ArrayList<TextView> badges = new ArrayList<TextView>();

	/**
	 * The badge is added right away and again on each reattach if it was dropped on detach; a
	 * reattached badge is made visible and redrawn so it shows the current count.
	 */
	private static void trackBadge(TextView tv){
		badges.add(tv);
		tv.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				if(!badges.contains(v)){
					badges.add((TextView) v);
					v.setVisibility(View.VISIBLE);
					setBadge((TextView) v);
				}
			}
			@Override
			public void onViewDetachedFromWindow(View v) {
				badges.remove(v);
			}
		});
	}
	private RelativeLayout rootView;
	private ImageButton menuButton;
	private ImageButton btnMenuAni;
	private TextView badge;
	private AnimationDrawable shoppingBagAni1;
	public static int shoppingbagCount;
	private static TextView homeBadge;
	public CommonHeader(RelativeLayout rView){
		rootView = rView;
		menuButton = (ImageButton) rootView.findViewById(R.id.btn_menu);
		btnMenuAni = (ImageButton) rootView.findViewById(R.id.btn_menu_ani);
		btnMenuAni.setVisibility(View.GONE);
		btnMenuAni.setVisibility(View.VISIBLE);
		badge = (TextView) rootView.findViewById(R.id.tv_badge);
		// The layout's context is cast to MainActivity, so this header can only be built inside
		// that activity.
		badge.setTypeface(AssetTypeface.getInit().getTypeface((MainActivity)rootView.getContext(), AssetTypeface.FONT_NEO_SANS_MEDIUM));
		badge.setVisibility(View.VISIBLE);
		trackBadge(badge);
		setBadge(badge);
	}
	
	/**
	 * Only the badge is set here, so startAni and badgeScaleAni, which use menuButton, btnMenuAni
	 * and rootView, work only on headers built with the one-argument constructor.
	 */
	public CommonHeader(RelativeLayout rootView,Boolean isHome){
		badge = (TextView) rootView.findViewById(R.id.tv_badge);
		badge.setTypeface(AssetTypeface.getInit().getTypeface((MainActivity)rootView.getContext(), AssetTypeface.FONT_NEO_SANS_MEDIUM));
		FrameLayout.LayoutParams tmpParam = new FrameLayout.LayoutParams(DisplayUtils.toPixel(15), DisplayUtils.toPixel(15));
		tmpParam.gravity = Gravity.RIGHT;
		tmpParam.setMargins(0, DisplayUtils.toPixel(15), DisplayUtils.toPixel(15), 0);
		
		badge.setLayoutParams(tmpParam);
		badge.setVisibility(View.VISIBLE);
		homeBadge = badge;
		trackBadge(badge);
		setBadge(badge);
	}
	public TextView getBadge(){
		return badge;
	}
	/**
	 * The menu button and badge are hidden while the frame animation plays; at 1600 ms the badge
	 * reappears with a scale-in, and at 3250 ms the normal menu button replaces the animated one.
	 */
	public void startAni(){
		
		menuButton.setVisibility(View.GONE);
		btnMenuAni.setVisibility(View.VISIBLE);
		badge.setVisibility(View.GONE);
		setBadge(badge);
		btnMenuAni.setBackgroundResource(R.drawable.anim_shoppingbag1);
		shoppingBagAni1 = (AnimationDrawable) btnMenuAni.getBackground();

		shoppingBagAni1.start();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				badge.setVisibility(View.VISIBLE);
				badgeScaleAni();
			}
		}, 800*2);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				menuButton.setVisibility(View.VISIBLE);
				btnMenuAni.setVisibility(View.GONE);
			}
		}, 1625*2);
	}
	public void badgeScaleAni(){
		
		// Grows from 10% to full size around the badge's centre over 500 ms, overshooting past
		// full size before settling.
		ScaleAnimation badgeAni = new ScaleAnimation(0.1f, 1, 0.1f, 1, Animation.RELATIVE_TO_SELF, (float)0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
		badgeAni.setDuration(500);
		badgeAni.setInterpolator(AnimationUtils.loadInterpolator((MainActivity)rootView.getContext(), android.R.anim.overshoot_interpolator));
		badge.startAnimation(badgeAni);
	}
	public static void setBadge(TextView tv){
		// Only counts over 100 replace the layout params, with a width that depends on whether the
		// count is above 1000; the home badge keeps a 15dp top margin instead of 10dp.
		if (shoppingbagCount > 100) {
			FrameLayout.LayoutParams tmpParam;
			if(shoppingbagCount >1000)
				tmpParam= new FrameLayout.LayoutParams(DisplayUtils.toPixel(25), DisplayUtils.toPixel(15));
			else
				tmpParam = new FrameLayout.LayoutParams(DisplayUtils.toPixel(35), DisplayUtils.toPixel(15));
		    tmpParam.gravity = Gravity.RIGHT;
		    tmpParam.setMargins(0, DisplayUtils.toPixel(10), DisplayUtils.toPixel(15), 0);
		    if(homeBadge == tv)
		    	tmpParam.setMargins(0, DisplayUtils.toPixel(15), DisplayUtils.toPixel(15), 0);
		    tv.setLayoutParams(tmpParam);
		}
		// A zero count hides the badge, but nothing here makes it visible again, so callers set
		// VISIBLE first, as changeBadgeCount does.
		if (shoppingbagCount == 0) {
			tv.setVisibility(View.GONE);
		}
		tv.setText(String.valueOf(shoppingbagCount));
	}
	public static void changeBadgeCount(int count){
		shoppingbagCount = count;
		for(TextView tv : badges){
			if(tv!=null){
				tv.setVisibility(View.VISIBLE);
				setBadge(tv);
			}else{
				badges.remove(tv);
			}
		}
	}
}
