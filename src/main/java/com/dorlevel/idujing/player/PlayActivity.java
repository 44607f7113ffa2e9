/*
 * Full-screen player for the PlayerUtil queue: a two-page ViewPager holds the cover and a
 * LyricView, with a seek bar, time labels, previous, play/pause and next, a play-mode toggle, a
 * quality checkbox, a play list dialog and a more menu. The overridden player callbacks
 * onFirstChange, onChange, onBuffering, onReset and playstatus each redraw part of the screen from
 * PlayerUtil, and onServiceConnected runs the first three together. While playing, mUpdateProgress
 * polls the position every 200 ms; lyrics come from a cache path or a DownloadThread and reach the
 * LyricView through MyHandler.
 */
package com.dorlevel.idujing.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.control.lrc.LyricView;
import com.dorlevel.idujing.player.bottomplayer.BottomPlayMenuFragment;
import com.dorlevel.idujing.player.bottomplayer.MenuListener;
import com.dorlevel.idujing.player.bottomplayer.PlayListFragment;
import com.dorlevel.idujing.player.bottomplayer.PlayListener;
import com.dorlevel.idujing.player.bottomplayer.YinZhiListener;
import com.dorlevel.idujing.player.downmusic.Down;
import com.dorlevel.idujing.player.downmusic.DownloadThread;
import com.dorlevel.idujing.playutil.BasePlayActivity;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.playutil.service.PlayerUtil;
import com.dorlevel.idujing.playutil.utils.PlayPageTransformer;
import com.dorlevel.idujing.playutil.utils.SpUtils;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.SleepPopow;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 播放页：封面和歌词两页，进度，上一首/播放暂停/下一首，播放模式，音质，播放列表，更多菜单
 */
public class PlayActivity extends BasePlayActivity implements YinZhiListener {

    @BindView(R.id.vp_play_container)
    ViewPager mViewPager;
    @BindView(R.id.seekbar)
    SeekBar mPlaySeekBar;
    @BindView(R.id.play_pause)
    ImageView playPause;
    @BindView(R.id.start_time)
    TextView startTime;
    @BindView(R.id.end_time)
    TextView endTime;
    @BindView(R.id.play_mode)
    TextView playMode;
    @BindView(R.id.yinzhi)
    CheckBox yinzhi;

    /**
     * Views inside the inflated pager pages are not bound by ButterKnife, so init looks them up.
     */
    private ImageView image;
    private LyricView mLrcView;
    /**
     * Exactly two pages, cover then lyrics, filled once in init; the pager adapter serves them
     * straight from this list.
     */
    private ArrayList<View> mViewPagerContent = new ArrayList<View>(2);
    /**
     * Sleep-timer popup, created on first use from the more menu and reused afterwards.
     */
    private SleepPopow mSleepPopow;
    /**
     * Receives lyric file paths; MyHandler holds the activity only weakly.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Pages are the prebuilt views themselves, so isViewFromObject is an identity check and
     * destroyItem only detaches a view, which instantiateItem can add again.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return mViewPagerContent.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewPagerContent.get(position));
            return mViewPagerContent.get(position);
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
            // 进度条为0..1000
            if (fromuser) {
                // Maps the 0..1000 scale back to player time: duration 240000 and progress 250
                // give position 60000. Only user drags seek; setProgress from mUpdateProgress also
                // lands here but with fromuser false.
                int position = (int) (PlayerUtil.duration() * progress / 1000);
                PlayerUtil.seek(position);
                setStartTime(position);
            }
        }
    };

    private Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            long position = PlayerUtil.position();
            long duration = PlayerUtil.duration();
            // duration > 0 avoids dividing by zero, and outside the range the bar and time are
            // left unchanged; position 30000 of 120000 gives progress 250.
            if (duration > 0 && duration < 627080716L) {
                mPlaySeekBar.setProgress((int) (1000 * position / duration));
                setStartTime(position);
            }
            // Reschedules itself every 200 ms only while playing; once paused or stopped the chain
            // ends until playstatus or onResume posts it again.
            if (PlayerUtil.isPlaying()) {
                mPlaySeekBar.postDelayed(mUpdateProgress, 200);
            } else {
                mPlaySeekBar.removeCallbacks(mUpdateProgress);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        findViewById(R.id.back).setOnClickListener(oc);
        findViewById(R.id.play_left).setOnClickListener(oc);
        findViewById(R.id.play_right).setOnClickListener(oc);
        findViewById(R.id.play_list).setOnClickListener(oc);
        findViewById(R.id.play_more).setOnClickListener(oc);
        playMode.setOnClickListener(oc);
        playPause.setOnClickListener(oc);
        // A scale of 1000 matches the conversions in the seek listener, mUpdateProgress and
        // onBuffering.
        mPlaySeekBar.setMax(1000);
        mPlaySeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        yinzhi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeType(isChecked);
            }
        });

        // Pages are inflated without a parent because the pager adds them itself in
        // instantiateItem.
        View cd = LayoutInflater.from(this).inflate(R.layout.play_pager_item_cover, null);
        image = (ImageView) cd.findViewById(R.id.image);
        View lrcView = LayoutInflater.from(this).inflate(R.layout.play_pager_item_2, null);
        mLrcView = (LyricView) lrcView.findViewById(R.id.lyric_view);
        mLrcView.setSend(false);
        mLrcView.setPlayable(true);
        mLrcView.setLineSpace(12.5f);
        mLrcView.setTextSize(14);
        mLrcView.setHighLightTextColor2(Color.parseColor("#BF202F"));
        mLrcView.setOnPlayerClickListener(new LyricView.OnPlayerClickListener() {
            @Override
            public void onPlayerClicked(long progress, String content) {
                // 点击歌词跳到该句
                PlayerUtil.seek((int) progress);
                // Resuming makes the tap start playback from that line instead of only moving a
                // paused position.
                if (!PlayerUtil.isPlaying()) {
                    PlayerUtil.resume();
                }
            }
        });
        mViewPagerContent.add(cd);
        mViewPagerContent.add(lrcView);
        mViewPager.setPageTransformer(true, new PlayPageTransformer());
        mViewPager.setAdapter(mPagerAdapter);
        // Shows the stored play mode at once, without waiting for the player service.
        setPlayMode();
    }

    @Override
    public void onServiceConnected() {
        // When the service connects, the three redraws run together so the screen catches up with
        // whatever is already playing.
        onFirstChange();
        onChange();
        playstatus();
    }

    /**
     * 音质：选中为无损，和设置页的播放音质是同一个开关
     */
    @Override
    public void changeType(boolean ischeck) {
        // Only toggles when the box disagrees with the stored setting, so
        // setChecked(LocalData.isOnline()) in onFirstChange never calls changeYinZhiType.
        if (ischeck != LocalData.isOnline()) {
            LocalData.setOnline();
            PlayerUtil.changeYinZhiType();
        }
    }

