/*
 * An ImageView whose onDraw wraps the normal drawing in a rotation of mDegrees, set through
 * setDegrees.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image rotated by setDegrees around the view's centre.
 */
public class RotationImageView extends ImageView {

    private float mDegrees = 0f;

    public RotationImageView(Context context) {
        this(context, null);
    }

    public RotationImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDegrees(float degrees) {
        mDegrees = degrees;
        // invalidate schedules a redraw, so the new angle shows on the next frame.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The pivot is the view's centre, not the drawable's; restore undoes the rotation for
        // whatever draws after.
        canvas.rotate(mDegrees, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
