package com.dorlevel.idujing.wifi.pojo;

//来自设备端的 ACK 报文，对用户端发出 COMMAND 包的响应
public class EventCmdAck {
    /**
     * Defaults to "CmdAck" when no content is set.
     */
    private String str = "CmdAck"; //回复命令时携带的字符串内容

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}
    
}
