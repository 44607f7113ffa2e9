/*
 * Base fragment that registers a broadcast receiver on its host activity for login, logout and
 * player actions and maps each to an overridable hook; the receiver is removed in onDestroy.
 * onAttach stores the host before onCreate registers the receiver on it. The fragment saves
 * whether it was hidden and reapplies that on recreation. resumeData() is called whenever the
 * fragment is both visible and resumed, either from onResume or after being shown.
 */
package com.dorlevel.idujing.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dorlevel.idujing.util.AbstractNoFastClickListener;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;

import java.lang.ref.WeakReference;

public class BaseFragment extends Fragment {
    private PlaybackStatus mPlaybackStatus;
    protected Activity mContext;
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    public boolean flag = false;
    /**
     * Read once, when the instance is constructed; later logins do not update it.
     */
    public boolean isLoginStart = LocalData.isLogin();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is an Activity; onAttach runs before onCreate, so mContext is set when
        // the receiver is registered.
        mContext = (Activity) context;
    }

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

    private final class PlaybackStatus extends BroadcastReceiver {
        private final WeakReference<BaseFragment> mReference;

        public PlaybackStatus(final BaseFragment fragment) {
            mReference = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // If the fragment has been collected, the broadcast is dropped.
                BaseFragment baseFragment = mReference.get();
                if (baseFragment != null) {
                    if ("com.dorlevel.idujing.login".equals(action)) {
                        flag = true;
                    } else if ("com.dorlevel.idujing.loginout".equals(action)) {
                        // Logout sets the same flag as login, so flag only records that one of
                        // them happened.
                        flag = true;
                    } else if ("com.dorlevel.idujing.onChange".equals(action)) {
                        onChange();
                    } else if ("com.dorlevel.idujing.onBuffering".equals(action)) {
                        // A missing extra gives 0 percent.
                        onBuffering(intent.getIntExtra("percent", 0));
                    } else if ("com.dorlevel.idujing.reset".equals(action)) {
                        onReset();
                    } else if ("com.dorlevel.idujing.firstChange".equals(action)) {
                        onFirstChange();
                    } else if ("com.dorlevel.idujing.loading".equals(action)) {
                        onLoading(intent.getBooleanExtra("flag", false));

                    } else if ("com.dorlevel.idujing.changeType".equals(action)) {
                        onChangeType();
                    } else if ("playstatus".equals(action)) {
                        playstatus();
                    }
                }
            }
        }
    }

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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlaybackStatus = new PlaybackStatus(this);
        IntentFilter f = new IntentFilter();
        f.addAction("com.dorlevel.idujing.login");
        f.addAction("com.dorlevel.idujing.loginout");
        f.addAction("com.dorlevel.idujing.onChange");
        f.addAction("com.dorlevel.idujing.onBuffering");
        f.addAction("com.dorlevel.idujing.reset");
        f.addAction("com.dorlevel.idujing.firstChange");
        f.addAction("com.dorlevel.idujing.loading");
        f.addAction("com.dorlevel.idujing.changeType");
        f.addAction("playstatus");
        // Registered on the host activity's context, and unregistered with the same context in
        // onDestroy.
        mContext.registerReceiver(mPlaybackStatus, f);

        // On recreation, this reapplies the saved visibility. For example, a fragment that was
        // hidden when state was saved has true stored, so it is hidden again in a fresh
        // transaction.
        if (savedInstanceState != null && isAdded()) {
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores true whenever isVisible() is false, which covers hidden fragments and also ones
        // not added or without a view.
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, !isVisible());
    }

    @Override
    public void onDestroy() {
        CommonTools.unRegisterBroadcastReceiver(mContext, mPlaybackStatus);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden fragments skip the refresh here; they get it from onHiddenChanged once shown.
        if (isVisible()) {
            resumeData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // After show(), hidden is false and isVisible() is true, so resumeData runs; hiding never
        // triggers it.
        if (isVisible() && isResumed()) {
            resumeData();
        }
    }

    /**
     * Override to refresh content each time the fragment becomes visible while resumed.
     */
    public void resumeData() {

    }
}
