// Stand-in for the Bluetooth reader's SDK (com.actions.ibluz; no registry serves it): not the maker's code.
// The reader's music player on its current medium (TF card or USB): its play list (PList) and folders, read
// page by page, and play, pause, next, previous, select and loop mode. Answers come on the main thread.
package com.actions.ibluz.manager;

public interface IMusicManager {

    /** Reports the current loop mode and play state at once, then every change. */
    void setOnMusicUIChangedListener(BluzManagerData.OnMusicUIChangedListener listener);

    /** Reports the current song at once (when there is one), then every change. */
    void setOnMusicEntryChangedListener(BluzManagerData.OnMusicEntryChangedListener listener);

    /** Names the medium and its songs: another medium, or changed songs, give another id. */
    String getContentId();

    int getPListSize();

    /** count entries from position start (0-based) of the PList. */
    void getPList(int start, int count, BluzManagerData.OnPListEntryReadyListener listener);

    int getRemoteMusicFolderSize();

    /** count folders from position start (0-based). */
    void getRemoteMusicFolders(int start, int count, BluzManagerData.OnRemoteMusicFoldersReadyListener listener);

    /** Plays the PList entry with this index. */
    void select(int index);

    void play();

    void pause();

    void next();

    void previous();

    void setLoopMode(int loopMode);

    /** Of the current song, in ms. */
    int getDuration();

    /** In the current song, in ms. */
    int getCurrentPosition();
}
