/*
 * Draws the text as a normal TextView does, then outlines it with an anti-aliased stroked circle
 * in the current text color, sized from the larger of the measured width and height minus padding.
 */
package com.dorlevel.idujing.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 圆形边框的TextView
 */
public class CircleTextview extends TextView {

    private Paint mPaint;// 画笔
    public CircleTextview(Context context) {
        this(context, null);
    }

    public CircleTextview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rectf = new RectF();
        mPaint.setColor(getPaint().getColor());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        // With a 100x60 view and no padding, side is 100, so the arc bounds are 100x100 and the
        // lower part of the circle falls beyond the view's 60-pixel height.
        int side = getMeasuredWidth() > getMeasuredHeight() ? getMeasuredWidth() : getMeasuredHeight();
        rectf.set(getPaddingLeft(), getPaddingTop(), side - getPaddingRight(), side - getPaddingBottom());
        canvas.drawArc(rectf, 0, 360, false, mPaint);
    }
}
