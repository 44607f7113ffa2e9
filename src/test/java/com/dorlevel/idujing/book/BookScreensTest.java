/*
 * Opens AlbumItemActivity, ChapterActivity, CategoryActivity and TagsActivity straight from
 * intents and checks their lists against the server's data, using ListRun for rows, paging, clicks
 * and started intents. Screens that play a song are bound to the player service first, so a
 * clicked song becomes PlayerUtil's current one and SongLoader's play list can be counted. Every
 * test starts logged out. The collection test logs in as user 2 and resets that album's collection
 * on the server before opening the screen, so the toggle starts from a known state.
 */
package com.dorlevel.idujing.book;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.album.AlbumActivity;
import com.dorlevel.idujing.album.ListRun;
import com.dorlevel.idujing.album.adpater.AlbumNewAdapter;
import com.dorlevel.idujing.newview.ZhuanJiBriefActivity;
import com.dorlevel.idujing.player.recent.SongLoader;
import com.dorlevel.idujing.playutil.service.PlayerUtil;
import com.dorlevel.idujing.util.LocalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookScreensTest {
    @Before
    public void setUp() {
        // Logging out here matters to the album tree test, which expects the members-only song to
        // be left out of the play list.
        AppRun.reset();
        AppRun.server();
        ListRun.login("");
    }

    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        // setClass points the given intent at the screen, so callers pass only the extras.
        return AppRun.start(screen, extras.setClass(AppRun.app(), screen));
    }

    private static int icon(ImageView view) {
        // Returns the resource id the drawable was created from, so the collect icon can be
        // compared with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The tree list the screen puts into its container once the answer is in. */
    private static RecyclerView tree(Activity screen, int rows) {
        // Waits until the container has a child whose adapter holds at least the given number of
        // rows. That first child is cast to RecyclerView.
        ViewGroup container = screen.findViewById(R.id.container);
        assertTrue(AppRun.waitFor(() -> container.getChildCount() > 0
                && ((RecyclerView) container.getChildAt(0)).getAdapter().getItemCount() >= rows, 10000));
        return (RecyclerView) container.getChildAt(0);
    }

    private static void assertStarted(Class<?> screen, String extra, String value) {
        // Compares the class and one string extra of the next started intent. When nothing was
        // started, ListRun.started gives null and the test fails on it.
        Intent intent = ListRun.started();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(extra));
    }

    @Test
    public void albumShowsItsSongCountTogglesItsCollectionOnTheServerAndOpensItsIntro() {
        ListRun.login("2");
        // Clears user 2's collection of album 101 first, so the icon starts as unlike whatever an
        // earlier run left behind.
        ListRun.setCollected("2", "101", false);
        AlbumItemActivity album = open(AlbumItemActivity.class, new Intent().putExtra("docu_id", "101"));
        RecyclerView tree = tree(album, 1);
        View header = ListRun.row(tree, 0);
        assertEquals("三字经", ((TextView) album.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(ListRun.texts(header).contains("共4首"));

        ImageView like = album.findViewById(R.id.tvTitle_right_image);
        assertEquals(R.drawable.icon_zhuanji_unlike, icon(like));
        // Each click is checked twice: the icon must flip, and the server's is_collection must
        // agree, first 1 and then 0.
        ListRun.click(like);
        assertTrue(AppRun.waitFor(() -> icon(like) == R.drawable.icon_zhuanji_like, 10000));
        assertTrue(ListRun.collected("2", "101"));
        ListRun.click(like);
        assertTrue(AppRun.waitFor(() -> icon(like) == R.drawable.icon_zhuanji_unlike, 10000));
        assertFalse(ListRun.collected("2", "101"));

        // The header's iv opens ZhuanJiBriefActivity, which shows the album name and its intro
        // text.
        ListRun.click(header.findViewById(R.id.iv));
        Activity brief = AppRun.next();
        assertTrue(brief instanceof ZhuanJiBriefActivity);
        assertTrue(AppRun.texts(brief).containsAll(Arrays.asList("三字经", "蒙学经典，三字一句。")));
    }

    @Test
    public void chapterCountsItsSectionsAndASongPlaysAmongThem() {
        ChapterActivity chapter = open(ChapterActivity.class,
                new Intent().putExtra("docu_id", "101001").putExtra("name", "第一章 人之初"));
        // Bound before the tree loads, so the clicked song plays through the service.
        ListRun.bindPlayer(chapter);
        RecyclerView tree = tree(chapter, 3);
        assertEquals(3, tree.getAdapter().getItemCount());
        // There are three rows, and the first reads 小节  2. The play list after the click holds 2
        // songs, which matches that count.
        assertTrue(ListRun.texts(ListRun.row(tree, 0)).contains("小节  2"));

        View song = ListRun.row(tree, 2);
        assertTrue(ListRun.texts(song).contains("苟不教"));
        song.performClick();
        assertTrue(AppRun.waitFor(() -> PlayerUtil.getCurrent() != null
                && "101003".equals(PlayerUtil.getCurrent().id), 10000));
        assertEquals(2, SongLoader.getPlayList(chapter).size());
    }

    @Test
    public void categoryShowsSongsAndAlbumsAndItsMoreListPagesToTheTotal() {
        CategoryActivity category = open(CategoryActivity.class,
                new Intent().putExtra("category_id", "1").putExtra("name", "国学经典"));
        RecyclerView rv = category.findViewById(R.id.recycler_view);
        // Waits for 6 rows, then pageToEnd shows that no further page comes, so the category has 6
        // rows in all. Row 1 holds 3 song views in its linear, and row 4 is the album 弟子规, id 102.
        ListRun.rows(rv, 6);
        assertEquals(6, ListRun.pageToEnd(rv));
        assertTrue(ListRun.texts(ListRun.row(rv, 0)).contains("推荐单曲"));
        assertEquals(3, ((ViewGroup) ListRun.row(rv, 1).findViewById(R.id.linear)).getChildCount());
        assertTrue(ListRun.texts(ListRun.row(rv, 2)).contains("经典专辑"));
        assertTrue(ListRun.texts(ListRun.row(rv, 4)).contains("弟子规"));

        ListRun.row(rv, 4).performClick();
        assertStarted(AlbumItemActivity.class, "docu_id", "102");

        // The songs row's more view asks for AlbumActivity with type song_more. The test starts
        // that intent itself and pages it to its end at 31 songs.
        ListRun.row(rv, 1).findViewById(R.id.more).performClick();
        Intent more = ListRun.started();
        assertEquals("song_more", more.getStringExtra("type"));
        AlbumActivity songs = AppRun.start(AlbumActivity.class, more);
        RecyclerView list = songs.findViewById(R.id.recycler_view);
        ListRun.rows(list, 1);
        assertEquals(31, ListRun.pageToEnd(list));
    }

    @Test
    public void tagSetShowsItsTagsWhoseDocumentsOpenOrItsDocumentCards() {
        TagsActivity tags = open(TagsActivity.class, new Intent().putExtra("aid", "1").putExtra("name", "国学启蒙"));
        RecyclerView rv = tags.findViewById(R.id.recycler_view);
        // Five rows. The four tag names follow in order from index 1, so 弟子规 is row 3.
        assertEquals(5, ListRun.rows(rv, 5));
        List<String> names = Arrays.asList("蒙学", "三字经", "弟子规", "唐诗");
        for (int i = 1; i < 5; i++) {
            assertEquals(names.get(i - 1), ((TextView) ListRun.row(rv, i)).getText().toString());
        }
        // The tag's intent carries type getDocumentByTag. The list it opens holds one document,
        // 102, which opens its album.
        ListRun.row(rv, 3).performClick();
        Intent byTag = ListRun.started();
        assertEquals("getDocumentByTag", byTag.getStringExtra("type"));
        AlbumActivity documents = AppRun.start(AlbumActivity.class, byTag);
        RecyclerView list = documents.findViewById(R.id.recycler_view);
        assertEquals(1, ListRun.rows(list, 1));
        assertEquals("102", ((AlbumNewAdapter) list.getAdapter()).getChildId(0));
        ListRun.row(list, 0).performClick();
        assertStarted(AlbumItemActivity.class, "docu_id", "102");

        // Tag set 2 shows 3 document cards instead of tags, and the first card holds 小星星.
        TagsActivity set = open(TagsActivity.class, new Intent().putExtra("aid", "2").putExtra("name", "快乐儿歌"));
        RecyclerView cards = set.findViewById(R.id.recycler_view);
        assertEquals(3, ListRun.rows(cards, 3));
        assertTrue(ListRun.texts(ListRun.row(cards, 0)).contains("小星星"));
    }
    @Test
    public void albumTreeOpensAFolderPlaysASongAndPlaysAllTheUserMayHear() {
        // Folders start closed, so the tree holds 3 rows until opening row 1 adds 2 more, giving
        // 5.
        LocalData.setIsDefaultExpand(false);
        AlbumItemActivity album = open(AlbumItemActivity.class, new Intent().putExtra("docu_id", "101"));
        ListRun.bindPlayer(album);
        RecyclerView tree = tree(album, 3);
        assertEquals(3, tree.getAdapter().getItemCount());
        ListRun.row(tree, 1).performClick();
        assertEquals(5, tree.getAdapter().getItemCount());
        View song = ListRun.row(tree, 3);
        // Row 3 is a song in the opened folder. Its first two texts are its number 2 and its title
        // 苟不教, and playing it loads a play list of 4 songs.
        assertEquals(Arrays.asList("2", "苟不教"), ListRun.texts(song).subList(0, 2));
        song.performClick();
        assertTrue(AppRun.waitFor(() -> PlayerUtil.getCurrent() != null
                && "101003".equals(PlayerUtil.getCurrent().id), 10000));
        assertEquals(4, SongLoader.getPlayList(album).size());

        // 窦燕山 is for members only.
        ListRun.click(ListRun.row(tree, 0).findViewById(R.id.linear));
        // Clicking row 0's linear plays the album from 101002. Logged out, the play list drops the
        // members-only song and holds 3 instead of 4.
        assertTrue(AppRun.waitFor(() -> "101002".equals(PlayerUtil.getCurrent().id), 10000));
        assertEquals(3, SongLoader.getPlayList(album).size());
    }
}
