package com.dorlevel.idujing.util;

import android.view.View;

/**
 * <pre>
 *     desc   : 禁止快速重复点击的监听类
 * </pre>
 */
public abstract class NoFastClickListener implements View.OnClickListener {
    /**
     * Milliseconds; a click counts only when strictly more than this has passed since the previous
     * one.
     */
    private static final int click_intervals = 500;//点击间隔
    /**
     * Static, so the interval is shared by every listener instance: a quick tap on a second view
     * is also ignored.
     */
    private static long lastclicktime = 0;

    @Override
    public synchronized void onClick(View v) {
        long ctime = System.currentTimeMillis();
        if ((ctime - lastclicktime) > click_intervals) {
            lastclicktime = ctime;
            click(v);
        } else {
            // Ignored clicks still reset the timer, so taps every 400 ms never fire even after the
            // first.
            lastclicktime = ctime;
        }
    }

    public abstract void click(View v);
}
