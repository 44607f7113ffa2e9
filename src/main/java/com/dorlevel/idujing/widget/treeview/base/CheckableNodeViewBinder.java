/*
 * Base binder for tree node views that have a checkable view; subclasses supply that view's id and
 * may react to selection changes.
 */
package com.dorlevel.idujing.widget.treeview.base;

import android.view.View;

import com.dorlevel.idujing.widget.treeview.TreeNode;

public abstract class CheckableNodeViewBinder extends BaseNodeViewBinder {
  public CheckableNodeViewBinder(View itemView) {
    super(itemView);
  }

  /**
   * Does nothing by default; subclasses override it to update their views.
   */
  public void onNodeSelectedChanged(TreeNode treeNode, boolean selected) {
  }

  public abstract int getCheckableViewId();
}
