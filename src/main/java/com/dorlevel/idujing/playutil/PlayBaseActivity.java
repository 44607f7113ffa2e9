/*
 * Base activity that keeps a binding to the player service for its lifetime, binding in onCreate
 * and unbinding in onDestroy through a token. On connection the binder is wrapped as the AIDL
 * interface and stored in the static PlayerUtil.mService, which all callers share, and then the
 * no-argument hook runs for subclasses.
 */
package com.dorlevel.idujing.playutil;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.playutil.service.PlayerUtil;

public abstract class PlayBaseActivity extends BaseActivity implements ServiceConnection {

    private  final String TAG = PlayBaseActivity.class.getSimpleName();

    /**
     * Stays null until onCreate binds, and is reset after unbinding.
     */
    private PlayerUtil.ServiceToken mToken;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        PlayerUtil.mService = PlayAidlInterface.Stub.asInterface(service);
        onServiceConnected();
    }

    /**
     * Empty hook that subclasses override to use PlayerUtil.mService once it is set.
     */
    public void onServiceConnected() {

    }


    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared so code that reads the shared field sees null when the service is gone.
        PlayerUtil.mService = null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToken = PlayerUtil.bindToService(this, this);
    }

    @Override
    protected void onDestroy() {
        unbindService();
        super.onDestroy();
    }

    public void unbindService() {
        // The null check makes a second call do nothing, whether it comes from a subclass or from
        // onDestroy.
        if (mToken != null) {
            PlayerUtil.unbindFromService(mToken);
            mToken = null;
        }
    }
}
