package com.dorlevel.idujing.wifi.pojo;

/**
 * Loop mode of the device, as "book//mode".
 */
public class EventPlayMode {

	/**
	 * Split on "//": the book name first, then the mode.
	 */
	private String str;

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

}
