// Stand-in for the Bluetooth reader's SDK (com.actions.ibluz; no registry serves it): not the maker's code.
// Talks to the reader over the connector's data link: ready once that link is up; mode (0 A2DP, 1 TF card,
// 2 USB), volume (0..31, mute), time, and the music manager of the current medium. The reader reports its
// volume and mode as soon as a global listener is set, and its card/USB/line-in state on a hotplug listener.
package com.actions.ibluz.manager;

import android.content.Context;

import com.actions.ibluz.factory.BluzDevice;
import com.actions.ibluz.factory.IBluzDevice;

import java.util.ArrayList;
import java.util.List;

public class BluzManager {

    private final StandInReader mReader;
    private boolean mLive;
    BluzManagerData.OnGlobalUIChangedListener globalListener;
    BluzManagerData.OnHotplugChangedListener hotplugListener;
    private BluzManagerData.OnMessageListener mMessageListener;
    private BluzManagerData.OnDAEChangedListener mDAEChangedListener;
    final List<MusicManager> musicManagers = new ArrayList<>();

    public BluzManager(Context context, IBluzDevice device, final BluzManagerData.OnManagerReadyListener listener) {
        mReader = ((BluzDevice) device).getReader();
        if (device.getConnectedDevice() != null) {
            mLive = true;
            mReader.attach(this);
            mReader.handler.post(() -> {
                if (mLive) {
                    listener.onReady();
                }
            });
        }
    }

    public void setSystemTime() {
        if (mLive) {
            mReader.setSystemTime(System.currentTimeMillis());
        }
    }

    public void setForeground(boolean foreground) {
        if (mLive) {
            mReader.setForeground(foreground);
        }
    }

    /** 0 A2DP, 1 TF card, 2 USB; the reader answers with onModeChanged. */
    public void setMode(int mode) {
        if (mLive) {
            mReader.setMode(mode);
        }
    }

    /** 0..31; the reader answers with onVolumeChanged. */
    public void setVolume(int volume) {
        if (mLive) {
            mReader.setVolume(volume);
        }
    }

    /** Mutes, or gives back the volume from before muting. */
    public void switchMute() {
        if (mLive) {
            mReader.switchMute();
        }
    }

    public void release() {
        mLive = false;
        mReader.detach(this);
    }

    public void setOnMessageListener(BluzManagerData.OnMessageListener listener) {
        mMessageListener = listener;
    }

    public void setOnGlobalUIChangedListener(BluzManagerData.OnGlobalUIChangedListener listener) {
        globalListener = listener;
        if (listener != null && mLive) {
            mReader.reportGlobal(this);
        }
    }

    public void setOnDAEChangedListener(BluzManagerData.OnDAEChangedListener listener) {
        mDAEChangedListener = listener;
    }

    public void setOnHotplugChangedListener(BluzManagerData.OnHotplugChangedListener listener) {
        hotplugListener = listener;
        if (listener != null && mLive) {
            mReader.reportHotplug(this);
        }
    }

    /** The music manager of the current medium (the TF card while in A2DP mode). */
    public IMusicManager getMusicManager(final BluzManagerData.OnManagerReadyListener listener) {
        MusicManager musicManager = new MusicManager(mReader, mReader.musicMedium());
        musicManagers.add(musicManager);
        mReader.handler.post(() -> {
            if (mLive) {
                listener.onReady();
            }
        });
        return musicManager;
    }
}
