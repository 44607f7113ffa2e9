/*
 * Downloads one file on the service's worker thread, resuming with an HTTP Range request from the
 * recorded completed size. downloadStatus is the hand-off between threads: pause and cancel set it
 * under the task lock, and the read loop checks it before every read. Whichever side owns the task
 * at that moment, the caller while it is queued or run while it downloads, saves the record and
 * sends the single listener callback.
 */
package com.dorlevel.idujing.player.downmusic;

import android.content.Context;

import com.dorlevel.idujing.control.util.AesUtils;
import com.dorlevel.idujing.net.HttpUrlConnectionLoader;
import com.dorlevel.idujing.player.provider.DownFileStore;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.Constant;
import com.dorlevel.idujing.util.LocalData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一个下载任务：把url下载到saveDirPath+fileName，可暂停（下次从已下载的位置继续）和取消。
 * 文件开头的Constant.ENCRYPT字节按4096字节一段加密写入，PlayService.getPath播放前按同样的分段解密。
 * 状态保存在DownFileStore中，变化通过DownloadTaskListener通知。
 */
public class DownloadTask implements Runnable {
    private static final int BLOCK = 4096;
    private static final int TIMEOUT = 20000;
    /**
     * 两次进度通知的最小间隔
     */
    private static final long NOTIFY_INTERVAL = 500;

    private DownloadDbEntity dbEntity;
    private DownFileStore downFileStore;
    private DownloadTaskListener listener;
    /**
     * Written by pause and cancel on other threads and read by the download loop without the lock,
     * hence volatile.
     */
    private volatile int downloadStatus;
    /**
     * True only while run owns the download; it tells pause and cancel whether to report for
     * themselves or leave that to run. Guarded by the task lock.
     */
    private boolean running = false;

    public DownloadTask(Context context, DownloadDbEntity dbEntity, DownloadTaskListener listener) {
        this.dbEntity = dbEntity;
        this.listener = listener;
        this.downFileStore = DownFileStore.getInstance(context);
        downloadStatus = DownloadStatus.DOWNLOAD_STATUS_PREPARE;
        // The record is saved as PREPARE as soon as the task is built, so the store counts it as
        // unfinished while it waits.
        save();
        listener.onPrepare(this);
    }

    public String getId() {
        return dbEntity.getDownloadId();
    }

