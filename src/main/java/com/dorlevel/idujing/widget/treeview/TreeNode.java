/*
 * Holds one tree node: a value, a mutable child list and a parent link that addChild sets and
 * removeChild clears. Expanded state and level are plain fields with no logic here; the tree view
 * reads them to pick which rows show and which view type each row gets.
 */
package com.dorlevel.idujing.widget.treeview;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the tree: its value, depth level (set by the caller), expanded state and children.
 */
public class TreeNode {
    private int level;
    private Object value;
    private TreeNode parent;
    private List<TreeNode> children = new ArrayList<>();
    private boolean expanded;

    /**
     * 歌曲序号（专辑详情里第几首）
     */
    public int num;
    /**
     * 节点种类，蓝牙树里 1 = 文件夹
     */
    public int key;

    public TreeNode(Object value) {
        this.value = value;
    }

    /**
     * The invisible root; only its children are shown.
     */
    public static TreeNode root() {
        return new TreeNode(null);
    }

    /**
     * A null node is ignored. The node is not taken out of an earlier parent's list, so adding it
     * under a second parent leaves it in both lists with its parent set to the second.
     */
    public void addChild(TreeNode treeNode) {
        if (treeNode == null) {
            return;
        }
        children.add(treeNode);
        treeNode.parent = this;
    }

    public void removeChild(TreeNode treeNode) {
        if (children.remove(treeNode)) {
            treeNode.parent = null;
        }
    }

    public boolean hasChild() {
        return children.size() > 0;
    }

    /**
     * Returns the live list, so nodes added through it get no parent link.
     */
    public List<TreeNode> getChildren() {
        return children;
    }

    public TreeNode getParent() {
        return parent;
    }

    public Object getValue() {
        return value;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
