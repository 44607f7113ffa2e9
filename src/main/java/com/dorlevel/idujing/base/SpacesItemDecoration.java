/*
 * Sets per-item offsets for grid lists. Every item gets space above it, and items that do not span
 * the whole row also get half of space on each side, so two neighbouring cells end up one full
 * space apart.
 */
package com.dorlevel.idujing.base;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 网格列表的间距：每项上方留space，列与列之间留space；占满一行的项（如头部）左右不留
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    /**
     * Defaults to true, so the single-argument constructor spaces position 0 like any other item.
     */
    private boolean isFirst = true;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    /**
     * @param isFirst 为false时第一项（头部）不留间距
     */
    public SpacesItemDecoration(int space, boolean isFirst) {
        this.space = space;
        this.isFirst = isFirst;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // When isFirst is false, adapter position 0 gets no offsets at all, not even the top
        // space.
        if (!isFirst && parent.getChildAdapterPosition(view) == 0) {
            return;
        }
        outRect.top = space;
        if (!isFullSpan(view, parent)) {
            outRect.left = space / 2;
            outRect.right = space / 2;
        }
    }

    /**
     * Layout params of any other kind count as full span, so items in a plain linear list get only
     * the top space. For example, with span count 3, a span size of 3 is full width and a span
     * size of 1 gets left and right space.
     */
    private boolean isFullSpan(View view, RecyclerView parent) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            return ((StaggeredGridLayoutManager.LayoutParams) lp).isFullSpan();
        }
        if (lp instanceof GridLayoutManager.LayoutParams) {
            return ((GridLayoutManager.LayoutParams) lp).getSpanSize()
                    == ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        return true;
    }
}
