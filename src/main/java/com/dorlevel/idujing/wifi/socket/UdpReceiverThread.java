/*
 * Waits for one UDP datagram on the fixed receive port and reads it as JSON. When its code is
 * "201", it sends the ip from its info field to the handler as message 1. A timeout, parse error
 * or socket error is posted instead as an EventError (flag 0 for a timeout or bad JSON, 1
 * otherwise), and the thread then ends with isClose set.
 */
package com.dorlevel.idujing.wifi.socket;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.wifi.pojo.EventError;
import com.dorlevel.idujing.wifi.util.BaseInfo;
import com.dorlevel.idujing.wifi.util.Const;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class UdpReceiverThread extends Thread {

	private DatagramSocket receiveIPSocket;
	private boolean isClose = false;
	private Handler handler;

	public UdpReceiverThread(Handler handler) {
		this.handler = handler;
	}

	@SuppressWarnings("unused")
	private class IpInfo {
		@Expose
		public String ip;
	}

	public boolean IsClose() {
		return isClose;
	}

	public void run() {
		try {
			if (receiveIPSocket == null) {
				// 在指定端口上绑定UDP
				receiveIPSocket = new DatagramSocket(Const.SOCKET_UDP_PORT_RECEIVE_VALUE);
				// 设置超时时间
				receiveIPSocket.setSoTimeout(15000);
			}
			byte message[] = new byte[1024];
			DatagramPacket datagramPacket = new DatagramPacket(message,
					message.length);

			synchronized (this) {
				// Waiting for broadcast
				CommonTools.log("----->UDP...");
				receiveIPSocket.receive(datagramPacket);
				// getData returns the whole 1024-byte buffer; trim strips the unused trailing zero
				// bytes before parsing, since it removes chars up to U+0020.
				byte[] recByte = datagramPacket.getData();
				if (recByte.length != 0) {
					String str = new String(recByte);
					BaseInfo baseinfo = CommonUtil.gson.fromJson(str.trim(),BaseInfo.class);
					if ("201".equals(baseinfo.code)) {
						Message msg = handler.obtainMessage();
						// The info field is itself JSON holding the ip.
						IpInfo ipinfo = CommonUtil.gson.fromJson(baseinfo.info,
								IpInfo.class);
						
						msg.obj = ipinfo.ip;
						msg.what = 1;
						msg.sendToTarget();
					}
				}

			}
			receiveIPSocket.close();
			CommonTools.log("----->UDP 线程关闭");
		} catch (SocketTimeoutException | JsonParseException ioe) {
			CommonTools.log("----->连接设备超时");
			EventError eventError = new EventError();
			eventError.setFlag(0);
			EventBus.getDefault().post(eventError);
		} catch (SocketException ioe) {
			CommonTools.log("error1");
			EventError eventError = new EventError();
			eventError.setFlag(1);
			EventBus.getDefault().post(eventError);
		} catch (IOException ioe) {
			CommonTools.log("error2");
			EventError eventError = new EventError();
			eventError.setFlag(1);
			EventBus.getDefault().post(eventError);
		} finally {
			// Runs on every exit path, so IsClose reports true once the thread has finished.
			handler = null;
			isClose = true;
			if (receiveIPSocket != null) {
				receiveIPSocket.close();
			}
		}
	}
}
