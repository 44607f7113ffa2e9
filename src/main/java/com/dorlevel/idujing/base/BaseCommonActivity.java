/*
 * Reports each resume and pause of the screen to MobclickAgent. Subclasses that override these
 * methods must call super to keep the pairing intact.
 */
package com.dorlevel.idujing.base;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * 不带底部播放栏和广播的简单界面基类（引导页、对话框样式的界面）
 */
public class BaseCommonActivity extends Activity {

    //页面跟踪
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);       //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
