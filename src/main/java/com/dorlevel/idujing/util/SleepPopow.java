/*
 * Shows a full-screen sleep-timer popup and broadcasts the chosen countdown as a Long in
 * milliseconds. popOut toggles the popup: the first call inflates it and wires the six views to
 * one shared listener, and later calls reuse that view. Every click handler first calls popOut,
 * which closes the popup, and then stores a duration in chageTime. sendBroad then sends that
 * duration under the action and extra key "changetime". The set option opens an hour-and-minute
 * picker whose choice goes through the same path.
 */
package com.dorlevel.idujing.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bigkoo.pickerview.TimePickerView;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.mine.SleepService;

import java.util.Calendar;
import java.util.Date;

public class SleepPopow {
    private PopupWindow pw;
    private View view;
    private Context c;
    /**
     * Duration for the next broadcast; each option writes it just before sendBroad reads it.
     */
    private Long chageTime;

    public SleepPopow(Context c) {
        this.c = c;
    }

    public void popOut() {
        if (pw == null) {
            view = LayoutInflater.from(c).inflate(R.layout.sleep_layout,
                    null);
            pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            pw.setAnimationStyle(R.style.dialog_fragment_animation);
            pw.setTouchable(true);
            pw.setBackgroundDrawable(ContextCompat.getDrawable(c, android.R.color.transparent));
            pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Returning false means the interceptor never consumes a touch, so touches reach the
            // popup normally.
            pw.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            view.findViewById(R.id.layout)
                    .setOnClickListener(oc);
            view.findViewById(R.id.no_set)
                    .setOnClickListener(oc);
            view.findViewById(R.id.one)
                    .setOnClickListener(oc);
            view.findViewById(R.id.two)
                    .setOnClickListener(oc);
            view.findViewById(R.id.split)
                    .setOnClickListener(oc);
            view.findViewById(R.id.set)
                    .setOnClickListener(oc);

        }
        if (pw.isShowing()) {
            pw.dismiss();
        } else {
            pw.showAtLocation(view, Gravity.CENTER, 0, 0);
            // SleepService is started every time the popup opens; dismissing it starts nothing.
            c.startService(new Intent(c, SleepService.class));
        }

    }

    /**
     * One instance serves all six views, and each click is routed through click to btnOnClick.
     */
    public Onclick oc = new Onclick();

    class Onclick extends AbstractNoFastClickListener {
        @Override
        public void click(View v) {
            btnOnClick(v);
        }
    }

    /**
     * The popup is showing when any of these views is clicked, so the leading popOut always
     * dismisses it. Durations: one is 3,600,000 ms, two is 7,200,000 ms, split is 3,600,000 / 2 =
     * 1,800,000 ms, and no_set is 0.
     */
    public void btnOnClick(View v) {
        switch (v.getId()) {
            case R.id.layout:
                popOut();
                break;
            case R.id.set:
                popOut();
                setDate();
                break;
            case R.id.one:
                popOut();
                chageTime = new Long(1 * 60 * 60 * 1000);
                sendBroad();
                break;
            case R.id.two:
                popOut();
                chageTime = new Long(2 * 60 * 60 * 1000);
                sendBroad();
                break;
            case R.id.no_set:
                popOut();
                chageTime = new Long(0);
                sendBroad();
                break;
            case R.id.split:
                popOut();
                chageTime = new Long(1 * 60 * 60 * 1000 / 2);
                sendBroad();
                break;
        }
    }

    /**
     * The same string serves as action and extra key, so receivers must filter on "changetime" and
     * read it as a Long.
     */
    private void sendBroad() {
        c.sendBroadcast(new Intent("changetime").putExtra("changetime",
                chageTime));
        CommonTools.showToast(c, "设置成功");
    }

    /**
     * Builds a picker that shows only the hour and minute columns, preselected at 1 hour 0 minutes
     * through the hour field set on selectedDate.
     */
    private void setDate() {
        // 开初始日期
        Calendar startDate = Calendar.getInstance();
        // 结果日期
        Calendar endDate = Calendar.getInstance();
        // 当前日期
        Calendar selectedDate = Calendar.getInstance();
        // 默认选中1小时
        selectedDate.set(0, 0, 0, 1, 0);
        TimePickerView pvTime = new TimePickerView.Builder(c, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The 60l makes the hour term long. For example, 1 h 30 min gives 1·60·60·1000 +
                // 30·60·1000 = 5,400,000 ms.
                chageTime = new Long(date.getHours() * 60 * 60l * 1000 + date.getMinutes() * 60 * 1000);
                sendBroad();
            }
        }).setType(new boolean[]{false, false, false, true, true, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentSize(18)
                .setTitleSize(19)
                .setTitleText("睡眠倒计时")
                .setOutSideCancelable(true)
                .isCyclic(true)
                .setTitleColor(ContextCompat.getColor(c, R.color.back49))
                .setSubmitColor(ContextCompat.getColor(c, R.color.back49))
                .setCancelColor(ContextCompat.getColor(c, R.color.back49))
                .setDate(selectedDate)
                .setLabel("年", "月", "日", "小时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(false)
                .build();

        pvTime.show();
    }
}
