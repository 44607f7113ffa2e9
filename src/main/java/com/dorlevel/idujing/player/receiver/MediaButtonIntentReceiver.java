/*
 * Turns media-button broadcasts into a start request for PlayService under a wake lock. Only the
 * first key-down of a press is used. Previous, play/pause-style and next keys map to the codes 1,
 * 2 and 3, sent in the "BUTTON_NOTI" extra along with a flag marking the media-button source.
 */
package com.dorlevel.idujing.player.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.view.KeyEvent;

import com.dorlevel.idujing.playutil.service.PlayService;

/**
 * 耳机/媒体按键：上一首、播放暂停、下一首交给PlayService，PlayService处理完后释放唤醒锁
 */
public class MediaButtonIntentReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Key-up events and auto-repeats are ignored, so one press triggers one action.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return;
        }
        int button;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                button = 1;
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                button = 2;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                button = 3;
                break;
            // Other keys return early, so the broadcast is not aborted and other receivers still
            // get it.
            default:
                return;
        }
        Intent i = new Intent(context, PlayService.class);
        i.setAction(PlayService.class.getSimpleName());
        i.putExtra("BUTTON_NOTI", button);
        i.putExtra(PlayService.FROM_MEDIA_BUTTON, true);
        startWakefulService(context, i);
        // abortBroadcast is only allowed on ordered broadcasts; it keeps lower-priority receivers
        // from handling the same press.
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
