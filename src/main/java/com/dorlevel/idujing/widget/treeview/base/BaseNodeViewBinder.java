/*
 * Base RecyclerView holder that binds one tree node. The tree view, adapter and context come from
 * setters after construction and stay null until those setters are called. Subclasses supply the
 * layout id and bindView. The toggle trigger id is 0 and onNodeToggled does nothing unless a
 * subclass overrides them.
 */
package com.dorlevel.idujing.widget.treeview.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlevel.idujing.widget.treeview.TreeNode;
import com.dorlevel.idujing.widget.treeview.TreeView;
import com.dorlevel.idujing.widget.treeview.TreeViewAdapter;

public abstract class BaseNodeViewBinder extends RecyclerView.ViewHolder {
    protected TreeView treeView;
    protected TreeViewAdapter adapter;
    protected Context context;

    public BaseNodeViewBinder(View itemView) {
        super(itemView);
    }

    public abstract void bindView(TreeNode treeNode, int position);

    public abstract int getLayoutId();

    public void setTreeView(TreeView treeView) {
        this.treeView = treeView;
    }

    public void setAdapter(TreeViewAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    public int getToggleTriggerViewId() {
        return 0;
    }

    public void onNodeToggled(TreeNode treeNode, boolean expand, View v) {
    }

}
