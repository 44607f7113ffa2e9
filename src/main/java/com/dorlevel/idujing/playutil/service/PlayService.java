/*
 * Runs audio playback for the app's playlist inside a started and bound Android service that wraps
 * one MediaPlayer. The AIDL stub, notification buttons and broadcasts all lead to open, play,
 * pause, resume, next and pre. play resets and prepares the player on a single worker thread.
 * onPrepared, onBufferingUpdate and onCompletion then carry the flow on and report progress to the
 * UI as broadcast intents. Downloaded tracks are decrypted into temp files before they play; other
 * tracks are streamed from their URL. Shared state is the playlist, the current index, the
 * prepared flag and mIsSupposedToBePlaying, and a five-minute alarm stops the service once it is
 * idle and unbound.
 */
package com.dorlevel.idujing.playutil.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.dorlevel.idujing.MainActivity;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.cloud.HuaceActivity;
import com.dorlevel.idujing.control.util.AesUtils;
import com.dorlevel.idujing.player.PlayActivity;
import com.dorlevel.idujing.player.SuoPingActivity;
import com.dorlevel.idujing.player.downmusic.Down;
import com.dorlevel.idujing.player.receiver.MediaButtonIntentReceiver;
import com.dorlevel.idujing.player.recent.SongLoader;
import com.dorlevel.idujing.playutil.PlayAidlInterface;
import com.dorlevel.idujing.playutil.utils.HeadSetUtil;
import com.dorlevel.idujing.playutil.utils.ImageTools;
import com.dorlevel.idujing.playutil.utils.SpUtils;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.Constant;
import com.dorlevel.idujing.util.DataCleanManager;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.NetWorkUtils;
import com.dorlevel.idujing.util.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The service registers itself in onCreate as the player's prepared, completion, buffering and
 * error listener, so playback progress reaches it through these four callbacks.
 */
public class PlayService extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {
	private static final String TAG = PlayService.class.getSimpleName();
	/**
	 * Intent actions that sendBroadcast sends to the UI; each one carries an int extra percent and
	 * a boolean extra flag.
	 */
	public static final String RESET = "com.dorlevel.idujing.reset";
	public static final String ONCHANGE = "com.dorlevel.idujing.onChange";
	public static final String FIRSTCHANGE = "com.dorlevel.idujing.firstChange";
	public static final String ONBUFFERING = "com.dorlevel.idujing.onBuffering";
	// Loading
	public static final String LOADING = "com.dorlevel.idujing.loading";
	public static final String LOCK_SCREEN = "com.dorlevel.idujing.lock";
	private boolean mServiceInUse = false;
	private int mServiceStartId = -1;
	/**
	 * Five minutes in milliseconds (300,000). It is the delay of the shutdown alarm, and also the
	 * window in which recentlyPlayed keeps a background notification after a pause.
	 */
	private static final int IDLE_DELAY = 5 * 60 * 1000;
	private long mLastPlayedTime;
	private AlarmManager mAlarmManager;
	public static final String PLAYSTATUS = "playstatus";
	// MediaButtonIntentReceiver
	public static final String FROM_MEDIA_BUTTON = "frommediabutton";
	private AudioManager mAudioManager;
	private static final int MNOTIFICATIONID = 5;
	/**
	 * Message codes for MusicPlayerHandler. A focus change carries the focus value in arg1, and
	 * each fade code re-posts itself every 10 ms until it reaches its limit.
	 */
	private static final int FOCUSCHANGE = 5;
	private static final int FADEDOWN = 6;
	private static final int FADEUP = 7;
	private MyBroadCastReceiver receiver;
	private boolean mIsLocked;
	public static final String CHANGETYPE = "com.dorlevel.idujing.changeType";
	public static final String BLUESTATUS = "bluestatus";

	/**
	 * Action of the alarm intent built in onCreate; onStartCommand treats it as the request to
	 * stop when idle.
	 */
	private static final String SHUTDOWN = "com.dorlevel.idujing.shutdown";
	private static final int LRC_DOWNLOADED = -10;
	private NotificationManager mNotificationManager;
	private PendingIntent mShutdownIntent;
	private boolean mShutdownScheduled;
	/**
	 * Set by onPrepared and cleared by each reset. duration, position, secondPosition and resume
	 * check it before they touch the player.
	 */
	private boolean mIsTrackPrepared = false;
	/**
	 * While true, the next onPrepared only marks the track as prepared and does not start it. The
	 * track restored in onCreate, or reloaded by open_close, therefore waits for resume.
	 */
	private boolean first = true;

	public int onStartCommand(Intent intent, int flags, int startId) {
		CommonTools.log(TAG + "Got new intent " + intent + ", startId = "
				+ startId);
		// Kept so that onUnbind and releaseServiceUiAndStop call stopSelf with the newest start
		// id; an older id would not stop the service.
		mServiceStartId = startId;
		if (intent != null) {
			String action = intent.getAction();
			if (SHUTDOWN.equals(action)) {
				mShutdownScheduled = false;
				releaseServiceUiAndStop();
				return START_NOT_STICKY;
			}
			handleCommandIntent(intent);
		}
		// Every start moves the idle alarm another five minutes out; onPrepared and resume cancel
		// it once playback starts.
		scheduleDelayedShutdown();
		// Intents from the media button receiver are handed back to it with completeWakefulIntent
		// once the command has been handled.
		if (intent != null && intent.getBooleanExtra(FROM_MEDIA_BUTTON, false)) {
			MediaButtonIntentReceiver.completeWakefulIntent(intent);
		}
		return START_STICKY;
	}

