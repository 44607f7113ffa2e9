/*
 * Declares tree operations: adding and deleting nodes, expanding and collapsing by node, level or
 * whole tree, toggling, and listing all nodes.
 */
package com.dorlevel.idujing.widget.treeview.base;

import com.dorlevel.idujing.widget.treeview.TreeNode;

import java.util.List;

public interface BaseTreeAction {
    void addNode(TreeNode parent, TreeNode node);

    void expandAll();

    void expandLevel(int layer);

    void expandNode(TreeNode treeNode);

    void collapseLevel(int layer);

    void collapseAll();

    void collapseNode(TreeNode treeNode);

    List<TreeNode> getAllNodes();

    void deleteNode(TreeNode treeNode);

    void toggleNode(TreeNode treeNode);
}
