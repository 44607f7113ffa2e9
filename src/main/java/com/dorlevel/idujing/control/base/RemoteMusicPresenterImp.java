/*
 * onStart asks BluzManager for the music manager. When the manager is ready, the song and folder
 * lists for its content id come either from PreferencesHelper or from reading the device page by
 * page: songs first, then folders, then caching both. onLoaded hands the lists to every view and
 * only then subscribes to play-state, loop and entry changes. A playing state drives a progress
 * poll on the handler. onStop cancels polling, detaches the listeners and nulls mMusicManager, and
 * every async callback checks that field before continuing.
 */
package com.dorlevel.idujing.control.base;

import android.content.Context;
import android.os.Handler;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;
import com.dorlevel.idujing.control.pojo.FolderChapterInfo;
import com.dorlevel.idujing.control.pojo.LoopMode;
import com.dorlevel.idujing.util.CommonTools;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取读经机当前模式（TF卡或U盘）的歌曲和文件夹，转发播放状态、循环模式、当前歌曲和进度
 */
public class RemoteMusicPresenterImp extends AbstractRemoteMusicPresenter {

    /**
     * Also the step of the read offset: pages are requested at 0, 20, 40 and so on.
     */
    private static final int PAGE_SIZE = 20;//每次读取的条数
    /**
     * Delay in milliseconds between progress updates while playing.
     */
    private static final int PROGRESS_TIME = 1000;

    private final BluzManager mBluzManager;
    private final PreferencesHelper mPreferencesHelper;
    /**
     * new Handler() binds to the looper of the constructing thread, so progressTask runs on that
     * thread.
     */
    private final Handler handler = new Handler();
    /**
     * Null before onStart, and again after onStop; callbacks test it to stop work that is still in
     * flight.
     */
    private IMusicManager mMusicManager;
    private List<BluzManagerData.PListEntry> mPList = new ArrayList<>();
    private List<BluzManagerData.RemoteMusicFolder> mFolders = new ArrayList<>();
    private BluzManagerData.MusicEntry mCurrentEntry;
    /**
     * Set from onStateChanged; isPlaying treats only 1 as playing.
     */
    private int mPlayState = 0;
    private int mLoopMode = LoopMode.UNKNOWN;

    public RemoteMusicPresenterImp(Context context, BluzManager bluzManager, PreferencesHelper preferencesHelper) {
        mBluzManager = bluzManager;
        mPreferencesHelper = preferencesHelper;
    }

    @Override
    public void onStart() {
        // Without a BluzManager nothing happens, not even showLoading.
        if (mBluzManager == null) {
            return;
        }
        for (RemoteMusicVista vista : getVistas()) {
            vista.showLoading();
        }
        mMusicManager = mBluzManager.getMusicManager(new BluzManagerData.OnManagerReadyListener() {
            @Override
            public void onReady() {
                // onStop may have run before the manager became ready.
                if (mMusicManager == null) {
                    return;
                }
                String contentId = mMusicManager.getContentId();
                // A cached content id skips all device reads.
                if (mPreferencesHelper.hasMusic(contentId)) {
                    mPList = mPreferencesHelper.getPList(contentId);
                    mFolders = mPreferencesHelper.getFolders(contentId);
                    onLoaded();
                } else {
                    loadPList(mMusicManager.getPListSize());
                }
            }
        });
    }

    @Override
    public void onStop() {
        handler.removeCallbacksAndMessages(null);
        if (mMusicManager != null) {
            mMusicManager.setOnMusicUIChangedListener(null);
            mMusicManager.setOnMusicEntryChangedListener(null);
            mMusicManager = null;
        }
    }

    /**
     * 分页读取歌曲，读完后读取文件夹
     */
    private void loadPList(final int size) {
        // Example with size 45: pages at offsets 0, 20 and 40 return 20, 20 and 5 entries. 45 >=
        // 45 then moves on to the folders.
        if (mPList.size() >= size) {
            loadFolders(mMusicManager.getRemoteMusicFolderSize());
            return;
        }
        // The offset is the number of songs read so far, so each page continues where the last one
        // stopped.
        mMusicManager.getPList(mPList.size(), PAGE_SIZE, new BluzManagerData.OnPListEntryReadyListener() {
            @Override
            public void onReady(List<BluzManagerData.PListEntry> entries) {
                if (mMusicManager == null) {
                    return;
                }
                mPList.addAll(entries);
                for (RemoteMusicVista vista : getVistas()) {
                    vista.updateLoadingMusic(mPList.size(), size);
                }
                // An empty page lowers the target to the count already read, so the next call ends
                // the loop instead of asking for the same offset forever.
                loadPList(entries.isEmpty() ? mPList.size() : size);
            }
        });
    }

    private void loadFolders(final int size) {
        if (mFolders.size() >= size) {
            // The cache is written only once both lists are complete, so an interrupted read
            // leaves nothing stored for this content id.
            mPreferencesHelper.saveMusic(mMusicManager.getContentId(), mPList, mFolders);
            onLoaded();
            return;
        }
        mMusicManager.getRemoteMusicFolders(mFolders.size(), PAGE_SIZE, new BluzManagerData.OnRemoteMusicFoldersReadyListener() {
            @Override
            public void onReady(List<BluzManagerData.RemoteMusicFolder> folders) {
                if (mMusicManager == null) {
                    return;
                }
                mFolders.addAll(folders);
                for (RemoteMusicVista vista : getVistas()) {
                    vista.updateLoadingFolders(mFolders.size(), size);
                }
                // An empty page ends the folder loop the same way as in loadPList.
                loadFolders(folders.isEmpty() ? mFolders.size() : size);
            }
        });
    }

