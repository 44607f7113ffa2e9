/*
 * Adds a top gap of space pixels above each RecyclerView item. When isFirst is false, the item at
 * adapter position 0 gets no gap.
 */
package com.dorlevel.idujing.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 添加头部间距
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private boolean isFirst = true;

    public SpaceItemDecoration(int space) {

        this.space = space;
    }

    public SpaceItemDecoration(int space, boolean isFirsts) {

        this.space = space;
        this.isFirst = isFirsts;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // isFirst defaults to true, so the one-argument constructor spaces every item.
        if (!isFirst) {
            if (parent.getChildAdapterPosition(view) == 0) {
                return;
            }
        }
        outRect.top = space;
    }


}
