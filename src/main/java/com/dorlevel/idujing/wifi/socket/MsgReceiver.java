/*
 * Reads device messages from a connected socket on its own thread, rejoins frames that arrive
 * split across reads, and posts each valid frame as a typed event on the default EventBus. The
 * constructor starts both this read loop and a heartbeat thread that sends urgent data every 30
 * seconds. The two threads share the socket, the stream and two flags: isRunning ends the read
 * loop, isConnected ends the heartbeat, and stopSelf clears both and closes the stream. Read
 * errors, end of stream and heartbeat failures report CONNECTION_ERROR_SOCKET through the
 * listener.
 */
package com.dorlevel.idujing.wifi.socket;

import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.wifi.bluetoothconn.BtCmd;
import com.dorlevel.idujing.wifi.bluetoothconn.BtCmd.IDS;
import com.dorlevel.idujing.wifi.pojo.EventAlarm;
import com.dorlevel.idujing.wifi.pojo.EventBase;
import com.dorlevel.idujing.wifi.pojo.EventBook;
import com.dorlevel.idujing.wifi.pojo.EventCatalogueItems;
import com.dorlevel.idujing.wifi.pojo.EventChapterChanged;
import com.dorlevel.idujing.wifi.pojo.EventChapterItems;
import com.dorlevel.idujing.wifi.pojo.EventNums;
import com.dorlevel.idujing.wifi.pojo.EventPlayMode;
import com.dorlevel.idujing.wifi.pojo.EventPlayStatus;
import com.dorlevel.idujing.wifi.pojo.EventProgress;
import com.dorlevel.idujing.wifi.pojo.EventSearch;
import com.dorlevel.idujing.wifi.pojo.EventVolume;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

class MsgReceiver extends Thread {

    /**
     * Also used by the heartbeat thread for its urgent-data pings.
     */
    private Socket socket;
    private InputStream is;
    /**
     * Checked by the read loop before each read; cleared by stopSelf and by a read IOException.
     */
    private boolean isRunning;
    /**
     * Checked by the heartbeat before each ping; cleared by stopSelf or a failed ping.
     */
    private boolean isConnected;
    private SocketConnectionListener socketConnectionListener;
    // The start of a frame whose bytes have not all arrived yet, put before the next read.
    private byte[] rest = new byte[0];

    /**
     * start() runs this object's run() on a new thread and runCheck gets a second thread, both
     * before the constructor returns; runCheck is a field initialised before the constructor body
     * runs, so it is not null here. If getInputStream fails, neither thread starts and the
     * listener is told at once.
     */
    public MsgReceiver(Socket socket, SocketConnectionListener socketConnectionListener) {
        this.socket = socket;
        this.isRunning = true;
        this.isConnected = true;
        this.socketConnectionListener = socketConnectionListener;
        try {
            this.is = socket.getInputStream();
            start();
            new Thread(runCheck).start();
        } catch (IOException e) {
            CommonTools.log("IOException", e);
            socketConnectionListener.disconnected(MsgSocket.CONNECTION_ERROR_SOCKET);
            stopSelf();
        }
    }

    /**
     * Acts only while is is non-null, so a second call does nothing. Closing a socket's input
     * stream also closes the socket, which ends a read blocked in run with an IOException; the
     * heartbeat sees isConnected false after its current sleep and stops.
     */
    public void stopSelf() {
        if (is != null) {
            this.isRunning = false;
            this.isConnected = false;
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            is = null;
        }
    }

