package com.dorlevel.idujing.player.recent;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dorlevel.idujing.player.downmusic.Down;
import com.dorlevel.idujing.player.downmusic.DownloadDbEntity;
import com.dorlevel.idujing.player.provider.PlaylistStore;
import com.dorlevel.idujing.player.provider.RecentStore;
import com.dorlevel.idujing.player.provider.SongStore;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.Constant;
import com.dorlevel.idujing.util.LocalData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SongLoader{
	private static String folder_path = Constant.LOCAL_DOWN_URL;
	
	/**
	 * @param context
	 *            The {@link Context} to use
	 * @return The recently played list.
	 */
	public static ArrayList<DocumentInfo> getRecentList(Context context) {
		// Newest first; only song ids are selected, and SongStore resolves them to full records.
		Cursor cursor = RecentStore.getInstance(context).queryRecentIds(null);
		StringBuilder ids = new StringBuilder();
		while (cursor != null && cursor.moveToNext()) {
			ids.append(",").append(cursor.getString(0));
		}
		if (cursor != null) {
			cursor.close();
		}
		return inOrder(SongStore.getInstance(context).getMusics(ids.toString()), ids.toString());
	}

	public static int getRecentCount(Context context) {
		return RecentStore.getInstance(context).getCount();
	}

	/**
	 * Adds the song to the recently played list.
	 * 
	 * @param context
	 *            The {@link Context} to use.
	 * @param docInfo
	 */
	public static void addRecentList(Context context, DocumentInfo docInfo) {
		if (docInfo != null) {
			// A null docInfo is ignored and nothing is recorded.
			RecentStore.getInstance(context).addSongId(docInfo.id);
		}
	}
	/**
	 * 移除这条记录
	 * @param context
	 * @param songid
	 */
	public static void removeRecentList(Context context, String songid) {
		RecentStore.getInstance(context).removeItem(songid);
	}
	
	/**
	 * 获取收藏的列表
	 * @param context
	 * @return
	 */
	public static ArrayList<DocumentInfo> getPlayList(Context context){
		String ids = PlaylistStore.getInstance(context).getMusicIds();
		return inOrder(SongStore.getInstance(context).getMusics(ids), ids);
	}
	
	public static String getPlayListOnlyIds(Context context){
		return PlaylistStore.getInstance(context).getMusicIds();
	}
	
	/**
	 * Ids from the recent history, not from the playlist.
	 */
	public static String getRecentIds(Context context){
		return RecentStore.getInstance(context).getRecentIds();
	}
	
	public static ArrayList<DocumentInfo> getPlayListByService(Context context){
		String ids = PlaylistStore.getInstance(context).getMusicIds();
		return inOrder(SongStore.getInstanceByService(context).getMusics(ids), ids);
	}

	/**
	 * SongStore returns rows in no particular order; this puts them in the order of the comma
	 * list ids.
	 */
	private static ArrayList<DocumentInfo> inOrder(ArrayList<DocumentInfo> list, String ids) {
		Map<String, DocumentInfo> map = new HashMap<String, DocumentInfo>();
		for (DocumentInfo info : list) {
			map.put(info.id, info);
		}
		ArrayList<DocumentInfo> sorted = new ArrayList<DocumentInfo>();
		for (String id : ids.split(",")) {
			if (map.containsKey(id)) {
				sorted.add(map.get(id));
			}
		}
		return sorted;
	}
	/**
	 * 获取当前歌曲的歌词
	 * @param context
	 * @param songid
	 * @return
	 */
	public static String getLrcPath(Context context, String songid){
		// A single song id is passed as the id list; the first match wins, and an empty string is
		// returned when none is found.
		ArrayList<DocumentInfo> list = SongStore.getInstance(context).getMusics(songid);
		return list.size() > 0 ? list.get(0).audio_lrc : "";
	}

	/**
	 * 添加一条音频
	 * @param context
	 * @param docInfo
	 */
	public static void addSong(Context context, DocumentInfo docInfo) {
		List<DocumentInfo> list = new ArrayList<DocumentInfo>();
		list.add(docInfo);
		SongStore.getInstance(context).insertLists(list);
	}
	
	/**
	 * 添加一组音频
	 * @param context
	 * @param list
	 */
	public static void addSongs(Context context, List<DocumentInfo> list) {
		SongStore.getInstance(context).insertLists(list);
	}
	
	/**
	 * 添加一组音频到收藏中
	 * @param context
	 * @param list
	 */
	public static void addPlayList(Context context, List<DocumentInfo> list) {
		// Song details are stored first, so that playlist ids can be resolved to full records by
		// getPlayList.
		SongStore.getInstance(context).insertLists(list);
		PlaylistStore.getInstance(context).insertLists(list);
	}
	
	/**
	 * 删除一条收藏音频，musicId 为空时删除全部
	 * @param context
	 * @param musicId
	 */
	public static void delPlayList(Context context, String musicId) {
		// An empty or null id clears the whole playlist.
		if(TextUtils.isEmpty(musicId)){
			PlaylistStore.getInstance(context).deleteAll();
		}else{
			PlaylistStore.getInstance(context).deleteMusic(musicId);
		}
	}
	
	/**
	 * 获取该用户的下载列表
	 * @param context
	 * @param isCompleted
	 * @return
	 */
	public static Map<String,DownloadDbEntity> getDownList(Context context, boolean isCompleted) {
		// 建立文件夹信息
		File destDir = new File(folder_path);
		boolean flag = true;
		
		// If the download folder is missing and cannot be created, an empty map is returned
		// instead of the stored list.
		if(!destDir.exists()){
			// 文件夹不存在时，尝试进行创建，创建成功时flag才为true
			flag = destDir.mkdirs();
		}
		// 确认文件夹存在后，获取下载列表
		if (flag) {
			return Down.getMusicDownedList(context,isCompleted);
		} else {
			return new HashMap<String,DownloadDbEntity>();
		}
	}
	
	/**
	 * 获取该用户的下载列表
	 * @param context
	 * @return
	 */
	public static ArrayList<DocumentInfo> getDownMusicList(Context context,Map<String,DownloadDbEntity> map ) {
		StringBuffer bf = new StringBuffer();
		for(String str : map.keySet()){
			if(!TextUtils.isEmpty(str)) {bf.append(","+str);}
		}
		// Each id is prefixed with a comma, so the first one is dropped: keys {a,b} give ",a,b"
		// then "a,b". An empty map or all-empty keys give "", and so an empty list.
		String str = bf.length() > 0 ? bf.substring(1) : "";
		return SongStore.getInstance(context).getMusics(str);
	}
	/**
	 * 获取该用户的下载列表总数
	 * @param context
	 * @return
	 */
	public static int getDownListCount(Context context,boolean isCompleted) {
		int count = 0;
		// Returns 0 for a user who is not logged in or when the folder cannot be created.
		if (LocalData.isLogin()) {
			// 建立文件夹信息
			File destDir = new File(folder_path);
			boolean flag = true;
			
			if(!destDir.exists()){
				// 文件夹不存在时，尝试进行创建，创建成功时flag才为true
				flag = destDir.mkdirs();
			}
			// 确认文件夹存在后，获取下载列表
			if (flag) {
				count = Down.getMusicDownedList(context,isCompleted).size();
			}
		}
		
		return count;
	}

}