    public DownloadDbEntity getDbEntity() {
        return dbEntity;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * 暂停；正在下载时由下载线程在下一次读取后停下并通知
     */
    public void pause() {
        synchronized (this) {
            // A finished or cancelled task cannot be paused, so a cancel is never turned back into
            // a pause.
            if (downloadStatus == DownloadStatus.DOWNLOAD_STATUS_CANCEL
                    || downloadStatus == DownloadStatus.DOWNLOAD_STATUS_COMPLETED) {
                return;
            }
            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_PAUSE;
            if (running) {
                return;
            }
        }
        save();
        listener.onPause(this);
    }

    /**
     * 取消：删除文件和记录
     */
    public void cancel() {
        synchronized (this) {
            if (downloadStatus == DownloadStatus.DOWNLOAD_STATUS_COMPLETED) {
                return;
            }
            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_CANCEL;
            if (running) {
                return;
            }
        }
        delete();
        listener.onCancel(this);
    }

    @Override
    public void run() {
        synchronized (this) {
            // A task paused or cancelled while it waited has already been reported.
            if (downloadStatus != DownloadStatus.DOWNLOAD_STATUS_PREPARE) {
                return;
            }
            running = true;
            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_START;
        }
        HttpURLConnection con = null;
        InputStream is = null;
        RandomAccessFile raf = null;
        try {
            File dir = new File(dbEntity.getSaveDirPath());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, dbEntity.getFileName());
            // The recorded size is used only if the file still exists; a missing file restarts the
            // download from zero.
            long completed = file.exists() ? dbEntity.getCompletedSize() : 0;
            con = (HttpURLConnection) new URL(HttpUrlConnectionLoader.toServer(dbEntity.getUrl())).openConnection();
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            if (completed > 0) {
                con.setRequestProperty("Range", "bytes=" + completed + "-");
            }
            is = con.getInputStream();
            // A server that ignores the range sends the whole file again.
            if (con.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                completed = 0;
            }
            if (con.getContentLength() > 0) {
                // The total is the resume offset plus the remaining length: 8192 bytes written and
                // 100000 sent gives 108192. An unknown length keeps the stored total.
                dbEntity.setTotalSize(completed + con.getContentLength());
            }
            raf = new RandomAccessFile(file, "rw");
            // Truncating to the offset drops bytes written after the last save, since the saved
            // size lags the file between progress saves; after a full response, the file is
            // emptied.
            raf.setLength(completed);
            raf.seek(completed);
            dbEntity.setCompletedSize(completed);
            synchronized (this) {
                // a pause or cancel while connecting stands
                if (downloadStatus == DownloadStatus.DOWNLOAD_STATUS_START) {
                    downloadStatus = DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING;
                }
            }
            save();
            listener.onStart(this);

            AesUtils aesUtils = new AesUtils();
            String key = LocalData.getStr();
            byte[] buffer = new byte[BLOCK];
            // Bytes of the encrypted head wait here until a whole block can be written, so a pause
            // always leaves the head cut at a block border.
            byte[] block = new byte[BLOCK];
            // blockPos counts head bytes held in block but not yet written; completed counts only
            // bytes on disk, so held bytes are requested again after a pause.
            int blockPos = 0;
            long lastNotify = 0;
            int len;
            // The status is checked before each read, so a pause or cancel takes effect once the
            // bytes of the current read are written.
            while (downloadStatus == DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING && (len = is.read(buffer)) != -1) {
                int off = 0;
                while (off < len) {
                    if (completed < Constant.ENCRYPT) {
                        // For example, with 4000 bytes held and 1000 read, 96 complete the block,
                        // which is encrypted and written; the other 904 begin the next block, or
                        // are written plain once completed reaches Constant.ENCRYPT.
                        int n = Math.min(len - off, BLOCK - blockPos);
                        System.arraycopy(buffer, off, block, blockPos, n);
                        blockPos += n;
                        off += n;
                        if (blockPos == BLOCK) {
                            raf.write(aesUtils.encryptVoice(key, block, 0));
                            completed += BLOCK;
                            blockPos = 0;
                        }
                    } else {
                        raf.write(buffer, off, len - off);
                        completed += len - off;
                        off = len;
                    }
                }
                dbEntity.setCompletedSize(completed);
                // Progress is saved and reported at most every 500 ms; lastNotify starts at 0, so
                // the first read always reports.
                if (System.currentTimeMillis() - lastNotify > NOTIFY_INTERVAL) {
                    lastNotify = System.currentTimeMillis();
                    save();
                    listener.onDownloading(this);
                }
            }
            synchronized (this) {
                running = false;
                if (downloadStatus == DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING) {
                    // Still DOWNLOADING here means the stream ended: the held tail is encrypted
                    // with blockPos passed where full blocks pass 0, and the total becomes the
                    // bytes written.
                    if (blockPos > 0) {
                        raf.write(aesUtils.encryptVoice(key, block, blockPos));
                        completed += blockPos;
                    }
                    dbEntity.setCompletedSize(completed);
                    dbEntity.setTotalSize(completed);
                    downloadStatus = DownloadStatus.DOWNLOAD_STATUS_COMPLETED;
                }
            }
            raf.close();
            // Cleared so the finally block does not close it a second time.
            raf = null;
            switch (downloadStatus) {
                case DownloadStatus.DOWNLOAD_STATUS_COMPLETED:
                    save();
                    listener.onDownloading(this);
                    listener.onCompleted(this);
                    break;
                case DownloadStatus.DOWNLOAD_STATUS_PAUSE:
                    save();
                    listener.onPause(this);
                    break;
                case DownloadStatus.DOWNLOAD_STATUS_CANCEL:
                    delete();
                    listener.onCancel(this);
                    break;
            }
        } catch (FileNotFoundException e) {
            // Besides a bad local path, HttpURLConnection throws FileNotFoundException for an HTTP
            // 404 response.
            CommonTools.log("DownloadTask", e);
            error(DownloadTaskListener.DOWNLOAD_ERROR_FILE_NOT_FOUND);
        } catch (Exception e) {
            CommonTools.log("DownloadTask", e);
            error(DownloadTaskListener.DOWNLOAD_ERROR_IO_ERROR);
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private void error(int errorCode) {
        synchronized (this) {
            running = false;
            // A cancel requested during a failed download still wins: the file and record are
            // deleted, and onCancel is sent instead of an error.
            if (downloadStatus == DownloadStatus.DOWNLOAD_STATUS_CANCEL) {
                delete();
                listener.onCancel(this);
                return;
            }
            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_ERROR;
        }
        save();
        listener.onError(this, errorCode);
    }

    private void save() {
        // Copies the task's status into the entity before writing, so the stored row carries the
        // current status.
        dbEntity.setDownloadStatus(downloadStatus);
        downFileStore.insert(dbEntity);
    }

    private void delete() {
        Down.delDownFile(dbEntity);
        downFileStore.deleteTask(dbEntity.getDownloadId(), dbEntity.getSongId());
    }
}
