// Stand-in for the Bluetooth reader's SDK (com.actions.ibluz; no registry serves it): not the maker's code.
// The listener types and the data the reader reports. MusicEntry, PListEntry and RemoteMusicFolder are plain
// public-field objects (the app keeps them through Gson).
package com.actions.ibluz.manager;

import java.util.List;

public class BluzManagerData {

    public interface OnManagerReadyListener {
        void onReady();
    }

    public interface CallbackListener {
    }

    public interface OnMessageListener {
        void onToast(int id);

        void onDialog(int id, int flags, CallbackListener listener);

        void onCancel();
    }

    /** Volume runs 0..31; modes: 0 A2DP (the phone's audio), 1 TF card, 2 USB. */
    public interface OnGlobalUIChangedListener {
        void onEQChanged(int eq);

        void onVolumeChanged(int volume, boolean isMax);

        void onModeChanged(int mode);

        void onBatteryChanged(int battery, boolean isCharging);
    }

    public interface OnDAEChangedListener {
        void onDAEModeChanged(int daeMode);

        void onDAEOptionChanged(byte daeOption);
    }

    public interface OnHotplugChangedListener {
        void onUhostChanged(boolean isInserted);

        void onLineinChanged(boolean isInserted);

        void onCardChanged(boolean isInserted);

        void onUSBSoundChanged(boolean isConnected);
    }

    /** loopMode: 0 all, 1 single, 2 folder loop, 4 in order once, 5 folder once; state: 1 playing, 2 paused. */
    public interface OnMusicUIChangedListener {
        void onLoopChanged(int loopMode);

        void onStateChanged(int state);
    }

    public interface OnMusicEntryChangedListener {
        void onChanged(MusicEntry entry);
    }

    public interface OnPListEntryReadyListener {
        void onReady(List<PListEntry> entries);
    }

    public interface OnRemoteMusicFoldersReadyListener {
        void onReady(List<RemoteMusicFolder> folders);
    }

    /** The song the reader is playing; index is its PList index (from 1). */
    public static class MusicEntry {
        public int index;
        public String mimeType;
        public String name;
        public String title;
        public String artist;
        public String album;
        public String genre;

        @Override
        public String toString() {
            return "MusicEntry{index=" + index + ", name=" + name + ", title=" + title + ", album=" + album + "}";
        }
    }

    /** One song of the reader's play list (PList); index counts from 1. */
    public static class PListEntry {
        public int index;
        public String mimeType;
        public String name;
        public String title;
        public String artist;
        public String album;
        public String genre;

        @Override
        public String toString() {
            return "PListEntry{index=" + index + ", name=" + name + ", title=" + title + ", album=" + album + "}";
        }
    }

    /** A folder on the reader's medium: the PList entries musicBeginIndex..musicEndIndex. */
    public static class RemoteMusicFolder {
        public String name;
        public int musicBeginIndex;
        public int musicEndIndex;

        @Override
        public String toString() {
            return "RemoteMusicFolder{name=" + name + ", " + musicBeginIndex + "-" + musicEndIndex + "}";
        }
    }
}
