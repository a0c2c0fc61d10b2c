/*
 * Draws a time of day as six digit bitmaps in a grid of two columns and three rows. Hours are on
 * top, minutes in the middle and seconds at the bottom, with the tens digit left and the ones
 * digit right. The constructor reads a style choice and a row gap from attributes, loads ten digit
 * bitmaps and sets a minimum size. setTime stores the values and invalidates so onDraw redraws.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.norvatia.shop29cm.R;

import java.util.Calendar;

public class TimerView extends View {
    private Bitmap[] mBitmaps;
    private int mHour;
    private int mMin;
    private int mSec;
    private int mStyle;
    private int mSpace;

    public TimerView(Context context) {
        this(context, null);
    }

    public TimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 0 of the styleable is read as the style and index 1 as the row gap in pixels.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TimerView, 0, 0);
        try {
            mStyle = a.getInteger(0, 0);
            mSpace = a.getDimensionPixelSize(1, 0);
        } finally {
            a.recycle();
        }

        // 숫자 0~9 이미지는 연속된 리소스 ID 를 가진다.
        mBitmaps = new Bitmap[10];
        for ( int i = 0; i < 10; i++ ) {
            // Style 0 takes the first block of ten IDs and any other style the next block; slot i
            // holds the bitmap for digit i.
            if ( mStyle == 0 ) {
                mBitmaps[i] = BitmapFactory.decodeResource(getResources(), (2130838000+i));
            } else {
                mBitmaps[i] = BitmapFactory.decodeResource(getResources(), (2130838010+i));
            }
        }
        // Sizes are taken from digit 0 alone.
        setMinimumWidth(mBitmaps[0].getWidth() * 2);
        setMinimumHeight(mBitmaps[0].getHeight() * 3 + mSpace * 2);
    }

    public void setTime(Calendar cal) {
        mHour = cal.get(Calendar.HOUR_OF_DAY);
        mMin = cal.get(Calendar.MINUTE);
        mSec = cal.get(Calendar.SECOND);
        invalidate();
    }

    public void setTime(int hour, int min, int sec) {
        mHour = hour;
        mMin = min;
        mSec = sec;
        invalidate();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Ignores the parent's measure specs. With 40x60 digits and a 10-pixel gap the view is 80
        // wide and 60 * 3 + 10 * 2 = 200 tall.
        int w = mBitmaps[0].getWidth() * 2;
        int h = mBitmaps[0].getHeight() * 3 + mSpace * 2;
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each value must be 0 to 99, since value / 10 and value % 10 index the ten-slot array.
        // For 09:35:07 the rows draw 0 and 9, 3 and 5, then 0 and 7.
        canvas.drawBitmap(mBitmaps[mHour / 10], 0, 0, null);
        canvas.drawBitmap(mBitmaps[mHour % 10], mBitmaps[0].getWidth(), 0, null);
        canvas.drawBitmap(mBitmaps[mMin / 10], 0, mBitmaps[0].getHeight() + mSpace, null);
        canvas.drawBitmap(mBitmaps[mMin % 10], mBitmaps[0].getWidth(), mBitmaps[0].getHeight() + mSpace, null);
        canvas.drawBitmap(mBitmaps[mSec / 10], 0, (mBitmaps[0].getHeight() + mSpace) * 2, null);
        canvas.drawBitmap(mBitmaps[mSec % 10], mBitmaps[0].getWidth(), (mBitmaps[0].getHeight() + mSpace) * 2, null);
    }
}
