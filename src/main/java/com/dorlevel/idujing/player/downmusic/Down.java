/*
 * Sends download commands to a background service in the app's own package and reads stored
 * download records to answer questions about local files. Adding, pausing, resuming and cancelling
 * tasks are each a startService call with an action string plus extras, and exceptions from that
 * call are dropped. Path and state queries read the record for a song id from DownFileStore, check
 * it for a completed status and check that the file is on disk. All methods are static and no
 * state is kept between calls.
 */
package com.dorlevel.idujing.player.downmusic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorlevel.idujing.player.pojo.DownFileInfo;
import com.dorlevel.idujing.player.provider.DownFileStore;
import com.dorlevel.idujing.util.Constant;
import com.dorlevel.idujing.util.LocalData;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 下载工具类
 */
public class Down {


    /**
     * Coarse states returned by getMusicDownState. The values do not follow progress order:
     * completed is 1 and in progress is 2.
     */
    public static final int DOWN_NULL = 0; //未下载过
    public static final int DOWN_ING = 2; //正在下载
    public static final int DOWN_COMPLETED = 1; //已下载

    /**
     * 开始下载音频文件
     *
     * @param context
     * @param downInfo
     */
    public static void downMusic(Context context, DownFileInfo downInfo) {
        // The action is given both to the constructor and to setAction. setPackage below limits
        // delivery to this app, which startService needs for a service intent on newer Android
        // versions.
        Intent intent = new Intent("com.dorlevel.idujing.downtaskadd");
        intent.setAction("com.dorlevel.idujing.downtaskadd");

        Bundle bundle = new Bundle();
        // The task info travels under the key "data" as a Serializable, so DownFileInfo must
        // implement Serializable.
        bundle.putSerializable("data", downInfo);

        intent.putExtras(bundle);
        intent.setPackage("com.dorlevel.idujing");
        // Any exception from startService is swallowed, so the caller gets no sign that the
        // request was not delivered.
        try {
            context.startService(intent);
        } catch (Exception e) {
        }

    }
    
    /**
     * 开始批量下载音频
     * @param context
     * @param downInfos
     */
    public static void downAllMusic(Context context,List<DownFileInfo> downInfos){
    	Intent intent = new Intent("com.dorlevel.idujing.multidowntaskadd");
        intent.setAction("com.dorlevel.idujing.multidowntaskadd");

        Bundle bundle = new Bundle();
        // The cast only works if the list's runtime type is serializable, such as ArrayList.
        // Otherwise a ClassCastException is thrown before anything is sent.
        bundle.putSerializable("data", (Serializable) downInfos);

        intent.putExtras(bundle);
        intent.setPackage("com.dorlevel.idujing");
        try {
            context.startService(intent);
        } catch (Exception e) {
        }
    }
    
    /**
     * 获得本地已下载音频绝对路径
     *
     * @param context
     * @param songId
     * @return 如果不存在 则返回空字符串
     */
    public static String getDownPath(Context context, String songId){
    	// Ignores the online/offline match on yinzhiType.
    	return getDownPath(context, songId, false);
    }

    /**
     * 获得本地已下载音频绝对路径
     *
     * @param context
     * @param songId
     * @param isYinZhi 是否判断在线和离线
     * @return 如果不存在 则返回空字符串
     */
    public static String getDownPath(Context context, String songId, boolean isYinZhi) {
        String path = "";
        DownFileStore downFileStore = DownFileStore.getInstance(context);
        DownloadDbEntity entity = downFileStore.getDownloadDBEntity(songId);
        if (entity == null) {
        	//不存在
        	return "";
        }
        // When isYinZhi is true, the record must match the current connectivity: online needs
        // yinzhiType 1 and offline needs 0. For example, a record with yinzhiType 0 counts as
        // absent while online.
        if(isYinZhi){
	        if(entity.yinzhiType != (LocalData.isOnline()?1:0)){
	        	return "";
	        }
        }
        if (entity.getDownloadStatus() == DownloadStatus.DOWNLOAD_STATUS_COMPLETED) {
            // Directory and file name are joined with no separator, so the stored directory must
            // already end with one.
            path = entity.getSaveDirPath() + entity.getFileName();
            File file = new File(path);
            // A record marked completed whose file was deleted from disk still yields "".
            if(!file.exists()){
            	path = "";
            }
        }else{
        	//还没下载完
        	return "";
        }
        return path;
    }
    
