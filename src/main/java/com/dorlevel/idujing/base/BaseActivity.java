/*
 * Base activity that, on creation, records itself with IDuJingApplication and registers one
 * broadcast receiver for a fixed set of player, login, power and status actions. Each action is
 * turned into a call to an empty hook that subclasses override, and the receiver is unregistered
 * in onDestroy. The class also gives subclasses a shared click listener that forwards to
 * btnOnClick, a lazily added bottom player fragment, title-bar helpers, a push-alias setter for
 * logged-in users, and paired analytics calls in onResume and onPause.
 */
package com.dorlevel.idujing.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.jpush.TagAliasOperatorHelper;
import com.dorlevel.idujing.player.bottomplayer.BottomPlayerFragment;
import com.dorlevel.idujing.player.bottomplayer.HintFragment;
import com.dorlevel.idujing.util.AbstractNoFastClickListener;
import com.dorlevel.idujing.util.CleanLeakUtils;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ShareData;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class BaseActivity extends AppCompatActivity {
    /**
     * Taken from the runtime class, so each subclass logs under its own name rather than
     * "BaseActivity".
     */
    protected final String TAG = this.getClass().getSimpleName();

    private PlaybackStatus mPlaybackStatus;
    /**
     * Set to true when the login broadcast arrives; this class never clears it.
     */
    public boolean flag = false;
    /**
     * Set to true before powerChange() runs, so an overriding hook already sees it as true.
     */
    public boolean isPower = false;
    //显示底层播放
    public BottomPlayerFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with IDuJingApplication.remove in onDestroy.
        IDuJingApplication.add(this);
        CommonTools.log("当前的界面" + this.getClass().getSimpleName());
        mPlaybackStatus = new PlaybackStatus(this);
        IntentFilter f = new IntentFilter();
        f.addAction("com.dorlevel.idujing.login");
        f.addAction("com.dorlevel.idujing.power_change");
        f.addAction("com.dorlevel.idujing.onChange");
        f.addAction("com.dorlevel.idujing.onBuffering");
        f.addAction("com.dorlevel.idujing.reset");
        f.addAction("com.dorlevel.idujing.firstChange");
        f.addAction("com.dorlevel.idujing.loading");
        f.addAction("com.dorlevel.idujing.changeType");
        // These two actions carry no package prefix, unlike the others.
        f.addAction("playstatus");
        f.addAction("bluestatus");
        // Registered once per instance and unregistered in onDestroy; the receiver is an inner
        // class, so it keeps a reference to this activity until then.
        this.registerReceiver(mPlaybackStatus, f);
    }

    @Override
    protected void onDestroy() {
        IDuJingApplication.remove(this);
        CommonTools.unRegisterBroadcastReceiver(this, mPlaybackStatus);
        super.onDestroy();
        CleanLeakUtils.fixInputMethodManagerLeak(this);
    }


    /**
     * One bean per activity, reused: each setPushAlias call overwrites its fields before handing
     * it on.
     */
    private TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();

    /**
     * Does nothing when not logged in; otherwise it bumps the shared static sequence and sends a
     * set-alias request using the stored "user_phone" value as the alias.
     */
    public void setPushAlias() {
        if (LocalData.isLogin()) {
            tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
            TagAliasOperatorHelper.sequence++;
            tagAliasBean.alias = ShareData.getShareStringData("user_phone");
            tagAliasBean.isAliasAction = true;
            TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), TagAliasOperatorHelper.sequence, tagAliasBean);
        }
    }

    /**
     * Holds the activity weakly, and a cleared reference makes onReceive ignore the broadcast; the
     * hooks themselves are called on the enclosing activity.
     */
    private final class PlaybackStatus extends BroadcastReceiver {
        private final WeakReference<BaseActivity> mReference;

        public PlaybackStatus(final BaseActivity activity) {
            mReference = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            BaseActivity baseActivity = mReference.get();
            if (baseActivity != null) {
                // Exactly one branch runs for each broadcast, and actions not listed here are
                // ignored.
                if ("com.dorlevel.idujing.login".equals(action)) {
                    flag = true;
                } else if ("com.dorlevel.idujing.power_change".equals(action)) {
                    isPower = true;
                    powerChange();
                } else if ("com.dorlevel.idujing.onChange".equals(action)) {
                    onChange();
                } else if ("com.dorlevel.idujing.onBuffering".equals(action)) {
                    // A missing "percent" extra becomes 0.
                    onBuffering(intent.getIntExtra("percent", 0));
                } else if ("com.dorlevel.idujing.reset".equals(action)) {
                    onReset();
                } else if ("com.dorlevel.idujing.firstChange".equals(action)) {
                    onFirstChange();
                } else if ("com.dorlevel.idujing.loading".equals(action)) {
                    // A missing "flag" extra becomes false.
                    onLoading(intent.getBooleanExtra("flag", false));
                } else if ("com.dorlevel.idujing.changeType".equals(action)) {
                    onChangeType();
                } else if ("playstatus".equals(action)) {
                    playstatus();
                } else if ("bluestatus".equals(action)) {
                    bluestatus();
                }
            }
        }
    }

    /**
     * Default no-op hooks for the broadcast actions; a receiver registered without a handler runs
     * on the main thread, so overrides run on the UI thread.
     */
    public void onChange() {
    }

    public void onBuffering(int percent) {
    }

    public void onReset() {
    }

    public void onFirstChange() {
    }

    public void onLoading(boolean flag) {
    }

    public void onChangeType() {
    }

    public void playstatus() {
    }

    public void bluestatus() {
    }


    public void powerChange() {
    }


    /**
     * Attach this to views to get their clicks: AbstractNoFastClickListener calls click(), which
     * passes the view to btnOnClick for subclasses to switch on.
     */
    public Onclick oc = new Onclick();

    public class Onclick extends AbstractNoFastClickListener {
        Onclick() {
        }

        @Override
        public void click(View v) {
            btnOnClick(v);
        }
    }

    public void btnOnClick(View v) {
    }

    public void showBottomPlayer() {
        showBottomControl(true);
    }

    /**
     * The first show adds a new fragment to R.id.bottom_player, and later calls only show or hide
     * that same instance. Hiding before it exists does nothing. commitAllowingStateLoss lets the
     * commit run after state is saved, at the cost of the change being lost on restore.
     */
    protected void showBottomControl(boolean show) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (show) {
            if (fragment == null) {
                fragment = BottomPlayerFragment.newInstance();
                ft.add(R.id.bottom_player, fragment).commitAllowingStateLoss();
            } else {
                ft.show(fragment).commitAllowingStateLoss();
            }
        } else {
            if (fragment != null) {
                ft.hide(fragment).commitAllowingStateLoss();
            }

        }

    }

    /**
     * Looks up R.id.tvTitle on every call, so the current layout must contain it.
     */
    public void setTitleValue(String title) {
        TextView tv = (TextView) findViewById(R.id.tvTitle);
        tv.setText(title);
    }


    /**
     * The int is a string resource id, not a number to display.
     */
    public void setTitleValue(int title) {
        TextView tv = (TextView) findViewById(R.id.tvTitle);
        tv.setText(title);
    }

    /**
     * Makes the right-hand title text visible and sets it; it skips silently if the layout lacks
     * the view.
     */
    public void setTitleRight(int text) {
        TextView tv = (TextView) findViewById(R.id.tvTitle_right);
        if (tv != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }

    public void setTitleImage(int image) {
        ImageView iv = (ImageView) findViewById(R.id.tvTitle_right_image);
        if (iv != null) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(image);
        }
    }

    /**
     * The int is applied as a background resource id, so it must be a color or drawable resource.
     */
    public void setTitleCo(int color) {
        View titleView = findViewById(R.id.titleView);
        titleView.setBackgroundResource(color);
    }

    /**
     * Builds a HintFragment with the given hint and text, attaches msg to it, and shows it under
     * the tag "hintframent".
     */
    public void showHinit(int hint, String content, Message msg) {
        HintFragment hintFragment = HintFragment.newIntance(hint, content);
        hintFragment.setMessage(msg);
        hintFragment.showDialog(this, "hintframent");
    }


    //页面跟踪
    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the analytics library can measure time
        // on each page.
        MobclickAgent.onResume(this);       //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
