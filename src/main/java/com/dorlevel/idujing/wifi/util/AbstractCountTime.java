/*
 * Counts playback seconds up to a total and reports them as time strings through changeUI. A Timer
 * thread posts a message every second to a Handler, whose handleMessage advances the counter and
 * calls changeUI on the Handler's thread. start parses the strings and schedules the timer, pause
 * cancels it but keeps the counts, resume schedules again, and stop clears everything. While
 * paused, start is ignored, so resume has to come first.
 */
package com.dorlevel.idujing.wifi.util;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractCountTime {

    private String totalTime = "";
    private String currentTime = "";
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that first
     * calls start or resume, and changeUI runs there.
     */
    private TimeHandler handler;

    private long totalTimeS = 0;
    private long currentTimeS = 0;

    private Timer timer = null;
    private TimerTask timerTask = null;

    class TimeHandler extends Handler {

        private static final int TIME_CHANGE = 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_CHANGE:
                    // Once the count reaches the total, ticks are dropped, but the timer keeps
                    // firing until pause or stop.
                    if (currentTimeS < totalTimeS) {
                        currentTimeS++;
                        currentTime = second2Time(currentTimeS);
                        changeUI(currentTime, totalTime);
                    }
                    break;
            }
        }
    }

    // 抽象UI改变接口
    public abstract void changeUI(String currentTime, String totalTime);

    /**
     * 停止计时器
     */
    public void stop() {
        if (timer != null) {

            timer.cancel();
        }
        // Every field is reset, so the next start parses its strings from scratch.
        totalTime = "";
        currentTime = "";
        totalTimeS = 0;
        currentTimeS = 0;
        timer = null;
        timerTask = null;
        handler = null;
        isPause = false;
    }

    // 标识是否暂停
    private boolean isPause = false;

    /**
     * 计时器暂停
     */
    public void pause() {
        // Timer and task are dropped because a cancelled Timer cannot schedule again and a
        // TimerTask cannot be scheduled twice; the counts stay so resume continues from them.
        isPause = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
            timerTask = null;
        }
    }

    /**
     * 启动计时器
     */
    public void start(String currentTiem, String totalTime) {

        // While paused the call is ignored, including the new times passed in.
        if (!isPause) {
            // ------------获取总时间，和总时间的秒数------------
            this.totalTime = totalTime;
            this.currentTime = currentTiem;
            // 将"04:31"格式的字符串转换为秒数
            totalTimeS = change2Second(totalTime);
            currentTimeS = change2Second(currentTiem);

            // ---------初始化Handler和TimerTask-----------
            if (handler == null) {
                handler = new TimeHandler();
            }
            // 先执行一次
            handler.sendEmptyMessage(TimeHandler.TIME_CHANGE);
            // Task and timer are created only when missing, so calling start again without pause
            // or stop just replaces the times and keeps the running schedule.
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // 每秒通知Handler更新一次时间
                        handler.sendEmptyMessage(TimeHandler.TIME_CHANGE);
                    }
                };
            }
            if (timer == null) {
                timer = new Timer();
                // 参数：1000毫秒对应1秒
                timer.schedule(timerTask, 0, 1000);
            }
        }
    }

    /**
     * 恢复计时
     */
    public void resume() {
        // After stop the handler is gone, so one is made here as start does.
        isPause = false;
        if (handler == null) {
            handler = new TimeHandler();
        }
        // Only rescheduled when no timer exists, so resume on a running counter only clears the
        // pause flag.
        if (timer == null) {
            timer = new Timer();

            // After pause the task is null, so a fresh one is built here.
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // 每秒通知Handler更新一次时间
                        handler.sendEmptyMessage(TimeHandler.TIME_CHANGE);
                    }
                };
            }
            // 参数：1000毫秒对应1秒
            timer.schedule(timerTask, 0, 1000);
        }
    }

    /**
     * 重新开始计时
     */
    public void reStart() {
        // The total is untouched; the next tick moves the count to one second.
        currentTime = "00:00";
        currentTimeS = 0;
    }

    /**
     * 设置总时间
     */
    public void setTotalTime(String totalTime) {
        // Only the string changes; totalTimeS stays as it was, so the tick limit and correctTime
        // keep using the old total in seconds.
        this.totalTime = totalTime;
    }

    /**
     * 设置当前时间
     */
    public void setCurrentTime(String curentTime) {
        this.currentTime = curentTime;
        currentTimeS = change2Second(curentTime);
    }

    /**
     * 根据收到的时间进度百分比校准目前在计算的时间
     */
    public void correctTime(int progress) {
        // progress is a percentage of the total; with 271 s total and progress 50 the target is
        // 135, so a count of 200 differs by 65 and jumps to 135, while a count within 60 s of it
        // is left alone.
        long time = totalTimeS * progress / 100;
        if (currentTimeS - time > 60 || currentTimeS - time < -60) {
            currentTimeS = time;
        }
    }

    // 把“01:23”格式的字符串转换为秒钟的格式
    private int change2Second(String str) {
        // Accepts "mm:ss" or "h:mm:ss"; "04:31" gives 4*60+31 = 271, any other number of parts
        // gives 0, and a non-numeric part throws NumberFormatException.
        int seconds = 0;
        String[] parts = str.split(":");
        if (parts.length >= 2) {
            if (parts.length == 2) {
                seconds = Integer.parseInt(parts[0]) * 60
                        + Integer.parseInt(parts[1]);
            } else if (parts.length == 3) {
                seconds = Integer.parseInt(parts[0]) * 60 * 60
                        + Integer.parseInt(parts[1]) * 60
                        + Integer.parseInt(parts[2]);
            }
        }
        return seconds;
    }

    private String second2Time(long second) {
        StringBuffer time = new StringBuffer();
        // 3725 s gives h=1, m=2, s=5 and "1:02:05"; under an hour 271 s gives "4:31", with minutes
        // left unpadded.
        int h = (int) (second / 60) / 60;

        if (h > 0) {
            time.append(h + ":");

            int m = (int) (second / 60 - h * 60);
            if (m > 9) {
                time.append(m + ":");
            } else {
                time.append("0" + m + ":");
            }

            int s = (int) (second - h * 3600 - m * 60);
            if (s > 9) {
                time.append(s + "");
            } else {
                time.append("0" + s);
            }
        } else {
            int m = (int) (second / 60);

            time.append(m + ":");

            int s = (int) (second - m * 60);
            if (s > 9) {
                time.append(s + "");
            } else {
                time.append("0" + s);
            }
        }

        return time.toString();
    }
}
