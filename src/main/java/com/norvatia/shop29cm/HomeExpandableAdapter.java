/*
 * Drives a home feed shown in an expandable list: each ItemSet in the shared list is one group,
 * and each of its items becomes a child row whose layout is picked by the item's type (gallery
 * slider, movie, image, issue or product). Group rows are only spacer views, so the visible
 * content is the children. The single gallery row is kept in mGalleryView, and it holds two copies
 * of a clock and arrow, one for dark slides and one for light slides; slide progress, a start-up
 * counting thread and a one-second Timer all update it through the main-thread Handler. Callers
 * report scroll state through setState so image rows load with a coarser sample size while
 * flinging, and call stopGalleryAnimation and cancelTimer when the screen goes away.
 */
package com.norvatia.shop29cm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.data.Item.Type;
import com.norvatia.shop29cm.data.ItemSet;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.FollowingTextView;
import com.norvatia.shop29cm.widget.RotationImageView;
import com.norvatia.shop29cm.widget.SlideImageView;
import com.norvatia.shop29cm.widget.SlideIndexView;
import com.norvatia.shop29cm.widget.TextImageView;
import com.norvatia.shop29cm.widget.TimerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class HomeExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Context used for inflation, resources, fonts and screen metrics for the adapter's whole
	 * life.
	 */
	private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The caller's list itself is stored, not a copy, so removeAllItems and any outside change to
     * it are seen by the adapter.
     */
    private ArrayList<ItemSet> mArrItems;
    /**
     * The one inflated gallery row; the clock, colour and auto-slide methods look up their widgets
     * through it and do nothing, or assume it is set, while it is null.
     */
    private View mGalleryView;
    /**
     * Last scroll state passed to setState; starts at 0, which is the idle state, so rows load
     * full images until a scroll state is reported.
     */
    private int mScrollState;
    /**
     * Item heights in the data are scaled by mScreenWidth/640, so rows keep the proportions of a
     * 640-wide layout on any screen.
     */
    private int mScreenWidth;
    private int mScreenHeigth;

    /**
     * Repeats once a second to refresh the gallery clocks; replaced each time a gallery row is
     * built and stopped by cancelTimer.
     */
    private Timer mTimerNumbers;
    private TimerTask mTimerNumberSetting;
    
    /**
     * Created on the constructing thread, so posts from the counting thread and the Timer run
     * there; the adapter must be built on the main thread for the views to be touched safely.
     */
    private Handler mHandler;
    
    private SlideImageView.OnSlideItemClickListener mItemClickListener;
    private SlideImageView.OnSlideProgressListener mListener;
    
    /**
     * Reads screen size once, so rotation or resizing after construction is not reflected in row
     * heights.
     */
    public HomeExpandableAdapter(Context context, ArrayList<ItemSet> arrItems, SlideImageView.OnSlideItemClickListener itemClickListener, SlideImageView.OnSlideProgressListener listener) {
        mContext = context;
        mScreenWidth = Util.getScreenWidth(mContext);
        mScreenHeigth = Util.getScreenHeight(mContext);
        mArrItems = arrItems;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListener = listener;
        mItemClickListener = itemClickListener;
        mHandler = new Handler();
        // Starts the clock count-up right away; mHandler is assigned just above because the thread
        // posts through it on its first step.
        mThreadStarter.start();
    }
    
    /**
     * Low-RAM devices skip the animation entirely, leaving the view static.
     */
    public void startAnimation(View view, int animation) {
    	if(!Util.isLowRamDevice(mContext)) {
    		Animation anim = AnimationUtils.loadAnimation(mContext, animation);
            view.startAnimation(anim);
    	}
    }
    
    /**
     * Animates the gallery clock from 29:29:29 to the current time by moving each digit one step
     * per tick, then exits; it posts every frame to the main thread because it runs on its own
     * thread.
     */
    private Thread mThreadStarter = new Thread(new Runnable() {
        
    	// Current displayed values, changed only by this thread and read by the posted runnable.
    	private int startHour = 29;
        private int startMinute = 29;
        private int startSecond = 29;

        // One shared runnable is posted each tick; it reads the fields at the time it runs, so it
        // shows the latest values even if several posts queue up.
        private Runnable runnable = new Runnable() {
            
            @Override
            public void run() {
            	setGalleryTime(startHour, startMinute, startSecond);
            }
        };
        
        @Override
        public void run() {
            // The starting 29:29:29 is shown first and held for half a second before stepping
            // begins.
            try {
                // UI 스레드에 작업 요청
                mHandler.post(runnable);
                Thread.sleep(500);
                // Each pass re-reads the clock, since the target keeps moving while the digits
                // catch up.
                while(true) {
                	Calendar date = Calendar.getInstance(Locale.getDefault());
                	int hour = date.get(Calendar.HOUR_OF_DAY);
        			int minute = date.get(Calendar.MINUTE);
        			int second = date.get(Calendar.SECOND);
        			
        			// Tens and units are stepped separately, tens first, then units on the updated
        			// value. Example for 14:xx: 29 becomes 19 (tens 2 over 1), then 18 (units 9
        			// over 4); later passes give 17, 16, 15, 14.
        			if(startHour/10 > hour/10) startHour -= 10;
        			else if(startHour/10 < hour/10) startHour += 10;
        			if(startHour%10 > hour%10) startHour--;
        			else if(startHour%10 < hour%10) startHour++;
        			
        			if(startMinute/10 > minute/10) startMinute -= 10;
        			else if(startMinute/10 < minute/10) startMinute += 10;
        			if(startMinute%10 > minute%10) startMinute--;
        			else if(startMinute%10 < minute%10) startMinute++;
        			
        			if(startSecond/10 > second/10) startSecond -= 10;
        			else if(startSecond/10 < second/10) startSecond += 10;
        			if(startSecond%10 > second%10) startSecond--;
        			else if(startSecond%10 < second%10) startSecond++;
        			
        			 // UI 스레드에 작업 요청
            		mHandler.post(runnable);
        			
        			// Seconds are allowed one off either side because they keep ticking while the
        			// digits walk; e.g. aiming at 40 while the real second turns 41 still ends the
        			// loop.
        			if(startHour == hour && startMinute == minute 
        					&& (startSecond <= second+1 && startSecond >= second-1)) {
        				break;
        			} else {
        				// About 70 ms per frame; interrupting the thread during this sleep ends it
        				// through the empty catch.
        				Thread.sleep(70);
        			}
                }
                
            } catch (InterruptedException e) {
            }
        }
    });
    
    
    /**
     * Pushes the current time to both clocks; called by the per-second Timer and after
     * setGalleryViewInit.
     */
    public void setHourImages() {
    	Calendar date = Calendar.getInstance(Locale.getDefault());
        setGalleryTime(Calendar.getInstance(Locale.getDefault()));
    }
    
    /**
     * Both the light and dark clocks get the same time so switching colour never shows a jump;
     * used by the count-up thread.
     */
    public void setGalleryTime(int hour, int min, int second) {

    	if(mGalleryView != null) {
    		TimerView timerViewWH = (TimerView)mGalleryView.findViewById(R.id.timerview_wh);
        	TimerView timerViewBK = (TimerView)mGalleryView.findViewById(R.id.timerview_bk);
        	timerViewWH.setTime(hour, min, second);
        	timerViewBK.setTime(hour, min, second);
    	}
    }
    
    /**
     * Same as the hour/minute/second form but takes the time from a Calendar.
     */
    public void setGalleryTime(Calendar c) {
    	
    	if(mGalleryView != null) {
    		TimerView timerViewWH = (TimerView)mGalleryView.findViewById(R.id.timerview_wh);
        	TimerView timerViewBK = (TimerView)mGalleryView.findViewById(R.id.timerview_bk);
        	timerViewWH.setTime(c);
        	timerViewBK.setTime(c);
    	}
    }
    
	@Override
	public int getGroupCount() {
		// One group per ItemSet, including sets whose item list is empty or null.
		return mArrItems.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Null sets, null item lists and out-of-range positions all give 0 children instead of an
		// exception.
		int nSize = 0;
		try {
			ItemSet itemsSet = mArrItems.get(groupPosition);
			if (itemsSet != null && itemsSet.items != null) {
				nSize = itemsSet.items.size();
			}
		} catch (Exception e) {
			
		}
		return nSize;
	}

	@Override
	public Item getGroup(int groupPosition) {
		// A group is represented by its first item, so this expects each set to hold at least one
		// item.
		return mArrItems.get(groupPosition).items.get(0);
	}

	@Override
	public Item getChild(int groupPosition, int childPosition) {
		return mArrItems.get(groupPosition).items.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids combine both positions in decimal, e.g. group 2, child 3 gives 23.
		return (groupPosition*10)+childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are position-based, so the list is told they do not stay with the same item across
		// data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		// Group rows are plain empty views used as spacers; a recycled one is just resized and
		// recoloured.
		if(convertView == null) {
        	convertView = new View(mContext);
        }
        
		// The first group gets a zero-height transparent spacer, so the feed starts directly with
		// its children.
		if(groupPosition == 0) {
			convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
			convertView.setBackgroundColor(Color.TRANSPARENT);
		} else if(mArrItems.get(groupPosition).items.get(0).type.equals(Type.PRODUCT)){
			// Product groups also get zero height but the dark group colour.
			convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.black_groups));
		} else {
			// Other groups get a fixed-height dark gap, from a dimension resource, between
			// sections.
			convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
					mContext.getResources().getDimensionPixelSize(R.dimen.view_home_group_height)));
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.black_groups));
		}
		
		
		
		return convertView;
	}

	/**
	 * Shows the set of gallery widgets matching the first slide's colour, "b" for the dark set and
	 * anything else for the light set; mGalleryView must already be inflated.
	 */
	public void setGalleryViewInit(String color) {
		boolean isBlack = "b".equals(color);
		RotationImageView imgItemGalleryRotaionWH = 
				(RotationImageView)mGalleryView.findViewById(R.id.img_item_gallery_rotaion_wh);
		TimerView timerViewWH = (TimerView)mGalleryView.findViewById(R.id.timerview_wh);
		RotationImageView imgItemGalleryRotaionBK = 
				(RotationImageView)mGalleryView.findViewById(R.id.img_item_gallery_rotaion_bk);
		TimerView timerViewBK = (TimerView)mGalleryView.findViewById(R.id.timerview_bk);
		
		ImageView imgItemGalleryBottomArrowB = 
				(ImageView)mGalleryView.findViewById(R.id.img_item_gallery_bottom_arrow_b);
		ImageView imgItemGalleryBottomArrowW = 
				(ImageView)mGalleryView.findViewById(R.id.img_item_gallery_bottom_arrow_w);
		
		SlideIndexView slideIndexView = (SlideIndexView)mGalleryView.findViewById(R.id.view_item_gallery_slide_index);
		
		// Dark slides show the black rotation image, clock and arrow and hide the white ones and
		// the slider bar; the bounce animation runs on the visible arrow only.
		if(isBlack) {
			setAlpha(imgItemGalleryRotaionWH, 0f);
			setAlpha(timerViewWH, 0f);
			setAlpha(imgItemGalleryBottomArrowW, 0f);
			setAlpha(imgItemGalleryRotaionBK, 1f);
			setAlpha(timerViewBK, 1f);
			setAlpha(imgItemGalleryBottomArrowB, 1f);
			setAlpha(slideIndexView.getBar(), 0f);
			startAnimation(imgItemGalleryBottomArrowB, R.anim.view_repeat_product_coupon_arrow);
			slideIndexView.getBg().setBackgroundResource(R.drawable.bg_slider_bk);
		} else {
			setAlpha(imgItemGalleryRotaionWH, 1f);
			setAlpha(timerViewWH, 1f);
			setAlpha(imgItemGalleryBottomArrowW, 1f);
			setAlpha(imgItemGalleryRotaionBK, 0f);
			setAlpha(timerViewBK, 0f);
			setAlpha(imgItemGalleryBottomArrowB, 0f);
			setAlpha(slideIndexView.getBar(), 1f);
			startAnimation(imgItemGalleryBottomArrowW, R.anim.view_repeat_product_coupon_arrow);
			slideIndexView.getBg().setBackgroundResource(R.drawable.bg_slider_wh);
		}
		// Refreshes the clock so the newly shown set shows the current time.
		setHourImages();
	}
	
	/**
	 * Does not change the real alpha: it only flips between VISIBLE and INVISIBLE at 0.5, e.g. 0.3
	 * hides a visible view and 0.7 shows an invisible one; views that are GONE are left as they
	 * are.
	 */
	public void setAlpha(View view, float alpha) {
		if (view.getVisibility() == View.INVISIBLE && alpha >= 0.5f) {
			view.setVisibility(View.VISIBLE);
    	} else if (view.getVisibility() == View.VISIBLE && alpha < 0.5f) {
            view.setVisibility(View.INVISIBLE);
    	}
	}
	
	/**
	 * Restarts auto-sliding with the same argument used when the gallery row is built.
	 */
	public void startGalleryAnimation() {
		if(mGalleryView != null) {
			SlideImageView pagerSlideImageView = (SlideImageView)mGalleryView.findViewById(R.id.view_slide_images);
			pagerSlideImageView.startAutoSlide(4);
		}
	}
	
	/**
	 * Cancels the gallery clock's timer, whose thread would otherwise keep ticking, and keep this
	 * adapter, after the home screen is gone.
	 */
	public void cancelTimer() {
		// Null until the first gallery row has been built; the start-up counting thread is
		// separate and is not stopped here.
		if(mTimerNumbers != null) {
			mTimerNumbers.cancel();
		}
	}
	
	/**
	 * Stops the slider of the current gallery row, if any, before it is replaced or the screen
	 * stops.
	 */
	public void stopGalleryAnimation() {
		if(mGalleryView != null) {
			SlideImageView pagerSlideImageView = (SlideImageView)mGalleryView.findViewById(R.id.view_slide_images);
			if( pagerSlideImageView != null){
				 pagerSlideImageView.stopAutoSlide();
			}
		}
	}
	
	@SuppressLint("InflateParams") @Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Item homeViewItem = getChild(groupPosition, childPosition);
        switch (homeViewItem.type) {
            case GALLERY:
            case SLIDE:
            	// Layout resource ids are stored as view ids to mark which layout a recycled row
            	// holds; a gallery row that comes back recycled is returned untouched, with its
            	// slider, clocks and Timer still running.
            	if(convertView == null || convertView.getId() != R.layout.view_item_gallery_home) {
            		if(convertView != null) {
                        recycleAllImage(convertView);
                    }
            		// The old gallery's auto-slide is stopped before mGalleryView is pointed at
            		// the new row, since afterwards it can no longer be reached.
            		stopGalleryAnimation();
            		
            		mGalleryView = mInflater.inflate(R.layout.view_item_gallery_home, null);
            		// Tags the row with its layout id so the check above recognises it on reuse.
            		mGalleryView.setId(R.layout.view_item_gallery_home);
            		
            		final int BOTTOM_TAB_HEIGHT = mContext.getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height);
            		final int SLIDE_INDEX_BOTTOM_MARGIN_HEIGHT = mContext.getResources().getDimensionPixelSize(R.dimen.view_slide_index_top_margin);
            		
            		SlideImageView mSlideImageView = (SlideImageView)mGalleryView.findViewById(R.id.view_slide_images);
            		ViewGroup.LayoutParams layoutParams = mSlideImageView.getLayoutParams();
            		// Scales the item's design height to the screen, e.g. 800 on a 1080-pixel-wide
            		// screen gives 800*1080/640 = 1350 pixels.
            		int heightGallery = homeViewItem.galleryHeight*mScreenWidth/640;
            		layoutParams.height = heightGallery;
            		// Caps the gallery at the screen height minus status bar and bottom tab, e.g.
            		// 1920 - 75 - 150 = 1695, so the slider never runs under the tab.
            		if(mSlideImageView.getLayoutParams().height > (mScreenHeigth - Util.getStatusBarHeight(mContext) - BOTTOM_TAB_HEIGHT)) {
            			heightGallery = mScreenHeigth - Util.getStatusBarHeight(mContext) - BOTTOM_TAB_HEIGHT;
            			mSlideImageView.getLayoutParams().height = heightGallery;
            		}
            		mSlideImageView.setIsTextChangeColor(true);
            		mSlideImageView.setItems(homeViewItem.items);
            		// The caller's listener gets every progress event too, before the inner
            		// listener that recolours the row.
            		mSlideImageView.addOnSlideProgressListener(mListener);
            		mSlideImageView.addOnSlideProgressListener(new SlideImageView.OnSlideProgressListener() {
            			// The last items reported during animated progress are kept here so
            			// non-animated calls can still tell which colours are involved.
            			private Item currentItem;
            			private Item effectItem;
            			
            			@Override
            			public void slideProgress(boolean isAnim, float percent, Item currentItem, Item effectItem,
            					boolean mIsDirectionLeft) {
            				// Both stay null until an animated callback has supplied items, so no
            				// colour switching happens before then.
            				String colorType1 = null;
    						String colorType2 = null;
    						if (isAnim && currentItem != null) {
    							this.currentItem = currentItem;
    							this.effectItem = effectItem;
    							DebugLog.data("currentItem : " + this.currentItem.text1 + " " + this.currentItem.color);
    							DebugLog.data("effectItem : " + this.effectItem.text1 + " " + this.effectItem.color);
    						}
    						
    						if (this.currentItem != null) {
    							colorType1 = this.currentItem.color;
    							colorType2 = this.effectItem.color;
    						}
    						
    						RotationImageView imgItemGalleryRotaionBK = 
    								(RotationImageView)mGalleryView.findViewById(R.id.img_item_gallery_rotaion_bk);
    						RotationImageView imgItemGalleryRotaionWH = 
    								(RotationImageView)mGalleryView.findViewById(R.id.img_item_gallery_rotaion_wh);
    						// Rotates both decorations by up to 270 degrees across a slide, in a
    						// direction set by swipe direction, e.g. half way to the left gives
    						// 135 degrees, to the right -135.
    						imgItemGalleryRotaionBK.setDegrees((mIsDirectionLeft == true ? 1:-1)*(270*percent));
    						imgItemGalleryRotaionWH.setDegrees((mIsDirectionLeft == true ? 1:-1)*(270*percent));
    						
    						TimerView timerViewWH = (TimerView)mGalleryView.findViewById(R.id.timerview_wh);
    						TimerView timerViewBK = (TimerView)mGalleryView.findViewById(R.id.timerview_bk);
    						
    						ImageView imgItemGalleryBottomArrowB = 
    								(ImageView)mGalleryView.findViewById(R.id.img_item_gallery_bottom_arrow_b);
    						ImageView imgItemGalleryBottomArrowW = 
    								(ImageView)mGalleryView.findViewById(R.id.img_item_gallery_bottom_arrow_w);
    						
    						SlideIndexView slideIndexView = (SlideIndexView)mGalleryView.findViewById(R.id.view_item_gallery_slide_index);
    						// The index indicator follows the slide progress on every call, colour
    						// change or not.
    						slideIndexView.setCurrentPosition(isAnim, mIsDirectionLeft, percent);
    						
    						// Only a change between differently coloured slides swaps the widget
    						// sets; equal colours leave visibility as it is.
    						if (colorType1 != null && colorType2 != null && !colorType1.equals(colorType2)) {
    							// Heading to a dark slide fades the light widgets by 1 - percent;
    							// at percent 0.7 the value is 0.3, below 0.5, so the light set
    							// hides and the dark set, dark slider background and dark arrow
    							// animation take over.
    							if("b".equals(colorType2)){
    								
    								setAlpha(imgItemGalleryRotaionWH, 1-percent);
    								setAlpha(timerViewWH, 1-percent);
    								setAlpha(imgItemGalleryBottomArrowW, 1-percent);
    								setAlpha(slideIndexView.getBar(), 1-percent);
    								
    								// Each branch clears both arrows' animations before starting
    								// one, so only the visible arrow bounces.
    								if(1-percent >= 0.5f) {
    									setAlpha(imgItemGalleryRotaionBK, 0f);
    									setAlpha(timerViewBK, 0f);
    									setAlpha(imgItemGalleryBottomArrowB, 0f);
    									slideIndexView.getBg().setBackgroundResource(R.drawable.bg_slider_wh);
    									imgItemGalleryBottomArrowW.setAnimation(null);
    									imgItemGalleryBottomArrowB.setAnimation(null);
    									startAnimation(imgItemGalleryBottomArrowW, R.anim.view_repeat_product_coupon_arrow);
    								} else {
    									setAlpha(imgItemGalleryRotaionBK, 1f);
    									setAlpha(timerViewBK, 1f);
    									setAlpha(imgItemGalleryBottomArrowB, 1f);
    									slideIndexView.getBg().setBackgroundResource(R.drawable.bg_slider_bk);
    									imgItemGalleryBottomArrowW.setAnimation(null);
    									imgItemGalleryBottomArrowB.setAnimation(null);
    									startAnimation(imgItemGalleryBottomArrowB, R.anim.view_repeat_product_coupon_arrow);
    								}
    							} else if("w".equals(colorType2)) {
    								// Heading to a light slide uses percent directly: at 0.6 the
    								// light set shows and the dark set hides; below 0.5 the dark
    								// set stays.
    								setAlpha(imgItemGalleryRotaionWH, percent);
    								setAlpha(timerViewWH, percent);
    								setAlpha(imgItemGalleryBottomArrowW, percent);
    								setAlpha(slideIndexView.getBar(), percent);
    								
    								if(percent >= 0.5f) {
    									setAlpha(imgItemGalleryRotaionBK, 0f);
    									setAlpha(timerViewBK, 0f);
    									setAlpha(imgItemGalleryBottomArrowB, 0f);
    									slideIndexView.getBg().setBackgroundResource(R.drawable.bg_slider_wh);
    									imgItemGalleryBottomArrowW.setAnimation(null);
    									imgItemGalleryBottomArrowB.setAnimation(null);
    									startAnimation(imgItemGalleryBottomArrowW, R.anim.view_repeat_product_coupon_arrow);
    								} else {
    									setAlpha(imgItemGalleryRotaionBK, 1f);
    									setAlpha(timerViewBK, 1f);
    									setAlpha(imgItemGalleryBottomArrowB, 1f);
    									slideIndexView.getBg().setBackgroundResource(R.drawable.bg_slider_bk);
    									imgItemGalleryBottomArrowW.setAnimation(null);
    									imgItemGalleryBottomArrowB.setAnimation(null);
    									startAnimation(imgItemGalleryBottomArrowB, R.anim.view_repeat_product_coupon_arrow);
    								}
    							} 
    						}
    					}
    				});
            		mSlideImageView.setOnItemClickListener(mItemClickListener);
            		mSlideImageView.startAutoSlide(4);
            		
            		
            		final int TEXT_HEIGHT = mContext.getResources().getDimensionPixelSize(R.dimen.view_slide_text_height);
            		final int TIMER_HEIGHT = mContext.getResources().getDimensionPixelSize(R.dimen.view_slide_timer_height);
            		
            		View viewItemGalleryTimerWH = mGalleryView.findViewById(R.id.view_item_gallery_timer_wh);
            		View viewItemGalleryTimerBK = mGalleryView.findViewById(R.id.view_item_gallery_timer_bk);
            		
            		// Centres the clock block vertically in the gallery, e.g. (1350 - 200) / 2 =
            		// 575.
            		int topMargin = (heightGallery - TIMER_HEIGHT)/2;
            		((RelativeLayout.LayoutParams)viewItemGalleryTimerWH.getLayoutParams()).topMargin = topMargin;
            		((RelativeLayout.LayoutParams)viewItemGalleryTimerBK.getLayoutParams()).topMargin = topMargin;
            		
                    // The indicator gets one position per slide item.
                    SlideIndexView slideIndexView = (SlideIndexView)mGalleryView.findViewById(R.id.view_item_gallery_slide_index);
                    slideIndexView.setMaxIndex(homeViewItem.items.size());
                    
                    LayoutParams params = (RelativeLayout.LayoutParams)slideIndexView.getLayoutParams();
                    // When the gallery fits above the bottom tab, the indicator sits a fixed
                    // margin above the gallery's bottom edge; otherwise it is lifted further by
                    // the tab and status bar heights so it stays visible.
                    if(heightGallery < mScreenHeigth - BOTTOM_TAB_HEIGHT - Util.getStatusBarHeight(mContext)) {
                    	params.setMargins(params.leftMargin, heightGallery-SLIDE_INDEX_BOTTOM_MARGIN_HEIGHT-slideIndexView.getHeight(), 
                    			params.rightMargin, params.bottomMargin);
                    } else {
                    	params.setMargins(params.leftMargin, heightGallery-BOTTOM_TAB_HEIGHT-SLIDE_INDEX_BOTTOM_MARGIN_HEIGHT
                    			-slideIndexView.getHeight()-Util.getStatusBarHeight(mContext), 
                    			params.rightMargin, params.bottomMargin);
                    }
                    slideIndexView.setLayoutParams(params);
                    
                    final int ARROW_BOTTOM_MARGIN_HEIGHT = 
                    		mContext.getResources().getDimensionPixelSize(R.dimen.view_arrow_bottom_margin);
                    final int ARROW_HEIGHT = mContext.getResources().getDimensionPixelSize(R.dimen.view_arrow_height);
                    
                    ImageView imgItemGalleryBottomArrowB = 
            				(ImageView)mGalleryView.findViewById(R.id.img_item_gallery_bottom_arrow_b);
                    ImageView imgItemGalleryBottomArrowW = 
            				(ImageView)mGalleryView.findViewById(R.id.img_item_gallery_bottom_arrow_w);
                    
                    // Arrows follow the same rule as the indicator: near the gallery bottom, or
                    // lifted clear of the tab and status bar on tall galleries.
                    params = (RelativeLayout.LayoutParams)imgItemGalleryBottomArrowB.getLayoutParams();
                    if(heightGallery < mScreenHeigth - BOTTOM_TAB_HEIGHT - Util.getStatusBarHeight(mContext)) {
                    	params.setMargins(params.leftMargin, heightGallery-ARROW_BOTTOM_MARGIN_HEIGHT-ARROW_HEIGHT, 
                    			params.rightMargin, params.bottomMargin);
                    } else {
                    	params.setMargins(params.leftMargin, heightGallery-BOTTOM_TAB_HEIGHT-ARROW_BOTTOM_MARGIN_HEIGHT
                    			-ARROW_HEIGHT-Util.getStatusBarHeight(mContext), params.rightMargin, params.bottomMargin);
                    }
                    // Both arrows receive the same LayoutParams object, so they share position and
                    // any later change to it moves both.
                    imgItemGalleryBottomArrowB.setLayoutParams(params);
                    imgItemGalleryBottomArrowW.setLayoutParams(params);
                    
                    // Slide titles start where the clock block's bottom text area begins, so the
                    // title lines up under the clock.
                    int marginTop = topMargin+TIMER_HEIGHT-TEXT_HEIGHT;
                    int textMarginWidth = mContext.getResources().getDimensionPixelSize(R.dimen.view_slide_text_margin_width);
                    Typeface typeface = AssetTypeface.getInit().getTypeface(mContext, "fonts/Campton_Bold.otf");
                    
                    
                    // The centre and effect titles are given identical margins, size, font and
                    // two-line limit so the two stay aligned while swapping during a slide.
                    TextView tvCenterTitle = mSlideImageView.getCenterTitleTextView();
                    LayoutParams centerParams = new RelativeLayout.LayoutParams
                    		(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    centerParams.setMargins(textMarginWidth, marginTop, textMarginWidth, 0);
                    tvCenterTitle.setLayoutParams(centerParams);
                    tvCenterTitle.setGravity(Gravity.CENTER);
                    tvCenterTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    tvCenterTitle.setTypeface(typeface);
                    tvCenterTitle.setMaxLines(2);
                    
                    TextView tvEffectTitle = mSlideImageView.getEffectTitleTextView();
                    LayoutParams effectParams = new RelativeLayout.LayoutParams
                    		(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    effectParams.setMargins(textMarginWidth, marginTop, textMarginWidth, 0);
                    tvEffectTitle.setLayoutParams(effectParams);
                    tvEffectTitle.setGravity(Gravity.CENTER);
                    tvEffectTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    tvEffectTitle.setTypeface(typeface);
                    tvEffectTitle.setMaxLines(2);
                    
                    // Chooses the starting colour set from the first slide.
                    setGalleryViewInit(homeViewItem.items.get(0).color);
                    // Any earlier Timer and task are cancelled before new ones are made, so
                    // rebuilding the gallery never leaves two clocks ticking.
                    if(mTimerNumbers != null)  {
            	    	mTimerNumbers.cancel();
                    	mTimerNumbers.purge();
            	    }
                    if(mTimerNumberSetting != null) {
                    	mTimerNumberSetting.cancel();
                    }
                    mTimerNumbers = new Timer();
            	    // The Timer runs on its own thread, so the task only posts setHourImages to
            	    // the Handler instead of touching views.
            	    mTimerNumberSetting = new TimerTask() {
    					
    					@Override
    					public void run() {
    						mHandler.post(new Runnable() {
    				            @Override
    				            public void run() {
    				            	setHourImages();
    				            }
    				        });
    					}
    				};
            	    // First refresh after one second, then every second.
            	    mTimerNumbers.scheduleAtFixedRate(mTimerNumberSetting, 1000, 1000);
            	    convertView = mGalleryView;
            	} 
                break;
            case SHOW_MOVIE:
            case CONTROL_MOVIE:
            	// An empty branch means a recycled movie row is reused as is; anything else is
            	// recycled and a fresh movie layout is inflated.
            	if(convertView != null && convertView.getId() == R.layout.view_item_controllmovie) {
            	} else {
            		if(convertView != null) {
                        recycleAllImage(convertView);
                    }
            		convertView = mInflater.inflate(R.layout.view_item_controllmovie, null);
            		convertView.setId(R.layout.view_item_controllmovie);
            	}
            	// Writes the movie image URL into the item's imageURL field, so the item itself
            	// now refers to the movie image.
            	homeViewItem.imageURL = homeViewItem.movieImageURL;
            	
            	TextImageView itemImageView = (TextImageView)convertView.findViewById(R.id.view_text_image);
            	
            	android.widget.RelativeLayout.LayoutParams imgParams = 
            			(RelativeLayout.LayoutParams)itemImageView.getLayoutParams();
            	
            	// The stored image height comes from the layout, not from screen scaling as in the
            	// image and issue rows.
            	homeViewItem.imageHeight = itemImageView.getLayoutParams().height;
    		    itemImageView.setLayoutParams(imgParams);
    		    
    		    // Idle and touch scrolling load at sample size 1; flinging uses 6. Any other state
    		    // value leaves the image untouched.
    		    if (mScrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE
                        || mScrollState == ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                	itemImageView
                	.setSampleSize(1)
                	.setIsDownloadImage(true)
                	.setImage(homeViewItem.imageURL, imgParams.height);
                } else if (mScrollState == ListView.OnScrollListener.SCROLL_STATE_FLING) {
                	itemImageView.setSampleSize(6);
                	itemImageView.setIsDownloadImage(true);
                	itemImageView.setImage(homeViewItem.imageURL, imgParams.height);
                }
                break;
            case IMAGE:
            	// Text styling is applied only when the layout is first inflated; reused rows keep
            	// it and only get new text and image.
            	if(convertView != null && convertView.getId() == R.layout.view_item_image) {
            		
            	} else {
            		if(convertView != null) {
                        recycleAllImage(convertView);
                    }
            		convertView = mInflater.inflate(R.layout.view_item_image, null);
            		convertView.setId(R.layout.view_item_image);
            		
            		// The description is pinned to the bottom of the image and the title placed
            		// above it, each limited to two lines.
            		itemImageView = (TextImageView)convertView.findViewById(R.id.view_text_image);
            		int itemHorizotalMagin = mContext.getResources().getDimensionPixelSize(R.dimen.item_padding_horizontal);
            		int itemTitleBottom = mContext.getResources().getDimensionPixelSize(R.dimen.item_title_padding_bottom);
            		int itemDescriptionBottom = mContext.getResources().getDimensionPixelSize(R.dimen.item_description_padding_bottom);
            		AssetTypeface assetTypeface = AssetTypeface.getInit();
            		
            		Typeface bold = assetTypeface.getTypeface(mContext, "fonts/Campton_Bold.otf");
            		Typeface medium = assetTypeface.getTypeface(mContext, "fonts/Campton_Bold.otf");
            		
            		TextView tvDescription = itemImageView.getDescriptionTextView();
            		tvDescription.setTextAppearance(mContext, R.style.item_image_description);
            		tvDescription.setPadding(itemHorizotalMagin, 0, itemHorizotalMagin, itemDescriptionBottom); 
            		RelativeLayout.LayoutParams descriptionParams = (RelativeLayout.LayoutParams)tvDescription.getLayoutParams();
                    descriptionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    tvDescription.setLayoutParams(descriptionParams);
                    tvDescription.setMaxLines(2);
                    tvDescription.setEllipsize(TextUtils.TruncateAt.END);
                    tvDescription.setTypeface(medium);
                    
                    TextView tvTitle = itemImageView.getTitleTextView();
                    tvTitle.setTextAppearance(mContext, R.style.item_image_title);
                    tvTitle.setPadding(itemHorizotalMagin, 0, itemHorizotalMagin, itemTitleBottom);
                    RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)tvTitle.getLayoutParams();
            		titleParams.addRule(RelativeLayout.ABOVE, tvDescription.getId());
            		tvTitle.setLayoutParams(titleParams);
            		tvTitle.setMaxLines(2);
            		tvTitle.setTypeface(bold);
            	}
            	// Looked up again because the variable is set only when the layout was just
            	// inflated.
            	itemImageView = (TextImageView)convertView.findViewById(R.id.view_text_image);
            	imgParams = (RelativeLayout.LayoutParams)itemImageView.getLayoutParams();
            	// Scales the design height to the screen, e.g. 400 on a 1080-pixel-wide screen
            	// gives 675 pixels.
            	imgParams.height = homeViewItem.imageHeight*mScreenWidth/640; 
            	
            	itemImageView.setLayoutParams(imgParams);
            	
         		// Text is set only in idle, touch-scroll or fling states, together with the image
         		// load.
         		if (mScrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE || mScrollState == ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
         			itemImageView
                 	.setText(homeViewItem.text1, homeViewItem.text2)
                 	.setSampleSize(1)
                 	.setIsDownloadImage(true)
                 	.setImage(homeViewItem.imageURL, imgParams.height);
                 } else if (mScrollState == ListView.OnScrollListener.SCROLL_STATE_FLING) {
                 	itemImageView
                 	.setText(homeViewItem.text1, homeViewItem.text2)
                 	.setSampleSize(6)
                 	.setIsDownloadImage(true)
                 	.setImage(homeViewItem.imageURL, imgParams.height);
                 }
                break;
            case ISSUE:
            	// Issue rows reuse a matching recycled view and otherwise inflate a fresh one,
            	// then rebind height, texts, fonts and image each time.
            	if(convertView != null && convertView.getId() == R.layout.view_item_issue) {
            		
            	} else {
            		if(convertView != null) {
                        recycleAllImage(convertView);
                    }
            		convertView = mInflater.inflate(R.layout.view_item_issue, null);
            		convertView.setId(R.layout.view_item_issue);
            	}
            	
            	itemImageView = (TextImageView)convertView.findViewById(R.id.img_item_issue);
            	imgParams = (RelativeLayout.LayoutParams)itemImageView.getLayoutParams();
            	// Same 640-based width scaling as image rows.
            	imgParams.height = homeViewItem.imageHeight * mScreenWidth / 640;
    		    itemImageView.setLayoutParams(imgParams);
    		    
    		    FollowingTextView tvTitle = (FollowingTextView)convertView.findViewById(R.id.tv_following);
    		    TextView tvDescription = (TextView)convertView.findViewById(R.id.tv_item_issue_description);
				// Both texts pass through Util.replaceLineTag before display.
				tvTitle.setText(Util.replaceLineTag(homeViewItem.text1));
				tvDescription.setText(Util.replaceLineTag(homeViewItem.text2));
    		    
				AssetTypeface assetTypeface = AssetTypeface.getInit();
	    		Typeface bold = assetTypeface.getTypeface(mContext, "fonts/NanumBarunGothicBold.ttf");
	    		Typeface medium = assetTypeface.getTypeface(mContext, "fonts/NanumBarunGothic.ttf");
	    		
    		    tvTitle.setTypeface(bold);
    		    tvDescription.setTypeface(medium);
    		    
                if (mScrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE || mScrollState == ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                	itemImageView
                	.setSampleSize(1)
                	.setIsDownloadImage(true)
                	.setImage(homeViewItem.imageURL, imgParams.height);
                } else if (mScrollState == ListView.OnScrollListener.SCROLL_STATE_FLING) {
                	itemImageView
                	.setSampleSize(6)
                	.setIsDownloadImage(true)
                	.setImage(homeViewItem.imageURL, imgParams.height);
                }
                break;
            case PRODUCT:
            	// An empty branch keeps a recycled product row; a fresh one has its image set to
            	// not clickable but long-clickable.
            	if(convertView != null && convertView.getId() == R.layout.view_item_product) {
            	} else {
            		if(convertView != null) {
                        recycleAllImage(convertView);
                    }
            		
            		convertView = mInflater.inflate(R.layout.view_item_product, null);
            		convertView.setId(R.layout.view_item_product);
            		
                	itemImageView = (TextImageView)convertView.findViewById(R.id.view_text_image);
                	itemImageView.setClickable(false);
                	itemImageView.setLongClickable(true);
            	}
            	
            	ImageView imgProductNew = (ImageView)convertView.findViewById(R.id.img_item_product_new);
                ImageView imgProductSale = (ImageView)convertView.findViewById(R.id.img_item_product_sale);
                ImageView imgProductCoupon = (ImageView)convertView.findViewById(R.id.img_item_product_coupon);
                ImageView imgProductSoldOut = (ImageView)convertView.findViewById(R.id.img_item_product_soldout);
                ImageButton btnProductHeart = (ImageButton)convertView.findViewById(R.id.btn_item_product_heart);
                btnProductHeart.setSelected(homeViewItem.myHeart);
                btnProductHeart.setOnClickListener(new OnItemClickListener(homeViewItem));
                btnProductHeart.setFocusable(false);
                btnProductHeart.setFocusableInTouchMode(false);
                
                TextView tvProductName = (TextView)convertView.findViewById(R.id.tv_item_product_name);
                TextView tvProductPrice = (TextView)convertView.findViewById(R.id.tv_item_product_price);
                TextView tvProductSalePrice = (TextView)convertView.findViewById(R.id.tv_item_product_sale_price);
            	
            	itemImageView = (TextImageView)convertView.findViewById(R.id.view_text_image);
            	imgParams = (RelativeLayout.LayoutParams)itemImageView.getLayoutParams();
            	// Makes the product image square using the width stored in its layout params.
            	imgParams.height = imgParams.width; 
            	itemImageView.setFocusable(false);
            	itemImageView.setFocusableInTouchMode(false);
            	
            	// Tap on the image opens the item, long press acts like the heart button; new
            	// listeners are attached on every bind so they always refer to this row's item.
            	itemImageView.setOnClickListener(new OnItemClickListener(homeViewItem));
            	itemImageView.setOnLongClickListener(new OnLongItemClickListener(btnProductHeart, homeViewItem));
            	
            	// Badges follow the item's flags; the sold-out badge shows when buyNow is false.
            	imgProductNew.setVisibility(homeViewItem.isNew ? View.VISIBLE : View.GONE);
            	imgProductSale.setVisibility(homeViewItem.isSale ? View.VISIBLE : View.GONE);
            	imgProductCoupon.setVisibility(homeViewItem.isCoupon ? View.VISIBLE : View.GONE);
            	imgProductSoldOut.setVisibility(!homeViewItem.buyNow ? View.VISIBLE : View.GONE);
            	tvProductSalePrice.setVisibility(homeViewItem.isSale ? View.VISIBLE : View.GONE);
            	btnProductHeart.setSelected(homeViewItem.myHeart);
            	tvProductName.setText(homeViewItem.title);
        		tvProductPrice.setText(homeViewItem.price);
        		tvProductSalePrice.setText(homeViewItem.salePrice);
        		
        		// A sale price is shown only when it is non-empty and differs from the regular
        		// price, e.g. price 10,000 and sale 8,000 greys the price and shows 8,000; equal
        		// prices keep the price black and hide the sale text, overriding the isSale-based
        		// visibility above.
        		if(homeViewItem.salePrice != null && !"".equals(homeViewItem.salePrice)
        				&& (homeViewItem.salePrice == null || !homeViewItem.salePrice.equals(homeViewItem.price))) {
        			tvProductPrice.setTextColor(mContext.getResources().getColor(R.color.gray_groups));
        			tvProductSalePrice.setText(homeViewItem.salePrice);
        			tvProductSalePrice.setVisibility(View.VISIBLE);
        		} else {
        			tvProductPrice.setTextColor(mContext.getResources().getColor(R.color.black_groups));
        			tvProductSalePrice.setVisibility(View.GONE);
        		}
            		
            	assetTypeface = AssetTypeface.getInit();
	    		bold = assetTypeface.getTypeface(mContext, "fonts/Campton_Bold.otf");
	    		medium = assetTypeface.getTypeface(mContext, "fonts/Campton_Medium.otf");
	    		
	    		tvProductName.setTypeface(bold);
	    		tvProductPrice.setTypeface(medium);
	    		tvProductSalePrice.setTypeface(medium);
                // Products use sample size 2 at rest or touch scroll and 3 when flinging.
                if (mScrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE || mScrollState == ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                	itemImageView
                	.setSampleSize(2)
                	.setIsDownloadImage(true)
                	.setImage(homeViewItem.imageURL, imgParams.height);
                } else if (mScrollState == ListView.OnScrollListener.SCROLL_STATE_FLING) {
                	itemImageView
                	.setSampleSize(3)
                	.setIsDownloadImage(true)
                	.setImage(homeViewItem.imageURL, imgParams.height);
                }
                break;
            default:
            	// Unknown types produce no view.
            	convertView = null;
            	break;
        }
        
        return convertView;
	}
	
	/**
	 * Routes a click by the clicked view's id: the heart button goes to the long-click callback
	 * with the button as the view, the image or an issue row goes to the item click callback;
	 * other ids are ignored.
	 */
	private class OnItemClickListener implements View.OnClickListener {

		private Item item;

		public OnItemClickListener(Item item) {
			this.item = item;
		}

		@Override
		public void onClick(View view) {

			// Checks the listener for null each time, since the adapter accepts a null one.
			if (R.id.btn_item_product_heart == view.getId()) {
				if(mItemClickListener != null) {
					mItemClickListener.onItemLongClickListener(view, item);
				}
			} else if (R.id.view_text_image == view.getId()
					|| R.layout.view_item_issue == view.getId()) {
				if(mItemClickListener != null) {
					mItemClickListener.onItemClickListener(item);
				}
			}
		}
	}
	
	/**
	 * Long press on a product image reports the heart button, not the pressed image, so the
	 * callback handles it the same as a heart tap.
	 */
	private class OnLongItemClickListener implements View.OnLongClickListener {

		private Item item;
		private View heartView;

		public OnLongItemClickListener(View heartView, Item item) {
			this.heartView = heartView;
			this.item = item;
		}

		@Override
		public boolean onLongClick(View view) {
			if(mItemClickListener != null) {
				mItemClickListener.onItemLongClickListener(heartView, item);
			}
			// Returns true so the long press is consumed and no normal click follows.
			return true;
		}
	}
	
	/**
	 * The list's scroll listener should call this on each state change; rows bound afterwards
	 * choose their image sample size from it.
	 */
	public void setState(int state) {
		mScrollState = state;
	}
	
	public int getState() {
		return mScrollState;
	}
	
	/**
	 * Every child row can be selected and clicked in the list.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Frees the image held by a recycled row before its layout is replaced; the switch uses the
	 * layout id stored as the view id, and gallery or untagged views are left alone.
	 */
	public void recycleAllImage(View view) {
		TextImageView itemImageView = null;
		// Movie, image and product layouts share the same image view id; issue rows use their own.
		switch (view.getId()) {
            case R.layout.view_item_controllmovie:
            case R.layout.view_item_image:
            case R.layout.view_item_product:
            	itemImageView = (TextImageView)view.findViewById(R.id.view_text_image);
            	itemImageView.recycleImage();
                break;
            case R.layout.view_item_issue:
                itemImageView = (TextImageView)view.findViewById(R.id.img_item_issue);
                itemImageView.recycleImage();
                break;
		}
	}
	
	/**
	 * Clears the caller's list too, since it is the same object; the list only shows the change
	 * after the adapter is notified.
	 */
	public void removeAllItems() {
		mArrItems.clear();
	}
}
