/*
 * Opens AlbumItemActivity for album 101 with chapters expanded by default. It checks the adapter's
 * flat row list as chapters are collapsed and expanded, and checks that a song's more button opens
 * a menu fragment for that song. The rows helper reads data positions, while clicks go through
 * RecyclerView adapter positions, so every click adds the adapter's header count. setUp resets
 * AppRun and starts its server and host before each test.
 */
package com.dorlevel.idujing.widget.treeview;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.book.AlbumItemActivity;
import com.dorlevel.idujing.book.pojo.AlbumDocuItem;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.LocalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The album's chapter tree (AlbumItemActivity, album 101: two chapters of two songs each). */
@RunWith(RobolectricTestRunner.class)
public class TreeViewTest {

    @Before
    public void setUp() {
        AppRun.reset();
        AppRun.server();
        AppRun.host();
    }

    private static List<String> rows(TreeViewAdapter adapter) {
        List<String> titles = new ArrayList<>();
        // Iterates data indices only, so the header row is never among the titles.
        for (int i = 0; i < adapter.getDataCount(); i++) {
            titles.add(((AlbumDocuItem) adapter.getData(i)).title);
        }
        return titles;
    }

    /** Clicks the row's view (0 = the row itself) at data position p, as a finger would. */
    private static void click(RecyclerView rv, TreeViewAdapter adapter, int p, int viewId) {
        // A holder exists only for a laid-out row, so the list is scrolled to the row and idled
        // before the lookup.
        rv.scrollToPosition(p + adapter.getHeaderCount());
        AppRun.idle(100);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(p + adapter.getHeaderCount());
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so a
        // missing row fails here with its position.
        assertNotNull("row " + p + " not shown", holder);
        (viewId == 0 ? holder.itemView : holder.itemView.findViewById(viewId)).performClick();
        // 600 ms lets the click's effects settle before the rows are read again.
        AppRun.idle(600);
    }

    @Test
    public void theTreeFlattensExpandedChaptersTogglesThemAndReportsTheTappedSong() {
        // Set before the start so that the album opens with every chapter expanded.
        LocalData.setIsDefaultExpand(true);
        AlbumItemActivity activity = AppRun.start(AlbumItemActivity.class,
                new Intent().putExtra("docu_id", "101"));
        ViewGroup container = activity.findViewById(R.id.container);
        // The list is added to the container only after loading, so the test waits for a first
        // child.
        assertTrue(AppRun.waitFor(() -> container.getChildCount() > 0, 20000));
        RecyclerView rv = (RecyclerView) container.getChildAt(0);
        TreeViewAdapter adapter = (TreeViewAdapter) rv.getAdapter();
        assertEquals(1, adapter.getHeaderCount());
        // Each expanded chapter is followed by its songs, giving six rows for two chapters of two
        // songs each.
        assertEquals(Arrays.asList("第一章 人之初", "人之初", "苟不教", "第二章 昔孟母", "昔孟母", "窦燕山"), rows(adapter));

        // A click on the chapter row itself collapses it and drops its two songs.
        click(rv, adapter, 0, 0);
        assertEquals(Arrays.asList("第一章 人之初", "第二章 昔孟母", "昔孟母", "窦燕山"), rows(adapter));
        // After that collapse the second chapter is at data position 1. A click on its iv icon
        // collapses it too.
        click(rv, adapter, 1, R.id.iv);
        assertEquals(Arrays.asList("第一章 人之初", "第二章 昔孟母"), rows(adapter));
        // The first chapter's icon reopens only that chapter, and the second stays collapsed.
        click(rv, adapter, 0, R.id.iv);
        assertEquals(Arrays.asList("第一章 人之初", "人之初", "苟不教", "第二章 昔孟母"), rows(adapter));

        // The song's "more" button opens the menu of that very song.
        assertEquals(-1, adapter.openedposition);
        // Data position 2 is now 苟不教, the second song under the reopened chapter.
        click(rv, adapter, 2, R.id.iv);
        // openedposition takes the data position, without the header offset.
        assertEquals(2, adapter.openedposition);
        Fragment menu = activity.getSupportFragmentManager().findFragmentByTag("menuframent");
        assertNotNull(menu);
        assertEquals("苟不教", ((DocumentInfo) menu.getArguments().getParcelable("data")).title);
        // The menu receives the same data position as an argument.
        assertEquals(2, menu.getArguments().getInt("position"));
    }
}
