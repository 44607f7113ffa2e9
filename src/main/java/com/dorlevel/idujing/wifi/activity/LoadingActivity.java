/*
 * Shows a spinning image with optional text as a transparent overlay until a broadcast with action
 * ACTION arrives, and then finishes. The MODAL, LOADING_INFO and BGTRAN extras are read once in
 * onCreate. The receiver and the application-wide registration are added in onCreate and removed
 * in onDestroy.
 */
package com.dorlevel.idujing.wifi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseCommonActivity;
import com.dorlevel.idujing.util.CommonTools;

/**
 * 点击事件之后的等待信息显示界面
 */
public class LoadingActivity extends BaseCommonActivity {
	/**
	 * Intent extra keys read in onCreate; ACTION is the broadcast action that closes the screen.
	 */
	public static final String BGTRAN = "bg_transparency";
	public static final String MODAL = "modal";
	public static final String ACTION = "loading_end_action";
	public static final String LOADING_INFO = "loading_info";
	private boolean isModal = false; //模态：焦点仅在当前页面
	private MesssageReceiver receiver;
	/**
	 * When the extra is absent, the screen defaults to no dimming.
	 */
	private boolean bgTransparency=true;
	@BindView(R.id.loading) ImageView loading;
    @BindView(R.id.loading_text) TextView loadingText;
    private String loadingInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		ButterKnife.bind(this);
        IDuJingApplication.add(this);
		// 注册接收广播消息
		receiver = new MesssageReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION);
		registerReceiver(receiver, intentFilter);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		loading.startAnimation(animation);
		// The window background is made transparent, so only the spinner and text cover the screen
		// below.
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		isModal = getIntent().getBooleanExtra(MODAL, false);
        loadingInfo = getIntent().getStringExtra(LOADING_INFO);
		bgTransparency=getIntent().getBooleanExtra(BGTRAN, true);
		// A zero dimAmount is written into the window attributes, so the screen behind is not
		// darkened.
		if (bgTransparency) {
			Window mWindow = getWindow();
			WindowManager.LayoutParams attributes = mWindow.getAttributes();
			attributes.dimAmount = 0.0f;
		}
        if(!TextUtils.isEmpty(loadingInfo)){
            loadingText.setText(loadingInfo);
        }
		if (isModal) {
			// In modal mode a touch outside does not finish the activity.
			setFinishOnTouchOutside(false);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super keeps Back from finishing a modal screen; other
		// keys, and Back when not modal, take the default path.
		if (isModal && KeyEvent.KEYCODE_BACK == keyCode) {
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
	    IDuJingApplication.remove(this);
	    super.onDestroy();
		// The receiver registered in onCreate is released here, so no ACTION broadcast can reach a
		// finished activity.
		CommonTools.unRegisterBroadcastReceiver(this, receiver);
		loading.clearAnimation();
	}
	
	
	/**
	 * 消息接收者,用来结束当前dialog
	 *
	 */
	public class MesssageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				//判断收到广播的类型
				String action = intent.getAction();
				// Any intent with another action is ignored, and the screen stays open.
				if (ACTION.equals(action)) {
					finish();
				}
			}
		}
		
	}
	
	
}
