/*
 * Lists downloads in progress under a header row with start-all, pause-all and delete-all buttons.
 * Each row shows percent, status text, sizes and a start/pause toggle, all taken from the
 * DownloadDbEntity keyed by song id. Progress arrives through setPbNum, which updates the entity
 * in place and redraws one row. Status changes go through change, which rereads every entry from
 * DownFileStore and drops finished or missing ones.
 */
package com.dorlevel.idujing.down.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.down.fragment.DowningFragment;
import com.dorlevel.idujing.player.downmusic.Down;
import com.dorlevel.idujing.player.downmusic.DownloadDbEntity;
import com.dorlevel.idujing.player.downmusic.DownloadStatus;
import com.dorlevel.idujing.player.provider.DownFileStore;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.DataCleanManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载中：第一行是全部开始、全部暂停、全部删除，其后每行一个任务的进度，可暂停/继续、删除
 */
public class DowningAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_ITEM = 1;
    private Activity mContext;
    private DowningFragment fragment;
    private List<DocumentInfo> list = new ArrayList<>();
    private Map<String, DownloadDbEntity> map = new HashMap<>();

    public DowningAdapter(Activity context, DowningFragment fragment) {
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

    /**
     * 下载进度：id为歌曲id，taskId为下载id
     */
    public void setPbNum(String id, long completeSize, String taskId) {
        DownloadDbEntity entity = map.get(id);
        // Progress carrying a download id other than the stored one is dropped, even for the same
        // song.
        if (entity != null && taskId != null && taskId.equals(entity.getDownloadId())) {
            entity.setCompletedSize(completeSize);
            // Any accepted progress report marks the entity as downloading, so the row shows 下载中
            // and a 暂停 button.
            entity.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING);
            for (int i = 0; i < list.size(); i++) {
                if (id.equals(list.get(i).id)) {
                    // i + 1 because row 0 is the header.
                    notifyItemChanged(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * 任务状态变了：重新读取每个任务，已完成或已删除的去掉
     */
    public void change() {
        DownFileStore store = DownFileStore.getInstance(mContext);
        // Iterates over a copy so that list.remove inside the loop does not disturb the iteration.
        for (DocumentInfo info : new ArrayList<>(list)) {
            DownloadDbEntity entity = store.getDownloadDBEntity(info.id);
            if (entity == null || entity.getDownloadStatus() == DownloadStatus.DOWNLOAD_STATUS_COMPLETED) {
                list.remove(info);
                map.remove(info.id);
            } else {
                // Replaces the cached entity with the fresh one from the store.
                map.put(info.id, entity);
            }
        }
        notifyDataSetChanged();
        fragment.callBackValue.sendMessageValue();
    }

    /**
     * 排队或正在下载
     */
    private boolean isRunning(DownloadDbEntity entity) {
        // PREPARE, START and DOWNLOADING count as running; ERROR and every other status do not.
        int status = entity.getDownloadStatus();
        return status == DownloadStatus.DOWNLOAD_STATUS_PREPARE || status == DownloadStatus.DOWNLOAD_STATUS_START
                || status == DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEAD : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Same header rule: no rows at all for an empty list, otherwise one header plus one row
        // per task.
        return list.isEmpty() ? 0 : list.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            return new HeadHolder(LayoutInflater.from(mContext).inflate(R.layout.item_downing_head, parent, false));
        }
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_downing, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadHolder) {
            HeadHolder h = (HeadHolder) holder;
            h.startAll.setOnClickListener(this);
            h.pauseAll.setOnClickListener(this);
            h.delAll.setOnClickListener(this);
        } else {
            ItemHolder h = (ItemHolder) holder;
            DocumentInfo info = list.get(position - 1);
            DownloadDbEntity entity = map.get(info.id);
            h.name.setText(info.title);
            if (entity == null) {
                // Without an entity only the title is bound.
                return;
            }
            // A total of zero or less gives 0 instead of dividing by zero. For example, 3,000,000
            // of 12,000,000 gives 300,000,000 / 12,000,000 = 25.
            int percent = entity.getTotalSize() > 0 ? (int) (entity.getCompletedSize() * 100 / entity.getTotalSize()) : 0;
            h.pb.setProgress(percent);
            String state;
            switch (entity.getDownloadStatus()) {
                case DownloadStatus.DOWNLOAD_STATUS_PREPARE:
                    state = "等待下载";
                    break;
                case DownloadStatus.DOWNLOAD_STATUS_START:
                case DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING:
                    state = "下载中";
                    break;
                case DownloadStatus.DOWNLOAD_STATUS_ERROR:
                    state = "下载失败";
                    break;
                // Every status not listed above shows 已暂停.
                default:
                    state = "已暂停";
                    break;
            }
            h.state.setText(state + "  " + DataCleanManager.getFormatSize(entity.getCompletedSize())
                    + "/" + DataCleanManager.getFormatSize(entity.getTotalSize()));
            // The label follows isRunning, the same test onClick uses to choose between starting
            // and pausing.
            h.stateBtn.setText(isRunning(entity) ? "暂停" : "开始");
            // The tags carry the entity object itself, so a click acts on the entity bound to that
            // row.
            h.stateBtn.setTag(entity);
            h.stateBtn.setOnClickListener(this);
            h.del.setTag(entity);
            h.del.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These commands only call Down and do not touch the list; rows change once change or
            // setPbNum is called.
            case R.id.start_all:
                Down.downMusic(mContext, true);
                break;
            case R.id.pause_all:
                Down.downMusic(mContext, false);
                break;
            case R.id.del_all:
                Down.delAllDowningMusic(mContext);
                break;
            case R.id.state_btn:
                DownloadDbEntity entity = (DownloadDbEntity) v.getTag();
                // Sends the opposite of isRunning, with true as start_all sends and false as
                // pause_all sends.
                Down.DownMusic(mContext, !isRunning(entity), entity.getDownloadId());
                break;
            case R.id.del:
                DownloadDbEntity e = (DownloadDbEntity) v.getTag();
                Down.delDowningMusic(mContext, e.getDownloadId(), e.getSongId());
                break;
        }
    }

    static class HeadHolder extends RecyclerView.ViewHolder {
        View startAll;
        View pauseAll;
        View delAll;

        HeadHolder(View itemView) {
            super(itemView);
            startAll = itemView.findViewById(R.id.start_all);
            pauseAll = itemView.findViewById(R.id.pause_all);
            delAll = itemView.findViewById(R.id.del_all);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView name;
        ProgressBar pb;
        TextView state;
        TextView stateBtn;
        View del;

        ItemHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            pb = (ProgressBar) itemView.findViewById(R.id.pb);
            state = (TextView) itemView.findViewById(R.id.state);
            stateBtn = (TextView) itemView.findViewById(R.id.state_btn);
            del = itemView.findViewById(R.id.del);
        }
    }
}
