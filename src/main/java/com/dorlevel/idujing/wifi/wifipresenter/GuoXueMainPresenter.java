/*
 * Presenter for a screen that browses and plays books on a reading device reached over Wi-Fi. A
 * UdpReceiverThread reports the device address through MyHandler, which opens the shared
 * MsgSocket; the "send_message" broadcast branch then hands command bytes to that socket on a
 * background task. Catalogue and chapter lists come first from WifiDataStore; if the store has
 * none, a count request goes out, and the EventNums reply triggers an items request. The items
 * then arrive one by one as EventBus events, are de-duplicated into node lists, shown after a
 * quiet delay, and saved to the store once the reported count is reached. doOnCreate must run
 * before any click or event, because it registers the bus and receiver and builds the adapters and
 * timer; doOnDestroy undoes this.
 */
package com.dorlevel.idujing.wifi.wifipresenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseTask;
import com.dorlevel.idujing.control.base.Utils;
import com.dorlevel.idujing.player.provider.WifiDataStore;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.ShareData;
import com.dorlevel.idujing.util.tree.Node;
import com.dorlevel.idujing.util.tree.OnTreeNodeClickListener;
import com.dorlevel.idujing.wifi.activity.GuoxueMainActivity;
import com.dorlevel.idujing.wifi.activity.WifiDialogActivity;
import com.dorlevel.idujing.wifi.adapter.LeftAdapter;
import com.dorlevel.idujing.wifi.adapter.RightAdapter;
import com.dorlevel.idujing.wifi.bluetoothconn.BtCmd;
import com.dorlevel.idujing.wifi.pojo.EventAlarm;
import com.dorlevel.idujing.wifi.pojo.EventBase;
import com.dorlevel.idujing.wifi.pojo.EventCatalogueItems;
import com.dorlevel.idujing.wifi.pojo.EventChapterChanged;
import com.dorlevel.idujing.wifi.pojo.EventChapterItems;
import com.dorlevel.idujing.wifi.pojo.EventConnectWifi;
import com.dorlevel.idujing.wifi.pojo.EventError;
import com.dorlevel.idujing.wifi.pojo.EventNotConnected;
import com.dorlevel.idujing.wifi.pojo.EventNums;
import com.dorlevel.idujing.wifi.pojo.EventPlayMode;
import com.dorlevel.idujing.wifi.pojo.EventPlayStatus;
import com.dorlevel.idujing.wifi.pojo.EventProgress;
import com.dorlevel.idujing.wifi.pojo.EventVolume;
import com.dorlevel.idujing.wifi.socket.CommonUtil;
import com.dorlevel.idujing.wifi.socket.MsgSocket;
import com.dorlevel.idujing.wifi.socket.ToolsCmdTurnToBytes;
import com.dorlevel.idujing.wifi.socket.UdpReceiverThread;
import com.dorlevel.idujing.wifi.tree.Element;
import com.dorlevel.idujing.wifi.util.AbstractCountTime;
import com.dorlevel.idujing.wifi.util.ToolsCommon;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 国学馆界面Presenter
 */
public class GuoXueMainPresenter implements OnTreeNodeClickListener{

	/**
	 * Holds the presenter weakly. It receives the device address from the UDP thread, runs the
	 * delayed refresh runnables, and takes the -3, -4 and -1 messages that GetBookDataTask sends
	 * from its background thread.
	 */
	private MyHandler handler = new MyHandler(this);

	/**
	 * Scratch buffer shared by every command method and by the background task; each sender
	 * overwrites it just before sending.
	 */
	private byte[] sendByte = null;

	/**
	 * True once udpReceiverThread has been started. doOnResume then builds a new thread, because a
	 * Thread object can be started only once.
	 */
	private boolean threadFlag = false;

	/**0：读经机，1：AUX，2：蓝牙 */
	public int modeFlag = -1;

	/**
	 * Set whenever a loading dialog or device search begins. The next doOnResume sees it, clears
	 * the search state and returns without searching again.
	 */
	private boolean isHadLoad = false;

	/**
	 * Count from the last EventNums, kept as a string and compared with list sizes turned into
	 * strings to spot the final item.
	 */
	private String totalNums = "";

	/**
	 * Catalogue node last clicked for chapter loading; its id is the parent of every new chapter
	 * node, and it is expanded when chapters are shown.
	 */
	private Node node;

	private GuoxueMainActivity act;

	/**
	 * Given to RightAdapter in doOnCreate and filled by both the main thread and GetBookDataTask.
	 */
	private List<Node> catalogueNodes = new ArrayList<>();

	private List<Node> chapterNodes = new ArrayList<>();

	/**
	 * Catalogue names already accepted, used to drop repeated catalogue events.
	 */
	private List<String> catalogueKeys = new ArrayList<>();

