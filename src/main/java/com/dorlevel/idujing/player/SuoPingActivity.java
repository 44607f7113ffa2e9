/*
 * Shows the current track's cover and title, with previous, next and play/pause buttons, in a
 * window that can appear over the lock screen. It tells the playback service it is open through a
 * LOCK_SCREEN broadcast with islock true in onCreate and islock false in onDestroy. When the
 * service connects, the title, cover and button icon are filled in. After that, the change
 * callbacks only redraw the play/pause icon, and a reset closes the page.
 */
package com.dorlevel.idujing.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.playutil.BasePlayActivity;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.playutil.service.PlayService;
import com.dorlevel.idujing.playutil.service.PlayerUtil;
import com.dorlevel.idujing.util.CommonTools;

/**
 * 锁屏播放页：息屏时正在播放，PlayService打开它。显示期间告诉PlayService已锁屏，不再重复打开
 */
public class SuoPingActivity extends BasePlayActivity {

    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.play_pause)
    ImageView playPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the window show above the keyguard and dismiss a non-secure keyguard, so
        // the controls can be used without unlocking first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_suo_ping);
        ButterKnife.bind(this);
        findViewById(R.id.back).setOnClickListener(oc);
        findViewById(R.id.play_left).setOnClickListener(oc);
        findViewById(R.id.play_right).setOnClickListener(oc);
        playPause.setOnClickListener(oc);
        // This is paired with the islock=false broadcast in onDestroy, so the service hears that
        // the lock flag is cleared when this page goes away.
        sendBroadcast(new Intent(PlayService.LOCK_SCREEN).putExtra("islock", true));
    }

    @Override
    protected void onDestroy() {
        // Sent before super.onDestroy, while the activity can still send broadcasts.
        sendBroadcast(new Intent(PlayService.LOCK_SCREEN).putExtra("islock", false));
        super.onDestroy();
    }

    @Override
    public void onServiceConnected() {
        // Title, cover and icon are all filled here because the later change callbacks below
        // redraw only the icon.
        onFirstChange();
        playstatus();
    }

    @Override
    public void btnOnClick(View v) {
        // The base class handles the click first, then the switch handles this page's own view
        // ids.
        super.btnOnClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.play_left:
                PlayerUtil.pre();
                break;
            case R.id.play_right:
                PlayerUtil.next();
                break;
            case R.id.play_pause:
                // One button toggles playback, chosen by the state at the moment of the tap.
                if (PlayerUtil.isPlaying()) {
                    PlayerUtil.pause();
                } else {
                    PlayerUtil.resume();
                }
                break;
        }
    }

    @Override
    public void onFirstChange() {
        DocumentInfo info = PlayerUtil.getCurrent();
        if (info != null) {
            // Album-page (HUACE) items take their label from pic_name and their image from cover.
            // Every other item uses title and cover_path. Both pass changpian as the default image
            // resource.
            if (DocumentInfo.HUACE == info.getType()) {
                name.setText(info.pic_name);
                CommonTools.loadImageTwo(this, info.cover, image, R.drawable.changpian);
            } else {
                name.setText(info.title);
                CommonTools.loadImageTwo(this, info.cover_path, image, R.drawable.changpian);
            }
        }
    }

    @Override
    public void playstatus() {
        super.playstatus();
        // While playing, the button shows the pause image; otherwise it shows the play image.
        playPause.setImageResource(PlayerUtil.isPlaying() ? R.drawable.book_play_pause : R.drawable.book_play_play);
    }

    @Override
    public void onChangeType() {
        // Only the icon is refreshed here; the title and cover keep what onFirstChange set.
        playstatus();
    }

    @Override
    public void onChange() {
        playstatus();
    }

    @Override
    public void onReset() {
        // When the player resets, this page closes, which also sends the islock=false broadcast.
        finish();
    }
}
