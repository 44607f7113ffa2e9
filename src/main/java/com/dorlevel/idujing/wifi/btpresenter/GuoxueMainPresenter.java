/*
 * Links the main screen to a Bluetooth device by sending broadcast intents (connect request,
 * status query, outgoing command frames) and listening for incoming, outgoing, alert and
 * service-status broadcasts. The constructor registers the receiver and fetches the local adapter.
 * doOnStart then either asks to enable Bluetooth, opens the device picker, or calls setupChat when
 * an address is already stored. doOnActivityResult keeps the picked address in mac and broadcasts
 * a connect request. The button handlers pass short codes to txBEComm, which maps them to BtCmd
 * byte frames. doOnDestroy must run to unregister the receiver added in the constructor.
 */
package com.dorlevel.idujing.wifi.btpresenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.wifi.activity.DialogBtListActivity;
import com.dorlevel.idujing.wifi.activity.FavoriteListActivity;
import com.dorlevel.idujing.wifi.activity.GuoxueMainActivity;
import com.dorlevel.idujing.wifi.activity.PlayListActivity;
import com.dorlevel.idujing.wifi.bluetoothconn.BtCmd;

public class GuoxueMainPresenter {
	// Intent request codes
		private static final int REQUEST_CONNECT_DEVICE = 1;
		private static final int REQUEST_ENABLE_BT = 2;
		private static final int REQUEST_PREF_SETTING = 3;
		private static final int REQUEST_DISCONNECT_DEVICE = 4;
		private static final int REQUEST_ABOUT_INFO = 5;
		private static final int DIALOG_ABOUT_INFO = 6;
		private static final int FILE_DIALOG_REQUEST = 7;
		private static final int REQUEST_SELECT_MUSIC = 51;
		
		// Message types
	    public static final String NOTIFY_UI = "NOTIFY_UI";
	    public static final String ALERT_MSG = "ALERT_MSG";
	    public static final String INCOMING_MSG = "INCOMING_MSG";
	    public static final String OUTGOING_MSG = "OUTGOING_MSG";
	    public static final String TOAST = "toast";
	    
	    // Key names
	    public static final String DEVICE_NAME = "device_name";
	    /**
	     * Extra key carrying the target address on CONNECT_REQUEST_ACTION broadcasts.
	     */
	    public static final String DEVICE_ADDRESS = "device_address";
	    public static final String DISCONNECT_DEVICE_ADDRESS = "disconnected_device_address";
	    public static final String KEY_ECHO_PREF = "KEY_ECHO_PREF";
	    public static final String KEY_SHOW_RX_PREF = "KEY_SHOW_RX_PREF";
	    private BluetoothDevice device;
	    
	    /**
	     * Address of the picked device; empty until the picker returns RESULT_OK, and doOnStart
	     * uses that emptiness to choose between opening the picker and calling setupChat.
	     */
	    private String mac;
	    
	    private StringBuffer mOutStringBuffer;
	    private BluetoothAdapter mBluetoothAdapter = null;
	    private NotificationReceiver mNotiReceiver;
	    
	    /**
	     * Last monitor flag reported by a GET_SERIVICE_STATUS_EVENT broadcast.
	     */
	    private boolean mMonitor = false;
	    private String curBook = null;
	    private String curCategory = null;
	    private String curChapter = null;
	    
	    private GuoxueMainActivity act;
	    
	    public GuoxueMainPresenter(GuoxueMainActivity act){
	    	this.act = act;
	    	
	    	// Registration happens once per presenter here, so doOnDestroy is the matching
	    	// cleanup.
	    	doInitBE();
	    }
	    
