/*
 * Scales a bitmap, or a drawable resource decoded to one, to the system's large notification icon
 * size.
 */
package com.dorlevel.idujing.playutil.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 把图片缩放成通知栏大图标的大小
 */
public class ImageTools {

    public static Bitmap scaleBitmap(int resId, Context context) {
        return scaleBitmap(BitmapFactory.decodeResource(context.getResources(), resId), context);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, Context context) {
        int width = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        int height = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        // Scales to the exact width and height without keeping the aspect ratio; the true flag
        // turns on filtering.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
