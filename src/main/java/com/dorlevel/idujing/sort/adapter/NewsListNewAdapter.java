package com.dorlevel.idujing.sort.adapter;

import android.content.Context;

import com.dorlevel.idujing.album.adpater.AlbumNewAdapter;

/**
 * Recommended songs of one category (NewListFragment): the song rows of AlbumNewAdapter, menu
 * without delete.
 */
public class NewsListNewAdapter extends AlbumNewAdapter {

    public NewsListNewAdapter(Context context) {
        // Passes the "recommend" mode to AlbumNewAdapter; this class adds nothing else.
        super(context, "recommend");
    }
}