    private void setPlayMode() {
        // play_type 0 shows list loop and any other value single loop, the same rule the play_mode
        // toggle uses.
        playMode.setText((int) SpUtils.get(this, "play_type", 0) == 0 ? "列表循环" : "单曲循环");
    }

    private void setStartTime(long position) {
        // makeShortTimeString receives position / 1000 here and in onChange, while the lyric view
        // gets the undivided position to pick its current line.
        startTime.setText(PlayerUtil.makeShortTimeString(getApplication(), position / 1000));
        mLrcView.setCurrentTimeMillis(position);
    }

    private void setLrc() {
        DocumentInfo info = PlayerUtil.getCurrent();
        // HUACE documents keep their lyric in lyric, others in audio_lrc; no current document
        // counts as no lyric.
        String lrc = info == null ? "" : (DocumentInfo.HUACE == info.getType() ? info.lyric : info.audio_lrc);
        if (TextUtils.isEmpty(lrc)) {
            mLrcView.setLyricFile(null, null);
        } else if (!TextUtils.isEmpty(Down.getCacheLrcPath(this, info.id))) {
            handler.obtainMessage(3, Down.getCacheLrcPath(this, info.id)).sendToTarget();
        } else {
            // Otherwise DownloadThread is given a what-3 message aimed at this handler, together
            // with lrc and the document id.
            new DownloadThread(handler.obtainMessage(3), lrc, info.id).execution();
        }
    }

    /**
     * what 3：歌词文件路径，""表示没有歌词
     */
    private void handleMessage(Message msg) {
        String path = (String) msg.obj;
        // An empty path clears the lyric view instead of opening a file.
        if (TextUtils.isEmpty(path)) {
            mLrcView.setLyricFile(null, null);
        } else {
            mLrcView.setLyricFile(new File(path), "utf-8");
        }
    }

