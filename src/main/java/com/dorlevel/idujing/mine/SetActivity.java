/*
 * Settings screen that binds its views, wires click and toggle listeners, and shows the current
 * settings read from SpUtils, ShareData and LocalData. Toggles and rows write back to those stores
 * at once, and the play and download rows run a scale animation on their changed label. One
 * background thread measures the folder at Constant.CACHE_LRC, and another empties it on request.
 * Both report through MyHandler, which updates tvCache on the main thread. While the activity
 * lives it also listens for SleepService.NOWTIME broadcasts and shows the countdown text in time;
 * onDestroy releases the receiver, handler and dialogs.
 */
package com.dorlevel.idujing.mine;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.playutil.utils.SpUtils;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.Constant;
import com.dorlevel.idujing.util.DataCleanManager;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ShareData;
import com.dorlevel.idujing.util.SleepPopow;

import java.io.File;
import java.lang.ref.WeakReference;

public class SetActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.clear_cache)
    RelativeLayout clearCache;
    @BindView(R.id.clear_message)
    LinearLayout clearMessage;
    @BindView(R.id.play_type)
    RelativeLayout playType;
    @BindView(R.id.download_type)
    LinearLayout downloadType;
    @BindView(R.id.sleep_time)
    RelativeLayout sleepTime;
    @BindView(R.id.message_warn_cb)
    ToggleButton messageWarnCb;
    @BindView(R.id.login_out)
    TextView loginOut;
    @BindView(R.id.flow_cb)
    ToggleButton flowCb;
    @BindView(R.id.zhaunji_cb)
    ToggleButton zhaunjiCb;
    @BindView(R.id.tv_cache)
    TextView tvCache;
    @BindView(R.id.play_tv)
    TextView playTv;
    @BindView(R.id.down_tv)
    TextView downTv;
    /**
     * Cache size text. The background thread writes it and the main thread reads it when message 0
     * arrives; it stays null if the size lookup throws.
     */
    private String sizeStr;
    private MyHandler handler = new MyHandler(this);
    private SleepPopow mSleepPopow;
    private AlertDialog alertCacheDialog;
    private AlertDialog alertLogoutDialog;
    /**
     * Shared by both label animations. Scale goes 1 to 1.2 to 0.8 and back to 1, so each click
     * ends at normal size; with the 1500 ms duration set in btnOnClick, each of the three steps
     * takes about 500 ms.
     */
    private PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 0.8f, 1f);
    private PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 0.8f, 1f);
    /**
     * Replaces the empty base behaviour. An empty NOWTIME extra, which SleepService sends on
     * cancel or finish, clears the label.
     */
    private SleepReciver myReciver = new SleepReciver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if (intent != null && SleepService.NOWTIME.equals(intent.getAction())) {
                time.setText(intent.getStringExtra(SleepService.NOWTIME));
            }
        }
    };
    @BindView(R.id.time)
    TextView time;

    /**
     * Runs on the main thread via MyHandler. What 0 follows the size thread, what 1 follows
     * clearCacheTask, and other codes are ignored.
     */
    private void handleMessage(Message msg) {
        if (msg.what == 0) {
            tvCache.setText(sizeStr);
        } else if (msg.what == 1) {
            tvCache.setText("0.0B");
            CommonTools.showToast(SetActivity.this, "缓存已清空");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        ButterKnife.bind(this);
        init();
        // Registration follows ButterKnife.bind, so the time view is bound before this receiver
        // can run; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SleepService.NOWTIME);
        registerReceiver(myReciver, intentFilter);
        // A Thread can only be started once; this works because onCreate runs once per activity
        // instance.
        thread.start();
    }

    @Override
    protected void onDestroy() {
        // Receiver, handler and both dialogs are released before super.onDestroy().
        CommonTools.unRegisterBroadcastReceiver(this, myReciver);
        CommonTools.closeHandler(handler);
        CommonTools.closeDialog(alertCacheDialog);
        CommonTools.closeDialog(alertLogoutDialog);
        super.onDestroy();
    }

    Thread thread = new Thread() {
        @Override
        public void run() {
            super.run();
            File file = new File(Constant.CACHE_LRC);
            try {
                // If getCacheSize throws, the stack trace is printed and message 0 is still sent,
                // so the label shows whatever sizeStr holds.
                sizeStr = DataCleanManager.getCacheSize(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0);
        }
    };
    /**
     * Runs on a fresh Thread each time the clear dialog is confirmed; message 1 resets the label
     * to 0.0B after deletion returns.
     */
    Runnable clearCacheTask = new Runnable() {
        @Override
        public void run() {
            DataCleanManager.deleteFolderFile(Constant.CACHE_LRC, true);
            handler.sendEmptyMessage(1);
        }
    };

    private void init() {
        back.setOnClickListener(oc);
        playType.setOnClickListener(oc);
        downloadType.setOnClickListener(oc);
        loginOut.setOnClickListener(oc);
        clearCache.setOnClickListener(oc);
        sleepTime.setOnClickListener(oc);
        // Listeners are attached before the initial setChecked calls below. Any call that changes
        // a button's state therefore runs onCheckedChanged, which stores the same value the state
        // was read from.
        flowCb.setOnCheckedChangeListener(this);
        zhaunjiCb.setOnCheckedChangeListener(this);
        messageWarnCb.setOnCheckedChangeListener(this);
        playTv.setText(LocalData.getOnlineStr());
        downTv.setText(ShareData.getShareBooleanData("download_set") ? "无损" : "标准");
        // Stored flags are inverted against the toggles: flow_set false means flowCb checked, and
        // message_set false means messageWarnCb checked. zhaunjiCb follows
        // LocalData.isDefaultExpand() directly.
        if (!(boolean) SpUtils.get(this, "flow_set", false)) {
            flowCb.setChecked(true);
        }
        if (LocalData.isDefaultExpand()) {
            zhaunjiCb.setChecked(true);
        }
        if (!ShareData.getShareBooleanData("message_set")) {
            messageWarnCb.setChecked(true);
        }
    }

    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.play_type://播放类型
                LocalData.setOnline();
                playTv.setText(LocalData.getOnlineStr());
                ObjectAnimator.ofPropertyValuesHolder(playTv, scaleYHolder, scaleXHolder).setDuration(1500).start();
                break;
            case R.id.clear_cache://清理缓存
                // The dialog is built once and reused. If it is already showing, it is dismissed
                // first so show() starts it afresh.
                if (alertCacheDialog == null) {
                    alertCacheDialog = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("是否要清理缓存").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new Thread(clearCacheTask).start();
                        }
                    }).setNegativeButton("取消", null).create();
                }
                if (alertCacheDialog.isShowing()) {
                    alertCacheDialog.dismiss();
                }
                alertCacheDialog.show();
                break;
            case R.id.download_type://下载音质
                // Flips the stored flag, then reads it back for the label: true shows 无损, false
                // shows 标准.
                ShareData.setShareBooleanData("download_set", !ShareData.getShareBooleanData("download_set"));
                downTv.setText(ShareData.getShareBooleanData("download_set") ? "无损" : "标准");
                ObjectAnimator.ofPropertyValuesHolder(downTv, scaleYHolder, scaleXHolder).setDuration(1500).start();
                break;
            case R.id.sleep_time:
                // The popup is created on first use and reused on later taps.
                if (mSleepPopow == null) {
                    mSleepPopow = new SleepPopow(this);
                }
                mSleepPopow.popOut();
                break;
            case R.id.login_out:
                if (alertLogoutDialog == null) {
                    alertLogoutDialog = new AlertDialog.Builder(this).setMessage("是否要退出登录").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The power flag is read before LocalData.loginOut() runs, and
                            // power_change goes out only when it was set. After that, push is
                            // stopped, RESULT_OK is set for the caller, loginout is broadcast and
                            // the screen closes.
                            if (LocalData.isHasPower()) {
                                sendBroadcast(new Intent("com.dorlevel.idujing.power_change"));
                            }
                            LocalData.loginOut();
                            JPushInterface.stopPush(getApplicationContext());
                            setResult(RESULT_OK);
                            sendBroadcast(new Intent("com.dorlevel.idujing.loginout"));
                            finish();
                        }
                    }).setNegativeButton("再看看", null).create();
                }
                if (alertLogoutDialog.isShowing()) {
                    alertLogoutDialog.dismiss();
                }
                alertLogoutDialog.show();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.flow_cb:
                // Stores the inverse of the checked state; turning the toggle off also broadcasts
                // a flow_set intent.
                SpUtils.put(this, "flow_set", !buttonView.isChecked());
                if (!buttonView.isChecked())
                    sendBroadcast(new Intent("flow_set"));
                break;
            case R.id.zhaunji_cb:
                LocalData.setIsDefaultExpand(buttonView.isChecked());
                break;
            case R.id.message_warn_cb:
                ShareData.setShareBooleanData("message_set", !buttonView.isChecked());
                break;
        }
    }

    /**
     * Holds the activity weakly so queued messages from the worker threads don't keep it alive;
     * once it is collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SetActivity> activityRef;

        MyHandler(SetActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
}