	    public void doOnStart(){
	    	CommonTools.log("++ ON START ++");
			// If BT is not on, request that it be enabled.
			// The device list is then shown during onActivityResult
			if (!mBluetoothAdapter.isEnabled()) {
				// The enable request comes back as REQUEST_ENABLE_BT, and that branch opens the
				// device picker whatever the result code is.
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				this.act.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			// Otherwise, setup the chat session
			} else {
				// No stored address yet, so the picker runs and its answer arrives as
				// REQUEST_CONNECT_DEVICE.
				if (TextUtils.isEmpty(mac))
					this.act.startActivityForResult(new Intent(this.act, DialogBtListActivity.class), REQUEST_CONNECT_DEVICE);
				else
					setupChat();
			}
	    }
	    
	    public void doOnDestroy() {
			// Unregister broadcast listeners
			CommonTools.unRegisterBroadcastReceiver(this.act, this.mNotiReceiver);
		}
	    
	    private void doInitBE() {
			// Register for message and service status broadcasts
			IntentFilter mFilter01 = new IntentFilter(INCOMING_MSG);
			IntentFilter mFilter02 = new IntentFilter(OUTGOING_MSG);
			// One receiver instance is registered under four separate filters, so it handles all
			// four actions.
			mNotiReceiver = new NotificationReceiver();
			this.act.registerReceiver(mNotiReceiver, mFilter01);
			this.act.registerReceiver(mNotiReceiver, mFilter02);
			this.act.registerReceiver(mNotiReceiver, new IntentFilter(ALERT_MSG));
			this.act.registerReceiver(mNotiReceiver, new IntentFilter("GET_SERIVICE_STATUS_EVENT"));
			// Get the local Bluetooth adapter
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// If the adapter is null, then Bluetooth is not supported
			if (mBluetoothAdapter == null) {
				// Without an adapter the activity is closed after a long toast, and the field
				// stays null.
				CommonTools.showToastLong(this.act, "蓝牙设备不可用！");
				this.act.finish();
				return;
			}
	    }
	    
