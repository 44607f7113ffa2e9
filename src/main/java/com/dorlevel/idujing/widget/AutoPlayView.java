package com.dorlevel.idujing.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Header picture that pans sideways with a horizontal list: the picture is scaled to the view's
 * height and moved by a part of the list's scroll distance, never past its own right edge.
 */
public class AutoPlayView extends ImageView {
    private int mScrollX;

    public AutoPlayView(Context context) {
        this(context, null);
    }

    public AutoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * @param totalDx how far the list has scrolled so far (px)
     */
    public void scroll(int totalDx) {
        // Stored first so onSizeChanged can apply it again once the view has a size.
        mScrollX = totalDx;
        Drawable d = getDrawable();
        // Without a drawable or a laid-out size there is nothing to place yet.
        if (d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // Scales to cover the view, so room is never negative. Example: a 1080x400 view and a
        // 1000x200 picture give scale 2, a 2000px width and room of 920.
        float scale = Math.max((float) getHeight() / d.getIntrinsicHeight(),
                (float) getWidth() / d.getIntrinsicWidth());
        float room = d.getIntrinsicWidth() * scale - getWidth();
        // The picture moves one third of the list's scroll, clamped to 0..room. Example: totalDx
        // 1500 gives a 500px shift.
        float dx = Math.min(room, Math.max(0, totalDx / 3f));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(-dx, 0);
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Applies the last scroll again, because the scale depends on the view size.
        scroll(mScrollX);
    }
}
