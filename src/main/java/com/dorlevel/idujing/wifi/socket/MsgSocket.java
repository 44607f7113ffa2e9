/*
 * Keeps one TCP connection to a device and tracks whether it is up. initMsgSocket registers a
 * connectivity receiver, and each of its broadcasts runs connectSocket. Only on Wi-Fi does
 * connectSocket open a socket, on a worker thread that hands it through the handler to build a
 * fresh MsgSender and MsgReceiver and then calls connected. connected and disconnected share
 * isConnected, the Wi-Fi lock and the stored "connection_status" flag, and each change is
 * broadcast as "connection_change". After disconnect the instance is marked out of service,
 * ignores later disconnected calls, and clears the static slot so getInstance builds a new one.
 */
package com.dorlevel.idujing.wifi.socket;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.ShareData;
import com.dorlevel.idujing.wifi.pojo.EventConnectWifi;
import com.dorlevel.idujing.wifi.pojo.EventError;
import com.dorlevel.idujing.wifi.util.Const;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class MsgSocket implements SocketConnectionListener {

	private Context context;
	private MsgSender msgSender;
	private MsgReceiver msgReceiver;
	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo;
	/**
	 * Holds one of the NETTYPE_ values, set by connectSocket from the active network; wifiLock
	 * only acts when it is NETTYPE_WIFI.
	 */
	private int netType = NETTYPE_NONE;
	private Socket socket;
	/**
	 * isReg records that connectionReceiver is registered, so initMsgSocket registers it only
	 * once; isOutService, once set by a CONNECTION_OUTSERVICE disconnect, turns every later
	 * disconnected call into a no-op.
	 */
	private boolean isConnected, isReg = false, isOutService;
	private WifiManager wifiManager;
	private WifiManager.WifiLock wifiLock;
	/**
	 * Shared instance, cleared by an out-of-service disconnect.
	 */
	private static MsgSocket msgSocket;

	private final static int NETTYPE_NONE = 0;
	private final static int NETTYPE_WIFI = 1;
	private final static int NETTYPE_MOBILE = 2;
	private final static String WIFILOCK_TAG = "guo_xue_ji";
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Codes passed to disconnected; each picks its log line, and CONNECTION_OUTSERVICE also runs
	 * the shutdown steps.
	 */
	public static final int CONNECTION_ERROR_SERVER = 0;
	public static final int CONNECTION_ERROR_NET = 1;
	public static final int CONNECTION_OUTSERVICE = 2;
	public static final int CONNECTION_ERROR_SOCKET = 3;
	/**
	 * Return codes of sendMsg.
	 */
	public static final int SEND_SUCCESS = 0;
	public static final int SEND_FAIL = 1;

	private MsgSocket(Context ctx) {
		context = ctx;
		connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Lazily creates the instance with the first caller's context; later contexts are ignored
	 * until disconnect clears the slot.
	 */
	public static MsgSocket getInstance(Context context) {
		if (msgSocket == null)
			msgSocket = new MsgSocket(context);
		return msgSocket;

	}

	public void initMsgSocket() {
		CommonTools.log("----->注册针对网络变动的监听");
		// The first call, when neither connected nor registered, only registers the receiver, and
		// connectivity broadcasts then drive connectSocket; later calls while still disconnected
		// connect directly.
		if (!isConnected && !isReg) {
			context.registerReceiver(connectionReceiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
			isReg = true;
		} else if (!isConnected)
			connectSocket();
		else
			CommonTools.log("isConnected " + isConnected + " isReg " + isReg);
	}

	public MsgReceiver getMsgReceiver() {
		return msgReceiver;
	}

	public void disconnect() {
		disconnected(CONNECTION_OUTSERVICE);
	}

	/**
	 * When not connected this returns SEND_FAIL without touching msgSender; otherwise it returns
	 * the sender's own result code.
	 */
	public int sendMsg(byte[] msg) {
		if (isConnected)
			return msgSender.sendMsg(msg);
		else
			return SEND_FAIL;
	}

	public int getNetType() {
		return netType;
	}

	private void startSocket() {
		// Opening the socket blocks, so it runs on its own thread; Android forbids network I/O on
		// the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String host = ShareData
							.getShareStringData("socket_host");
					int port = ShareData.getShareIntData(
							"socket_port", Const.SOCKET_TCP_PORT_VALUE);
					CommonTools.log("----->开始socket连接......:" + host + ":" + port);
					socket = new Socket(host, port);
					socket.setKeepAlive(true);
					// The socket goes to the handler as message 0, which rebuilds the sender and
					// receiver on the handler's thread.
					handler.obtainMessage(0, socket).sendToTarget();
					connected();
				} catch (SocketTimeoutException ste) {
					CommonTools.log("----->socket连接超时");
				} catch (Exception e) {
					CommonTools.log("----->连接服务器失败");
					disconnected(CONNECTION_ERROR_SERVER);
				}
			}
		}).start();
	}

	/**
	 * 连接socket
	 */
	public void connectSocket() {
		networkInfo = connectivityManager.getActiveNetworkInfo();
		// Mobile data records the type but opens no socket; no active network counts as a net
		// error and runs the disconnect cleanup.
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				netType = NETTYPE_WIFI;
				CommonTools.log("连接上 WIFI");
				startSocket();
			} else {
				netType = NETTYPE_MOBILE;
				CommonTools.log("连接上 3G...");
			}
		} else {
			CommonTools.log("网络连接断开!");
			netType = NETTYPE_NONE;
			disconnected(CONNECTION_ERROR_NET);
		}
	}

	@Override
	public void connected() {
		isConnected = true;
		wifiLock();
		saveSocketConnectionState();
	}

	/**
	 * socket断开
	 */
	@Override
	public void disconnected(Integer message) {
		isConnected = false;
		// Once out of service nothing below runs, so disconnects after disconnect() leave state
		// untouched.
		if (!isOutService) {
			switch (message) {
			case CONNECTION_ERROR_SERVER:
				CommonTools.log("socket连接服务器失败");
				break;
			case CONNECTION_ERROR_NET:
				CommonTools.log("网络连接断开");
				break;
			case CONNECTION_OUTSERVICE:
				// Shutdown also stops the receiver thread and unregisters connectionReceiver, so
				// connectivity changes no longer trigger connectSocket.
				if (msgReceiver != null)
					msgReceiver.interrupt();
				if (isReg) {
					CommonTools.unRegisterBroadcastReceiver(context,
							connectionReceiver);
				}
				isOutService = true;
				msgSocket = null;
				CommonTools.log("断开与服务器的连接");
				break;
			case CONNECTION_ERROR_SOCKET:
				CommonTools.log("socekt接收异常");
				break;
			}
			// Every code runs the same cleanup: stop the streams and close the socket, release the
			// Wi-Fi lock, store and broadcast false, and post EventError with flag 2.
			closeSocket();
			wifiUnlock();
			saveSocketConnectionState();
			EventError eventError = new EventError();
			eventError.setFlag(2);
			EventBus.getDefault().post(eventError);
		}
	}

	private void saveSocketConnectionState() {
		// The stored flag holds the current state for readers of the "connection_change"
		// broadcast.
		ShareData.setShareBooleanData("connection_status", isConnected);
		context.sendBroadcast(new Intent("connection_change"));
	}

	private void closeSocket() {
		if (msgSender != null)
			msgSender.stopSelf();
		if (msgReceiver != null)
			msgReceiver.stopSelf();
		// Fields are nulled in finally, so even if close throws, the next connection starts from
		// empty state.
		try {
			if (socket != null) {
				socket.close();
				CommonTools.log("socket.close()----socket.close()");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			msgSender = null;
			msgReceiver = null;
			socket = null;
		}
	}

	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String name = intent
						.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO);
				CommonTools.log("网络名称:" + name);
				boolean isFailOver = intent.getBooleanExtra(
						ConnectivityManager.EXTRA_IS_FAILOVER, false);
				if (isFailOver)
					CommonTools.log("----->网络连接发生了变动");
				// Every connectivity broadcast re-runs connectSocket; the failover extra only
				// changes the log.
				connectSocket();
			}
		}
	};

	/**
	 * 使用WIFI网络,长亮
	 */
	private void wifiLock() {
		if (netType == NETTYPE_WIFI) {
			EventConnectWifi eventConnectWifi = new EventConnectWifi();
			EventBus.getDefault().post(eventConnectWifi);
			// The lock is not reference counted, so a single release drops it however many times
			// acquire ran.
			if (wifiLock == null) {
				wifiLock = wifiManager.createWifiLock(WIFILOCK_TAG);
				wifiLock.setReferenceCounted(false);
				wifiLock.acquire();
				CommonTools.log("给WiFi上锁");
			} else if (!wifiLock.isHeld()) {
				wifiLock.acquire();
				CommonTools.log("再次给WiFi上锁");
			}
		}
	}

	/**
	 * 释放WIFI网络
	 */
	private void wifiUnlock() {
		// The field is cleared so the next wifiLock creates a fresh lock.
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
			wifiLock = null;
			CommonTools.log("关闭WiFi锁");
		}
		wifiLock = null;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				socket = (Socket) msg.obj;
				// Any previous sender or receiver is stopped before being replaced, then both are
				// built on the new socket, and the receiver is given this instance.
				if (msgSender != null)
					msgSender.stopSelf();
				msgSender = new MsgSender(socket);
				if (msgReceiver != null)
					msgReceiver.stopSelf();
				msgReceiver = new MsgReceiver(socket, MsgSocket.this);
				break;
			}
		}
	};
}
