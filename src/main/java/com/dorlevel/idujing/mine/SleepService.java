/*
 * Background service that runs the sleep countdown. On creation it registers a receiver for
 * CHANGETIME. Each such broadcast cancels any running timer and, for a positive millisecond extra,
 * starts a new one that ticks every second. Each tick broadcasts NOWTIME with the text from
 * getCountDownTime; on finish it clears the text with an empty NOWTIME and then broadcasts FINISH.
 * onBind returns null, so the service works only as a started service.
 */
package com.dorlevel.idujing.mine;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dorlevel.idujing.util.CommonTools;

public class SleepService extends Service {
    public static final String CHANGETIME = "changetime";
    public static final String NOWTIME = "nowtime";
    public static final String FINISH = "finish";
    private SleepReciver myReciver = new SleepReciver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if (intent != null && CHANGETIME.equals(intent.getAction())) {
                // A missing extra reads as 0 and so cancels the countdown, the same as an explicit
                // zero or negative value.
                long time = intent.getLongExtra(CHANGETIME, 0);
                // Only one timer runs at a time: the old one is cancelled before any new duration
                // is applied.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                if (time <= 0) {
                    sendBroadcast(new Intent(NOWTIME).putExtra(NOWTIME, ""));
                } else {
                    // Ticks are 1000 ms apart, so listeners get a fresh remaining-time string
                    // about once a second. A tick with 90000 ms left gives 90000 / 60000 = 1
                    // minute and 30000 / 1000 = 30 seconds.
                    countDownTimer = new CountDownTimer(time, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            sendBroadcast(new Intent(NOWTIME).putExtra(NOWTIME, getCountDownTime(millisUntilFinished)));
                        }

                        @Override
                        public void onFinish() {
                            // The label is cleared with an empty NOWTIME before FINISH is sent.
                            sendBroadcast(new Intent(NOWTIME).putExtra(NOWTIME, ""));
                            sendBroadcast(new Intent(FINISH));
                        }
                    };
                    countDownTimer.start();
                }
            }

        }
    };

    private CountDownTimer countDownTimer;


    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CHANGETIME);
        registerReceiver(myReciver, intentFilter);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregisters the CHANGETIME receiver registered in onCreate.
        CommonTools.unRegisterBroadcastReceiver(this, myReciver);
        super.onDestroy();
    }

    /**
     * Turns milliseconds into remaining-time text. Under a minute it shows seconds; under an hour,
     * minutes and seconds. Under a day it shows hours, plus minutes and seconds only when the
     * minutes are not zero: 3,725,000 ms gives 1 hour zero 2 min 5 s. From a day up it shows days,
     * plus hours when those are not zero. millis <= 0 returns an empty string.
     */
    public String getCountDownTime(long millis) {
        String string;
        if (millis <= 0) {
            string = "";
        } else if (millis < 1000 * 60) {
            string = "还剩余" + millis / 1000 + "秒";
        } else if (millis < 1000 * 60 * 60) {
            string = "还剩余" + millis / 60000 + "分钟" + millis % 60000 / 1000 + "秒";
        } else if (millis < 1000 * 60 * 60 * 24) {
            string = "还剩余" + millis / (1000 * 60 * 60) + "小时";
            if (millis % (1000 * 60 * 60) / 60000 > 0) {
                string = string + "零" + millis % (1000 * 60 * 60) / 60000 + "分" + millis % (1000 * 60 * 60) % 60000 / 1000 + "秒";
            }
        } else {
            string = "还剩余" + millis / (1000 * 60 * 60 * 24) + "天";
            if (millis % (1000 * 60 * 60 * 24) / (1000 * 60 * 60) > 0) {
                string = string + "零" + millis % (1000 * 60 * 60 * 24) / (1000 * 60 * 60) + "小时";
            }
        }
        return string;
    }
}
