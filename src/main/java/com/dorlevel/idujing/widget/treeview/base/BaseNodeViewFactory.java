/*
 * Returns the binder for a row view, chosen by node level.
 */
package com.dorlevel.idujing.widget.treeview.base;

import android.view.View;

public abstract class BaseNodeViewFactory {
    public abstract BaseNodeViewBinder getNodeViewBinder(View view, int level);
}
