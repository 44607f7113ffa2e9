/*
 * Hosts the app's four main tabs and a rotating centre image that reflects what is playing. Tab
 * buttons, the image and several broadcast actions all switch tabs by setting flag and calling
 * FragmentUtil.onCheckedChanged, and each checks flag first so that a repeat click does nothing.
 * Player callbacks from BasePlayActivity (service connection, reset, play state, power) and the
 * card-player state pushed from ControlFragment feed setImage and setBackground, which pick the
 * picture and start or stop the rotation animator. Network results from load come back through
 * MyHandler into handleMessage, and onDestroy releases the receivers, dialog, animator and
 * handler.
 */
package com.dorlevel.idujing;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.dorlevel.idujing.cloud.CloudFragment;
import com.dorlevel.idujing.control.ControlFragment;
import com.dorlevel.idujing.control.util.ControlUtil;
import com.dorlevel.idujing.ilisten.IlistenFragment;
import com.dorlevel.idujing.mine.MineFragment;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.player.receiver.MobliePhoneReceiver;
import com.dorlevel.idujing.player.recent.SongLoader;
import com.dorlevel.idujing.playutil.BasePlayActivity;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.playutil.service.PlayerUtil;
import com.dorlevel.idujing.playutil.utils.SpUtils;
import com.dorlevel.idujing.pojo.JingPinList;
import com.dorlevel.idujing.pojo.RecommendSinglesInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.FragmentUtil;
import com.dorlevel.idujing.util.LocalData;
import com.tencent.bugly.beta.Beta;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Setting;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BasePlayActivity implements View.OnClickListener {

    /**
     * Endless rotation of the centre image, built in init; it stays null when onCreate takes the
     * close path.
     */
    private ObjectAnimator animator;
    /**
     * Logout dialog, built on the first logout push and reused for any later one; onDestroy passes
     * it to CommonTools.closeDialog.
     */
    private AlertDialog alertDialog;

    /**
     * Carries NetTask results (message 1 from load) and the delayed tab switches posted from
     * onClick; onDestroy passes it to CommonTools.closeHandler.
     */
    private MyHandler handler = new MyHandler(this);

    @BindView(R.id.cloud_btn)
    View cloudBtn;// 云听
    @BindView(R.id.control_btn)
    View controlBtn;// 功放
    @BindView(R.id.ilisten_btn)
    View ilistenBtn;// 云享
    @BindView(R.id.mine_btn)
    View mineBtn;// 我的
    @BindView(R.id.image)
    ImageView image;//中间图片

    // 四大模块标识
    private final int CLOUD = 0;// 云听标识
    private final int ILISTEN = 1;
    private final int CONTROL = 2;// 功放标识
    private final int MINE = 3;
    /**
     * -1 matches no tab, so after a restore, where init clicks no tab, the first tab button
     * pressed always switches.
     */
    private int flag = -1;// 当前选中标识
    // 推送
    private BroadcastReceiver logoutReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                CommonTools.log("onReceiveonReceive:" + intent.getAction() + ":"
                        + LocalData.isHasPower());
                String action = intent.getAction();
                // Forced logout clears local login, resets to the 云听 tab, announces loginout to
                // other screens and stops push, then shows a non-cancelable dialog whose dismissal
                // closes every activity and opens LoginActivity.
                if ("com.dorlevel.idujing.jpush_logout".equals(action)) {// 推送的消息
                    LocalData.loginOut();
                    cloudBtn.performClick();// 清理页面
                    sendBroadcast(new Intent("com.dorlevel.idujing.loginout")); // 发送事件
                    JPushInterface.stopPush(getApplicationContext());
                    // Built only once, so the dismiss listener attached here fires on every later
                    // dismissal, not only on the button's.
                    if (alertDialog == null) {
                        alertDialog = new AlertDialog.Builder(MainActivity.this)
                                .setCancelable(false)
                                .setMessage("您的账号在其他手机登录")
                                .setPositiveButton("确认",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        }).create();
                        alertDialog
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(
                                            DialogInterface dialogInterface) {
                                        IDuJingApplication.finishAllActivities();
                                        startActivity(new Intent(
                                                MainActivity.this,
                                                LoginActivity.class));
                                    }
                                });
                    }
                    // If the dialog is still up from an earlier logout, this dismissal runs the
                    // dismiss listener (closing all activities and opening LoginActivity) before
                    // the dialog is shown again.
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    alertDialog.show();

                } else if ("com.dorlevel.idujing.player_connect_bluetooth".equals(action)) {// 连接蓝牙
                    // 停止播放器
                    IDuJingApplication.finishAllButMain();
                    // 播放功放音
                    controlBtn.performClick();
                } else if ("com.dorlevel.idujing.bluetooth_mode".equals(action)) {
                    // Nothing happens when 云听 is already selected or the play screen is on top;
                    // only then is the activity stack left as it is.
                    if (flag != CLOUD && !IDuJingApplication.isActivityTop("player.PlayActivity")) {// 去首页
                        IDuJingApplication.finishAllButMain();
                        cloudBtn.performClick();
                    }
                } else if ("com.dorlevel.idujing.select_bluetooth_mode".equals(action)) {// 切换模式
                    if (mControlFragment != null) {
                        // The mode defaults to 0 when the broadcast carries no mode extra.
                        mControlFragment.setMode(intent.getIntExtra("mode", 0));
                    }

                } else if ("com.dorlevel.idujing.main_code".equals(action)) {// 扫码
                    if (mCloudFragment != null) {
                        mCloudFragment.saoma();
                    }
                } else if ("com.dorlevel.idujing.main_rode".equals(action)) {
                    // Refetches the documents of the saved play list; the result arrives in
                    // handleMessage as message 1.
                    load();
                } else if ("com.dorlevel.iduing.disconnect".equals(action)) {
                    CommonTools.log("111111111111111");
                    // Passing true selects the card-player branch of setImage; outside card mode
                    // the argument is ignored and the playback picture is set.
                    setImage(true);
                } else if ("com.dorlevel.iduing.change_mode".equals(action)) {
                    CommonTools.log("222222222222222");
                    setImage(true);
                }
            }

        }
    };

    private CloudFragment mCloudFragment;
    private ControlFragment mControlFragment;

    private FragmentUtil fragmentUtil;

    private MobliePhoneReceiver mMobliePhoneReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A start with close=true only shuts the app down: no layout, binding or init runs, so the
        // views, fragments, receivers and animator stay unset.
        if (getIntent().getBooleanExtra("close", false)) {
            finish();
            IDuJingApplication.finishProgram();
        } else {
            setContentView(R.layout.activity_main);
            ButterKnife.bind(this);
            // 申请存储权限
            getPermission();
            // Only a fresh start selects a tab; with saved state, init still calls addFragment for
            // each fragment but clicks no tab.
            init(savedInstanceState == null);
            //Bugly
            Beta.init(getApplicationContext(), false);
        }
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        if (isFinishing()) {// closing (close=true) shows nothing
            return;
        }
        DocumentInfo musicInfo = PlayerUtil.getCurrent();
        // A current document of type 1 triggers PlayerUtil.open_close() once the service is bound;
        // the picture is then set from current playback.
        if (musicInfo != null && musicInfo.getType() == 1) {
            PlayerUtil.open_close();
        }
        setImage(false);
    }

    /**
     * 初始化控件
     *
     */
    private void init(boolean isFirst) {
        // Fragments are added in the same order as the CLOUD, ILISTEN, CONTROL and MINE values 0
        // to 3 that onCheckedChanged is later given.
        fragmentUtil = new FragmentUtil(this, R.id.content);
        // 云听界面
        mCloudFragment = (CloudFragment) fragmentUtil.addFragment(CloudFragment
                .getInstance());
        // 云享界面
        fragmentUtil.addFragment(IlistenFragment.getInstance());
        // 功放界面
        mControlFragment = (ControlFragment) fragmentUtil
                .addFragment(ControlFragment.getInstance());
        // 我的界面
        fragmentUtil.addFragment(MineFragment.getInstance());

        cloudBtn.setOnClickListener(this);
        controlBtn.setOnClickListener(this);
        ilistenBtn.setOnClickListener(this);
        mineBtn.setOnClickListener(this);
        image.setOnClickListener(this);
        if (isFirst) {
            // Setting flag to CONTROL first makes the following cloudBtn click see a different
            // tab, so 云听 is really selected and shown.
            flag = CONTROL;
            fragmentUtil.onCheckedChanged(flag);
            // 功放界面先加上，下面切到云听时才会被隐藏
            getSupportFragmentManager().executePendingTransactions();
            cloudBtn.performClick();
        }
        // Registered on the application context and unregistered in onDestroy inside a try block.
        mMobliePhoneReceiver = new MobliePhoneReceiver(this, IDuJingApplication.getInstance());
        mMobliePhoneReceiver.registerReceiver(getApplicationContext());

        registerLogoutReceiver();

    /*开始动画*/
        animator = ObjectAnimator.ofFloat(image, "rotation", 0f, 360.0f);
        animator.setDuration(15000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Rotation snaps back to 0 whenever the animator ends, which includes cancel(),
                // the stop path used when CommonTools.isKitkat() is false; pause() keeps the
                // current angle instead.
                image.setRotation(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void registerLogoutReceiver() {
        // 推送消息
        IntentFilter logoutFilter = new IntentFilter();
        logoutFilter.addAction("com.dorlevel.idujing.jpush_logout");
        logoutFilter.addAction("com.dorlevel.idujing.player_connect_bluetooth");
        logoutFilter.addAction("com.dorlevel.idujing.select_bluetooth_mode");
        logoutFilter.addAction("com.dorlevel.idujing.bluetooth_mode");
        logoutFilter.addAction("com.dorlevel.idujing.main_code");
        logoutFilter.addAction("com.dorlevel.idujing.main_rode");
        logoutFilter.addAction("com.dorlevel.iduing.disconnect");
        logoutFilter.addAction("com.dorlevel.iduing.change_mode");
        // With JPUSH_MESSAGE as the broadcast permission, only senders holding it reach this
        // receiver; the loginout broadcast sent from onReceive is not in this filter.
        registerReceiver(logoutReciever, logoutFilter, Manifest.permission.JPUSH_MESSAGE, null);
        // 设置广播
        setPushAlias();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
                // In card mode the image either plays with argument 1 while on the 功放 tab or first
                // switches to that tab; otherwise it plays with argument 0 and returns to 云听 after
                // 1000 ms unless that tab is already selected.
                if (ControlUtil.isCard(ControlFragment.mMode)) {// 如果为读经机模式
                    if (flag == CONTROL) {// 如果此时是功放界面
                        CommonTools.playMusic(MainActivity.this, 1);
                    } else {
                        controlBtn.performClick();
                    }
                } else {
                    CommonTools.playMusic(MainActivity.this, 0);
                    if (flag != CLOUD) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cloudBtn.performClick();
                            }
                        }, 1000);
                    }
                }

                break;
            case R.id.cloud_btn:// 云听按钮
                // 判断当前界面是否不为云听界面
                if (flag != CLOUD) {
                    flag = CLOUD;
                    fragmentUtil.onCheckedChanged(flag);
                }
                break;
            case R.id.ilisten_btn:// 云享按钮
                if (flag != ILISTEN) {
                    flag = ILISTEN;
                    fragmentUtil.onCheckedChanged(flag);
                }
                break;
            case R.id.control_btn:// 功放按钮
                // Without login the click falls back to 云听.
                if (!LocalData.isLogin(this, true)) {
                    cloudBtn.performClick();
                } else {
                    if (flag != CONTROL) {// 判断当前界面是否不为功放界面
                        // When initClick() returns true, flag and the visible tab change only
                        // after 1000 ms, and until then flag still holds the previous tab.
                        if (mControlFragment.initClick()) {
                            // 功放逻辑
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    flag = CONTROL;
                                    fragmentUtil.onCheckedChanged(flag);
                                }
                            }, 1000);
                        } else {
                            flag = CONTROL;
                            fragmentUtil.onCheckedChanged(flag);
                        }
                    }
                }
                break;
            case R.id.mine_btn:// 我的按钮
                if (flag != MINE) {
                    flag = MINE;
                    fragmentUtil.onCheckedChanged(flag);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves the task to the background instead of finishing, so this activity and its
        // receivers stay alive.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonTools.closeDialog(alertDialog);
        try {
            // The empty catch also absorbs the call on the null receiver left behind by the close
            // path in onCreate.
            mMobliePhoneReceiver.unregisterReceiver(getApplicationContext());
        } catch (Exception e) {
        }
        CommonTools.unRegisterBroadcastReceiver(this, logoutReciever);
        // Cancel the endless animator so it stops driving the view after destroy; closing never made one.
        if (animator != null) {
            animator.cancel();
        }
        CommonTools.closeHandler(handler);
    }

    // 断开设备
    public void phone() {
        // Does nothing when init has not run.
        if (mControlFragment != null) {
            mControlFragment.disconnectDevice();
        }
    }

    /**
     * Arms the one-time A2DP toast; bluestatus clears it after showing the toast and re-arms it on
     * any other status.
     */
    private boolean isFirst = true;

    @Override
    public void bluestatus() {
        super.bluestatus();
        // Example: three A2DP-mode calls in a row show pay_song_error once; a following non-A2DP
        // call shows pay_song_error1 and re-arms, and a call without collect re-arms silently.
        if (mControlFragment != null && mControlFragment.isHasCollect(this)) {
            if (ControlUtil.isA2DP(ControlFragment.mMode)) {
                if (isFirst) {
                    CommonTools.serviceToast(R.string.pay_song_error);
                }
                isFirst = false;
            } else {
                CommonTools.serviceToast(R.string.pay_song_error1);
                isFirst = true;
            }
        } else {
            isFirst = true;
        }
    }

    /**
     * 没有权限时按当前播放位置重置播放列表
     */
    @Override
    public void powerChange() {
        super.powerChange();
        // Without power, the saved playing_position (default 0) and the current document id, or ""
        // when nothing is loaded, are handed to setCurDocumentInfos.
        if(!LocalData.isHasPower()){
            DocumentInfo doc = PlayerUtil.getCurrent();
            String id = "";
            if(doc != null){
                id = doc.id;
            }
            int mPlayingPosition = (int) SpUtils.get(MainActivity.this, "playing_position", 0);
            IDuJingApplication.getInstance().setCurDocumentInfos(mPlayingPosition,id);
        }
    }

    @Override
    public void onReset() {
        CommonTools.log("setImagesetImagesetImage");
        setImage(false);
        setBackground(false);
    }

    @Override
    public void onFirstChange() {
        CommonTools.log("onFirstChangeonFirstChange");
        setImage(false);
    }

    /**
     * Lets setBackground run only when the picture switches between card and playback; -1 makes
     * the first call of either kind count as a switch.
     */
    private int type = -1;// 0表示是读经机。1表示是播放

    private void setImage(boolean mFlag) {// 是否为读经机
        CommonTools.log("首页设置图片："
                + ControlUtil.isCard(ControlFragment.mMode) + ":" + mFlag);
        // In card mode only calls with mFlag true change anything, so playback callbacks leave the
        // card picture alone. Example: with type 1, a disconnect broadcast in card mode calls
        // setBackground(true), sets type 0 and shows the card image for DUJINGJITYPE.
        if (ControlUtil.isCard(ControlFragment.mMode)) {// 读经机模式下
            if (mFlag) {
                if (type != 0) {
                    setBackground(true);
                }
                type = 0;
                image.setImageResource(ControlUtil
                        .getDujingjiImage(ControlFragment.DUJINGJITYPE));
            }
        } else {
            // Outside card mode, no current document shows main_play; otherwise the cover path
            // loads through loadImageTwo with changpian as the resource argument.
            if (type != 1) {
                setBackground(false);
            }
            type = 1;
            // 根据播放设置图片
            DocumentInfo music = PlayerUtil.getCurrent();
            CommonTools.log("首页设置图片：" + (music == null));
            if (music == null) {
                image.setImageResource(R.drawable.main_play);
            } else {
                CommonTools.log("首页设置图片：" + new Gson().toJson(music));
                if (image != null) {
                    CommonTools.log("首页设置图片：" + music.cover_path);
                    CommonTools.loadImageTwo(this, music.cover_path, image, R.drawable.changpian);
                }
            }
        }
    }

    /**
     * When already started and CommonTools.isKitkat() holds, the animator resumes so the angle
     * carries on; otherwise start() begins again from 0 degrees, and stopping pauses or cancels on
     * the same test.
     */
    private void showAnimation(boolean isPlaying) {
        if (isPlaying) {
            if (animator.isStarted()) {
                if (CommonTools.isKitkat()) {
                    animator.resume();
                } else {
                    animator.start();
                }
            } else {
                animator.start();
            }
        } else {
            if (CommonTools.isKitkat()) {
                animator.pause();
            } else {
                animator.cancel();
            }
        }
    }

    /**
     * Callers pass true for card-player state and false for phone playback; a call takes effect
     * only when it matches the current mode, so playstatus() does nothing in card mode.
     */
    private void setBackground(boolean mFlag) {
        // 根据播放状态设置动画
        if (ControlUtil.isCard(ControlFragment.mMode)) {
            if (mFlag) {
                showAnimation(isPlay);
            }
        } else {
            if (!mFlag) {
                showAnimation(PlayerUtil.isPlaying());
            }
        }
    }

    /**
     * Card-player playing state, seeded from ControlFragment.isPlay when the activity is
     * constructed and updated later through changeDujingjiPlayState.
     */
    private boolean isPlay = ControlFragment.isPlay;

    /**
     * The new state reaches the animator only while card mode is active.
     */
    public void changeDujingjiPlayState(boolean isPlay) {
        this.isPlay = isPlay;
        setBackground(true);
    }

    @Override
    public void playstatus() {
        super.playstatus();
        setBackground(false);
    }

    // 清单自动请求
    private void load() {
        String ids = SongLoader.getPlayListOnlyIds(this);
        // No request is made for an empty id list or without network; the ids go into the path,
        // the query comes from sortStringArray of an empty array, and the reply is posted as
        // message 1.
        if (!TextUtils.isEmpty(ids) && CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            params.http_method = "GET";
            params.isRestFul = true;
            String[] strings = new String[]{};
            params.url = "Rbapi/Documents/Batch/" + ids + "?"
                    + CommonTools.sortStringArray(strings);
            CommonTools.log(params.toString());
            new NetTask(handler.obtainMessage(1), params, JingPinList.class)
                    .execution();
        }
    }

    private static class MyHandler extends Handler {
        /**
         * The weak reference lets a message that arrives after the activity is gone be dropped
         * instead of keeping the activity reachable.
         */
        private final WeakReference<MainActivity> activityRef;

        MyHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    private void handleMessage(Message msg) {
        // msg.obj is cast unchecked to ResponseBody; only a 200 code on message 1 carrying a
        // JingPinList rebuilds the play list.
        ResponseBody body = (ResponseBody) msg.obj;
        if ("200".equals(body.base.code)) {
            if (msg.what == 1 && body instanceof JingPinList) {
                JingPinList jingPinList = (JingPinList) body;
                List<DocumentInfo> documentInfos = new ArrayList<>();
                // Each RecommendSinglesInfo becomes a DocumentInfo in server order; the list goes
                // to setCurDocumentInfos with true, the saved playing_position (default 0) and an
                // empty id.
                for (RecommendSinglesInfo info : jingPinList.documents) {
                    documentInfos.add(new DocumentInfo(info));
                }
                int playingPosition = (int) SpUtils.get(MainActivity.this, "playing_position", 0);
                IDuJingApplication.getInstance().setCurDocumentInfos(documentInfos, true, playingPosition,"");
            }
        }
    }

    private void getPermission() {
        // Asks for storage read and write at runtime; granting needs no action, and a denial opens
        // the settings dialog only when a permission is marked always denied.
        AndPermission.with(this)
                .runtime()
                .permission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {

                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, permissions)) {
                            showSettingDialog(MainActivity.this, permissions);
                        }
                    }
                })
                .start();
    }

    public void showSettingDialog(Context context, final List<String> permissions) {
        List<String> permissionNames = Permission.transformText(context, permissions);
        String message = context.getString(R.string.message_permission_always_failed, TextUtils.join("\n", permissionNames));

        // The dialog can't be cancelled and sets only the settings button, so the user leaves it
        // through setPermission.
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPermission();
                    }
                }).create();
        dialog.show();
        // Button text sizes are set after show(), when the dialog's buttons exist.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(16);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(16);
        try {
            // Title and message views are reached by reflection through the private mAlert
            // controller fields; a missing or inaccessible field is logged and the default style
            // stays.
            Field mAlert = android.support.v7.app.AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            //标题
            Field mTitle = mAlertController.getClass().getDeclaredField("mTitleView");
            mTitle.setAccessible(true);
            TextView mTitleView = (TextView) mTitle.get(mAlertController);
            mTitleView.setTextSize(18);
            mTitleView.setTextColor(Color.BLACK);
            //信息
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextSize(16);
            mMessageView.setTextColor(Color.GRAY);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    private void setPermission() {
        // Opens the permission settings; on return getPermission runs again, so the request,
        // denial and settings cycle repeats while a permission stays always denied.
        AndPermission.with(this)
                .runtime()
                .setting()
                .onComeback(new Setting.Action() {
                    @Override
                    public void onAction() {
                        getPermission();
                    }
                })
                .start();
    }
}
