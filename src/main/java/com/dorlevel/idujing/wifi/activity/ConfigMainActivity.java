/*
 * Settings menu with a connection checkbox and rows that open the alarm and timed-shutdown
 * screens. The checkbox mirrors the stored connection_status on each resume and is locked while
 * connected. Ticking it while disconnected posts an EventNotConnected on EventBus and shows a
 * loading dialog. The dialog is closed by EventConnectWifi, or by EventError one second later.
 * Registration in onCreate and unregistration in onDestroy bound the period in which these events
 * reach the screen.
 */
package com.dorlevel.idujing.wifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.util.ShareData;
import com.dorlevel.idujing.wifi.pojo.EventConnectWifi;
import com.dorlevel.idujing.wifi.pojo.EventError;
import com.dorlevel.idujing.wifi.pojo.EventNotConnected;
import com.dorlevel.idujing.wifi.socket.CommonUtil;

import de.greenrobot.event.EventBus;

public class ConfigMainActivity extends BaseActivity {

	@BindView(R.id.config_main_radio_bluetooth)
	CheckBox chkBluetooth;
	/**
	 * Cached in onResume and read by the checkbox listener to decide whether a connect attempt is
	 * needed.
	 */
	private boolean isConnected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_main);
		ButterKnife.bind(this);
		EventBus.getDefault().register(this);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// While connected, the box is checked and not clickable, so it cannot be unticked from
		// here.
		isConnected = ShareData.getShareBooleanData("connection_status");
		chkBluetooth.setChecked(isConnected);
		if (isConnected) {
			chkBluetooth.setClickable(false);
		} else {
			chkBluetooth.setClickable(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void btnOnClick(View v) {
		super.btnOnClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.config_main_rl_clock:
			Intent clockIntent = new Intent(this, ConfigClockSubActivity.class);
			startActivity(clockIntent);
			break;
		case R.id.config_main_rl_shutdown:// 设置界面跳转定时关机模块
			Intent shutDownIntent = new Intent(this, TimingActivity.class);
			startActivity(shutDownIntent);
			break;
		default:
			break;
		}
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(oc);
		setTitleValue(R.string.set);
		findViewById(R.id.config_main_rl_clock).setOnClickListener(oc);
		findViewById(R.id.config_main_rl_shutdown).setOnClickListener(oc);
		chkBluetooth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only a tick made while disconnected starts a connect. The setChecked calls in
				// onResume pass either false or true-while-connected, so they never trigger this.
				// Flag 0 means no host is stored under socket_host; flag 1 means one is.
				if (!isConnected && isChecked) {
					String ip = ShareData.getShareStringData("socket_host");
					EventNotConnected flag = new EventNotConnected();
					if (TextUtils.isEmpty(ip)) {
						flag.setFlag(0);
					} else {
						flag.setFlag(1);
					}
					EventBus.getDefault().post(flag);
					CommonUtil.startLoading(
							ConfigMainActivity.this, false, "正在连接设备...", false);
				}
			}
		});
	}
	
	/**
	 * With this EventBus, a method named onEventBackgroundThread runs off the main thread. It
	 * waits one second and then closes the loading dialog from that thread.
	 */
	public void onEventBackgroundThread(EventError  error) {
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		CommonUtil.endLoding(this);
	}

	/**
	 * Closes the loading dialog once a connection event arrives.
	 */
	public void onEvent(EventConnectWifi con) {
		CommonUtil.endLoding(this);
	}

}
