/*
 * Shows one list of PListEntry songs in a RecyclerView and sends a tapped row to the listener's
 * paly as a music entry. newIntance hands in the list, and every bind reads it. The static index,
 * shared by every instance, picks the row whose entry index equals it and gives that row the
 * pank_bg color. Callers change index or the list contents, then call refresh to redraw.
 */
package com.dorlevel.idujing.control.util;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseFragment;
import com.dorlevel.idujing.control.base.RomoteMusicListener;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * U盘模式下一个文件夹的歌曲，点击播放；index为正在播放的歌曲
 */
public class ControlPlayListUsbFragment extends BaseFragment {

    /**
     * Static, so setting it affects every instance. It is compared with each entry's own index
     * field, not with the row position.
     */
    public static int index;
    private List<BluzManagerData.PListEntry> list = new ArrayList<>();
    private RomoteMusicListener listener;
    private UsbAdapter adapter;

    public static ControlPlayListUsbFragment newIntance(List<BluzManagerData.PListEntry> list) {
        ControlPlayListUsbFragment fragment = new ControlPlayListUsbFragment();
        // The caller's list reference is kept, so refresh shows any later changes the caller makes
        // to that same list.
        fragment.list = list;
        return fragment;
    }

    public void setListener(RomoteMusicListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control_play_list_usb, container, false);
        RecyclerView rv = view.findViewById(R.id.bluz_usb_list);
        rv.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        adapter = new UsbAdapter();
        rv.setAdapter(adapter);
        return view;
    }

    /**
     * Does nothing until onCreateView has built the adapter.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class UsbAdapter extends RecyclerView.Adapter<UsbHolder> {

        @Override
        public UsbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UsbHolder(LayoutInflater.from(mContext).inflate(R.layout.item_control_play_usb, parent, false));
        }

        @Override
        public void onBindViewHolder(UsbHolder holder, int position) {
            final BluzManagerData.PListEntry info = list.get(position);
            holder.tv.setText(info.name);
            // Both colors are set on every bind because a recycled row would otherwise keep its
            // previous background.
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, info.index == index ? R.color.pank_bg : R.color.white));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before setListener has been called are ignored.
                    if (listener != null) {
                        listener.paly(CommonTools.getMusicEntry(info));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    static class UsbHolder extends RecyclerView.ViewHolder {
        TextView tv;

        UsbHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.bluz_usb_name);
        }
    }
}
