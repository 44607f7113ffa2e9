/*
 * Shared constants, implicitly public static final: a storage directory prefix, names of the
 * alarm, timer and ringtone config entries, keys for connection state, intents and socket host and
 * port, and the default UDP receive and TCP port numbers.
 */
package com.dorlevel.idujing.wifi.util;

public interface Const {
	
	/** 写入配置文件位置头 **/
	String 	SD_CONFIG_ALARM_ADRESS_HEAD = "/storage/sdcard0/读经机音频目录/";
	
	/** 配置文件名  **/
	String SD_CONFIG_CLOCK_REPEAT_DAY1 = "cfg_clock_day1";  //周1
	
	String SD_CONFIG_CLOCK_REPEAT_DAY2 = "cfg_clock_day2";  //周2
	
	String SD_CONFIG_CLOCK_REPEAT_DAY3 = "cfg_clock_day3";  //周3 
	
	String SD_CONFIG_CLOCK_REPEAT_DAY4 = "cfg_clock_day4";   //周4
	
	String SD_CONFIG_CLOCK_REPEAT_DAY5 = "cfg_clock_day5";  //周5
	
	String SD_CONFIG_CLOCK_REPEAT_DAY6 = "cfg_clock_day6";   //周6
	
	String SD_CONFIG_CLOCK_REPEAT_DAY7 = "cfg_clock_day7";   //周7
	
	String SD_CONFIG_CLOCK_SWITCH = "cfg_clock_switch";      //是否开启开机闹钟
	
	String SD_CONFIG_TIME = "cfg_time";						//开机闹钟时间
	
	String SD_CONFIG_TIMING_SWITCH = "cfg_timing_switch";		//定时开关状态
	
	String SD_CONFIG_TIMING_TIME = "cfg_timing_time";			//定时时间
	
	String SD_CONFIG_RING_ELEMENT = "cfg_ring_element";		//铃声列表
	
	String CONNECTION_STATUS = "connection_status";
	String CONNECTION_CHANGE = "connection_change";
	String INTENT_NAME_SEND_CONTENT = "sendContent";

	String SOCKET_HOST = "socket_host";
	String SOCKET_PORT = "socket_port";
	
	/**
	 * Default port for receiving UDP broadcasts.
	 */
	int SOCKET_UDP_PORT_RECEIVE_VALUE = 	8998;		//默认使用8998接收广播	
	
	/**
	 * Default TCP socket port.
	 */
	int SOCKET_TCP_PORT_VALUE = 30000;

	String ACTION_ACTIVITY_SEND_MESSAGE = "send_message";
	
}
