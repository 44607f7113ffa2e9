/*
 * A Dialog using the given layout and style, centered, with its height wrapping content and its
 * width set to the screen width times num. The default num is 0.9.
 */
package com.dorlevel.idujing.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class CustomDialog extends Dialog {
	private static int default_width = 160;
	private static int default_height = 120;
	/**
	 * Fraction of the screen width given to the dialog; set before the window is sized, because
	 * getDialogWidth reads it.
	 */
	private float num = 0.9f;
	public CustomDialog(Context context, int width, int height, int layout,
			int style, float num) {
		super(context, style);
		this.num = num;
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// For example, a 1080-pixel-wide display with num 0.9 gives (int) 972.0 = 972 px.
		wl.width = (int) getDialogWidth(context);
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);

	}

	public CustomDialog(Context context, int layout, int style) {
		this(context, default_width, default_height, layout, style, 0.9f);
	}

	public CustomDialog(Context context, int layout, int style, float num) {
		this(context, default_width, default_height, layout, style, num);
	}

	/**
	 * Returns screen width times num.
	 */
	private double getDialogWidth(Context mContext) {
		Resources resources = mContext.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.widthPixels * num;
	}
}
