/*
 * Lets the user turn a timed power-off on or off and pick a delay of 10 to 120 minutes, then sends
 * that choice when the screen is left. The delay is kept in the field minute and, through
 * ShareData, under "cfg_timing_time". The switch state lives only in ShareData under
 * "cfg_timing_switch". initView restores both values, and clicks on the option rows update minute
 * and the store. back() reads the stored switch, builds a command with
 * ToolsCmdTurnToBytes.powerOff(minute, switch), passes the bytes to CommonUtil.sendIntent and
 * finishes, whether it is reached from the back button or the hardware back key.
 */
package com.dorlevel.idujing.wifi.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.util.ShareData;
import com.dorlevel.idujing.wifi.socket.CommonUtil;
import com.dorlevel.idujing.wifi.socket.ToolsCmdTurnToBytes;
import com.dorlevel.idujing.wifi.view.FlowRadioGroup;

/**
 * 定时关机
 */
public class TimingActivity extends BaseActivity {

    /**
     * Delay in minutes; 0 until initView loads the stored value.
     */
    private int minute = 0;
    /**
     * Holds the last command built by back().
     */
    private byte[] sendByte = null;
    @BindView(R.id.config_time_10_minute)
    RadioButton rb10m;
    @BindView(R.id.config_time_20_minute)
    RadioButton rb20m;
    @BindView(R.id.config_time_30_minute)
    RadioButton rb30m;
    @BindView(R.id.config_time_60_minute)
    RadioButton rb60m;
    @BindView(R.id.config_time_90_minute)
    RadioButton rb90m;
    @BindView(R.id.config_time_120_minute)
    RadioButton rb120m;
    @BindView(R.id.config_timing_frg)
    FlowRadioGroup frg;
    @BindView(R.id.config_line)
    View line;
    @BindView(R.id.config_timing_switch)
    CheckBox timeSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(oc);
        setTitleValue("定时关机");

        findViewById(R.id.config_time_10_minut_rl).setOnClickListener(oc);
        findViewById(R.id.config_time_20_minut_rl).setOnClickListener(oc);
        findViewById(R.id.config_time_30_minut_rl).setOnClickListener(oc);
        findViewById(R.id.config_time_60_minut_rl).setOnClickListener(oc);
        findViewById(R.id.config_time_90_minut_rl).setOnClickListener(oc);
        findViewById(R.id.config_time_120_minut_rl).setOnClickListener(oc);

        //初始化 时间默认值
        minute = ShareData.getShareIntData("cfg_timing_time", 0);
        //初始化定时开关
        boolean isChecked = ShareData.getShareBooleanData("cfg_timing_switch");
        // The listener shows or hides the option group and divider and writes the new switch state
        // back to ShareData.
        timeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    frg.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                } else {
                    frg.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                }
                ShareData.setShareBooleanData("cfg_timing_switch", isChecked);
            }
        });
        // CompoundButton fires the listener only when the state actually changes. When the stored
        // value is false and the box is already unchecked, nothing fires, so the visibility is
        // also set directly below.
        timeSwitch.setChecked(isChecked);
        if (!isChecked) {
            frg.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            frg.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
        // A stored value outside the six options, such as the default 0 or 45, checks no radio
        // button, but minute keeps that value and back() still sends it.
        switch (minute) {
            case 10:
                rb10m.setChecked(true);
                break;
            case 20:
                rb20m.setChecked(true);
                break;
            case 30:
                rb30m.setChecked(true);
                break;
            case 60:
                rb60m.setChecked(true);
                break;
            case 90:
                rb90m.setChecked(true);
                break;
            case 120:
                rb120m.setChecked(true);
                break;
        }
    }

    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        // Each row id here matches one registered in initView. A row click sets minute, checks the
        // matching radio button and stores the value right away.
        switch (v.getId()) {
            case R.id.back:
                back();
                break;
            case R.id.config_time_10_minut_rl:
                minute = 10;
                rb10m.setChecked(true);
                ShareData.setShareIntData("cfg_timing_time", minute);
                break;
            case R.id.config_time_20_minut_rl:
                minute = 20;
                rb20m.setChecked(true);
                ShareData.setShareIntData("cfg_timing_time", minute);
                break;
            case R.id.config_time_30_minut_rl:
                minute = 30;
                rb30m.setChecked(true);
                ShareData.setShareIntData("cfg_timing_time", minute);
                break;
            case R.id.config_time_60_minut_rl:
                minute = 60;
                rb60m.setChecked(true);
                ShareData.setShareIntData("cfg_timing_time", minute);
                break;
            case R.id.config_time_90_minut_rl:
                minute = 90;
                rb90m.setChecked(true);
                ShareData.setShareIntData("cfg_timing_time", minute);
                break;
            case R.id.config_time_120_minut_rl:
                minute = 120;
                rb120m.setChecked(true);
                ShareData.setShareIntData("cfg_timing_time", minute);
                break;
            default:
                break;
        }
    }

    private void back() {
        // Stores minute again before sending, so the delay restored on the next visit matches the
        // one sent.
        ShareData.setShareIntData("cfg_timing_time", minute);
        boolean isChecked = ShareData.getShareBooleanData("cfg_timing_switch");
        sendByte = ToolsCmdTurnToBytes.powerOff(minute, isChecked);
        CommonUtil.sendIntent(sendByte, this);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any back-key event, down or repeat, runs back(); every key then returns false, which
        // reports the event as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return false;
    }

}
