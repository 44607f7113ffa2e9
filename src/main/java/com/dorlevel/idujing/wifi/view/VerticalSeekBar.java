/*
 * Makes SeekBar work upright by swapping width and height in measuring and sizing, turning the
 * canvas when drawing, and handling touches itself from the vertical position. Because
 * onTouchEvent replaces SeekBar's own, the listener is kept here so start and stop of tracking can
 * be reported.
 */
package com.dorlevel.idujing.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: drawn turned by -90 degrees, minimum at the bottom, and set by
 * touching along its height.
 */
public class VerticalSeekBar extends SeekBar {
    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mListener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bar is laid out as a horizontal one as long as the view is high.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // SeekBar is measured with the specs swapped as if lying flat, and the result is swapped
        // back so the view stands tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // Turning by -90 degrees and shifting by the height puts the flat bar's left end at the
        // bottom of the view.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Lays the thumb out again at its new place.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                setPressed(true);
                setByTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                setByTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                setByTouch(event);
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
        }
        // Returning true keeps the following move and up events coming to this view.
        return true;
    }

    private void setByTouch(MotionEvent event) {
        // Turned round, the left and right paddings run along the height. Example: height 200 with
        // 10 of padding at each end gives 180; a touch at y 55 becomes 45, and with max 100 the
        // progress is 100 - 100*45/180 = 75.
        int height = getHeight() - getPaddingLeft() - getPaddingRight();
        if (height <= 0) {
            return;
        }
        // Turned round, the bar's right padding is at the top.
        float y = Math.min(Math.max(event.getY() - getPaddingRight(), 0), height);
        // Subtracting from max puts the top at max and the bottom at 0; progress set this way goes
        // through setProgress, so the listener's fromUser flag is false.
        setProgress(getMax() - (int) (getMax() * y / height));
    }
}
