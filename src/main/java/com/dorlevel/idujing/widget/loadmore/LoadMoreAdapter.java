package com.dorlevel.idujing.widget.loadmore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the paged list adapters: holds the rows, an optional header view in front of them, and
 * asks its OnLoadMoreListener for the next page when the list end shows while fewer rows than the
 * total are held. Positions given to subclasses are indexes into the list (header not counted).
 */
public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Reserved for the header, so getItemType must never return -1.
     */
    private static final int TYPE_HEADER = -1;

    protected Context mContext;
    protected List<T> list = new ArrayList<>();

    private View headerView;
    private OnLoadMoreListener loadMoreListener;
    private int totalCount;
    /**
     * Row count at which the listener was last asked, so each page is asked for once.
     */
    private int askedCount = -1;

    public LoadMoreAdapter(Context context) {
        this.mContext = context;
    }

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int index);

    protected int getItemType(int index) {
        return 0;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setList(List<T> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        // Reset so a fresh list can ask for its next page even at a row count already used.
        askedCount = -1;
        notifyDataSetChanged();
    }

    public void appendList(List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // Adapter positions count the header, so the insert starts after it.
        int start = getHeaderCount() + list.size();
        list.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public List<T> getList() {
        return list;
    }

    public T getItem(int index) {
        return list.get(index);
    }

    public void del(int index) {
        list.remove(index);
        notifyItemRemoved(getHeaderCount() + index);
        // The rows after the removed one are rebound, since their list index dropped by one.
        notifyItemRangeChanged(getHeaderCount() + index, list.size() - index);
    }

    /**
     * Defaults to 0, so loadMore never asks until a total is set.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getItemRealCount() {
        return list.size();
    }

    /**
     * Adding or removing the header shifts every row position, so everything is rebound.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public boolean isHasHeaderView() {
        return headerView != null;
    }

    /**
     * Called at the list end: asks for the next page once while fewer rows than the total are held.
     */
    public void loadMore() {
        int count = getItemRealCount();
        // Asks once per row count. Example: with 20 of 50 held it asks once, and asks again only
        // when the count changes. A page that adds no rows leaves the count unchanged, so there is
        // no further ask.
        if (loadMoreListener != null && count < totalCount && count != askedCount) {
            askedCount = count;
            loadMoreListener.onLoadMore();
        }
    }

    private int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + list.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER;
        }
        // Subclasses get the list index with the header removed.
        return getItemType(position - getHeaderCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header sits in a holder of its own so that a later setHeaderView can swap it.
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < getHeaderCount()) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            // Only rebuilt when the header changed. A view can have just one parent, so the header
            // is first removed from any earlier holder.
            if (frame.getChildCount() == 0 || frame.getChildAt(0) != headerView) {
                frame.removeAllViews();
                if (headerView.getParent() != null) {
                    ((ViewGroup) headerView.getParent()).removeView(headerView);
                }
                frame.addView(headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return;
        }
        onBindItemViewHolder(holder, position - getHeaderCount());
    }
}