	/**
	 * "chapter,group" keys already accepted, used to drop repeated chapter events.
	 */
	private List<String> chapterKeys = new ArrayList<>();

	/**
	 * Raw catalogue items kept so the full list can be written to WifiDataStore.
	 */
	private List<EventCatalogueItems> catalogueList = new ArrayList<>();

	private List<EventChapterItems> chapterList = new ArrayList<>();

	/**
	 * True when the list at index 6 was chosen. It is passed into each catalogue Node and makes
	 * GetBookDataTask always ask the device instead of the store.
	 */
	private boolean isShouCang = false;

	private MesssageReceiver msgReceiver;

	private LeftAdapter leftAdapter;

	private RightAdapter rightAdapter;

	/** 用于搜索设备的UDP广播接收线程。 */
	private UdpReceiverThread udpReceiverThread;

	/**
	 * Stays null until MyHandler gets message 1; the receiver checks it to know whether a device
	 * is attached.
	 */
	private MsgSocket msgSocket;

	/**
	 * Book being shown; catalogue events naming another book are ignored.
	 */
	private String bookName;

	/**
	 * Set by GetBookDataTask type 2; chapter events for any other catalogue are ignored.
	 */
	private String catalogueName;

	private AbstractCountTime counTime;

	/**
	 * Shows the catalogue list once arrivals pause: each new item reposts it with a 1000 ms delay,
	 * so it runs a second after the last one.
	 */
	private Runnable bookRunnable = new Runnable() {
		@Override
		public void run() {
			rightAdapter.setData(catalogueNodes);
			rightAdapter.notifyDataSetChanged();
			CommonUtil.endLoding(act);
		}
	};

	/**
	 * Chapters accepted since the last catalogue click; only logged.
	 */
	int chapterCount = 0;

	/**
	 * Chapter counterpart of bookRunnable with a 500 ms quiet delay; it expands the clicked node
	 * and appends the chapter nodes under it.
	 */
	private Runnable chapterRunnable = new Runnable() {

		@Override
		public void run() {
			CommonTools.log("000000");
			node.setExpand(true);
			rightAdapter.addData(-1,chapterNodes);
			CommonUtil.endLoding(act);
		}
	};

	/**
	 * Only stores the activity; doOnCreate must follow before the presenter is used.
	 */
	public GuoXueMainPresenter(GuoxueMainActivity context) {
		this.act = context;
	}

	/**
	 * 点击书名事件
	 * @param bookName 书名
	 * @param index 哪一个
	 */
	public void doOnItemClick(String bookName,int index) {
		// When not on Wi-Fi this shows the connection dialog and the click is ignored.
		if(checkWifiIsOpen()) {
			if(index == 6) {
				isShouCang = true;
			}else{
				isShouCang = false;
			}
			this.bookName = bookName;

			// Old catalogue state is cleared so the duplicate check and the count comparison start
			// from zero for the new book.
			catalogueKeys.clear();
			catalogueList.clear();
			catalogueNodes.clear();

			rightAdapter.setData(null);
			// Type 0 loads catalogues from the store, or asks the device for their count.
			new GetBookDataTask().execution();
		}

	}

	/**
	 * 接受文件名称列表
	 * @param cataLogueItems
	 */
	public void onEventMainThread(EventCatalogueItems cataLogueItems) {
		boolean isHave = false;
		if(catalogueKeys.contains(cataLogueItems.getTmpCatalogueName())) {
			isHave = true;
		}
		// Accepts only new names for the current book. The "a" id prefix keeps catalogue ids apart
		// from chapter ids, which use "b".
		if(!isHave && bookName.equals(cataLogueItems.getTmpBookName())) {
			catalogueList.add(cataLogueItems);
			catalogueKeys.add(cataLogueItems.getTmpCatalogueName());
			catalogueNodes.add(new Node("a"+cataLogueItems.getTmpCurrentIndex(),0,"",cataLogueItems,isShouCang));

			// 延迟刷新列表，直到一段时间内不再收到新的条目
			handler.removeCallbacks(bookRunnable);
			// Removing and reposting restarts the one-second wait on every new item.
			handler.postDelayed(bookRunnable, 1000);

			// With totalNums "12", the twelfth distinct item makes the size "12", and the full
			// list is saved (type 1). Duplicates never add to the size.
			if(totalNums.equals(catalogueNodes.size()+"")) {
				new GetBookDataTask(1).execution();
			}
		}
	}

