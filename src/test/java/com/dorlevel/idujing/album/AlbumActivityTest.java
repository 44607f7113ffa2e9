package com.dorlevel.idujing.album;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.LoginActivity;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.album.adpater.AlbumNewAdapter;
import com.dorlevel.idujing.net.HttpUrlConnectionLoader;
import com.dorlevel.idujing.player.recent.SongLoader;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.playutil.service.PlayerUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    @Before
    public void setUp() {
        AppRun.reset();
        AppRun.server();
        // Tests start logged out; those that need user 2 call ListRun.login("2") themselves.
        ListRun.login("");
    }

    private static AlbumActivity open(Intent extras) {
        // setClass lets callers pass only the extras.
        return AppRun.start(AlbumActivity.class, extras.setClass(AppRun.app(), AlbumActivity.class));
    }

    private static AlbumNewAdapter adapter(AlbumActivity screen) {
        return (AlbumNewAdapter) ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter();
    }

    /** Opens the song menu of the row holding the document. */
    private static void menu(AlbumActivity screen, String docuId) {
        RecyclerView rv = screen.findViewById(R.id.recycler_view);
        // Scans every real item and keeps the last row whose id matches; with no match the index
        // stays -1. The idle lets the menu open before an entry is looked up.
        int index = -1;
        for (int i = 0; i < adapter(screen).getItemRealCount(); i++) {
            if (docuId.equals(adapter(screen).getChildId(i))) {
                index = i;
            }
        }
        ListRun.row(rv, index).findViewById(R.id.iv).performClick();
        AppRun.idle(100);
    }

    /** A book list of user 2 with twelve songs (two pages), 103001 first; its id. */
    private static String twoPageBookList(String name) {
        // Builds "103001,102001,...,102011", twelve ids; with ten rows to a page that is one full
        // page and two songs on the second.
        StringBuilder songs = new StringBuilder("103001");
        for (int i = 1; i <= 11; i++) {
            songs.append(",").append(102000 + i);
        }
        // Creates the list, then adds all twelve songs in one operation_book call under the new
        // list's id.
        String listid = ListRun.api("Api/BookList/operation_booklist", "uid=2&type=1&album_name=" + name)
                .getAsJsonObject("info").get("id").getAsString();
        ListRun.api("Api/BookList/operation_book", "uid=2&type=1&base_id=" + listid + "&docu_id=" + songs);
        return listid;
    }

    @Test
    public void hotSongsPageUpToTheTotalAndARowPlaysTheListFromIt() {
        AlbumActivity screen = open(new Intent().putExtra("type", "hot").putExtra("name", "热门"));
        ListRun.bindPlayer(screen);
        RecyclerView rv = screen.findViewById(R.id.recycler_view);
        ListRun.rows(rv, 1);

        // 34 songs in all and 34 distinct ids, so no page repeats a song.
        assertEquals(34, ListRun.pageToEnd(rv));
        Set<String> ids = new HashSet<>();
        for (DocumentInfo info : adapter(screen).getList()) {
            ids.add(info.id);
        }
        assertEquals(34, ids.size());

        // Row 33 is the last. Clicking it must make its title the current song, with the whole
        // 34-song list as the play list.
        View last = ListRun.row(rv, 33);
        String title = ((TextView) last.findViewById(R.id.tv)).getText().toString();
        last.performClick();
        assertTrue(AppRun.waitFor(() -> PlayerUtil.getCurrent() != null
                && title.equals(PlayerUtil.getCurrent().title), 10000));
        assertEquals(34, SongLoader.getPlayList(screen).size());
    }

    @Test
    public void rowMenuRemovesFromTheBookListAndTheCollectionOnTheServer() {
        String listid = twoPageBookList("lists");

        // Logged out, delete asks for the login first and keeps the row.
        AlbumActivity list = open(new Intent().putExtra("listid", listid).putExtra("name", "lists"));
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // Logged out, delete only starts LoginActivity, and the ten first-page rows stay.
        assertEquals(10, ListRun.rows(rv, 10));
        menu(list, "103001");
        ListRun.click(ListRun.menuEntry(list, "删除"));
        Intent login = ListRun.started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(10, adapter(list).getItemRealCount());

        // Deleting on the first of two pages reloads the first page, the next song moving up into it.
        ListRun.login("2");
        menu(list, "103001");
        ListRun.click(ListRun.menuEntry(list, "删除"));
        // Twelve minus one leaves eleven: 102001 moves to the top, 102010 ends the first page and
        // 102011 is the only song on the second.
        assertTrue(AppRun.waitFor(() -> adapter(list).getItemRealCount() == 10
                && "102001".equals(adapter(list).getChildId(0)), 10000));
        assertEquals("102010", adapter(list).getChildId(9));
        assertEquals(11, ListRun.pageToEnd(rv));
        // A fresh screen shows the same, so the delete was made on the server.
        AlbumActivity again = open(new Intent().putExtra("listid", listid).putExtra("name", "lists"));
        RecyclerView rows = again.findViewById(R.id.recycler_view);
        ListRun.rows(rows, 10);
        assertEquals(11, ListRun.pageToEnd(rows));
        assertEquals("102001", adapter(again).getChildId(0));

        // 103003 is collected first so the collect list holds it; uncollecting must drop exactly
        // one row and clear it on the server.
        ListRun.setCollected("2", "103003", true);
        AlbumActivity collect = open(new Intent().putExtra("type", "collect").putExtra("name", "收藏"));
        ListRun.rows((RecyclerView) collect.findViewById(R.id.recycler_view), 1);
        int before = adapter(collect).getItemRealCount();
        menu(collect, "103003");
        assertFalse(ListRun.menuEntry(collect, "取消收藏") == null);
        ListRun.click(ListRun.menuEntry(collect, "取消收藏"));
        assertTrue(AppRun.waitFor(() -> adapter(collect).getItemRealCount() == before - 1, 10000));
        assertFalse(ListRun.collected("2", "103003"));
    }
    @Test
    public void aSongAddedToTheBookListFromAnotherListShowsWhenTheListComesBack() {
        ListRun.login("2");
        // The name is unique to the run, so the album dialog entry matched below is this list's.
        String name = "lists-" + System.nanoTime();
        String listid = ListRun.api("Api/BookList/operation_booklist", "uid=2&type=1&album_name=" + name)
                .getAsJsonObject("info").get("id").getAsString();
        ListRun.api("Api/BookList/operation_book", "uid=2&type=1&base_id=" + listid + "&docu_id=103001");
        // Kept as a controller so the book list can go to the background while the add happens on
        // another screen, and come back after.
        ActivityController<AlbumActivity> book = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(AppRun.app(), AlbumActivity.class).putExtra("listid", listid).putExtra("name", name)).setup();
        AlbumActivity list = book.get();
        assertEquals(1, ListRun.rows((RecyclerView) list.findViewById(R.id.recycler_view), 1));
        ListRun.click(list.findViewById(R.id.tvTitle_right_image));
        Intent add = ListRun.started();
        assertEquals(AddToAlbumActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(listid, add.getStringExtra("listid"));
        // Paused and stopped, as when another screen covers it.
        book.pause().stop();

        AlbumActivity hot = open(new Intent().putExtra("type", "hot").putExtra("name", "热门"));
        ListRun.rows((RecyclerView) hot.findViewById(R.id.recycler_view), 1);
        // Picks the first hot song, or the second when the first is 103001, which the list already
        // holds.
        String song = adapter(hot).getChildId("103001".equals(adapter(hot).getChildId(0)) ? 1 : 0);
        menu(hot, song);
        ListRun.click(ListRun.menuEntry(hot, "添加到专辑"));
        assertTrue(AppRun.waitFor(() -> hot.getSupportFragmentManager().findFragmentByTag("albumframent") != null, 10000));
        AppRun.idle(100);
        DialogFragment albums = (DialogFragment) hot.getSupportFragmentManager().findFragmentByTag("albumframent");
        ListView names = albums.getDialog().findViewById(R.id.list_view);
        // Finds the dialog row whose item equals the new name; the click passes no view, only
        // position and id.
        int position = -1;
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            if (name.equals(names.getAdapter().getItem(i))) {
                position = i;
            }
        }
        names.performItemClick(null, position, position);
        assertTrue(AppRun.waitFor(() -> albums.getDialog() == null || !albums.getDialog().isShowing(), 10000));

        // Restart and resume must reload the list: two songs, the added one second.
        book.restart().resume();
        assertTrue(AppRun.waitFor(() -> adapter(list).getItemRealCount() == 2, 10000));
        assertEquals(song, adapter(list).getChildId(1));
    }

    @Test
    public void aSecondPageThatFailsOrFindsNoNetworkIsStillToComeAfterADeleteOnTheFirst() {
        ListRun.login("2");
        String listid = twoPageBookList("paging");
        // The active network is saved so each round can put it back.
        ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The second page fails on a closed port, then finds no network; a delete on the first page then
        // reloads it (two pages are held, not one) and the list pages to all the songs left.
        String[] toasts = {"网络不给力,请检查", "请检查您的网络"};
        // Round 0 sends the second page to port 1 on the loopback; round 1 reports no active
        // network. Each round expects its own toast.
        for (int round = 0; round < 2; round++) {
            AlbumActivity list = open(new Intent().putExtra("listid", listid).putExtra("name", "paging"));
            RecyclerView rv = list.findViewById(R.id.recycler_view);
            assertEquals(10, ListRun.rows(rv, 10));
            if (round == 0) {
                HttpUrlConnectionLoader.baseUrl = "http://127.0.0.1:1/";
            } else {
                shadowOf(cm).setActiveNetworkInfo(null);
            }
            // Bringing up row 9, the first page's last, is what starts the second page's request
            // here.
            ListRun.row(rv, 9);
            String toast = toasts[round];
            assertTrue(AppRun.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000));
            AppRun.server();
            shadowOf(cm).setActiveNetworkInfo(network);
            String first = adapter(list).getChildId(0);
            menu(list, first);
            ListRun.click(ListRun.menuEntry(list, "删除"));
            assertTrue(AppRun.waitFor(() -> adapter(list).getItemRealCount() == 10
                    && !first.equals(adapter(list).getChildId(0)), 10000));
            // The list started with twelve: round 0 deletes one and pages to 11, round 1 deletes
            // another and pages to 10.
            assertEquals(11 - round, ListRun.pageToEnd(rv));
        }
    }

    @Test
    public void aSecondPageAnsweringAfterARefreshIsDropped() {
        AlbumActivity screen = open(new Intent().putExtra("type", "hot").putExtra("name", "热门"));
        RecyclerView rv = screen.findViewById(R.id.recycler_view);
        assertEquals(10, ListRun.rows(rv, 10));
        String first = adapter(screen).getChildId(0);
        // The second page's request is held, a pull to refresh asks for the first page, and the answers come
        // in the order the refresh's first, the second page.
        List<Runnable> held = new ArrayList<>();
        // Each AsyncTask started until the override is lifted is held in order: held[0] is the
        // second page, held[1] the refresh's first page.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ListRun.row(rv, 9);
        screen.onRefresh();
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals(2, held.size());
        // The refresh answers first, then the stale second page. The first row must be unchanged,
        // and paging from the top must still reach exactly 34.
        held.get(1).run();
        AppRun.idle(100);
        held.get(0).run();
        AppRun.idle(100);
        assertEquals(first, adapter(screen).getChildId(0));
        rv.scrollToPosition(0);
        AppRun.idle(100);
        assertEquals(34, ListRun.pageToEnd(rv));
    }
}
