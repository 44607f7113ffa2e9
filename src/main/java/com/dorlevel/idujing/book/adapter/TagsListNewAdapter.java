/*
 * Binds each DocumentItem's documentinfo into a grid cell with its title and cover. A tap collects
 * every item in the loaded list whose type is "3" and passes that list, together with the tapped
 * item, to AlbumNewAdapter.play, so the queue grows with the pages loaded so far.
 */
package com.dorlevel.idujing.book.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.album.adpater.AlbumNewAdapter;
import com.dorlevel.idujing.book.pojo.DocumentItem;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.widget.loadmore.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Document cards of an audioset (TagsActivity, two-column grid): an album or folder opens its
 * screen, a song plays with the set's songs as the queue.
 */
public class TagsListNewAdapter extends LoadMoreAdapter<DocumentItem> {

    public TagsListNewAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // With an anonymous holder, the views are looked up on each bind rather than cached.
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_category_new_album, parent, false)) {
        };
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int index) {
        final DocumentInfo info = list.get(index).getDocumentinfo();
        ((TextView) holder.itemView.findViewById(R.id.tv)).setText(info.title);
        CommonTools.loadImageTag(mContext, info.cover_path, (ImageView) holder.itemView.findViewById(R.id.image));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<DocumentInfo> songs = new ArrayList<>();
                // The list is scanned at tap time, not at bind time, so pages loaded later are
                // included; the tapped item is passed as info even when its own type is not "3".
                for (DocumentItem item : list) {
                    if ("3".equals(item.getDocumentinfo().type)) {
                        songs.add(item.getDocumentinfo());
                    }
                }
                AlbumNewAdapter.play(mContext, songs, info);
            }
        });
    }
}
