/*
 * Mutable record of one download, stored as a single row by DownFileStore; DownloadTask keeps it
 * current while downloading, and DownloadService reads it to decide whether to start, resume,
 * pause or cancel.
 */
package com.dorlevel.idujing.player.downmusic;

/**
 * 一条下载任务的记录（保存在DownFileStore中）
 */
public class DownloadDbEntity {
    /**
     * Primary key of the stored row, so saving an entity with the same id replaces the earlier
     * row.
     */
    private String downloadId;
    private long totalSize;
    /**
     * Count of bytes already written to the file; DownloadTask resumes from this offset and
     * truncates the file to it.
     */
    private long completedSize;
    private String url;
    private String saveDirPath; // 以"/"结尾
    private String fileName;
    private String songId;
    /**
     * New entities start as INIT; DownloadTask overwrites this with its own status on every save.
     */
    private int downloadStatus = DownloadStatus.DOWNLOAD_STATUS_INIT;
    public int yinzhiType; // 1 无损, 0 标准

    public DownloadDbEntity() {
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSaveDirPath() {
        return saveDirPath;
    }

    public void setSaveDirPath(String saveDirPath) {
        this.saveDirPath = saveDirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
