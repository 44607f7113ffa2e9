/*
 * Receives what RemoteMusicPresenterImp pushes in order: showLoading, then updateLoadingMusic and
 * updateLoadingFolders while pages arrive, then showPList, showRemoteMusicFolders and hideLoading.
 * After that come the current entry, duration, progress, playing folder, loop mode and play state
 * as the device reports them.
 */
package com.dorlevel.idujing.control.base;

import com.actions.ibluz.manager.BluzManagerData;

import java.util.List;

/**
 * 读经机音乐的界面，由RemoteMusicPresenter通知
 */
public interface RemoteMusicVista extends Vista {

    void showLoading();

    /**
     * current is the count read so far and max the total being read; the folder variant works the
     * same way.
     */
    void updateLoadingMusic(int current, int max);

    void updateLoadingFolders(int current, int max);

    void hideLoading();

    /**
     * The position comes from the music manager's getCurrentPosition.
     */
    void showCurrentMusicProgress(int position);

    void showCurrentMusicEntryInfo(BluzManagerData.MusicEntry entry);

    void showCurrentMusicDuration(int duration);

    /**
     * folder和folderStr都是读经机上的文件夹名，fileIndex是歌曲的PList序号
     */
    void showPlayingFolder(int folderIndex, int fileIndex, String folder, String folderStr);

    void showLyric(BluzManagerData.MusicEntry lrcEntry);

    void updateLyric(int position);

    void updateLoopChanged(int loopMode);

    /**
     * state 1为播放
     */
    void updateStateChanged(int state);

    void showPList(List<BluzManagerData.PListEntry> entries);

    void showRemoteMusicFolders(List<BluzManagerData.RemoteMusicFolder> musicFolderEntries);
}
