/*
 * Drives SearchActivity through Robolectric against the server from AppRun.server(), covering
 * searches started from the main screen's search button, result paging, opening what is found, the
 * history tags, and adding a found song to a user's album from AddToAlbumActivity. Each search
 * goes through search(), which types into et and clicks tvTitle_right. Results arrive later, so
 * each test polls the adapter count or the latest toast with AppRun.waitFor before asserting. The
 * private post() reads the server's own state, so the album test checks the server as well as the
 * screen.
 */
package com.dorlevel.idujing.album;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.MainActivity;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.book.AlbumItemActivity;
import com.dorlevel.idujing.book.ChapterActivity;
import com.dorlevel.idujing.playutil.service.PlayerUtil;
import com.dorlevel.idujing.cloud.CloudFragmentTest;
import com.dorlevel.idujing.util.ShareData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching the stand-in server's catalogue (弟子规: album 102 and its 25 songs). */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Before
    public void setUp() {
        AppRun.reset();
        AppRun.server();
    }

    /**
     * The 550 ms wait comes before the click so that it clears the 500 ms click throttle ListRun
     * describes, even right after another click. The 50 ms afterwards lets the click's posted work
     * run.
     */
    private static void click(View view) {
        AppRun.idle(550);
        view.performClick();
        AppRun.idle(50);
    }

    private static RecyclerView results(Activity search) {
        return search.findViewById(R.id.recycler_view);
    }

    /**
     * Reads the adapter directly, so the recycler must already have one when this is called.
     */
    private static int count(Activity search) {
        return results(search).getAdapter().getItemCount();
    }

    /**
     * The click goes through click(), so every search also waits out the throttle. Callers then
     * poll count() for the answer.
     */
    private static void search(Activity search, String word) {
        ((EditText) search.findViewById(R.id.et)).setText(word);
        click(search.findViewById(R.id.tvTitle_right));
    }

    @Test
    public void aSearchFromTheTabPagesItsMarkedResultsAndOneWithoutResultsSaysSo() {
        // host() and longTracks() come before MainActivity starts, so the song this test plays is
        // still current when it is checked.
        AppRun.host();
        CloudFragmentTest.longTracks();
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        // Cleared so that the next started screen is the one the search button opens.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        click(main.findViewById(R.id.search));
        Activity search = AppRun.next();
        assertTrue(search instanceof SearchActivity);
        assertTrue("hot keys", AppRun.waitFor(() -> AppRun.find(search, "唐诗") != null, 10000));

        search(search, "弟子规");
        // The first page holds 10 rows.
        assertTrue(AppRun.waitFor(() -> count(search) == 10, 10000));
        TextView title = (TextView) AppRun.find(search, "弟子规 第1段");
        assertNotNull(title);
        Spanned marked = (Spanned) title.getText();
        // Exactly one coloured span, from 0 to 3, which covers the three characters of 弟子规 at the
        // start of "弟子规 第1段".
        ForegroundColorSpan[] spans = marked.getSpans(0, marked.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, marked.getSpanStart(spans[0]));
        assertEquals(3, marked.getSpanEnd(spans[0]));

        // A song found plays; the album found opens.
        click((View) title.getParent().getParent());
        // The click went to the title's grandparent, the row-level view. The player must then
        // report that song's title as current.
        assertTrue(AppRun.waitFor(() -> PlayerUtil.getCurrent() != null
                && "弟子规 第1段".equals(PlayerUtil.getCurrent().title), 10000));
        shadowOf(AppRun.app()).clearNextStartedActivities();
        // The local find matches the exact, untrimmed text and only shown views, so it picks the
        // album titled 弟子规 and not "弟子规 第1段".
        click((View) find(results(search), "弟子规").getParent().getParent());
        Intent album = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(AlbumItemActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("102", album.getStringExtra("docu_id"));

        RecyclerView rv = results(search);
        // Each scroll to the last row loads one more page: 10 rows become 20, then 26, so the last
        // page brings only the remaining 6.
        for (int expected : new int[]{20, 26}) {
            rv.scrollToPosition(count(search) - 1);
            assertTrue("page up to " + expected, AppRun.waitFor(() -> count(search) == expected, 10000));
        }
        // One more scroll at 26 must add nothing. The 500 ms idle gives any further page time to
        // arrive before the count is checked.
        rv.scrollToPosition(count(search) - 1);
        AppRun.idle(500);
        assertEquals("no page past the total", 26, count(search));

        // A chapter found opens with its songs.
        search(search, "昔孟母");
        assertTrue(AppRun.waitFor(() -> find(results(search), "第二章 昔孟母") != null, 10000));
        shadowOf(AppRun.app()).clearNextStartedActivities();
        click((View) find(results(search), "第二章 昔孟母").getParent().getParent());
        // The chapter must show both 昔孟母 and 窦燕山, so its songs have loaded and not just its title.
        Activity chapter = AppRun.next();
        assertTrue(String.valueOf(chapter), chapter instanceof ChapterActivity);
        assertTrue(AppRun.waitFor(() -> AppRun.find(chapter, "昔孟母") != null && AppRun.find(chapter, "窦燕山") != null, 10000));

        // A word with no match toasts 该条件没有搜索到数据, drops the list to 0 rows, and leaves no earlier
        // result on screen.
        search(search, "没有这个词");
        assertTrue(AppRun.waitFor(() -> "该条件没有搜索到数据".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0, count(search));
        assertNull(AppRun.find(search, "弟子规 第1段"));
    }

    @Test
    public void historyTagsSearchAgainAndCanBeCleared() {
        // This first screen's search stores 小星星 in the history. A SearchActivity started
        // afterwards must list it under tagview_history.
        Activity first = AppRun.start(SearchActivity.class, new Intent());
        search(first, "小星星");
        assertTrue(AppRun.waitFor(() -> count(first) == 1, 10000));
        first.finish();

        Activity search = AppRun.start(SearchActivity.class, new Intent());
        View history = search.findViewById(R.id.tagview_history);
        assertNotNull("the earlier word under 搜索历史", find(history, "小星星"));
        // Clicking a history tag fills et with that word and searches again, giving the same
        // single row.
        click(find(history, "小星星"));
        assertTrue(AppRun.waitFor(() -> count(search) == 1, 10000));
        assertEquals("小星星", ((EditText) search.findViewById(R.id.et)).getText().toString());

        Activity again = AppRun.start(SearchActivity.class, new Intent());
        // tv_del empties the history on this screen and also for a screen started later, which
        // shows 暂无搜索历史 instead.
        click(again.findViewById(R.id.tv_del));
        assertNull(find(again.findViewById(R.id.tagview_history), "小星星"));
        assertNotNull(AppRun.find(again, "暂无搜索历史"));
        Activity later = AppRun.start(SearchActivity.class, new Intent());
        assertNull(find(later.findViewById(R.id.tagview_history), "小星星"));
        assertNotNull(AppRun.find(later, "暂无搜索历史"));
    }

    /**
     * Unlike ListRun.find, this compares untrimmed text and skips views that are not shown. It
     * searches depth-first in child order, returns the first match, and returns null when there is
     * none.
     */
    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aFoundSongGoesIntoTheUsersAlbum() throws Exception {
        // Logs in as user 1 and takes the id of that user's first album from
        // Api/Recommend/myalbum. The answer's info array must not be empty.
        ShareData.setShareStringData("user_id", "1");
        String listid = post("Api/Recommend/myalbum", "uid=1").getAsJsonArray("info").get(0)
                .getAsJsonObject().get("id").getAsString();
        // AddToAlbumActivity's 搜索曲目添加到专辑 entry opens a SearchActivity whose rows show the add
        // view.
        Activity add = AppRun.start(AddToAlbumActivity.class, new Intent().putExtra("listid", listid));
        shadowOf(AppRun.app()).clearNextStartedActivities();
        click(AppRun.find(add, "搜索曲目添加到专辑"));
        Activity search = AppRun.next();
        assertTrue(search instanceof SearchActivity);

        search(search, "两只老虎");
        assertTrue(AppRun.waitFor(() -> count(search) == 1, 10000));
        // getChildAt(0) is the first laid-out row, which with a single result is the 两只老虎 row.
        View row = results(search).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.add).getVisibility());
        click(row);
        assertTrue(AppRun.waitFor(() -> "已添加到专辑".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Walks every broadcast sent and keeps the last add_to_album one. Its listid must be the
        // album the song went into.
        Intent told = null;
        for (Intent sent : shadowOf(AppRun.app()).getBroadcastIntents()) {
            if ("com.dorlevel.idujing.add_to_album".equals(sent.getAction())) {
                told = sent;
            }
        }
        assertNotNull(told);
        assertEquals(listid, told.getStringExtra("listid"));
        // The server must list document 103002 in the album's content, the id the player reports
        // for 两只老虎 in CloudFragmentTest.
        boolean inAlbum = false;
        for (JsonElement doc : post("Api/BookList/my_booklist_content", "listid=" + listid + "&uid=1").getAsJsonArray("info")) {
            inAlbum |= "103002".equals(doc.getAsJsonObject().get("id").getAsString());
        }
        assertTrue(inAlbum);
    }

    /**
     * The same request as ListRun.api, except that POST is set explicitly and checked exceptions
     * reach the test instead of being wrapped in AssertionError. The body is sent as UTF-8 and the
     * whole answer is parsed as one JSON object.
     */
    private static JsonObject post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppRun.server().baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
