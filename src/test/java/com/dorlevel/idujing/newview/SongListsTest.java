/*
 * Checks the list screens SongsActivity and ZhuanJiActivity, opened with type, name and numbering
 * extras, against the local server through ListRun helpers. list reads the adapter's backing list,
 * count reads the count text on the first row, and menu opens a document's row menu and taps one
 * entry by its text. The tests remove songs from the collected list, where the server changes, and
 * from the recently played list, kept by SongLoader on the device; they also check a ranking
 * board's count, numbering and play queue, and page newest albums to the end.
 */
package com.dorlevel.idujing.newview;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.album.ListRun;
import com.dorlevel.idujing.book.AlbumItemActivity;
import com.dorlevel.idujing.player.recent.SongLoader;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.playutil.service.PlayerUtil;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.widget.loadmore.LoadMoreAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SongListsTest {
    @Before
    public void setUp() {
        AppRun.reset();
        AppRun.server();
        ListRun.login("");
    }

    private static SongsActivity songs(String type, String name, boolean numbered) {
        return AppRun.start(SongsActivity.class, new Intent(AppRun.app(), SongsActivity.class)
                .putExtra("type", type).putExtra("name", name).putExtra("isHasNum", numbered));
    }

    @SuppressWarnings("unchecked")
    private static List<DocumentInfo> list(RecyclerView rv) {
        return ((LoadMoreAdapter<DocumentInfo>) rv.getAdapter()).getList();
    }

    private static String count(RecyclerView rv) {
        return ((TextView) ListRun.row(rv, 0).findViewById(R.id.num)).getText().toString();
    }

    /** Opens the song menu of the row holding the document and taps the entry. */
    private static void menu(SongsActivity screen, RecyclerView rv, String docuId, String entry) {
        // The whole list is scanned and the last matching index is kept; the row used is that
        // index plus one, and an id not in the list leaves -1, so row 0 is tapped.
        int index = -1;
        for (int i = 0; i < list(rv).size(); i++) {
            if (docuId.equals(list(rv).get(i).id)) {
                index = i;
            }
        }
        ListRun.row(rv, index + 1).findViewById(R.id.iv).performClick();
        AppRun.idle(100);
        ListRun.click(ListRun.menuEntry(screen, entry));
    }

    @Test
    public void rowMenuRemovesACollectedSongOnTheServerAndARecentlyPlayedOneHere() {
        ListRun.login("2");
        ListRun.setCollected("2", "103002", true);
        // Logs in user 2 and marks 103002 collected, then asks the server for the total with a
        // page size of 100, so the expected count matches the server and not one page.
        int collected = ListRun.api("Api/Recommend/mycollect", "uid=2&pagesize=100").get("count").getAsInt();
        SongsActivity collect = songs("collect", "收藏", false);
        RecyclerView rv = collect.findViewById(R.id.recycler_view);
        ListRun.rows(rv, 3);
        assertEquals("(" + collected + ")", count(rv));
        menu(collect, rv, "103002", "取消收藏");
        // After the removal the count text drops by one while the adapter's list keeps its size,
        // and the server no longer lists the song as collected.
        assertTrue(AppRun.waitFor(() -> ("(" + (collected - 1) + ")").equals(count(rv)), 10000));
        assertEquals(collected, list(rv).size());
        assertFalse(ListRun.collected("2", "103002"));

        for (String id : new String[]{"103001", "103003"}) {
            // The recently played list is built on the device: each song's info is fetched from
            // the server and added to SongLoader's stores.
            DocumentInfo song = CommonTools.gson.fromJson(
                    ListRun.api("Api/GetFile/file_content", "docu_id=" + id).get("info"), DocumentInfo.class);
            SongLoader.addSong(AppRun.app(), song);
            SongLoader.addRecentList(AppRun.app(), song);
        }
        SongsActivity recent = songs("recentlyplayed", "最近播放", false);
        RecyclerView played = recent.findViewById(R.id.recycler_view);
        int before = SongLoader.getRecentCount(recent);
        ListRun.rows(played, 3);
        assertEquals("(" + before + ")", count(played));
        menu(recent, played, "103001", "删除");
        // Removal from the recent list happens on the device, so the new count is checked at once,
        // without waiting.
        assertEquals("(" + (before - 1) + ")", count(played));
        assertEquals(before - 1, SongLoader.getRecentCount(recent));
    }

    @Test
    public void rankingCountsItsSongsAndARowPlaysTheBoardFromIt() {
        SongsActivity board = songs("range", "经典排行榜", true);
        // The player is bound first, so that tapping a row can start playback.
        ListRun.bindPlayer(board);
        RecyclerView rv = board.findViewById(R.id.recycler_view);
        ListRun.rows(rv, 6);
        assertEquals(6, ListRun.pageToEnd(rv));
        assertEquals("(4)", count(rv));

        View row = ListRun.row(rv, 3);
        assertEquals("2", ((TextView) row.findViewById(R.id.num)).getText().toString());
        // Tapping a row plays its song, 101005, and queues the whole board: the stored play list
        // has 4 songs, the same as the count.
        row.performClick();
        assertTrue(AppRun.waitFor(() -> PlayerUtil.getCurrent() != null
                && "101005".equals(PlayerUtil.getCurrent().id), 10000));
        assertEquals(4, SongLoader.getPlayList(board).size());
    }

    @Test
    public void newestAlbumsPageToTheTotalAndARowOpensItsAlbum() {
        ZhuanJiActivity albums = AppRun.start(ZhuanJiActivity.class, new Intent(AppRun.app(), ZhuanJiActivity.class)
                .putExtra("type", "new").putExtra("name", "最新上架"));
        RecyclerView rv = albums.findViewById(R.id.recycler_view);
        ListRun.rows(rv, 4);
        // Once every page has loaded, four rows stand; the first shows the newest album's title
        // and opens album 104.
        assertEquals(4, ListRun.pageToEnd(rv));
        View first = ListRun.row(rv, 0);
        assertTrue(ListRun.texts(first).contains("唐诗精选"));
        first.performClick();
        Intent album = ListRun.started();
        assertEquals(AlbumItemActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("104", album.getStringExtra("docu_id"));
    }
}
