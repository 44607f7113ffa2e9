/*
 * Turns the tree into a flat list of visible nodes, walking depth first and descending only into
 * expanded nodes, and serves them to the RecyclerView with an optional header row in front. Each
 * node's level is its view type, so the factory supplies a binder per depth. Clicking a row or its
 * toggle view flips the node and inserts or removes only the rows beneath it, while refreshView
 * rebuilds the whole list from the tree.
 */
package com.dorlevel.idujing.widget.treeview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlevel.idujing.widget.treeview.base.BaseNodeViewBinder;
import com.dorlevel.idujing.widget.treeview.base.BaseNodeViewFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the expanded part of the tree as a flat list, with an optional header row in front.
 * "Data position" = index into that flat list; adapter position = data position + getHeaderCount().
 */
public class TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Node levels serve as the other view types, so no node may have level -1.
     */
    private static final int TYPE_HEADER = -1;

    private Context context;
    private TreeNode root;
    private BaseNodeViewFactory baseNodeViewFactory;
    private TreeView treeView;
    private View headerView;
    /**
     * Visible nodes in display order; the root is never in it.
     */
    private List<TreeNode> expandedNodeList = new ArrayList<>();

    /**
     * 当前打开菜单的那一行（数据位置），-1 表示没有
     */
    public int openedposition = -1;

    TreeViewAdapter(Context context, TreeNode root, BaseNodeViewFactory baseNodeViewFactory, TreeView treeView) {
        this.context = context;
        this.root = root;
        this.baseNodeViewFactory = baseNodeViewFactory;
        this.treeView = treeView;
        buildExpandedNodeList();
    }

    private void buildExpandedNodeList() {
        expandedNodeList.clear();
        for (TreeNode child : root.getChildren()) {
            insertNode(expandedNodeList, child);
        }
    }

    /**
     * Adds the node and, while expanded, its shown descendants in display order.
     */
    private void insertNode(List<TreeNode> nodeList, TreeNode treeNode) {
        // Example: A expanded with children B (collapsed, with child D) and C gives A, B, C; D
        // stays out until B is expanded.
        nodeList.add(treeNode);
        if (treeNode.isExpanded()) {
            for (TreeNode child : treeNode.getChildren()) {
                insertNode(nodeList, child);
            }
        }
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // A header added or removed shifts every row by one, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    /**
     * 头部占的行数（数据位置与列表位置之差）
     */
    public int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    public Object getData(int position) {
        return expandedNodeList.get(position).getValue();
    }

    public int getDataCount() {
        return expandedNodeList.size();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + expandedNodeList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER;
        }
        // Rows at the same depth share a view type and so can reuse each other's holders.
        return expandedNodeList.get(position - getHeaderCount()).getLevel();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The same header view may already sit in a parent from an earlier holder; a view can
            // have only one parent, so it is detached before being wrapped again.
            if (headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            if (headerView.getLayoutParams() == null) {
                headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        // The factory is asked once with an empty view only to learn the row layout.
        int layoutId = baseNodeViewFactory.getNodeViewBinder(new View(context), viewType).getLayoutId();
        // Inflated against parent for its layout params but not attached; RecyclerView attaches
        // it.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        BaseNodeViewBinder nodeViewBinder = baseNodeViewFactory.getNodeViewBinder(view, viewType);
        // The binder gets the tree and this adapter so its own clicks can act on nodes.
        nodeViewBinder.setTreeView(treeView);
        nodeViewBinder.setAdapter(this, context);
        return nodeViewBinder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The header holder has nothing to bind.
        if (!(holder instanceof BaseNodeViewBinder)) {
            return;
        }
        final BaseNodeViewBinder viewBinder = (BaseNodeViewBinder) holder;
        int dataPosition = position - getHeaderCount();
        TreeNode treeNode = expandedNodeList.get(dataPosition);

        // Row and toggle view both toggle the node; the binder tells them apart by the clicked
        // view, and reads the data position from its tag.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because rows above may have been inserted or
                // removed since binding. getAdapterPosition gives -1 while the holder's place is
                // not known, which the range check drops.
                int p = viewBinder.getAdapterPosition() - getHeaderCount();
                if (p < 0 || p >= expandedNodeList.size()) {
                    return;
                }
                v.setTag(String.valueOf(p));
                TreeNode node = expandedNodeList.get(p);
                // Toggles first, so the binder is told the node's new state.
                onNodeToggled(node);
                viewBinder.onNodeToggled(node, node.isExpanded(), v);
            }
        };
        holder.itemView.setTag(String.valueOf(dataPosition));
        holder.itemView.setOnClickListener(listener);
        // An id of 0 means the binder has no separate toggle view.
        if (viewBinder.getToggleTriggerViewId() != 0) {
            View toggleView = holder.itemView.findViewById(viewBinder.getToggleTriggerViewId());
            if (toggleView != null) {
                toggleView.setTag(String.valueOf(dataPosition));
                toggleView.setOnClickListener(listener);
            }
        }
        viewBinder.bindView(treeNode, dataPosition);
    }

    private void onNodeToggled(TreeNode treeNode) {
        treeNode.setExpanded(!treeNode.isExpanded());
        if (treeNode.isExpanded()) {
            expandNode(treeNode);
        } else {
            collapseNode(treeNode);
        }
    }

    /**
     * Shows the rows under a node that is now expanded.
     */
    void expandNode(TreeNode treeNode) {
        // When the node is not in the visible list, nothing is inserted.
        int index = expandedNodeList.indexOf(treeNode);
        if (index < 0) {
            return;
        }
        List<TreeNode> additionNodes = new ArrayList<>();
        for (TreeNode child : treeNode.getChildren()) {
            insertNode(additionNodes, child);
        }
        expandedNodeList.addAll(index + 1, additionNodes);
        // E.g. with a header, a node at data index 2 that shows 3 rows beneath it yields inserts
        // at adapter positions 4, 5 and 6.
        notifyItemRangeInserted(getHeaderCount() + index + 1, additionNodes.size());
    }

    /**
     * Hides the rows under a node that is now collapsed.
     */
    void collapseNode(TreeNode treeNode) {
        int index = expandedNodeList.indexOf(treeNode);
        if (index < 0) {
            return;
        }
        List<TreeNode> removedNodes = new ArrayList<>();
        for (TreeNode child : treeNode.getChildren()) {
            // The count is taken from the children's current expanded flags and must equal the
            // rows actually shown under the node, or the wrong rows go.
            insertNode(removedNodes, child);
        }
        // Clearing a subList view removes that range from the backing list in place.
        expandedNodeList.subList(index + 1, index + 1 + removedNodes.size()).clear();
        notifyItemRangeRemoved(getHeaderCount() + index + 1, removedNodes.size());
    }

    /**
     * Rebuilds the rows from the tree, e.g. after many nodes changed.
     */
    void refreshView() {
        buildExpandedNodeList();
        notifyDataSetChanged();
    }
}
