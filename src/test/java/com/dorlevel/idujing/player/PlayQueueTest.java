/*
 * Runs the player with the home screen bound to PlayService and the single-song ranking board
 * above it, against the local server. ShadowMediaPlayer makes every stream last TRACK_MS and
 * report full buffering 1 ms in. A local waitFor idles the main looper 20 ms at a time between
 * checks, so that posted messages and timed media events run while the test polls. Helpers read
 * the board's cards, the bottom player's title, the queue dialog's rows and the queue stored by
 * SongLoader. The tests cover moving to the next song, closing from the notification, rebuilding
 * the queue in a new service, deleting queue entries and fetching lyrics again after a cut
 * transfer.
 */
package com.dorlevel.idujing.player;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.MainActivity;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.Range.RangeList.RangeListActivity;
import com.dorlevel.idujing.net.HttpUrlConnectionLoader;
import com.dorlevel.idujing.player.downmusic.Down;
import com.dorlevel.idujing.player.recent.SongLoader;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.playutil.service.PlayService;
import com.dorlevel.idujing.playutil.service.PlayerUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The play queue: a ranking board queues its songs through IDuJingApplication.setCurDocumentInfos, the
 * bound PlayService plays them, the bottom player and its queue dialog follow.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayQueueTest {
    /**
     * The simulated length of every track in ms; one test idles 100 ms past it to let a track end.
     */
    private static final int TRACK_MS = 30000;
    /**
     * Set by host(), which the reload test calls a second time, so the buffering callback and
     * later checks reach the newest service.
     */
    private PlayService service;

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
        // The spinning cover animations would otherwise push the clock on by whole tracks while the test waits.
        ShadowChoreographer.setPaused(true);
        AppRun.server();
        host();
    }

    /** A stream reports itself fully buffered as soon as it plays, as a short clip does. */
    private void host() {
        service = AppRun.host();
        // Every data source gets the same MediaInfo: TRACK_MS long, with an event at 1 ms that
        // reports 100 percent buffered to the current service.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0);
            info.scheduleEventAtOffset(1, (mp, smp) -> service.onBufferingUpdate(mp, 100));
            return info;
        });
    }

    /** Like AppRun.waitFor, letting the clock run with the test so frames get drawn. */
    public static boolean waitFor(BooleanSupplier cond, long ms) {
        // The deadline is wall-clock time while looper time moves 20 ms per step, and the sleep
        // lets background threads such as network calls progress; passing () -> false just runs
        // the clock for ms.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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

    /** The home screen (which binds the player service) with the single-song ranking board above it. */
    private RangeListActivity board() {
        AppRun.start(MainActivity.class, new Intent());
        // The home screen binds the service; the board is opened only once PlayerUtil.mService is
        // set, because its play buttons go through the service.
        assertTrue(waitFor(() -> PlayerUtil.mService != null, 5000));
        RangeListActivity board = AppRun.start(RangeListActivity.class, new Intent().putExtra("name", "单曲排行榜"));
        RecyclerView cards = board.findViewById(R.id.recycler_view);
        // Waits until the adapter holds more than five cards and at least one is laid out, since
        // the tests read the first four.
        assertTrue(waitFor(() -> cards.getAdapter().getItemCount() > 5 && cards.getChildCount() > 0, 10000));
        return board;
    }

    /** The board's card at index, scrolled into view. */
    private static View card(RangeListActivity board, int index) {
        RecyclerView cards = board.findViewById(R.id.recycler_view);
        cards.scrollToPosition(index);
        // scrollToPosition takes effect on the next layout, so the view holder is polled for
        // before it is used.
        assertTrue(waitFor(() -> cards.findViewHolderForAdapterPosition(index) != null, 3000));
        return cards.findViewHolderForAdapterPosition(index).itemView;
    }

    private static String id(RangeListActivity board, int index) {
        // A card's song id is read from the tag of its download button.
        return (String) card(board, index).findViewById(R.id.download).getTag();
    }

    private static String title(RangeListActivity board, int index) {
        return ((TextView) card(board, index).findViewById(R.id.tv)).getText().toString();
    }

    private static String bottomTitle(RangeListActivity board) {
        return ((TextView) board.fragment.getView().findViewById(R.id.player_name)).getText().toString();
    }

    private static boolean playing(String id) {
        DocumentInfo current = PlayerUtil.getCurrent();
        // True only while the player plays and its current song has this id, so a paused or
        // different song counts as not playing.
        return PlayerUtil.isPlaying() && current != null && id.equals(current.id);
    }

    /** Opens the bottom player's queue dialog and returns its list. */
    private static RecyclerView queue(RangeListActivity board) {
        // The queue button shows a dialog fragment tagged "playlistframent"; the fragment is
        // awaited first, then its dialog with more than two rows laid out.
        board.fragment.getView().findViewById(R.id.player_list).performClick();
        assertTrue(waitFor(() -> board.getSupportFragmentManager().findFragmentByTag("playlistframent") != null, 3000));
        DialogFragment dialog = (DialogFragment) board.getSupportFragmentManager().findFragmentByTag("playlistframent");
        assertTrue(waitFor(() -> dialog.getDialog() != null
                && ((RecyclerView) dialog.getDialog().findViewById(R.id.recycler_view)).getChildCount() > 2, 3000));
        return dialog.getDialog().findViewById(R.id.recycler_view);
    }

    private static String row(RecyclerView rows, int index) {
        // getChildAt counts laid-out children, not adapter positions, which match here because the
        // queue is shown from its top.
        return ((TextView) rows.getChildAt(index).findViewById(R.id.name)).getText().toString();
    }

    private static List<String> storedQueue() {
        List<String> ids = new ArrayList<>();
        for (DocumentInfo info : SongLoader.getPlayList(AppRun.app())) {
            ids.add(info.id);
        }
        return ids;
    }

    @Test
    public void aBoardQueuePlaysItsFirstSongThenMovesToTheNextUntilTheNotificationCloses() {
        RangeListActivity board = board();
        String first = id(board, 0);
        String second = id(board, 1);

        // A card's play button queues the board in its order and plays that card, so the stored
        // queue starts with cards 0 and 1.
        card(board, 0).findViewById(R.id.btn).performClick();
        assertTrue(waitFor(() -> playing(first), 10000));
        assertEquals(title(board, 0), bottomTitle(board));
        assertEquals(first, storedQueue().get(0));
        assertEquals(second, storedQueue().get(1));

        // the track plays to its end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS + 100));
        assertTrue(waitFor(() -> playing(second), 10000));
        assertEquals(title(board, 1), bottomTitle(board));

        // The notification's 关闭 starts the home screen with close=true: it ends the program without a throw.
        AppRun.app().sendBroadcast(new Intent(PlayService.class.getSimpleName()).putExtra("BUTTON_NOTI", 4));
        // Runs the clock 200 ms so that the broadcast is handled before the started intent is
        // read.
        waitFor(() -> false, 200);
        Intent close = shadowOf(AppRun.app()).getNextStartedActivity();
        assertTrue(close.getBooleanExtra("close", false));
        // The close intent is handed to a fresh home screen; afterwards both screens finish and
        // playback has stopped.
        ActivityController<MainActivity> closing = Robolectric.buildActivity(MainActivity.class, close).setup();
        waitFor(() -> false, 200);
        assertTrue(board.isFinishing() && closing.get().isFinishing());
        assertFalse(PlayerUtil.isPlaying());
        closing.pause().stop().destroy();
    }

    @Test
    public void theQueueAndTheSongInItSurviveAReloadFromTheStores() {
        RangeListActivity board = board();
        String third = id(board, 2);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            titles.add(title(board, i));
        }
        // Playback starts at card 0, then the third row of the queue dialog is chosen.
        card(board, 0).findViewById(R.id.btn).performClick();
        assertTrue(waitFor(() -> playing(id(board, 0)), 10000));
        // the third song picked in the queue dialog
        queue(board).getChildAt(2).findViewById(R.id.name).performClick();
        assertTrue(waitFor(() -> playing(third), 10000));
        List<String> queued = storedQueue();

        // the app starts again: a new player service reads the queue back from the stores
        service.onDestroy();
        AppRun.reset();
        host();
        assertEquals(third, service.getCurrent().id);
        assertFalse(service.isPlaying());
        RangeListActivity again = board();
        assertEquals(titles.get(2), bottomTitle(again));
        RecyclerView rows = queue(again);
        // The reopened queue lists the first three board titles in board order, and the stored
        // queue is unchanged.
        assertEquals(titles, List.of(row(rows, 0), row(rows, 1), row(rows, 2)));
        assertEquals(queued, storedQueue());
        // The bottom player's play button resumes the restored song.
        again.fragment.getView().findViewById(R.id.player_control).performClick();
        assertTrue(waitFor(() -> playing(third), 10000));
    }

    @Test
    public void deletingFromTheQueueKeepsTheOrderAndWhatPlays() {
        RangeListActivity board = board();
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            expected.add(id(board, i));
        }
        String second = expected.get(1);
        // Playback starts at the second card so that one song stands before it in the queue; size
        // is the stored queue length before any delete.
        card(board, 1).findViewById(R.id.btn).performClick();
        assertTrue(waitFor(() -> playing(second), 10000));
        int size = storedQueue().size();
        RecyclerView rows = queue(board);
        TextView heading = (TextView) rows.getRootView().findViewById(R.id.title);

        // a song before the playing one
        rows.getChildAt(0).findViewById(R.id.del).performClick();
        // Runs the clock so the deletion reaches the stores before they are read.
        waitFor(() -> false, 200);
        expected.remove(0);
        assertEquals(expected, storedQueue().subList(0, 3));
        assertEquals(size - 1, storedQueue().size());
        assertEquals("播放列表（" + (size - 1) + "）", heading.getText().toString());
        assertEquals(title(board, 1), row(rows, 0));
        assertTrue(playing(second));

        // the playing song: the one after it plays
        rows.getChildAt(0).findViewById(R.id.del).performClick();
        expected.remove(0);
        assertTrue(waitFor(() -> playing(expected.get(0)), 10000));
        assertEquals(expected, storedQueue().subList(0, 2));
        assertEquals(size - 2, storedQueue().size());
        assertEquals(title(board, 2), bottomTitle(board));
    }

    @Test
    public void lyricsWhoseTransferBrokeOffAreFetchedAgainWhenThePlayerOpensNext() throws Exception {
        // a stand-in for the network between app and server (its pages name its own address), whose first lyric
        // transfer breaks off halfway
        String server = AppRun.server().baseUrl();
        HttpServer gate = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + gate.getAddress().getPort() + "/";
        AtomicInteger lyrics = new AtomicInteger();
        gate.createContext("/", ex -> {
            // The path without its leading slash is appended to the server's base URL.
            String path = ex.getRequestURI().toString().substring(1);
            HttpURLConnection c = (HttpURLConnection) new URL(server + path).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            byte[] in = ex.getRequestBody().readAllBytes();
            // A request body is forwarded only when present, with its Content-Type; setDoOutput
            // must come before getOutputStream.
            if (in.length > 0) {
                c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
                c.setDoOutput(true);
                c.getOutputStream().write(in);
            }
            int code = c.getResponseCode();
            // For status 400 and above HttpURLConnection throws from getInputStream, so the error
            // stream is read instead.
            byte[] body = (code >= 400 ? c.getErrorStream() : c.getInputStream()).readAllBytes();
            String type = c.getContentType();
            if (type != null && type.contains("json")) {
                // JSON answers have the server's address replaced with the gate's, so URLs inside
                // them, lyric files among them, are fetched through the gate as well.
                body = new String(body, StandardCharsets.UTF_8).replace(server, base).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type == null ? "text/plain" : type);
            // Only the first request under media/lrc/ is cut: a length of 0 makes HttpServer send
            // a chunked body, half the bytes go out, and the thrown exception ends the exchange
            // with no closing chunk.
            boolean cut = path.startsWith("media/lrc/") && lyrics.incrementAndGet() == 1;
            ex.sendResponseHeaders(code, cut ? 0 : body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body, 0, cut ? body.length / 2 : body.length);
            out.flush();
            if (cut) {
                throw new IOException("connection lost");
            }
            out.close();
        });
        gate.start();
        try {
            // Points the app's requests at the gate; the finally block stops the gate.
            HttpUrlConnectionLoader.baseUrl = base;
            RangeListActivity board = board();
            String id = id(board, 0);
            card(board, 0).findViewById(R.id.btn).performClick();
            assertTrue(waitFor(() -> playing(id), 10000));
            // Opening the player fetches the lyrics; the test waits until the cut transfer has
            // been counted, then runs the clock one more second.
            AppRun.start(PlayActivity.class, new Intent());
            assertTrue(waitFor(() -> lyrics.get() == 1, 10000));
            waitFor(() -> false, 1000);

            // The second opening must fetch the lyrics again: the cache file at
            // Down.getCacheLrcPath is polled until it equals the bytes read straight from the
            // server.
            AppRun.start(PlayActivity.class, new Intent());
            byte[] served;
            try (InputStream in = new URL(server + "media/lrc/" + id + ".lrc").openStream()) {
                served = in.readAllBytes();
            }
            assertTrue(waitFor(() -> {
                try {
                    return Arrays.equals(served, Files.readAllBytes(Paths.get(Down.getCacheLrcPath(AppRun.app(), id))));
                } catch (IOException e) {
                    return false;
                }
            }, 10000));
        } finally {
            gate.stop(0);
        }
    }
}
