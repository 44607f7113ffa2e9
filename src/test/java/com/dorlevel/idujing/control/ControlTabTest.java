/*
 * Runs MainActivity's control tab against StandInReader, the reader that BluzDeviceFactory
 * returns, and the shadow BluetoothAdapter: listing and connecting the reader, browsing its
 * folders, the ControlPlayActivity screen, volume and mode, lost links and Bluetooth being off.
 * Each test checks what the window shows through shows(), acts through tap(), and compares the UI
 * with the reader's own state read through reader(). ControlFragment and the folder fragments keep
 * their state in static fields, so setUp resets them by reflection before the app starts, and
 * tearDown destroys MainActivity so it stops acting between tests. connectAndOpenPlayer is the
 * shared path for tests that start on the player screen.
 */
package com.dorlevel.idujing.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.actions.ibluz.factory.BluzDevice;
import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.manager.StandInReader;
import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.MainActivity;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.UserInfo;
import com.dorlevel.idujing.cloud.CloudFragment;
import com.dorlevel.idujing.player.ControlPlayActivity;
import com.dorlevel.idujing.util.ControlShareData;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ShareData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 功放 tab of MainActivity with the stand-in reader (com.actions.ibluz) and the host's shadow BluetoothAdapter:
 * finding and connecting the reader, its folders and songs, its player screen, volume and mode, lost links.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlTabTest {

    /**
     * Kept so tearDown can run the activity through pause, stop and destroy; null in a test that
     * never opens the tab, which tearDown skips.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
        // Runs before the server and host come up so no earlier test's connection or folders leak
        // into this one.
        resetStatics();
        AppRun.server();
        AppRun.host();
        // The tab needs a login: the user as PswLoginActivity saves the stand-in server's answer for 13800000001.
        UserInfo user = new UserInfo();
        user.id = "1";
        user.nick = "小明妈妈";
        user.username = "13800000001";
        user.phone = "13800000001";
        user.level = "0";
        LocalData.saveUserInfo(AppRun.app(), user);
    }

    @After
    public void tearDown() {
        if (mainController != null) {
            // Destroying main lets the tab release the reader; the idle lets the callbacks this
            // posts run before the next test resets everything.
            mainController.pause().stop().destroy();
            AppRun.idle(50);
        }
    }

    @Test
    public void theTabFindsAndConnectsTheReaderListsItsFoldersAndSongsAndPlaysTheChosenSong() {
        BluetoothAdapter.getDefaultAdapter().enable();
        openTab();
        List<String> texts = shows(main, StandInReader.NAME, "点击连接");
        // The reader must sit directly under the 可用设备 header, i.e. listed as available, not
        // paired.
        assertEquals(texts.toString(), texts.indexOf("可用设备") + 1, texts.indexOf(StandInReader.NAME));
        assertFalse(texts.contains("已配对的设备"));

        // The first tap connects; after it the reader moves under 已配对的设备 and both the reader and
        // ControlFragment.mMode report mode 1.
        tap(main, StandInReader.NAME);
        texts = shows(main, "已连接");
        assertEquals(texts.toString(), texts.indexOf("已配对的设备") + 1, texts.indexOf(StandInReader.NAME));
        assertEquals(1, reader().getMode());
        assertEquals(1, ControlFragment.mMode);

        // A second tap on the connected reader opens its folder page rather than connecting again.
        tap(main, StandInReader.NAME);
        shows(main, "蒙学", "四书");
        tap(main, "蒙学");
        tap(main, "弟子规");
        texts = shows(main, "总叙.mp3", "入则孝.mp3", "出则弟.mp3");
        assertFalse(texts.contains("三字经上.mp3"));

        tap(main, "入则孝.mp3");
        assertTrue(reader().isPlaying());
        // The reader's index for 入则孝 is 2; in the player test 总叙, the first song of the same
        // folder, is 1.
        assertEquals(2, reader().getCurrentIndex());
        Activity play = AppRun.next();
        assertTrue(String.valueOf(play), play instanceof ControlPlayActivity);
        shows(play, "入则孝", "弟子规", "暂停", "03:00");
    }

    @Test
    public void thePlayerScreenPlaysSkipsLoopsAndPausesTheReader() {
        ControlPlayActivity play = connectAndOpenPlayer();
        shows(play, "总叙", "弟子规", "播放", "全部循环");
        assertFalse(reader().isPlaying());

        // 播放 and 暂停 share one button: the label shows what a tap will do, so after playing it
        // reads 暂停.
        tap(play, "播放");
        assertTrue(reader().isPlaying());
        assertEquals(1, reader().getCurrentIndex());
        shows(play, "暂停");
        tap(play, "下一首");
        assertEquals(2, reader().getCurrentIndex());
        shows(play, "入则孝");
        tap(play, "上一首");
        assertEquals(1, reader().getCurrentIndex());
        shows(play, "总叙");
        // Tapping the loop label sets the reader's loop mode to 1 and the label changes to 单曲循环.
        tap(play, "全部循环");
        assertEquals(1, reader().getLoopMode());
        shows(play, "单曲循环");

        // The more-playlist below: a folder of the 蒙学 page opens to its songs.
        tap(play, "三字经");
        tap(play, "三字经下.mp3");
        // The index counts across the page, so 三字经下 in another folder is 5, not a small number
        // within its folder.
        assertEquals(5, reader().getCurrentIndex());
        shows(play, "三字经下", "三字经");
        tap(play, "暂停");
        assertFalse(reader().isPlaying());
        shows(play, "播放");
    }

    @Test
    public void volumeAndModeChosenOnThePlayerReachTheReader() {
        ControlPlayActivity play = connectAndOpenPlayer();
        tap(play, "音量");
        // The volume menu is a DialogFragment found by its tag; its SeekBar starts at the reader's
        // volume of 15.
        DialogFragment menu = (DialogFragment) play.getSupportFragmentManager().findFragmentByTag("bluetoothmenuframent");
        SeekBar bar = menu.getDialog().findViewById(R.id.voice_seekbar);
        assertEquals(15, bar.getProgress());
        // A touch on the thumb that moves nothing keeps the reader's volume.
        float thumb = (bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 15f
                / bar.getMax()) / bar.getWidth();
        drag(bar, thumb, thumb);
        assertEquals(15, bar.getProgress());
        assertEquals(15, reader().getVolume());
        // Starting mid-bar and ending at the right edge moves the thumb to the far end, so the
        // reader gets its top volume.
        drag(bar, 0.5f, 1f);
        assertEquals(StandInReader.MAX_VOLUME, reader().getVolume());
        // Muting: the reader's answer comes back to the bar.
        menu.getDialog().findViewById(R.id.voice_small).performClick();
        AppRun.idle(100);
        assertEquals(0, reader().getVolume());
        assertEquals(0, bar.getProgress());
        menu.dismiss();

        // U盘 switches the reader to mode 2, and the lists then show that source's folders, not the
        // 蒙学 page.
        tap(play, "U盘");
        assertEquals(2, reader().getMode());
        List<String> texts = shows(play, "小星星", "儿歌", "古诗", "小星星.mp3", "两只老虎.mp3");
        assertFalse(texts.contains("蒙学"));
        tap(play, "两只老虎.mp3");
        assertTrue(reader().isPlaying());
        assertEquals(2, reader().getCurrentIndex());
        shows(play, "两只老虎");

        tap(play, "读经机");
        assertEquals(1, reader().getMode());
        texts = shows(play, "总叙", "蒙学", "四书");
        assertFalse(texts.contains("儿歌"));

        // As a Bluetooth speaker the reader has no player screen: the app goes back to 云听.
        tap(play, "蓝牙音箱");
        // Mode 0 finishes the player screen; afterwards the cloud tab is shown and the control tab
        // hidden, which the loop checks as isHidden equal to being the ControlFragment.
        assertEquals(0, reader().getMode());
        assertTrue(play.isFinishing());
        AppRun.idle(100);
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof CloudFragment || tab instanceof ControlFragment) {
                assertEquals(tab.toString(), tab instanceof ControlFragment, tab.isHidden());
            }
        }
    }

    @Test
    public void thePlayerOpenedBeforeTheFoldersLoadListsThemOnTheNextSong() {
        BluetoothAdapter.getDefaultAdapter().enable();
        openTab();
        tap(main, StandInReader.NAME);
        shows(main, "已连接");
        // 520 ms so the next click is not taken for a fast repeat of the connect tap.
        AppRun.idle(520);
        // The tab bar's 正在播放 image opens the player.
        ((View) main.findViewById(R.id.control_btn).getParent()).findViewById(R.id.image).performClick();
        Activity play = AppRun.next();
        assertTrue(String.valueOf(play), play instanceof ControlPlayActivity);
        // Folders are loaded from main only after the player is already open, so the player must
        // pick them up on its next song.
        tap(main, StandInReader.NAME);
        shows(main, "蒙学");
        tap(play, "下一首");
        shows(play, "三字经", "大学");
    }

    @Test
    public void aLostLinkReturnsToTheListAndTheReaderConnectsAgain() {
        ControlPlayActivity play = connectAndOpenPlayer();
        tap(play, "播放");
        // Taking the reader out of range drops the link: the player finishes and the tab goes back
        // to its list with mMode -1 and no manager.
        reader().setInRange(false);
        AppRun.idle(100);
        assertTrue(play.isFinishing());
        List<String> texts = shows(main, "国学馆", StandInReader.NAME, "点击连接");
        assertFalse(texts.contains("已连接"));
        assertEquals(-1, ControlFragment.mMode);
        assertNull(ControlFragment.getBluzManager());

        // Back in range, one tap reconnects and restores mode 1 and the presenter.
        reader().setInRange(true);
        tap(main, StandInReader.NAME);
        shows(main, "已连接");
        assertEquals(1, ControlFragment.mMode);
        assertNotNull(ControlFragment.getRemoteMusicPresenter());
        // The lost link emptied the folder map: the same reader's folders list their songs again.
        tap(main, StandInReader.NAME);
        tap(main, "四书");
        tap(main, "大学");
        shows(main, "经一章.mp3", "传十章.mp3");

        // A phone call drops the reader; the call's end connects it again.
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE));
        // A ringing call drops the reader, and the idle state afterwards reconnects it without a
        // tap.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        AppRun.idle(100);
        shows(main, "点击连接");
        assertNull(ControlFragment.getBluzManager());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        AppRun.idle(100);
        shows(main, "已连接");
        assertEquals(1, ControlFragment.mMode);
    }

    @Test
    public void aReaderThatCannotBeReachedIsRetriedThenTheUserIsTold() {
        BluetoothAdapter.getDefaultAdapter().enable();
        openTab();
        // Out of range before the tap, the connect fails with a toast and an alert; its negative
        // button leaves the reader unconnected.
        reader().setInRange(false);
        tap(main, StandInReader.NAME);
        assertEquals("连接设备失败", ShadowToast.getTextOfLatestToast());
        AlertDialog setting = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(setting != null && setting.isShowing());
        setting.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shows(main, "点击连接");

        reader().setInRange(true);
        // Now the device answers but refuses the data link, which gives a different toast and
        // still no manager.
        reader().setDataLinkRefused(true);
        tap(main, StandInReader.NAME);
        assertEquals("连接设备数据失败", ShadowToast.getTextOfLatestToast());
        shows(main, "点击连接");
        assertNull(ControlFragment.getBluzManager());
    }

    @Test
    public void withBluetoothOffTheTabAsksToTurnItOnThenFindsTheReader() {
        // The adapter is not enabled here, so the tab asks for it through ACTION_REQUEST_ENABLE.
        openTab();
        shows(main, "打开蓝牙");
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        // A cancelled request leaves the reader unlisted.
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        AppRun.idle(100);
        assertFalse(AppRun.texts(main).contains(StandInReader.NAME));

        tap(main, "打开蓝牙");
        ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        // The adapter is enabled before the OK result arrives, so the tab finds it on when it
        // handles the result.
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        shows(main, StandInReader.NAME, "点击连接");
    }

    // region helpers

    private static StandInReader reader() {
        // The device from the factory is cast to BluzDevice to reach its reader; resetStatics
        // clears the factory's cached device so each test gets a fresh one.
        return ((BluzDevice) BluzDeviceFactory.getDevice(AppRun.app())).getReader();
    }

    private void openTab() {
        // setup() takes main through create, start and resume, and makes it visible, before the
        // control button is clicked.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        main.findViewById(R.id.control_btn).performClick();
        AppRun.idle(100);
    }

    /** Connects the reader from the tab, opens its folder page and from there (its play icon) the player screen. */
    private ControlPlayActivity connectAndOpenPlayer() {
        BluetoothAdapter.getDefaultAdapter().enable();
        openTab();
        // The first tap connects, the second opens the folder page, and the wait on 蒙学 makes sure
        // the folders have loaded.
        tap(main, StandInReader.NAME);
        tap(main, StandInReader.NAME);
        shows(main, "蒙学");
        AppRun.idle(520);
        // Searches for the shown view with this id, so a hidden view sharing the id is passed
        // over.
        shown(main.getWindow().getDecorView(), R.id.tvTitle_right_image).performClick();
        Activity play = AppRun.next();
        assertTrue(String.valueOf(play), play instanceof ControlPlayActivity);
        AppRun.idle(100);
        return (ControlPlayActivity) play;
    }

    private static void layout(Activity activity) {
        // Lays the window out at 1080 by 1920 so views added since the last pass get sizes and are
        // seen as shown.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Waits (the folder tree loads in the background) until the window shows all the texts; returns its texts. */
    private static List<String> shows(Activity activity, String... texts) {
        // Re-lays out on each poll because rows arrive in the background; the waitFor result is
        // not used, and the assertion after it fails with the wanted and shown texts when the 5000
        // limit runs out.
        List<String> wanted = Arrays.asList(texts);
        AppRun.waitFor(() -> {
            layout(activity);
            return AppRun.texts(activity).containsAll(wanted);
        }, 5000);
        List<String> shown = AppRun.texts(activity);
        assertTrue(wanted + " not in " + shown, shown.containsAll(wanted));
        return shown;
    }

    /** Taps the view showing text (or its nearest clickable parent), past the no-fast-click guard. */
    private static void tap(Activity activity, String text) {
        shows(activity, text);
        View view = AppRun.find(activity, text);
        // Text usually sits in a child of the clickable row, so this climbs to the nearest parent
        // with a click listener; without one it ends at the root and clicks that.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        // 520 ms spaces this tap from the previous one so it is not dropped as a fast repeat.
        AppRun.idle(520);
        view.performClick();
        AppRun.idle(100);
    }

    /** Drags the bar's thumb from one place to another (0..1 of its width) and lets it go. */
    private static void drag(SeekBar bar, float from, float to) {
        View root = bar.getRootView();
        // Height is AT_MOST so the dialog window takes its own height; the bar then has a width
        // for the drag's fractions.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up at the bar's middle height, 50 ms apart, form a single drag; from and
        // to are fractions of the bar's width.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * to, y, 0));
        AppRun.idle(100);
    }

    private static View shown(View view, int id) {
        // Depth first, the view itself before its children; the first shown view with the id wins,
        // or null if there is none.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The tab's and the reader SDK's statics (and ShareData's preferences) outlive a test: back to their start. */
    private static void resetStatics() throws Exception {
        set(BluzDeviceFactory.class, "sDevice", null);
        // Pairs of ControlFragment static field name and starting value, set in order by the loop
        // below.
        Object[][] statics = {{"mBluetoothInfo", null}, {"isHasfolder", true}, {"DUJINGJITYPE", -1},
                {"isUhostVisibility", false}, {"isLineinVisibility", false}, {"mVolumeSize", 0},
                {"isLoadingMusic", false}, {"isLanYaOpen", false}, {"isCreate", false}, {"isFirst", false},
                {"mMode", -1}, {"isPlay", false}, {"mBluzManager", null}, {"mBluzConnector", null},
                {"mRemoteMusicPresenter", null}};
        for (Object[] s : statics) {
            set(ControlFragment.class, (String) s[0], s[1]);
        }
        set(BluetoothFolderFragment.class, "root", null);
        set(BluetoothFolderFragment.class, "folderStr", "");
        // The map is cleared in place, not replaced through set().
        BluetoothFolderFragment.map.clear();
        set(BluetoothChapterFragment.class, "folderStr", "");
        set(BluetoothChapterFragment.class, "index", 0);
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        // getDeclaredField finds fields declared on this class only, and set(null, ...) works only
        // for static fields.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
    // endregion
}
