/*
 * Shows each ZonesInfo in the inherited list as a cell with its title and a cover image loaded
 * from cover.full_url. Holders are anonymous and keep no references, so every bind looks the views
 * up again and replaces the click listener, which captures the zone being bound.
 */
package com.dorlevel.idujing.cloud.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.newview.ZhuanQuItemActivity;
import com.dorlevel.idujing.pojo.ZonesInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.widget.loadmore.LoadMoreAdapter;

/**
 * Zone cells of ZhuanQuActivity; a cell opens ZhuanQuItemActivity with the zone id ("aid") and
 * title ("name").
 */
public class ZhuanQuAdapter extends LoadMoreAdapter<ZonesInfo> {

    public ZhuanQuAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // A plain holder is enough because onBindItemViewHolder finds the title and image views
        // itself each time.
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_category_new_album, parent, false)) {
        };
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int index) {
        // list is the inherited backing list, and index is already the item index passed in by
        // LoadMoreAdapter.
        final ZonesInfo info = list.get(index);
        ((TextView) holder.itemView.findViewById(R.id.tv)).setText(info.title);
        CommonTools.loadImageTag(mContext, info.cover.full_url, (ImageView) holder.itemView.findViewById(R.id.image));
        // The listener is replaced per bind so a recycled cell opens the zone it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, ZhuanQuItemActivity.class)
                        .putExtra("aid", info.id)
                        .putExtra("name", info.title));
            }
        });
    }
}