	/**
	 * Runs on the looper of MyHandler. play posts TRACK_ENDED before it prepares a stream, and
	 * this answers with LOADING (flag false); onPrepared later sends LOADING with flag true.
	 * onPrepared posts code 0, which first forces buffering to 100 for a decrypted local file so
	 * that onCompletion treats its end as a real end. Code -1 releases the Wi-Fi lock.
	 */
	private void handleMessage(Message msg) {
		switch (msg.what) {
		case TRACK_ENDED:
			sendBroadcast(LOADING, 0, false);
			break;
		case 0:
			if (isDownOk) {
				sencondaryPosition = 100;
				sendBroadcast(ONBUFFERING, 100, false);
			}
			sendBroadcast(ONCHANGE, 0, false);
			break;
		case -1:
			if (wifiLock != null) {
				wifiLock.release();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Forwards every focus change to mPlayerHandler, so pausing, resuming and fading happen on the
	 * handler thread under the service lock rather than inside the AudioManager callback.
	 */
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			CommonTools.log("音频焦点:OnAudioFocusChangeListener:"
					+ focusChange);
			mPlayerHandler.obtainMessage(FOCUSCHANGE, focusChange, 0)
					.sendToTarget();
		}
	};

	/**
	 * Set when playback was interrupted by a transient focus loss. AUDIOFOCUS_GAIN resumes only in
	 * that case, and onUnbind and releaseServiceUiAndStop keep the service alive while it is set.
	 */
	private boolean mPausedByTransientLossOfFocus = false;

	/**
	 * Called after the worker thread's prepare() returns. Except for the silent first prepare, it
	 * starts playback and seeks to lastPosition if onCompletion saved one. For example, a stream
	 * that ended at 95,000 ms with buffering at 60% is replayed and sought back to 95,000. It then
	 * marks the service playing, cancels the idle alarm and posts message 0 for the buffering and
	 * change broadcasts.
	 */
	public void onPrepared(MediaPlayer mp) {
		CommonTools.log("onPrepared是否是第一次" + first);
		mIsTrackPrepared = true;
		if (first) {
			first = false;
		} else {
			if (!isDownOk) {
				sendBroadcast(LOADING, 0, true);
			}
			mPlayer.start();
			System.out.println("lastPosition:" + lastPosition + ":"+duration());
			if (lastPosition > 0) {
				int num = (int) lastPosition;
				System.out.println("num:" + num);
				seek(num);
				// Cleared so that the next track starts from its beginning.
				lastPosition = 0;
			}
			setIsSupposedToBePlaying(true, true);
			cancelShutdown();
			MobclickAgent.onEvent(this, "8");
			CommonTools.log("话费时间："+(System.currentTimeMillis()-time));
			handler.sendEmptyMessage(0);
		}
	}

	private static final int RELEASE_WAKELOCK = 3;

	private static final int SERVER_DIED = 4;

	/**
	 * Replaces any existing wake lock with a new partial lock that keeps the CPU running after the
	 * screen goes off. The new lock is acquired only if the old one was held, so on the first call
	 * from onCreate it is created but not acquired.
	 */
	private void acquireWakeLock() {
		CommonTools.log(TAG + ":正在申请电源锁");
		boolean washeld = false;
		// 判断wakeLock返回是否是其为Held状态。就是被用到了Lock但没有被释放
		if (mWakeLock != null) {
			if (mWakeLock.isHeld()) {
				washeld = true;
				mWakeLock.release();
			}
			mWakeLock = null;
		}
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		/*
		 * 这个标记告诉后台的电源管理器我们想在屏幕变暗或者系统变为睡眠状态后让处理器继续运行。
		 */
		mWakeLock = pm.newWakeLock(
				(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE),
				PlayService.class.getName());
		// Not reference counted, so one release frees it however many acquire calls came before.
		mWakeLock.setReferenceCounted(false);
		if (washeld) {
			mWakeLock.acquire();
		}
	}

	// 释放电源锁
	private void releaseWakeLock() {
		CommonTools.log(TAG + ":正在释放电源锁");
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
			CommonTools.log(TAG + ":电源锁释放成功");
		}
	}

	private PowerManager.WakeLock mWakeLock = null;

	public void setVolume(float vol) {
	}

