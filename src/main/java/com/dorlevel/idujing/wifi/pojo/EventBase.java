package com.dorlevel.idujing.wifi.pojo;

/**
 * Device report with a type (a BtCmd event name) and its value as text.
 */
public class EventBase {

	private String type;

	/**
	 * The meaning of the text depends on type.
	 */
	private String info;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
