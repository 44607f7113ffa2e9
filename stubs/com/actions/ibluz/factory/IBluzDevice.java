// Stand-in for the Bluetooth reader's SDK (com.actions.ibluz; no registry serves it): not the maker's code.
// The phone-side connector to a reader: discovery, the A2DP (audio) and SPP (data) links, and their states.
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;

public interface IBluzDevice {

    void setOnDiscoveryListener(OnDiscoveryListener listener);

    void setOnConnectionListener(OnConnectionListener listener);

    void startDiscovery();

    boolean isEnabled();

    void enable();

    void connect(BluetoothDevice device);

    void disconnect(BluetoothDevice device);

    void retry(BluetoothDevice device);

    void release();

    /** The reader whose data (SPP) link is up, or null. */
    BluetoothDevice getConnectedDevice();

    /** The reader whose audio (A2DP) link is up, or null. */
    BluetoothDevice getConnectedA2dpDevice();

    interface OnDiscoveryListener {
        /** state: one of BluzDeviceFactory.ConnectionState. */
        void onConnectionStateChanged(BluetoothDevice device, int state);

        void onDiscoveryStarted();

        void onDiscoveryFinished();

        void onFound(BluetoothDevice device);
    }

    interface OnConnectionListener {
        /** The data link is up: a BluzManager can be built on it. */
        void onConnected(BluetoothDevice device);

        void onDisconnected(BluetoothDevice device);
    }
}
