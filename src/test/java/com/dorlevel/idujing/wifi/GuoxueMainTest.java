/*
 * Drives GuoxueMainActivity against ReaderHost, whose reader field records what it received and
 * answers on loopback after announcing itself over UDP. The tests cover discovery, catalogue and
 * chapter lists, playback, favourites, volume, play mode, source, alarm time, lost links and lost
 * networks. Each one opens the screen through host, polls host.waitFor until the screen shows the
 * reader's state, and then checks the views and the reader's record. host.settle is called before
 * several taps, and tearDown closes the host after every test. The last two tests encode BtCmd
 * frames directly, or have the reader set an alarm, to check how multi-byte values and hours read
 * back.
 */
package com.dorlevel.idujing.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.util.ShareData;
import com.dorlevel.idujing.wifi.activity.ConfigClockSubActivity;
import com.dorlevel.idujing.wifi.activity.GuoxueMainActivity;
import com.dorlevel.idujing.wifi.activity.WifiDialogActivity;
import com.dorlevel.idujing.wifi.bluetoothconn.BtCmd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static com.dorlevel.idujing.wifi.ReaderHost.rows;
import static com.dorlevel.idujing.wifi.ReaderHost.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuoxueMainTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own host.
     */
    private final ReaderHost host = new ReaderHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private void waitForCatalogues(GuoxueMainActivity main) {
        // The screen must be on top and the right list must hold the first book's four catalogues.
        // The current rows go into the failure message.
        assertTrue(rows(main.rv_right).toString(), host.waitFor(() -> host.top() == main
                && rows(main.rv_right).containsAll(Arrays.asList("大学", "中庸", "论语", "三字经")), 15000));
    }

    private static int drawable(View image) {
        // Gives the resource id the ImageView's drawable was created from, so icons can be
        // compared by id.
        return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void findsTheReaderListsABookAndPlaysAChapter() throws Exception {
        GuoxueMainActivity main = host.openMain();
        // The reader's address came only from its UDP announcement.
        assertEquals("127.0.0.1", ShareData.getShareStringData("socket_host"));
        // Linked, the screen asks the reader for the first book's catalogues.
        waitForCatalogues(main);

        // Tapping a catalogue replaces the right list with its chapters.
        tapRow(main.rv_right, "大学");
        assertTrue(rows(main.rv_right).toString(), host.waitFor(() -> host.top() == main
                && rows(main.rv_right).containsAll(Arrays.asList("经一章", "传一章", "传二章", "传三章")), 15000));

        tapRow(main.rv_right, "传二章");
        // tvCurrent shows book/chapter, and the reader's own record must name the same chapter.
        assertTrue(host.waitFor(() -> "大学/传二章".equals(main.tvCurrent.getText().toString()), 10000));
        assertEquals("大学/传二章", host.reader.nowPlaying());
        assertTrue(host.reader.playing());
        // Its clock runs to the length the reader gave (3:04).
        assertTrue(host.waitFor(() -> "03:04".equals(main.end_time.getText().toString())
                && main.start_time.getText().toString().matches("0:0[1-9]"), 5000));
        // The row of the chapter playing is the highlighted one.
        host.settle();
        // Rows are compared by their ColorDrawable colour against pank_bg. Another chapter's row
        // must have a different colour.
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
        // The latest toast must be the cancel-collection text.
        assertEquals(main.getString(R.string.cancel_collection_success), ShadowToast.getTextOfLatestToast());

        // 我的收藏, the last book on the left, lists the favourites left, each a chapter to play at once.
        main.rv_left.setSelection(6);
        // setSelection takes effect on a later layout, so the test waits until position 6 is the
        // last visible row before touching it.
        assertTrue(host.waitFor(() -> main.rv_left.getLastVisiblePosition() == 6, 5000));
        host.settle();
        // getChildAt takes an index among the visible children, so the first visible position is
        // subtracted. The click goes to the row's bottomView.
        main.rv_left.getChildAt(6 - main.rv_left.getFirstVisiblePosition()).findViewById(R.id.bottomView).performClick();
        // equals rather than containsAll means no row other than 高山流水 may appear.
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
        // The volume button reveals the seek bar.
        assertEquals(View.VISIBLE, main.vseekBar.getVisibility());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(host.waitFor(() -> host.reader.volume() == 62, 5000));
        assertEquals(62, main.vseekBar.getProgress());
        // A progress set from code must still reach the reader as 30.
        main.vseekBar.setProgress(30);
        assertTrue(String.valueOf(host.reader.volume()), host.waitFor(() -> host.reader.volume() == 30, 5000));
        // Counts the recorded commands equal to "13 3e" and requires exactly one.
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
        // The popup is opened with a btnLabel tap and then settled before pop_2_mode is clicked.
        // The option must stay checked afterwards.
        main.pop_2_mode.performClick();
        assertTrue(host.waitFor(() -> "BT".equals(host.reader.channel())
                && drawable(main.btnLabel) == R.drawable.lanya_icon, 5000));
        assertTrue(main.pop_2_mode.isChecked());
    }

    @Test
    public void withoutWifiTheScreenAsksForItAndFindsTheReaderOnceItIsOn() throws Exception {
        // This test uses startMain(false) where the others use openMain, for the case without WiFi
        // that the test name gives.
        GuoxueMainActivity main = host.startMain(false);
        assertTrue(host.waitFor(() -> host.top() instanceof WifiDialogActivity, 5000));
        Activity dialog = host.top();
        // While the dialog is up, the main screen already shows wifi_hint1 and pull-to-refresh is
        // off.
        assertEquals(View.VISIBLE, main.hint_tv.getVisibility());
        assertEquals(main.getString(R.string.wifi_hint1), main.hint_tv.getText().toString());
        assertFalse(main.swipe.isEnabled());

        // The dialog's button opens the system's WiFi settings and closes.
        host.settle();
        dialog.findViewById(R.id.dialog_btn).performClick();
        // peekNextStartedActivity reads the intent the dialog started without consuming it.
        Intent settings = shadowOf(dialog).peekNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        assertTrue(host.waitFor(() -> host.top() == main, 5000));
        // After 1.5 s without WiFi, the reader must still have no connection.
        host.idleFor(1500);
        assertFalse(host.reader.isConnected());

        // Once the network type is WiFi, linked is polled for up to 20 s and then the catalogues
        // must appear.
        ReaderHost.network(ConnectivityManager.TYPE_WIFI);
        assertTrue(host.waitFor(host::linked, 20000));
        waitForCatalogues(main);
        assertEquals(View.GONE, main.hint_tv.getVisibility());
    }

    @Test
    public void aLostLinkShowsTheHintRefusesControlsAndARefreshFindsTheReaderAgain() throws Exception {
        GuoxueMainActivity main = host.openMain();
        waitForCatalogues(main);
        // Counted before the drop, so the test can check that the refresh adds no second
        // connectivity receiver.
        int listeners = networkListeners();

        // After the drop the screen must show wifi_hint2, store connection_status as false and
        // enable pull-to-refresh.
        host.reader.dropLink();
        assertTrue(host.waitFor(() -> main.hint_tv.getVisibility() == View.VISIBLE, 10000));
        assertFalse(ShareData.getShareBooleanData("connection_status"));
        assertEquals(main.getString(R.string.wifi_hint2), main.hint_tv.getText().toString());
        assertTrue(main.swipe.isEnabled());

        host.settle();
        main.findViewById(R.id.main_img_next).performClick();
        // A control tapped without a link answers with the same hint as a toast.
        assertEquals(main.getString(R.string.wifi_hint2), ShadowToast.getTextOfLatestToast());

        // Pulling the list down searches again and links to the reader still announcing itself.
        main.onRefresh();
        assertTrue(host.waitFor(() -> host.reader.isConnected() && ShareData.getShareBooleanData("connection_status")
                && main.hint_tv.getVisibility() == View.GONE, 20000));
        // Refresh is switched off again once the link is back.
        assertFalse(main.swipe.isEnabled());
        // The link found again is the same one: no second listener for network changes.
        assertEquals(listeners, networkListeners());
    }

    private static int networkListeners() {
        // Counts the receivers registered on the application for CONNECTIVITY_ACTION.
        return shadowOf(AppRun.app()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size();
    }

    @Test
    public void aLostNetworkLetsTheWifiLockGo() throws Exception {
        GuoxueMainActivity main = host.openMain();
        WifiManager wifi = (WifiManager) main.getSystemService(Context.WIFI_SERVICE);
        // An opened and linked screen holds exactly one WiFi lock.
        assertEquals(1, shadowOf(wifi).getActiveLockCount());

        // A null active network is followed by a sticky connectivity broadcast. Both the status
        // flag and the lock count must then drop.
        shadowOf(AppRun.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AppRun.app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(host.waitFor(() -> !ShareData.getShareBooleanData("connection_status")
                && shadowOf(wifi).getActiveLockCount() == 0, 5000));
    }

    @Test
    public void aDatagramThatIsNotTheReadersAnnouncementEndsTheSearch() throws Exception {
        // The reader announces on the next port up, so only the junk datagram reaches the port the
        // app listens on.
        host.announceTo = ReaderHost.UDP_PORT + 1;
        GuoxueMainActivity main = host.startMain(true);
        byte[] junk = "M-SEARCH * HTTP/1.1".getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket s = new DatagramSocket()) {
            // Sent until the search ends: the app binds its port a little after the screen opens.
            assertTrue(host.waitFor(() -> {
                try {
                    // send throws the checked IOException, which the lambda may not throw, so it
                    // is wrapped in an unchecked one.
                    s.send(new DatagramPacket(junk, junk.length, InetAddress.getLoopbackAddress(), ReaderHost.UDP_PORT));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                // The sending stops once the hint shows, that is, once the search has ended.
                return host.top() == main && main.hint_tv.getVisibility() == View.VISIBLE;
            }, 8000));
        }
        // The search ends showing the lost-link hint, with refresh enabled for another try.
        assertEquals(main.getString(R.string.wifi_hint2), main.hint_tv.getText().toString());
        assertTrue(main.swipe.isEnabled());
    }

    @Test
    public void framesArrivingInPiecesAreJoined() throws Exception {
        GuoxueMainActivity main = host.openMain();
        waitForCatalogues(main);
        // From here on the reader sends its frames in pieces, and the chapter list must still come
        // out whole.
        host.reader.splitFrames(true);
        tapRow(main.rv_right, "大学");
        assertTrue(rows(main.rv_right).toString(), host.waitFor(() -> host.top() == main
                && rows(main.rv_right).containsAll(Arrays.asList("经一章", "传一章", "传二章", "传三章")), 15000));
    }

    @Test
    public void anAfternoonAlarmReachesTheReaderAsTwelveHourTime() throws Exception {
        GuoxueMainActivity main = host.openMain();
        waitForCatalogues(main);
        // The reader's alarm (6:30 am) read back first, then 15:30 as the time dialog stores it.
        assertTrue(host.waitFor(() -> "6:30".equals(ShareData.getShareStringData("cfg_time")), 5000));
        // The test stores 15:30 and then opens ConfigClockSubActivity and presses back. That back
        // press is what sends the alarm.
        ShareData.setShareStringData("cfg_time", "15:30");
        main.startActivity(new Intent(main, ConfigClockSubActivity.class));
        assertTrue(host.waitFor(() -> host.top() instanceof ConfigClockSubActivity, 5000));
        host.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The reader's alarm text goes into the failure message. The hour 15 must go out as 3 with
        // pm.
        assertTrue(host.reader.alarm(), host.waitFor(() -> host.reader.alarm().contains(" 3:30 pm "), 5000));
        // Noon is 12 pm, as the reader's own report of it is read back.
        ShareData.setShareStringData("cfg_time", "12:05");
        main.startActivity(new Intent(main, ConfigClockSubActivity.class));
        assertTrue(host.waitFor(() -> host.top() instanceof ConfigClockSubActivity, 5000));
        host.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // 12:05 must go out as 12 pm, not as 0 pm.
        assertTrue(host.reader.alarm(), host.waitFor(() -> host.reader.alarm().contains(" 12:05 pm "), 5000));
    }

    private static byte[] sent(int id, byte[] params) {
        // Builds the frame for the given id and params, checks that it is valid, and returns the
        // params parsed back from it.
        byte[] frame = BtCmd.getCmdBytes(id, params);
        assertTrue(BtCmd.isValidePackage(frame));
        return BtCmd.parsePackage(frame).getParams();
    }

    @Test
    public void countsIndicesAndLengthsFrom128UpReadBackAsBuilt() {
        // A long path of mostly Chinese characters gives the encoded path a large length field.
        String path = "/storage/sdcard0/读经机音频目录/中文经典/大学/传二章/大学之道在明明德在亲民在止于至善知止而后有定定而后能静.mp3";
        byte[] p = sent(BtCmd.EventChapterChangedHelper.getEventId(), BtCmd.EventChapterChangedHelper.getParams(
                "大学/传二章", "00:00/03:04", "传二章", path, "中文经典"));
        assertEquals(path, BtCmd.EventChapterChangedHelper.getChapterPath(p));
        assertEquals("中文经典", BtCmd.EventChapterChangedHelper.getBookTypeName(p));
        // Values of 128 or more, such as 130, 200, 255 and 400, would read back wrong if a field
        // were taken as one signed byte. Each must match what was built.
        assertEquals(400, BtCmd.EventReportCatalogueNumsHelper.getCatalogueNums(
                sent(BtCmd.EventReportCatalogueNumsHelper.getEventId(), BtCmd.EventReportCatalogueNumsHelper.getParams(400))));
        assertEquals(200, BtCmd.EventReportChapterNumsHelper.getChapterNums(
                sent(BtCmd.EventReportChapterNumsHelper.getEventId(), BtCmd.EventReportChapterNumsHelper.getParams(200))));

        p = sent(BtCmd.EventReportCatalogueItemsHelper.getEventId(),
                BtCmd.EventReportCatalogueItemsHelper.getParams("中文经典", 200, 130, "论语", true));
        assertEquals(200, BtCmd.EventReportCatalogueItemsHelper.getTotalNum(p));
        assertEquals(130, BtCmd.EventReportCatalogueItemsHelper.getCurrentIndex(p));
        assertEquals("论语", BtCmd.EventReportCatalogueItemsHelper.getCatalogueName(p));
        p = sent(BtCmd.EventReportChapterItemsHelper.getEventId(),
                BtCmd.EventReportChapterItemsHelper.getParams("中文经典", "论语", 400, 255, "学而篇", ""));
        assertEquals(400, BtCmd.EventReportChapterItemsHelper.getTotalNum(p));
        assertEquals(255, BtCmd.EventReportChapterItemsHelper.getCurrentIndex(p));

        // Timed power-off with 200 minutes.
        assertEquals(200, BtCmd.CmdTimmingPowerOffHelper.getMinutes(
                sent(BtCmd.CmdTimmingPowerOffHelper.getCmdId(), BtCmd.CmdTimmingPowerOffHelper.getParams(200, true))));
        // Start index 200 is given with a page size of 10 passed as a byte.
        assertEquals(200, BtCmd.CmdQueryCatalogueItemsHelper.getStartIndex(sent(BtCmd.CmdQueryCatalogueItemsHelper
                .getCmdId(), BtCmd.CmdQueryCatalogueItemsHelper.getParams("中文经典", 200, (byte) 10))));
        assertEquals(200, BtCmd.CmdQueryChapterItemsHelper.getStartIndex(sent(BtCmd.CmdQueryChapterItemsHelper
                .getCmdId(), BtCmd.CmdQueryChapterItemsHelper.getParams("中文经典", "论语", 200, (byte) 10))));
    }

    @Test
    public void anAfternoonAlarmSetOnTheReaderIsKeptAsTheHourOfTheDay() throws Exception {
        GuoxueMainActivity main = host.openMain();
        waitForCatalogues(main);
        assertEquals("6:30", ShareData.getShareStringData("cfg_time"));
        // The reader sets 3:05 with the pm flag. The app stores the hour of the day with unpadded
        // minutes, giving 15:5.
        host.reader.setAlarmTime(3, 5, false);
        // waitFor's result is ignored here. The assertEquals after it reports the stored value if
        // the wait timed out.
        host.waitFor(() -> "15:5".equals(ShareData.getShareStringData("cfg_time")), 5000);
        assertEquals("15:5", ShareData.getShareStringData("cfg_time"));
        // With the same flag, 12 stays 12 and is stored as 12:0, not 0:0.
        host.reader.setAlarmTime(12, 0, false);
        host.waitFor(() -> "12:0".equals(ShareData.getShareStringData("cfg_time")), 5000);
        assertEquals("12:0", ShareData.getShareStringData("cfg_time"));
    }
}
