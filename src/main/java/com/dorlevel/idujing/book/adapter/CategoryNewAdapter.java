/*
 * Renders one flat list in which CategoryInfo.key picks the kind of row: a group title, a block of
 * song rows built inside a single item, or an album cell. Album cells alternate left and right
 * padding by their offset from num. The caller must therefore set num to the number of rows above
 * the first album cell, or the columns get the wrong padding. Taps on songs or albums go through
 * AlbumNewAdapter.play. The block's more button opens AlbumActivity with this adapter's category
 * id and name.
 */
package com.dorlevel.idujing.book.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.album.AlbumActivity;
import com.dorlevel.idujing.album.adpater.AlbumNewAdapter;
import com.dorlevel.idujing.book.pojo.CategoryInfo;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.widget.loadmore.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of CategoryActivity by CategoryInfo.key: 1 a group title, 2 the recommended songs (with
 * "more" into AlbumActivity type song_more), 3 an album cell of the two-column grid.
 */
public class CategoryNewAdapter extends LoadMoreAdapter<CategoryInfo> {

    private String categoryId;
    private String name;
    /**
     * Rows before the first album cell; album cells count their column from there.
     */
    private int num = 0;

    public CategoryNewAdapter(Context context, String categoryId, String name) {
        super(context);
        this.categoryId = categoryId;
        this.name = name;
    }

    public void setNum(int num) {
        this.num = num;
    }

    @Override
    protected int getItemType(int index) {
        // The view type is the key itself, so keys 1 and 2 get their own layouts and any other
        // value falls through to the album layout.
        return list.get(index).key;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case 1:
                return new Holder(inflater.inflate(R.layout.item_category_new_title, parent, false));
            case 2:
                return new Holder(inflater.inflate(R.layout.item_category_new_songs, parent, false));
            default:
                return new Holder(inflater.inflate(R.layout.item_category_new_album, parent, false));
        }
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        Holder holder = (Holder) viewHolder;
        final CategoryInfo info = list.get(index);
        switch (info.key) {
            case 1:
                holder.tv.setText(info.str);
                break;
            case 2:
                bindSongs(holder, info);
                break;
            default:
                holder.tv.setText(info.title);
                CommonTools.loadImageTag(mContext, info.cover_path, holder.image);
                // 4dp is converted to pixels on every bind.
                int space = CommonTools.formatDipToPx(mContext, 4);
                // For example, with num 3, index 3 is a left cell with right padding only, index 4
                // a right cell with left padding only, and index 5 is left again. Padding only the
                // inner side leaves one space between the two columns.
                boolean left = (index - num) % 2 == 0;
                holder.itemView.setPadding(left ? 0 : space, 0, left ? space : 0, 0);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<DocumentInfo> songs = new ArrayList<>();
                        // The album goes in as a one-item list, and the same info is also passed
                        // as the chosen item.
                        songs.add(info);
                        AlbumNewAdapter.play(mContext, songs, info);
                    }
                });
                break;
        }
    }

    private void bindSongs(Holder holder, CategoryInfo info) {
        // The songs are copied into a new list, so each tap queues this list with the tapped song.
        final List<DocumentInfo> songs = new ArrayList<DocumentInfo>(info.item.categoryinfo);
        // Holders are recycled, so the old rows must be removed first; otherwise song rows would
        // pile up on each rebind.
        holder.linear.removeAllViews();
        for (final DocumentInfo song : songs) {
            View row = LayoutInflater.from(mContext).inflate(R.layout.item_album_new, holder.linear, false);
            ((TextView) row.findViewById(R.id.tv)).setText(song.title);
            ((TextView) row.findViewById(R.id.tv)).setTextColor(ContextCompat.getColor(mContext, CommonTools.getPowerTextColor(song.display)));
            ((TextView) row.findViewById(R.id.tv_sub)).setText(song.description);
            CommonTools.loadImageTag(mContext, song.cover_path, (ImageView) row.findViewById(R.id.image));
            // The iv view of the song-row layout is hidden inside this block.
            row.findViewById(R.id.iv).setVisibility(View.GONE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlbumNewAdapter.play(mContext, songs, song);
                }
            });
            holder.linear.addView(row);
        }
        // more reads categoryId and name from the adapter, not from the row.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, AlbumActivity.class)
                        .putExtra("type", "song_more")
                        .putExtra("category_id", categoryId)
                        .putExtra("name", name));
            }
        });
    }

    /**
     * One holder type serves all three layouts. Fields a layout lacks stay null from findViewById,
     * and the bind code does not touch them for that key.
     */
    private static class Holder extends RecyclerView.ViewHolder {
        TextView tv;
        ImageView image;
        LinearLayout linear;
        View more;

        Holder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv);
            image = (ImageView) itemView.findViewById(R.id.image);
            linear = (LinearLayout) itemView.findViewById(R.id.linear);
            more = itemView.findViewById(R.id.more);
        }
    }
}
