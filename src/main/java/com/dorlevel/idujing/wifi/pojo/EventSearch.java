/*
 * Holds one search hit as book, catalogue and chapter names; WifiSearchAdapter shows the chapter
 * with a book/catalogue path and sends all three in the play command.
 */
package com.dorlevel.idujing.wifi.pojo;

/**
 * One search result from the device.
 */
public class EventSearch {

	private String bookName;

	private String catalogueName;

	private String chapterName;

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getCatalogueName() {
		return catalogueName;
	}

	public void setCatalogueName(String catalogueName) {
		this.catalogueName = catalogueName;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

}
