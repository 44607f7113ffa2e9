/*
 * Relays phone call state to the app through a PhoneStateListener registered with
 * TelephonyManager. Each call-state change becomes an app broadcast. Ringing or an active call
 * also invokes phone() on the owning MainActivity. registerReceiver starts listening and
 * unregisterReceiver stops it, both using the one listener this object keeps.
 */
package com.dorlevel.idujing.player.receiver;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.MainActivity;
import com.dorlevel.idujing.util.CommonTools;

public class MobliePhoneReceiver {
	private MobliePhoneStateListener mMobliePhoneStateListener;
	
	private IDuJingApplication mHPApplication;
	/**
	 * 手机广播接收器，对来电作出处理
	 * */
	public MobliePhoneReceiver(MainActivity context,IDuJingApplication hPApplication)
	{
		mHPApplication = hPApplication;
		mContext = context;
		mMobliePhoneStateListener = new MobliePhoneStateListener();
	}
	
	private MainActivity mContext;
	
	public void registerReceiver(Context context)
    {
		TelephonyManager telManager = (TelephonyManager)
				context.getSystemService(Context.TELEPHONY_SERVICE);
		telManager.listen(mMobliePhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    
	public void unregisterReceiver(Context context)
    {
		TelephonyManager telManager = (TelephonyManager)
				context.getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE removes only the listener object passed, which is why the same instance from
		// the constructor is reused.
		telManager.listen(mMobliePhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
	
    private class MobliePhoneStateListener extends PhoneStateListener{    
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {    
            CommonTools.log("state:"+state);
            switch (state) {    
				case TelephonyManager.CALL_STATE_IDLE :    
					Intent outintent = new Intent("com.dorlevel.idujing.phone_out");
					// Lets receivers in stopped packages get the broadcast too.
					outintent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					mContext.sendBroadcast(outintent);
					break;
				case TelephonyManager.CALL_STATE_RINGING:
				// Ringing falls through to off-hook, so an incoming ring and an active call are
				// handled the same way.
				case TelephonyManager.CALL_STATE_OFFHOOK:
					Intent intent = new Intent("com.dorlevel.idujing.phone");
					intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					mContext.sendBroadcast(intent);
					mContext.phone();
					break;
            }
        }
    }

}
