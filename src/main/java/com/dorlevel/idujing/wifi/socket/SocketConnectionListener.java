/*
 * Callback pair for socket state: connected, and disconnected with a MsgSocket CONNECTION_ code.
 */
package com.dorlevel.idujing.wifi.socket;

interface SocketConnectionListener {

	public void connected();

	public void disconnected(Integer type);

}
