/*
 * Backs the device list with an optional header view at position 0 followed by the BluetoothInfo
 * list. Every list lookup is shifted by getHeaderCount. Items of type BINDFLAG render as group
 * titles and all others as device rows showing name and connection state. A row tap hands off to
 * ControlFragment: setMode(1) plus click when SPP is connected, connect otherwise. Renaming goes
 * through a BottomRenameFragment that reports back to this adapter as its ControlListener.
 * renameInfo carries the chosen device from showRename until rename or onDismiss.
 */
package com.dorlevel.idujing.control.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.control.ControlFragment;
import com.dorlevel.idujing.control.pojo.BluetoothInfo;
import com.dorlevel.idujing.control.util.BottomRenameFragment;
import com.dorlevel.idujing.control.util.ControlListener;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;

import java.util.List;

/**
 * 读经机列表：顶部图片，已配对和可用设备两组（type 0为分组标题，2已配对，3未配对）。
 * 点击未连接的读经机去连接，已连接的进入读经机模式；已配对的可以重命名
 */
public class MyBluetoothAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ControlListener {

    /**
     * -1 keeps the header apart from the two types derived from list items.
     */
    private static final int TYPE_HEADER = -1;
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_DEVICE = 1;

    private Activity mContext;
    private ControlFragment fragment;
    private List<BluetoothInfo> list;
    private View headerView;
    /**
     * Non-null only between showRename and onDismiss; rename does nothing while it is null.
     */
    private BluetoothInfo renameInfo;

    public MyBluetoothAdapter(Activity context, ControlFragment fragment, List<BluetoothInfo> list) {
        this.mContext = context;
        this.fragment = fragment;
        this.list = list;
    }

    /**
     * Adding or removing the header shifts every item position by one, hence the full refresh.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public void removeHeaderView() {
        headerView = null;
        notifyDataSetChanged();
    }

    public void setData(List<BluetoothInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Every entry whose device equals the given one gets the new state, not just the first match.
     * Entries without a device are skipped. The whole list is redrawn afterwards.
     */
    public void refushItem(BluetoothDevice device, int state) {
        for (BluetoothInfo info : list) {
            if (info.device != null && info.device.equals(device)) {
                info.state = state;
            }
        }
        notifyDataSetChanged();
    }

    private int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    /**
     * Example with a header: position 1 maps to list index 0. Without a header, positions and
     * indexes match.
     */
    private BluetoothInfo getItem(int position) {
        return list.get(position - getHeaderCount());
    }

    @Override
    public int getItemCount() {
        // Includes the header slot when a header is set.
        return getHeaderCount() + list.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER;
        }
        // BINDFLAG entries are the group titles; every other entry is drawn as a device row.
        return getItem(position).type == BluetoothInfo.BINDFLAG ? TYPE_TITLE : TYPE_DEVICE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header is built outside this RecyclerView, so it gets RecyclerView layout params
            // here: full width and wrap-content height.
            headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_TITLE) {
            return new TitleHolder(inflater.inflate(R.layout.item_bluetooth_title, parent, false));
        }
        return new DeviceHolder(inflater.inflate(R.layout.item_bluetooth_device, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header's anonymous holder matches neither branch and is left as it is.
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).tv.setText(getItem(position).str);
        } else if (holder instanceof DeviceHolder) {
            final BluetoothInfo info = getItem(position);
            DeviceHolder deviceHolder = (DeviceHolder) holder;
            deviceHolder.name.setText(info.getName());
            deviceHolder.state.setText(getStateText(info.state));
            // Only BINDITEM entries can be renamed.
            deviceHolder.rename.setVisibility(info.type == BluetoothInfo.BINDITEM ? View.VISIBLE : View.GONE);
            // Both listeners are set again on each bind so they capture this row's info rather
            // than a recycled row's.
            deviceHolder.rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRename(info);
                }
            });
            deviceHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(info);
                }
            });
        }
    }

    /**
     * Returns a string resource id. The A2DP connecting, A2DP pairing and SPP connecting states
     * share one text, and any state not listed shows the "none" text.
     */
    private int getStateText(int state) {
        switch (state) {
            case BluzDeviceFactory.ConnectionState.SPP_CONNECTED:
                return R.string.bluz_state_connected;
            case BluzDeviceFactory.ConnectionState.A2DP_CONNECTED:
                return R.string.bluz_state_audio;
            case BluzDeviceFactory.ConnectionState.A2DP_CONNECTING:
            case BluzDeviceFactory.ConnectionState.A2DP_PAIRING:
            case BluzDeviceFactory.ConnectionState.SPP_CONNECTING:
                return R.string.bluz_state_connecting;
            default:
                return R.string.bluz_state_none;
        }
    }

    /**
     * 数据已连接时进入读经机（TF卡）模式：有目录的读经机打开目录页，其他的直接播放；否则去连接
     */
    private void click(BluetoothInfo info) {
        // Only SPP_CONNECTED counts as connected here; an A2DP_CONNECTED device still goes to
        // connect.
        if (info.state == BluzDeviceFactory.ConnectionState.SPP_CONNECTED) {
            fragment.setMode(1);
            String name = info.device.getName();
            // Names recognised by CommonTools.isDuJingJi use the three-argument click with "" and
            // their duJingJiType; every other device uses the two-argument click with "1".
            if (CommonTools.isDuJingJi(name)) {
                fragment.click(info.getNameValue(), "", CommonTools.duJingJiType(name));
            } else {
                fragment.click(info.getNameValue(), "1");
            }
        } else {
            fragment.connect(info.device);
        }
    }

    /**
     * Requires mContext to be a FragmentActivity, because of the cast used to show the dialog.
     */
    private void showRename(BluetoothInfo info) {
        renameInfo = info;
        BottomRenameFragment renameFragment = BottomRenameFragment.newIntance();
        renameFragment.setMenuListener(this);
        renameFragment.showDialog((FragmentActivity) mContext, "renameframent");
    }

    @Override
    public void onDismiss() {
        renameInfo = null;
    }

    @Override
    public void start(View v) {
    }

    /**
     * Saves the new name under the device's Bluetooth address, then redraws every row so the
     * change can appear.
     */
    @Override
    public void rename(String str) {
        if (renameInfo != null) {
            LocalData.rename(renameInfo.device.getAddress(), str);
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the group-title text of item_bluetooth_title.
     */
    static class TitleHolder extends RecyclerView.ViewHolder {
        TextView tv;

        TitleHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.bluz_title);
        }
    }

    /**
     * Holds the name, state and rename views of item_bluetooth_device.
     */
    static class DeviceHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView state;
        TextView rename;

        DeviceHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.bluz_name);
            state = itemView.findViewById(R.id.bluz_state);
            rename = itemView.findViewById(R.id.bluz_rename);
        }
    }
}
