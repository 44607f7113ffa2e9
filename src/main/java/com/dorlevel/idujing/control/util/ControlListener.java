/*
 * Callbacks from control dialogs: the dialog was closed, a start was triggered from a view, or a
 * new name was entered.
 */
package com.dorlevel.idujing.control.util;

import android.view.View;

public interface ControlListener {

    public void onDismiss();
    public void start(View v);
    public void rename(String str);
}
