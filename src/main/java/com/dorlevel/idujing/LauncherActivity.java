/*
 * Sends the first launch to the guide screen and later launches to MainActivity or LoginActivity
 * by login state. It then finishes itself so it doesn't stay in the back stack.
 */
package com.dorlevel.idujing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ShareData;

/**
 * 启动界面：第一次打开进入引导页，之后已登录进入首页，未登录进入登录页
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (!ShareData.getShareBooleanData(ShareData.FIRST)) {
            intent = new Intent(this, YindaoActivity.class);
        } else if (LocalData.isLogin()) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
