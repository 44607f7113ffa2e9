/*
 * Holds a volume percent as a signed byte, set by MsgReceiver from volume-change packets.
 */
package com.dorlevel.idujing.wifi.pojo;

public class EventVolume {

	private byte percent;

	public byte getPercent() {
		return percent;
	}

	public void setPercent(byte percent) {
		this.percent = percent;
	}
	
}
