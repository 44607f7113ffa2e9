/*
 * Static client for the playback service. bindToService starts PlayService, binds to it, and
 * records a ServiceBinder per wrapped context, returning a ServiceToken that the caller later
 * passes to unbindFromService. ServiceBinder sets the shared mService handle on connect and
 * forwards connection events to the caller's callback. mService is cleared on disconnect or when
 * the last recorded binding is released. Each playback wrapper checks mService, forwards the call
 * and swallows exceptions, returning a fixed default when there is no service or the call fails.
 */
package com.dorlevel.idujing.playutil.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.playutil.PlayAidlInterface;
import com.dorlevel.idujing.util.CommonTools;

import java.util.List;
import java.util.WeakHashMap;

public class PlayerUtil {
    public static PlayAidlInterface mService = null;
    /**
     * Weak keys let an entry drop once its wrapper is otherwise unreachable; whether the map is
     * empty decides when mService is cleared.
     */
    private static final WeakHashMap<Context, ServiceBinder> mConnectionMap = new WeakHashMap<>();

    public static final ServiceToken bindToService(Context context, ServiceConnection callback) {
        // The context must be an Activity, or this cast throws outside the try. For a child
        // activity, the parent is bound instead.
        Activity realActivity = ((Activity) context).getParent();
        if (realActivity == null) {
            realActivity = (Activity) context;
        }

        try {
            ContextWrapper cw = new ContextWrapper(realActivity);
            // bindService below passes flags 0, which does not create the service, so startService
            // makes sure it exists; that also keeps it running after unbinding.
            cw.startService(new Intent(cw, PlayService.class));
            ServiceBinder sb = new ServiceBinder(callback, cw.getApplicationContext());
            // Only a successful bind is recorded and given a token; a failed bind or any exception
            // returns null.
            if (cw.bindService(new Intent().setClass(cw, PlayService.class), sb, 0)) {
                mConnectionMap.put(cw, sb);
                return new ServiceToken(cw);
            }
        } catch (Exception ignored) {

        }

        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        if (token != null) {
            ContextWrapper wrapper = token.mWrappedContext;
            // The map entry is removed first, so repeating the call with the same token finds
            // nothing and does nothing.
            ServiceBinder binder = mConnectionMap.remove(wrapper);
            if (binder != null) {
                wrapper.unbindService(binder);
                // The handle is cleared only when no binding remains, so other bound activities
                // keep using it.
                if (mConnectionMap.isEmpty()) {
                    mService = null;
                }
            }

        }
    }

    public static final class ServiceBinder implements ServiceConnection {
        private final ServiceConnection mCallback;
        private final Context mContext;

        public ServiceBinder(ServiceConnection callback, Context context) {
            mCallback = callback;
            mContext = context;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Set before the callback runs; BasePlayActivity's own callback then stores the same
            // binder again.
            mService = PlayAidlInterface.Stub.asInterface(service);
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }

            initPlaybackServiceWithSettings(mContext);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }

            // The callback is notified first; the shared handle is cleared afterwards.
            mService = null;
        }
    }

    public static final class ServiceToken {
        public ContextWrapper mWrappedContext;

        public ServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }

    public static void pre() {
        try {
            if (mService != null) {
                mService.pre();
            }
        } catch (Exception e) {
        }

    }

    public static void next() {
        try {
            if (mService != null) {
                mService.next();
            }
        } catch (Exception e) {
        }

    }

    public static boolean isPlaying() {
        try {
            if (mService != null) {
                return mService.isPlaying();
            }
        } catch (Exception e) {
        }

        return false;
    }

    public static void pause() {
        try {
            if (mService != null) {
                mService.pause();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns the service's value, or -1 when there is no service or the call threw.
     */
    public static int resume() {
        try {
            if (mService != null) {
                return mService.resume();
            }
        } catch (Exception e) {
        }

        return -1;
    }


    public static String getTime() {
        // The failure is logged here, unlike most wrappers, which stay silent.
        try {
            if (mService != null) {
                return mService.getTime();
            }
        } catch (Exception e) {
            CommonTools.log("", e);
        }
        return "";
    }

    public static void changeYinZhiType() {
        try {
            if (mService != null) {
                mService.changeYinZhiType();
            }
        } catch (Exception e) {
            CommonTools.log("", e);
        }
    }


    public static final DocumentInfo getCurrent() {
        if (mService != null) {
            try {
                return mService.getCurrent();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static void seek(int position) {
        if (mService != null) {
            try {
                mService.seek(position);
            } catch (Exception e) {
            }
        }
    }

    public static void open(List<DocumentInfo> list, int position) {
        if (mService != null) {
            try {
                mService.open(list, position);
            } catch (Exception e) {
            }
        }

    }

    public static void delSong(int position) {
        if (mService != null) {
            try {
                mService.delSong(position);
            } catch (Exception e) {
            }
        }

    }

    public static void play(int position) {
        if (mService != null) {
            try {
                mService.play(position);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Defaults to 0, while duration() defaults to -1, so callers can tell an unavailable service
     * apart from a zero length.
     */
    public static final long position() {
        if (mService != null) {
            try {
                return mService.position();
            } catch (Exception e) {
            }
        }

        return 0L;
    }

    public static int secondPosition() {
        if (mService != null) {
            try {
                return mService.secondPosition();
            } catch (Exception e) {
            }
        }

        return 0;
    }

    public static long duration() {
        if (mService != null) {
            try {
                return mService.duration();
            } catch (Exception e) {
            }
        }

        return -1L;
    }

    public static void reload() {
        if (mService != null) {
            try {
                mService.reload();
            } catch (Exception e) {
            }
        }
    }

    public static void open_close() {
        if (mService != null) {
            try {
                mService.open_close();
            } catch (Exception e) {
            }
        }
    }

    public static void initPlaybackServiceWithSettings(Context context) {
        setShowAlbumArtOnLockscreen(true);
    }

    public static void setShowAlbumArtOnLockscreen(boolean showOnLockscreen) {

    }

    /**
     * Minutes are not wrapped at 60. Example: 125000 ms gives m=2, s=5, so "02:05"; 3725000 ms
     * gives "62:05".
     */
    public static String makeTimeString(long milliSecs) {
        StringBuffer sb = new StringBuffer();

        long m = milliSecs / 60000L;
        sb.append(m < 10L ? "0" + m : Long.valueOf(m));
        sb.append(":");

        long s = milliSecs % 60000L / 1000L;
        sb.append(s < 10L ? "0" + s : Long.valueOf(s));

        return sb.toString();
    }

    /**
     * Splits whole seconds, for example 3725 into 1 hour, 2 mins and 5 secs. The short format
     * resource is chosen when hours is 0, but all three values are always passed to String.format.
     */
    public static String makeShortTimeString(Context context, long secs) {
        long hours = secs / 3600L;
        secs %= 3600L;
        long mins = secs / 60L;
        secs %= 60L;
        String durationFormat = context.getResources().getString(hours == 0L ? R.string.durationformatshort
                : R.string.durationformatlong);
        return String.format(durationFormat, hours, mins, secs);
    }


}
