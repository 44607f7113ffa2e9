/*
 * Shows a tree of Node objects in a ListView. Every node is kept in depth-first order in one list,
 * and each refresh rebuilds the shown rows from it, keeping only nodes whose ancestors are all
 * expanded. The constructor handles item clicks: a row with children flips its expand flag and
 * triggers a refresh, then the listener, if set, is told. Subclasses supply only the row view.
 */
package com.dorlevel.idujing.util.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView的树形列表：显示展开的节点，点击有子节点的行时展开或收起，然后通知监听
 */
public abstract class AbstractTreeListViewAdapter extends BaseAdapter {
    protected Context mContext;
    // 全部节点，按树的顺序
    private List<Node> mAllNodes = new ArrayList<>();
    // 显示的节点
    private List<Node> mNodes = new ArrayList<>();
    private int defaultExpandLevel;
    private OnTreeNodeClickListener onTreeNodeClickListener;

    /**
     * @param defaultExpandLevel 层级小于它的节点默认展开
     * @param iconExpand         展开时的图标（由子类的行布局自己显示）
     * @param iconNoExpand       收起时的图标
     */
    public AbstractTreeListViewAdapter(ListView mTree, Context context, List<Node> datas,
                                       int defaultExpandLevel, int iconExpand, int iconNoExpand) {
        this.mContext = context;
        this.defaultExpandLevel = defaultExpandLevel;
        setData(datas);
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the shown rows, not the full list.
                Node node = mNodes.get(position);
                if (!node.getChildren().isEmpty()) {
                    // The listener gets the position from before the refresh; the clicked row
                    // keeps that position, since only rows below it change.
                    node.setExpand(!node.isExpand());
                    refresh();
                }
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(node, position);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    /**
     * 用datas里的节点（连同已挂上的子节点）重新建立列表，null时清空
     */
    public void setData(List<Node> datas) {
        mAllNodes = new ArrayList<>();
        if (datas != null) {
            for (Node node : datas) {
                // Each parent is followed by its whole subtree; indexAfter and the order of the
                // shown rows depend on this layout.
                addWithChildren(node);
            }
        }
        refresh();
    }

    private void addWithChildren(Node node) {
        // Example: with defaultExpandLevel 1, only nodes at level 0 start expanded; a node's level
        // comes from the parent links already set on it.
        if (node.getLevel() < defaultExpandLevel) {
            node.setExpand(true);
        }
        mAllNodes.add(node);
        for (Node child : node.getChildren()) {
            addWithChildren(child);
        }
    }

    /**
     * 添加新节点：每个节点挂到id等于它pId的节点下面；没有这样的节点时，index为-1放在最后，否则插在index处
     */
    public void addData(int index, List<Node> datas) {
        for (Node node : datas) {
            // Nodes already linked to a parent or already in the list are skipped, so adding the
            // same node twice does nothing.
            if (node.getParent() != null || mAllNodes.contains(node)) {
                continue;
            }
            Node parent = null;
            for (Node n : mAllNodes) {
                // The first node whose id equals this pId wins; String.equals only matches when
                // pId is a String with the same characters.
                if (n.getId().equals(node.getpId())) {
                    parent = n;
                    break;
                }
            }
            if (parent != null) {
                // The position is taken before linking, so the new node lands after the parent's
                // existing descendants and becomes its last child.
                int i = indexAfter(parent);
                parent.getChildren().add(node);
                node.setParent(parent);
                mAllNodes.add(i, node);
            } else if (index >= 0) {
                // index++ keeps several parentless nodes in their given order: from index 0, A and
                // B go to 0 and 1.
                mAllNodes.add(index++, node);
            } else {
                mAllNodes.add(node);
            }
        }
        refresh();
    }

    /**
     * parent和它已有的子孙节点之后的位置
     */
    private int indexAfter(Node parent) {
        // Example: with levels [0,1,2,0] and the parent at 0, i stops at 3, just before the next
        // root.
        int i = mAllNodes.indexOf(parent) + 1;
        while (i < mAllNodes.size() && mAllNodes.get(i).getLevel() > parent.getLevel()) {
            i++;
        }
        return i;
    }

    private void refresh() {
        mNodes = new ArrayList<>();
        for (Node node : mAllNodes) {
            if (isVisible(node)) {
                mNodes.add(node);
            }
        }
        notifyDataSetChanged();
    }

    private boolean isVisible(Node node) {
        Node parent = node.getParent();
        return parent == null || (parent.isExpand() && isVisible(parent));
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the shown rows, so they shift after each toggle.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getConvertView(mNodes.get(position), position, convertView, parent);
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
