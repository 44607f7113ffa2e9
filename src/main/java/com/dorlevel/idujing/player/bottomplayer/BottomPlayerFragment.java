/*
 * Provides a mini player bar that mirrors the shared PlayerUtil state: the current title and
 * cover, a play/pause icon with a spinning cover, and a progress bar scaled to 0..1000. Player
 * events arrive through overridden BaseFragment callbacks (onBuffering, onReset, onFirstChange,
 * onChange, playstatus), which update the views. Progress is polled by mUpdateProgress, which
 * reposts itself on the progress bar every 50 ms while playback runs; onResume and playstatus
 * start it, and onStop removes it. A horizontal swipe on the bar skips to the next or previous
 * item, and a tap opens playback through CommonTools.playMusic. A pick from the playlist dialog is
 * played after a short delay through the handler.
 */
package com.dorlevel.idujing.player.bottomplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.base.BaseFragment;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.playutil.service.PlayerUtil;
import com.dorlevel.idujing.util.CommonTools;

import java.lang.ref.WeakReference;

public class BottomPlayerFragment extends BaseFragment {

    public static BottomPlayerFragment newInstance() {
        return new BottomPlayerFragment();
    }

    @BindView(R.id.player_img) ImageView playerImg;
    @BindView(R.id.player_name) TextView playerName;
    @BindView(R.id.pb) ProgressBar pb;
    @BindView(R.id.player_control) ImageView playerControl;
    @BindView(R.id.player_next) View playerNext;
    @BindView(R.id.player_list) View playerList;
    @BindView(R.id.bottom_player) View bottomPlayer;
    /**
     * The delayed play that is still pending, kept so that a newer pick can cancel it.
     */
    private PlayMusic playMusic;
    private MyHandler handler = new MyHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_player, container, false);
        ButterKnife.bind(this, view);
        this.init();
        return view;
    }

    /**
     * Toggles according to the current PlayerUtil state: pauses if playing, otherwise resumes.
     */
    private void contrl() {
        if (PlayerUtil.isPlaying()) {
            PlayerUtil.pause();
        } else {
            PlayerUtil.resume();
        }
    }

    private void init() {
        playerControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no current item, shows a toast instead of toggling.
                if (PlayerUtil.getCurrent() == null) {
                    CommonTools.showToast(mContext, R.string.player_list_empty);
                    return;
                }
                contrl();
            }
        });
        playerNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerUtil.next();
            }
        });
        playerList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayListFragment playerListFragment = new PlayListFragment();
                // paly goes through the delayed onPlay, changeType is ignored, and delSong removes
                // the entry from PlayerUtil's list.
                playerListFragment.setListener(new PlayListener() {
                    @Override
                    public void paly(int postion) {
                        onPlay(postion);
                    }

                    @Override
                    public void changeType() {
                    }

                    @Override
                    public void delSong(int position) {
                        PlayerUtil.delSong(position);
                    }
                });
                playerListFragment.showDialog((BaseActivity) mContext, "playlistframent");
            }
        });
        // Records x on down and compares it on up. Example: down at 100 and up at 180 gives 80 >
        // 50, so next; up at 30 gives 70 > 50, so previous; up at 120 counts as a tap. Returning
        // true consumes the down event, so the up event is delivered here.
        bottomPlayer.setOnTouchListener(new View.OnTouchListener() {
            float x;
            boolean ismove = false;
            float x2 = 0;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = motionEvent.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP: {
                        x2 = motionEvent.getX();
                        if (x2 - x > 50) {
                            PlayerUtil.next();
                        } else if (x - x2 > 50) {
                            PlayerUtil.pre();
                        } else {
                            //点击
                            CommonTools.playMusic(mContext, 0);
                        }
                        break;
                    }
                }
                return true;
            }
        });
        // Syncs the new views with whatever is already playing.
        onFirstChange();
        onChange();
    }

    @Override
    public void onBuffering(int percent) {
        // Scales 0..100 percent to the bar's 0..1000 range; for example, 45 becomes 450.
        pb.setSecondaryProgress(percent * 10);
    }

    @Override
    public void onReset() {
        playerName.setText(R.string.song_empty);
        pb.setProgress(0);
        pb.setSecondaryProgress(0);
        playerImg.setImageResource(R.drawable.changpian);
        playerImg.clearAnimation();
    }

    @Override
    public void onFirstChange() {
        DocumentInfo music = PlayerUtil.getCurrent();
        CommonTools.log("onFirstChange:" + (music == null));
        if (music != null) {
            playerName.setText(music.title);
            pb.setSecondaryProgress(0);
            // Loads the cover only while the view is bound.
            if (playerImg != null) {
                CommonTools.loadImageTwo(mContext, music.cover_path, playerImg, R.drawable.changpian);
            }
        }
    }

    @Override
    public void onChange() {
        setBackground();
    }

    private void setBackground() {
        if (PlayerUtil.isPlaying()) {
            playerControl.setImageResource(R.drawable.icon_bottom_pause);
            Animation animation = AnimationUtils.loadAnimation(IDuJingApplication.getInstance(), R.anim.cipan);
            playerImg.startAnimation(animation);
        } else {
            playerControl.setImageResource(R.drawable.icon_bottom_play);
            playerImg.clearAnimation();
        }
    }

    public void onSelfPlay() {
    }

    private void handleMessage(Message msg) {

    }

    /**
     * Cancels any pending play before posting the new one 70 ms later, so quick successive picks
     * play only the last. For example, picking 2 and then 5 within 70 ms plays only 5.
     */
    public void onPlay(int postion) {
        if (playMusic != null) {
            handler.removeCallbacks(playMusic);
        }
        playMusic = new PlayMusic(postion);
        handler.postDelayed(playMusic, 70);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling stops while the fragment is not visible.
        pb.removeCallbacks(mUpdateProgress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the maximum to 1000 so progress is measured in thousandths.
        pb.setMax(1000);
        onBuffering(PlayerUtil.secondPosition());
        // Removes before posting so that onResume never starts a second polling loop alongside one
        // already queued.
        pb.removeCallbacks(mUpdateProgress);
        pb.postDelayed(mUpdateProgress, 0);
    }

    @Override
    public void playstatus() {
        super.playstatus();
        // Restarts polling only while playing; otherwise it stops polling and resets the icon and
        // animation.
        if (PlayerUtil.isPlaying()) {
            pb.removeCallbacks(mUpdateProgress);
            pb.postDelayed(mUpdateProgress, 50);
            playerControl.setImageResource(R.drawable.icon_bottom_pause);
            Animation animation = AnimationUtils.loadAnimation(IDuJingApplication.getInstance(), R.anim.cipan);
            playerImg.startAnimation(animation);
        } else {
            pb.removeCallbacks(mUpdateProgress);
            playerControl.setImageResource(R.drawable.icon_bottom_play);
            playerImg.clearAnimation();
        }
    }

    /**
     * 更新进度
     */
    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            // Progress is 1000 * position / duration, computed in long before the int cast. For
            // example, 30000 out of 120000 gives 250. The update is skipped when duration is not
            // positive or reaches the fixed cap.
            long position = PlayerUtil.position();
            long duration = PlayerUtil.duration();
            if (duration > 0 && duration < 627080716L) {
                pb.setProgress((int) (1000 * position / duration));
            }
            // Keeps rescheduling every 50 ms while playing; once playback stops, the loop ends
            // until onResume or playstatus posts it again.
            if (PlayerUtil.isPlaying()) {
                pb.postDelayed(mUpdateProgress, 50);
            } else {
                pb.removeCallbacks(mUpdateProgress);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        playerImg.clearAnimation();
        CommonTools.closeHandler(handler);
    }


    /**
     * A non-static inner runnable; a negative position is ignored.
     */
    class PlayMusic implements Runnable {
        int position;

        public PlayMusic(int postion) {
            this.position = postion;
        }

        @Override
        public void run() {
            if (position > -1) {
                PlayerUtil.play(position);
            }
        }
    }

    /**
     * Holds the fragment weakly; it mostly runs the posted PlayMusic runnables.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BottomPlayerFragment> fragmentRef;

        MyHandler(BottomPlayerFragment v) {
            fragmentRef = new WeakReference<>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            BottomPlayerFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.handleMessage(msg);
            }
        }
    }

}
