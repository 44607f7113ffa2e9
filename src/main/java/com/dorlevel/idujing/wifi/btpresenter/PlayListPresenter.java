/*
 * Shows the categories, then the chapters, of the book named by the "type" extra, filling both
 * lists from broadcasts as they arrive. doOnResume clears the categories and broadcasts a category
 * query; each EXTRA_SELECT_CATEGORY broadcast appends one row. Clicking a category switches to
 * chapter mode, clears the chapters and queries them; each EXTRA_SELECT_CHAPTER broadcast appends
 * one row. Clicking a chapter sends a select-music frame, and back either returns to categories or
 * finishes the activity.
 */
package com.dorlevel.idujing.wifi.btpresenter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.wifi.activity.PlayListActivity;
import com.dorlevel.idujing.wifi.adapter.PlaylistAdapter;
import com.dorlevel.idujing.wifi.bluetoothconn.BtCmd;
import com.dorlevel.idujing.wifi.pojo.ColumnItemInfo;
import com.dorlevel.idujing.wifi.pojo.EventCatalogueItems;
import com.dorlevel.idujing.wifi.pojo.EventChapterItems;

import java.util.ArrayList;

public class PlayListPresenter {
	/**
	 * Action names for incoming category and chapter rows, used as receiver filters.
	 */
	public static String EXTRA_SELECT_CATEGORY = "select_category";
	public static String EXTRA_SELECT_CHAPTER = "select_chapter";
	private PlayListReceiver mReceiver;
	/**
	 * Each list is appended in the same receiver branch as its adapter list (columnList,
	 * chapterItems), so a click position indexes both.
	 */
	ArrayList<ColumnItemInfo> categoryList = new ArrayList<ColumnItemInfo>();
	ArrayList<ColumnItemInfo> chapterList = new ArrayList<ColumnItemInfo>();
	private String curBook ="";
	private String curCategory = "";
	/**
	 * 0 shows categories, 1 shows chapters; doOnItemClick and doBackClick switch it.
	 */
	private int queryType = 0;
	private PlaylistAdapter adapter = null;
	private PlayListActivity act;
	
	public PlayListPresenter(PlayListActivity act){
		this.act = act;
		
		init();
	}
	
