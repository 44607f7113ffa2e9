/*
 * Registers and unregisters MediaButtonIntentReceiver with AudioManager as the target of
 * media-button events. The lazily created singleton holds no state, and each call takes the
 * context it needs.
 */
package com.dorlevel.idujing.playutil.utils;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;

import com.dorlevel.idujing.player.receiver.MediaButtonIntentReceiver;

/**
 * 耳机线控：把媒体按键交给MediaButtonIntentReceiver
 */
public class HeadSetUtil {

    private static HeadSetUtil headSetUtil;

    public static synchronized HeadSetUtil getInstance() {
        if (headSetUtil == null) {
            headSetUtil = new HeadSetUtil();
        }
        return headSetUtil;
    }

    /**
     * 注册线控，重复调用时只是再注册一次同一个接收者
     */
    public void open(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The receiver is named by the app's package and class name, the same pair close uses, so
        // close removes what open added.
        audioManager.registerMediaButtonEventReceiver(new ComponentName(context.getPackageName(),
                MediaButtonIntentReceiver.class.getName()));
    }

    public void close(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.unregisterMediaButtonEventReceiver(new ComponentName(context.getPackageName(),
                MediaButtonIntentReceiver.class.getName()));
    }
}
