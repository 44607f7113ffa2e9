/*
 * Runs SearchActivity against AppRun's local server. It waits for the hot keyword tags, clicks
 * one, and follows the result list as LoadMoreAdapter loads a further page each time the list is
 * scrolled to its end. The activity's private pageNumber is read by reflection to check how many
 * pages were requested, both while paging and after the total is reached.
 */
package com.dorlevel.idujing.widget.loadmore;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.album.SearchActivity;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.widget.tag.TagListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The search screen: a hot keyword tag starts a search, and the list asks for the next page at its
 * end until it holds the total (弟子规: the album and its 25 songs = 26 rows, 10 a page).
 */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreTest {

    @Before
    public void setUp() {
        AppRun.reset();
        AppRun.server();
    }

    private static void scrollToEnd(RecyclerView rv) {
        // This uses getItemCount, which may be larger than getItemRealCount, so the last position
        // may be a row that holds no data. The short idle lets the scroll's layout and callbacks
        // run.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        AppRun.idle(100);
    }

    private static int page(SearchActivity activity) throws Exception {
        // pageNumber has no accessor. setAccessible must come before getInt, or the read throws
        // IllegalAccessException.
        Field f = SearchActivity.class.getDeclaredField("pageNumber");
        f.setAccessible(true);
        return f.getInt(activity);
    }

    @Test
    public void aHotKeyTagSearchesAndTheListPagesUntilTheTotal() throws Exception {
        SearchActivity activity = AppRun.start(SearchActivity.class, null);
        TagListView hot = activity.findViewById(R.id.tagview_hot);
        assertTrue(AppRun.waitFor(() -> AppRun.find(activity, "弟子规") != null, 20000));
        View tag = AppRun.find(activity, "弟子规");
        // The tag must be a direct child of the hot tag view, not some other view with the same
        // text.
        assertEquals(hot, tag.getParent());

        tag.performClick();
        // Clicking the tag also writes the keyword into the search box.
        assertEquals("弟子规", ((TextView) activity.findViewById(R.id.et)).getText().toString());
        RecyclerView rv = activity.findViewById(R.id.recycler_view);
        LoadMoreAdapter<?> adapter = (LoadMoreAdapter<?>) rv.getAdapter();
        // getItemRealCount counts data rows only, so 10 means the first page has arrived.
        assertTrue(AppRun.waitFor(() -> adapter.getItemRealCount() == 10, 20000));
        assertEquals("弟子规", ((DocumentInfo) adapter.getItem(0)).title);

        scrollToEnd(rv);
        assertTrue(AppRun.waitFor(() -> adapter.getItemRealCount() == 20, 20000));
        scrollToEnd(rv);
        // The third page brings the last 6 rows: 10 + 10 + 6 = 26.
        assertTrue(AppRun.waitFor(() -> adapter.getItemRealCount() == 26, 20000));
        assertEquals("弟子规 第25段", ((DocumentInfo) adapter.getItem(25)).title);
        assertEquals(3, page(activity));

        // At the total the end of the list asks for nothing more.
        scrollToEnd(rv);
        // Half a second gives any further request time to land before the counts are checked
        // again.
        AppRun.idle(500);
        assertEquals(3, page(activity));
        assertEquals(26, adapter.getItemRealCount());
    }
}
