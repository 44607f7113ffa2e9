/*
 * Drives a bottom mini-player bar that shows the current track's title and cover, a play/pause
 * button, next and list buttons, and a progress bar, all backed by static PlayerUtil calls. Clicks
 * and horizontal swipes on the bar call PlayerUtil. Overridden callbacks (onFirstChange, onChange,
 * onBuffering, onReset, playstatus) repaint the views. A self-rescheduling Runnable polls position
 * and duration to fill the progress bar on a 0–1000 scale; onResume starts it and onStop stops it.
 * Plays chosen in the list are delayed briefly through a Handler so only the latest choice runs.
 */
package com.dorlevel.idujing.player.bottom_player;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.base.BaseFragment;
import com.dorlevel.idujing.player.PlayActivity;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.playutil.service.PlayerUtil;
import com.dorlevel.idujing.util.CommonTools;

public class BottomPlayerFragment extends BaseFragment {
    @BindView(R.id.pb)
    ProgressBar pb;
    @BindView(R.id.bottom_player)
    LinearLayout bottomPlayer;
    @BindView(R.id.player_img)
    ImageView playerImg;
    @BindView(R.id.player_name)
    TextView playerName;
    @BindView(R.id.player_control)
    ImageView playerControl;
    @BindView(R.id.player_list)
    ImageView playerList;
    @BindView(R.id.linear)
    LinearLayout linear;
    @BindView(R.id.player_next)
    ImageView playerNext;
    /**
     * Pending delayed play request, kept so that a newer choice can cancel it before it runs.
     */
    private PlayMusic playMusic;
    /**
     * Handler on which PlayMusic requests are posted and from which they are cancelled.
     */
    private Handler handler = new Handler();
    public static BottomPlayerFragment newInstance() {
        BottomPlayerFragment fragment = new BottomPlayerFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_player, container, false);
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    /**
     * Toggles playback and keeps the button icon and the cover's spin animation in step with it;
     * the click handler checks that a current track exists before calling this.
     */
    private void contrl() {
        if (PlayerUtil.isPlaying()) {
            PlayerUtil.pause();
            playerControl.setImageResource(R.drawable.icon_bottom_play);
            playerImg.clearAnimation();
        } else {
            PlayerUtil.resume();
            playerControl.setImageResource(R.drawable.icon_bottom_pause);
            playerImg.startAnimation(AnimationUtils.loadAnimation(IDuJingApplication.getInstance(),R.anim.cipan));
        }
    }

