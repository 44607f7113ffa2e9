/*
 * Exercises the zone screens under Robolectric with a server set up by AppRun and a login made
 * through ListRun in setUp. The first test pages the zone list to its end, opens zone 1, filters
 * its albums through the tag column and opens an album; the second opens zone 2 and multi-selects
 * its songs into BatchDownloadActivity. Each step reads the next screen's intent through
 * ListRun.started and starts that screen itself, so the tests check the extras each screen passes
 * on.
 */
package com.dorlevel.idujing.cloud;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.album.ListRun;
import com.dorlevel.idujing.book.AlbumItemActivity;
import com.dorlevel.idujing.book.BatchDownloadActivity;
import com.dorlevel.idujing.newview.ZhuanQuItemActivity;
import com.dorlevel.idujing.util.DataHolder;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ZhuanQuTest {
    @Before
    public void setUp() {
        AppRun.reset();
        AppRun.server();
        ListRun.login("");
    }

    @Test
    public void zonesOpenTheirPageWhoseTagColumnFiltersTheAlbums() {
        ZhuanQuActivity zones = AppRun.start(ZhuanQuActivity.class, new Intent(AppRun.app(), ZhuanQuActivity.class));
        RecyclerView cells = zones.findViewById(R.id.recycler_view);
        // Waits for two rows; pageToEnd then reports the count after loading any further pages,
        // and it must still be 2.
        ListRun.rows(cells, 2);
        assertEquals(2, ListRun.pageToEnd(cells));
        assertTrue(ListRun.texts(ListRun.row(cells, 0)).contains("国学启蒙"));
        ListRun.row(cells, 0).performClick();
        Intent open = ListRun.started();
        assertEquals(ZhuanQuItemActivity.class.getName(), open.getComponent().getClassName());
        // The zone id travels as the string "1" in the "aid" extra, not as a number.
        assertEquals("1", open.getStringExtra("aid"));

        ZhuanQuItemActivity zone = AppRun.start(ZhuanQuItemActivity.class, open);
        RecyclerView rv = zone.findViewById(R.id.recycler_view);
        assertEquals(5, ListRun.rows(rv, 5)); // tag columns, the blank first entry, three albums
        GridView columns = ListRun.row(rv, 0).findViewById(R.id.gv);
        assertEquals(1, columns.getCount());
        // Tapping the single column opens the linearTags panel; choosing a tag there both closes
        // it and reloads the list.
        columns.performItemClick(null, 0, 0);
        View panel = zone.findViewById(R.id.linearTags);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ListRun.find(zone.findViewById(R.id.tagview), "弟子规").performClick();
        // The tag filter leaves 3 items where the unfiltered zone had 5 rows; the adapter count is
        // polled because the reload finishes later.
        assertTrue(AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 3, 10000));
        assertEquals(View.GONE, panel.getVisibility());
        // The column now shows the chosen tag in place of its former label.
        assertEquals("弟子规", ((TextView) columns.getAdapter().getView(0, null, columns)).getText().toString());

        // Row 2 of the filtered list is an album whose click passes docu_id "102".
        ListRun.row(rv, 2).performClick();
        Intent album = ListRun.started();
        assertEquals(AlbumItemActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("102", album.getStringExtra("docu_id"));
    }

    @Test
    public void listZoneCountsItsSongsAndMultiSelectTakesThem() {
        ZhuanQuItemActivity zone = AppRun.start(ZhuanQuItemActivity.class,
                new Intent(AppRun.app(), ZhuanQuItemActivity.class).putExtra("aid", "2").putExtra("name", "快乐儿歌"));
        RecyclerView rv = zone.findViewById(R.id.recycler_view);
        assertEquals(5, ListRun.rows(rv, 5));
        View header = ListRun.row(rv, 0);
        // The header counts the zone's songs in parentheses: three songs give "(3)".
        assertEquals("(3)", ((TextView) header.findViewById(R.id.num)).getText().toString());
        assertTrue(ListRun.texts(ListRun.row(rv, 2)).contains("小星星"));

        // most_choice hands every song of the zone to BatchDownloadActivity through DataHolder as
        // a JSON array, so its size matches the header's count of 3.
        ListRun.click(header.findViewById(R.id.most_choice));
        assertEquals(BatchDownloadActivity.class.getName(), ListRun.started().getComponent().getClassName());
        assertEquals(3, JsonParser.parseString(DataHolder.getInstance().getData()).getAsJsonArray().size());
    }
}
