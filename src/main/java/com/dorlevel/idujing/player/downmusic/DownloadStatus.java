/*
 * Integer status codes stored on download records. Down only compares against
 * DOWNLOAD_STATUS_COMPLETED (5) and treats every other code as not finished.
 */
package com.dorlevel.idujing.player.downmusic;

public class DownloadStatus {
	public static final int DOWNLOAD_STATUS_INIT = -1; //初始化
	
	public static final int DOWNLOAD_STATUS_PREPARE = 0; //准备下载
	
	public static final int DOWNLOAD_STATUS_START = 1; //开始下载
	
	public static final int DOWNLOAD_STATUS_DOWNLOADING = 2; //下载中
	
	public static final int DOWNLOAD_STATUS_CANCEL = 3; //取消下载
	
	public static final int DOWNLOAD_STATUS_ERROR = 4; //下载错误
	
	public static final int DOWNLOAD_STATUS_COMPLETED = 5; //下载完成 
	
	public static final int DOWNLOAD_STATUS_PAUSE = 6; //暂停下载
}