	/**
	 * 接受章节名称列表的接受
	 * @param chapterItems
	 */
	public void onEventMainThread(EventChapterItems chapterItems) {
		CommonTools.log("EventChapterItems:"+(chapterCount)+":"+chapterItems.gettChName()+","+chapterItems.getGroupName());
		boolean isHave = false;
		// The key joins chapter and group name, so one chapter name in two groups is kept twice.
		if(chapterKeys.contains(chapterItems.gettChName()+","+chapterItems.getGroupName())) {
			isHave = true;
		}
		// Needs a prior catalogue click to set catalogueName, and the item must belong to that
		// catalogue.
		if(!isHave && !TextUtils.isEmpty(catalogueName) && catalogueName.equals(chapterItems.gettCataName())) {
			chapterCount++;
			chapterList.add(chapterItems);
			chapterKeys.add(chapterItems.gettChName()+","+chapterItems.getGroupName());
			chapterNodes.add(new Node("b" + chapterItems.gettCIndex(), node.getId(), "", chapterItems, true));

			handler.removeCallbacks(chapterRunnable);
			handler.postDelayed(chapterRunnable, 500);

			// Once the distinct chapter count matches the reported total, the list is saved with
			// type 3.
			if(totalNums.equals(chapterList.size()+"")) {
				new GetBookDataTask(3).execution();
			}
		}
	}

	/**
	 * 点击播放/暂停
	 */
	public void doOnActionClick() {
		// Each control method builds a command with ToolsCmdTurnToBytes and passes it to
		// CommonUtil.sendIntent; none changes the screen itself.
		sendByte = ToolsCmdTurnToBytes.getBytes("30");
		CommonUtil.sendIntent(sendByte,act);
	}

	/**
	 * 点击上一个
	 */
	public void doPreviousClick() {
		sendByte = ToolsCmdTurnToBytes.getBytes("37");
		CommonUtil.sendIntent(sendByte,act);
	}

	/**
	 * 点击下一个
	 */
	public void doNextClick() {
		sendByte = ToolsCmdTurnToBytes.getBytes("31");
		CommonUtil.sendIntent(sendByte,act);
	}

	/**
	 * 音量改变
	 * @param progress
	 */
	public void doChangeVolume(int progress){
		// The seek-bar value is sent along with the command code.
		sendByte = ToolsCmdTurnToBytes.getBytes("35",progress);
		CommonUtil.sendIntent(sendByte, act);
	}

	/**
	 * 进度条改变
	 * @param progress
	 */
	public void doChangeProgress(int progress) {
		sendByte = ToolsCmdTurnToBytes.getBytes("34",progress);
		CommonUtil.sendIntent(sendByte,act);
		// The local timer moves to the new position at once instead of waiting for the next
		// progress event.
		counTime.correctTime(progress);
	}

	/**
	 * 切换播放模式
	 */
	public void doOnClickMode() {
		sendByte = ToolsCmdTurnToBytes.getBytes("33");
		CommonUtil.sendIntent(sendByte,act);
	}

	/**
	 * 点击添加到收藏夹
	 */
	public void doOnClickFavorite() {
		sendByte = ToolsCmdTurnToBytes.getBytes("32");
		CommonUtil.sendIntent(sendByte,act);
	}



	/**
	 * 展示选择更改连接模式的对话框
	 */
	private void showDialog(){
		// Locks pull-to-refresh and shows the no-Wi-Fi hint before opening the dialog.
		act.swipe.setEnabled(false);
		act.hint_tv.setVisibility(View.VISIBLE);
		act.hint_tv.setText(R.string.wifi_hint1);
		act.startActivity(new Intent(act, WifiDialogActivity.class));
	}

	/**
	 * 检查Wifi是否打开
	 *
	 * @return true表示打开，false表示未打开。
	 */
	private boolean checkWifiIsOpen(){
		return checkWifiIsOpen(true);
	}

	/**
	 * 检查Wifi是否打开
	 *
	 * @param isShowDialog  是否显示对话框
	 * @return true表示打开，false表示未打开。
	 */
	private boolean checkWifiIsOpen(boolean isShowDialog){
		// True only when the network is up and it is Wi-Fi; both failure paths show the dialog if
		// asked.
		boolean isOpen = false;
		if(ToolsCommon.isNetworkStatusOK(act)) {
			if(ToolsCommon.isWifi(act)) {
				isOpen = true;
			}else {
				if(isShowDialog) {
					showDialog();
				}
			}
		}else{
			if(isShowDialog) {
				showDialog();
			}
		}

		return isOpen;
	}

	/**
	 *活动第一次创建时要处理的操作。
	 */
	public void doOnCreate(){
		// Must happen before any device reply so the onEvent methods are called; it is undone in
		// doOnDestroy.
		EventBus.getDefault().register(this);
		checkWifiIsOpen();

		// Listens for outgoing commands, connection changes and system connectivity changes.
		msgReceiver = new MesssageReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("send_message");
		intentFilter.addAction("connection_change");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		act.registerReceiver(msgReceiver, intentFilter);

		// Shows start and end times and sets the bar to start*100/end: 30 and 120 give 25. An end
		// of 0 throws inside the try, so the bar keeps its old value.
		counTime = new AbstractCountTime() {

			@Override
            public void changeUI(final String s, final String end) {

                act.start_time.setText(s);
                act.end_time.setText(end);
                try {
                    act.tSeeKBar.setProgress(Utils.getTime(s) * 100 / Utils.getTime(end));

                } catch (Exception ignored) {}
            }
        };

		leftAdapter = new LeftAdapter(act);
		act.rv_left.setAdapter(leftAdapter);

		// Shares catalogueNodes with the adapter; this presenter receives its tree clicks.
		rightAdapter = new RightAdapter(act.rv_right, act, catalogueNodes, 0, R.drawable.icon_add, R.drawable.icon_add);
		act.rv_right.setAdapter(rightAdapter);
		rightAdapter.setOnTreeNodeClickListener(this);
	}

