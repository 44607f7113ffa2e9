/*
 * Recolours a dialog's title divider with the app's pink colour.
 */
package com.dorlevel.idujing.wifi.util;

import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.dorlevel.idujing.R;

public class OtherUtils {

    /**
     * 把对话框标题下的分隔线改成主题色
     */
    public static void dialogTitleLineColor(Dialog dialog) {
        // The divider's id is an internal platform id looked up by name; if the dialog has no such
        // view the lookup yields null and the dialog is left as it is.
        int id = dialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
        View divider = dialog.findViewById(id);
        if (divider != null) {
            divider.setBackgroundColor(ContextCompat.getColor(dialog.getContext(), R.color.pink));
        }
    }
}
