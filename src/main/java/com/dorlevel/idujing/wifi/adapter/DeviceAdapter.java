/*
 * Feeds a ListView rows of two kinds from the public devices list: section label rows and device
 * rows. Label rows have a dark background, a bold name, no MAC and a visible divider, and
 * isEnabled returns false for them so they cannot be clicked. Device rows have a white background,
 * a plain name and the MAC text. Callers fill devices and refresh the list themselves.
 */
package com.dorlevel.idujing.wifi.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.wifi.pojo.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Public so callers can add entries directly; the adapter reads it on every call.
     */
    public List<Device> devices;
    /**
     * Reassigned on each getView call; the instance created in the constructor is replaced before
     * it is used.
     */
    private ViewHolder viewHolder;

    private int cDark = 0;
    private int cWhite = 0;

    public DeviceAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        devices = new ArrayList<Device>();
        viewHolder = new ViewHolder();

        // The two row colours are looked up once here rather than on each bind.
        cDark = ContextCompat.getColor(context, R.color.white_dark);
        cWhite = ContextCompat.getColor(context, R.color.white);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Device device = devices.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_devicelist, null);
            // each row needs its own holder
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.device_name);
            viewHolder.mac = (TextView) convertView.findViewById(R.id.device_mac);
            viewHolder.line = convertView.findViewById(R.id.device_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches set every property they touch (background, bold, visibility), because a
        // recycled row may still show the other kind's state.
        if (device.isLable) {
            convertView.setBackgroundColor(cDark);
            viewHolder.name.setText(device.name);
            viewHolder.name.getPaint().setFakeBoldText(true);
            viewHolder.mac.setVisibility(View.GONE);
            viewHolder.line.setVisibility(View.VISIBLE);
        } else {
            convertView.setBackgroundColor(cWhite);
            viewHolder.name.setText(device.name);
            viewHolder.name.getPaint().setFakeBoldText(false);
            viewHolder.mac.setText(device.mac);
            viewHolder.mac.setVisibility(View.VISIBLE);
            viewHolder.line.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        Device device = devices.get(position);
        return !device.isLable;
    }

    class ViewHolder {
        TextView name;
        TextView mac;
        View line;
    }
}
