/*
 * Shows the Wi-Fi player control screen and hands almost every user action to GuoXueMainPresenter,
 * which receives this activity and reads or updates its public views and fields. onCreate binds
 * the views, wires listeners and builds the mode popup before it creates the presenter, so the
 * presenter starts with a ready screen. Clicks other than back and btn1 are refused with a toast
 * unless the shared "connection_status" flag is true. Device mode commands are turned into bytes
 * and sent through CommonUtil. Volume comes from both the vertical seek bar and the hardware keys,
 * and isReturnVolume keeps one key press from reaching the presenter twice.
 */
package com.dorlevel.idujing.wifi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.CustomScrollView1;
import com.dorlevel.idujing.util.ShareData;
import com.dorlevel.idujing.wifi.socket.CommonUtil;
import com.dorlevel.idujing.wifi.socket.ToolsCmdTurnToBytes;
import com.dorlevel.idujing.wifi.view.VerticalSeekBar;
import com.dorlevel.idujing.wifi.wifipresenter.GuoXueMainPresenter;

import java.util.Locale;

/**
 * The popup layout is inflated without a parent, and the volume and time seek bars share one
 * change listener that tells them apart by reference.
 */
@SuppressWarnings("ResourceType")
public class GuoxueMainActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Created in onCreate only after initView, so every listener below that calls it must not fire
     * before onCreate finishes.
     */
    private GuoXueMainPresenter presenter;

    @BindView(R.id.main_img_favorite) public ImageView favorite;
    @BindView(R.id.main_timeline) public SeekBar tSeeKBar;

    @BindView(R.id.sv) CustomScrollView1 scrollView;
    @BindView(R.id.rv_left) public ListView rv_left;
    @BindView(R.id.rv_right) public ListView rv_right;
    @BindView(R.id.hint_tv) public TextView hint_tv;

    /**
     * Labels from R.array.main_icon_names, indexed by the numeric position tag read in onClick, so
     * a tag must fall within this array's length.
     */
    private String[] iconNames;

    /**
     * Built once by initPopWindow and reused; btn2 shows it, and a mode button dismisses it.
     */
    private PopupWindow pop;
    public RadioButton pop_1_mode;
    public RadioButton pop_2_mode;
    public RadioButton pop_3_mode;

    /**
     * Set to true before the presenter's favorite call and never reset in this class.
     */
    public boolean isClickFavorite = false;

    @BindView(R.id.refresh_layout) public SwipeRefreshLayout swipe;

    @BindView(R.id.btn2)      public ImageView btnLabel;
    @BindView(R.id.main_tv_current) public TextView tvCurrent;
    @BindView(R.id.main_seekbar_volume) public VerticalSeekBar vseekBar;
    private final int MAX_VOLUME = 100;
    @BindView(R.id.main_img_action) public ImageView imgAction;
    @BindView(R.id.main_volume)     public ImageView volume;
    @BindView(R.id.main_img_mode)   public ImageView mode;
    @BindView(R.id.main_start_time) public TextView start_time;
    @BindView(R.id.main_end_time)   public TextView end_time;
    /**
     * Flipped only by the play/pause click here, and the icon is chosen from it before the
     * presenter is told.
     */
    boolean isPlay = false;

    /**
     * Volume value checked against 0 and MAX_VOLUME by the volume keys and kept within that range.
     */
    public int curVolume = 0;
    /**
     * Base for the next ±12 key step; each key press sets it equal to curVolume after clamping.
     */
    public int changedVolume = 0;
    /**
     * Reset to empty each time initView runs.
     */
    public String songName = "";

    /**
     * ButterKnife.bind must come before initView, which dereferences the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guoxue_main_new1);
        ButterKnife.bind(this);

        initView();

        presenter = new GuoXueMainPresenter(this);
        presenter.doOnCreate();
    }

    private void initView() {

        songName = "";

        // Set the max before adding the listener, so later progress values fall within
        // 0..MAX_VOLUME.
        vseekBar.setMax(MAX_VOLUME);
        vseekBar.setOnSeekBarChangeListener(this);
        tSeeKBar.setOnSeekBarChangeListener(this);

        // Builds the popup now, so pop and the three mode buttons exist before any btn2 click can
        // show them.
        initPopWindow();

        findViewById(R.id.back).setOnClickListener(oc);
        findViewById(R.id.btn1).setOnClickListener(oc);
        findViewById(R.id.btn2).setOnClickListener(oc);
        findViewById(R.id.btn3).setOnClickListener(oc);
        findViewById(R.id.main_img_action).setOnClickListener(oc);
        findViewById(R.id.main_img_previous).setOnClickListener(oc);
        findViewById(R.id.main_img_next).setOnClickListener(oc);
        findViewById(R.id.main_img_mode).setOnClickListener(oc);
        findViewById(R.id.main_img_favorite).setOnClickListener(oc);
        findViewById(R.id.main_volume).setOnClickListener(oc);
        scrollView.setHeight(getResources().getDimensionPixelSize(R.dimen.height_top_bar));

        // Loaded here, so onClick can map a position to its label.
        iconNames = getResources().getStringArray(R.array.main_icon_names);

        //获取ip地址
        WifiManager wifiManager = (WifiManager)
                this.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ipAddressStr = String.format(Locale.getDefault(), "%d.%d.%d.%d", (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
        CommonTools.log("ipAddressStr:"+ipAddressStr);

        // The refresh listener is attached, but the layout starts disabled, so the pull gesture
        // does nothing until something enables it.
        swipe.setOnRefreshListener(this);
        swipe.setEnabled(false);
        CommonTools.setSwipe(swipe);
    }

    /**
     * The null check keeps a second call from replacing the popup and its button references.
     */
    private void initPopWindow() {
        if(pop == null){
            View view = LayoutInflater.from(this).inflate(R.layout.pop_pattern, null);
            pop = new PopupWindow(view, CommonTools.formatDipToPx(this,280), ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable is set so that the outside-touch setting can dismiss the
            // popup, which runs the listener below.
            pop.setBackgroundDrawable(new BitmapDrawable());
            pop.setOutsideTouchable(true);
            pop.setFocusable(true);

            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the 0.6 dim applied when btn2 opens the popup, however the popup is
                    // closed.
                    backgroundAlpha(1.0f);
                }
            });

            pop_1_mode = (RadioButton) view.findViewById(R.id.pop_1_mode);
            pop_1_mode.setOnClickListener(oc);
            pop_2_mode = (RadioButton) view.findViewById(R.id.pop_2_mode);
            pop_2_mode.setOnClickListener(oc);
            pop_3_mode = (RadioButton) view.findViewById(R.id.pop_3_mode);
            pop_3_mode.setOnClickListener(oc);
        }
    }

    /**
     * Changes the alpha of the whole activity window, not just one view: 0.6 dims it behind the
     * popup, and 1.0 restores it.
     */
    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Back and btn1 always work; every other id goes through the connection check first, so
     * nothing is sent to the device while disconnected.
     */
    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn1:
                startActivity(new Intent(GuoxueMainActivity.this, ConfigMainActivity.class));
                break;

            default:
                if(!ShareData.getShareBooleanData("connection_status")) {
                    CommonTools.showToast(this, R.string.wifi_hint2);
                } else {
                    switch (v.getId()) {
                        case R.id.btn2:
                            backgroundAlpha(0.6f);
                            pop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                            break;//切换模式(读经机，蓝牙，AUX)
                        case R.id.btn3:
                            startActivity(new Intent(this, SearchActivity.class));
                            break;
                        case R.id.main_img_favorite:
                            isClickFavorite = true;
                            presenter.doOnClickFavorite();
                            break; //收藏
                        case R.id.main_img_action:

                            // The flag and icon flip before the presenter call, so the icon shows
                            // the requested state, not a confirmed one.
                            isPlay = !isPlay;
                            if(isPlay){
                                imgAction.setImageResource(R.drawable.wifi_zanting);
                            } else {
                                imgAction.setImageResource(R.drawable.wifi_bofang);
                            }
                            presenter.doOnActionClick();
                            break;//播放暂停
                        case R.id.main_img_previous:
                            presenter.doPreviousClick();
                            break;//去前一首
                        case R.id.main_img_next:
                            presenter.doNextClick();
                            break;//去后一首
                        case R.id.main_img_mode:
                            presenter.doOnClickMode();
                            break;//循环，列表，随机的切换
                        case R.id.main_volume:
                            // Each tap toggles the bar between VISIBLE and GONE.
                            vseekBar.setVisibility(vseekBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                            break;//声音控制
                        // Each mode button sends its own command string, shows the mode name, and
                        // dismisses the popup, which also brings the alpha back to 1.0.
                        case R.id.pop_1_mode:
                            setByte("22");
                            CommonTools.showToast(this, "读经机模式");
                            pop.dismiss();
                            break;
                        case R.id.pop_3_mode:
                            setByte("20");
                            CommonTools.showToast(this, "AUX模式");
                            pop.dismiss();
                            break;
                        case R.id.pop_2_mode:
                            setByte("21");
                            CommonTools.showToast(this, "蓝牙模式");
                            pop.dismiss();
                            break;
                    }
                }
        }
    }

    /**
     * Converts the command string to bytes with ToolsCmdTurnToBytes and passes them to
     * CommonUtil.sendIntent with this activity as context.
     */
    private void setByte(String cmdSendStr) {

        byte[] sendByte = ToolsCmdTurnToBytes.getBytes(cmdSendStr);
        CommonUtil.sendIntent(sendByte, this);
    }


    @Override
    public synchronized void onResume() {
        presenter.doOnResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is torn down after the activity's own destroy handling.
        presenter.doOnDestroy();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Set as a volume key moves the seek bar. The next progress callback from vseekBar is then
     * skipped once, because the presenter was already called with that value.
     */
    public boolean isReturnVolume = false;
    /**
     * Volume changes go to the presenter whatever their source, except the one flagged after a key
     * press. Timeline changes go only when fromUser is true, so progress set from code does not
     * echo back as a seek.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if(seekBar == vseekBar) {
            if(!isReturnVolume) {
                presenter.doChangeVolume(progress);
            } else {
                isReturnVolume = false;
            }
        } else {
            if (fromUser) {
                presenter.doChangeProgress(progress);
            }
        }
    }

    /**
     * Both volume keys return true even at a limit, so the key never reaches the default handling.
     * At 100 an up press, or at 0 a down press, only shows the bar.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP://音量的加
                vseekBar.setVisibility(View.VISIBLE);
                if(curVolume < MAX_VOLUME) {
                    // One key press changes the volume by 12, held at 100: from 96, a press
                    // sends 100.
                    changedVolume += 12;
                    curVolume = changedVolume;
                    if(curVolume>MAX_VOLUME)
                        curVolume = MAX_VOLUME;
                    changedVolume = curVolume;
                    // The presenter is called directly, and the flag set next makes
                    // onProgressChanged skip the callback that setProgress raises.
                    presenter.doChangeVolume(changedVolume);
                    isReturnVolume = true;
                    vseekBar.setProgress(changedVolume);

                }

                result = true;
                break;
            // Mirrors volume up with a floor of 0: from 5, a press gives -7, which is clamped and
            // sends 0.
            case KeyEvent.KEYCODE_VOLUME_DOWN://音量的减
                vseekBar.setVisibility(View.VISIBLE);
                if(curVolume > 0) {
                    changedVolume -= 12;
                    curVolume = changedVolume;
                    if(curVolume<0)
                        curVolume = 0;
                    changedVolume = curVolume;
                    presenter.doChangeVolume(changedVolume);
                    isReturnVolume = true;
                    vseekBar.setProgress(changedVolume);

                }

                result = true;
                break;

            // Menu opens the same configuration screen as btn1, without the connection check.
            case KeyEvent.KEYCODE_MENU:
                Intent configIntent = new Intent(GuoxueMainActivity.this, ConfigMainActivity.class);
                startActivity(configIntent);
                result = true;
                break;//配置

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onRefresh() {
        // A refresh reloads through the same presenter path as onResume.
        presenter.doOnResume();
    }

    @Override
    public void onClick(View v) {
        if(!ShareData.getShareBooleanData("connection_status")) {
            CommonTools.showToast(this, R.string.wifi_hint2);
        } else {
            switch (v.getId()) {
                case R.id.bottomView:
                    // The position is stored as a tag under R.id.tag_first. A tag that is not
                    // numeric makes Integer.valueOf throw, and a position outside iconNames throws
                    // on the array access.
                    int position = Integer.valueOf(String.valueOf(v.getTag(R.id.tag_first)));
                    presenter.doOnItemClick(iconNames[position], position);

                    break;

            }
        }
    }
}
