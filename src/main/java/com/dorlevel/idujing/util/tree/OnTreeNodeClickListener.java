/*
 * Callback receiving a clicked tree Node and its position.
 */
package com.dorlevel.idujing.util.tree;

public interface OnTreeNodeClickListener {
    void onClick(Node node, int position);
}