    private void init() {
        playerControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no current track there is nothing to resume, so a toast is shown instead of
                // toggling.
                if (PlayerUtil.getCurrent() == null) {
                    CommonTools.showToast(mContext, R.string.player_list_empty);
                } else {
                    contrl();
                }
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
                // A new list dialog is built on each click; its listener sends play choices
                // through onPlay's delay and deletions straight to PlayerUtil.
                PlayListFragment playerListFragment = new PlayListFragment();
                playerListFragment.setListener(new PlayListener() {
                    @Override
                    public void paly(int position) {
                        onPlay(position);
                    }

                    @Override
                    public void delSong(int position) {
                        PlayerUtil.delSong(position);
                    }

                    @Override
                    public void changeType() {

                    }
                });
                // The cast requires the fragment's context to be a BaseActivity.
                playerListFragment.show(((BaseActivity) mContext).getSupportFragmentManager(), "playlistframent");
            }
        });
        bottomPlayer.setOnTouchListener(new View.OnTouchListener() {
            // Gesture state kept across events: x holds the press position and x2 the release
            // position.
            boolean ismove = false;
            float x;
            float x2 = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch (action) {

                    case MotionEvent.ACTION_DOWN:
                        x = event.getX();//获取按下时X坐标
                        break;

                    case MotionEvent.ACTION_UP:
                        x2 = event.getX();
                        // A release more than 50 pixels right of the press plays the next track,
                        // and one more than 50 pixels left plays the previous one; anything
                        // smaller counts as a tap. For example, a press at 100 and a release at
                        // 180 gives 80, so the next track plays.
                        if (x2 - x > 50) {
                            PlayerUtil.next();
                        }else if(x - x2 > 50){
                            PlayerUtil.pre();
                        }else{
                            Intent intent = new Intent(IDuJingApplication.getInstance(), PlayActivity.class);
                            intent.putExtra("key","key");
                            // The application context is not an Activity, so starting an activity
                            // from it needs FLAG_ACTIVITY_NEW_TASK.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            IDuJingApplication.getInstance().startActivity(intent);
                        }
                        break;

                }

                // Consuming every event, including ACTION_DOWN, is what lets ACTION_UP reach this
                // listener.
                return true;
            }

        });

        // Syncs the title, cover and button state with whatever the player already holds when the
        // view is created.
        onFirstChange();
        onChange();
    }

    @Override
    public void onBuffering(int percent) {
        // Scales the value by 10 to fit the bar's 0–1000 range set in onResume, so 45 becomes 450.
        pb.setSecondaryProgress(percent * 10);
    }

    @Override
    public void onReset() {
        // Returns every view to its empty state: placeholder title, zero progress, play icon,
        // default cover and no spin.
        playerName.setText(R.string.song_empty);
        pb.setProgress(0);
        pb.setSecondaryProgress(0);
        playerControl.setImageResource(R.drawable.icon_bottom_play);
        playerImg.setImageResource(R.drawable.changpian);
        playerImg.clearAnimation();
    }

    @Override
    public void onFirstChange() {
        DocumentInfo music = PlayerUtil.getCurrent();
        CommonTools.log("onFirstChange:"+ (music == null));
        // With no current track the views are left as they are.
        if(music!=null) {
            playerName.setText(music.title);
            pb.setSecondaryProgress(0);
            if (playerImg != null) {
                CommonTools.loadImageTwo(mContext,music.cover_path, playerImg,R.drawable.changpian);
            }
        }
    }

    @Override
    public void onChange() {
        setBackground();
    }

    @Override
    public void onChangeType() {
        setBackground();
    }


    private void setBackground() {
        if (PlayerUtil.isPlaying()) {
            playerControl.setImageResource(R.drawable.icon_bottom_pause);
            playerImg.startAnimation(AnimationUtils.loadAnimation(IDuJingApplication.getInstance(),R.anim.cipan));
        } else {
            playerControl.setImageResource(R.drawable.icon_bottom_play);
            playerImg.clearAnimation();
        }
    }

    public void onSelfPlay() {

    }

    /**
     * Debounces play requests by cancelling any pending one and running the new position after 70
     * ms, so rapid taps play only the last position chosen.
     */
    public void onPlay(int position) {

        if (playMusic != null) {
            handler.removeCallbacks(playMusic);
        }
        playMusic = new PlayMusic(position);
        handler.postDelayed(playMusic, 70);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the progress poll while the fragment is not visible.
        pb.removeCallbacks(mUpdateProgress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The max must be 1000 before any progress values are set, because onBuffering and the
        // poll both use that scale.
        pb.setMax(1000);
        onBuffering(PlayerUtil.secondPosition());
        // Removing the callback first keeps only one poll running when onResume repeats.
        pb.removeCallbacks(mUpdateProgress);
        pb.postDelayed(mUpdateProgress, 0);
    }

    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            // Progress is position over duration in thousandths, so 30000 of 120000 gives 250.
            long position = PlayerUtil.position();
            long duration = PlayerUtil.duration();
            if (duration > 0 && duration < 627080716L) {
                // use long to avoid overflow
                pb.setProgress((int) (1000L * position / duration));
            }
            // The poll reschedules itself every 50 ms only while playing; once paused it stops and
            // waits for playstatus or onResume to restart it.
            if (PlayerUtil.isPlaying()) {
                pb.postDelayed(mUpdateProgress, 50L);
            } else {
                pb.removeCallbacks(mUpdateProgress);
            }

        }
    };

    @Override
    public void playstatus() {
        super.playstatus();
        // Restarts or stops the progress poll, together with the icon and animation, on each
        // play-state callback.
        if (PlayerUtil.isPlaying()) {
            pb.removeCallbacks(mUpdateProgress);
            pb.postDelayed(mUpdateProgress, 50L);
            playerControl.setImageResource(R.drawable.icon_bottom_pause);
            playerImg.startAnimation(AnimationUtils.loadAnimation(IDuJingApplication.getInstance(),R.anim.cipan));
        } else {
            pb.removeCallbacks(mUpdateProgress);
            playerControl.setImageResource(R.drawable.icon_bottom_play);
            playerImg.clearAnimation();
        }
    }

    /**
     * Delayed play request for one list position; when it runs, negative positions are ignored.
     */
    class PlayMusic implements Runnable {

        int position;

        public PlayMusic(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            if (position > -1) {
                PlayerUtil.play(position);
            }
        }

    }

}
