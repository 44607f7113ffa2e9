package com.dorlevel.idujing.wifi.pojo;

/**
 * Catalogue or chapter count reported by the device; type is the BtCmd event name that tells which.
 */
public class EventNums {

	/**
	 * The count as text. Check type first to know which count it is.
	 */
	private String str;

	private String type;

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