    /**
     * 获得歌词路径
     * @param context
     * @param songId
     * @return
     */
    public static String getCacheLrcPath(Context context, String songId) {
    	// Cached lyrics are named by song id with a ".lrc" suffix. A missing file yields "" rather
    	// than a path.
    	String path = Constant.CACHE_LRC + songId + ".lrc";
    	File lrcFile = new File(path);
    	if(!lrcFile.exists()){
    		path = "";
    	}
    	return path;
    }
    public static File getDownControlLrcPath(String songsName){
    	// Unlike getCacheLrcPath, this does no existence check and is keyed by song name, so the
    	// returned File may not exist.
    	String path = Constant.LOCAL_DOWN_URL_CONTROL_LRC + songsName + ".lrc";
    	return new File(path);
    }
    //删除所有正在下载的任务
    public static void delAllDowningMusic(Context context) {
    	Intent intent = new Intent("com.dorlevel.idujing.caclealltask");
    	intent.setAction("com.dorlevel.idujing.caclealltask");
        intent.setPackage("com.dorlevel.idujing");
        try {
            context.startService(intent);
        } catch (Exception e) {
        }
    
    }
    //开始或暂停所有
    public static void downMusic(Context context, boolean isStart) {
    	Intent intent;
    	// isStart picks the start-all or pause-all action. Neither action carries extras.
    	if(isStart){
    		intent = new Intent("com.dorlevel.idujing.startalltask");
    		intent.setAction("com.dorlevel.idujing.startalltask");
    	}else{
    		intent = new Intent("com.dorlevel.idujing.pausealltask");
    		intent.setAction("com.dorlevel.idujing.pausealltask");
    	}
        intent.setPackage("com.dorlevel.idujing");
        try {
            context.startService(intent);
        } catch (Exception e) {
        }

    }
    
    //继续或暂停单个任务
    public static void DownMusic(Context context, boolean isStart, String downloadid){
    	Intent intent;
    	if(isStart){
    		intent = new Intent("com.dorlevel.idujing.resumestarttask");
    		intent.setAction("com.dorlevel.idujing.resumestarttask");
    	}else{
    		intent = new Intent("com.dorlevel.idujing.pausetask");
    		intent.setAction("com.dorlevel.idujing.pausetask");
    	}
    	// The single task is identified only by this downloadid extra, for both resume and pause.
    	intent.putExtra("downloadid", downloadid);
        intent.setPackage("com.dorlevel.idujing");
        try {
            context.startService(intent);
        } catch (Exception e) {
        }

    }

    public static void delDowningMusic(Context context, String downloadId, String songId) {
        Intent intent = new Intent("com.dorlevel.idujing.cacletask");
        intent.setAction("com.dorlevel.idujing.cacletask");
        // Both ids go to the service, so it can find the running task and the song it belongs to.
        intent.putExtra("downloadid", downloadId);
        intent.putExtra("songid", songId);
        intent.setPackage("com.dorlevel.idujing");
        try {
        	context.startService(intent);
        } catch (Exception e) {
        }
    }

    public static void delDownFile(DownloadDbEntity downloadDbEntity) {
        // Only the file is deleted; the stored record is left as it is. The result of delete() is
        // ignored, so a missing file fails silently.
        File file = new File(downloadDbEntity.getSaveDirPath() + downloadDbEntity.getFileName());
        file.delete();
    }

    public static int getMusicDownState(Context context,String songId) {
        DownFileStore downFileStore = DownFileStore.getInstance(context);
        DownloadDbEntity entity = downFileStore.getDownloadDBEntity(songId);
        // No stored record means the song was never downloaded.
        if (entity == null) {
        	//不存在
        	return Down.DOWN_NULL;
        }else{
        	// Every status other than completed counts as in progress. This includes prepare,
        	// paused, error and cancel; for example, status 4 (error) returns DOWN_ING (2).
        	if(entity.getDownloadStatus() == DownloadStatus.DOWNLOAD_STATUS_COMPLETED){
        		return Down.DOWN_COMPLETED;
        	}else{
        		return Down.DOWN_ING;
        	}
        }
    }

    /**
     * isCompleted 为 true 时返回已下载完成的任务，否则返回正在下载的任务
     */
    public static Map<String, DownloadDbEntity> getMusicDownedList(Context context, boolean isCompleted) {
        DownFileStore downFileStore = DownFileStore.getInstance(context);
        // Chooses between the store's finished and unfinished task queries.
        return isCompleted ? downFileStore.getDownLoadedListAllDowned() : downFileStore.getDownLoadedListAllDowning();
    }

    /**
     * delete All Finished Download
     */
    public static void delMusicDownedList(Context context) {
        DownFileStore downFileStore = DownFileStore.getInstance(context);
        downFileStore.deleteDownedTasks();
    }


    public static void delMusicDowned(Context context, String downloadId, String songId) {
        DownFileStore downFileStore = DownFileStore.getInstance(context);
        downFileStore.deleteTask(downloadId, songId);
    }


}
