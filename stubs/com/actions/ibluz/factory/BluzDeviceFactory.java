// Stand-in for the Bluetooth reader's SDK (com.actions.ibluz; no registry serves it): not the maker's code.
// Hands out the one connector (BluzDevice) to the in-memory stand-in reader; null where the phone has no Bluetooth.
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class BluzDeviceFactory {

    /** The states IBluzDevice.OnDiscoveryListener.onConnectionStateChanged reports. */
    public static class ConnectionState {
        public static final int A2DP_CONNECTED = 1;
        public static final int A2DP_CONNECTING = 2;
        public static final int A2DP_DISCONNECTED = 3;
        public static final int A2DP_FAILURE = 4;
        public static final int A2DP_PAIRING = 5;
        public static final int SPP_CONNECTED = 11;
        public static final int SPP_CONNECTING = 12;
        public static final int SPP_DISCONNECTED = 13;
        public static final int SPP_FAILURE = 14;
    }

    private static BluzDevice sDevice;

    public static synchronized IBluzDevice getDevice(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        if (sDevice == null) {
            sDevice = new BluzDevice(adapter);
        }
        return sDevice;
    }

    static synchronized void released(BluzDevice device) {
        if (sDevice == device) {
            sDevice = null;
        }
    }
}
