/*
 * Broadcast receiver whose onReceive does nothing; SetActivity and SleepService subclass it with
 * their own handling.
 */
package com.dorlevel.idujing.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SleepReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
