/*
 * Plays a list of items fetched by the code in the "str" intent extra, with a seek bar, play
 * controls, a cover page and a lyric page. load requests "Rbapi/Qrcodes/<str>", and handleMessage
 * parses the reply's pictures JSON into DocumentInfo entries and opens PlayerUtil at the returned
 * index. Player callbacks from BasePlayActivity (onFirstChange, onChange, playstatus, onReset)
 * refresh the title, cover, duration, button icon and lyrics. setLrc loads the lyric file from
 * cache or downloads it, and every result returns through the one MyHandler, told apart by message
 * code: 1 for the list reply, -1 for a finished download, 3 for a lyric file path. While playing,
 * a 200 ms runnable polls PlayerUtil to move the seek bar and both lyric views. GeciReceiver fills
 * the two text lines on the cover page from "ceshi" broadcasts.
 */
package com.dorlevel.idujing.cloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.idujing.ImageA;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.control.base.Utils;
import com.dorlevel.idujing.control.lrc.LyricView;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.player.bottomplayer.BookPlayListFragment;
import com.dorlevel.idujing.player.bottomplayer.PlayListener;
import com.dorlevel.idujing.player.downmusic.Down;
import com.dorlevel.idujing.player.downmusic.DownloadThread;
import com.dorlevel.idujing.playutil.BasePlayActivity;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.playutil.service.PlayerUtil;
import com.dorlevel.idujing.playutil.utils.PlayPageTransformer;
import com.dorlevel.idujing.pojo.HuaceItem;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.Constant;
import com.dorlevel.idujing.util.ProgressUtil;
import com.dorlevel.idujing.wifi.socket.CommonUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HuaceActivity extends BasePlayActivity {

    @BindView(R.id.image1)
    ImageView image1;
    @BindView(R.id.image2)
    ImageView image2;
    @BindView(R.id.vp_play_container)
    ViewPager mViewPager;
    @BindView(R.id.seekbar)
    SeekBar mPlaySeekBar;
    @BindView(R.id.lyric_view)
    LyricView lyricView;
    /**
     * The lyric view on the second pager page, inflated in initViewPagerContent rather than bound
     * by ButterKnife; it is kept in step with lyricView everywhere.
     */
    LyricView mLrcViewOnSecondPage;
    @BindView(R.id.play_pause)
    ImageView playPause;
    @BindView(R.id.start_time)
    TextView startTime;
    @BindView(R.id.end_time)
    TextView endTime;

    private ImageView image;
    private TextView ceshi;
    private TextView ceshi2;
    private GeciReceiver geciReceiver;

    private ArrayList<View> mViewPagerContent = new ArrayList<View>(2);
    private String lrcName;

    private Activity activity = this;
    /**
     * The current playlist as parsed from the server; empty() checks it before any playback
     * control acts.
     */
    private List<DocumentInfo> list = new ArrayList<DocumentInfo>();
    /**
     * Cover URL of the current item, set in onFirstChange and opened full-screen when the cover
     * image is tapped.
     */
    private String url;
    private int cCheck = 0;
    private int cGray = 0;
    private MyHandler handler = new MyHandler(this);

    /**
     * Both pages are inflated once and reused. instantiateItem adds the same view instance each
     * time, and destroyItem detaches it again, so page state survives swiping.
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

        // Progress is per mille, because the bar's max is 1000. For example, a duration of 200000
        // at progress 250 seeks to 200000*250/1000 = 50000. Only user drags seek, so the poller's
        // own setProgress calls do not cause a seek.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
            long duration = PlayerUtil.duration();
            long newposition = (duration * progress) / 1000;
            if (fromuser) {
                int position = (int) newposition;
                PlayerUtil.seek(position);
                setStartTime(position);
            }
        }
    };

    private Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            if (mPlaySeekBar != null) {
                long position = PlayerUtil.position();
                long duration = PlayerUtil.duration();
                // Durations that are zero, negative or at or above this bound skip the bar update
                // but still keep polling. Example: position 50000 of 200000 sets progress
                // 1000*50000/200000 = 250.
                if (duration > 0 && duration < 627080716L) {
                    long pos = 1000 * position / duration;
                    mPlaySeekBar.setProgress((int) pos);
                    setStartTime(position);
                }
                // The runnable reposts itself only while playing; playstatus and onResume start it
                // again.
                if (PlayerUtil.isPlaying()) {
                    mPlaySeekBar.postDelayed(mUpdateProgress, 200);
                } else {
                    mPlaySeekBar.removeCallbacks(mUpdateProgress);
                }
            }
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // The two indicator dots follow the page: page 0 highlights image1, and the lyric page
            // highlights image2.
            if (position == 0) {
                image1.setImageResource(R.drawable.oval_red);
                image2.setImageResource(R.drawable.oval_black);
            } else {
                image1.setImageResource(R.drawable.oval_black);
                image2.setImageResource(R.drawable.oval_red);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void handleMessage(Message msg) {
        // The progress dialog is hidden on every message, including lyric messages -1 and 3, not
        // only the list reply.
        ProgressUtil.hide();
        if(msg.what == -1){
            String str = (String) msg.obj;
            // A non-empty result from DownloadThread is treated as success, and the file is then
            // loaded by a follow-up message 3 built from the cache directory, the current lrcName
            // and ".lrc".
            if(!TextUtils.isEmpty(str)){
                handler.obtainMessage(3, Constant.CACHE_LRC + lrcName + ".lrc").sendToTarget();
            } else {
                mLrcViewOnSecondPage.setLyricFile(null, null);
                lyricView.setLyricFile(null, null);
            }
        } else if(msg.what == 3){
            mLrcViewOnSecondPage.setLyricFile(new File((String) msg.obj),
                    "utf-8");
            lyricView.setLyricFile(new File((String) msg.obj),
                    "utf-8");
        } else {
            ResponseBody body = (ResponseBody) msg.obj;
            if ("200".equals(body.base.code)) {
                HuaceItem huaceItem = (HuaceItem) body;
                list.clear();
                // The pictures field is a JSON string of DocumentInfo entries. Gson may return
                // null here, which the next check treats like an empty list.
                list = CommonUtil.gson.fromJson(huaceItem.pictures,
                        new TypeToken<List<DocumentInfo>>() {
                        }.getType());
                if (list == null || list.size() == 0) {
                    CommonTools.showToast(activity, R.string.no_songs);
                    return;
                }
                // Hands the whole list to the player service and starts at the index the server
                // returned; later UI updates arrive through the player callbacks.
                PlayerUtil.open(list, huaceItem.index);
            } else {
                CommonTools.showToast(activity, body.base.message);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huace);
        ButterKnife.bind(this);
        init();
        load();
    }

    /**
     * Clears everything tied to the current item: both times, both seek-bar progresses, both lyric
     * views and the two text lines.
     */
    @Override
    public void onReset(){
        startTime.setText(Utils.showTime(0));
        endTime.setText(Utils.showTime(0));
        mPlaySeekBar.setProgress(0);
        mPlaySeekBar.setSecondaryProgress(0);
        mLrcViewOnSecondPage.reset("");
        lyricView.reset("");
        ceshi.setText("");
        ceshi2.setText("");
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and the poller removed before super; the handler is closed
        // last, so a late network or download reply no longer reaches the views.
        CommonTools.unRegisterBroadcastReceiver(activity, geciReceiver);
        mPlaySeekBar.removeCallbacks(mUpdateProgress);
        super.onDestroy();
        CommonTools.closeHandler(handler);
    }

    private void init() {
        // Highlight and dimmed colours that GeciReceiver applies to the two text lines.
        cCheck = ContextCompat.getColor(this, R.color.rb_check);
        cGray = ContextCompat.getColor(this, R.color.main_gray);

        // These listeners all share oc from BasePlayActivity, and btnOnClick below switches on the
        // same ids.
        findViewById(R.id.back)
                .setOnClickListener(oc);
        findViewById(R.id.play_left)
                .setOnClickListener(oc);
        findViewById(R.id.play_right)
                .setOnClickListener(oc);
        findViewById(R.id.play_type)
                .setOnClickListener(oc);
        findViewById(R.id.play_list)
                .setOnClickListener(oc);
        playPause.setOnClickListener(oc);

        mPlaySeekBar.setIndeterminate(false);
        // The max is set to 1000 so that progress means per mille of the duration, the scale both
        // the listener and mUpdateProgress assume.
        mPlaySeekBar.setProgress(1);
        mPlaySeekBar.setMax(1000);
        mPlaySeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        geciReceiver = new GeciReceiver();
        // Listens for the "ceshi" action; unregistered in onDestroy.
        registerReceiver(geciReceiver, new IntentFilter("ceshi"));

        // Pages must be built before setAdapter, because the adapter's count comes from
        // mViewPagerContent.
        initViewPagerContent();
        mViewPager.setPageTransformer(true, new PlayPageTransformer());
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        mViewPager.setAdapter(mPagerAdapter);
    }

    private void initLrc() {
        mLrcViewOnSecondPage.setLineSpace(12.5f);
        mLrcViewOnSecondPage.setTextSize(14);
        mLrcViewOnSecondPage.setHighLightTextColor2(Color
                .parseColor("#BF202F"));
    }

    private void initViewPagerContent() {
        View cd = LayoutInflater.from(this).inflate(
                R.layout.hauce_item1_layout, null);
        image = cd.findViewById(R.id.image);
        image.setOnClickListener(oc);
        ceshi = cd.findViewById(R.id.ceshi);
        ceshi2 = cd.findViewById(R.id.ceshi2);

        View lrcView = LayoutInflater.from(this).inflate(R.layout.play_pager_item_2, null);
        mLrcViewOnSecondPage = lrcView.findViewById(R.id.lyric_view);
        mLrcViewOnSecondPage.setSend(false);
        mLrcViewOnSecondPage.setPlayable(true);
        // Tapping a lyric line seeks to that line's time and resumes playback if it was paused.
        mLrcViewOnSecondPage.setOnPlayerClickListener(new LyricView.OnPlayerClickListener() {

            @Override
            public void onPlayerClicked(long progress, String content) {
                PlayerUtil.seek(Integer.parseInt("" + progress));
                if (!PlayerUtil.isPlaying()) {
                    PlayerUtil.resume();
                }
            }
        });
        initLrc();
        mViewPagerContent.add(cd);
        mViewPagerContent.add(lrcView);
    }

    /**
     * Called on each item change. With no current item or no lyric name, both lyric views are
     * cleared. A cached file is loaded at once through message 3; otherwise a download is started
     * and reports back through message -1.
     */
    private void setLrc() {
        DocumentInfo documentInfo = PlayerUtil.getCurrent();
        if (documentInfo == null) {
            mLrcViewOnSecondPage.setLyricFile(null, null);
            lyricView.setLyricFile(null, null);
        } else {
            lrcName = CommonTools.getLrcName(documentInfo.lyric);
            if (lrcName == null) {
                mLrcViewOnSecondPage.setLyricFile(null, null);
                lyricView.setLyricFile(null, null);
            } else {
                if(!TextUtils.isEmpty(Down.getCacheLrcPath(this, lrcName))){
                    handler.obtainMessage(3, Down.getCacheLrcPath(this, lrcName))
                            .sendToTarget();
                } else {
                    new DownloadThread(handler.obtainMessage(-1), documentInfo.lyric, lrcName, 2)
                            .execution();
                }

            }
        }
    }

    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        switch (v.getId()) {
            // Opens the cover full-screen only after onFirstChange has set a URL.
            case R.id.image:
                if(!TextUtils.isEmpty(url)){
                    startActivity(new Intent(this, ImageA.class).putExtra("url", url));
                }
                break;
            case R.id.back:
                back();
                break;
            // Leaves the screen and broadcasts "com.dorlevel.idujing.main_code".
            case R.id.play_type:
                // Leaves the screen and broadcasts "com.dorlevel.idujing.main_code".
                back();
                sendBroadcast(new Intent("com.dorlevel.idujing.main_code"));
                break;
            case R.id.play_left:
                // Every playback control first checks empty(), which shows a toast and does
                // nothing when no list has loaded.
                if (empty()) {
                    return;
                }
                PlayerUtil.pre();
                break;
            case R.id.play_pause:
                if (empty()) {
                    return;
                }
                // Play/pause toggles: pause if playing, otherwise resume. Both outcomes of resume
                // end the handler, since nothing follows the switch.
                if (PlayerUtil.isPlaying()) {
                    PlayerUtil.pause();
                    return;
                }

                if (PlayerUtil.resume() != -1) {
                    return;
                }
                break;
            case R.id.play_right:
                if (empty()) {
                    return;
                }
                PlayerUtil.next();
                break;
            case R.id.play_list:
                if (empty()) {
                    return;
                }
                // The dialog shows the current list; choosing an entry goes through onPlay(int),
                // which debounces it.
                BookPlayListFragment playerListFragment = BookPlayListFragment.newInstance(list);
                playerListFragment.setListener(new PlayListener() {
                    @Override
                    public void paly(int position) {
                        onPlay(position);
                    }

                    @Override
                    public void delSong(int position) {
                    }

                    @Override
                    public void changeType() {
                    }
                });
                playerListFragment.showDialog(this, "playlistframent");
                break;
            default:
                break;
        }
    }

    private void load() {
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            params.http_method = "GET";
            params.isRestFul = true;
            String[] strings = new String[0];
            // A missing "str" extra concatenates as the text "null" in the path.
            params.url = "Rbapi/Qrcodes/" + getIntent().getStringExtra("str") + "?" +
                    CommonTools.sortStringArray(strings);
            CommonTools.log(params.toString());
            // Shown until handleMessage runs; with no connection no request is sent and the list
            // stays empty.
            ProgressUtil.show(this, "");
            new NetTask(handler.obtainMessage(1), params, HuaceItem.class)
                    .execution();
        } else {
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    private boolean empty() {
        if (list == null || list.size() <= 0) {
            CommonTools.showToast(this, R.string.player_list_empty);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Formats position/1000 for the start-time label and passes the raw position to both lyric
     * views, posted to the UI thread.
     */
    private void setStartTime(final long position) {
        startTime.setText(PlayerUtil.makeShortTimeString(getApplication(), position / 1000));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLrcViewOnSecondPage.setCurrentTimeMillis(position);
                lyricView.setCurrentTimeMillis(position);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        mPlaySeekBar.removeCallbacks(mUpdateProgress);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with repeat count 0, is handled; other keys and repeats
        // return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return false;
    }

    /**
     * Shared exit path for the back button, play_type and the hardware back key: calls
     * PlayerUtil.open_close before finishing.
     */
    private void back() {
        PlayerUtil.open_close();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the buffered amount and restarts the poller; removing it first avoids two
        // copies running at once.
        onBuffering(PlayerUtil.secondPosition());
        mPlaySeekBar.removeCallbacks(mUpdateProgress);
        mPlaySeekBar.postDelayed(mUpdateProgress, 0);
    }

    @Override
    public void playstatus() {
        // Removing before posting keeps at most one pending progress runnable.
        super.playstatus();
        if (PlayerUtil.isPlaying()) {
            mPlaySeekBar.removeCallbacks(mUpdateProgress);
            mPlaySeekBar.postDelayed(mUpdateProgress, 200);
            playPause.setImageResource(R.drawable.book_play_pause);
        } else {
            mPlaySeekBar.removeCallbacks(mUpdateProgress);
            playPause.setImageResource(R.drawable.book_play_play);
        }
    }

    @Override
    public void onChange() {
        CommonTools.log("onChange~~~");
        onPlay();
        setLrc();
    }

    @Override
    public void onFirstChange(){
        CommonTools.log("hahaha111");
        DocumentInfo documentInfo = PlayerUtil.getCurrent();
        if (documentInfo != null) {
            ceshi.setText("");
            ceshi2.setText("");
            mPlaySeekBar.setSecondaryProgress(0);
            setTitleValue(documentInfo.pic_name);
            url = documentInfo.cover;
            CommonTools.loadImageTag(this, url, image);
        }
    }

    private void onPlay() {
        endTime.setText(PlayerUtil.makeShortTimeString(
                getApplication(), PlayerUtil.duration() / 1000));
        if (PlayerUtil.isPlaying()) {
            playPause.setImageResource(R.drawable.book_play_pause);
        } else {
            playPause.setImageResource(R.drawable.book_play_play);
        }
    }

    /**
     * Debounces list picks by 70 ms: each call cancels the pending PlayMusic, so only the last
     * pick in quick succession plays, and a position of -1 or below plays nothing.
     */
    public void onPlay(int position) {
        if(playMusic != null){
            handler.removeCallbacks(playMusic);
        }
        playMusic = new PlayMusic(position);
        handler.postDelayed(playMusic, 70);
    }

    private PlayMusic playMusic;
    class PlayMusic implements Runnable {
        int position;

        public PlayMusic(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            if(position > -1){
                PlayerUtil.play(position);
            }
        }

    };

    /**
     * The parity of "position" decides which line gets "geci" in the highlight colour. Position 4
     * puts "geci" on ceshi, and 5 puts it on ceshi2. A missing extra gives -1, and since -1 % 2 is
     * -1 in Java, it takes the odd branch.
     */
    private class GeciReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int i = intent.getIntExtra("position", -1);
                if (i % 2 == 0) {
                    ceshi.setText(intent.getStringExtra("geci"));
                    ceshi.setTextColor(cCheck);
                    ceshi2.setText(intent.getStringExtra("geci2"));
                    ceshi2.setTextColor(cGray);
                } else {
                    ceshi.setText(intent.getStringExtra("geci2"));
                    ceshi.setTextColor(cGray);
                    ceshi2.setText(intent.getStringExtra("geci"));
                    ceshi2.setTextColor(cCheck);
                }
            }
        }

    }

    /**
     * Holds the activity weakly, so a pending reply does not keep it alive; messages are dropped
     * once it has been collected.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<HuaceActivity> activityRef;

        MyHandler(HuaceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HuaceActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
}
