/*
 * Remote-control screen for a Bluetooth player: it shows the current song, folder, progress, loop
 * mode and play state, and sends play, pause, skip, loop and volume commands to the device. State
 * arrives through the RemoteMusicVista callbacks of the presenter held by ControlFragment, and
 * commands go out through that presenter or through ControlFragment's BluzManager. Mode buttons
 * only broadcast a request; when a CHANGEMODE broadcast arrives the screen re-reads the mode,
 * swaps to the current presenter and rebuilds the More playlist pages through moreFragment. A
 * DISCONNECT broadcast closes the screen.
 */
package com.dorlevel.idujing.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.control.BluetoothBottomFolderFragment;
import com.dorlevel.idujing.control.BluetoothBottomMenuFragment;
import com.dorlevel.idujing.control.BluetoothMenuListener;
import com.dorlevel.idujing.control.ControlFragment;
import com.dorlevel.idujing.control.base.AbstractRemoteMusicPresenter;
import com.dorlevel.idujing.control.base.RemoteMusicVista;
import com.dorlevel.idujing.control.base.RomoteMusicListener;
import com.dorlevel.idujing.control.base.Utils;
import com.dorlevel.idujing.control.pojo.ChangeInfo;
import com.dorlevel.idujing.control.pojo.LoopMode;
import com.dorlevel.idujing.control.util.ControlPlayListMoreFragment;
import com.dorlevel.idujing.control.util.ControlPlayListUsbFragment;
import com.dorlevel.idujing.control.util.ControlUtil;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.Constant;
import com.dorlevel.idujing.util.ProgressUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 读经机的播放界面：当前歌曲和文件夹、进度、播放暂停上一首下一首、循环模式、音量、模式切换和更多歌单
 */
public class ControlPlayActivity extends BaseActivity implements RemoteMusicVista, RomoteMusicListener, BluetoothMenuListener {

    /**
     * Order in which the loop button cycles: each tap asks for the mode after the current one, and
     * the last wraps back to ALL.
     */
    private static final int[] LOOP_MODES = {LoopMode.ALL, LoopMode.SINGLE, LoopMode.MULUXUNHUAN, LoopMode.PUTONG, LoopMode.MULUBOFANG};

    @BindView(R.id.bluz_song)
    TextView tvSong;
    @BindView(R.id.bluz_folder)
    TextView tvFolder;
    @BindView(R.id.bluz_time_current)
    TextView tvTimeCurrent;
    @BindView(R.id.bluz_time_total)
    TextView tvTimeTotal;
    @BindView(R.id.bluz_progress)
    ProgressBar progressBar;
    @BindView(R.id.bluz_loop)
    TextView tvLoop;
    @BindView(R.id.bluz_play)
    TextView tvPlay;
    @BindView(R.id.bluz_mode_usb)
    View modeUsb;
    @BindView(R.id.bluz_tabs)
    TabLayout tabLayout;
    @BindView(R.id.bluz_pager)
    ViewPager viewPager;

    private AbstractRemoteMusicPresenter mRemoteMusicPresenter;
    private ControlPlayListMoreFragment moreFragment;
    private BluetoothBottomMenuFragment menuFragment;
    /**
     * Last loop mode reported through updateLoopChanged; the loop button steps on from this value,
     * not from what it requested, so repeated taps before a new report ask for the same next mode.
     */
    private int loopMode = LoopMode.UNKNOWN;
    /**
     * Value of ControlFragment.mMode when the playlist pages were last built; -1 until the first
     * build.
     */
    private int playListMode = -1;//更多歌单对应的模式