	@Override
	public void onClick(Node node,int position) {
		CommonTools.log("onClickonClickv:" + position+":"+node.getChildren().size()+":"+node.getLevel());
		// A childless catalogue that is not a song loads its chapters. A song node sends a play
		// command. A node that has children and is not a song does nothing.
		if(node.getChildren().size() <= 0 && !node.isSong) {
			this.node = node;
			// Restarts the chapter tally for the new catalogue.
			chapterCount = 0;
			new GetBookDataTask(((EventCatalogueItems)node.bean),2).execution();
		}else if(node.isSong){
			// A level-0 song holds a catalogue item and is picked with an empty chapter name;
			// deeper songs hold chapter items.
			if(node.getLevel() == 0) {
				EventCatalogueItems catalogItem = (EventCatalogueItems)(node.bean);
				sendByte = ToolsCmdTurnToBytes.pickMusic(catalogItem.getTmpBookName(),catalogItem.getTmpCatalogueName(),"");
			}else{
				EventChapterItems chapterItem = (EventChapterItems)(node.bean);
				sendByte = ToolsCmdTurnToBytes.pickMusic(chapterItem.gettBookName(),chapterItem.gettCataName(),chapterItem.gettChName());
			}
			CommonUtil.sendIntent(sendByte,act);
		}
	}

	/**
	 * Asks the device for a catalogue's chapter count and shows loading; the EventNums reply
	 * continues the load.
	 */
	private void sendData(EventCatalogueItems info) {
		sendByte = ToolsCmdTurnToBytes.getNums(info.getTmpBookName(),info.getTmpCatalogueName());
		CommonUtil.sendIntent(sendByte,act);
		CommonUtil.startLoading(act, false,"加载中...", true);
		isHadLoad = true;
	}

	/**
	 *活动获得焦点时要处理的操作。
	 */
	public void doOnResume(){
		CommonTools.changeSwipeRefreshLayout(act.swipe, false);
		// No search when a load just began or the stored connection status is already true; the
		// state is reset so a later resume can search.
		if(isHadLoad || ShareData.getShareBooleanData("connection_status")) {
			udpReceiverThread = null;
			threadFlag = false;
			isHadLoad = false;
			return;
		}
		// A fresh thread is needed when none exists or the last one was already started.
		if(udpReceiverThread == null || threadFlag) {
			udpReceiverThread = new UdpReceiverThread(handler);
		}
		// Searching starts only on Wi-Fi. isHadLoad makes the next resume skip a second search.
		if(checkWifiIsOpen(false)){
			udpReceiverThread.start();
			threadFlag = true;
			CommonUtil.startLoading(act, true, "正在搜索“爱读经”智能读经机...", false);
			isHadLoad = true;
		}
	}

	/**
	 * 当activity销毁时要处理的操作。
	 */
	public void doOnDestroy(){
		// Clears the stored connection status and host so the next session starts disconnected.
		CommonTools.unRegisterBroadcastReceiver(act, msgReceiver);
		if (msgSocket != null) {
			msgSocket.disconnect();
		}
		udpReceiverThread = null;
		threadFlag = false;
		isHadLoad = false;
		ShareData.setShareBooleanData("connection_status", false);
		ShareData.setShareStringData("socket_host", "");
		EventBus.getDefault().unregister(this);
		counTime.stop();
	}

	/**
	 * Runs on the posting thread and only closes the loading dialog.
	 */
	public void onEvent(EventConnectWifi con) {
		CommonUtil.endLoding(act);
	}

	/**
	 * 连接错误。
	 * @param con
	 */
	public void onEventMainThread(EventNotConnected con) {
		// After losing the device, a new search runs on Wi-Fi. Off Wi-Fi an EventError is posted
		// without setting a flag and is handled by the EventError method below.
		udpReceiverThread = new UdpReceiverThread(handler);
		EventError error = new EventError();
		if(checkWifiIsOpen(false)){
			udpReceiverThread.start();
			threadFlag = true;
		}else {
			EventBus.getDefault().post(error);
		}
	}

