/*
 * Turns app commands into byte frames for the device: each method takes a command id and parameter
 * bytes from a BtCmd helper and joins them with BtCmd.getCmdBytes. Phrase commands arrive as text
 * or a numeric code and go through the one-argument getBytes, while seek, volume, browsing,
 * playback, power-off, search and alarm commands take typed arguments. Phrases that match nothing
 * yield null rather than a frame.
 */
package com.dorlevel.idujing.wifi.socket;

import android.annotation.SuppressLint;

import com.dorlevel.idujing.wifi.bluetoothconn.BtCmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 辅助类把一些speech转为可发送的byte数组 注意，这里每个命令都是辅助类生成的，
 * 如果要新增命令可能要直接向byte数组填入内容
 *
 */
@SuppressLint("DefaultLocale")
public class ToolsCmdTurnToBytes {

	// 单个关键词speech
	public static byte[] getBytes(String speech) {
		byte[] byte_message = null;
		// Lower-casing and trimming make " Show Home" match "show home"; a null speech throws
		// NullPointerException here.
		String message = speech.toLowerCase().trim();
		// Each branch accepts either the phrase or its two-digit code, e.g. "21" selects the BT
		// channel.
		if ("show home".equals(message)||"10".equals(message)) {
			byte_message = BtCmd.getCmdBytes(BtCmd.IDS.ID_SHOW_HOME, new byte[0]);
		} else if ("channel aux".equals(message)||"20".equals(message)) {
			byte_message = BtCmd.getCmdBytes(
					BtCmd.CmdSwitchChannelHelper.getCmdId(),
					BtCmd.CmdSwitchChannelHelper.getParams(BtCmd.CmdSwitchChannelHelper.TYPE_AUX));
		} else if ("channel bt".equals(message)||"21".equals(message)) {
			byte_message = BtCmd.getCmdBytes(
					BtCmd.CmdSwitchChannelHelper.getCmdId(),
					BtCmd.CmdSwitchChannelHelper.getParams(BtCmd.CmdSwitchChannelHelper.TYPE_BT));
		} else if ("channel aclsm".equals(message)||"22".equals(message)) {
			byte_message = BtCmd.getCmdBytes(
					BtCmd.CmdSwitchChannelHelper.getCmdId(),
					BtCmd.CmdSwitchChannelHelper.getParams(BtCmd.CmdSwitchChannelHelper.TYPE_ACLSM));
		} else if ("music control playorpause".equals(message)||"30".equals(message)) {
			byte_message = BtCmd.getCmdBytes(
					BtCmd.CmdMusicControlHelper.getCmdId(),
					BtCmd.CmdMusicControlHelper.getParams(BtCmd.CmdMusicControlHelper.TYPE_PLAY_OR_PAUSE));
		} else if ("music control next".equals(message)||"31".equals(message)) {
			byte_message = BtCmd.getCmdBytes(
					BtCmd.CmdMusicControlHelper.getCmdId(),
					BtCmd.CmdMusicControlHelper.getParams(BtCmd.CmdMusicControlHelper.TYPE_NEXT));
		} else if ("music control favoriteornot".equals(message)||"32".equals(message)) {
			byte_message = BtCmd.getCmdBytes(
					BtCmd.CmdMusicControlHelper.getCmdId(),
					BtCmd.CmdMusicControlHelper.getParams(BtCmd.CmdMusicControlHelper.TYPE_FAVOIRTE_OR_NOT));
		} else if ("music control playmode".equals(message)||"33".equals(message)) {
			byte_message = BtCmd.getCmdBytes(
					BtCmd.CmdMusicControlHelper.getCmdId(),
					BtCmd.CmdMusicControlHelper.getParams(BtCmd.CmdMusicControlHelper.TYPE_MODE_CLICKED));
		} else if ("music control previous".equals(message)||"37".equals(message)) {
			byte_message = BtCmd.getCmdBytes(
					BtCmd.CmdMusicControlHelper.getCmdId(),
					BtCmd.CmdMusicControlHelper.getParams(BtCmd.CmdMusicControlHelper.TYPE_PREVIOUS));
		} else if ("music control previous".equals(message)||"36".equals(message)) {
			byte_message = BtCmd.getCmdBytes(
					BtCmd.CmdMusicControlHelper.getCmdId(),
					BtCmd.CmdMusicControlHelper.getParams(BtCmd.CmdMusicControlHelper.TYPE_PREVIOUS));
		} else if ("getbooknums".equals(message)||"40".equals(message)) {
			byte_message = BtCmd.getCmdBytes(
					BtCmd.CmdQueryBookNumsHelper.getCmdId(),
					BtCmd.CmdQueryBookNumsHelper.getParams());
		} else if ("getbookitems".equals(message)||"50".equals(message)) {
			byte_message = BtCmd.getCmdBytes(
					BtCmd.CmdQueryBookItemsHelper.getCmdId(),
					BtCmd.CmdQueryBookItemsHelper.getParams());
		}else if ("90".equals(message)) {
			Map<String,List<String>> items = new HashMap<String,List<String>>();
			String bookName = "名师讲堂";
			
			String chapterPath = "/storage/sdcard0/读经机音频目录/"
					+ bookName
					+ "/1.一场演讲 百年震撼/一场演讲 百年震撼.mp3";

			String chapterPath2="/storage/sdcard0/读经机音频目录/名师讲堂/10.颜回的生命境界/一场演讲 百年震撼.mp3";
			
			
			List<String> chapterCheckedList = new ArrayList<String>();
			chapterCheckedList.add(chapterPath);
			chapterCheckedList.add(chapterPath2);
			items.put(bookName, chapterCheckedList);
			
			List<String> days = new ArrayList<String>();
			days.add("星期一");
			int hourOriginal=12;String mid;int hour;
			// Trace with 12: it lies in 1..12, so mid is "am" and hour becomes 0; the minute sent
			// is 11.
			if(hourOriginal<13&&hourOriginal>0){mid="am";hour=
					hourOriginal==12 ? 0:hourOriginal;
			}else{mid="pm";hour=
					hourOriginal-12==0 ? 12:hourOriginal-12;	
			}
			
			byte_message = BtCmd.getCmdBytes(
					BtCmd.CmdSetAlarmHelper.getCmdId(),
					BtCmd.CmdSetAlarmHelper.getParams(true, (byte)hour, (byte)11,mid.equals("am"), days, items));
		}
		// Null when no branch matched.
		return byte_message;
	}

