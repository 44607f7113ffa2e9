/*
 * Edits one alarm and sends it to the device when the screen is left. The switch, the weekday
 * flags cfg_clock_day1 to cfg_clock_day7, the time cfg_time and the ring list cfg_ring_element all
 * live in ShareData. Rows here change them directly or open other screens. onResume re-reads every
 * value, so changes made while those screens were open show on return. Leaving by the back row or
 * the back key runs sendAlarm, which turns the stored values into a command with
 * ToolsCmdTurnToBytes.setAlarm and sends it with CommonUtil.sendIntent, then closes the screen.
 */
package com.dorlevel.idujing.wifi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.util.ShareData;
import com.dorlevel.idujing.wifi.socket.CommonUtil;
import com.dorlevel.idujing.wifi.socket.ToolsCmdTurnToBytes;
import com.dorlevel.idujing.wifi.tree.Element;
import com.dorlevel.idujing.wifi.util.OtherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigClockSubActivity extends BaseActivity{
	
	/**
	 * Mirrors cfg_clock_switch; it is flipped by clicking its row, and its state decides whether
	 * the detail area is shown.
	 */
	@BindView(R.id.config_clocksub_radio_switch) CheckBox chkClockSwitch;
	// 详细定义区域，点击闹钟开关后显示，未点击不显示
	@BindView(R.id.config_clocksub_ll_detail) LinearLayout llClockDetail;
	@BindView(R.id.config_clocksub_tv_repeat) TextView tvRepeatInfo;
	@BindView(R.id.config_clocksub_tv_time) TextView tvTimeInfo;
	@BindView(R.id.config_clocksub_tv_ring) TextView tvRingInfo;
	
	/**
	 * Holds the last command built by sendAlarm; it stays null until a send happens with a
	 * non-empty stored time.
	 */
	private byte[] sendByte = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_clock);
		ButterKnife.bind(this);
		
		init();
	}

	/**
	 * The back button and all four rows get the same listener oc.
	 */
	private void init() {
		findViewById(R.id.back).setOnClickListener(oc);
		setTitleValue("闹钟设置");
		findViewById(R.id.config_clocksub_rl_ring).setOnClickListener(oc);
		findViewById(R.id.config_clocksub_rl_time).setOnClickListener(oc);
		findViewById(R.id.config_clocksub_rl_repeat).setOnClickListener(oc);
		findViewById(R.id.config_clock_rl_switch).setOnClickListener(oc);

	}

	@Override
	public void btnOnClick(View v) {
		super.btnOnClick(v);
		switch (v.getId()) {
		case R.id.back:
			back();
			break;
		
		case R.id.config_clock_rl_switch:
			// Flips the checkbox from the row click and saves the new state at once, so
			// refreshView shows the same state on the next resume and sendAlarm reads it.
			boolean curStatus = !chkClockSwitch.isChecked() ;
			chkClockSwitch.setChecked(curStatus);
			ShareData.setShareBooleanData("cfg_clock_switch", curStatus);
			if (curStatus) {
				llClockDetail.setVisibility(View.VISIBLE);
			} else {
				llClockDetail.setVisibility(View.GONE);
			}
			break;
		case R.id.config_clocksub_rl_repeat:
			Intent repeatIntent = new Intent(this, ConfigClockRepeatActivity.class);
			startActivity(repeatIntent);
			break;
		case R.id.config_clocksub_rl_time:

			// The time is stored as "hour:minute" with no zero padding, for example "7:5", which
			// splits to hour 7 and minute 5. With no stored time the picker keeps its own
			// defaults.
			String time = ShareData.getShareStringData("cfg_time");
			if (TextUtils.isEmpty(time)) {
				showTimePickerDialog(false,0,0);
			} else {
				String [] times = time.split(":");
				int hour = Integer.parseInt(times[0]);
				int mimute = Integer.parseInt(times[1]);
				showTimePickerDialog(true,hour,mimute);
			}
			break;
		case R.id.config_clocksub_rl_ring:
			startActivity(new Intent(this, ChooseRingActivity.class));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshView();
		initRing();
	}
	
	/**
	 * 初始化闹铃相关
	 */
	private void initRing() {
		// Entries with an empty grandParent are skipped, so only entries under a grandparent are
		// listed. Their texts are joined with "、" and the trailing separator is removed, for
		// example A and B give "A、B". An empty or missing JSON value gives an empty label.
		String jsonStr = ShareData.getShareStringData("cfg_ring_element");
		List<Element> elements = new ArrayList<Element>();
		if (!TextUtils.isEmpty(jsonStr)) {
			elements = new Gson().fromJson(jsonStr, new TypeToken<List<Element>>(){}.getType());
		}
		
		StringBuffer sb = new StringBuffer();
		for (Element e : elements) {
			if (TextUtils.isEmpty(e.getGrandParent())) {
				continue;
			}
			sb.append(e.getContentText());
			sb.append("、");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		
		tvRingInfo.setSelected(true);
		tvRingInfo.setText(sb.toString());
	}

	/**
	 * 页面跳转之后的值显示
	 */
	private void refreshView() {
		// Refreshes the switch and the detail area from storage, because other screens may have
		// changed values while this one was hidden.
		boolean clockOn = ShareData.getShareBooleanData("cfg_clock_switch");
		chkClockSwitch.setChecked(clockOn);
		if (clockOn) {
			llClockDetail.setVisibility(View.VISIBLE);
		} else {
			llClockDetail.setVisibility(View.GONE);
		}
		
		// isFirst stays true until a day is appended, so "，" goes only between days. Days 1 to 7
		// map to 一 through 日. For example, days 1 and 3 give "星期一，三", and no days give an empty
		// label.
		boolean isFirst = true;
		StringBuffer sbuRepeat = new StringBuffer("");
		if (ShareData.getShareBooleanData("cfg_clock_day1")) {
			sbuRepeat.append("一");
			isFirst = false;
		}
		if (ShareData.getShareBooleanData("cfg_clock_day2")) {
			if (isFirst) {
				sbuRepeat.append("二");
				isFirst = false;
			} else {
				sbuRepeat.append("，二");
			}
		}
		
		if (ShareData.getShareBooleanData("cfg_clock_day3")) {
			if (isFirst) {
				sbuRepeat.append("三");
				isFirst = false;
			} else {
				sbuRepeat.append("，三");
			}
		}
		
		if (ShareData.getShareBooleanData("cfg_clock_day4")) {
			if (isFirst) {
				sbuRepeat.append("四");
				isFirst = false;
			} else {
				sbuRepeat.append("，四");
			}
		}
		
		if (ShareData.getShareBooleanData("cfg_clock_day5")) {
			if (isFirst) {
				sbuRepeat.append("五");
				isFirst = false;
			} else {
				sbuRepeat.append("，五");
			}
		}
		
		if (ShareData.getShareBooleanData("cfg_clock_day6")) {
			if (isFirst) {
				sbuRepeat.append("六");
				isFirst = false;
			} else {
				sbuRepeat.append("，六");
			}
		}
		
		if (ShareData.getShareBooleanData("cfg_clock_day7")) {
			if (isFirst) {
				sbuRepeat.append("日");
				isFirst = false;
			} else {
				sbuRepeat.append("，日");
			}
		}
		if (!isFirst) {
			sbuRepeat.insert(0, "星期");
		}
		
		tvRepeatInfo.setText(sbuRepeat.toString());
		// Shows the stored time unformatted, for example "7:5".
		String time = ShareData.getShareStringData("cfg_time");
		tvTimeInfo.setText(time);
		
	}

	/**
	 * 设置闹钟
	 * 返回值发给下位机
	 */
	private void sendAlarm() {
		// Top-level entries (parendId "no_parent") become keys. Every other entry is grouped under
		// the key equal to its grandParent and turned into a file path.
		boolean isOpen = false;// 是否执行
		String time = null;// SharedData 中的data
		List<String> date = null;
		
		isOpen = ShareData.getShareBooleanData("cfg_clock_switch");
		time = ShareData.getShareStringData("cfg_time");
		String jsonStr = ShareData.getShareStringData("cfg_ring_element");
		List<Element> elements = new ArrayList<Element>();
		if (!TextUtils.isEmpty(jsonStr)) {
			elements = new Gson().fromJson(jsonStr, new TypeToken<List<Element>>(){}.getType());
		}
		
		ArrayList<String> keys = new ArrayList<>();
		
		int len = elements.size();
		for (int i = 0; i < len; i++) {
			if ("no_parent".equals(elements.get(i).getParendId())) {
				keys.add(elements.get(i).getContentText());
			} 
		}
		
		// contents runs parallel to keys by index: position i holds every element whose
		// grandParent equals keys.get(i). Elements with an empty grandParent belong to no key.
		ArrayList<List<Element>> contents = new ArrayList<List<Element>>();
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			List<Element> list = new ArrayList<>();
			for (int j = 0; j < len; j++) {
				if (TextUtils.isEmpty(elements.get(j).getGrandParent())) {
					continue;
				}
				if (elements.get(j).getGrandParent().equals(key)) {
					list.add(elements.get(j));
				} 
			}
			contents.add(list);
		}
		
		// Each path is base directory/grandParent/parendId/[groupName/]contentText. For example,
		// grandParent "X", parendId "Y", no group and text "Z" give ".../X/Y/Z". If two roots
		// share a text, put keeps only the later list.
		Map<String, List<String>> map = new HashMap<>();
		
		len = keys.size();
		for (int i = 0; i < len; i++) {
			List<String> list = new ArrayList<>();
			List<Element> elemens = contents.get(i);
			for (Element e : elemens) {
				StringBuffer sb = new StringBuffer();
				sb.append("/storage/sdcard0/读经机音频目录/");
				sb.append(e.getGrandParent());
				sb.append("/");
				sb.append(e.getParendId());
				sb.append("/");
				if (!TextUtils.isEmpty(e.getGroupName())) {
					sb.append(e.getGroupName());
					sb.append("/");
				}
				sb.append(e.getContentText());
				
				list.add(sb.toString());
			}
			map.put(keys.get(i), list);
		}
		
		// Full weekday names are added in Monday-to-Sunday order.
		date = new ArrayList<String>();
		if (ShareData.getShareBooleanData("cfg_clock_day1")) {
			date.add("星期一");
		}
		if (ShareData.getShareBooleanData("cfg_clock_day2")) {
			date.add("星期二");
		}
		if (ShareData.getShareBooleanData("cfg_clock_day3")) {
			date.add("星期三");
		}
		if (ShareData.getShareBooleanData("cfg_clock_day4")) {
			date.add("星期四");
		}
		if (ShareData.getShareBooleanData("cfg_clock_day5")) {
			date.add("星期五");
		}
		if (ShareData.getShareBooleanData("cfg_clock_day6")) {
			date.add("星期六");
		}
		if (ShareData.getShareBooleanData("cfg_clock_day7")) {
			date.add("星期日");
		}
		// Nothing is sent while no time is stored. With a time stored, a switched-off alarm is
		// still sent, with isOpen false.
		if (!TextUtils.isEmpty(time)) {
			sendByte = ToolsCmdTurnToBytes.setAlarm(isOpen, time, date, map);
			CommonUtil.sendIntent(sendByte, this);
		}
		
	}
	
	
	/**
	 * Sends before finishing, so both exits push the current settings.
	 */
	private void back(){
		sendAlarm();
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leads to the same send-and-finish path as the back row. The method returns
		// false for every key and does not call super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
		}
		return false;
	}
	
	/**
	 * 设置闹钟时间
	 */
	private void showTimePickerDialog(boolean isHasTime, int hour, int minute) {
		final TimePicker tp = new TimePicker(this);
		// Uses the 24-hour view, so the stored hour is 0 to 23.
		tp.setIs24HourView(true);
		if (isHasTime) {
			tp.setCurrentHour(hour);
			tp.setCurrentMinute(minute);
		}
		Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(
				this, R.style.DialogWindowTitle)).setTitle("设置时间").setView(tp)
				.setPositiveButton("完成", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saves and displays the same unpadded text, for example 8 and 5 become
						// "8:5", which the time row later splits on ":". Only the "完成" button
						// saves; any other way of closing leaves the stored time unchanged.
						ShareData.setShareStringData("cfg_time", tp.getCurrentHour()+ ":" + tp.getCurrentMinute());
						tvTimeInfo.setText(tp.getCurrentHour()+ ":" + tp.getCurrentMinute());
						dialog.dismiss(); 
					}
				}).create();
		dialog.show();
		// Runs after show().
		OtherUtils.dialogTitleLineColor(dialog);
	}

	
}
