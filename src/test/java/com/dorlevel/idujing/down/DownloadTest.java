/*
 * Runs downloads end to end against the local server AppRun starts: a user logs in, a song of the
 * single-song ranking board is downloaded through the board's download dialog, and the download
 * manager's tabs are checked as the song moves from downloading to downloaded and is played,
 * refreshed, paused, resumed and deleted. Robolectric only records startService intents, so the
 * tests feed them into one DownloadService they build themselves and keep doing so while they
 * poll. Two tests route the app's requests through a local proxy that stalls the first audio
 * response halfway, which keeps a download in progress for as long as the test needs.
 */
package com.dorlevel.idujing.down;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.MainActivity;
import com.dorlevel.idujing.PswLoginActivity;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.Range.RangeList.RangeListActivity;
import com.dorlevel.idujing.down.fragment.DownFragment;
import com.dorlevel.idujing.down.fragment.DowningFragment;
import com.dorlevel.idujing.net.HttpUrlConnectionLoader;
import com.dorlevel.idujing.player.downmusic.Down;
import com.dorlevel.idujing.player.downmusic.DownloadDbEntity;
import com.dorlevel.idujing.player.downmusic.DownloadService;
import com.dorlevel.idujing.player.downmusic.DownloadStatus;
import com.dorlevel.idujing.player.provider.DownFileStore;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.playutil.service.PlayerUtil;
import com.dorlevel.idujing.util.DataCleanManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.dorlevel.idujing.player.PlayQueueTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads: a song of a ranking board downloads through the download dialog and DownloadService, shows
 * in the download manager and plays from its (head-encrypted) local file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Built on the first download command and then reused, so every command reaches the same
     * service instance.
     */
    private DownloadService downloads;
    /**
     * Raised before each onStartCommand, so each command gets a new start id, the first being 1.
     */
    private int startId;
    /**
     * The stalling proxy made by hold(); only tests that call hold() set it, so tearDown stops it
     * only when it exists.
     */
    private HttpServer gate;

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
        ShadowChoreographer.setPaused(true);
        AppRun.server();
        AppRun.host();
        // Every test starts from a user logged in through the login screen; the screen finishing
        // is how a successful login shows.
        PswLoginActivity login = AppRun.start(PswLoginActivity.class, new Intent());
        ((TextView) login.findViewById(R.id.phone)).setText("13800000001");
        ((TextView) login.findViewById(R.id.psw)).setText("123456");
        login.findViewById(R.id.login).performClick();
        assertTrue(waitFor(login::isFinishing, 10000));
    }

    @After
    public void tearDown() {
        if (gate != null) {
            // A delay of 0 stops the proxy at once, without waiting for exchanges it is still
            // holding.
            gate.stop(0);
        }
    }

    /** The commands the app sends with startService, handed to the download service the manifest names. */
    private void serviceCommands() {
        Intent intent;
        // Drains every start intent recorded so far; intents that resolve to some other service
        // are taken off the queue and dropped.
        while ((intent = shadowOf(AppRun.app()).getNextStartedService()) != null) {
            ResolveInfo info = AppRun.app().getPackageManager().resolveService(intent, 0);
            if (info != null && DownloadService.class.getName().equals(info.serviceInfo.name)) {
                if (downloads == null) {
                    downloads = Robolectric.buildService(DownloadService.class).create().get();
                }
                downloads.onStartCommand(intent, 0, ++startId);
            }
        }
    }

    private boolean waitWithService(java.util.function.BooleanSupplier cond, long ms) {
        // Feeds service commands on each poll, since a download started or paused while waiting
        // reaches DownloadService only through serviceCommands.
        return waitFor(() -> {
            serviceCommands();
            return cond.getAsBoolean();
        }, ms);
    }

    private RangeListActivity board() {
        AppRun.start(MainActivity.class, new Intent());
        // Waits for MainActivity's player service to be set in PlayerUtil, which the later
        // playback checks read.
        assertTrue(waitFor(() -> PlayerUtil.mService != null, 5000));
        RangeListActivity board = AppRun.start(RangeListActivity.class, new Intent().putExtra("name", "单曲排行榜"));
        RecyclerView cards = board.findViewById(R.id.recycler_view);
        // More than one card is required because the tests download from cards 0 and 1.
        assertTrue(waitFor(() -> cards.getChildCount() > 1, 10000));
        return board;
    }

    /** Taps the card's download and the first file the download dialog offers; returns the song's id and title. */
    private String[] download(RangeListActivity board, int index) {
        View card = ((RecyclerView) board.findViewById(R.id.recycler_view)).getChildAt(index);
        card.findViewById(R.id.download).performClick();
        // The dialog is looked up by the tag the app gives it, spelled as it stands.
        assertTrue(waitFor(() -> board.getSupportFragmentManager().findFragmentByTag("downframent") != null, 5000));
        DialogFragment dialog = (DialogFragment) board.getSupportFragmentManager().findFragmentByTag("downframent");
        assertTrue(waitFor(() -> dialog.getDialog() != null, 3000));
        ListView files = dialog.getDialog().findViewById(R.id.list_view);
        // Clicks the dialog's first file by position, passing a row view built by the list's
        // adapter.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        // The download button's tag holds the song id; the card's tv text is the title the manager
        // lists.
        return new String[]{(String) card.findViewById(R.id.download).getTag(),
                ((TextView) card.findViewById(R.id.tv)).getText().toString()};
    }

    /** One tab of the download manager, once the pager has made its view. */
    private static <T extends Fragment> T tab(DownActivity manager, Class<T> tab) {
        List<T> found = new ArrayList<>();
        // Polls until the pager has created a fragment of that class and its view; fragments
        // without a view are passed over.
        assertTrue(waitFor(() -> {
            for (Fragment fragment : manager.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(fragment) && fragment.getView() != null) {
                    found.add(tab.cast(fragment));
                }
            }
            return !found.isEmpty();
        }, 3000));
        return found.get(0);
    }

    /** The list of one tab of the download manager. */
    private static RecyclerView list(DownActivity manager, Class<? extends Fragment> tab) {
        return tab(manager, tab).getView().findViewById(R.id.recycler_view);
    }

    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a name view are left out, so for a list whose first child has none,
            // an index into names() is one less than the child index.
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            if (name != null) {
                out.add(name.getText().toString());
            }
        }
        return out;
    }

    private static byte[] served(String id) throws Exception {
        // Fetches the bytes the server serves for the song directly, to compare them with the
        // local file.
        HttpURLConnection c = (HttpURLConnection) new URL(AppRun.server().baseUrl() + "media/audio/" + id + ".wav").openConnection();
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Taps the song in the downloaded tab: it plays from the local file, whose decrypted copy is what was served. */
    private void playsFromTheLocalFile(DownActivity manager, String id, String title) throws Exception {
        RecyclerView downed = list(manager, DownFragment.class);
        assertTrue(waitFor(() -> names(downed).contains(title), 5000));
        // The 1 + index offset accounts for the nameless first child that names() leaves out.
        downed.getChildAt(1 + names(downed).indexOf(title)).performClick();
        assertTrue(waitFor(() -> {
            DocumentInfo current = PlayerUtil.getCurrent();
            // Playing counts only when the current document is this song.
            return PlayerUtil.isPlaying() && current != null && id.equals(current.id);
        }, 10000));
        File local = new File(Down.getDownPath(AppRun.app(), id));
        byte[] served = served(id);
        // The stored file keeps the served length but not the served bytes, while the copy that
        // DataCleanManager.getTempFile names holds exactly the served bytes.
        assertEquals(served.length, local.length());
        assertFalse(java.util.Arrays.equals(served, Files.readAllBytes(local.toPath())));
        assertArrayEquals(served, Files.readAllBytes(DataCleanManager.getTempFile(AppRun.app(), local.getPath()).toPath()));
        // a local file counts as fully buffered
        ProgressBar pb = manager.fragment.getView().findViewById(R.id.pb);
        assertTrue(waitFor(() -> pb.getSecondaryProgress() == 1000, 3000));
    }

    @Test
    public void aSongDownloadsShowsInTheDownloadedTabPlaysFromTheLocalFileAndIsDeleted() throws Exception {
        RangeListActivity board = board();
        String[] song = download(board, 0);
        String id = song[0];
        // Completion is polled while commands are fed, because the dialog's choice reaches
        // DownloadService only as a start command.
        assertTrue(waitWithService(() -> Down.getMusicDownState(AppRun.app(), id) == Down.DOWN_COMPLETED, 15000));

        DownActivity manager = AppRun.start(DownActivity.class, new Intent());
        playsFromTheLocalFile(manager, id, song[1]);

        RecyclerView downed = list(manager, DownFragment.class);
        File local = new File(Down.getDownPath(AppRun.app(), id));
        // Deleting from the downloaded tab must remove the row, the file, the stored path (which
        // reads empty afterwards) and the download state (back to DOWN_NULL).
        downed.getChildAt(1 + names(downed).indexOf(song[1])).findViewById(R.id.del).performClick();
        assertTrue(waitFor(() -> !names(downed).contains(song[1]), 3000));
        assertFalse(local.exists());
        assertEquals("", Down.getDownPath(AppRun.app(), id));
        assertEquals(Down.DOWN_NULL, Down.getMusicDownState(AppRun.app(), id));
    }

    @Test
    public void aReloadOfTheDownloadedTabReachesItsListOnTheMainThreadAndEmptiesIt() throws Exception {
        RangeListActivity board = board();
        String[] song = download(board, 0);
        assertTrue(waitWithService(() -> Down.getMusicDownState(AppRun.app(), song[0]) == Down.DOWN_COMPLETED, 15000));
        DownActivity first = AppRun.start(DownActivity.class, new Intent());
        RecyclerView shown = list(first, DownFragment.class);
        assertTrue(waitFor(() -> names(shown).contains(song[1]), 5000));

        // a second download manager deletes the song; the first one is pulled to refresh
        RecyclerView other = list(AppRun.start(DownActivity.class, new Intent()), DownFragment.class);
        assertTrue(waitFor(() -> names(other).contains(song[1]), 5000));
        other.getChildAt(1 + names(other).indexOf(song[1])).findViewById(R.id.del).performClick();
        // Row count before the refresh, kept to show that the reload has not changed the list by
        // the end of the sleep.
        int rows = shown.getAdapter().getItemCount();
        tab(first, DownFragment.class).onRefresh();
        // the load ends on its own thread, but the list's data changes only when the main thread takes it
        Thread.sleep(1000);
        // Thread.sleep runs no main-thread work, so the count must still be the old one; the empty
        // list is expected only once waitFor polls.
        assertEquals(rows, shown.getAdapter().getItemCount());
        assertTrue(waitFor(() -> shown.getAdapter().getItemCount() == 0 && names(shown).isEmpty(), 5000));
    }

    /** A stand-in for the network between app and server that holds the first song half sent until release. */
    private AtomicBoolean hold(CountDownLatch release) throws Exception {
        // Set by the one exchange that stalls, so a test can wait until a download is actually
        // held.
        AtomicBoolean held = new AtomicBoolean();
        String server = AppRun.server().baseUrl();
        // Port 0 takes any free port; the chosen port is read back to build the app's base URL.
        gate = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gate.createContext("/", ex -> {
            // Drops the leading slash so the path can be appended to the server's base URL.
            String path = ex.getRequestURI().toString().substring(1);
            HttpURLConnection c = (HttpURLConnection) new URL(server + path).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            // Only these two request headers are forwarded; Range is among them, so a request for
            // part of a file reaches the server unchanged.
            for (String h : new String[]{"Content-Type", "Range"}) {
                if (ex.getRequestHeaders().getFirst(h) != null) {
                    c.setRequestProperty(h, ex.getRequestHeaders().getFirst(h));
                }
            }
            byte[] in = ex.getRequestBody().readAllBytes();
            if (in.length > 0) {
                c.setDoOutput(true);
                c.getOutputStream().write(in);
            }
            int code = c.getResponseCode();
            // Error answers are read from the error stream, because
            // HttpURLConnection.getInputStream throws for status 400 and above.
            byte[] body = (code >= 400 ? c.getErrorStream() : c.getInputStream()).readAllBytes();
            for (String h : new String[]{"Content-Type", "Content-Range"}) {
                if (c.getHeaderField(h) != null) {
                    ex.getResponseHeaders().set(h, c.getHeaderField(h));
                }
            }
            // The full length is announced before any body is sent, so a client held halfway sees
            // an unfinished body rather than a short one.
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                int half = 0;
                // compareAndSet lets only the first audio response stall, and later audio passes
                // straight through. Example: a 1000-byte body sends bytes 0 to 499, waits up to 20
                // s for release, then sends bytes 500 to 999.
                if (path.startsWith("media/audio/") && held.compareAndSet(false, true)) {
                    half = body.length / 2;
                    out.write(body, 0, half);
                    out.flush();
                    try {
                        release.await(20, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // If interrupted while held, the exchange ends without sending the second
                        // half.
                        return;
                    }
                }
                out.write(body, half, body.length - half);
            }
        });
        // The default executor would run exchanges one at a time, so a held song would block every
        // other request.
        gate.setExecutor(java.util.concurrent.Executors.newCachedThreadPool()); // others pass while a song is held
        gate.start();
        // Points the app's loader at the proxy, so the app's requests go through it from here on;
        // served() and MineRun still reach the server directly.
        HttpUrlConnectionLoader.baseUrl = "http://127.0.0.1:" + gate.getAddress().getPort() + "/";
        return held;
    }

    @Test
    public void aReloadOfTheDownloadingTabReachesItsListOnTheMainThread() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean held = hold(release);
        RangeListActivity board = board();
        String[] first = download(board, 0);
        // held turns true once the first song's data is stalled halfway, which keeps that song in
        // the downloading tab.
        assertTrue(waitWithService(held::get, 15000));
        DownActivity manager = AppRun.start(DownActivity.class, new Intent());
        RecyclerView downing = list(manager, DowningFragment.class);
        assertTrue(waitFor(() -> names(downing).contains(first[1]), 5000));

        // a second song waits behind the held one; the tab is pulled to refresh
        String[] second = download(board, 1);
        // The second song sits in DOWN_ING while it waits behind the held one.
        assertTrue(waitWithService(() -> Down.getMusicDownState(AppRun.app(), second[0]) == Down.DOWN_ING, 5000));
        int rows = downing.getAdapter().getItemCount();
        tab(manager, DowningFragment.class).onRefresh();
        Thread.sleep(1000);
        // As in the downloaded-tab test, the sleep alone must leave the adapter's count as it was.
        assertEquals(rows, downing.getAdapter().getItemCount());
        assertTrue(waitFor(() -> names(downing).containsAll(List.of(first[1], second[1])), 5000));
        // Releasing the first song lets the queue go on, and the second song then completes.
        release.countDown();
        assertTrue(waitWithService(() -> Down.getMusicDownState(AppRun.app(), second[0]) == Down.DOWN_COMPLETED, 15000));
    }

    @Test
    public void aDownloadPausedHalfwayResumesWhereItStoppedAndPlays() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean held = hold(release);

        RangeListActivity board = board();
        String[] song = download(board, 1);
        String id = song[0];
        assertTrue(waitWithService(held::get, 15000));
        DownActivity manager = AppRun.start(DownActivity.class, new Intent());
        RecyclerView downing = list(manager, DowningFragment.class);
        assertTrue(waitFor(() -> names(downing).contains(song[1]), 5000));
        // Child 1 is the song's row, after the list's nameless first child.
        TextView state = downing.getChildAt(1).findViewById(R.id.state_btn);
        // While the song downloads, the button offers 暂停; once paused, it offers 开始.
        assertEquals("暂停", state.getText().toString());

        state.performClick();
        // The pause command is delivered before the proxy lets go, so the download stops while
        // only part of the body has arrived.
        serviceCommands();
        release.countDown();
        assertTrue(waitWithService(() -> "开始".equals(((TextView) downing.getChildAt(1).findViewById(R.id.state_btn))
                .getText().toString()), 10000));
        DownloadDbEntity paused = DownFileStore.getInstance(AppRun.app()).getDownloadDBEntity(id);
        assertEquals(DownloadStatus.DOWNLOAD_STATUS_PAUSE, paused.getDownloadStatus());
        // The partial progress is kept: it is above zero, below the served size, and equal to the
        // bytes on disk.
        assertTrue(paused.getCompletedSize() > 0 && paused.getCompletedSize() < served(id).length);
        assertEquals(paused.getCompletedSize(), new File(paused.getSaveDirPath(), paused.getFileName()).length());

        // Tapping 开始 resumes the download; since the proxy stalls only once, the download
        // completes and the song leaves the downloading tab.
        downing.getChildAt(1).findViewById(R.id.state_btn).performClick();
        assertTrue(waitWithService(() -> Down.getMusicDownState(AppRun.app(), id) == Down.DOWN_COMPLETED, 15000));
        assertTrue(waitFor(() -> !names(downing).contains(song[1]), 3000));
        // The resumed file must still decode to exactly the served bytes, which shows that the
        // second part was joined at the right offset.
        playsFromTheLocalFile(manager, id, song[1]);
    }
}
