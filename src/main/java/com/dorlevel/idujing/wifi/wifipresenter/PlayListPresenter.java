/*
 * Drives a two-level catalogue screen whose data comes from the device as replies on the EventBus.
 * doOnCreate reads the level, book, catalogue, collect and list-style extras, sets the title and
 * sends a count request. onEvent takes the count reply and sends a request for that many items.
 * Tapping a level 1 row opens this screen again at level 2, while collected items and chapters
 * send a play command and return to the main activity. doOnCreate registers with the EventBus and
 * doOnDestroy unregisters.
 */
package com.dorlevel.idujing.wifi.wifipresenter;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.wifi.activity.GuoxueMainActivity;
import com.dorlevel.idujing.wifi.activity.PlayListActivity;
import com.dorlevel.idujing.wifi.adapter.PlayExListAdapter;
import com.dorlevel.idujing.wifi.adapter.PlaylistAdapter;
import com.dorlevel.idujing.wifi.bluetoothconn.BtCmd;
import com.dorlevel.idujing.wifi.pojo.EventCatalogueItems;
import com.dorlevel.idujing.wifi.pojo.EventChapterItems;
import com.dorlevel.idujing.wifi.pojo.EventNums;
import com.dorlevel.idujing.wifi.socket.CommonUtil;
import com.dorlevel.idujing.wifi.socket.ToolsCmdTurnToBytes;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class PlayListPresenter {
	private byte[] sendByte = null;
	/**
	 * The activity is both the Context and the holder of the views this class configures: tvTitle,
	 * lvColumn and exList.
	 */
	private PlayListActivity context = null;
	
	public PlayListPresenter(PlayListActivity context){
		this.context = context;
	}
	
	/**
	 * Extra keys written by doOnItemClick and read back in doOnCreate.
	 */
	public static String LEVEL = "level";
	public static String BOOKNAME = "bookName";
	public static String CATALOGUENAME = "CatalogueName";
	public static String COLLECT = "collect";
	public static String ISEXLIST = "isExList";
	
	private String bookName;
	private String catalogueName;
	private String totalNums;
	private int level = 1;
	private boolean isCollect;
	private boolean isExList=false;
	
	private PlaylistAdapter adapter;
	private PlayExListAdapter exAdapter;
	
	public void doOnCreate(){
		// Registered before the count request is sent so the reply can reach onEvent.
		EventBus.getDefault().register(this);
		adapter = new PlaylistAdapter(context);
		exAdapter = new PlayExListAdapter(context);
		context.lvColumn.setAdapter(adapter);
		context.exList.setAdapter(exAdapter);
		
		level = context.getIntent().getIntExtra(LEVEL, 1);//用LEVEL区分一级列表或二级列表
		bookName = context.getIntent().getStringExtra(BOOKNAME);//获取书名
		catalogueName = context.getIntent().getStringExtra(CATALOGUENAME);//获取的是目录名称
		isCollect = context.getIntent().getBooleanExtra(COLLECT, false);//是否是收藏列
		isExList = context.getIntent().getBooleanExtra(ISEXLIST, false);
		// Any level other than 1 is handled as the chapter level.
		if (level == 1) {//level:一级,显示书名列表,
			context.tvTitle.setText(bookName);
			sendByte = ToolsCmdTurnToBytes.getNums(bookName);//请求该书的目录数量
		} else {
			//level:二级,显示目录列表,收藏列表没有二级
			adapter.isChapter = true;
			context.tvTitle.setText(catalogueName);
			sendByte = ToolsCmdTurnToBytes.getNums(bookName, catalogueName);//请求该目录的章节数量
			// The catalogue's list-style flag picks the view; at level 1 neither view's visibility
			// is changed here.
			if(isExList){//用ExpandableListView显示
				context.exList.setVisibility(View.VISIBLE);
				context.lvColumn.setVisibility(View.GONE);
			}else{
				context.exList.setVisibility(View.GONE);//用普通列表显示
				context.lvColumn.setVisibility(View.VISIBLE);
			}
		}
		
		context.exList.setGroupIndicator(null);//给GroupIndicator设置null，即不显示展开箭头
		
		//设置分组的点击事件，使分组不能被点击展开或收起
		context.exList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;//返回true表示点击事件已被处理
			}
		});
		//设置子项点击事件，根据 book_name catalogue_name chapter_name发读经命令，播放该音频
		context.exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The child is found by group name, so groupNames must match the map's keys.
				List<String> groupNames = exAdapter.groupNames;
				Map<String,List<EventChapterItems>> map = exAdapter.map;
				String groupName = groupNames.get(groupPosition);
				List<EventChapterItems> eventList = map.get(groupName);
				EventChapterItems item = eventList.get(childPosition);
				sendByte = ToolsCmdTurnToBytes.pickMusic(item.gettBookName(),item.gettCataName(),item.gettChName());//生成点播命令
				CommonUtil.sendIntent(sendByte, context);
				Intent intent = new Intent(context,GuoxueMainActivity.class);
				// CLEAR_TOP brings an existing main activity forward and finishes the activities
				// above it, this screen included.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				return false;
			}
			
		});
		
		context.exList.setChildDivider(ContextCompat.getDrawable(this.context, R.drawable.gray_dashed_line));//为子项列表设置分隔线
		
		// Sent only after the listeners are in place; the loading indicator follows the request.
		CommonUtil.sendIntent(sendByte, context);
		CommonUtil.startLoading(context,false,"加载中...",true);
	}
	
	public void doOnResume(){
		
	}
	
	public void doOnDestroy(){
		EventBus.getDefault().unregister(this);
	}

	public void doOnItemClick(int position) {
		if (level == 1) {//一级列表
			// The collect list exists only at level 1, and its play command carries an empty
			// chapter name.
			if (isCollect) {//收藏列表
				EventCatalogueItems collectItem = adapter.columnList.get(position);
				sendByte = ToolsCmdTurnToBytes.pickMusic(collectItem.getTmpBookName(),collectItem.getTmpCatalogueName(),"");
				CommonUtil.sendIntent(sendByte, context);
				Intent intent = new Intent(context,GuoxueMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}else{//打开本页面显示二级列表
				Intent intent = new Intent(context,PlayListActivity.class);
				intent.putExtra(LEVEL, 2);
				intent.putExtra(BOOKNAME, bookName);
				// Catalogue name and list style come from the tapped row, and the book name
				// carries over unchanged.
				intent.putExtra(CATALOGUENAME, adapter.columnList.get(position).getTmpCatalogueName());
				intent.putExtra(ISEXLIST, adapter.columnList.get(position).isExpandList());
				context.startActivity(intent);
			}
		} else {
			// Reads the plain list adapter's chapterItems; taps on exList go through onChildClick
			// instead.
			EventChapterItems chapter = adapter.chapterItems.get(position);
			sendByte = ToolsCmdTurnToBytes.pickMusic(chapter.gettBookName(),chapter.gettCataName(),chapter.gettChName());
			CommonUtil.sendIntent(sendByte, context);
			Intent intent = new Intent(context,GuoxueMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
	}
	
	/**
	 * EventBus calls onEvent on the posting thread. Any type other than the catalogue count is
	 * treated as a chapter count, and a non-numeric count makes parseInt throw.
	 */
	public void onEvent(EventNums nums){
		if(nums.getType().equals(BtCmd.EventReportCatalogueNumsHelper.getEventName())){//读经机返回的目录数量
			totalNums = nums.getStr();
			sendByte = ToolsCmdTurnToBytes.getItems(bookName, Integer.parseInt(totalNums));//请求目录列表数据
			CommonUtil.sendIntent(sendByte, context);
		}else{//读经机返回的章节数量
			totalNums = nums.getStr();//获取条目总数
			// At level 1 catalogueName is null, so a chapter count that arrives there is ignored.
			if (!TextUtils.isEmpty(catalogueName)) {
				sendByte = ToolsCmdTurnToBytes.getItems(bookName, catalogueName, Integer.parseInt(totalNums));
				CommonUtil.sendIntent(sendByte, context);//发送Intent
			}
		}
	}
}
