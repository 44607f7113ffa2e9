/*
 * Drives a once-a-second elapsed-time counter. start parses "m:ss" or "h:mm:ss" strings into
 * seconds. A Timer posts TIME_CHANGE messages to a TimeHandler, and each message advances
 * currentTimeS by one until it reaches totalTimeS, then reports both as strings through changeUI.
 * pause and stop discard the Timer and TimerTask, and resume or start rebuilds them, because a
 * cancelled Timer cannot schedule again. While paused, start returns early, so resume must come
 * first.
 */
package com.dorlevel.idujing.wifi.util;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 计算出当前时间，并显示在屏幕
 */
public abstract class CountTime {
	private String totalTime = ""; // 总时间
	private String currentTime = ""; // 当前时间
	private long totalTimeS = 0; // 总时间的秒数
	private long currentTimeS = 0; // 当前时间的秒数

	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that first calls
	 * start or resume, and changeUI runs on that thread.
	 */
	private TimeHandler handler;

	private Timer timer = null; // 计时器
	private TimerTask timerTask = null; // 计时器任务

	private boolean isPause = false; // 默认没停止

	/**
	 * 更新ui
	 * 
	 * @param curTime
	 *            当前时间
	 * @param totlTime
	 *            总的时间
	 */
	public abstract void changeUI(String curTime, String totlTime);

	/**
	 * 更新UI 时间改变的标记
	 */
	private static final int TIME_CHANGE = 1;

	/**
	 * 更新时间
	 */
	class TimeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIME_CHANGE:
				// Counting stops at the total; the timer keeps firing but later messages change
				// nothing. After stop both counters are 0, so any message still queued is ignored.
				if (currentTimeS < totalTimeS) {
					currentTimeS++;
					currentTime = second2Time(currentTimeS);
					changeUI(currentTime, totalTime);
				}
				break;
			}
		}
	}

	/**
	 * 停止
	 */
	public void stop() {
		if (timer != null) {
			timer.cancel();
		}
		totalTime = "";
		currentTime = "";
		totalTimeS = 0;
		currentTimeS = 0;

		timer = null;
		timerTask = null;

		handler = null;
		isPause = false;
	}

	/**
	 * 暂停
	 */
	public void pause() {
		isPause = true;
		if (timer != null) {
			timer.cancel(); // 正常
			timer = null;
			timerTask = null;
		}
	}

	/**
	 * 开始
	 * 
	 * @param currentTiem
	 *            当前时间
	 * @param totalTime
	 *            总的时间
	 */
	public void start(String currentTiem, String totalTime) {
		if (isPause) { // 暂停状态下，是不能开始的
			return;
		}
		this.totalTime = totalTime;
		this.currentTime = currentTiem;
		totalTimeS = change2Second(totalTime);
		currentTimeS = change2Second(currentTiem);

		if (handler == null) {
			handler = new TimeHandler();
		}
		handler.sendEmptyMessage(TIME_CHANGE);

		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(TIME_CHANGE);
				}
			};
		}

		if (timer == null) {
			// 每隔一秒执行一次
			timer = new Timer();
			timer.schedule(timerTask, 0, 1000);
		}

	}

	/**
	 * 恢复
	 */
	public void resume() {
		isPause = false;
		if (handler == null) {
			handler = new TimeHandler();
		}
		if (timer == null) {
			// 每隔一秒执行一次
			timer = new Timer();
			if (timerTask == null) {
				timerTask = new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(TIME_CHANGE);
					}
				};
			}
			timer.schedule(timerTask, 0, 1000);
		}

	}

	/**
	 * Rewinds the count to zero without touching the timer, so a running timer resumes from 1 on
	 * its next tick.
	 */
	public void reStart() {
		currentTime = "00:00";
		currentTimeS = 0;
	}

	/**
	 * 设置总的时间
	 * 
	 * @param totalTime
	 */
	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	/**
	 * 设置当前进度时间
	 * 
	 * @param curentTime
	 */
	public void setCurrentTime(String curentTime) {
		this.currentTime = curentTime;
		this.currentTimeS = change2Second(curentTime);
	}

	/**
	 * 根据百分比矫正时间
	 * 
	 * @param per
	 *            0-100
	 */
	public void correctTime(int per) {
		long time = totalTimeS * per / 100;
		// Resyncs only when the drift passes 60 seconds. With totalTimeS 300 and per 50, time is
		// 150: a currentTimeS of 220 differs by 70 and is reset to 150, while 200 is kept. The
		// currentTime string catches up on the next tick.
		if (currentTimeS - time > 60 || currentTimeS - time < -60) { // 计时误差一分钟，调整
			currentTimeS = time;
		}

	}

	/**
	 * 将时间转换为秒数
	 * 
	 * @param s
	 * @return 返回时间的秒数
	 */
	private int change2Second(String s) {
		String[] times = s.split(":");
		int seconds = 0;
		// "03:25" gives 205 and "1:02:03" gives 3723. A string with no colon or with more than
		// three parts yields 0, and a non-numeric part throws NumberFormatException.
		if (times.length >= 2) {
			if (times.length == 2) { // 分钟
				int minute = Integer.parseInt(times[0]);
				int second = Integer.parseInt(times[1]);
				seconds = minute * 60 + second;
			} else if (times.length == 3) { // 小时
				int hours = Integer.parseInt(times[0]);
				int minute = Integer.parseInt(times[1]);
				int second = Integer.parseInt(times[2]);
				seconds = hours * 60 * 60 + minute * 60 + second;
			}
		}
		return seconds;
	}

	/**
	 * 秒数转换成小时，分钟，秒
	 */
	private String second2Time(long second) {
		StringBuffer hms = new StringBuffer();
		// For example, 3723 splits into 1 hour, 2 minutes and 3 seconds, giving "1:02:03". Under
		// an hour, 205 gives "3:25" with the minutes unpadded.
		int hours = (int) (second / 60) / 60; // 时
		if (hours > 0) {
			hms.append(hours + ":");
			int minute = (int) (second / 60 - hours * 60); // 分
			if (minute > 9) {
				hms.append(minute + ":");
			} else {
				hms.append("0" + minute + ":");
			}
			int s = (int) (second - hours * 3600 - minute * 60);
			if (s > 9) {
				hms.append("" + s);
			} else {
				hms.append("0" + s);
			}
		} else {
			int minute = (int) (second / 60);
			hms.append(minute + ":");
			int s = (int) (second - minute * 60);
			if (s > 9) {
				hms.append("" + s);
			} else {
				hms.append("0" + s);
			}
		}
		return hms.toString();
	}
}
