/*
 * Base for activities that use the playback service. onCreate binds through PlayerUtil and keeps
 * the returned token. The connection callbacks set or clear the shared PlayerUtil.mService handle,
 * and onDestroy releases the binding. Subclasses override the no-argument onServiceConnected hook
 * to act once the handle is available.
 */
package com.dorlevel.idujing.playutil;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.playutil.service.PlayerUtil;

/**
 * 有播放功能的基类
 */

public abstract class BasePlayActivity extends BaseActivity implements ServiceConnection {

    private PlayerUtil.ServiceToken mToken;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        PlayerUtil.mService = PlayAidlInterface.Stub.asInterface(service);
        // The handle is stored before the hook runs, so subclass code in the hook can already call
        // PlayerUtil methods.
        onServiceConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        PlayerUtil.mService = null;
    }

    public void onServiceConnected(){
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token is null when binding failed or threw; unbindService tolerates that.
        mToken = PlayerUtil.bindToService(this, this);
    }

    @Override
    protected void onDestroy() {
        unbindService();
        super.onDestroy();
    }

    public void unbindService() {
        if (mToken != null) {
            PlayerUtil.unbindFromService(mToken);
            mToken = null;
        }
    }
}
