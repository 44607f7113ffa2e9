package com.dorlevel.idujing.wifi.pojo;

/**
 * Play progress in percent, as text.
 */
public class EventProgress {

	/**
	 * Percent as text, e.g. "42"; parse it before use.
	 */
	private String str;

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

}
