package com.dorlevel.idujing.newview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorlevel.idujing.album.adpater.AlbumNewAdapter;

/**
 * Unnumbered song rows of SongsActivity. Index 0 of the list is the blank entry the screen puts in
 * for its header, so it is drawn as an empty row; the other rows are those of AlbumNewAdapter, with
 * delete (recently played) or uncollect (collect) in the menu.
 */
public class SongsNoNumAdapter extends AlbumNewAdapter {

    private static final int TYPE_BLANK = 1;

    public SongsNoNumAdapter(Context context, String type) {
        super(context, type);
    }

    @Override
    protected int getItemType(int index) {
        return index == 0 ? TYPE_BLANK : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_BLANK) {
            View view = new View(mContext);
            // Zero height, so the header entry takes no space in the list.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return super.onCreateItemViewHolder(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int index) {
        // Index 0 is the blank entry in a plain View. The parent's bind would treat it as a song
        // row.
        if (index > 0) {
            super.onBindItemViewHolder(holder, index);
        }
    }
}
