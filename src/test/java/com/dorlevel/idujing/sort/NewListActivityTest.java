/*
 * Drives NewListActivity under Robolectric against the local server that AppRun starts. It checks
 * that the category tabs each list their songs, that the first tab pages to a total of 31, and
 * that tapping a row plays from that page unless the song is members only. setUp resets AppRun,
 * starts the server and calls ListRun.login with an empty string, all before the screen is
 * started. The screen is then bound to the player so that PlayerUtil and SongLoader can be read
 * after the taps.
 */
package com.dorlevel.idujing.sort;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.album.ListRun;
import com.dorlevel.idujing.base.BasePagerAdapter;
import com.dorlevel.idujing.player.recent.SongLoader;
import com.dorlevel.idujing.playutil.service.PlayerUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewListActivityTest {
    @Before
    public void setUp() {
        AppRun.reset();
        AppRun.server();
        ListRun.login("");
    }

    @Test
    public void categoryTabsPageTheirSongsToTheTotalAndARowPlaysThePageUnlessMembersOnly() {
        NewListActivity screen = AppRun.start(NewListActivity.class, new Intent(AppRun.app(), NewListActivity.class));
        ListRun.bindPlayer(screen);
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // The tab count is polled for up to 10000 ms rather than read once, since the tabs may not
        // exist yet when start returns.
        assertTrue(AppRun.waitFor(() -> tabs.getTabCount() == 3, 10000));
        assertEquals("国学经典", tabs.getTabAt(0).getText().toString());
        assertEquals("儿歌童谣", tabs.getTabAt(1).getText().toString());

        BasePagerAdapter pages = (BasePagerAdapter) ((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter();
        RecyclerView first = pages.getItem(0).getView().findViewById(R.id.recycler_view);
        RecyclerView second = pages.getItem(1).getView().findViewById(R.id.recycler_view);
        // The second tab must show exactly 3 rows. The first is only awaited for one row and then
        // paged to its end, so pageToEnd is what counts its 31.
        assertEquals(3, ListRun.rows(second, 3));
        ListRun.rows(first, 1);
        assertEquals(31, ListRun.pageToEnd(first));

        // The last songs are for members only: a non-member's tap plays nothing.
        ListRun.row(first, 30).performClick();
        AppRun.idle(500);
        assertNull(PlayerUtil.getCurrent());
        // Row 28 is a playable row before the members-only tail. Its title is read before the
        // click so that the wait can match the current song against it.
        View row = ListRun.row(first, 28);
        String title = ((TextView) row.findViewById(R.id.tv)).getText().toString();
        row.performClick();
        assertTrue(AppRun.waitFor(() -> PlayerUtil.getCurrent() != null
                && title.equals(PlayerUtil.getCurrent().title), 10000));
        // The play list handed to the player holds all 31 songs of the page, not only the tapped
        // one.
        assertEquals(31, SongLoader.getPlayList(screen).size());
    }
}
