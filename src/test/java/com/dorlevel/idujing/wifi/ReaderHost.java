package com.dorlevel.idujing.wifi;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.util.ShareData;
import com.dorlevel.idujing.wifi.activity.GuoxueMainActivity;
import com.dorlevel.idujing.wifi.socket.MsgSocket;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import wifireader.WifiReader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the wifi tests share: the host on a WiFi network, the reader stand-in (a free TCP port; the app's fixed
 * UDP 8998 held by one test at a time in the whole JVM), the main screen linked to it, and a small activity stack
 * that opens the screens the app starts (loading, search) over it and closes them as they finish.
 */
final class ReaderHost {
    static final int UDP_PORT = 8998;

    WifiReader reader;
    /** Where the reader sends its announcement; a test may send it where the app does not listen. */
    int announceTo = UDP_PORT;
    ActivityController<GuoxueMainActivity> main;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private boolean holding;

    /** One permit for UDP 8998, kept in the system properties so every test class loader sees the same one. */
    private static Semaphore udpPermit() {
        // System properties are one object for the whole JVM, so every test class loader sees the
        // same semaphore; a static field would give one per loader. computeIfAbsent on the
        // synchronized Properties creates it only once.
        return (Semaphore) System.getProperties().computeIfAbsent("idujing.test.udp8998", k -> new Semaphore(1));
    }

    /** WiFi up, the reader started and announcing, the main screen open and linked to it. */
    GuoxueMainActivity openMain() throws Exception {
        startMain(true);
        // Linking can take many looper turns, so allow 20 s.
        assertTrue("the app never linked to the reader", waitFor(this::linked, 20000));
        return main.get();
    }

    boolean linked() {
        // All three must hold: the reader has the TCP link, the app has stored its flag, and no
        // other screen is open over main.
        return reader.isConnected() && ShareData.getShareBooleanData("connection_status") && top() == main.get();
    }

    /** The reader started and announcing, the host on WiFi or on a mobile network, the main screen opened. */
    GuoxueMainActivity startMain(boolean wifi) throws Exception {
        // holding is set only after the permit is taken, so close never releases a permit this
        // host did not get.
        assertTrue("UDP 8998 held by another test", udpPermit().tryAcquire(60, TimeUnit.SECONDS));
        holding = true;
        // A socket from the previous test may still hold the port for a while after that test's
        // permit is released.
        assertTrue("UDP 8998 still bound", portFree(20000));
        AppRun.reset();
        network(wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE);
        reader = WifiReader.start(0, announceTo);
        // Stored before the main screen is built, so the screen has the reader's port when it
        // starts.
        ShareData.setShareIntData("socket_port", reader.tcpPort());
        // Drops screens started in an earlier test, so follow() does not open them over this main
        // screen.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        main = Robolectric.buildActivity(GuoxueMainActivity.class).setup();
        stack.add(main);
        return main.get();
    }

    /** The host's active network, and the system's sticky connectivity broadcast telling of it. */
    static void network(int type) {
        ConnectivityManager cm = AppRun.app().getSystemService(ConnectivityManager.class);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        // The broadcast is sticky, so receivers registered after this call still get it.
        AppRun.app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Closes the screens (the main one drops the link), stops the reader, gives UDP 8998 back once it is free. */
    void close() throws Exception {
        try {
            // Closes from the top down, the reverse of opening order.
            for (int i = stack.size() - 1; i >= 0; i--) {
                stack.get(i).pause().stop().destroy();
            }
            stack.clear();
        } finally {
            WifiReader.stop();
            // The static socket is cleared so the next test does not reuse this test's socket.
            Field f = MsgSocket.class.getDeclaredField("msgSocket");
            f.setAccessible(true);
            f.set(null, null);
            if (holding) {
                // The result is ignored: the permit goes back even if the port is still bound, and
                // the next test's portFree then waits for it.
                portFree(20000);
                holding = false;
                udpPermit().release();
            }
        }
    }

    private static boolean portFree(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // If binding succeeds, the port is free; the socket closes at once. A BindException is
            // a SocketException, so a busy port retries every 100 ms.
            try (DatagramSocket s = new DatagramSocket(UDP_PORT)) {
                return true;
            } catch (SocketException e) {
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * Runs the main looper with its clock moving as real time does, following the screens the app opens and
     * closes, until cond holds or ms pass.
     */
    boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            follow();
            // Moves the looper clock 20 ms and runs what falls due. With the 20 ms sleep below,
            // the clock roughly keeps pace with real time. follow() runs on both sides, so screens
            // started while idling are set up before cond is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Lets the click throttle (500 ms) pass and the app settle. */
    void settle() {
        // 600 ms is more than the 500 ms throttle.
        idleFor(600);
    }

    void idleFor(long ms) {
        // cond never holds, so this always runs the full ms.
        waitFor(() -> false, ms);
    }

    /** Opens each screen the app started over the top one; closes finished ones, resuming the one below. */
    @SuppressWarnings("unchecked")
    private void follow() {
        Intent intent;
        while ((intent = shadowOf(AppRun.app()).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                // An intent with no component names no class to build.
                continue; // a system screen (e.g. WiFi settings)
            }
            int open = -1;
            for (int i = 0; i < stack.size(); i++) {
                // There is no break, so the topmost open instance of the class wins.
                if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    open = i;
                }
            }
            // Only with CLEAR_TOP is an open screen reused: the screens above it are destroyed,
            // and it gets the intent and resumes. Without the flag, a new instance is stacked even
            // if one is open.
            if (open >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                while (stack.size() > open + 1) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                }
                stack.get(open).newIntent(intent).resume();
                continue;
            }
            try {
                Class<? extends Activity> cls =
                        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                if (!stack.isEmpty()) {
                    // The old top is paused before the new screen is set up, in the order Android
                    // uses.
                    stack.get(stack.size() - 1).pause();
                }
                stack.add(Robolectric.buildActivity(cls, intent).setup());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        // The bottom screen is never popped here, only screens above it.
        while (stack.size() > 1 && top().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            stack.get(stack.size() - 1).resume();
        }
    }

    /** The texts of the rows a list shows. */
    static List<String> rows(ViewGroup list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Hidden TextViews are skipped. Texts come in depth-first order.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The row of a list that shows text. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> t = new ArrayList<>();
            collect(list.getChildAt(i), t);
            // The match is exact, and the first matching row wins.
            if (t.contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** Taps the row of a list view that shows text, as a person would. */
    static void tapRow(AdapterView<?> list, String text) {
        View row = row(list, text);
        // The row's adapter position, not its child index, is what the item click listener
        // receives.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