    /**
     * Registered in onCreate and unregistered in onDestroy, so these actions only affect this
     * screen while it exists.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constant.DISCONNECT.equals(intent.getAction())) {
                finish();
            } else if (Constant.CHANGEMODE.equals(intent.getAction())) {
                // A mode change can come with a different presenter, so the screen re-attaches and
                // rebuilds its playlist pages, not just the mode buttons.
                showMode();
                attachPresenter();
            } else if (Constant.CHANGEVOLUME.equals(intent.getAction())) {
                // Only refreshes the volume panel while it is open and its view exists;
                // menuFragment is null once the panel is dismissed.
                if (menuFragment != null && menuFragment.getView() != null) {
                    menuFragment.toggleGlobalInfo(true);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_play);
        ButterKnife.bind(this);
        // mBluetoothInfo is a static field on ControlFragment and may be null, in which case a
        // fixed title is used.
        if (ControlFragment.mBluetoothInfo != null) {
            setTitleValue(ControlFragment.mBluetoothInfo.getName());
        } else {
            setTitleValue(R.string.control);
        }
        // Each of these views is given oc, and btnOnClick below has a case for each id.
        int[] ids = {R.id.back, R.id.bluz_loop, R.id.bluz_previous, R.id.bluz_play, R.id.bluz_next, R.id.bluz_volume,
                R.id.bluz_mode_card, R.id.bluz_mode_usb, R.id.bluz_mode_a2dp};
        for (int id : ids) {
            findViewById(id).setOnClickListener(oc);
        }
        // Created once per screen and reused; each showPlayList hands it the current tabs, pager
        // and presenter again.
        moreFragment = ControlPlayListMoreFragment.newIntance();
        moreFragment.setListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.DISCONNECT);
        filter.addAction(Constant.CHANGEMODE);
        filter.addAction(Constant.CHANGEVOLUME);
        registerReceiver(mReceiver, filter);
        // EventBus delivers ChangeInfo to onEventMainThread, which only refreshes the mode
        // buttons.
        EventBus.getDefault().register(this);
        showMode();
        attachPresenter();
    }

    @Override
    protected void onDestroy() {
        // Unregister both listeners and detach from the presenter, which is held by
        // ControlFragment rather than this screen, so its callbacks stop reaching this activity.
        CommonTools.unRegisterBroadcastReceiver(this, mReceiver);
        EventBus.getDefault().unregister(this);
        if (mRemoteMusicPresenter != null) {
            mRemoteMusicPresenter.removeVistaListener(this);
        }
        super.onDestroy();
    }

    /**
     * 模式切换后功放页会换一个控制器，这里跟着换，并重新显示当前状态和歌单
     */
    private void attachPresenter() {
        AbstractRemoteMusicPresenter presenter = ControlFragment.getRemoteMusicPresenter();
        // Compared by identity: when the presenter is unchanged, the listener and shown state are
        // left as they are and only the playlist is rebuilt.
        if (presenter != mRemoteMusicPresenter) {
            if (mRemoteMusicPresenter != null) {
                // The old presenter drops this listener first, or it would keep calling this
                // screen's views.
                mRemoteMusicPresenter.removeVistaListener(this);
            }
            mRemoteMusicPresenter = presenter;
            if (presenter != null) {
                presenter.setVistaListener(this);
                // Seeds the loop button and play label from the new presenter right away; 1 makes
                // updateStateChanged show the pause label, 2 the play label.
                updateLoopChanged(presenter.getLoopMode());
                updateStateChanged(presenter.isPlaying() ? 1 : 2);
                presenter.getCurrentEntry();
            }
        }
        // Runs even when the presenter did not change, so a mode change under the same presenter
        // still gets pages for the new mode.
        showPlayList();
    }

