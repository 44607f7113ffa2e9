/*
 * Carries one book reported by the device: its name, a current index and a total count, with
 * setters only.
 */
package com.dorlevel.idujing.wifi.pojo;

/**
 * One book item reported by the device.
 */
public class EventBook {

	private String bookName;

	private int currentIndex;

	private int totalNum;

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

}
