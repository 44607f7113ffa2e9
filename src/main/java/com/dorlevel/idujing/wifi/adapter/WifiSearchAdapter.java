/*
 * Lists search hits from the device, each row showing a chapter name and its book/catalogue path.
 * Tapping a row builds a play command for that chapter, sends it through CommonUtil and goes back
 * to GuoxueMainActivity.
 */
package com.dorlevel.idujing.wifi.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.wifi.activity.GuoxueMainActivity;
import com.dorlevel.idujing.wifi.activity.SearchActivity;
import com.dorlevel.idujing.wifi.pojo.EventSearch;
import com.dorlevel.idujing.wifi.socket.CommonUtil;
import com.dorlevel.idujing.wifi.socket.ToolsCmdTurnToBytes;

import java.util.ArrayList;
import java.util.List;

/**
 * 读经机搜索结果列表：每行一个章节，点击后让读经机播放并回到国学馆主界面
 */
public class WifiSearchAdapter extends RecyclerView.Adapter<WifiSearchAdapter.MyHolder> {

    private SearchActivity context;
    private LayoutInflater inflater;
    private List<EventSearch> list = new ArrayList<>();

    public WifiSearchAdapter(SearchActivity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 追加一条搜索结果
     */
    public void setData(EventSearch item) {
        // Appends without notifying the RecyclerView, so the caller must call a notify method
        // afterwards.
        list.add(item);
    }

    /**
     * 替换全部搜索结果
     */
    public void setData(List<EventSearch> list) {
        // Keeps the caller's list itself, so later single-item setData calls add to that same
        // list.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(inflater.inflate(R.layout.item_wifi_search, parent, false));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        // Final so the click listener below can capture this row's item.
        final EventSearch item = list.get(position);
        holder.name.setText(item.getChapterName());
        holder.path.setText(item.getBookName() + " / " + item.getCatalogueName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Book, catalogue and chapter names together pick out the chapter in the command.
                byte[] sendByte = ToolsCmdTurnToBytes.pickMusic(item.getBookName(), item.getCatalogueName(), item.getChapterName());
                CommonUtil.sendIntent(sendByte, context);
                Intent intent = new Intent(context, GuoxueMainActivity.class);
                // With CLEAR_TOP, if GuoxueMainActivity is already in the task, the activities
                // above it are closed instead of another copy being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView path;

        MyHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_wifi_search_name);
            path = (TextView) itemView.findViewById(R.id.item_wifi_search_path);
        }
    }
}
