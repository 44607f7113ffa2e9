// Stand-in for the Bluetooth reader that the SDK (com.actions.ibluz) talks to: not the maker's code or device.
// A plain in-memory reader called "idujingS2" at 00:11:22:33:44:55. It has a TF card and a USB stick, each with
// folders of songs (PList indexes from 1), a player (play, pause, next, previous, select, loop modes, a song ends
// after its duration on the main looper's clock), a mode (0 A2DP, 1 TF card, 2 USB) and a volume (0..31).
// It reports to the listeners set through BluzManager and its music managers, always on the main thread.
// On a host without Bluetooth hardware (Robolectric) it gives its BluetoothDevice its name and bond state.
// setInRange / setDataLinkRefused / setUhostInserted let a run move it out of range (the link drops), refuse
// the data link (state 14) or pull the USB stick.
package com.actions.ibluz.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.actions.ibluz.factory.IBluzDevice;

import java.util.ArrayList;
import java.util.List;

public class StandInReader {

    public static final String NAME = "idujingS2";
    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final int MAX_VOLUME = 31;

    static final int MODE_A2DP = 0;
    static final int MODE_CARD = 1;
    static final int MODE_USB = 2;
    static final int STATE_PLAYING = 1;
    static final int STATE_PAUSED = 2;
    static final int LOOP_ALL = 0;
    static final int LOOP_SINGLE = 1;
    static final int LOOP_FOLDER = 2;
    static final int LOOP_ONCE = 4;
    static final int LOOP_FOLDER_ONCE = 5;

    private static final String[][] CARD = {
            {"弟子规", "总叙", "入则孝", "出则弟"},
            {"三字经", "三字经上", "三字经下"},
            {"大学", "经一章", "传十章"},
            {"中庸", "第一章", "第二章"},
            {"论语", "学而第一", "为政第二", "八佾第三"},
    };
    private static final String[][] USB = {
            {"儿歌", "小星星", "两只老虎"},
            {"古诗", "静夜思", "春晓"},
    };

    final Handler handler = new Handler(Looper.getMainLooper());
    private final IBluzDevice mConnector;
    private final Medium mCard = new Medium("card-1", CARD);
    private final Medium mUsb = new Medium("usb-1", USB);
    private final List<BluzManager> mManagers = new ArrayList<>();
    private boolean mInRange = true;
    private boolean mDataLinkRefused;
    private boolean mBonded;
    private boolean mUhostInserted = true;
    private int mMode = MODE_CARD;
    private int mVolume = 15;
    private int mVolumeBeforeMute = -1;
    private int mState = STATE_PAUSED;
    private int mLoopMode = LOOP_ALL;
    private long mStartedAt;
    private long mSystemTime;
    private boolean mForeground;
    private final Runnable mSongEnd = this::onSongEnd;

    public StandInReader(IBluzDevice connector) {
        mConnector = connector;
    }

    // region the device and its links (used by the connector)

    public boolean isReader(BluetoothDevice device) {
        return device != null && ADDRESS.equals(device.getAddress());
    }

    /** The reader as the phone's Bluetooth sees it. */
    public BluetoothDevice device(BluetoothAdapter adapter) {
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        describe(device);
        return device;
    }

    /** Connecting pairs the phone with the reader. */
    public void bond(BluetoothDevice device) {
        mBonded = true;
        describe(device);
    }

