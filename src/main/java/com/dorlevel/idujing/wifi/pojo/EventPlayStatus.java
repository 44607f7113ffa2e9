/*
 * Carries the playing flag that MsgReceiver reads from a play-status-changed packet and posts.
 */
package com.dorlevel.idujing.wifi.pojo;

public class EventPlayStatus {

	private boolean isPlaying;

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
	
}
