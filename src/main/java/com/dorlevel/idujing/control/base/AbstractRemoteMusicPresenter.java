/*
 * Sets the contract a presenter of the device's music offers to its RemoteMusicVista views. It
 * covers the song and folder lists, the current entry, track selection, transport controls and
 * loop mode. RemoteMusicPresenterImp fills the lists by reading the device page by page or from
 * the PreferencesHelper cache.
 */
package com.dorlevel.idujing.control.base;

import com.actions.ibluz.manager.BluzManagerData;

import java.util.List;

/**
 * 读经机音乐的控制器
 */
public abstract class AbstractRemoteMusicPresenter extends AbstractPresenter<RemoteMusicVista> {

    public abstract List<BluzManagerData.RemoteMusicFolder> getAllFolders();

    public abstract List<BluzManagerData.PListEntry> getAllSong();

    /**
     * folderStr中以",名字,"出现的每个文件夹和它的歌曲，List<FolderChapterInfo>的json
     */
    public abstract String getAllFoldersAndSongs(String folderStr);

    /**
     * 重新通知当前播放的歌曲和文件夹
     */
    public abstract BluzManagerData.MusicEntry getCurrentEntry();

    /**
     * RemoteMusicPresenterImp selects by entry.index alone.
     */
    public abstract void selectMusic(BluzManagerData.MusicEntry entry, int position);

    /**
     * RemoteMusicPresenterImp returns the songs whose index lies in the folder's
     * musicBeginIndex..musicEndIndex range, both ends included.
     */
    public abstract List<BluzManagerData.PListEntry> selectFolderForUsb(BluzManagerData.RemoteMusicFolder folder);

    public abstract boolean isPlaying();

    public abstract int getLoopMode();

    public abstract void play();

    public abstract void pause();

    public abstract void next();

    public abstract void previous();

    public abstract void setLoopMode(int loopMode);
}
