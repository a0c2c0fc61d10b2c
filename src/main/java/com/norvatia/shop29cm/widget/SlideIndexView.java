/*
 * Draws a slide position indicator made of two stacked bar views from an inflated layout. The bars
 * are sized to a share of the measured width and moved by left margin as a pager scrolls.
 * onMeasure records the width and reapplies the stored count through setMaxIndex, so a count set
 * before layout takes effect once the width is known. The boolean setCurrentPosition keeps the
 * page index and wraps it at either end. The int overload turns an index and a fraction into a
 * margin using moveWidth, the per-page step that setMaxIndex derives.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvatia.shop29cm.R;

public class SlideIndexView extends RelativeLayout {
	/**
	 * Number of pages; barWidth and moveWidth are both derived from it in setMaxIndex.
	 */
	private int mIndexCount;
	private int position = 0;
	private int barWidth;
	/**
	 * Pixel step between pages; a page's bar sits at left margin moveWidth * index.
	 */
	private int moveWidth;
	
	private int parentWidth;
	
	public SlideIndexView(Context context) {
		this(context, null);
	}

	public SlideIndexView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideIndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.view_common_slide_index, this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Taken from the spec size rather than the measured width, and used as PW below.
		parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		setMaxIndex(mIndexCount);
	}

	public int getPosition() {
		return position;
	}

	public void setMaxIndex(int indexCount) {
		this.mIndexCount = indexCount;
		try {
			// Before the first measure the width is 0, so only the count is stored; onMeasure
			// calls back in with it.
			if (parentWidth == 0) {
				return;
			}
			int PW = parentWidth;
			View viewBarWH 				= this.findViewById(R.id.view_common_slide_index_bar_wh);
			View viewBarBK 				= this.findViewById(R.id.view_common_slide_index_bar_bk);
			LayoutParams paramsWH       = (LayoutParams)viewBarWH.getLayoutParams();
			LayoutParams paramsBK       = (LayoutParams)viewBarBK.getLayoutParams();
			// For example, PW 1080 and 4 pages give barWidth 270 and, if that meets the minimum,
			// moveWidth 270.
			barWidth 					= PW / mIndexCount;
			int minimum = getResources().getDimensionPixelSize(R.dimen.view_slide_min_width);
			if (barWidth < minimum) {
				// The bar is widened to the minimum and the step shrinks instead, e.g. PW 1000, 20
				// pages, minimum 80: barWidth 50 becomes 80 and moveWidth is (1000 - 30) / 20 =
				// 48.
				moveWidth =  ( PW - ( minimum - barWidth ) ) / mIndexCount;
				barWidth = minimum;
			} else {
				moveWidth = PW / mIndexCount;
			}
				
			paramsWH.width = barWidth;
			paramsBK.width = barWidth;
			viewBarWH.setLayoutParams(paramsWH);
			viewBarBK.setLayoutParams(paramsBK);
		} catch (Exception e) {
			// ignored: layout may not be ready or index count may be zero
		} 
	}

	/**
	 * With isAnim the bar is only offset by percent from the stored position, without changing it.
	 * Otherwise a percent of 1 or more steps the index. The bar is redrawn here only when the
	 * index wraps, at percent 0.
	 */
	public void setCurrentPosition(boolean isAnim, boolean isDirectionRight, float percent) {
		if (isAnim)
			setCurrentPosition(position, isDirectionRight, percent);
		else {
			if (percent >= 1f) {
				if (isDirectionRight) {
					position++;
					if (position >= mIndexCount) {
						position = 0;
						setCurrentPosition(position, isDirectionRight, 0f);
					}
				} else {
					position--;
					if (position < 0) {
						position = mIndexCount - 1;
						setCurrentPosition(position, isDirectionRight, 0f);
					}
				}
			}
		}
	}
	
	public void setCurrentPosition(int position, boolean isDirectionRight, float percent) {
		View viewBarWH 			   = this.findViewById(R.id.view_common_slide_index_bar_wh);
		View viewBarBK 			   = this.findViewById(R.id.view_common_slide_index_bar_bk);
		LayoutParams paramsWH           = (LayoutParams)viewBarWH.getLayoutParams();
		LayoutParams paramsBK           = (LayoutParams)viewBarBK.getLayoutParams();
		// For example, moveWidth 270, position 1, moving right at percent 0.5 gives 270 + 135 =
		// 405.
		int pos 				 	= moveWidth * position;
		if (isDirectionRight) {
			pos = (int)(pos + (moveWidth * percent));
		} else {
			pos = (int)(pos - (moveWidth * percent));
		}
		// Both bars get the same margin so they stay on top of each other.
		paramsWH.setMargins(pos, 0, 0, 0);
		paramsBK.setMargins(pos, 0, 0, 0);
		viewBarWH.setLayoutParams(paramsWH);
		viewBarBK.setLayoutParams(paramsBK);

	}
	
	public View getBar() {		
		return this.findViewById(R.id.view_common_slide_index_bar_wh);
	}
	
	/**
	 * Returns the background view, a different id from either bar.
	 */
	public View getBg() {		
		return this.findViewById(R.id.view_common_slide_bg);
	}
}
