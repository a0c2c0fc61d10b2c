/*
 * Draws its bounds as a circle, filled either with a flat colour or with a bitmap centre-cropped
 * to a square. In the bitmap case, each draw maps the image's central square onto the bounds'
 * central square through the shader's local matrix.
 */
package com.norvatia.shop29cm.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable {

    protected Paint paint;
    protected BitmapShader bitmapShader;
    protected RectF sourceRect;

    /**
     * Static, so every instance reuses this one rectangle while drawing.
     */
    protected static RectF destRect = new RectF();
    protected Matrix matrix = new Matrix();

    public CircleDrawable(int color) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(color);
    }

    public CircleDrawable(Bitmap image) {
        bitmapShader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        sourceRect = new RectF();
        // sourceRect becomes the central square of the image, computed once here.
        applySquareRatio(image.getWidth(), image.getHeight(), sourceRect);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setShader(bitmapShader);
    }

    @Override
    public void draw(Canvas canvas) {
        int width = getBounds().width();
        int height = getBounds().height();

        if (bitmapShader != null) {
            destRect.right = width;
            destRect.bottom = height;
            applySquareRatio(width, height, destRect);
            // Scales the image square onto the bounds square; FILL gives the exact mapping because
            // both rectangles are square.
            matrix.setRectToRect(sourceRect, destRect, Matrix.ScaleToFit.FILL);
            bitmapShader.setLocalMatrix(matrix);
        }
        // The radius is half the shorter side, so the circle fits inside bounds that are not
        // square.
        canvas.drawCircle(width / 2.0f, height / 2.0f, Math.min(width, height) / 2.0f, paint);
    }

    /**
     * Writes into outRect the largest centred square inside width x height. Example: 200x100 gives
     * ratio 2 and padding 50, so the square is (50, 0, 150, 100); a square input is left
     * unchanged.
     */
    private void applySquareRatio(int width, int height, RectF outRect) {
        float left = 0;
        float top = 0;
        float right = width;
        float bottom = height;

        float ratio = right / bottom;
        if (ratio > 1.0f) {
            float padding = (right - bottom) * 0.5f;
            left += padding;
            right -= padding;
        } else if (ratio < 1.0f) {
            float padding = (bottom - right) * 0.5f;
            top += padding;
            bottom -= padding;
        }
        outRect.set(left, top, right, bottom);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the area outside the circle is left transparent.
        return PixelFormat.TRANSLUCENT;
    }

}
