/*
 * Returns the number of spans that the item at a given position occupies.
 */
package com.dorlevel.idujing.widget.loadmore;

public interface SpanSizeCallBack {
    int getSpanSize(int position);
}
