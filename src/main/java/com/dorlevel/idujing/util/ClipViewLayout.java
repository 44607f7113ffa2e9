/*
 * Crop view: an ImageView drawn through one shared Matrix sits under an overlay that dims
 * everything outside a centred square frame. One-finger drags translate the matrix and pinches
 * scale it, so both gestures edit the same transform. setImageSrc loads a subsampled bitmap and
 * fits it to cover the frame. clip draws the image view into a bitmap and cuts out the frame.
 * getRealFilePathFromUri is a static helper that uses no view state.
 */
package com.dorlevel.idujing.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * 裁剪图片的控件：图片可以拖动和双指缩放，中间的方形框（圆形或矩形）内为裁剪结果
 */
public class ClipViewLayout extends FrameLayout {
    // 与裁剪界面的"type"相同：1 圆形头像，2 矩形图片
    public static final int CIRCLE = 1;
    public static final int RECTANGLE = 2;

    /**
     * Circle frame until setClipType changes it.
     */
    private int clipType = CIRCLE;
    private float horizontalPadding;
    private ImageView imageView;
    private View clipView;
    private Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private boolean dragging;
    private float lastX, lastY;

    public ClipViewLayout(Context context) {
        this(context, null);
    }

    public ClipViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 30dp in pixels; at density 3 this is 90.
        horizontalPadding = 30 * context.getResources().getDisplayMetrics().density;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the image view, so it draws on top of it.
        clipView = new View(context) {
            private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            protected void onDraw(Canvas canvas) {
                RectF rect = getClipRect();
                // The separate layer lets CLEAR cut a hole only in the dim overlay, not in the
                // image below.
                int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
                // Black with alpha 0x99 dims the area outside the frame.
                canvas.drawColor(Color.parseColor("#99000000"));
                paint.setStyle(Paint.Style.FILL);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                drawFrame(canvas, rect);
                paint.setXfermode(null);
                canvas.restoreToCount(layer);
                // After the layer is merged back, a 2dp white outline is drawn on the frame's
                // edge.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
                paint.setColor(Color.WHITE);
                drawFrame(canvas, rect);
            }

            private void drawFrame(Canvas canvas, RectF rect) {
                if (clipType == CIRCLE) {
                    // The circle is inscribed in the square frame.
                    canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, paint);
                } else {
                    canvas.drawRect(rect, paint);
                }
            }
        };
        addView(clipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling around the gesture's focus point keeps the content under the fingers in
                // place.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * @param type CIRCLE 或 RECTANGLE
     */
    public void setClipType(int type) {
        clipType = type;
        // Redraws the overlay in the new shape.
        clipView.invalidate();
    }

    /**
     * 裁剪框：左右各留30dp的正方形，竖直居中
     */
    private RectF getClipRect() {
        // Width 1080 at density 3: padding 90, size 900; height 1920 gives top 510, so the frame
        // is 90,510 to 990,1410.
        float size = getWidth() - 2 * horizontalPadding;
        float top = (getHeight() - size) / 2;
        return new RectF(horizontalPadding, top, horizontalPadding + size, top + size);
    }

    /**
     * 显示要裁剪的图片，图片缩放到刚好盖住裁剪框并居中
     */
    public void setImageSrc(final Uri uri) {
        // Posted to the UI thread queue so getWidth and getHeight can be set by layout before the
        // fit is computed.
        post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decode(uri);
                if (bitmap == null) {
                    return;
                }
                imageView.setImageBitmap(bitmap);
                RectF rect = getClipRect();
                // The larger ratio makes the image cover the whole frame; frame 900 and bitmap
                // 1800x1200 give max(0.5, 0.75) = 0.75, which is 1350x900.
                float scale = Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
                matrix.setScale(scale, scale);
                // Centres the scaled image in the view, so it also centres on the frame.
                matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                        (getHeight() - bitmap.getHeight() * scale) / 2);
                imageView.setImageMatrix(matrix);
            }
        });
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, without pixel memory.
            options.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // 缩小到短边不小于屏幕宽度
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int sample = 1;
            // Halves while both sides stay at least screen width; 4000x3000 with screen 1080 stops
            // at sample 2 because 4000/4 = 1000 < 1080, so 2000x1500 is decoded.
            while (options.outWidth / (sample * 2) >= screenWidth && options.outHeight / (sample * 2) >= screenWidth) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = getContext().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            // Any failure gives null, and setImageSrc then leaves the image unchanged.
            CommonTools.log("decode", e);
            return null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // One finger drags; a second finger turns dragging off until the next first touch,
                // so pinching does not also pan.
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    imageView.setImageMatrix(matrix);
                }
                break;
        }
        // Updated on every event, down included, so each move is measured from the previous point.
        lastX = event.getX();
        lastY = event.getY();
        // Takes every touch so the gestures keep getting the rest of the sequence.
        return true;
    }

    /**
     * 裁剪框内的图片
     */
    public Bitmap clip() {
        // Draws only the image view, not the overlay, so the result has no dimming or outline.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        imageView.draw(new Canvas(bitmap));
        RectF rect = getClipRect();
        // Always a square crop, for the circle type too; the float edges are truncated to whole
        // pixels.
        return Bitmap.createBitmap(bitmap, (int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height());
    }

    /**
     * Uri对应的文件路径：file直接取路径，content从媒体库查询，查不到时为null
     */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String data = null;
        // A URI with no scheme is treated as a plain file path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Asks the content provider for the MediaStore DATA column; data stays null if there
            // is no row or no such column.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }
}