	/**
	 * Only logs the error. Returning false tells MediaPlayer the error was not handled, so it then
	 * calls onCompletion, where an unfinished buffer leads to a reload or a pause.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		CommonTools.log("错误了错误了错误了错误了错误了错误了" + what + "&&&" + extra);
		return false;
	}

	/**
	 * Buffered percentage of a streamed track. It is stored for secondPosition and for
	 * onCompletion, which treats only 100 as a finished track.
	 */
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		sencondaryPosition = percent;
		sendBroadcast(ONBUFFERING, percent, false);
	}

	@Override
	public IBinder onBind(Intent intent) {
		CommonTools.log("onBind~~~");
		cancelShutdown();
		mServiceInUse = true;
		return mBinder;
	};

	/**
	 * With nothing playing and no transient pause, the service stops at once only when the
	 * playlist is empty and no TRACK_ENDED message is pending; in other cases the idle alarm is
	 * armed again. Returning true makes the system call onRebind for later binds.
	 */
	public boolean onUnbind(Intent intent) {
		CommonTools.log(TAG + "Service unbound");
		mServiceInUse = false;
		if (!isPlaying() && !mPausedByTransientLossOfFocus) {
			if (list.size() <= 0) {
				if (!mPlayerHandler.hasMessages(TRACK_ENDED)) {
					stopSelf(mServiceStartId);
				} else {
					scheduleDelayedShutdown();
				}
			} else {
				scheduleDelayedShutdown();
			}
		}
		return true;
	};

	public void onRebind(Intent intent) {
		cancelShutdown();
		mServiceInUse = true;
	};

	/**
	 * Intended play state, assigned only in setIsSupposedToBePlaying. isPlaying reports this flag
	 * rather than asking MediaPlayer.
	 */
	private boolean mIsSupposedToBePlaying = false;
	/**
	 * Posted by play to handler before a streamed track is prepared; handleMessage answers it with
	 * the LOADING broadcast.
	 */
	private static final int TRACK_ENDED = 1;
	private static final int TRACK_WENT_TO_NEXT = 2;
	/**
	 * Buffering percentage from 0 to 100. It is reset to 0 before each prepare, set by
	 * onBufferingUpdate, and forced to 100 for a decrypted local file.
	 */
	private int sencondaryPosition = 0;
	/**
	 * icon is the scaled cover last loaded for iconUrlStr; iconLogo is the scaled app logo, shown
	 * when no cover can be used.
	 */
	private Bitmap icon;
	private Bitmap iconLogo;
	private final IBinder mBinder;

	public PlayService() {
		// The binder stub holds the service only through a weak reference.
		mBinder = new ServiceStub(this);
	}

	private static final String WIFILOCK_TAG = "idujing";
	private WifiManager.WifiLock wifiLock;
	private WifiManager wifiManager;

	/**
	 * Creates a Wi-Fi lock that is not reference counted and acquires it, or acquires the existing
	 * lock again if it was released. This keeps Wi-Fi up for streaming while the screen is off.
	 */
	private void wifiLock() {
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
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

	/**
	 * The reference is dropped even when the lock was not held, so the next wifiLock call creates
	 * a new lock.
	 */
	private void wifiUnlock() {
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
			wifiLock = null;
			CommonTools.log("关闭WiFi锁");
		}
		wifiLock = null;
	}

	/**
	 * Current playlist, indexed by mPlayingPosition. It is replaced by open, open_close, delSong
	 * and onCreate; open_close clears it when the stored list is empty.
	 */
	private List<DocumentInfo> list = new ArrayList<DocumentInfo>();
	public MediaPlayer mPlayer;
	private MusicPlayerHandler mPlayerHandler;
	private static final int IDCOLIDX = 0;
	/**
	 * Can fall out of range, for example after delSong. getCurrent, getCurrentId, getCurrentPath
	 * and getCurrentType check the bounds and then return null, "" or 0.
	 */
	private int mPlayingPosition;
	/**
	 * Millisecond offset that onCompletion saves before it reloads an unfinished stream.
	 * onPrepared seeks to it once when it is positive and then clears it.
	 */
	private long lastPosition = -1;
	// decrypted temp file path per song id
	private static Map<String, String> mapTemp = new HashMap<String, String>();
	// Tracks are reset, set and prepared one at a time, in the order play() asked for them.
	private final ExecutorService playThread = Executors.newSingleThreadExecutor();

	/**
	 * Rebuilds the playlist from SongLoader and the saved playing_position preference, then goes
	 * through open. The current track therefore keeps playing if it is still at that position.
	 */
	public void reload() {
		List<DocumentInfo> ls = SongLoader.getPlayListByService(this);
		CommonTools.log("reload:" + ls.size());
		int pos = (Integer) SpUtils.get(PlayService.this,
				"playing_position", 0);
		open(ls, pos);
	}

	/**
	 * Null or empty lists are ignored. If the item at position has the same id as the current
	 * track, the list is swapped without restarting, and paused playback resumes. Otherwise that
	 * item plays from the start, and a position past the end falls back to 0. Example: with
	 * current id B and new list [A, B], position 1 keeps B going, while position 5 plays A.
	 */
	public void open(List<DocumentInfo> playList, int position) {
		if (null == playList || playList.size() == 0) {
			return;
		}
		if (position < playList.size()
				&& TextUtils.equals(getCurrentId(), playList.get(position).id)) {
			list = playList;
			mPlayingPosition = position;
			if (!isPlaying()) {
				resume();
			}
			CommonTools.log("是同一首歌");
			sendBroadcast(FIRSTCHANGE, 0, false);
			sendBroadcast(ONCHANGE, 0, false);
		} else {
			CommonTools.log("不是同一首歌");
			mPlayingPosition = position;
			list = playList;
			if (mPlayingPosition >= list.size()) {
				mPlayingPosition = 0;
			}
			play(mPlayingPosition);
		}
	}

	/**
	 * Handles focus changes and volume fades on the main looper. It holds the service weakly and
	 * takes the service's monitor, so these steps do not interleave with the synchronized pause,
	 * next and pre.
	 */
	private static final class MusicPlayerHandler extends Handler {
		private final WeakReference<PlayService> mService;

		/**
		 * Volume level that the fades step between 0.2 and 1.0; it is set to 0 when playback
		 * resumes after a transient loss.
		 */
		private float mCurrentVolume = 1.0f;

		public MusicPlayerHandler(PlayService service) {
			mService = new WeakReference<PlayService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayService service = mService.get();
			if (service == null) {
				return;
			}
			synchronized (service) {
				switch (msg.what) {
				case FOCUSCHANGE:
					CommonTools.log("音频焦点FOCUSCHANGEFOCUSCHANGEFOCUSCHANGE:"
							+ msg.arg1);
					switch (msg.arg1) {
					// Resumes only playback that a transient loss paused; every other gain cancels
					// a pending fade-down and fades up.
					case AudioManager.AUDIOFOCUS_GAIN:
						if (!service.isPlaying() && service.mPausedByTransientLossOfFocus) {
							service.mPausedByTransientLossOfFocus = false;
							mCurrentVolume = 0f;
							service.setVolume(mCurrentVolume);
							service.resume();
						}else {
							removeMessages(FADEDOWN);
							sendEmptyMessage(FADEUP);
						}
						break;
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					// While playing, a transient loss sets the flag so that a later gain resumes;
					// a permanent loss clears it, leaving playback paused until the user resumes
					// it.
					case AudioManager.AUDIOFOCUS_LOSS:
						if (service.isPlaying()) {
							service.mPausedByTransientLossOfFocus = msg.arg1 == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
						}
						service.pause();
						break;
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
						removeMessages(FADEUP);
						sendEmptyMessage(FADEDOWN);
						break;
					}
					break;
				// Steps down by 0.05 every 10 ms and stops at 0.2. Starting from 1.0 that takes
				// about 16 steps, roughly 160 ms.
				case FADEDOWN:
					mCurrentVolume -= .05f;
					if (mCurrentVolume > .2f) {
						sendEmptyMessageDelayed(FADEDOWN, 10);
					} else {
						mCurrentVolume = .2f;
					}
					service.setVolume(mCurrentVolume);
					break;
				// Steps up by 0.01 every 10 ms and stops at 1.0. Starting from 0.2 that takes
				// about 80 steps, roughly 800 ms.
				case FADEUP:
					mCurrentVolume += .01f;
					if (mCurrentVolume < 1.0f) {
						sendEmptyMessageDelayed(FADEUP, 10);
					} else {
						mCurrentVolume = 1.0f;
					}
					service.setVolume(mCurrentVolume);
					break;
				}
			}
		}
	}

	/**
	 * Reloads the stored playlist like reload, but first pauses and removes the notification, and
	 * does not start playback. If the current track is the same, only the list is swapped.
	 * Otherwise first is set, so the next prepare leaves the track ready but silent. An empty
	 * stored list clears the in-memory list and goes through delSong's reset path.
	 */
	public void open_close() {
		List<DocumentInfo> ls = SongLoader.getPlayListByService(this);
		int pos = (Integer) SpUtils.get(PlayService.this,
				"playing_position", 0);
		if (ls == null || ls.size() == 0) {
			list.clear();
			mPlayingPosition = 0;
			delSong(0);
			return;
		}
		if (isPlaying()) {
			pause();
		}
		mNotificationManager.cancel(MNOTIFICATIONID);
		if (pos < ls.size() && TextUtils.equals(getCurrentId(), ls.get(pos).id)) {
			list = ls;
			mPlayingPosition = pos;
			CommonTools.log("是同一首歌");
			sendBroadcast(FIRSTCHANGE, 0, false);
			sendBroadcast(ONCHANGE, 0, false);
		} else {
			CommonTools.log("不是同一首歌");
			mPlayingPosition = pos;
			list = ls;
			first = true;
			if (mPlayingPosition >= list.size()) {
				mPlayingPosition = 0;
			}
			play(mPlayingPosition);
		}
	}

	public void changeYinZhiType() {
		// Replays the current track from its beginning, so play chooses its source again.
		play(mPlayingPosition);
	}

	/**
	 * Sets up the locks, the idle alarm, the player with its four listeners, the receiver and the
	 * focus handler, then restores the saved playlist and index. A saved track with a path is
	 * prepared but not started, because first is still true. If there is nothing to prepare, first
	 * is cleared so that the next prepare plays.
	 */
	public void onCreate() {
		super.onCreate();
		CommonTools.log("服务器onCreateonCreateonCreate");
		acquireWakeLock();
		wifiLock();
		final Intent shutdownIntent = new Intent(this, PlayService.class);
		shutdownIntent.setAction(SHUTDOWN);
		mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// scheduleDelayedShutdown and cancelShutdown both use this one PendingIntent, so setting
		// the alarm again replaces the earlier alarm.
		mShutdownIntent = PendingIntent.getService(this, 0, shutdownIntent, 0);
		scheduleDelayedShutdown();
		list = SongLoader.getPlayListByService(this);
		mPlayingPosition = (Integer) SpUtils.get(PlayService.this,
				"playing_position", 0);
		mPlayer = new MediaPlayer();
		// Lets MediaPlayer hold its own partial wake lock while it plays.
		mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnBufferingUpdateListener(this);
		mPlayer.setOnErrorListener(this);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Actions that MyBroadCastReceiver passes to handleCommandIntent: notification buttons
		// (the class's simple name), flow_set, finish, the phone action, lock-screen state and
		// screen-off.
		IntentFilter broad = new IntentFilter();
		broad.addAction(PlayService.class.getSimpleName());
		broad.addAction("flow_set");
		broad.addAction("finish");
		broad.addAction("com.dorlevel.idujing.phone");
		broad.addAction(Intent.ACTION_SCREEN_OFF);
		broad.addAction(LOCK_SCREEN);
		broad.addAction(Intent.ACTION_SCREEN_OFF);
		receiver = new MyBroadCastReceiver();
		this.registerReceiver(receiver, broad);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mPlayerHandler = new MusicPlayerHandler(this);
		HeadSetUtil.getInstance().open(this);
		String url = getCurrentPath();
		if (TextUtils.isEmpty(url)) {
			first = false;
			return;
		}
		if (play(mPlayingPosition) < 0) {
			first = false;
		}
	}

	private RemoteViews remoteViews;
	private Notification notification;

	/**
	 * Fills in the notification's title and play/pause icon from the current item. HUACE items use
	 * pic_name and cover; other items use title and cover_path. The cover image arrives later
	 * through set. remoteViews must already have been created by getNotification.
	 */
	public void setRemoteViews() {
		DocumentInfo info = getCurrent();
		if (info != null) {
			if (DocumentInfo.HUACE == info.getType()) {
				remoteViews.setTextViewText(R.id.music_name, info.pic_name);
				set(info.cover);
			} else {
				remoteViews.setTextViewText(R.id.music_name, info.title);
				set(info.cover_path);
			}

			remoteViews.setImageViewResource(R.id.music_play_pause, isPlaying() ? R.drawable.nf_pause
					: R.drawable.icon_bottom_play);
		}
	}

	private String curUrl;

	/**
	 * Loads and scales the cover on a background thread. If this is still the newest request, it
	 * puts the cover into remoteViews and posts the notification again. The last cover is cached
	 * by URL in icon and iconUrlStr, so the same URL is not fetched twice in a row. An empty URL,
	 * or a result that is null or recycled, shows the logo instead.
	 */
	public void set(String urlStr) {
		curUrl = urlStr;
		CommonTools.log("urlStr:" + urlStr);
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				if (iconLogo == null) {
					iconLogo = ImageTools.scaleBitmap(R.drawable.logo,
							PlayService.this);
				}
				Bitmap bitmap = null;
				if (TextUtils.isEmpty(urlStr)) {

				} else if (iconUrlStr.equals(urlStr)) {
					bitmap = icon;
				} else {
					CommonTools.log("urlStr：" + urlStr);
					// The old cover is recycled before the new one loads, which limits memory use;
					// an OutOfMemoryError during loading is caught and only logged.
					CommonTools.recycleIcon(icon);
					try {
						Bitmap b = CommonTools.getBitmap(urlStr);
						icon = ImageTools.scaleBitmap(b, PlayService.this);
						iconUrlStr = urlStr;
						CommonTools.recycleIcon(b);
					} catch (Exception e) {
					} catch (Error error) {
						CommonTools.log("进入OutOfMemoryError");
					}
					bitmap = icon;
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// only apply if no newer cover was requested meanwhile
				if (TextUtils.equals(curUrl, urlStr)) {
					try {
						try {
							if (result == null || result.isRecycled()) {
								remoteViews.setImageViewBitmap(R.id.music_icon,
										iconLogo);
							} else {
								remoteViews.setImageViewBitmap(R.id.music_icon,
										icon);
							}
							mNotificationManager
									.notify(MNOTIFICATIONID, notification);
						} catch (Exception e) {
						}
					} catch (Error e) {
					}
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	private String iconUrlStr = "";

	private boolean isShaking;

	/**
	 * Skips to the next track when all three accelerometer axes exceed 8 m/s² in magnitude at the
	 * same time. isShaking then ignores events for 200 ms, so one shake skips only once. The
	 * Handler used for that delay needs a Looper on the thread that delivers the event.
	 */
	private SensorEventListener mSensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (isShaking) {
				return;
			}
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				// 传感器信息改变时执行该方法
				float[] values = event.values;
				float x = values[0]; // x轴方向的重力加速度，向右为正
				float y = values[1]; // y轴方向的重力加速度，向前为正
				float z = values[2]; // z轴方向的重力加速度，向上为正
				if (Math.abs(x) > 8 && Math.abs(y) > 8 && Math.abs(z) > 8) {
					isShaking = true;
					next();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							isShaking = false;
						}
					}, 200);
				}
				break;
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	/**
	 * True when the current track was set from a decrypted local file. The worker thread in play
	 * sets it, and handleMessage and onPrepared read it.
	 */
	private boolean isDownOk = false;
	/**
	 * Start time of the current prepare, used only to log how long preparing took.
	 */
	private long time = 0;

	/**
	 * Requests lasting music focus with mAudioFocusListener; play and resume return -1 without
	 * starting when focus is not granted.
	 */
	private boolean isAudioFocus() {
		int status = mAudioManager.requestAudioFocus(mAudioFocusListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (status != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			CommonTools.log("音频焦点被抢占了！");
			return false;
		}
		return true;
	}

	/**
	 * Checks the list, focus, network and data-use setting, then saves the index and broadcasts
	 * the change. It then queues the reset, source selection and prepare on the worker thread. It
	 * returns the chosen index at once, before the track is ready, or -1 if a check fails.
	 */
	public int play(int position) {
		if (list.size() <= 0) {
			CommonTools.serviceToast(R.string.player_list_empty);
			return -1;
		}

		if (!isAudioFocus()) {
			return -1;
		}
		HeadSetUtil.getInstance().open(this);

		// Clamps the index into range: with 5 items, -1 becomes 0 and 7 becomes 4.
		if (position < 0) {
			position = 0;
		}
		if (position >= list.size()) {
			position = list.size() - 1;
		}
		CommonTools.log(TAG + ":真在play的position:" + position);
		// Without a network, only a downloaded copy can play.
		if (!CommonTools.isNetWorkConnected(this)
				&& TextUtils.isEmpty(Down.getDownPath(this, list.get(position).id))) {
			CommonTools.serviceToast("请检查网络连接");
			CommonTools.log("请检查网络连接！：" + CommonTools.isNetWorkConnected(this));
			return -1;
		}
		// With the flow_set preference on, a track that is not downloaded is refused when
		// getAPNType returns neither 0 nor 1.
		if ((Boolean) SpUtils.get(this, "flow_set", false)
				&& (NetWorkUtils.getAPNType(this) != 0)
				&& (NetWorkUtils.getAPNType(this) != 1)
				&& TextUtils.isEmpty(Down.getDownPath(this,
						list.get(position).id))) {
			CommonTools.serviceToast("您已设置在非WIFI状态下暂停播放网络资源");
			CommonTools.log("您已设置在非WIFI状态下暂停播放网络资源！");
			return -1;
		}
		mPlayingPosition = position;
		mIsTrackPrepared = false;
		// Only items of type 2 are saved as the restore point that reload, open_close and onCreate
		// read back.
		if (2 == getCurrentType()) {
			SpUtils.put(this, "playing_position", mPlayingPosition);
			SpUtils.put(this, "playing_id", getCurrentId());
		}
		sendBroadcast(FIRSTCHANGE, 0, false);
		sendBroadcast(BLUESTATUS, 0, false);
		// Captured now, because mPlayingPosition can change again before the worker runs this
		// task.
		final String currentId = getCurrentId();
		playThread.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Stopping and then resetting puts the player back into its idle state, which
					// setDataSource requires.
					if (mPlayer.isPlaying()) {
						CommonTools.log("播放器正在播放");
						mPlayer.stop();
					} else {
						CommonTools.log("播放器没有播放");
					}
					stop();
					String downUrl = Down.getDownPath(PlayService.this,
							currentId, CommonTools.isNetWorkConnected(PlayService.this));
					isDownOk = false;
					if (!TextUtils.isEmpty(downUrl)) {
						FileInputStream fis = null;
						// A temp file made earlier for this id is reused; otherwise the downloaded
						// file is decrypted now.
						String path = mapTemp.get(currentId);
						if (TextUtils.isEmpty(path)) {
							path = getPath(downUrl);
						}
						if (!TextUtils.isEmpty(path)) {
							mapTemp.put(currentId, path);
							File file = new File(path);
							try {
								fis = new FileInputStream(file);
								// The caller may close the descriptor once setDataSource returns,
								// which is why the finally block below closes the stream.
								mPlayer.setDataSource(fis.getFD());
								CommonTools.log("存在");
								isDownOk = true;
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (fis != null) {
									try {
										fis.close();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					CommonTools.log("isDownOkisDownOkisDownOkisDownOkisDownOk:"
							+ isDownOk);
					CommonTools.log("音频的地址:" + getCurrentPath());
					// Falls back to streaming the URL; the TRACK_ENDED message makes handleMessage
					// broadcast LOADING.
					if (!isDownOk) {
						mPlayer.setDataSource(getCurrentPath());
						handler.obtainMessage(TRACK_ENDED).sendToTarget();
					}
					time = System.currentTimeMillis();
					sencondaryPosition = 0;
					// Blocking prepare on the worker thread; onPrepared then runs on the player's
					// looper and decides whether to start.
					mPlayer.prepare();
					CommonTools.log("准备结束：");
				} catch (Exception e) {
					e.printStackTrace();
					CommonTools.log("报错了", e);
				}
			}
		});
		// Runs at once on the calling thread, before the queued prepare has finished.
		SongLoader.addRecentList(this, getCurrent());
		return mPlayingPosition;
	}

	// Decrypts the encrypted head of a downloaded file into a temp file and returns its path
	private String getPath(String downUrl) {
		File fileIn = new File(downUrl);
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		File tempFile = null;
		try {
			fis = new FileInputStream(fileIn);
			bis = new BufferedInputStream(fis);
			tempFile = DataCleanManager.getTempFile(PlayService.this, downUrl);
			fos = new FileOutputStream(tempFile);
			// Data is handled in whole 4096-byte blocks. position and read track a partly filled
			// buffer, so short reads such as 1,000 and then 3,096 bytes are joined before one
			// decryptVoice call.
			int count = 4096;
			byte[] buffer = new byte[count];
			int len;
			long length = 0;
			int position = 0;
			int read = count;
			AesUtils aesUtils = new AesUtils();
			String key = LocalData.getStr();
			while ((len = bis.read(buffer, position, read)) > 0) {
				// Once Constant.ENCRYPT (2,048,000) bytes (500 full blocks) have been decrypted, the
				// rest of the file is copied unchanged. Data past this point is written exactly as
				// it was read.
				if (length >= Constant.ENCRYPT) {
					position = 0;
					read = count;
					fos.write(buffer, 0, len);
					length += len;
					continue;
				}
				position = position + len;
				if (position < count) {
					read = count - position;
					continue;
				}
				position = 0;
				read = count;
				byte[] newbuffer = aesUtils.decryptVoice(key, buffer,
						0);
				fos.write(newbuffer);
				length += count;
			}
			// At end of file, a partly filled buffer is decrypted with its length passed to
			// decryptVoice. In the copy phase position stays 0, so this step does not run there.
			if (position > 0 && len <= 0) {
				byte[] newbuffer = aesUtils.decryptVoice(key, buffer,
						position);
				fos.write(newbuffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// An empty string tells play there is no usable file, so nothing is cached for the id.
		String path = tempFile == null ? "" : tempFile.getAbsolutePath();
		CommonTools.log("ssssssssssssssssssssssssssssss:" + path);
		return path;
	}

	/**
	 * Reads the playlist again from SongLoader instead of removing from list, then adjusts the
	 * index. If the list is now empty, playback stops and RESET is broadcast. Deleting the playing
	 * item steps back one and calls next, which plays whatever moved into its slot or wraps
	 * around. Example: playing item 4 of 5 and deleting 4 leaves index 3 of 4, and next wraps to
	 * 0. Deleting an earlier item shifts the index down and saves it.
	 */
	public void delSong(int position) {
		CommonTools.log("delSong:" + list.size() + "&&&" + position);
		list = SongLoader.getPlayListByService(this);
		if (null == list || list.size() == 0) {
			pause();
			stop();
			mNotificationManager.cancel(MNOTIFICATIONID);
			sendBroadcast(RESET, 0, false);
		}
		if (isPlaying() && position == mPlayingPosition) {
			mPlayingPosition--;
			next();
		} else if (position < mPlayingPosition) {
			SpUtils.put(PlayService.this, "playing_position",
					mPlayingPosition - 1);
			mPlayingPosition--;
		}
	}

	/**
	 * A prepared track starts directly. An unprepared one, after stop, completion or a failed
	 * prepare, is loaded again through play. Returns the index, or -1 if the track is already
	 * playing, the list is empty, focus is denied or the player was released.
	 */
	public int resume() {
		CommonTools.log(TAG + ":resume");
		if (mPlayer == null) {
			setIsSupposedToBePlaying(false, true);
			return -1;
		}
		if (!isPlaying()) {
			if (list.size() <= 0) {
				CommonTools.serviceToast(R.string.player_list_empty);
				return -1;
			}
			if (!isAudioFocus()) {
				return -1;
			}
			if (mIsTrackPrepared) {
				mPlayer.start();
				setIsSupposedToBePlaying(true, true);
				cancelShutdown();
			} else {
				play(mPlayingPosition);
			}
			return mPlayingPosition;
		}
		return -1;
	}

	/**
	 * Synchronized on the service, like next and pre. With isSendBroad false it skips the
	 * PLAYSTATUS broadcast and the notification update; the exit button relies on this before the
	 * notification is removed.
	 */
	public int pause(boolean isSendBroad) {
		CommonTools.log(TAG + ":pause");
		synchronized (this) {
			if (!isPlaying()) {
				return -1;
			}
			mPlayer.pause();
			setIsSupposedToBePlaying(false, isSendBroad);
			return mPlayingPosition;
		}
	}

	public int pause() {
		return pause(true);
	}

	public void stop() {
		stop(true);
	}

	/**
	 * Exceptions from reset() are ignored. goToIdle also clears the play flag without
	 * broadcasting.
	 */
	private void stop(boolean goToIdle) {
		CommonTools.log(TAG + "Stopping playback, goToIdle = " + goToIdle);

		try {
			mPlayer.reset();
		} catch (Exception e) {
		}
		mIsTrackPrepared = false;
		if (goToIdle) {
			setIsSupposedToBePlaying(false, false);
		}
	}

	/**
	 * Returns null when the list is empty or the index is out of range; getCurrentId and
	 * getCurrentType return "" and 0 in the same cases.
	 */
	public DocumentInfo getCurrent() {
		if (null != list && list.size() > 0 && mPlayingPosition >= 0
				&& mPlayingPosition < list.size()) {
			return list.get(mPlayingPosition);
		}
		return null;
	}

	public String getCurrentId() {
		if (null != list && list.size() > 0 && mPlayingPosition >= 0
				&& mPlayingPosition < list.size()) {
			return list.get(mPlayingPosition).id;
		} else {
			return "";
		}
	}

	/**
	 * Prefers the item's audio field, then getAudioPath(), and otherwise returns "".
	 */
	public String getCurrentPath() {
		if (null != list && list.size() > 0 && mPlayingPosition >= 0
				&& mPlayingPosition < list.size()) {
			if (!TextUtils.isEmpty(list.get(mPlayingPosition).audio)) {
				return list.get(mPlayingPosition).audio;
			}
			String url = list.get(mPlayingPosition).getAudioPath();
			if (TextUtils.isEmpty(url)) {
				CommonTools.log("getCurrentPath空空空空空空空空空空");
				url = "";
			}
			return url;
		} else {
			CommonTools.log("getCurrentPath空空");
			return "";
		}
	}

	public int getCurrentType() {
		if (null != list && list.size() > 0 && mPlayingPosition >= 0
				&& mPlayingPosition < list.size()) {
			return list.get(mPlayingPosition).getType();
		} else {
			return 0;
		}
	}

	/**
	 * Synchronized, so calls to next and pre choose their positions one after another.
	 */
	public int next() {
		synchronized (this) {
			return play(getNextPosition());
		}
	}

	/**
	 * Wraps around: with 3 items, index 2 gives 0. Returns -1 when there is no current item, which
	 * play clamps to 0.
	 */
	private int getNextPosition() {
		if (null != list && !list.isEmpty()) {
			DocumentInfo info = getCurrent();
			if (info != null) {
				return mPlayingPosition >= (list.size() - 1) ? 0
						: mPlayingPosition + 1;
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Wraps the other way: with 3 items, index 0 gives 2.
	 */
	private int getPrePosition() {
		if (null != list && !list.isEmpty()) {
			DocumentInfo info = getCurrent();
			if (info != null) {
				return mPlayingPosition <= 0 ? (list.size() - 1)
						: mPlayingPosition - 1;
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	public int pre() {
		synchronized (this) {
			return play(getPrePosition());
		}
	}

	public boolean isPlaying() {
		return mIsSupposedToBePlaying;
	}

	/**
	 * True while playing or within five minutes of the last pause; updateNotification uses it to
	 * keep the background notification.
	 */
	private boolean recentlyPlayed() {
		return isPlaying() || System.currentTimeMillis() - mLastPlayedTime < IDLE_DELAY;
	}

	/**
	 * Acts only on a real change. It starts or ends the TimeUtils timer, and on stop it arms the
	 * idle alarm and records mLastPlayedTime. With notify set, it also broadcasts PLAYSTATUS and
	 * refreshes the notification.
	 */
	private void setIsSupposedToBePlaying(boolean value,
			boolean notify) {
		if (mIsSupposedToBePlaying != value) {
			mIsSupposedToBePlaying = value;
			if (mIsSupposedToBePlaying) {
				TimeUtils.beginTimeCalculate();
			} else {
				TimeUtils.getTimeCalculate(this);
			}
			if (!mIsSupposedToBePlaying) {
				scheduleDelayedShutdown();
				mLastPlayedTime = System.currentTimeMillis();
			}
			if (notify) {
				sendBroadcast(PLAYSTATUS, 0, false);
				updateNotification();
			}
		}

	}

	public int getPlayingPosition() {
		return mPlayingPosition;
	}

	/**
	 * Returns -1 until the track is prepared.
	 */
	public long duration() {
		return mIsTrackPrepared ? mPlayer.getDuration() : -1;
	}

	public String getTime() {
		return LocalData.getTime(this);
	}

	/**
	 * Current offset in milliseconds, or -1. Errors from getCurrentPosition are logged and
	 * reported as -1.
	 */
	public long position() {
		if (mIsTrackPrepared) {
			try {
				return mPlayer.getCurrentPosition();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public int secondPosition() {
		return mIsTrackPrepared ? sencondaryPosition : -1;
	}

	public void seek(int msec) {
		if (mPlayer != null) {
			mPlayer.seekTo(msec);
		}
	}

	/** Called when MediaPlayer has reached the end of the track */
	public void onCompletion(MediaPlayer mp) {
		CommonTools.log("播放完毕！："+sencondaryPosition+":"+position());
		// Read before the prepared flag is cleared, because position() returns -1 once the flag is
		// false.
		long pos = position();
		mIsTrackPrepared = false;
		// buffering did not finish: reload and continue from the last position
		if (sencondaryPosition != 100) {
			if (CommonTools.isNetWorkConnected(this)) {
				lastPosition = pos;
				play(mPlayingPosition);
			} else {
				pause();
				CommonTools.showToast(this, "音频加载超时");
			}
			CommonTools.log("当前网络："+CommonTools.isNetWorkConnected(this));
		} else {
			if ((int) SpUtils.get(this, "play_type",
					0) == 0) {
				next();
			} else {
				play(mPlayingPosition);
			}
		}
	}

	/**
	 * Created while the service is constructed, so its messages run on that thread's looper.
	 */
	private MyHandler handler = new MyHandler(this);

	/**
	 * Holds the service weakly and drops messages once the service is gone.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<PlayService> mService;

		MyHandler(PlayService mService) {
			this.mService = new WeakReference<PlayService>(mService);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayService s = mService.get();
			if (s != null) {
				s.handleMessage(msg);
			}
		}
	}

	/**
	 * release runs first, so the player, wake lock and Wi-Fi lock are freed. A failure inside the
	 * try block is swallowed and skips the rest of that block. Handler closing, executor shutdown
	 * and HeadSetUtil.close come after it and still run.
	 */
	public void onDestroy() {
		CommonTools.log(TAG + ":PlayService.java的onDestroy()方法调用");
		try {
			release();
			stopForeground(true);
			mAudioManager.abandonAudioFocus(mAudioFocusListener);
			CommonTools.recycleIcon(icon);
			CommonTools.recycleIcon(iconLogo);
			CommonTools.unRegisterBroadcastReceiver(this, receiver);
			mAlarmManager.cancel(mShutdownIntent);
			cancelNotification();
		} catch (Exception e) {
		}
		CommonTools.closeHandler(handler);
		// shutdown lets a task already queued finish but accepts no new tasks.
		playThread.shutdown();
		HeadSetUtil.getInstance().close(this);
		super.onDestroy();
	}

	/**
	 * Afterwards mPlayer is null; the final state change broadcasts PLAYSTATUS and updates the
	 * notification.
	 */
	private void release() {
		releaseWakeLock();
		wifiUnlock();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		setIsSupposedToBePlaying(false, true);
	}

	/**
	 * Each AIDL method forwards directly to the matching service method through the weak
	 * reference.
	 */
	private static final class ServiceStub extends PlayAidlInterface.Stub {
		private final WeakReference<PlayService> mService;

		private ServiceStub(PlayService service) {
			mService = new WeakReference<PlayService>(service);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
			try {
				super.onTransact(code, data, reply, flags);
			} catch (RuntimeException e) {
				CommonTools.log(TAG + "onTransact error");
				e.printStackTrace();
				throw e;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void pre() throws RemoteException {
			mService.get().pre();
		}

		@Override
		public void next() throws RemoteException {
			mService.get().next();
		}

		@Override
		public boolean isPlaying() throws RemoteException {
			return mService.get().isPlaying();
		}

		@Override
		public void pause() throws RemoteException {
			mService.get().pause();
		}

		@Override
		public int resume() throws RemoteException {
			return mService.get().resume();
		}

		@Override
		public DocumentInfo getCurrent() throws RemoteException {
			return mService.get().getCurrent();
		}

		@Override
		public void seek(int msec) throws RemoteException {
			mService.get().seek(msec);
		}

		@Override
		public void delSong(int position) throws RemoteException {
			mService.get().delSong(position);
		}

		@Override
		public void play(int position) throws RemoteException {
			mService.get().play(position);
		}

		@Override
		public void reload() throws RemoteException {
			mService.get().reload();
		}

		@Override
		public long duration() throws RemoteException {
			return mService.get().duration();
		}

		@Override
		public String getTime() throws RemoteException {
			return mService.get().getTime();
		}

		@Override
		public void changeYinZhiType() throws RemoteException {
			mService.get().changeYinZhiType();
		}

		@Override
		public long position() throws RemoteException {
			return mService.get().position();
		}

		@Override
		public int secondPosition() throws RemoteException {
			return mService.get().secondPosition();
		}

		@Override
		public void open(List<DocumentInfo> list, int position)
				throws RemoteException {
			mService.get().open(list, position);
		}

		@Override
		public void open_close() throws RemoteException {
			mService.get().open_close();
		}
	}

	/**
	 * Sends the dynamically registered broadcasts through the same handleCommandIntent that
	 * onStartCommand uses.
	 */
	private class MyBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent!=null) {
				handleCommandIntent(intent);
			}
			
		}
	}

	/**
	 * BUTTON_NOTI codes from the notification are 1 previous, 2 toggle play/pause, 3 next and 4
	 * exit. Other codes, such as 6, only refresh the recent list, which is refreshed after every
	 * code.
	 */
	private void handleCommandIntent(Intent intent) {
		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}
		if (action.equals(PlayService.class.getSimpleName())) {
			CommonTools.log(TAG + ":MyBroadCastReceiver类——》onReceive（）");
			CommonTools.log(TAG + ":button_noti-->" + intent.getIntExtra("BUTTON_NOTI", 0));
			switch (intent.getIntExtra("BUTTON_NOTI", 0)) {
			case 1:
				pre();
				break;
			case 2:
				if (isPlaying()) {
					pause();
				} else {
					resume();
				}
				sendBroadcast(CHANGETYPE, 0, false);
				break;
			case 3:
				next();
				break;
			case 4:// exit from the notification
				mNotificationManager.cancel(MNOTIFICATIONID);
				if (isPlaying()) {
					pause(false);
				}
				// Calls stopSelf without a start id, then launches MainActivity in a new cleared
				// task with the close extra set.
				stopSelf();
				Intent mainIntent = new Intent();
				mainIntent.setClass(PlayService.this, MainActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				mainIntent.putExtra("close", true);
				startActivity(mainIntent);
				break;
			default:
				break;
			}
			 SongLoader.addRecentList(this,getCurrent());
		} else if (action.equals("flow_set")) {
			// Applies the flow_set rule to a track that is already playing: a stream with no
			// download is paused when getAPNType is neither 0 nor 1.
			if (isPlaying()
					&& (NetWorkUtils.getAPNType(this) != 0)
					&& (NetWorkUtils.getAPNType(this) != 1)
					&& getCurrent() != null
					&& TextUtils.isEmpty(Down
					.getDownPath(this, getCurrentId()))) {
				pause();
				CommonTools.serviceToast("数据流量状态下已为您暂停播放网络资源");
			}
		} else if (action.equals("finish")) {
			if (isPlaying()) {
				pause();
				CommonTools.serviceToast("睡眠时间到,已暂停为您播放");
			}
		} else if (action.equals("com.dorlevel.idujing.phone")) {
			pause();
		} else if (LOCK_SCREEN.equals(action)) {
			// islock defaults to true; while it is true, screen-off does not open SuoPingActivity.
			mIsLocked = intent.getBooleanExtra("islock", true);
			CommonTools.log(TAG + "isloced = " + mIsLocked);
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			if (isPlaying() && !mIsLocked) {
				Intent lockscreen = new Intent(this, SuoPingActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
				// service context.
				lockscreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(lockscreen);
			}
		}
	}

	/**
	 * Foreground while playing, a plain notification within IDLE_DELAY of the last pause, and none
	 * otherwise.
	 */
	private static final int NOTIFY_MODE_NONE = 0;

	private static final int NOTIFY_MODE_FOREGROUND = 1;

	private static final int NOTIFY_MODE_BACKGROUND = 2;

	private int mNotifyMode = NOTIFY_MODE_NONE;

	/**
	 * When leaving foreground, stopForeground(false) keeps the notification on Lollipop and later;
	 * earlier versions remove it and post it again with notify. The new mode is recorded even if
	 * posting failed.
	 */
	private void updateNotification() {
		int newNotifyMode;
		if (isPlaying()) {
			newNotifyMode = NOTIFY_MODE_FOREGROUND;
		} else if (recentlyPlayed()) {
			newNotifyMode = NOTIFY_MODE_BACKGROUND;
		} else {
			newNotifyMode = NOTIFY_MODE_NONE;
		}
		try {
			if (mNotifyMode != newNotifyMode) {
				if (mNotifyMode == NOTIFY_MODE_FOREGROUND) {
					if (CommonTools.isLollipop()) {
						stopForeground(newNotifyMode == NOTIFY_MODE_NONE);
					} else {
						stopForeground(newNotifyMode == NOTIFY_MODE_NONE
								|| newNotifyMode == NOTIFY_MODE_BACKGROUND);
					}
				} else if (newNotifyMode == NOTIFY_MODE_NONE) {
					mNotificationManager.cancel(MNOTIFICATIONID);
				}
			}
			if (newNotifyMode == NOTIFY_MODE_FOREGROUND) {
				startForeground(MNOTIFICATIONID, getNotification());
			} else if (newNotifyMode == NOTIFY_MODE_BACKGROUND) {
				mNotificationManager.notify(MNOTIFICATIONID,
						getNotification());
			}
		} catch (Exception e) {
		} catch (Error e) {
		}
		mNotifyMode = newNotifyMode;
	}

	private void cancelNotification() {
		stopForeground(true);
		mNotificationManager.cancel(MNOTIFICATIONID);
		mNotifyMode = NOTIFY_MODE_NONE;
	}

	/**
	 * All five buttons share one Intent whose BUTTON_NOTI extra is changed before each
	 * PendingIntent is made. The distinct request codes 1, 2, 3, 4 and 6 keep the buttons
	 * separate. PendingIntent matching ignores extras, so with a shared code FLAG_UPDATE_CURRENT
	 * would overwrite each button's extra with the next one.
	 */
	private Notification getNotification() {
		remoteViews = new RemoteViews(getPackageName(),
				R.layout.play_notification);
		Intent intent = new Intent(PlayService.class.getSimpleName());
		intent.putExtra("BUTTON_NOTI", 1);
		PendingIntent preIntent = PendingIntent.getBroadcast(this, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.music_play_pre, preIntent);
		intent.putExtra("BUTTON_NOTI", 2);
		PendingIntent pauseIntent = PendingIntent.getBroadcast(this, 2, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.music_play_pause, pauseIntent);
		intent.putExtra("BUTTON_NOTI", 3);
		PendingIntent nextIntent = PendingIntent.getBroadcast(this, 3, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.music_play_next, nextIntent);
		intent.putExtra("BUTTON_NOTI", 4);
		PendingIntent exit = PendingIntent.getBroadcast(this, 4, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.music_play_notifi_exit, exit);
		intent.putExtra("BUTTON_NOTI", 6);
		PendingIntent like = PendingIntent.getBroadcast(this, 6, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.like, like);
		setRemoteViews();
		// Created once and reused, so set posts the same object again with the latest remoteViews.
		if (notification == null) {
			notification = new Notification(R.drawable.logo, "", System.currentTimeMillis());
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.priority = Notification.PRIORITY_MAX;
		}
		PendingIntent pt;
		pt = PendingIntent.getActivity(this, 0, new Intent(PlayService.this, PlayActivity.class), 0);
		DocumentInfo info = getCurrent();
		// HUACE items open HuaceActivity instead of PlayActivity when the notification is tapped.
		if (info!=null&&DocumentInfo.HUACE == info.getType()) {
			pt = PendingIntent.getActivity(this, 0, new Intent(PlayService.this, HuaceActivity.class), 0);
		}
		notification.contentIntent = pt;
		notification.contentView = remoteViews;
		return notification;
	}

	/**
	 * Broadcasts the action with percent and flag extras; it serves both status changes and
	 * buffering progress.
	 */
	public void sendBroadcast(String what, int percent, boolean flag) {
		Intent intent = new Intent(what);
		intent.putExtra("percent", percent);
		intent.putExtra("flag", flag);
		sendBroadcast(intent);
	}

	/**
	 * Wakes the device IDLE_DELAY from now and delivers SHUTDOWN to onStartCommand; calling it
	 * again moves the same alarm rather than adding another one.
	 */
	private void scheduleDelayedShutdown() {
		CommonTools.log(TAG + "Scheduling shutdown in " + IDLE_DELAY + " ms");
		mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + IDLE_DELAY, mShutdownIntent);
		mShutdownScheduled = true;
	}

	private void cancelShutdown() {
		CommonTools.log(TAG + "Cancelling delayed shutdown, scheduled = "
				+ mShutdownScheduled);
		if (mShutdownScheduled) {
			mAlarmManager.cancel(mShutdownIntent);
			mShutdownScheduled = false;
		}
	}

	/**
	 * Run by the shutdown alarm. If anything is still playing, paused by a transient focus loss or
	 * pending, everything is left as it is. Otherwise the notification and audio focus are
	 * dropped, and the service stops only if no client is bound.
	 */
	private void releaseServiceUiAndStop() {
		if (isPlaying() || mPausedByTransientLossOfFocus
				|| mPlayerHandler.hasMessages(TRACK_ENDED)) {
			return;
		}
		CommonTools.log(TAG + "音频焦点；Nothing is playing anymore, releasing notification");
		cancelNotification();
		mAudioManager.abandonAudioFocus(mAudioFocusListener);
		if (mServiceInUse) {
			return;
		}
		stopSelf(mServiceStartId);
	}
}
