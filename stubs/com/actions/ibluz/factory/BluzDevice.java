// Stand-in for the Bluetooth reader's SDK (com.actions.ibluz; no registry serves it): not the maker's code.
// The connector to the one in-memory stand-in reader (StandInReader, named "idujing..."): discovery finds it
// while the phone's Bluetooth is on, connect brings up its audio (A2DP, state 1) then data (SPP, state 11)
// link, disconnect drops both (state 3); a device that is not the reader, or a reader out of range, fails
// (state 4), a refused data link fails with state 14. Every callback comes on the main thread.
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.actions.ibluz.factory.BluzDeviceFactory.ConnectionState;
import com.actions.ibluz.manager.StandInReader;

public class BluzDevice implements IBluzDevice {

    private final BluetoothAdapter mAdapter;
    private final StandInReader mReader;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnDiscoveryListener mDiscoveryListener;
    private OnConnectionListener mConnectionListener;
    private boolean mA2dpConnected;
    private boolean mSppConnected;

    BluzDevice(BluetoothAdapter adapter) {
        mAdapter = adapter;
        mReader = new StandInReader(this);
    }

    /** The reader this connector talks to. */
    public StandInReader getReader() {
        return mReader;
    }

    @Override
    public void setOnDiscoveryListener(OnDiscoveryListener listener) {
        mDiscoveryListener = listener;
    }

    @Override
    public void setOnConnectionListener(OnConnectionListener listener) {
        mConnectionListener = listener;
    }

    @Override
    public void startDiscovery() {
        mHandler.post(() -> {
            if (mDiscoveryListener != null) {
                mDiscoveryListener.onDiscoveryStarted();
            }
        });
        if (isEnabled() && mReader.isInRange()) {
            final BluetoothDevice device = mReader.device(mAdapter);
            mHandler.post(() -> {
                if (mDiscoveryListener != null) {
                    mDiscoveryListener.onFound(device);
                }
            });
        }
        mHandler.post(() -> {
            if (mDiscoveryListener != null) {
                mDiscoveryListener.onDiscoveryFinished();
            }
        });
    }

    @Override
    public boolean isEnabled() {
        return mAdapter.isEnabled();
    }

    @Override
    public void enable() {
        mAdapter.enable();
    }

    @Override
    public void connect(final BluetoothDevice device) {
        if (device == null) {
            return;
        }
        mHandler.post(() -> {
            if (!isEnabled() || !mReader.isReader(device) || !mReader.isInRange()) {
                state(device, ConnectionState.A2DP_FAILURE);
                return;
            }
            if (mSppConnected) {
                return;
            }
            mReader.bond(device);
            mA2dpConnected = true;
            state(device, ConnectionState.A2DP_CONNECTED);
            if (mReader.isDataLinkRefused()) {
                state(device, ConnectionState.SPP_FAILURE);
                return;
            }
            mSppConnected = true;
            state(device, ConnectionState.SPP_CONNECTED);
            if (mConnectionListener != null) {
                mConnectionListener.onConnected(device);
            }
        });
    }

    @Override
    public void disconnect(final BluetoothDevice device) {
        if (device == null || !mReader.isReader(device)) {
            return;
        }
        mHandler.post(() -> {
            if (!mA2dpConnected && !mSppConnected) {
                return;
            }
            mA2dpConnected = false;
            mSppConnected = false;
            mReader.linkDown();
            state(device, ConnectionState.A2DP_DISCONNECTED);
            if (mConnectionListener != null) {
                mConnectionListener.onDisconnected(device);
            }
        });
    }

    @Override
    public void retry(BluetoothDevice device) {
        connect(device);
    }

    @Override
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mDiscoveryListener = null;
        mConnectionListener = null;
        mA2dpConnected = false;
        mSppConnected = false;
        mReader.linkDown();
        BluzDeviceFactory.released(this);
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return mSppConnected ? mReader.device(mAdapter) : null;
    }

    @Override
    public BluetoothDevice getConnectedA2dpDevice() {
        return mA2dpConnected ? mReader.device(mAdapter) : null;
    }

    private void state(BluetoothDevice device, int state) {
        if (mDiscoveryListener != null) {
            mDiscoveryListener.onConnectionStateChanged(device, state);
        }
    }
}
