package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.data.Item;

public class SlideIndexDotStyleView extends LinearLayout implements SlideImageView.OnSlideProgressListener {

	private int position = 0; // 현재 포지션
	private int mIndexCount; // 인덱스점이 찍힐 개수
	/**
	 * The progress listener can report completion more than once; lock makes sure only one dot
	 * move happens per slide until the next animated update clears it.
	 */
	private boolean lock; // 한 번의 슬라이드 완료에 포지션이 한 번만 바뀌도록 잠금

	public SlideIndexDotStyleView(Context context) {
		this(context, null);
	}

	public SlideIndexDotStyleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideIndexDotStyleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}
	
	
	/**
	 * 현재포지션 반환
	 */
	public int getPosition()
	{
	    return position;
	}

	
	/**
	 * 최대 인덱스 수 지정
	 * @param indexCount - 화면에 보여질 최대 인덱스 개수
	 */
	public void setMaxIndex(int indexCount) {
		mIndexCount = indexCount;
		// position is kept and clamped into the new count, as SlideImageView.setItems keeps and
		// clamps its page, so the dot shown matches the page still shown after a rebind.
		if (position >= mIndexCount) position = mIndexCount - 1;
		if (position < 0) position = 0;
		// One or zero dots are hidden and no child views are built, so setCurrentPosition(int)
		// must not be relied on in that state.
		if( mIndexCount <= 1)
		{
		    setVisibility(GONE);
		    
		}else
		{

		    int mSize = getContext().getResources().getDimensionPixelSize(R.dimen.slide_indicator_dimension);
		    
		    removeAllViews();
		    for (int i = 0; i < indexCount; i++) {
		        View child = new View(getContext());
		        child.setBackgroundResource(R.drawable.bg_slide_indicator);
		        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mSize, mSize);
		        params.leftMargin = mSize;
		        addView(child, params);
		    }
		    setCurrentPosition(position);
		    setVisibility(VISIBLE);
		}
	}

	
	
	/**
	 * 페이지값이 변한다면 증가 또는 감소
	 */
	public void setCurrentPosition(boolean isAnim, boolean isLeft, float percent) {
		if (isAnim) {
			lock = false;
		}
		// Moves only on the final non-animated callback with percent 1. Snap-backs report 0 and
		// leave the position as it is.
		if (!isAnim && percent >= 1 && !lock) {
			lock = true;
			if (isLeft) {
				// Wraps like the image index, so with 4 dots, going forward from 3 lands on 0.
				if (++position >= mIndexCount) {
					position = 0;
				}
			} else {
				if (--position < 0) {
					position = mIndexCount - 1;
				}
			}
			setCurrentPosition(position);
		}
	}
	
	/**
	 * index를 받은값으로 현재 선택값 지정
	 * @param index
	 */
	public void setCurrentPosition(int index) {
		// Assumes getChildAt returns a view for every i below mIndexCount, which holds only after
		// setMaxIndex built the children.
		for (int i = 0; i < mIndexCount; i++) {
			View pos = getChildAt(i);
			pos.setSelected(i == index);
		}
	}

	// SlideProgress 체크
	@Override
	public void slideProgress(boolean isAnim, float percent, Item currentItem, Item effectItem, boolean isLeft) {
		setCurrentPosition(isAnim, isLeft, percent);
	}
}
