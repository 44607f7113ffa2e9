package com.dorlevel.idujing.wifi;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.util.ShareData;
import com.dorlevel.idujing.wifi.activity.GuoxueMainActivity;
import com.dorlevel.idujing.wifi.activity.WifiDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.dorlevel.idujing.wifi.ReaderHost.rows;
import static com.dorlevel.idujing.wifi.ReaderHost.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuoxueMainTest {
    private final ReaderHost host = new ReaderHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private void waitForCatalogues(GuoxueMainActivity main) {
        assertTrue(rows(main.rv_right).toString(), host.waitFor(() -> host.top() == main
                && rows(main.rv_right).containsAll(Arrays.asList("大学", "中庸", "论语", "三字经")), 15000));
    }

    private static int drawable(View image) {
        return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void findsTheReaderListsABookAndPlaysAChapter() throws Exception {
        GuoxueMainActivity main = host.openMain();
        // The reader's address came only from its UDP announcement.
        assertEquals("127.0.0.1", ShareData.getShareStringData("socket_host"));
        // Linked, the screen asks the reader for the first book's catalogues.
        waitForCatalogues(main);

        tapRow(main.rv_right, "大学");
        assertTrue(rows(main.rv_right).toString(), host.waitFor(() -> host.top() == main
                && rows(main.rv_right).containsAll(Arrays.asList("经一章", "传一章", "传二章", "传三章")), 15000));

        tapRow(main.rv_right, "传二章");
        assertTrue(host.waitFor(() -> "大学/传二章".equals(main.tvCurrent.getText().toString()), 10000));
        assertEquals("大学/传二章", host.reader.nowPlaying());
        assertTrue(host.reader.playing());
        // Its clock runs to the length the reader gave (3:04).
        assertTrue(host.waitFor(() -> "03:04".equals(main.end_time.getText().toString())
                && main.start_time.getText().toString().matches("0:0[1-9]"), 5000));
        // The row of the chapter playing is the highlighted one.
        host.settle();
        int selected = main.getResources().getColor(R.color.pank_bg);
        assertEquals(selected, ((android.graphics.drawable.ColorDrawable)
                ReaderHost.row(main.rv_right, "传二章").getBackground()).getColor());
        assertTrue(selected != ((android.graphics.drawable.ColorDrawable)
                ReaderHost.row(main.rv_right, "传一章").getBackground()).getColor());
    }

    @Test
    public void aFavouredChapterShowsInMyFavouritesAndPlaysFromThere() throws Exception {
        GuoxueMainActivity main = host.openMain();
        waitForCatalogues(main);
        // The reader plays 大学/经一章 and holds it as a favourite; the heart takes it out.
        host.settle();
        main.favorite.performClick();
        assertTrue(host.waitFor(() -> !host.reader.favourite()
                && drawable(main.favorite) == R.drawable.icon_unlike_wifi, 5000));
        assertEquals(main.getString(R.string.cancel_collection_success), ShadowToast.getTextOfLatestToast());

        // 我的收藏, the last book on the left, lists the favourites left, each a chapter to play at once.
        main.rv_left.setSelection(6);
        assertTrue(host.waitFor(() -> main.rv_left.getLastVisiblePosition() == 6, 5000));
        host.settle();
        main.rv_left.getChildAt(6 - main.rv_left.getFirstVisiblePosition()).findViewById(R.id.bottomView).performClick();
        assertTrue(rows(main.rv_right).toString(), host.waitFor(() -> host.top() == main
                && rows(main.rv_right).equals(Arrays.asList("高山流水")), 10000));
        tapRow(main.rv_right, "高山流水");
        assertTrue(host.waitFor(() -> "古琴曲/高山流水".equals(main.tvCurrent.getText().toString()), 10000));
        assertEquals("古琴曲/高山流水", host.reader.nowPlaying());
    }

    @Test
    public void volumeAndModeCommandsReachTheReader() throws Exception {
        GuoxueMainActivity main = host.openMain();
        waitForCatalogues(main);
        // The reader's volume shows on the bar.
        assertEquals(50, main.vseekBar.getProgress());

        // A volume key steps it by 12 from there; a drag after it still reaches the reader.
        main.findViewById(R.id.main_volume).performClick();
        assertEquals(View.VISIBLE, main.vseekBar.getVisibility());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(host.waitFor(() -> host.reader.volume() == 62, 5000));
        assertEquals(62, main.vseekBar.getProgress());
        main.vseekBar.setProgress(30);
        assertTrue(String.valueOf(host.reader.volume()), host.waitFor(() -> host.reader.volume() == 30, 5000));
        assertEquals(1, host.reader.commands().stream().filter("13 3e"::equals).count());

        // Play mode: the reader moves on and the screen shows its new mode.
        host.settle();
        main.findViewById(R.id.main_img_mode).performClick();
        assertTrue(host.waitFor(() -> "SingleCycle".equals(host.reader.mode())
                && drawable(main.mode) == R.drawable.icon_single_circulation_control, 5000));

        // Source: the popup switches the reader to Bluetooth.
        host.settle();
        main.btnLabel.performClick();
        host.settle();
        main.pop_2_mode.performClick();
        assertTrue(host.waitFor(() -> "BT".equals(host.reader.channel())
                && drawable(main.btnLabel) == R.drawable.lanya_icon, 5000));
        assertTrue(main.pop_2_mode.isChecked());
    }

    @Test
    public void withoutWifiTheScreenAsksForItAndFindsTheReaderOnceItIsOn() throws Exception {
        GuoxueMainActivity main = host.startMain(false);
        assertTrue(host.waitFor(() -> host.top() instanceof WifiDialogActivity, 5000));
        Activity dialog = host.top();
        assertEquals(View.VISIBLE, main.hint_tv.getVisibility());
        assertEquals(main.getString(R.string.wifi_hint1), main.hint_tv.getText().toString());
        assertFalse(main.swipe.isEnabled());

        // The dialog's button opens the system's WiFi settings and closes.
        host.settle();
        dialog.findViewById(R.id.dialog_btn).performClick();
        Intent settings = shadowOf(dialog).peekNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        assertTrue(host.waitFor(() -> host.top() == main, 5000));
        host.idleFor(1500);
        assertFalse(host.reader.isConnected());

        ReaderHost.network(ConnectivityManager.TYPE_WIFI);
        assertTrue(host.waitFor(host::linked, 20000));
        waitForCatalogues(main);
        assertEquals(View.GONE, main.hint_tv.getVisibility());
    }

    @Test
    public void aLostLinkShowsTheHintRefusesControlsAndARefreshFindsTheReaderAgain() throws Exception {
        GuoxueMainActivity main = host.openMain();
        waitForCatalogues(main);

        host.reader.dropLink();
        assertTrue(host.waitFor(() -> main.hint_tv.getVisibility() == View.VISIBLE, 10000));
        assertFalse(ShareData.getShareBooleanData("connection_status"));
        assertEquals(main.getString(R.string.wifi_hint2), main.hint_tv.getText().toString());
        assertTrue(main.swipe.isEnabled());

        host.settle();
        main.findViewById(R.id.main_img_next).performClick();
        assertEquals(main.getString(R.string.wifi_hint2), ShadowToast.getTextOfLatestToast());

        // Pulling the list down searches again and links to the reader still announcing itself.
        main.onRefresh();
        assertTrue(host.waitFor(() -> host.reader.isConnected() && ShareData.getShareBooleanData("connection_status")
                && main.hint_tv.getVisibility() == View.GONE, 20000));
        assertFalse(main.swipe.isEnabled());
    }

    @Test
    public void anAfternoonAlarmSetOnTheReaderIsKeptAsTheHourOfTheDay() throws Exception {
        GuoxueMainActivity main = host.openMain();
        waitForCatalogues(main);
        assertEquals("6:30", ShareData.getShareStringData("cfg_time"));
        host.reader.setAlarmTime(3, 5, false);
        host.waitFor(() -> "15:5".equals(ShareData.getShareStringData("cfg_time")), 5000);
        assertEquals("15:5", ShareData.getShareStringData("cfg_time"));
        host.reader.setAlarmTime(12, 0, false);
        host.waitFor(() -> "12:0".equals(ShareData.getShareStringData("cfg_time")), 5000);
        assertEquals("12:0", ShareData.getShareStringData("cfg_time"));
    }
}