    /**
     * 列表齐了才开始接收播放状态和当前歌曲，这样当前歌曲总能找到所在的文件夹
     */
    private void onLoaded() {
        // Views receive the lists before the change listeners are set below.
        for (RemoteMusicVista vista : getVistas()) {
            vista.showPList(mPList);
            vista.showRemoteMusicFolders(mFolders);
            vista.hideLoading();
        }
        mMusicManager.setOnMusicUIChangedListener(new BluzManagerData.OnMusicUIChangedListener() {
            @Override
            public void onLoopChanged(int loopMode) {
                mLoopMode = loopMode;
                for (RemoteMusicVista vista : getVistas()) {
                    vista.updateLoopChanged(loopMode);
                }
            }

            @Override
            public void onStateChanged(int state) {
                mPlayState = state;
                for (RemoteMusicVista vista : getVistas()) {
                    vista.updateStateChanged(state);
                }
                // Removing first keeps at most one progress loop queued, however often the state
                // changes.
                handler.removeCallbacks(progressTask);
                // Reads mPlayState, which was set just above, so only state 1 restarts polling.
                if (isPlaying()) {
                    handler.post(progressTask);
                }
            }
        });
        mMusicManager.setOnMusicEntryChangedListener(new BluzManagerData.OnMusicEntryChangedListener() {
            @Override
            public void onChanged(BluzManagerData.MusicEntry entry) {
                mCurrentEntry = entry;
                showEntry();
            }
        });
    }

    /**
     * Reposts itself every PROGRESS_TIME. It stops when the manager is gone, or when onStop or a
     * non-playing state removes it from the handler.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mMusicManager != null) {
                int position = mMusicManager.getCurrentPosition();
                for (RemoteMusicVista vista : getVistas()) {
                    vista.showCurrentMusicProgress(position);
                }
                handler.postDelayed(this, PROGRESS_TIME);
            }
        }
    };

    /**
     * Takes the first folder whose begin..end range contains the current index. Example: a folder
     * spanning 10..19 and index 12 give that folder's position and name. No match gives -1 and "".
     * The name is passed for both folder arguments.
     */
    private void showEntry() {
        if (mCurrentEntry == null || mMusicManager == null) {
            return;
        }
        int duration = mMusicManager.getDuration();
        int folderIndex = -1;
        String folder = "";
        for (int i = 0; i < mFolders.size(); i++) {
            BluzManagerData.RemoteMusicFolder info = mFolders.get(i);
            if (info.musicBeginIndex <= mCurrentEntry.index && mCurrentEntry.index <= info.musicEndIndex) {
                folderIndex = i;
                folder = info.name;
                break;
            }
        }
        for (RemoteMusicVista vista : getVistas()) {
            vista.showCurrentMusicEntryInfo(mCurrentEntry);
            vista.showCurrentMusicDuration(duration);
            vista.showCurrentMusicProgress(mMusicManager.getCurrentPosition());
            vista.showPlayingFolder(folderIndex, mCurrentEntry.index, folder, folder);
        }
    }

    /**
     * 通知时复制一份，界面在回调里移除自己也不影响遍历
     */
    private List<RemoteMusicVista> getVistas() {
        return new ArrayList<>(vistaList);
    }

    @Override
    public List<BluzManagerData.RemoteMusicFolder> getAllFolders() {
        // Returns the presenter's own list, not a copy.
        return mFolders;
    }

    @Override
    public List<BluzManagerData.PListEntry> getAllSong() {
        return mPList;
    }

    @Override
    public String getAllFoldersAndSongs(String folderStr) {
        // getTextIndex returning -1 means the folder name is not in folderStr. Example: with
        // ",A,B," a folder named "A" matches ",A,".
        List<FolderChapterInfo> list = new ArrayList<>();
        for (BluzManagerData.RemoteMusicFolder folder : mFolders) {
            if (CommonTools.getTextIndex(folderStr, "," + folder.name + ",") != -1) {
                FolderChapterInfo info = new FolderChapterInfo();
                info.folder = folder;
                info.list = selectFolderForUsb(folder);
                list.add(info);
            }
        }
        return new Gson().toJson(list);
    }

    @Override
    public BluzManagerData.MusicEntry getCurrentEntry() {
        showEntry();
        return mCurrentEntry;
    }

    @Override
    public void selectMusic(BluzManagerData.MusicEntry entry, int position) {
        if (mMusicManager != null) {
            mMusicManager.select(entry.index);
        }
    }

    @Override
    public List<BluzManagerData.PListEntry> selectFolderForUsb(BluzManagerData.RemoteMusicFolder folder) {
        List<BluzManagerData.PListEntry> list = new ArrayList<>();
        for (BluzManagerData.PListEntry entry : mPList) {
            // Both range ends are inclusive.
            if (folder.musicBeginIndex <= entry.index && entry.index <= folder.musicEndIndex) {
                list.add(entry);
            }
        }
        return list;
    }

    @Override
    public boolean isPlaying() {
        return mPlayState == 1;
    }

    @Override
    public int getLoopMode() {
        // LoopMode.UNKNOWN until the first onLoopChanged arrives.
        return mLoopMode;
    }

    @Override
    public void play() {
        // Each transport call does nothing before the manager is ready or after onStop.
        if (mMusicManager != null) {
            mMusicManager.play();
        }
    }

    @Override
    public void pause() {
        if (mMusicManager != null) {
            mMusicManager.pause();
        }
    }

    @Override
    public void next() {
        if (mMusicManager != null) {
            mMusicManager.next();
        }
    }

    @Override
    public void previous() {
        if (mMusicManager != null) {
            mMusicManager.previous();
        }
    }

    @Override
    public void setLoopMode(int loopMode) {
        if (mMusicManager != null) {
            mMusicManager.setLoopMode(loopMode);
        }
    }
}
