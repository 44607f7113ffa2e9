/*
 * Pairs a found Bluetooth device with an int connection state, both public fields that callers set
 * and read directly.
 */
package com.dorlevel.idujing.control.pojo;

import android.bluetooth.BluetoothDevice;

/**
 * 搜索到的读经机和它的连接状态（11数据已连接，1只连接了音频，3未连接）
 */
public class DeviceEntry {
    public BluetoothDevice device;
    public int state;

    public DeviceEntry(BluetoothDevice device, int state) {
        this.device = device;
        this.state = state;
    }
}
