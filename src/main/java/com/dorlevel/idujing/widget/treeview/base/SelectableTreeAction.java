/*
 * Extends the tree operations with selecting and deselecting one node or all nodes, and listing
 * selected ones.
 */
package com.dorlevel.idujing.widget.treeview.base;

import com.dorlevel.idujing.widget.treeview.TreeNode;

import java.util.List;

public interface SelectableTreeAction extends BaseTreeAction {
    void selectNode(TreeNode treeNode);

    void deselectNode(TreeNode treeNode);

    void deselectAll();

    void selectAll();

    List<TreeNode> getSelectedNodes();
}
