/*
 * Handles a broadcast by bringing the player control activity forward, starting it if needed, and
 * then sends a second, explicit broadcast to a component named by string in the app's package.
 */
package com.dorlevel.idujing.player.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dorlevel.idujing.player.ControlPlayActivity;

/**
 * Brings the player control activity to the front when received.
 */
public class LaunchNowPlayingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent newIntent = new Intent(context.getApplicationContext(),ControlPlayActivity.class);
		// NEW_TASK is required because the start comes from the application context rather than an
		// activity; REORDER_TO_FRONT moves an existing instance forward instead of stacking a new
		// one.
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.getApplicationContext().startActivity(newIntent);
		Intent intents = new Intent();
		intents.setComponent(new ComponentName("com.dorlevel.idujing", "com.dorlevel.idujing.player.PlayerActivity.class"));
		context.sendBroadcast(intents);
	}
}