	private void init(){
		// Register for broadcasts when a category is received
		mReceiver = new PlayListReceiver();
		IntentFilter filter = new IntentFilter(EXTRA_SELECT_CATEGORY);
		this.act.registerReceiver(mReceiver, filter);
					
		// Register for broadcasts when a chapter is received
		IntentFilter chapterFilter = new IntentFilter(EXTRA_SELECT_CHAPTER);
		this.act.registerReceiver(mReceiver, chapterFilter);
		
		Intent intent = this.act.getIntent();
		// Set by GuoxueMainPresenter.doOnItemClick; null when the extra is absent.
		curBook = intent.getStringExtra("type");
		this.act.tvTitle.setText(curBook);
		
		adapter = new PlaylistAdapter(this.act);
		this.act.lvColumn.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	// The BroadcastReceiver that collects received categories and chapters
		public class PlayListReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent !=null)
				{
					String action = intent.getAction();
					if (EXTRA_SELECT_CATEGORY.equals(action)) {
						// A missing INDEX reads as 0.
						int index = intent.getIntExtra("INDEX", 0);
						String name = intent.getStringExtra("NAME");
						CommonTools.log("目录索引："+index+"目录名称："+name);
						ColumnItemInfo item = new ColumnItemInfo();
						item.title = name;
						item.id = index;
						categoryList.add(item);
						EventCatalogueItems row = new EventCatalogueItems();
						row.setTmpCatalogueName(name);
						row.setTmpCurrentIndex(index);
						adapter.columnList.add(row);
						adapter.notifyDataSetChanged();
					}else if (EXTRA_SELECT_CHAPTER.equals(action)) {
						int index = intent.getIntExtra("INDEX", 0);
						String name = intent.getStringExtra("NAME");
						CommonTools.log("篇章索引："+index+"篇章名称："+name);
						ColumnItemInfo item = new ColumnItemInfo();
						item.title = name;
						item.id = index;
						chapterList.add(item);
						EventChapterItems row = new EventChapterItems();
						row.settChName(name);
						row.settCIndex(index);
						adapter.chapterItems.add(row);
						adapter.notifyDataSetChanged();
					}
					else{
						CommonTools.log("another action: " + action);
					}
				}
			}
		}
		
		private void queryCategoryInfo(){
			CommonTools.log("queryCategoryInfo");
			Intent intent = new Intent("SEND_MSG_FROM_BT_ACTION");
			intent.putExtra("MESSAGE", "51");
			intent.putExtra("MODE", 1);
			// The frame carries the book name; MESSAGE holds alias 51 next to it.
			byte[] byteMessage = BtCmd.getCmdBytes(BtCmd.CmdQueryCatalogueItemsHelper.getCmdId(), BtCmd.CmdQueryCatalogueItemsHelper.getParams(curBook, 0, (byte) 2));
			if (byteMessage!=null)
				intent.putExtra("BYTE_MESSAGE", byteMessage);
			this.act.sendBroadcast(intent);
		}
		
		private void queryChapterInfo(){
			Intent intent = new Intent("SEND_MSG_FROM_BT_ACTION");
			intent.putExtra("MESSAGE", "52");
			intent.putExtra("MODE", 1);
			byte[] byteMessage = BtCmd.getCmdBytes(BtCmd.CmdQueryChapterItemsHelper.getCmdId(), BtCmd.CmdQueryChapterItemsHelper.getParams(curBook, curCategory, 0, (byte) 20));
			if (byteMessage!=null)
				intent.putExtra("BYTE_MESSAGE", byteMessage);
			this.act.sendBroadcast(intent);
		}
		
		public void doBackClick(){
			// Going back from chapters keeps the category rows, so no new query is needed.
			if(queryType == 0){
				this.act.finish();
			}
			else{
				queryType = 0;
				adapter.isChapter = false;
				adapter.notifyDataSetChanged();
			}
		}
		
		@SuppressLint("DefaultLocale") public void doOnItemClick(int position){
			adapter.notifyDataSetInvalidated();
			if(queryType == 0){
				queryType = 1;
				chapterList.clear();
				adapter.chapterItems.clear();
				adapter.isChapter = true;
				// Relies on categoryList mirroring the adapter rows in order.
				curCategory=categoryList.get(position).title;
				queryChapterInfo();
				adapter.notifyDataSetChanged();
			}else{
				CommonTools.log("准备播放："+chapterList.get(position).title);
				
				String message = "60";
				
				// Lowercasing and trimming leave "60" unchanged.
				message = message.toLowerCase().trim();
				
				Intent intent = new Intent("SEND_MSG_FROM_BT_ACTION");
				intent.putExtra("MESSAGE", message);
				intent.putExtra("MODE", 1);
				
				// Selects the track by book, category and the clicked chapter's title.
				byte[] byteMessage = BtCmd.getCmdBytes(BtCmd.CmdSelectMusicHelper.getCmdId(), BtCmd.CmdSelectMusicHelper.getParams(curBook, curCategory, chapterList.get(position).title));
				if (byteMessage!=null)
					intent.putExtra("BYTE_MESSAGE", byteMessage);
				
				this.act.sendBroadcast(intent);

			}
		}
		
		public void doOnDestroy() {
			// Unregister broadcast listeners
			CommonTools.unRegisterBroadcastReceiver(this.act, this.mReceiver);
		}
		
		public void doOnResume() {
			CommonTools.log("doOnResume---queryCategoryInfo");
			// Clearing before each query keeps rows from piling up when the screen resumes again.
			categoryList.clear();
			adapter.columnList.clear();
			adapter.notifyDataSetChanged();
			queryCategoryInfo();
		}
}