    @Override
    public void btnOnClick(View v) {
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
                // With no current document, play/pause only shows a toast.
                if (PlayerUtil.getCurrent() == null) {
                    CommonTools.showToast(this, R.string.player_list_empty);
                } else if (PlayerUtil.isPlaying()) {
                    PlayerUtil.pause();
                } else {
                    PlayerUtil.resume();
                }
                break;
            case R.id.play_mode:
                // play_type 0 播完播下一首，其他值单曲循环
                SpUtils.put(this, "play_type", (int) SpUtils.get(this, "play_type", 0) == 0 ? 1 : 0);
                // Refreshes the label from the value just stored.
                setPlayMode();
                break;
            case R.id.play_list:
                // A new dialog per tap; picks and deletions go straight to PlayerUtil by queue
                // position, and changeType is ignored.
                PlayListFragment playListFragment = new PlayListFragment();
                playListFragment.setListener(new PlayListener() {
                    @Override
                    public void paly(int postion) {
                        PlayerUtil.play(postion);
                    }

                    @Override
                    public void changeType() {
                    }

                    @Override
                    public void delSong(int position) {
                        PlayerUtil.delSong(position);
                    }
                });
                playListFragment.showDialog(this, "playlistframent");
                break;
            case R.id.play_more:
                DocumentInfo info = PlayerUtil.getCurrent();
                // return leaves btnOnClick entirely, so no menu opens without a current document.
                if (info == null) {
                    CommonTools.showToast(this, R.string.player_list_empty);
                    return;
                }
                BottomPlayMenuFragment menuFragment = BottomPlayMenuFragment.newIntance(info);
                menuFragment.setMenuListener(new MenuListener() {
                    @Override
                    public void del(View view) {
                        // 定时关闭
                        if (mSleepPopow == null) {
                            mSleepPopow = new SleepPopow(PlayActivity.this);
                        }
                        mSleepPopow.popOut();
                    }

                    @Override
                    public void collected(int type, int num) {
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
                menuFragment.showDialog(this, "menuframent");
                break;
        }
    }

    @Override
    public void onFirstChange() {
        DocumentInfo info = PlayerUtil.getCurrent();
        if (info != null) {
            // Buffering display restarts at zero for each new document until onBuffering fills it
            // again.
            mPlaySeekBar.setSecondaryProgress(0);
            if (DocumentInfo.HUACE == info.getType()) {
                setTitleValue(info.pic_name);
                CommonTools.loadImageTwo(this, info.cover, image, R.drawable.changpian);
            } else {
                setTitleValue(info.title);
                CommonTools.loadImageTwo(this, info.cover_path, image, R.drawable.changpian);
            }
            // The quality box shows only when the document allows a choice; its state mirrors the
            // shared setting and its label shows the current audio type.
            yinzhi.setVisibility(info.isCanSelectType() ? View.VISIBLE : View.GONE);
            yinzhi.setChecked(LocalData.isOnline());
            yinzhi.setText("音质：" + info.getAudioType());
            // Lyrics reload for each new document.
            setLrc();
        }
    }

    @Override
    public void onChange() {
        // A negative duration shows as zero.
        endTime.setText(PlayerUtil.makeShortTimeString(getApplication(), Math.max(PlayerUtil.duration(), 0) / 1000));
        playstatus();
    }

    @Override
    public void onChangeType() {
        playstatus();
    }

    @Override
    public void onBuffering(int percent) {
        // Scales percent 0..100 to the bar's 0..1000: 45 becomes 450.
        mPlaySeekBar.setSecondaryProgress(percent * 10);
    }

    @Override
    public void onReset() {
        setTitleValue(R.string.song_empty);
        startTime.setText(PlayerUtil.makeShortTimeString(getApplication(), 0));
        endTime.setText(PlayerUtil.makeShortTimeString(getApplication(), 0));
        mPlaySeekBar.setProgress(0);
        mPlaySeekBar.setSecondaryProgress(0);
        mLrcView.reset("");
        image.setImageResource(R.drawable.changpian);
    }

    @Override
    public void playstatus() {
        super.playstatus();
        // Any pending update is removed first, so repeated playstatus calls never leave two 200 ms
        // chains running.
        mPlaySeekBar.removeCallbacks(mUpdateProgress);
        if (PlayerUtil.isPlaying()) {
            mPlaySeekBar.postDelayed(mUpdateProgress, 200);
            playPause.setImageResource(R.drawable.book_play_pause);
        } else {
            playPause.setImageResource(R.drawable.book_play_play);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onBuffering(PlayerUtil.secondPosition());
        mPlaySeekBar.removeCallbacks(mUpdateProgress);
        // Posted with no delay so the bar catches up at once; if not playing, that single run
        // draws the position and stops.
        mPlaySeekBar.postDelayed(mUpdateProgress, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // No polling while the screen is not in front.
        mPlaySeekBar.removeCallbacks(mUpdateProgress);
    }

    @Override
    protected void onDestroy() {
        // Polling stops before teardown, and the lyric handler is passed to
        // CommonTools.closeHandler last.
        mPlaySeekBar.removeCallbacks(mUpdateProgress);
        super.onDestroy();
        CommonTools.closeHandler(handler);
    }

    private static class MyHandler extends Handler {
        /**
         * Holds the activity weakly so a pending lyric message does not keep a finished screen in
         * memory; a message arriving after the activity is collected is dropped.
         */
        private final WeakReference<PlayActivity> activityRef;

        MyHandler(PlayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayActivity activity = activityRef.get();
            if (activity != null) {
                // Every message is forwarded whatever its what value, and handleMessage reads obj
                // as a path string.
                activity.handleMessage(msg);
            }
        }
    }
}