	/**
	 * 得到总的文件数量
	 * @param nums
	 */
	public void onEvent(EventNums nums) {
		CommonTools.log("EventNums:"+new Gson().toJson(nums));
		// A catalogue count for the current book, or else a chapter count for catalogueName.
		if(nums.getType().equals(BtCmd.EventReportCatalogueNumsHelper.getEventName())) {
			totalNums = nums.getStr();
			// A count of "0" only closes the loading dialog through message -1; the count must be
			// a number for parseInt.
			if(!"0".equals(totalNums)){
				sendByte = ToolsCmdTurnToBytes.getItems(bookName,Integer.parseInt(totalNums));
				CommonUtil.sendIntent(sendByte, act);
			}else{
				handler.sendEmptyMessage(-1);
			}
		}else{
			totalNums = nums.getStr();
			// Chapter state is cleared before a new request so stale items are not counted toward
			// totalNums.
			chapterList.clear();
			chapterKeys.clear();
			chapterNodes.clear();
			// Asks for chapters only when a catalogue is chosen, the count is not zero, and the
			// clicked node has no children yet.
			if(!TextUtils.isEmpty(catalogueName) && !"0".equals(totalNums) && node.getChildren().size() <= 0){
				sendByte = ToolsCmdTurnToBytes.getItems(bookName,catalogueName,Integer.parseInt(totalNums));
				CommonUtil.sendIntent(sendByte, act);
			}else{
				handler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * 连接错误
	 * @param error
	 */
	public void onEventMainThread(EventError error) {
		int flag = error.getFlag();
		CommonUtil.endLoding(act);
		// Only flag 0 shows the timeout message and hint; other flags only close loading.
		if(flag == 0) {
			ToolsCommon.showTShort(act, "连接设备超时");
			act.hint_tv.setVisibility(View.VISIBLE);
			// On Wi-Fi, pull-to-refresh stays on so the user can retry.
			if(checkWifiIsOpen(false)) {
				act.swipe.setEnabled(true);
				act.hint_tv.setText(R.string.wifi_hint2);
			}else {
				act.swipe.setEnabled(false);
				act.hint_tv.setText(R.string.wifi_hint1);
			}
		}
	}

	/**
	 * 处理进度条变化
	 * @param progress
	 */
	public void onEventMainThread(EventProgress progress) {
		CommonTools.log("处理进度条变化："+progress.getStr());
		// One parsed value sets both the seek bar and the timer.
		act.tSeeKBar.setProgress(Integer.parseInt(progress.getStr()));
		counTime.correctTime(Integer.parseInt(progress.getStr()));
	}

	/**
	 * 章节变化
	 * @param chapter
	 */
	public void onEventMainThread(EventChapterChanged chapter) {
		CommonTools.log("chapter:"+chapter.getStr());

		// Expects "title//start/end": the title goes to the label and act.songName, and the second
		// part carries the two times.
		String[] receiveInfo = chapter.getStr().split("//");
		act.tvCurrent.setText(receiveInfo[0]);
		act.songName = receiveInfo[0];
		// Redraws the list after act.songName changes.
		rightAdapter.notifyDataSetChanged();

		String[] times = receiveInfo[1].split("/");
		// The timer restarts only when exactly two time parts are present.
		if(times.length == 2) {
			counTime.start(times[0], times[1]);
		}
	}

	/**
	 * 处理播放状态
	 */
	public void onEventMainThread(EventPlayStatus playStatus) {
		// The icon and the timer switch together, so the clock runs only while playing.
		if(playStatus.isPlaying()) {
			act.imgAction.setImageResource(R.drawable.wifi_bofang);
			counTime.resume();
		}else {
			act.imgAction.setImageResource(R.drawable.wifi_zanting);
			counTime.pause();
		}
	}

	/**
	 * 处理播放模式变化
	 * @param playMode
	 */
	public void onEventMainThread(EventPlayMode playMode) {
		CommonTools.log("EventPlayMode:" + playMode.getStr());
		// The mode name is the second "//" part; unknown names leave the icon as it is.
		String[] infos = playMode.getStr().split("//");
		if ("ChapterCycle".equals(infos[1])) {
			act.mode.setImageResource(R.drawable.icon_muluxunhuan_control);
		} else if ("SingleCycle".equals(infos[1])) {
			act.mode.setImageResource(R.drawable.icon_single_circulation_control);
		} else if ("AllCycle".equals(infos[1])) {
			act.mode.setImageResource(R.drawable.icon_repeat_all_control);
		}
	}

	/**
	 * 处理收藏状态、模式切换和定时关机变化
	 * @param base
	 */
	public void onEventMainThread(EventBase base) {
		// Three report types share this event: favourite, channel and timed power-off.
		if(base.getType().equals(BtCmd.EventReportFavoriteChangedHelper.getEventName())) {
			if("false".equals(base.getInfo())) {
				act.favorite.setImageResource(R.drawable.icon_unlike_wifi);
				// The toast shows only when the user's own click caused the change; the flag is
				// cleared after every favourite report.
				if(act.isClickFavorite) {
					CommonTools.showToast(act, R.string.cancel_collection_success);
				}
			}else {
				act.favorite.setImageResource(R.drawable.icon_like_wifi);
				if(act.isClickFavorite) {
					CommonTools.showToast(act, R.string.collection_success);
				}
			}
			act.isClickFavorite = false;
		}else if(base.getType().equals(BtCmd.EventReportChannelChangedHelper.getEventName())){
			CommonTools.log("模式：" + base.getInfo());
			// Channel names map to modeFlag 0, 2 and 1, as the field comment gives, and the
			// matching popup option is checked.
			if("ACLSM".equals(base.getInfo())) {
				modeFlag = 0;
				act.btnLabel.setImageResource(R.drawable.dujingji_icon);
				act.pop_1_mode.setChecked(true);
			}else if("BT".equals(base.getInfo())) {
				modeFlag = 2;
				act.btnLabel.setImageResource(R.drawable.lanya_icon);
				act.pop_2_mode.setChecked(true);
			}else if("AUX".equals(base.getInfo())) {
				modeFlag = 1;
				act.btnLabel.setImageResource(R.drawable.aux_icon);
				act.pop_3_mode.setChecked(true);
			}
		}else if(base.getType().equals(BtCmd.EventReportTimmingPowerOffChangedHelper.getEventName())){
			// Expects "number//boolean"; other shapes leave the stored settings unchanged.
			String[] timing = base.getInfo().split("//");
			if(timing.length == 2) {
				ShareData.setShareBooleanData("cfg_timing_switch", Boolean.parseBoolean(timing[1]));
				ShareData.setShareIntData("cfg_timing_time", Integer.parseInt(timing[0]));
			}
		}
	}

	/**
	 * 处理闹铃信息Event
	 * @param alarm
	 */
	public void onEventBackgroundThread(EventAlarm alarm) {
		// Runs on a background thread, so it writes only preferences and no views.
		ShareData.setShareBooleanData("cfg_clock_switch", alarm.isStatue());

		String[] dataStrs = alarm.getDate().split(",");
		int len = dataStrs.length;
		// All seven days are cleared first so a day missing from the list ends up false.
		ShareData.setShareBooleanData("cfg_clock_day1", false);
		ShareData.setShareBooleanData("cfg_clock_day2", false);
		ShareData.setShareBooleanData("cfg_clock_day3", false);
		ShareData.setShareBooleanData("cfg_clock_day4", false);
		ShareData.setShareBooleanData("cfg_clock_day5", false);
		ShareData.setShareBooleanData("cfg_clock_day6", false);
		ShareData.setShareBooleanData("cfg_clock_day7", false);
		// The seven Chinese weekday names, Monday to Sunday, set day1 to day7; other text is
		// skipped.
		for(int i=0; i<len;i++) {
			String day = dataStrs[i];
			if("星期一".equals(day)) {
				ShareData.setShareBooleanData("cfg_clock_day1",true);
			}else if("星期二".equals(day)) {
				ShareData.setShareBooleanData("cfg_clock_day2",true);
			}else if("星期三".equals(day)) {
				ShareData.setShareBooleanData("cfg_clock_day3",true);
			}else if("星期四".equals(day)) {
				ShareData.setShareBooleanData("cfg_clock_day4",true);
			}else if("星期五".equals(day)) {
				ShareData.setShareBooleanData("cfg_clock_day5",true);
			}else if("星期六".equals(day)) {
				ShareData.setShareBooleanData("cfg_clock_day6",true);
			}else if("星期日".equals(day)) {
				ShareData.setShareBooleanData("cfg_clock_day7",true);
			}
		}

		// 处理数据
		List<Element> elements = new ArrayList<>();
		// Format: "book:value,value;..." with each value split by "/". Part 4 is the book, part 5
		// the catalogue, and the chapter is part 6 or part 7.
		String[] musicLists = alarm.getMusic().split(";");
		len = musicLists.length;
		// Splitting an empty string gives one empty entry, so an empty music string builds no
		// elements.
		if(!musicLists[0].isEmpty()) {
			for(int i = 0;i<len;i++) {
				String[] keyAndValue = musicLists[i].split(":");
				elements.add(new Element(keyAndValue[0],0,"no_parent",true,false));

				String[] values = keyAndValue[1].split(",");
				for(int j=0;j<values.length;j++) {
					String[] valueSplits = values[j].split("/");
					boolean isHave = false;
					// A catalogue is added once per book, even when several chapters share it.
					for(Element e : elements) {
						if(e.getContentText().equals(valueSplits[5]) && e.getParendId().equals(valueSplits[4])) {
							isHave = true;
						}
					}

					if(!isHave) {
						elements.add(new Element(valueSplits[5],1,valueSplits[4],true,false));
					}
				}

				for(int j=0;j<values.length;j++) {
					String[] valueSplits = values[j].split("/");
					// Seven parts give the chapter at index 6 and no extra. Eight parts give the
					// chapter at index 7, with index 6 passed as the extra field.
					if(valueSplits.length == 7) {
						elements.add(new Element(valueSplits[6],2,valueSplits[5],false,false,valueSplits[4],""));
					}else {
						elements.add(new Element(valueSplits[7],2,valueSplits[5],false,false,valueSplits[4],valueSplits[6]));
					}
				}
			}
		}

		List<Element> bookElements=new ArrayList<>();
		List<Element> catalogueElements=new ArrayList<>();
		List<Element> chapterElements = new ArrayList<>();
		// Elements are sorted by level 0, 1 or 2 into book, catalogue and chapter lists.
		int size = elements.size();
		for(int i = 0; i < size; i++) {
			if(elements.get(i).getLevel() == 0) {
				bookElements.add(elements.get(i));
			}
			if(elements.get(i).getLevel() == 1) {
				catalogueElements.add(elements.get(i));
			}
			if(elements.get(i).getLevel() == 2) {
				chapterElements.add(elements.get(i));
			}
		}
		// A book's checked count is the number of chapters whose grandparent matches its name:
		// three chapters under book A give 3.
		for(int i =0; i < bookElements.size();i++) {
			for(Element ele : chapterElements) {
				if(bookElements.get(i).getContentText().equals(ele.getGrandParent())) {
					bookElements.get(i).setCheckedNums(bookElements.get(i).getCheckedNums()+1);
				}
			}
		}

		// Catalogue counts match by catalogue name only, so equal names in two books share their
		// chapters' counts.
		for(int i =0; i < catalogueElements.size();i++) {
			for(Element e : chapterElements) {
				if(catalogueElements.get(i).getContentText().equals(e.getParendId())) {
					catalogueElements.get(i).setCheckedNums(catalogueElements.get(i).getCheckedNums()+1);
				}
			}
		}

		// The whole element tree is stored as JSON for the alarm settings.
		Gson gson = new Gson();
		String josnElements = gson.toJson(elements);
		ShareData.setShareStringData("cfg_ring_element", josnElements);

		// 处理时间
		String[] times = alarm.getTime().split(":");
		boolean isAm = alarm.isAm();
		int hour = Integer.parseInt(times[0]);
		int monute = Integer.parseInt(times[1]);
		// Converts to 24-hour time: 7:05 PM is stored as "19:5" with no zero padding, and 12:30 AM
		// as "0:30". 12 PM stays 12.
		if (isAm == false && hour < 12) {
			hour += 12;
		}
		if (isAm == true && hour == 12) {
			hour = 0;
		}
		ShareData.setShareStringData("cfg_time", hour + ":" + monute);
	}

	/**
	 * 音量改变
	 * @param volume
	 */
	public void onEventMainThread(EventVolume volume) {
		// The reported percent is written to the seek bar and to three activity fields.
		act.isReturnVolume = true;
		act.vseekBar.setProgress(volume.getPercent());
		act.changedVolume = volume.getPercent();
		act.curVolume = volume.getPercent();
	}

	/**
	 * 用于发送Socket消息的异步线程。
	 *
	 */
	private class SendDataTask extends BaseTask{

		/**
		 * Sends one command off the main thread.
		 */
		private byte[] sendContent;

		public SendDataTask(byte[] sendContent){
			this.sendContent = sendContent;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The receiver checked that msgSocket was not null before starting this task.
			msgSocket.sendMsg(sendContent);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {}		
	}

	/**
	 * 用于广播接收消息的Receiver。
	 *
	 */
	public class MesssageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent is ignored.
			if (intent == null) {
				return;
			}

			String action = intent.getAction();
			if (action.equals("send_message")) {
				byte[] sendContent = intent.getByteArrayExtra("sendContent");
				// Commands are dropped until a device socket exists.
				if (msgSocket != null) {
					new SendDataTask(sendContent).execution();
				}
			}else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				// Connectivity changes matter only before a socket exists: on Wi-Fi the search
				// restarts through doOnResume, otherwise the no-Wi-Fi hint shows.
				if(msgSocket == null) {
					if(checkWifiIsOpen(false)) {
						CommonTools.log("sss:"+ checkWifiIsOpen(false));
						doOnResume();
					}else {
						act.swipe.setEnabled(false);
						act.hint_tv.setVisibility(View.VISIBLE);
						act.hint_tv.setText(R.string.wifi_hint1);
					}	
				}
			}else if(action.equals("connection_change")) {
				boolean isConnected = ShareData.getShareBooleanData("connection_status");
				// Once connected, the hint is hidden and the book at index 0 loads as the default
				// list.
				if(isConnected) {
					act.swipe.setEnabled(false);
					act.hint_tv.setVisibility(View.GONE);
					doOnItemClick("中文经典", 0);
				}else {
					act.hint_tv.setVisibility(View.VISIBLE);
					// When disconnected, the hint and pull-to-refresh depend on whether Wi-Fi is
					// up.
					if(!checkWifiIsOpen(false)) {
						act.swipe.setEnabled(false);
						act.hint_tv.setText(R.string.wifi_hint1);
					}else {
						act.swipe.setEnabled(true);
						act.hint_tv.setText(R.string.wifi_hint2);
					}
				}
			}
		}
	}

	/**
	 * 负责处理UDP返回数据以及页面刷新等异步耗时操作。
	 *
	 */
	static class MyHandler extends Handler {

		/**
		 * Weak, so a queued message cannot keep the presenter alive; messages after collection are
		 * ignored.
		 */
		WeakReference<GuoXueMainPresenter> presenterRef;

		public MyHandler(GuoXueMainPresenter presenter) {
			presenterRef = new WeakReference<>(presenter);
		}

		@Override
		public void handleMessage(Message msg) {
			GuoXueMainPresenter main = presenterRef.get();
			if (main != null) {
				switch (msg.what) {
				// -3 and -4 do the runnables' refreshes for work that finished on
				// GetBookDataTask's background thread.
				case -3:

					main.rightAdapter.setData(main.catalogueNodes);
					main.rightAdapter.notifyDataSetChanged();
					break;

				case -4:
					main.node.setExpand(true);
					main.rightAdapter.addData(-1, main.chapterNodes);
					break;
				case -1:
					CommonUtil.endLoding(main.act);
					break;
				// msg.obj holds the address from the UDP search. It is stored as socket_host
				// before the shared socket is created and set up.
				case 1: // 设备搜索成功。
					String ip = (String) msg.obj;
					CommonTools.log("已找到服务器！！服务器地址：" + ip);
					ShareData.setShareStringData("socket_host", ip);
					main.msgSocket = MsgSocket.getInstance(main.act);
					main.msgSocket.initMsgSocket();
					break;
				}
			}
		}
	}

	/**
	 * 获取当前数据
	 *
	 */
	private class GetBookDataTask extends BaseTask{

		/**
		 * 0 loads catalogues, 1 saves catalogues, 2 loads chapters for item, and 3 saves chapters.
		 */
		private int type = 0;

		private EventCatalogueItems item;

		public GetBookDataTask(){

		}

		public GetBookDataTask(int type){
			this.type = type;
		}

		public GetBookDataTask(EventCatalogueItems item, int type) {
			this.item = item;
			this.type = type;
		}

		@Override
		protected Void doInBackground(Void... params) {
			switch (type) {
			case 0:
				// The list at index 6 always comes from the device; other books use stored
				// catalogues when there are any.
				if(!isShouCang) {
					ArrayList<EventCatalogueItems> ls = WifiDataStore.getInstance(act).getBooks(bookName);
					if(ls.size()>0) {
						for(EventCatalogueItems info : ls) {
							// Nodes are added here off the main thread, and message -3 then
							// refreshes the adapter.
							catalogueNodes.add(new Node("a"+info.getTmpCurrentIndex(),0,"",info,isShouCang));
						}
						handler.sendEmptyMessage(-3);
					}else {
						// Nothing stored: this asks for the count, and EventNums goes on to
						// request the items.
						sendByte = ToolsCmdTurnToBytes.getNums(bookName);
						CommonUtil.sendIntent(sendByte,act);
						CommonUtil.startLoading(act, false,"加载中...", true);
						isHadLoad = true;
					}	
				}else {
					sendByte = ToolsCmdTurnToBytes.getNums(bookName);
					CommonUtil.sendIntent(sendByte,act);
					CommonUtil.startLoading(act, false,"加载中...", true);
					isHadLoad = true;
				}
				break;
			case 1:
				WifiDataStore.getInstance(act).insertLists(catalogueList);
				break;
			case 2:
				// Set here so the chapter events that follow can be matched to this catalogue.
				catalogueName = item.getTmpCatalogueName();
				ArrayList<EventChapterItems> lsChapter = WifiDataStore.getInstance(act)
						.getChapters(bookName, catalogueName);
				if(lsChapter.size() > 0) {
					chapterNodes.clear();
					for (EventChapterItems info : lsChapter) {
						// Stored chapters become children of the clicked node, then -4 expands and
						// shows them.
						chapterNodes.add(new Node("b" + info.gettCIndex(), node.getId(), "", info, true));
					}

					handler.sendEmptyMessage(-4);
				}else{
					// No stored chapters, so they are requested from the device.
					sendData(item);
				}
				break;
			case 3:
				// Saves the complete chapter list gathered from the events.
				WifiDataStore.getInstance(act).insertChapterLists(chapterList);
				break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

	}
}
