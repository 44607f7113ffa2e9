package com.dorlevel.idujing.wifi.pojo;

/**
 * Asks for a new device search: 0 = no saved host, 1 = a saved host exists.
 */
public class EventNotConnected {

	/**
	 * 0 or 1 as above; only a setter exists.
	 */
	private int flag;

	public void setFlag(int flag) {
		this.flag = flag;
	}

}
