package com.dorlevel.idujing.wifi.pojo;

/**
 * Link error posted on the EventBus: 0 = no device answered the UDP search in time, 1 = the UDP
 * socket failed, 2 = the TCP link to the device was lost.
 */
public class EventError {

	/**
	 * One of 0, 1 or 2, as listed above.
	 */
	private int flag;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

}
