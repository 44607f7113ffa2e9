package com.dorlevel.idujing.wifi.pojo;

/**
 * Chapter now playing, as "title//time//chapter//path//bookType".
 */
public class EventChapterChanged {

	/**
	 * Split on "//" into five parts, in the order given above.
	 */
	private String str;

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

}
