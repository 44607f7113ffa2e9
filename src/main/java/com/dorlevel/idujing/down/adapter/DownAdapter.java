/*
 * Lists downloaded songs under a header row that holds the count and a delete-all button. A click
 * plays a song, deletes one song or deletes all of them. Rows come from the DocumentInfo list, and
 * sizes come from the DownloadDbEntity map keyed by song id. The adapter itself is the click
 * listener for rows and buttons and tells them apart by view id. After either delete it redraws
 * and calls the fragment's callBackValue.
 */
package com.dorlevel.idujing.down.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.down.fragment.DownFragment;
import com.dorlevel.idujing.player.bottomplayer.BottomPlayerFragment;
import com.dorlevel.idujing.player.downmusic.Down;
import com.dorlevel.idujing.player.downmusic.DownloadDbEntity;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.DataCleanManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已下载：第一行是数量和全部删除，其后每行一首，点击播放已下载的列表
 */
public class DownAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_ITEM = 1;
    private Activity mContext;
    private DownFragment fragment;
    private List<DocumentInfo> list = new ArrayList<>();
    /**
     * Keyed by DocumentInfo.id. A song with no entry shows an empty size, and deleting it touches
     * no file or record.
     */
    private Map<String, DownloadDbEntity> map = new HashMap<>();

    public DownAdapter(Activity context, DownFragment fragment) {
        this.mContext = context;
        this.fragment = fragment;
    }

    /**
     * 在主线程调用，只保存数据，由调用者刷新
     */
    public void setData(ArrayList<DocumentInfo> list, Map<String, DownloadDbEntity> map) {
        this.list = list;
        this.map = map;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEAD : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so the header appears only when there is at least one
        // song; otherwise 3 songs give 4 rows.
        return list.isEmpty() ? 0 : list.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            return new HeadHolder(LayoutInflater.from(mContext).inflate(R.layout.item_down_head, parent, false));
        }
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_down, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadHolder) {
            HeadHolder h = (HeadHolder) holder;
            h.num.setText(mContext.getString(R.string.song_count, list.size() + ""));
            h.delAll.setOnClickListener(this);
        } else {
            ItemHolder h = (ItemHolder) holder;
            // Position minus one skips the header row.
            DocumentInfo info = list.get(position - 1);
            DownloadDbEntity entity = map.get(info.id);
            h.name.setText(info.title);
            h.name.setTextColor(mContext.getResources().getColor(CommonTools.getPowerTextColor(info.display)));
            h.size.setText(entity == null ? "" : DataCleanManager.getFormatSize(entity.getTotalSize()));
            // The DocumentInfo tag lets onClick find the song without looking up the adapter
            // position.
            h.itemView.setTag(info);
            h.itemView.setOnClickListener(this);
            h.del.setTag(info);
            h.del.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del_all:
                // Files are deleted for every entry in the map before the stored downloaded list
                // is cleared.
                for (DownloadDbEntity entity : map.values()) {
                    Down.delDownFile(entity);
                }
                Down.delMusicDownedList(mContext);
                // setData keeps the caller's references, so these clears also empty the
                // collections the caller passed in.
                list.clear();
                map.clear();
                notifyDataSetChanged();
                fragment.callBackValue.sendMessageValue();
                break;
            case R.id.del:
                DocumentInfo info = (DocumentInfo) v.getTag();
                // remove returns the entity, so the file and the record are deleted only when one
                // existed.
                DownloadDbEntity entity = map.remove(info.id);
                if (entity != null) {
                    Down.delDownFile(entity);
                    Down.delMusicDowned(mContext, entity.getDownloadId(), entity.getSongId());
                }
                // Removes by equality with the tagged object.
                list.remove(info);
                notifyDataSetChanged();
                fragment.callBackValue.sendMessageValue();
                break;
            default:
                // Any other id is a row click, whose tag is the DocumentInfo set in
                // onBindViewHolder.
                DocumentInfo song = (DocumentInfo) v.getTag();
                if (CommonTools.isHasPower(mContext, song.display, true)) {
                    // Hands a copy of the whole list, with the tapped song's id, to the
                    // application as the current list, so later deletes here leave it unchanged.
                    IDuJingApplication.getInstance().setCurDocumentInfos(new ArrayList<>(list), false, 0, song.id);
                    // mContext must be a BaseActivity. Playback goes through its bottom player
                    // when one is present, else through CommonTools.playMusic.
                    BottomPlayerFragment bottomPlayer = ((BaseActivity) mContext).fragment;
                    if (bottomPlayer != null) {
                        bottomPlayer.onSelfPlay();
                    } else {
                        CommonTools.playMusic(mContext, 0);
                    }
                }
                break;
        }
    }

    static class HeadHolder extends RecyclerView.ViewHolder {
        TextView num;
        View delAll;

        HeadHolder(View itemView) {
            super(itemView);
            num = (TextView) itemView.findViewById(R.id.num);
            delAll = itemView.findViewById(R.id.del_all);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView size;
        View del;

        ItemHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            size = (TextView) itemView.findViewById(R.id.size);
            del = itemView.findViewById(R.id.del);
        }
    }
}