    @Override
    public void run() {
        // The loop condition is tested only between reads, so neither an interrupt nor a cleared
        // flag ends a read that is already blocked.
        while (!Thread.interrupted() && isRunning) {
            try {
                CommonTools.log("等待接收数据");
                int length = 0;
                // Each read adds up to 2048 bytes after the kept start of an unfinished frame, so a
                // frame split across reads or longer than one read is joined before it is parsed.
                final byte[] buffer = Arrays.copyOf(rest, rest.length + 2048);
                // Copies is into a local so that a stopSelf on another thread nulling the field
                // between the check and the read cannot turn the read into a NullPointerException.
                final InputStream in = is;
                if (null != in) {
                    length = in.read(buffer, rest.length, 2048);
                    // length为-1，说明读取到流结束位置了，其实就相当于把文件都读完了
                    if (-1 == length) {
                        // length stays -1, so the parsing loop below runs no iterations, and
                        // stopSelf has cleared isRunning, so the while loop then exits.
                        CommonTools.log("length == -1");
                        socketConnectionListener.disconnected(MsgSocket.CONNECTION_ERROR_SOCKET);
                        stopSelf();
                        CommonTools.log("----->连接已断开");
                    } else {
                        // length now counts the kept bytes plus the new ones from index 0 of
                        // buffer; for example 5 kept bytes and a 100-byte read give 105.
                        length += rest.length;
                        // The kept bytes already sit at the front of buffer, so rest is emptied or
                        // they would be prefixed a second time on the next read; the scan below
                        // refills it if a frame is still unfinished.
                        rest = new byte[0];
                    }
                    /**
                     * 下面是解析数据拉
                     */
                    for (int i = 0; i < length; i++) {
                        // The scan walks byte by byte; any byte that does not open a frame, and a
                        // first start byte not followed by the second, is skipped, so leading
                        // noise is dropped and parsing picks up again at the next start byte.
                        byte realData[];
                        // A frame starts with 0x53 followed by 'N', then two bytes giving a
                        // big-endian length. The frame runs from the 0x53 byte to index i+3+len.
                        // Requiring i+6 <= length keeps the header reads inside the data that was
                        // read; a head with fewer bytes, or a frame not yet whole, is kept in rest.
                        if (buffer[i] == BtCmd.FIRST_START && i + 6 > length) {
                            // The break is needed because every later byte has just been saved in
                            // rest and none can form a whole frame.
                            rest = Arrays.copyOfRange(buffer, i, length);
                            break;
                        }
                        if ( buffer[i] == BtCmd.FIRST_START && i + 6 <= length) {//五个头和一个尾，都分别在同一个缓冲区中而不是在首尾两端
                            if (buffer[i + 1] == BtCmd.SECOND_START) {
                                byte eventLen1 = buffer[i + 2];
                                byte eventLen2 = buffer[i + 3];
                                // Both length bytes are masked before shifting so values above
                                // 0x7F do not turn negative; bytes 0x01 and 0x02 give len 258.
                                int len = ((eventLen1 & 0xff) << 8) + (eventLen2 & 0xff);
                                // 只处理完整的命令
                                if (i + 3 + len < length) {
                                    // A frame spans len + 4 bytes, the four header bytes plus len
                                    // more; with len 10 at i 0 it needs at least 14 bytes read and
                                    // copies indices 0 to 13.
                                    realData = Arrays.copyOfRange(buffer, i, i +3 + len + 1);
                                    // Moves i to the frame's last byte; the loop's i++ then lands
                                    // on the first byte after it, index 14 in that example.
                                    i+=(len+3);
                                    // Events are posted from this reader thread, so subscribers
                                    // that run on the posting thread hold up the next read until
                                    // they return.
                                    processEvent(realData);
                                } else {
                                    // A frame whose body has not fully arrived is kept whole,
                                    // header included, and the scan stops because the remaining
                                    // bytes belong to it.
                                    rest = Arrays.copyOfRange(buffer, i, length);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // is is set to null only by stopSelf, so this is reached when that happened
                    // after this iteration began; the thread reports and returns.
                    CommonTools.log("null == is");
                    socketConnectionListener.disconnected(MsgSocket.CONNECTION_ERROR_SOCKET);
                    stopSelf();
                    return;
                }
            } catch (IOException e) {
                // The read failed, including when stopSelf closed the stream under a blocked read;
                // clearing isRunning ends the loop, but the stream is not closed here.
                e.printStackTrace();
                isRunning = false;
                CommonTools.log("IOException  1" , e);
                socketConnectionListener.disconnected(MsgSocket.CONNECTION_ERROR_SOCKET);
            }
        }
        CommonTools.log("----->接收进程已停止");
    }

    /**
     * 检测是否与服务器还连着
     */
    private Runnable runCheck = new Runnable() {
        @Override
        public void run() {
            // A ping is sent first and the 30-second sleep follows, so after stopSelf this thread
            // can take up to 30 seconds to end.
            while (isConnected) {
                // 检测是否与服务器还连着
                try {
                    CommonTools.log("心跳...");
                    // sendUrgentData sends one byte of TCP urgent data, using only the low 8 bits
                    // of its argument, and throws once the connection is broken or the socket is
                    // closed.
                    socket.sendUrgentData(0xFF);
                    Thread.sleep(30000);
                } catch (Exception e) {
                    CommonTools.log("----->与服务器失去联系");
                    // Any exception, including InterruptedException from the sleep, marks the link
                    // lost and ends this loop after one listener report; it does not stop the read
                    // thread.
                    isConnected = false;
                    socketConnectionListener.disconnected(MsgSocket.CONNECTION_ERROR_SOCKET);
                }
            }
            CommonTools.log("----->心跳停止");
        }
    };


    /**
     * Formats a byte as two upper-case hex digits for the log: -96 becomes A0 and 5 becomes 05.
     */
    private String toHex(byte b) {
        StringBuffer sb = new StringBuffer();
        String sTemp = Integer.toHexString(0xFF & b);
        if (sTemp.length() < 2)
            sb.append(0);
        sb.append(sTemp.toUpperCase());
        return sb.toString();
    }


    /**
     * Event ids are signed Java bytes, matched against BtCmd.IDS (wire byte 0xA0 is -96). Only packets
     * that BtCmd accepts as valid are parsed. Composite values are joined with "//" for receivers
     * to split.
     */
    private void processEvent(byte[] data) {
        if (BtCmd.isValidePackage(data)) {
            BtCmd cmd = BtCmd.parsePackage(data);
            byte[] params = cmd.getParams();
            byte eventId = cmd.getCmdId();

            CommonTools.log("接收数据命令：" + toHex(eventId));
            // Each case builds a new event object, so no instance is shared between posts; the
            // ACK, mode-enabled and bottom-status cases only log, and EVENT_BOOK_NUMS does
            // nothing.
            switch (eventId) {
                case IDS.EVENT_PLAY_STATUS_CHANGED:
                    EventPlayStatus playStaus = new EventPlayStatus();
                    playStaus.setPlaying(BtCmd.EventPlayStatusChangedHelper
                            .isPlaying(params));
                    EventBus.getDefault().post(playStaus);
                    break;
                case IDS.EVENT_MODE_CHANGED:
                    EventPlayMode playMode = new EventPlayMode();
                    // Book name and mode name are joined in that order, so a receiver splitting on
                    // // gets the book at index 0 and the mode at index 1.
                    playMode.setStr(BtCmd.EventModeChangedHelper.getBookName(params) + "//" + BtCmd.EventModeChangedHelper.getModeName(params));
                    EventBus.getDefault().post(playMode);
                    break;
                case IDS.EVENT_CHAPTER_CHANGED:
                    String title = BtCmd.EventChapterChangedHelper.getTitle(params);
                    String timeString = BtCmd.EventChapterChangedHelper.getTimeString(params);
                    String chapterName = BtCmd.EventChapterChangedHelper.getChapterName(params);
                    String chapterPath = BtCmd.EventChapterChangedHelper.getChapterPath(params);
                    String bookType = BtCmd.EventChapterChangedHelper.getBookTypeName(params);
                    EventChapterChanged chapter = new EventChapterChanged();
                    // Five fields in fixed order: title, time, chapter name, chapter path, book
                    // type; a receiver splitting on // reads them by that position.
                    chapter.setStr(title + "//" + timeString + "//" + chapterName + "//" + chapterPath +"//" +bookType);
                    EventBus.getDefault().post(chapter);
                    break;
                case IDS.EVENT_CATALOGUE_NUMS:
                    int catalogueNum = BtCmd.EventReportCatalogueNumsHelper.getCatalogueNums(params);
                    EventNums nums = new EventNums();
                    nums.setStr(catalogueNum + "");
                    // Catalogue and chapter counts both arrive as EventNums, so the type string
                    // from each helper is what tells receivers which count this is.
                    nums.setType(BtCmd.EventReportCatalogueNumsHelper.getEventName());
                    EventBus.getDefault().post(nums);
                    break;

                case IDS.EVENT_REPORT_VOLUME_CHANGED:
                    EventVolume volume = new EventVolume();
                    volume.setPercent(BtCmd.EventReportVolumeChangedHelper.getPercent(params));
                    EventBus.getDefault().post(volume);
                    break;
                case IDS.EVENT_CHAPTER_NUMS:
                    int chapterNum = BtCmd.EventReportChapterNumsHelper.getChapterNums(params);
                    EventNums chapterNums = new EventNums();
                    chapterNums.setStr(chapterNum + "");
                    chapterNums.setType(BtCmd.EventReportChapterNumsHelper.getEventName());
                    EventBus.getDefault().post(chapterNums);
                    break;

                case IDS.EVENT_PROGRESS_CHANGED:
                    // progress is a signed byte, so progress + "" gives decimal text between -128
                    // and 127.
                    byte progress = BtCmd.EventReportProgressChangedHelper.getProgress(params);
                    CommonTools.log("报告进度发生变化:" + progress);
                    EventProgress progressStatus = new EventProgress();
                    progressStatus.setStr(progress + "");
                    EventBus.getDefault().post(progressStatus);
                    break;

                case IDS.ID_CMD_ACK:
                    CommonTools.log("CMD_ACK");
                    break;
                case IDS.EVENT_MODE_ENABLED:
                    CommonTools.log("报告循环按钮是否可用");
                    break;
                case IDS.EVENT_BOOK_NUMS:
                    break;
                case IDS.EVENT_CATALOGUE_ITEMS://目录列表
                    String tmpBookName = BtCmd.EventReportCatalogueItemsHelper.getBookName(params);
                    int tmpTotalNum = BtCmd.EventReportCatalogueItemsHelper.getTotalNum(params);
                    int tmpCurrentIndex = BtCmd.EventReportCatalogueItemsHelper.getCurrentIndex(params);
                    String tmpCatalogueName = BtCmd.EventReportCatalogueItemsHelper.getCatalogueName(params);
                    boolean isExpandList = BtCmd.EventReportCatalogueItemsHelper.isExpanded(params);
                    EventCatalogueItems catalogueItems = new EventCatalogueItems();
                    catalogueItems.setTmpBookName(tmpBookName);
                    catalogueItems.setTmpTotalNum(tmpTotalNum);
                    catalogueItems.setTmpCurrentIndex(tmpCurrentIndex);
                    catalogueItems.setTmpCatalogueName(tmpCatalogueName);
                    catalogueItems.setExpandList(isExpandList);
                    EventBus.getDefault().post(catalogueItems);
                    break;
                case IDS.EVENT_CHAPTER_ITEMS://频道名
                    String tBookName = BtCmd.EventReportChapterItemsHelper.getBookName(params);
                    String tCataName = BtCmd.EventReportChapterItemsHelper.getCatalogueName(params);
                    String tChName = BtCmd.EventReportChapterItemsHelper.getChapterName(params);
                    int tTotalNum = BtCmd.EventReportChapterItemsHelper.getTotalNum(params);
                    int tCIndex = BtCmd.EventReportChapterItemsHelper.getCurrentIndex(params);
                    String groupName = BtCmd.EventReportChapterItemsHelper.getGroupName(params);
                    EventChapterItems chapterItems = new EventChapterItems();
                    chapterItems.settBookName(tBookName);
                    chapterItems.settCataName(tCataName);
                    chapterItems.settChName(tChName);
                    chapterItems.settCIndex(tCIndex);
                    chapterItems.settTotalNum(tTotalNum);
                    chapterItems.setGroupName(groupName);
                    EventBus.getDefault().post(chapterItems);
                    break;


                case IDS.EVENT_BOOK_ITEMS:
                    String bookName = BtCmd.EventReportBookItemsHelper.getBookName(params);
                    int totalNum = BtCmd.EventReportBookItemsHelper.getTotalNum(params);
                    int currentIndex = BtCmd.EventReportBookItemsHelper.getCurrentIndex(params);
                    EventBook items = new EventBook();
                    items.setBookName(bookName);
                    items.setCurrentIndex(currentIndex);
                    items.setTotalNum(totalNum);
                    EventBus.getDefault().post(items);

                    break;
                case IDS.EVENT_REPORT_SEARCH_START:
                    EventBase searchStart = new EventBase();
                    // Search start and end both post an EventBase carrying only a type and no
                    // info, so subscribers tell them apart by type alone.
                    searchStart.setType(BtCmd.EventReportSearchStart.getEventName());
                    EventBus.getDefault().post(searchStart);

                    break;

                case IDS.EVENT_REPORT_SEARCH_END:
                    EventBase searchEnd = new EventBase();
                    searchEnd.setType(BtCmd.EventReportSearchEnd.getEventName());
                    EventBus.getDefault().post(searchEnd);

                    break;
                case IDS.EVENT_REPORT_SEARCH_ITEM:
                    EventSearch search = new EventSearch();
                    search.setBookName(BtCmd.EventReportSearchItem.getBookName(params));
                    search.setCatalogueName(BtCmd.EventReportSearchItem.getCatalogueName(params));
                    search.setChapterName(BtCmd.EventReportSearchItem.getChapterName(params));
                    EventBus.getDefault().post(search);
                    break;
                case IDS.EVENT_REPORT_BOTTOM_STATUS: {
                    boolean isShow = BtCmd.ReportBottomStatusHelper.isShow(params);
                    CommonTools.log("进度条是否显示：" + isShow);
                    break;
                }
                case IDS.EVENT_REPORT_FAVORITE_CHANGED://收藏改变的通知
                    EventBase favorite = new EventBase();
                    favorite.setType(BtCmd.EventReportFavoriteChangedHelper.getEventName());
                    favorite.setInfo(BtCmd.EventReportFavoriteChangedHelper.getFavorited(params) + "");
                    EventBus.getDefault().post(favorite);
                    break;
                case IDS.EVENT_REPORT_CHANNEL_CHANGED:
                    EventBase channel = new EventBase();
                    channel.setType(BtCmd.EventReportChannelChangedHelper.getEventName());
                    channel.setInfo(BtCmd.EventReportChannelChangedHelper.getChannelName(params) + "");
                    EventBus.getDefault().post(channel);
                    break;
                case IDS.EVENT_REPORT_TIMMING_POWEROFF_CHANGED:
                    EventBase poweroff = new EventBase();
                    poweroff.setType(BtCmd.EventReportTimmingPowerOffChangedHelper.getEventName());
                    // Info is the minutes followed by the switch state, joined by //.
                    poweroff.setInfo("" + BtCmd.EventReportTimmingPowerOffChangedHelper.getMinutes(params) + "//"
                            + BtCmd.EventReportTimmingPowerOffChangedHelper.getSwitchState(params));
                    EventBus.getDefault().post(poweroff);
                    break;
                case IDS.EVENT_REPORT_ALARM_CHANGED://闹钟
                    EventAlarm alarm = new EventAlarm();
                    alarm.setStatue(BtCmd.EventReportAlarmChangedHelper.getStatue(params));
                    alarm.setDate(BtCmd.EventReportAlarmChangedHelper.getDate(params));
                    alarm.setMusic(BtCmd.EventReportAlarmChangedHelper.getMusic(params));
                    alarm.setTime(BtCmd.EventReportAlarmChangedHelper.getTime(params));
                    alarm.setAm(BtCmd.EventReportAlarmChangedHelper.getIsAm(params));
                    EventBus.getDefault().post(alarm);
                    break;
                default:
                    // Concatenating the byte prints the id as signed decimal, so this log shows
                    // -96 where the log above shows A0.
                    CommonTools.log("Igore event id " + cmd.getCmdId());
                    break;
            }
        } else {
            CommonTools.log("Not Valide Event");
        }
    }


}