    private void describe(BluetoothDevice device) {
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, device);
            shadow.getClass().getMethod("setName", String.class).invoke(shadow, NAME);
            shadow.getClass().getMethod("setBondState", int.class)
                    .invoke(shadow, mBonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Real Bluetooth: the device reports its own name and bond.
        }
    }

    public boolean isInRange() {
        return mInRange;
    }

    /** Out of range, connecting fails (state 4) and a link up drops (state 3, onDisconnected). */
    public void setInRange(boolean inRange) {
        mInRange = inRange;
        if (!inRange) {
            BluetoothDevice device = mConnector.getConnectedA2dpDevice();
            if (device != null) {
                mConnector.disconnect(device);
            }
        }
    }

    public boolean isDataLinkRefused() {
        return mDataLinkRefused;
    }

    /** While refused, the audio link comes up but the data link fails (state 14). */
    public void setDataLinkRefused(boolean refused) {
        mDataLinkRefused = refused;
    }

    /** The links are down: the player stops and no manager hears from the reader any more. */
    public void linkDown() {
        stop();
        mManagers.clear();
    }

    // endregion

    // region what a run can look at

    public int getMode() {
        return mMode;
    }

    public int getVolume() {
        return mVolume;
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public int getLoopMode() {
        return mLoopMode;
    }

    /** The PList index of the current song of the current medium, 0 in A2DP mode. */
    public int getCurrentIndex() {
        Medium medium = current();
        return medium == null ? 0 : medium.songs.get(medium.position).index;
    }

    public void setUhostInserted(boolean inserted) {
        mUhostInserted = inserted;
        for (final BluzManager manager : mManagers) {
            handler.post(() -> {
                if (manager.hotplugListener != null) {
                    manager.hotplugListener.onUhostChanged(inserted);
                }
            });
        }
        if (!inserted && mMode == MODE_USB) {
            setMode(MODE_CARD);
        }
    }

    // endregion

    // region BluzManager

    void attach(BluzManager manager) {
        mManagers.add(manager);
    }

    void detach(BluzManager manager) {
        mManagers.remove(manager);
    }

    private boolean linked() {
        return mConnector.getConnectedDevice() != null;
    }

    void setSystemTime(long time) {
        mSystemTime = time;
    }

    void setForeground(boolean foreground) {
        mForeground = foreground;
    }

    void reportGlobal(final BluzManager manager) {
        final int volume = mVolume;
        final int mode = mMode;
        handler.post(() -> {
            if (manager.globalListener != null) {
                manager.globalListener.onVolumeChanged(volume, volume == MAX_VOLUME);
            }
            if (manager.globalListener != null) {
                manager.globalListener.onModeChanged(mode);
            }
        });
    }

    void reportHotplug(final BluzManager manager) {
        final boolean uhost = mUhostInserted;
        handler.post(() -> {
            BluzManagerData.OnHotplugChangedListener listener = manager.hotplugListener;
            if (listener != null) {
                listener.onCardChanged(true);
                listener.onUhostChanged(uhost);
                listener.onLineinChanged(false);
            }
        });
    }

    /** Switching stops the player; every mode asked for is confirmed with onModeChanged. */
    void setMode(int mode) {
        if (!linked() || (mode != MODE_A2DP && mode != MODE_CARD && mode != MODE_USB)
                || (mode == MODE_USB && !mUhostInserted)) {
            return;
        }
        if (mode != mMode) {
            stop();
            mMode = mode;
        }
        for (final BluzManager manager : mManagers) {
            handler.post(() -> {
                if (manager.globalListener != null) {
                    manager.globalListener.onModeChanged(mode);
                }
            });
        }
    }

    void setVolume(int volume) {
        if (!linked()) {
            return;
        }
        mVolume = Math.max(0, Math.min(MAX_VOLUME, volume));
        mVolumeBeforeMute = -1;
        reportVolume();
    }

    void switchMute() {
        if (!linked()) {
            return;
        }
        if (mVolumeBeforeMute >= 0) {
            mVolume = mVolumeBeforeMute;
            mVolumeBeforeMute = -1;
        } else {
            mVolumeBeforeMute = mVolume;
            mVolume = 0;
        }
        reportVolume();
    }

    private void reportVolume() {
        final int volume = mVolume;
        for (final BluzManager manager : mManagers) {
            handler.post(() -> {
                if (manager.globalListener != null) {
                    manager.globalListener.onVolumeChanged(volume, volume == MAX_VOLUME);
                }
            });
        }
    }

    // endregion

    // region the player (music managers)

    /** The medium of the current mode, null in A2DP mode. */
    private Medium current() {
        return mMode == MODE_CARD ? mCard : mMode == MODE_USB ? mUsb : null;
    }

    Medium musicMedium() {
        return mMode == MODE_USB ? mUsb : mCard;
    }

    /** A medium's player acts only while its mode is on and the link is up. */
    private boolean active(Medium medium) {
        return linked() && medium == current() && !medium.songs.isEmpty();
    }

    void select(Medium medium, int index) {
        if (active(medium)) {
            int position = medium.positionOf(index);
            if (position >= 0) {
                start(position);
            }
        }
    }

    void play(Medium medium) {
        if (active(medium) && mState != STATE_PLAYING) {
            mState = STATE_PLAYING;
            mStartedAt = SystemClock.uptimeMillis();
            scheduleEnd();
            reportState();
        }
    }

    void pause(Medium medium) {
        if (active(medium)) {
            stop();
        }
    }

    /** Next (1) or previous (-1): within the folder in the folder loop modes, else through the list. */
    void skip(Medium medium, int step) {
        if (active(medium)) {
            int[] range = range(medium, mLoopMode == LOOP_FOLDER || mLoopMode == LOOP_FOLDER_ONCE);
            int size = range[1] - range[0] + 1;
            start(range[0] + ((medium.position - range[0] + step) % size + size) % size);
        }
    }

    void setLoopMode(int loopMode) {
        if (!linked()) {
            return;
        }
        mLoopMode = loopMode;
        for (final BluzManager manager : mManagers) {
            for (final MusicManager music : manager.musicManagers) {
                handler.post(() -> {
                    if (music.uiListener != null) {
                        music.uiListener.onLoopChanged(loopMode);
                    }
                });
            }
        }
    }

    int getDuration(Medium medium) {
        return medium.durations.get(medium.position);
    }

    int getCurrentPosition(Medium medium) {
        if (medium != current()) {
            return 0;
        }
        return (int) Math.min(position(), getDuration(medium));
    }

    void reportMusicUI(final MusicManager music) {
        final int loop = mLoopMode;
        final int state = music.medium == current() ? mState : STATE_PAUSED;
        handler.post(() -> {
            if (music.uiListener != null) {
                music.uiListener.onLoopChanged(loop);
            }
            if (music.uiListener != null) {
                music.uiListener.onStateChanged(state);
            }
        });
    }

    void reportEntry(final MusicManager music) {
        final BluzManagerData.MusicEntry entry = music.medium.entry();
        handler.post(() -> {
            if (music.entryListener != null) {
                music.entryListener.onChanged(entry);
            }
        });
    }

    private void start(int position) {
        Medium medium = current();
        medium.position = position;
        medium.playedMs = 0;
        mState = STATE_PLAYING;
        mStartedAt = SystemClock.uptimeMillis();
        scheduleEnd();
        for (BluzManager manager : mManagers) {
            for (MusicManager music : manager.musicManagers) {
                if (music.medium == medium) {
                    reportEntry(music);
                }
            }
        }
        reportState();
    }

    private void stop() {
        if (mState == STATE_PLAYING) {
            current().playedMs = position();
            mState = STATE_PAUSED;
            handler.removeCallbacks(mSongEnd);
            reportState();
        }
    }

    private long position() {
        long played = current() == null ? 0 : current().playedMs;
        return mState == STATE_PLAYING ? played + SystemClock.uptimeMillis() - mStartedAt : played;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(mSongEnd);
        handler.postDelayed(mSongEnd, Math.max(0, getDuration(current()) - current().playedMs));
    }

    private void reportState() {
        final int state = mState;
        Medium medium = current();
        for (final BluzManager manager : mManagers) {
            for (final MusicManager music : manager.musicManagers) {
                if (music.medium == medium) {
                    handler.post(() -> {
                        if (music.uiListener != null) {
                            music.uiListener.onStateChanged(state);
                        }
                    });
                }
            }
        }
    }

    /** At a song's end: the loop mode picks the next song, or the player stops. */
    private void onSongEnd() {
        Medium medium = current();
        if (medium == null || mState != STATE_PLAYING) {
            return;
        }
        int[] range = range(medium, mLoopMode == LOOP_FOLDER || mLoopMode == LOOP_FOLDER_ONCE);
        int position = medium.position;
        if (mLoopMode == LOOP_SINGLE) {
            start(position);
        } else if (position < range[1]) {
            start(position + 1);
        } else if (mLoopMode == LOOP_ALL || mLoopMode == LOOP_FOLDER) {
            start(range[0]);
        } else {
            stop();
            medium.playedMs = 0;
        }
    }

    /** First and last position of the current song's folder, or of the whole list. */
    private static int[] range(Medium medium, boolean folder) {
        if (folder) {
            int index = medium.songs.get(medium.position).index;
            for (BluzManagerData.RemoteMusicFolder f : medium.folders) {
                if (f.musicBeginIndex <= index && index <= f.musicEndIndex) {
                    return new int[]{medium.positionOf(f.musicBeginIndex), medium.positionOf(f.musicEndIndex)};
                }
            }
        }
        return new int[]{0, medium.songs.size() - 1};
    }

    // endregion

    /** A TF card or USB stick: folders of songs, the PList in folder order, indexes from 1. */
    static class Medium {
        final String contentId;
        final List<BluzManagerData.PListEntry> songs = new ArrayList<>();
        final List<BluzManagerData.RemoteMusicFolder> folders = new ArrayList<>();
        final List<Integer> durations = new ArrayList<>();
        int position;
        long playedMs;

        Medium(String contentId, String[][] content) {
            this.contentId = contentId;
            int index = 1;
            for (String[] folderSongs : content) {
                BluzManagerData.RemoteMusicFolder folder = new BluzManagerData.RemoteMusicFolder();
                folder.name = folderSongs[0];
                folder.musicBeginIndex = index;
                for (int i = 1; i < folderSongs.length; i++) {
                    BluzManagerData.PListEntry entry = new BluzManagerData.PListEntry();
                    entry.index = index;
                    entry.mimeType = "audio/mpeg";
                    entry.name = folderSongs[i] + ".mp3";
                    entry.title = folderSongs[i];
                    entry.album = folderSongs[0];
                    songs.add(entry);
                    durations.add((120 + 30 * (index % 4)) * 1000);
                    index++;
                }
                folder.musicEndIndex = index - 1;
                folders.add(folder);
            }
        }

        int positionOf(int index) {
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).index == index) {
                    return i;
                }
            }
            return -1;
        }

        BluzManagerData.MusicEntry entry() {
            BluzManagerData.PListEntry song = songs.get(position);
            BluzManagerData.MusicEntry entry = new BluzManagerData.MusicEntry();
            entry.index = song.index;
            entry.mimeType = song.mimeType;
            entry.name = song.name;
            entry.title = song.title;
            entry.artist = song.artist;
            entry.album = song.album;
            entry.genre = song.genre;
            return entry;
        }
    }
}
