/*
 * A linear layout manager that catches an IndexOutOfBoundsException thrown while children are laid
 * out. It logs the exception through CommonTools.log, so the exception never leaves
 * onLayoutChildren for that pass.
 */
package com.dorlevel.idujing.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 数据在布局过程中变化时，RecyclerView会抛出IndexOutOfBoundsException；这里忽略它，等下一次布局
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            CommonTools.log("onLayoutChildren", e);
        }
    }
}
