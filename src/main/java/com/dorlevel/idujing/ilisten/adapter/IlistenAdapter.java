/*
 * Shows one page: a top row with recent, downloaded and collected counts, then own albums, a title
 * row for collected albums, then the collected albums. The layout rests on positions. Index 0 is
 * the top row, own albums fill 1..numAlbum, the title row sits at numAlbum+1 and collected items
 * follow, so numAlbum must match the list. Row, edit and top-button clicks come to onClick here,
 * while the delete button goes to the listener passed in, tagged with its item and position.
 */
package com.dorlevel.idujing.ilisten.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.book.AlbumItemActivity;
import com.dorlevel.idujing.album.AlbumActivity;
import com.dorlevel.idujing.cloud.pojo.AlbumInfo;
import com.dorlevel.idujing.down.DownActivity;
import com.dorlevel.idujing.ilisten.IlistenFragment;
import com.dorlevel.idujing.ilisten.pojo.IlistenItem;
import com.dorlevel.idujing.newview.BianJiZhuanJiActivity;
import com.dorlevel.idujing.newview.SongsActivity;
import com.dorlevel.idujing.player.recent.SongLoader;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的听：顶部数量行和自建专辑标题、自建专辑、收藏专辑标题、收藏专辑
 */
public class IlistenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Activity context;
    private IlistenFragment fragment;
    private RecyclerView rv;
    private View.OnClickListener listener;
    private List<IlistenItem> list = new ArrayList<>();
    private int numAlbum = 0;
    private int numCollection = 0;

    public IlistenAdapter(Activity context, IlistenFragment fragment, RecyclerView rv, SwipeRefreshLayout swipe, View.OnClickListener listener) {
        this.context = context;
        this.fragment = fragment;
        this.rv = rv;
        this.listener = listener;
    }

    /**
     * numAlbum and numCollection must describe this list as laid out by position; they drive
     * insert positions and both title texts.
     */
    public void setData(List<IlistenItem> list, int numAlbum, int numCollection) {
        this.list = list;
        this.numAlbum = numAlbum;
        this.numCollection = numCollection;
        notifyDataSetChanged();
    }

    /**
     * 自建专辑在1..numAlbum，收藏专辑标题在numAlbum+1
     */
    public void addAlbum(AlbumInfo info) {
        numAlbum++;
        // After the increment, numAlbum points at the current title row, so the new album goes
        // last among own albums. With 2 own albums it is inserted at 3 and pushes the title from 3
        // to 4.
        list.add(numAlbum, new IlistenItem(info, IlistenItem.ALBUM));
        setFlag();
        rv.scrollToPosition(numAlbum);
    }

    public void updateAlbum(AlbumInfo info, int pos) {
        // Replaces the album in place; pos is the row position that went out with the edit
        // request.
        list.get(pos).albumInfo = info;
        notifyItemChanged(pos);
    }

    /**
     * pos is the row index. isOwnAlbum chooses which count shrinks, which keeps numAlbum+1
     * pointing at the title row.
     */
    public void delAlbum(boolean isOwnAlbum, int pos) {
        list.remove(pos);
        if (isOwnAlbum) {
            numAlbum--;
        } else {
            numCollection--;
        }
        setFlag();
    }

    public void unCollectAlbum(int pos) {
        delAlbum(false, pos);
    }

    private void setFlag() {
        // Both titles are rewritten and the whole list is redrawn because an insert or removal
        // shifts every later position held in view tags.
        list.get(0).str = "自建专辑（" + numAlbum + "个）";
        // Relies on numAlbum already matching the list, so that numAlbum+1 is the title row.
        list.get(numAlbum + 1).str = "收藏专辑（" + numCollection + "个）";
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Each item carries its own view type: TOP, COLLECTALBUMFLAG, or an album type.
        return list.get(position).type;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case IlistenItem.TOP:
                return new TopHolder(inflater.inflate(R.layout.item_ilisten_top, parent, false));
            case IlistenItem.COLLECTALBUMFLAG:
                return new FlagHolder(inflater.inflate(R.layout.item_ilisten_flag, parent, false));
            // Every other type, whether an own or a collected album, uses the album layout.
            default:
                return new AlbumHolder(inflater.inflate(R.layout.item_ilisten_album, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IlistenItem item = list.get(position);
        if (holder instanceof TopHolder) {
            TopHolder h = (TopHolder) holder;
            // Counts are read from SongLoader and LocalData on each bind, so any full redraw
            // refreshes them.
            h.recentNum.setText(String.valueOf(SongLoader.getRecentCount(context)));
            h.downNum.setText(String.valueOf(SongLoader.getDownListCount(context, true)));
            h.collectNum.setText(String.valueOf(LocalData.getColCount()));
            h.title.setText(item.str);
        } else if (holder instanceof FlagHolder) {
            ((FlagHolder) holder).title.setText(item.str);
        } else {
            AlbumHolder h = (AlbumHolder) holder;
            // Own albums read albumInfo and collected ones read documentInfo, so each item must
            // have the matching field set.
            boolean isOwnAlbum = IlistenItem.ALBUM == item.type;
            h.name.setText(isOwnAlbum ? item.albumInfo.album_name : item.documentInfo.title);
            CommonTools.loadImageTwo(context, isOwnAlbum ? item.albumInfo.cover : item.documentInfo.cover_path, h.image, R.drawable.album_base);
            // Only own albums show the edit button.
            h.edit.setVisibility(isOwnAlbum ? View.VISIBLE : View.GONE);
            h.delBtn.setText(isOwnAlbum ? "删除" : "取消收藏");
            // Positions are stored at bind time and hold only until the list shifts; setFlag's
            // full redraw tags every row again.
            h.itemView.setTag(R.id.tag_first, position);
            h.edit.setTag(R.id.tag_first, position);
            // The delete button carries both the item and its position for the outside listener.
            h.delBtn.setTag(item);
            h.delBtn.setTag(R.id.tag_first, position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recent_ll:
                context.startActivity(new Intent(context, SongsActivity.class).putExtra("type", "recentlyplayed")
                        .putExtra("name", context.getString(R.string.recently_played)));
                break;
            case R.id.down_ll:
                context.startActivity(new Intent(context, DownActivity.class));
                break;
            case R.id.collect_ll:
                // Opening collected songs and creating an album both first pass through
                // LocalData.isLogin with true.
                if (LocalData.isLogin(context, true)) {
                    context.startActivity(new Intent(context, SongsActivity.class).putExtra("type", "collect")
                            .putExtra("name", context.getString(R.string.collection1)));
                }
                break;
            case R.id.add:
                if (LocalData.isLogin(context, true)) {
                    // Request code 1 here, 2 for edit and 3 for opening a collected album keep the
                    // returned results apart.
                    fragment.startActivityForResult(new Intent(context, BianJiZhuanJiActivity.class), 1);
                }
                break;
            case R.id.edit: {
                int pos = (int) v.getTag(R.id.tag_first);
                fragment.startActivityForResult(new Intent(context, BianJiZhuanJiActivity.class)
                        .putExtra("data", list.get(pos).albumInfo).putExtra("pos", pos), 2);
                break;
            }
            // Any other id is a click on a whole album row.
            default: {
                int pos = (int) v.getTag(R.id.tag_first);
                IlistenItem item = list.get(pos);
                if (IlistenItem.ALBUM == item.type) {
                    context.startActivity(new Intent(context, AlbumActivity.class).putExtra("listid", item.albumInfo.id)
                            .putExtra("name", item.albumInfo.album_name));
                } else {
                    // pos goes out with the request so that the result can refer back to this row.
                    fragment.startActivityForResult(new Intent(context, AlbumItemActivity.class)
                            .putExtra("docu_id", item.documentInfo.id).putExtra("isilistion", true).putExtra("pos", pos), 3);
                }
                break;
            }
        }
    }

    class TopHolder extends RecyclerView.ViewHolder {
        TextView recentNum, downNum, collectNum, title;

        TopHolder(View view) {
            super(view);
            recentNum = (TextView) view.findViewById(R.id.recent_num);
            downNum = (TextView) view.findViewById(R.id.down_num);
            collectNum = (TextView) view.findViewById(R.id.collect_num);
            title = (TextView) view.findViewById(R.id.title);
            // Listeners are set once per holder because these top buttons need no per-position
            // data.
            view.findViewById(R.id.recent_ll).setOnClickListener(IlistenAdapter.this);
            view.findViewById(R.id.down_ll).setOnClickListener(IlistenAdapter.this);
            view.findViewById(R.id.collect_ll).setOnClickListener(IlistenAdapter.this);
            view.findViewById(R.id.add).setOnClickListener(IlistenAdapter.this);
        }
    }

    class FlagHolder extends RecyclerView.ViewHolder {
        TextView title;

        FlagHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
        }
    }

    class AlbumHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name, edit, delBtn;

        AlbumHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            name = (TextView) view.findViewById(R.id.name);
            edit = (TextView) view.findViewById(R.id.edit);
            delBtn = (TextView) view.findViewById(R.id.delBtn);
            // Row and edit clicks go to this adapter, while delBtn goes to the outside listener.
            view.setOnClickListener(IlistenAdapter.this);
            edit.setOnClickListener(IlistenAdapter.this);
            delBtn.setOnClickListener(listener);
        }
    }
}
