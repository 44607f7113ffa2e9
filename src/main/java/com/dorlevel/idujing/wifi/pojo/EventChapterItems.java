/*
 * Holds one chapter entry reported by the device, placed under its group, book and catalogue
 * names, with the total count and the current index. MsgReceiver sets all six fields from an
 * EVENT_CHAPTER_ITEMS packet before posting it on EventBus; nothing here checks that the index
 * lies within the total.
 */
package com.dorlevel.idujing.wifi.pojo;

public class EventChapterItems {
	private String groupName; //分组名称
	private String tBookName; //书籍名称
	private String tCataName; //分类名称
	private String tChName; //频道名称
	private int   tTotalNum; //频道总个数
	private int tCIndex; //当前index
	

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String gettBookName() {
		return tBookName;
	}

	public void settBookName(String tBookName) {
		this.tBookName = tBookName;
	}

	public String gettCataName() {
		return tCataName;
	}

	public void settCataName(String tCataName) {
		this.tCataName = tCataName;
	}

	public String gettChName() {
		return tChName;
	}

	public void settChName(String tChName) {
		this.tChName = tChName;
	}

	

	public int gettTotalNum() {
		return tTotalNum;
	}

	public void settTotalNum(int tTotalNum) {
		this.tTotalNum = tTotalNum;
	}

	public int gettCIndex() {
		return tCIndex;
	}

	public void settCIndex(int tCIndex) {
		this.tCIndex = tCIndex;
	}



}