	public static byte[] getBytes(String speech, int seekto) {
		byte[] byte_message = null;
		String message = speech.toLowerCase().trim();
		// seekto is cast to byte, keeping only its low 8 bits: 300 becomes 44, 200 becomes -56.
		if ("music control seek".equals(message)||"34".equals(message)) {
			byte_message = BtCmd.getCmdBytes(
					BtCmd.CmdSeekToHelper.getCmdId(),
					BtCmd.CmdSeekToHelper.getParams((byte) seekto));
		} else if ("music control volume".equals(message)||"35".equals(message)) {
			byte_message = BtCmd.getCmdBytes(
					BtCmd.CmdControlVolumHelper.getCmdId(),
					BtCmd.CmdControlVolumHelper.getParams((byte) seekto));
		}
		return byte_message;
	}

	/**
	 * Both arguments pass to the helper unchanged.
	 */
	public static byte[] powerOff(int powerOffTime, boolean switchOn) {
		return BtCmd.getCmdBytes(
				BtCmd.CmdTimmingPowerOffHelper.getCmdId(),
				BtCmd.CmdTimmingPowerOffHelper.getParams(powerOffTime,
						switchOn));
	}

	/**
	 * With a book only, this queries the catalogue count; the overload with a chapter title
	 * queries the chapter count.
	 */
	public static byte[] getNums(String bookName) {
		return BtCmd.getCmdBytes(
				BtCmd.CmdQueryCatalogueNumsHelper.getCmdId(),
				BtCmd.CmdQueryCatalogueNumsHelper
						.getParams(bookName));
	}

	public static byte[] getNums(String bookName, String chapterTitle) {
		return BtCmd.getCmdBytes(
				BtCmd.CmdQueryChaptersNumsHelper.getCmdId(),
				BtCmd.CmdQueryChaptersNumsHelper
						.getParams(bookName, chapterTitle));
	}

	public static byte[] getItems(String bookName, int start) {
		// The second parameter is always 0, and start is cast to byte, so a start above 127 turns
		// negative.
		return BtCmd.getCmdBytes(
				BtCmd.CmdQueryCatalogueItemsHelper.getCmdId(),
				BtCmd.CmdQueryCatalogueItemsHelper.getParams(bookName, 0,
						(byte) start));
	}

	public static byte[] getItems(String bookname, String catalogue, int start) {
		return BtCmd.getCmdBytes(
				BtCmd.CmdQueryChapterItemsHelper.getCmdId(),
				BtCmd.CmdQueryChapterItemsHelper.getParams(bookname,
						catalogue, 0, (byte) start));
	}

	public static byte[] pickMusic(String bookName, String chapter,
			String songFileName) {
		return BtCmd.getCmdBytes(
				BtCmd.CmdSelectMusicHelper.getCmdId(),
				BtCmd.CmdSelectMusicHelper.getParams(bookName, chapter,
						songFileName));
	}

	public static byte[] searchMusic(String question) {
		return BtCmd.getCmdBytes(
				BtCmd.CmdSearchHelper.getCmdId(),
				BtCmd.CmdSearchHelper.getParams(question));
	}

	public static byte[] setAlarm(boolean isOpen, String time,
			List<String> dates, Map<String, List<String>> items) {
		// time must have the form "H:mm"; a missing colon throws ArrayIndexOutOfBoundsException at
		// times[1], and non-digits throw NumberFormatException.
		String[] times = time.split(":");
		int hour = Integer.parseInt(times[0]);
		int minute = Integer.parseInt(times[1]);
		boolean isAM;
		// Converts 24-hour time to 12-hour time plus a flag: "0:05" gives 12 am, "9:30" gives 9
		// am, "12:00" gives 12 pm, "14:30" gives 2 pm.
		if (hour < 12) {
			isAM = true;
			if (hour == 0) {
				hour = 12;
			}
		} else {
			isAM = false;
			if (hour > 12) {
				hour -= 12;
			}
		}
		return BtCmd.getCmdBytes(
				BtCmd.CmdSetAlarmHelper.getCmdId(),
				BtCmd.CmdSetAlarmHelper.getParams(isOpen, (byte) hour,
						(byte) minute, isAM, dates, items));
	}

}
