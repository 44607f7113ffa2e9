/*
 * Holds one catalogue entry reported by the device: book name, total and current index, the entry
 * name and whether the list is expanded. MsgReceiver fills every field from an
 * EVENT_CATALOGUE_ITEMS packet and posts the object on EventBus, so the setters run once before
 * subscribers read the getters.
 */
package com.dorlevel.idujing.wifi.pojo;

public class EventCatalogueItems {
	private String tmpBookName;
	private int    tmpTotalNum; //总目录数
	private int    tmpCurrentIndex; //当前index
	private String tmpCatalogueName; //目录名称
	private boolean isExpandList;
	
	
	public boolean isExpandList() {
		return isExpandList;
	}
	public void setExpandList(boolean isExpandList) {
		this.isExpandList = isExpandList;
	}
	public String getTmpBookName() {
		return tmpBookName;
	}
	public void setTmpBookName(String tmpBookName) {
		this.tmpBookName = tmpBookName;
	}
	public int getTmpTotalNum() {
		return tmpTotalNum;
	}
	public void setTmpTotalNum(int tmpTotalNum) {
		this.tmpTotalNum = tmpTotalNum;
	}
	public int getTmpCurrentIndex() {
		return tmpCurrentIndex;
	}
	public void setTmpCurrentIndex(int tmpCurrentIndex) {
		this.tmpCurrentIndex = tmpCurrentIndex;
	}
	public String getTmpCatalogueName() {
		return tmpCatalogueName;
	}
	public void setTmpCatalogueName(String tmpCatalogueName) {
		this.tmpCatalogueName = tmpCatalogueName;
	}
	
	
}
