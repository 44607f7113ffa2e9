/*
 * Feeds the add-to-album screen with three kinds of rows, chosen by AlbumItem.getType: a top row,
 * flag rows that show only a title, and entry rows with an icon, a name and a count. Tapping the
 * top row opens SearchActivity limited to songs. Tapping an entry row opens RecentlyPlayedActivity
 * with that entry's type and name. Both screens receive listid and are started for a result on the
 * hosting activity.
 */
package com.dorlevel.idujing.album.adpater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.album.RecentlyPlayedActivity;
import com.dorlevel.idujing.album.SearchActivity;
import com.dorlevel.idujing.album.pojo.AlbumItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加到专辑：搜索、标题、最近播放/下载列表/我的收藏
 */
public class AddToAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    /**
     * Id of the album the songs are added to; it is passed to every screen this adapter opens.
     */
    private String listid;
    private List<AlbumItem> list = new ArrayList<>();

    public AddToAlbumAdapter(Context context, String listid) {
        this.context = context;
        this.listid = listid;
    }

    public void setData(List<AlbumItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type doubles as the view type, so TOP and FLAG get their own layouts and any
        // other value gets the entry layout.
        return list.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case AlbumItem.TOP:
                View top = inflater.inflate(R.layout.item_add_to_album_top, parent, false);
                // Only the top row and entry rows get this listener; flag rows are not clickable.
                top.setOnClickListener(this);
                return new RecyclerView.ViewHolder(top) {
                };
            case AlbumItem.FLAG:
                return new ItemHolder(inflater.inflate(R.layout.item_add_to_album_flag, parent, false));
            default:
                ItemHolder holder = new ItemHolder(inflater.inflate(R.layout.item_add_to_album_item, parent, false));
                holder.itemView.setOnClickListener(this);
                return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumItem item = list.get(position);
        if (holder instanceof ItemHolder) {
            ItemHolder h = (ItemHolder) holder;
            h.name.setText(item.getStr());
            // Flag rows are ItemHolders too, and a null image marks the flag layout, which only
            // gets its name set. Entry rows also get their item as a tag for onClick.
            if (h.image != null) {
                h.image.setImageResource(item.getImage());
                h.num.setText(String.valueOf(item.getNum()));
                h.itemView.setTag(item);
            }
        }
    }

    @Override
    public void onClick(View v) {
        AlbumItem item = (AlbumItem) v.getTag();
        // The top row never gets a tag, so a null tag means the search row was tapped.
        if (item == null) {
            ((Activity) context).startActivityForResult(new Intent(context, SearchActivity.class)
                    .putExtra("isOnlySong", true).putExtra("listid", listid), 1);
        } else {
            ((Activity) context).startActivityForResult(new Intent(context, RecentlyPlayedActivity.class)
                    .putExtra("type", item.getType()).putExtra("listid", listid).putExtra("name", item.getStr()), 2);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name, num;

        ItemHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            name = (TextView) view.findViewById(R.id.name);
            num = (TextView) view.findViewById(R.id.num);
        }
    }
}