    /**
     * 重建更多歌单：旧的页面先移除（否则新的适配器会按标签找回旧页面），再去掉旧的适配器（它的页面列表会被清空）
     */
    private void showPlayList() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof BluetoothBottomFolderFragment || fragment instanceof ControlPlayListUsbFragment) {
                ft.remove(fragment);
            }
        }
        // commitNow finishes the removal before the adapter is dropped and setData builds new
        // pages; the AllowingStateLoss variant lets this run from a broadcast or callback even
        // after state has been saved.
        ft.commitNowAllowingStateLoss();
        viewPager.setAdapter(null);
        // Recorded so showPlayingFolder can tell whether the device mode changed since these pages
        // were built.
        playListMode = ControlFragment.mMode;
        moreFragment.setData(this, tabLayout, viewPager, mRemoteMusicPresenter);
    }

    private void showMode() {
        // The USB button is hidden unless ControlFragment.isUhostVisibility is set; each mode
        // button is selected when the current mode belongs to it.
        modeUsb.setVisibility(ControlFragment.isUhostVisibility ? View.VISIBLE : View.GONE);
        findViewById(R.id.bluz_mode_card).setSelected(ControlUtil.isCard(ControlFragment.mMode));
        modeUsb.setSelected(ControlUtil.isUsb(ControlFragment.mMode));
        findViewById(R.id.bluz_mode_a2dp).setSelected(ControlUtil.isA2DP(ControlFragment.mMode));
    }

    /**
     * Runs on the main thread for each ChangeInfo event; unlike CHANGEMODE it neither re-attaches
     * the presenter nor rebuilds the playlist.
     */
    public void onEventMainThread(ChangeInfo info) {
        showMode();
    }

    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bluz_play:
                // Every presenter command is skipped while no presenter is attached.
                if (mRemoteMusicPresenter != null) {
                    if (mRemoteMusicPresenter.isPlaying()) {
                        mRemoteMusicPresenter.pause();
                    } else {
                        mRemoteMusicPresenter.play();
                    }
                }
                break;
            case R.id.bluz_previous:
                if (mRemoteMusicPresenter != null) {
                    mRemoteMusicPresenter.previous();
                }
                break;
            case R.id.bluz_next:
                if (mRemoteMusicPresenter != null) {
                    mRemoteMusicPresenter.next();
                }
                break;
            case R.id.bluz_loop:
                if (mRemoteMusicPresenter != null) {
                    // Finds loopMode in LOOP_MODES and takes the next index modulo 5: PUTONG at
                    // index 3 asks for MULUBOFANG, MULUBOFANG at index 4 wraps to ALL; a value
                    // matching none of them leaves next at 0, so ALL is asked for.
                    int next = 0;
                    for (int i = 0; i < LOOP_MODES.length; i++) {
                        if (LOOP_MODES[i] == loopMode) {
                            next = (i + 1) % LOOP_MODES.length;
                        }
                    }
                    // Only requests the change; loopMode and the button update when
                    // updateLoopChanged is called.
                    mRemoteMusicPresenter.setLoopMode(LOOP_MODES[next]);
                }
                break;
            case R.id.bluz_volume:
                // A new panel each time; kept in menuFragment so CHANGEVOLUME broadcasts can
                // refresh it until onDismiss clears it.
                menuFragment = BluetoothBottomMenuFragment.newIntance();
                menuFragment.setMenuListener(this);
                menuFragment.showDialog(this, "bluetoothmenuframent");
                break;
            case R.id.bluz_mode_card:
                // Mode numbers sent in the broadcast: 1 for card, 2 for USB, 0 for A2DP.
                selectMode(1);
                break;
            case R.id.bluz_mode_usb:
                selectMode(2);
                break;
            case R.id.bluz_mode_a2dp:
                selectMode(0);
                break;
            default:
                break;
        }
    }

    /**
     * 由首页的功放页切换读经机模式
     */
    private void selectMode(int mode) {
        // The screen does not switch modes itself; it broadcasts SELECT_BLUETOOTH_MODE with the
        // number in the mode extra, and its own display changes only when CHANGEMODE comes back.
        Intent intent = new Intent(Constant.SELECT_BLUETOOTH_MODE);
        intent.putExtra("mode", mode);
        sendBroadcast(intent);
    }

    //region RomoteMusicListener
    @Override
    public void paly(BluzManagerData.MusicEntry info) {
        if (mRemoteMusicPresenter != null) {
            // Called from the More playlist when a song is picked; passed to the presenter with -1
            // as the second argument, and ignored when no presenter is attached.
            mRemoteMusicPresenter.selectMusic(info, -1);
        }
    }
    //endregion

    //region BluetoothMenuListener
    @Override
    public void switchMute() {
        // Mute and volume go straight to ControlFragment's BluzManager, not through the presenter,
        // and are dropped when it is null.
        BluzManager bluzManager = ControlFragment.getBluzManager();
        if (bluzManager != null) {
            bluzManager.switchMute();
        }
    }

    @Override
    public void setVolume(int volume) {
        BluzManager bluzManager = ControlFragment.getBluzManager();
        if (bluzManager != null) {
            bluzManager.setVolume(volume);
        }
    }

    @Override
    public void onDismiss() {
        // Cleared so the CHANGEVOLUME handler stops touching a dismissed panel.
        menuFragment = null;
    }
    //endregion

    //region RemoteMusicVista
    @Override
    public void showLoading() {
        ProgressUtil.show(this, "正在加载...");
    }

    @Override
    public void updateLoadingMusic(int current, int max) {
    }

    @Override
    public void updateLoadingFolders(int current, int max) {
    }

    @Override
    public void hideLoading() {
        ProgressUtil.hide();
    }

    @Override
    public void showCurrentMusicProgress(int position) {
        // The bar's max is set from showCurrentMusicDuration, so position uses the same unit and
        // drives both the bar and the current-time label.
        progressBar.setProgress(position);
        tvTimeCurrent.setText(Utils.showTime(position));
    }

    @Override
    public void showCurrentMusicEntryInfo(BluzManagerData.MusicEntry entry) {
        tvSong.setText(CommonTools.getSongName(entry.name));
    }

    @Override
    public void showCurrentMusicDuration(int duration) {
        progressBar.setMax(duration);
        tvTimeTotal.setText(Utils.showTime(duration));
    }

    @Override
    public void showPlayingFolder(int folderIndex, int fileIndex, String folder, String folderStr) {
        tvFolder.setText(CommonTools.getFolderName(folder));
        // Written to a static field of ControlPlayListUsbFragment so the USB list pages can read
        // the playing file index.
        ControlPlayListUsbFragment.index = fileIndex;
        // Folder updates double as mode-change detection: a mode different from playListMode
        // rebuilds the pages, otherwise the existing pages just refresh.
        if (playListMode != ControlFragment.mMode) {
            showPlayList();
        } else {
            moreFragment.refresh();
        }
    }

    @Override
    public void showLyric(BluzManagerData.MusicEntry lrcEntry) {
    }

    @Override
    public void updateLyric(int position) {
    }

    @Override
    public void updateLoopChanged(int loopMode) {
        // Stored so the next loop tap steps from it; the label and top icon come from ControlUtil
        // for the same mode.
        this.loopMode = loopMode;
        tvLoop.setText(ControlUtil.getMusicTypeName(loopMode));
        tvLoop.setCompoundDrawablesWithIntrinsicBounds(0, ControlUtil.getMusicTypeImage(loopMode), 0, 0);
    }

    @Override
    public void updateStateChanged(int state) {
        // 1 means playing, so the button offers pause; any other state offers play.
        tvPlay.setText(state == 1 ? R.string.bluz_pause : R.string.bluz_play);
    }

    @Override
    public void showPList(List<BluzManagerData.PListEntry> entries) {
    }

    @Override
    public void showRemoteMusicFolders(List<BluzManagerData.RemoteMusicFolder> musicFolderEntries) {
        // A new folder list from the device rebuilds all playlist pages, whatever the mode.
        showPlayList();
    }
    //endregion
}
