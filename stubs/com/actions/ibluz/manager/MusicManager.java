// Stand-in for the Bluetooth reader's SDK (com.actions.ibluz; no registry serves it): not the maker's code.
// The music manager of one medium of the stand-in reader; it acts only while that medium is the reader's mode.
package com.actions.ibluz.manager;

import java.util.ArrayList;
import java.util.List;

class MusicManager implements IMusicManager {

    final StandInReader.Medium medium;
    private final StandInReader mReader;
    BluzManagerData.OnMusicUIChangedListener uiListener;
    BluzManagerData.OnMusicEntryChangedListener entryListener;

    MusicManager(StandInReader reader, StandInReader.Medium medium) {
        mReader = reader;
        this.medium = medium;
    }

    @Override
    public void setOnMusicUIChangedListener(BluzManagerData.OnMusicUIChangedListener listener) {
        uiListener = listener;
        if (listener != null) {
            mReader.reportMusicUI(this);
        }
    }

    @Override
    public void setOnMusicEntryChangedListener(BluzManagerData.OnMusicEntryChangedListener listener) {
        entryListener = listener;
        if (listener != null) {
            mReader.reportEntry(this);
        }
    }

    @Override
    public String getContentId() {
        return medium.contentId;
    }

    @Override
    public int getPListSize() {
        return medium.songs.size();
    }

    @Override
    public void getPList(int start, int count, final BluzManagerData.OnPListEntryReadyListener listener) {
        final List<BluzManagerData.PListEntry> list = new ArrayList<>(page(medium.songs, start, count));
        mReader.handler.post(() -> listener.onReady(list));
    }

    @Override
    public int getRemoteMusicFolderSize() {
        return medium.folders.size();
    }

    @Override
    public void getRemoteMusicFolders(int start, int count, final BluzManagerData.OnRemoteMusicFoldersReadyListener listener) {
        final List<BluzManagerData.RemoteMusicFolder> list = new ArrayList<>(page(medium.folders, start, count));
        mReader.handler.post(() -> listener.onReady(list));
    }

    @Override
    public void select(int index) {
        mReader.select(medium, index);
    }

    @Override
    public void play() {
        mReader.play(medium);
    }

    @Override
    public void pause() {
        mReader.pause(medium);
    }

    @Override
    public void next() {
        mReader.skip(medium, 1);
    }

    @Override
    public void previous() {
        mReader.skip(medium, -1);
    }

    @Override
    public void setLoopMode(int loopMode) {
        mReader.setLoopMode(loopMode);
    }

    @Override
    public int getDuration() {
        return mReader.getDuration(medium);
    }

    @Override
    public int getCurrentPosition() {
        return mReader.getCurrentPosition(medium);
    }

    private static <T> List<T> page(List<T> list, int start, int count) {
        int from = Math.max(0, Math.min(start, list.size()));
        int to = Math.max(from, Math.min(start + count, list.size()));
        return list.subList(from, to);
    }
}
