/*
 * Keeps a set of selected song ids over a list in which position 0 is the header row and position
 * i+1 is song i. A song can be selected only when a download file is found for it, Down reports no
 * download state, and CommonTools.isHasPower allows it. isCanSelect is checked again on every
 * bind, toggle, select-all and download. download pairs each selected song with its file,
 * registers the songs with SongLoader, starts Down.downAllMusic and clears the selection. One
 * click listener serves the two header buttons and every song row, which are told apart by view
 * id.
 */
package com.dorlevel.idujing.book.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.player.downmusic.Down;
import com.dorlevel.idujing.player.pojo.DownFileInfo;
import com.dorlevel.idujing.player.recent.SongLoader;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 批量下载：第一行是全选和下载按钮，其后每行一首可勾选的曲目（已下载、下载中和没有权限的不能勾选）
 */
public class BatchDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_ITEM = 1;
    private Context mContext;
    /**
     * Replaced, not copied, by setData; song i appears at adapter position i+1.
     */
    private List<DocumentInfo> songList = new ArrayList<>();
    private List<DownFileInfo> fileList = new ArrayList<>();
    /**
     * Holds song ids rather than positions; it is cleared whenever setData brings a new list.
     */
    private Set<String> selected = new HashSet<>();

    public BatchDownloadAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * files是file_infos按songs的顺序返回的可下载文件
     */
    public void setData(List<DocumentInfo> songs, List<DownFileInfo> files) {
        songList = songs;
        // A null files list becomes an empty one, which leaves every song unselectable because
        // getFile then finds nothing.
        fileList = files == null ? new ArrayList<DownFileInfo>() : files;
        selected.clear();
        notifyDataSetChanged();
    }

    /**
     * 会员状态变了：去掉已没有权限的勾选
     */
    public void refresh() {
        for (DocumentInfo info : songList) {
            // Passes a null context and false, unlike the row tap, and only removes ids; it never
            // adds any.
            if (!CommonTools.isHasPower(null, info.display, false)) {
                selected.remove(info.id);
            }
        }
        notifyDataSetChanged();
    }

    private DownFileInfo getFile(int index) {
        // When the sizes are equal, files are taken by index; otherwise the file is matched by
        // song id, and null means the song has no downloadable file.
        if (fileList.size() == songList.size()) {
            return fileList.get(index);
        }
        for (DownFileInfo file : fileList) {
            if (songList.get(index).id.equals(file.id)) {
                return file;
            }
        }
        return null;
    }

    private boolean isCanSelect(int index) {
        DocumentInfo info = songList.get(index);
        return getFile(index) != null && Down.getMusicDownState(mContext, info.id) == Down.DOWN_NULL
                && CommonTools.isHasPower(null, info.display, false);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEAD : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // An empty song list shows no header either; otherwise there is one extra row, so 5 songs
        // give 6 rows.
        return songList.isEmpty() ? 0 : songList.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            return new HeadHolder(LayoutInflater.from(mContext).inflate(R.layout.item_batch_download_head, parent, false));
        }
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_batch_download, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadHolder) {
            HeadHolder h = (HeadHolder) holder;
            // The label is rebuilt from selected.size() on each bind, so every change to the
            // selection needs a rebind for the count to update.
            h.download.setText("下载（" + selected.size() + "）");
            h.download.setOnClickListener(this);
            h.selectAll.setOnClickListener(this);
        } else {
            ItemHolder h = (ItemHolder) holder;
            // Subtracting the header row gives the song index.
            int index = position - 1;
            DocumentInfo info = songList.get(index);
            DownFileInfo file = getFile(index);
            h.name.setText(info.title);
            h.name.setTextColor(mContext.getResources().getColor(CommonTools.getPowerTextColor(info.display)));
            switch (Down.getMusicDownState(mContext, info.id)) {
                case Down.DOWN_COMPLETED:
                    h.size.setText("已下载");
                    break;
                case Down.DOWN_ING:
                    h.size.setText("下载中");
                    break;
                default:
                    h.size.setText(file == null ? "" : file.getSize());
                    break;
            }
            // The checkbox only mirrors selected; ids are added and removed in onClick through the
            // row click.
            h.check.setEnabled(isCanSelect(index));
            h.check.setChecked(selected.contains(info.id));
            // The song index is stored as the row's tag so the shared onClick can find its song.
            h.itemView.setTag(index);
            h.itemView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_all:
                // count is the number of songs that can be selected right now.
                int count = 0;
                for (int i = 0; i < songList.size(); i++) {
                    if (isCanSelect(i)) {
                        count++;
                    }
                }
                // 已全部选中时取消全选
                if (count > 0 && selected.size() == count) {
                    // Sizes are compared, not members. With 4 selectable songs and 4 selected,
                    // everything is cleared; with 2 selected, the other 2 are added. When nothing
                    // is selectable, the else branch adds nothing.
                    selected.clear();
                } else {
                    for (int i = 0; i < songList.size(); i++) {
                        if (isCanSelect(i)) {
                            selected.add(songList.get(i).id);
                        }
                    }
                }
                notifyDataSetChanged();
                break;
            case R.id.download:
                download();
                break;
            default:
                // Any other view is a song row, and its tag holds the song index.
                int index = (int) v.getTag();
                DocumentInfo info = songList.get(index);
                int state = Down.getMusicDownState(mContext, info.id);
                if (state == Down.DOWN_COMPLETED) {
                    CommonTools.showToast(mContext, R.string.downed_hint);
                } else if (state == Down.DOWN_ING) {
                    CommonTools.showToast(mContext, R.string.downing_hint);
                } else if (CommonTools.isHasPower(mContext, info.display, true) && getFile(index) != null) {
                    // remove returns false when the id was absent, so a single tap toggles the id
                    // in or out.
                    if (!selected.remove(info.id)) {
                        selected.add(info.id);
                    }
                    notifyDataSetChanged();
                }
                break;
        }
    }

    private void download() {
        // The cast requires an Activity context; without a login nothing is downloaded.
        if (!LocalData.isLogin((Activity) mContext, true)) {
            return;
        }
        if (selected.isEmpty()) {
            CommonTools.showToast(mContext, R.string.select_empty_hint);
            return;
        }
        List<DocumentInfo> songs = new ArrayList<>();
        ArrayList<DownFileInfo> files = new ArrayList<>();
        for (int i = 0; i < songList.size(); i++) {
            DocumentInfo info = songList.get(i);
            // Each selected id is checked again with isCanSelect, so songs that have started or
            // finished downloading, or lost permission, are skipped; that check also ensures
            // getFile is not null below.
            if (selected.contains(info.id) && isCanSelect(i)) {
                DownFileInfo file = getFile(i);
                // Each file is given its song's id as docu_id before it is queued.
                file.docu_id = info.id;
                songs.add(info);
                files.add(file);
            }
        }
        // 下载列表从SongStore读取曲目信息
        SongLoader.addSongs(mContext, songs);
        // Only files paired with songs that can still be selected are passed, in list order.
        Down.downAllMusic(mContext, files);
        CommonTools.showToast(mContext, R.string.downing_hint);
        // Clearing the set and rebinding resets the header count to zero.
        selected.clear();
        notifyDataSetChanged();
    }

    static class HeadHolder extends RecyclerView.ViewHolder {
        View selectAll;
        TextView download;

        HeadHolder(View itemView) {
            super(itemView);
            selectAll = itemView.findViewById(R.id.select_all);
            download = (TextView) itemView.findViewById(R.id.download);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        CheckBox check;
        TextView name;
        TextView size;

        ItemHolder(View itemView) {
            super(itemView);
            check = (CheckBox) itemView.findViewById(R.id.check);
            name = (TextView) itemView.findViewById(R.id.name);
            size = (TextView) itemView.findViewById(R.id.size);
        }
    }
}
