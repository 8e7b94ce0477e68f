/*
 * Draws a white outline square, 200 dp wide by default, clamped to fit the view or its top half.
 */
package com.pelnotra.supplieshousekeeper.ui.qr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 扫描框：在预览上居中画一个方框。半屏模式时方框位于视图上半部分的中间。
 */
public class ScanBoxView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mRectWidth;
    /**
     * Defaults to half-screen, so a new box sits in the upper half until setHalfScreenType(false)
     * is called.
     */
    private boolean mIsHalfScreen = true;

    public ScanBoxView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // 200 dp in pixels, for example 600 px at density 3.
        mRectWidth = (int) (200 * density);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * density);
        mPaint.setColor(Color.WHITE);
    }

    /**
     * Takes pixels, not dp; invalidate redraws the box at the new size.
     */
    public void setRectWidth(int rectWidth) {
        mRectWidth = rectWidth;
        invalidate();
    }

    public void setHalfScreenType(boolean halfScreen) {
        mIsHalfScreen = halfScreen;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The box is square and never wider or taller than the area it sits in.
        int areaHeight = mIsHalfScreen ? getHeight() / 2 : getHeight();
        // Example: a 1080 by 1920 view in half-screen mode with a 600 px box gives areaHeight 960,
        // side 600, left 240 and top 180.
        int side = Math.min(mRectWidth, Math.min(getWidth(), areaHeight));
        int left = (getWidth() - side) / 2;
        int top = (areaHeight - side) / 2;
        canvas.drawRect(left, top, left + side, top + side, mPaint);
    }
}
