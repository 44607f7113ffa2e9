/*
 * Single-method callback for a load-more request; takes nothing, returns nothing.
 */
package com.dorlevel.idujing.widget.loadmore;

public interface OnLoadMoreListener {
    void onLoadMore();
}
