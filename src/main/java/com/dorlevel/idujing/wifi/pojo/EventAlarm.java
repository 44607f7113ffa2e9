package com.dorlevel.idujing.wifi.pojo;

/**
 * Alarm reported by the device: switch, repeat days ("星期一,星期三"), ring map
 * ("book:path,path;book2:..."), time ("h:m") and whether it is am.
 */
public class EventAlarm {

	private boolean statue;

	/**
	 * date holds the repeat days separated by ','. music holds books separated by ';', each book
	 * name followed by ':' and its paths separated by ','.
	 */
	private String date;

	private String music;

	private String time;

	private boolean isAm;

	public boolean isStatue() {
		return statue;
	}

	public void setStatue(boolean statue) {
		this.statue = statue;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMusic() {
		return music;
	}

	public void setMusic(String music) {
		this.music = music;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isAm() {
		return isAm;
	}

	public void setAm(boolean isAm) {
		this.isAm = isAm;
	}

}
