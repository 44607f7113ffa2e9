/*
 * Callbacks a volume menu uses to toggle mute, set the level and report dismissal.
 */
package com.dorlevel.idujing.control;

// 音量
public interface BluetoothMenuListener {

	void switchMute();

	void setVolume(int volume);

	void onDismiss();

}
