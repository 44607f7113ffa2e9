/*
 * Lets the user pick which of the seven weekdays an alarm repeats on, with each day kept as a
 * boolean in ShareData under cfg_clock_day1 to cfg_clock_day7. initView loads the seven checkboxes
 * from storage. Each row click flips one box and writes its new value at once, so leaving needs no
 * separate save step. Day numbers tie each row id, checkbox field and storage key together, so
 * changing one mapping without the others would show or save a day's state under another day.
 */
package com.dorlevel.idujing.wifi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.util.ShareData;

/**
 * 闹钟设置重复的天
 */
public class ConfigClockRepeatActivity extends BaseActivity {

    //星期
    @BindView(R.id.config_clock_repeat_chk1)
    CheckBox chkDay1;
    @BindView(R.id.config_clock_repeat_chk2)
    CheckBox chkDay2;
    @BindView(R.id.config_clock_repeat_chk3)
    CheckBox chkDay3;
    @BindView(R.id.config_clock_repeat_chk4)
    CheckBox chkDay4;
    @BindView(R.id.config_clock_repeat_chk5)
    CheckBox chkDay5;
    @BindView(R.id.config_clock_repeat_chk6)
    CheckBox chkDay6;
    @BindView(R.id.config_clock_repeat_chk7)
    CheckBox chkDay7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_clock_repeat);
        // Binding must happen before initView, which reads and sets the bound checkboxes.
        ButterKnife.bind(this);
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        findViewById(R.id.back).setOnClickListener(oc);
        setTitleValue("重复设置");
        // Clicks are taken on each whole day row, and each row id has its own case in btnOnClick.
        findViewById(R.id.config_clock_repeat_day1).setOnClickListener(oc);
        findViewById(R.id.config_clock_repeat_day2).setOnClickListener(oc);
        findViewById(R.id.config_clock_repeat_day3).setOnClickListener(oc);
        findViewById(R.id.config_clock_repeat_day4).setOnClickListener(oc);
        findViewById(R.id.config_clock_repeat_day5).setOnClickListener(oc);
        findViewById(R.id.config_clock_repeat_day6).setOnClickListener(oc);
        findViewById(R.id.config_clock_repeat_day7).setOnClickListener(oc);

        // Each box starts from its stored value, so the screen reopens showing what earlier
        // toggles saved.
        chkDay1.setChecked(ShareData.getShareBooleanData("cfg_clock_day1"));
        chkDay2.setChecked(ShareData.getShareBooleanData("cfg_clock_day2"));
        chkDay3.setChecked(ShareData.getShareBooleanData("cfg_clock_day3"));
        chkDay4.setChecked(ShareData.getShareBooleanData("cfg_clock_day4"));
        chkDay5.setChecked(ShareData.getShareBooleanData("cfg_clock_day5"));
        chkDay6.setChecked(ShareData.getShareBooleanData("cfg_clock_day6"));
        chkDay7.setChecked(ShareData.getShareBooleanData("cfg_clock_day7"));
    }

    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        switch (v.getId()) {
            case R.id.back:
                // Finishing needs no save because every toggle has already been written.
                finish();
                break;
            case R.id.config_clock_repeat_day1:
                // Flips the box first and then saves isChecked, so storage holds the new state; a
                // second click writes back the old one.
                chkDay1.setChecked(!chkDay1.isChecked());
                ShareData.setShareBooleanData("cfg_clock_day1", chkDay1.isChecked());
                break;
            // The remaining days repeat the same flip-then-save step, each with its own key.
            case R.id.config_clock_repeat_day2:
                chkDay2.setChecked(!chkDay2.isChecked());
                ShareData.setShareBooleanData("cfg_clock_day2", chkDay2.isChecked());
                break;
            case R.id.config_clock_repeat_day3:
                chkDay3.setChecked(!chkDay3.isChecked());
                ShareData.setShareBooleanData("cfg_clock_day3", chkDay3.isChecked());
                break;
            case R.id.config_clock_repeat_day4:
                chkDay4.setChecked(!chkDay4.isChecked());
                ShareData.setShareBooleanData("cfg_clock_day4", chkDay4.isChecked());
                break;
            case R.id.config_clock_repeat_day5:
                chkDay5.setChecked(!chkDay5.isChecked());
                ShareData.setShareBooleanData("cfg_clock_day5", chkDay5.isChecked());
                break;
            case R.id.config_clock_repeat_day6:
                chkDay6.setChecked(!chkDay6.isChecked());
                ShareData.setShareBooleanData("cfg_clock_day6", chkDay6.isChecked());
                break;
            case R.id.config_clock_repeat_day7:
                chkDay7.setChecked(!chkDay7.isChecked());
                ShareData.setShareBooleanData("cfg_clock_day7", chkDay7.isChecked());
                break;
            default:
                break;
        }
    }
}
