/*
 * Drives a tree in a RecyclerView through TreeViewAdapter, which keeps the flat list of shown
 * nodes. Single-node expand and collapse set the node's flag and let the adapter insert or remove
 * just the affected rows. Level-wide, all-node, add and delete operations change the nodes first
 * and then rebuild the whole list with refreshTreeView. The RecyclerView is made on the first
 * getView call and reused after that.
 */
package com.dorlevel.idujing.widget.treeview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.dorlevel.idujing.widget.treeview.base.BaseNodeViewFactory;
import com.dorlevel.idujing.widget.treeview.base.BaseTreeAction;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree shown in a RecyclerView: rows come from the factory's binders, a row or its toggle view
 * expands and collapses its node.
 */
public class TreeView implements BaseTreeAction {
    private TreeNode root;
    private Context context;
    private RecyclerView rootView;
    private TreeViewAdapter adapter;

    public TreeView(TreeNode root, Context context, BaseNodeViewFactory baseNodeViewFactory) {
        this.root = root;
        this.context = context;
        // The adapter flattens the tree at once, so nodes flagged expanded before this point show
        // expanded.
        this.adapter = new TreeViewAdapter(context, root, baseNodeViewFactory, this);
    }

    public View getView() {
        if (rootView == null) {
            rootView = new RecyclerView(context);
            // One touch at a time, so two rows cannot toggle the list at once.
            rootView.setMotionEventSplittingEnabled(false);
            ((SimpleItemAnimator) rootView.getItemAnimator()).setSupportsChangeAnimations(false);
            rootView.setLayoutManager(new LinearLayoutManager(context));
            rootView.setAdapter(adapter);
        }
        return rootView;
    }

    public TreeViewAdapter getAdapter() {
        return adapter;
    }

    public void setHeaderView(View view) {
        adapter.setHeaderView(view);
    }

    public void refreshTreeView() {
        adapter.refreshView();
    }

    @Override
    public void addNode(TreeNode parent, TreeNode node) {
        parent.addChild(node);
        refreshTreeView();
    }

    @Override
    public void expandAll() {
        // A layer of -1 means every level; any negative layer does the same.
        setExpanded(root, true, -1);
        refreshTreeView();
    }

    @Override
    public void expandLevel(int layer) {
        setExpanded(root, true, layer);
        refreshTreeView();
    }

    @Override
    public void expandNode(TreeNode treeNode) {
        // Sets the flag first, then asks the adapter for the new rows; when the node is not shown
        // because an ancestor is collapsed, the adapter adds nothing and only the flag changes.
        if (!treeNode.isExpanded()) {
            treeNode.setExpanded(true);
            adapter.expandNode(treeNode);
        }
    }

    @Override
    public void collapseLevel(int layer) {
        setExpanded(root, false, layer);
        refreshTreeView();
    }

    @Override
    public void collapseAll() {
        setExpanded(root, false, -1);
        refreshTreeView();
    }

    @Override
    public void collapseNode(TreeNode treeNode) {
        // The adapter works out how many rows to remove from the children's current expanded
        // flags, so those flags must still match what is on screen.
        if (treeNode.isExpanded()) {
            adapter.collapseNode(treeNode);
            treeNode.setExpanded(false);
        }
    }

    @Override
    public List<TreeNode> getAllNodes() {
        List<TreeNode> list = new ArrayList<>();
        addAll(list, root);
        return list;
    }

    @Override
    public void deleteNode(TreeNode treeNode) {
        // A node without a parent, such as the root or one already removed, is left alone and no
        // refresh happens.
        if (treeNode.getParent() != null) {
            treeNode.getParent().removeChild(treeNode);
            refreshTreeView();
        }
    }

    @Override
    public void toggleNode(TreeNode treeNode) {
        if (treeNode.isExpanded()) {
            collapseNode(treeNode);
        } else {
            expandNode(treeNode);
        }
    }

    /**
     * Sets the state of every node under parent, or only of those at level layer when layer >= 0.
     */
    private void setExpanded(TreeNode parent, boolean expanded, int layer) {
        // Recurses into every child whatever the layer, so nodes at the given level are reached at
        // any depth; e.g. layer 1 changes only nodes whose stored level is 1.
        for (TreeNode child : parent.getChildren()) {
            if (layer < 0 || child.getLevel() == layer) {
                child.setExpanded(expanded);
            }
            setExpanded(child, expanded, layer);
        }
    }

    /**
     * Walks depth first, parent before children; the root itself is not included.
     */
    private void addAll(List<TreeNode> list, TreeNode parent) {
        for (TreeNode child : parent.getChildren()) {
            list.add(child);
            addAll(list, child);
        }
    }
}
