/*
 * Adds a required checkable view id and an empty selection-change hook that subclasses may
 * override.
 */
package com.dorlevel.idujing.widget.treeview.base;

import android.view.View;

import com.dorlevel.idujing.widget.treeview.TreeNode;

public abstract class AbstractCheckableNodeViewBinder extends BaseNodeViewBinder {
    public AbstractCheckableNodeViewBinder(View itemView) {
        super(itemView);
    }

    public void onNodeSelectedChanged(TreeNode treeNode, boolean selected) {
    }

    public abstract int getCheckableViewId();

}
