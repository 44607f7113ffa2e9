/*
 * Shows one shared, cancelable progress dialog at a time for all callers; setText changes its
 * message and hide dismisses and forgets it.
 */
package com.dorlevel.idujing.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

public class ProgressUtil {

    private static ProgressDialog pd;

    public static void show(Activity context, String message) {
        if (!context.isFinishing()) {
            // A second show while the dialog is visible keeps the first message, so use setText to
            // change it. An empty message falls back to "正在加载".
            if (pd == null || !pd.isShowing()) {
                pd = new ProgressDialog(context);
                final String text;
                if (TextUtils.isEmpty(message)) {
                    text = "正在加载";
                } else {
                    text = message;
                }
                pd.setMessage(text);
                pd.setCancelable(true);
                pd.show();
            }
        }
    }

    public static void setText(Activity context, String message) {
        if (!context.isFinishing()) {

            if (!TextUtils.isEmpty(message)) {
                if (pd != null && pd.isShowing()) {
                    pd.setMessage(message);
                }
            }
        }
    }

    public static boolean isShow() {
        return pd != null ? pd.isShowing() : false;
    }

    public static void hide() {
        if (pd != null) {
            try {
                if (pd.isShowing()) {
                    // The dialog's context wraps the activity given to show, so unwrapping it
                    // tells whether that activity is finishing before dismissing.
                    Context context = ((ContextWrapper) pd.getContext()).getBaseContext();
                    if (context instanceof Activity) {// 使用的是activity中context
                        if (!((Activity) context).isFinishing()) {
                            pd.dismiss();
                        }
                    } else {
                        pd.dismiss();
                    }
                }
            } catch (Exception e) {
                // 关闭对话框时的异常不影响业务，忽略
            }
            // Cleared even when the dialog was not dismissed, so the next show on a live activity
            // builds a new dialog.
            pd = null;
        }
    }

}
