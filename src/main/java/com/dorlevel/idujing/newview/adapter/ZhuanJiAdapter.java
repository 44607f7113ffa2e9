/*
 * Binds AlbumInfo items from the LoadMoreAdapter list into item_album_new rows showing title,
 * description and cover image, and starts AlbumItemActivity for the album when a row is tapped.
 */
package com.dorlevel.idujing.newview.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.book.AlbumItemActivity;
import com.dorlevel.idujing.pojo.AlbumInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.widget.loadmore.LoadMoreAdapter;

/**
 * Album rows of ZhuanJiActivity; a row opens the album (AlbumItemActivity, "docu_id").
 */
public class ZhuanJiAdapter extends LoadMoreAdapter<AlbumInfo> {

    public ZhuanJiAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_album_new, parent, false);
        // The iv view of the shared row layout is hidden in every row this adapter creates.
        view.findViewById(R.id.iv).setVisibility(View.GONE);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int index) {
        // Declared final so the click listener below captures this row's item; index is used
        // directly as a position in list.
        final AlbumInfo info = list.get(index);
        ((TextView) holder.itemView.findViewById(R.id.tv)).setText(info.title);
        ((TextView) holder.itemView.findViewById(R.id.tv_sub)).setText(info.description);
        CommonTools.loadImageTag(mContext, info.cover.full_url, (ImageView) holder.itemView.findViewById(R.id.image));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only info.id is passed on; the opened screen gets nothing else from this row.
                mContext.startActivity(new Intent(mContext, AlbumItemActivity.class).putExtra("docu_id", info.id));
            }
        });
    }
}
