/*
 * Callback contract that a DownloadTask notifies as it moves through preparing, starting,
 * downloading, pausing, cancelling, failing and completing. Each method receives the task itself,
 * and onError also receives one of the two negative error codes declared here.
 */
package com.dorlevel.idujing.player.downmusic;

/**
 * 描述:
 * 	下载监听器  下载 任务的不同状态回调
 */
public interface DownloadTaskListener {
	public final static int DOWNLOAD_ERROR_FILE_NOT_FOUND = -1;//下载错误 找不到响应资源
	public final static int DOWNLOAD_ERROR_IO_ERROR = -2;//下载错误 输入、输出错误
	public void onPrepare(DownloadTask asyncDownloadTask);
	public void onStart(DownloadTask asyncDownloadTask);
	public void onDownloading(DownloadTask asyncDownloadTask);
	public void onPause(DownloadTask asyncDownloadTask);
	public void onCancel(DownloadTask asyncDownloadTask);
	public void onError(DownloadTask asyncDownloadTask, int errorCode);
	public void onCompleted(DownloadTask asyncDownloadTask);
	
}
