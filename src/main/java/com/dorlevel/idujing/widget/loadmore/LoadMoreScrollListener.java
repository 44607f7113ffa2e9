/*
 * Watches scrolling and, whenever the last adapter position is visible, posts a call to the
 * RecyclerView given to the constructor. That call asks its adapter to load more, but only when
 * the adapter is a LoadMoreAdapter.
 */
package com.dorlevel.idujing.widget.loadmore;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Tells the list's LoadMoreAdapter when its last item shows.
 */
public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    private RecyclerView recyclerView;

    private Runnable loadMore = new Runnable() {
        @Override
        public void run() {
            if (recyclerView.getAdapter() instanceof LoadMoreAdapter) {
                ((LoadMoreAdapter) recyclerView.getAdapter()).loadMore();
            }
        }
    };

    public LoadMoreScrollListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (manager == null || adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int last = -1;
        if (manager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span; the largest one is used.
            for (int p : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
        }
        if (last == adapter.getItemCount() - 1) {
            // Also called after a layout (dx = dy = 0), when the adapter must not change yet.
            recyclerView.removeCallbacks(loadMore);
            recyclerView.post(loadMore);
        }
    }
}