	    /**
	     * Dispatches on the action: incoming and outgoing messages only read STR, alerts may show
	     * a dialog, and the status event updates mMonitor.
	     */
	    public class NotificationReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent !=null)
				{
					String action = intent.getAction();
					CommonTools.log("** ON RECEIVE **" + action);
					if (action.equals(INCOMING_MSG)) {
						String displayMsg = "";
						displayMsg=intent.getExtras().getString("STR");
					}
					else if (action.equals(OUTGOING_MSG)) {
						String displayMsg = "";
						displayMsg=intent.getExtras().getString("STR");
					}
					else if (action.equals(ALERT_MSG)) {
						String displayMsg = "";
						displayMsg=intent.getExtras().getString("STR");
						CommonTools.log(displayMsg);
						// Bundle.getInt returns 0 when COUNTER is missing, so the dialog appears
						// only for a positive counter.
						if (intent.getExtras().getInt("COUNTER") > 0){

							AlertDialog.Builder builder = new AlertDialog.Builder(act);
									builder.setIcon(android.R.drawable.stat_notify_error)
									.setTitle("错误")
									.setMessage(displayMsg)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which){
											return;
										}
									})
									.create();
									AlertDialog	alert = builder.create();
									alert.show();
						}
					}
					else if (action.equals("GET_SERIVICE_STATUS_EVENT")) {
						intent.getExtras().getInt("TX_BYTES");
						// Passing mMonitor as the default keeps the previous flag when
						// MONITOR_STATUS is absent.
						mMonitor = intent.getExtras().getBoolean("MONITOR_STATUS", mMonitor);
						CommonTools.log("monitor: " + mMonitor);
					}
					else{
						CommonTools.log("another action: " + action);
					}
				}
			}
		}
	    
	    /**
	     * Each button passes the numeric alias that txBEComm maps to a music-control command: 30
	     * play/pause, 37 previous, 31 next.
	     */
	    public void doOnActionClick(){
	    	txBEComm("30");
	    }
	    
	    public void doPreviousClick(){
	    	txBEComm("37");
	    }
	    
	    public void doNextClick(){
	    	txBEComm("31");
	    }
	    
	    public void doOnActivityResult(int requestCode, int resultCode, Intent data){
	    	CommonTools.log("onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
			switch (requestCode) {
			case REQUEST_CONNECT_DEVICE:
				// When DialogBtListActivity returns with a device to connect
				if (resultCode == Activity.RESULT_OK) {
					// Get the device MAC address
					String address = data.getExtras().getString(DialogBtListPresenter.EXTRA_DEVICE_ADDRESS);
					// Get the BLuetoothDevice object and attempt connecting
					device = mBluetoothAdapter.getRemoteDevice(address);
					Intent connIntent = new Intent("CONNECT_REQUEST_ACTION");
					connIntent.putExtra(DEVICE_ADDRESS, address);
					this.act.sendBroadcast(connIntent);
					// Setting mac after the broadcast makes the next doOnStart call setupChat
					// instead of reopening the picker.
					mac = address;
				}
				break;
			case REQUEST_ENABLE_BT:
				// When the request to enable Bluetooth returns
				this.act.startActivityForResult(new Intent(this.act, DialogBtListActivity.class), REQUEST_CONNECT_DEVICE);	
				break;

			case REQUEST_PREF_SETTING:
				if ( resultCode == Activity.RESULT_OK ) {
					// The echo preference is only read and logged.
					boolean isEcho = PreferenceManager.getDefaultSharedPreferences(this.act).getBoolean(KEY_ECHO_PREF, false);
					CommonTools.log("[onActivityResult] Is Echo = " + isEcho);
				}
				break;
			}
	    }
	    
	    private void setupChat() {
			// Asks for service status, whose answer returns as GET_SERIVICE_STATUS_EVENT, resets
			// the output buffer, then runs connBE.
			Intent statusIntent = new Intent("GET_SERIVICE_STATUS_ACTION");
			this.act.sendBroadcast(statusIntent);
			this.mOutStringBuffer = new StringBuffer("");
			connBE();
		}
		
		private void connBE() {
			// device and mac are set together in the REQUEST_CONNECT_DEVICE branch; a connect
			// request is re-sent only when the device has no bond.
			if (device.getBondState() == BluetoothDevice.BOND_NONE) {
				Intent connIntent = new Intent("CONNECT_REQUEST_ACTION");
				connIntent.putExtra(DEVICE_ADDRESS, mac);
				this.act.sendBroadcast(connIntent);
			}
		}
		
		private void txBEComm(String message) {
			// The MESSAGE extra is added before trimming, so it keeps the caller's text as given,
			// while matching uses the trimmed copy: " 30 " still selects play/pause.
			Intent intent = new Intent("SEND_MSG_FROM_BT_ACTION");
			intent.putExtra("MESSAGE", message);
			intent.putExtra("MODE", 1);
			byte[] byteMessage = null;
            message = message.trim();
			// Each command accepts a phrase or a two-digit alias, and the first matching branch in
			// this chain wins.
			if ("show home".equals(message) || "10".equals(message)) {
				byteMessage = BtCmd.getCmdBytes(0, null);
                for(int index=0; index<byteMessage.length; index++)
                {
                    // toHexString widens the signed byte, so (byte)0x80 logs as ffffff80.
                    CommonTools.log(""+index+" "+Integer.toHexString(byteMessage[index]));
                }
			}
			
			else if ("channel aux".equals(message) || "20".equals(message)) {
				byteMessage = BtCmd.getCmdBytes(BtCmd.CmdSwitchChannelHelper.getCmdId(), BtCmd.CmdSwitchChannelHelper.getParams(BtCmd.CmdSwitchChannelHelper.TYPE_AUX));
			}
			else if ("channel bt".equals(message) || "21".equals(message)) {
				byteMessage = BtCmd.getCmdBytes(BtCmd.CmdSwitchChannelHelper.getCmdId(), BtCmd.CmdSwitchChannelHelper.getParams(BtCmd.CmdSwitchChannelHelper.TYPE_BT));
			}
			else if ("channel aclsm".equals(message) || "22".equals(message)) {
				byteMessage = BtCmd.getCmdBytes(BtCmd.CmdSwitchChannelHelper.getCmdId(), BtCmd.CmdSwitchChannelHelper.getParams(BtCmd.CmdSwitchChannelHelper.TYPE_ACLSM));
			}
			
			else if ("music control playorpause".equals(message) || "30".equals(message)) {
				byteMessage = BtCmd.getCmdBytes(BtCmd.CmdMusicControlHelper.getCmdId(), BtCmd.CmdMusicControlHelper.getParams(BtCmd.CmdMusicControlHelper.TYPE_PLAY_OR_PAUSE));
			}
			else if ("music control next".equals(message) || "31".equals(message)) {
				byteMessage = BtCmd.getCmdBytes(BtCmd.CmdMusicControlHelper.getCmdId(), BtCmd.CmdMusicControlHelper.getParams(BtCmd.CmdMusicControlHelper.TYPE_NEXT));
			}
			else if ("music control previous".equals(message) || "37".equals(message)) {
				byteMessage = BtCmd.getCmdBytes(BtCmd.CmdMusicControlHelper.getCmdId(), BtCmd.CmdMusicControlHelper.getParams(BtCmd.CmdMusicControlHelper.TYPE_PREVIOUS));
			}
			else if ("music control favoriteornot".equals(message) || "32".equals(message)) {
				byteMessage = BtCmd.getCmdBytes(BtCmd.CmdMusicControlHelper.getCmdId(), BtCmd.CmdMusicControlHelper.getParams(BtCmd.CmdMusicControlHelper.TYPE_FAVOIRTE_OR_NOT));
			}
			else if ("music control playmode".equals(message) || "33".equals(message)) {
				byteMessage = BtCmd.getCmdBytes(BtCmd.CmdMusicControlHelper.getCmdId(), BtCmd.CmdMusicControlHelper.getParams(BtCmd.CmdMusicControlHelper.TYPE_MODE_CLICKED));
			}
			else if ("music control seek".equals(message) || "33".equals(message)) {
				byteMessage = BtCmd.getCmdBytes(BtCmd.CmdMusicControlHelper.getCmdId(), BtCmd.CmdMusicControlHelper.getParams(BtCmd.CmdMusicControlHelper.TYPE_MODE_SEEK));
			}
			else if ("music control volume".equals(message) || "34".equals(message)) {
				// Volume is sent through doChangeVolume
			}
			
			if (byteMessage!=null)
				intent.putExtra("BYTE_MESSAGE", byteMessage);
			this.act.sendBroadcast(intent);
		}
		
		public void doOnItemClick(String[] iconNames, int position){
			// Position 7 opens favorites without awaiting a result; any other position must index
			// iconNames, and that name becomes the "type" extra that PlayListPresenter reads as
			// the book.
			if(position==7){
				Intent intent = new Intent(this.act, FavoriteListActivity.class);
				this.act.startActivity(intent);
			}else{
			Intent intent = new Intent(this.act, PlayListActivity.class);
			intent.putExtra("type", iconNames[position]);
			this.act.startActivityForResult(intent, REQUEST_SELECT_MUSIC);
			}
		}
		
		public void doChangeVolume(){		
			Intent intent = new Intent("SEND_MSG_FROM_BT_ACTION");
			intent.putExtra("MESSAGE", "35");
			intent.putExtra("MODE", 1);				
			// Sends alias 35 with a volume frame built from parameter 0.
			byte[] byteMessage = BtCmd.getCmdBytes(BtCmd.CmdControlVolumHelper.getCmdId(), BtCmd.CmdControlVolumHelper.getParams((byte) 0));
			intent.putExtra("BYTE_MESSAGE", byteMessage);
			this.act.sendBroadcast(intent);
		}
}
