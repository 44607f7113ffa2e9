package com.dorlevel.idujing.wifi;

import android.view.View;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.wifi.activity.GuoxueMainActivity;
import com.dorlevel.idujing.wifi.activity.SearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.dorlevel.idujing.wifi.ReaderHost.row;
import static com.dorlevel.idujing.wifi.ReaderHost.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WifiSearchTest {
    /**
     * JUnit 4 builds a new test instance for each test method, so each test gets its own host,
     * stack and reader.
     */
    private final ReaderHost host = new ReaderHost();

    @After
    public void tearDown() throws Exception {
        // This runs even after a failed assertion, so the UDP 8998 permit is given back and the
        // next test does not wait up to 60 s in startMain.
        host.close();
    }

    /** The main screen linked and settled, then its search button opens the search screen. */
    private SearchActivity openSearch() throws Exception {
        GuoxueMainActivity main = host.openMain();
        assertTrue(host.waitFor(() -> host.top() == main && main.rv_right.getChildCount() > 0, 15000));
        // Runs the looper for 600 ms so the btn3 click comes after the 500 ms click throttle.
        host.settle();
        main.findViewById(R.id.btn3).performClick();
        // performClick only records the started intent; the search screen is built when waitFor
        // calls follow().
        assertTrue(host.waitFor(() -> host.top() instanceof SearchActivity, 5000));
        return (SearchActivity) host.top();
    }

    private void search(SearchActivity search, String query) {
        // A settle before each query keeps the go click clear of the throttle, even straight after
        // another click.
        host.settle();
        search.etSearch.setText(query);
        search.findViewById(R.id.search_img_go).performClick();
    }

    @Test
    public void aSearchListsTheReadersChaptersAndARowPlaysOnTheMainScreen() throws Exception {
        SearchActivity search = openSearch();
        search(search, "传");
        // The failure message shows the rows actually listed, so a mismatch can be read from the
        // test output.
        assertTrue(rows(search.rv).toString(), host.waitFor(() -> host.top() == search
                && rows(search.rv).containsAll(Arrays.asList("传一章", "传二章", "传三章", "中文经典 / 大学")), 10000));
        // The reader keeps the last query it received, so this checks the text reached it
        // unchanged.
        assertEquals("传", host.reader.lastSearch());

        row(search.rv, "传三章").performClick();
        // follow() closes the finishing search screen and resumes the main one beneath it, whose
        // current-item text must then be the chosen chapter.
        assertTrue(host.waitFor(() -> host.top() instanceof GuoxueMainActivity
                && "大学/传三章".equals(((GuoxueMainActivity) host.top()).tvCurrent.getText().toString()), 10000));
        assertTrue(search.isDestroyed());
        assertEquals("大学/传三章", host.reader.nowPlaying());
    }

    @Test
    public void theSearchHistoryShowsAndClearsOnlyTheWifiOne() throws Exception {
        SearchActivity search = openSearch();
        // A non-WiFi history entry, written straight to LocalData so the clear below can be shown
        // to leave it alone.
        LocalData.saveHistoryData("论语");
        assertEquals(View.VISIBLE, search.empty.getVisibility());
        search(search, "Sonnet");
        assertTrue(host.waitFor(() -> rows(search.rv).contains("Sonnet 116"), 10000));
        host.settle();
        search.findViewById(R.id.search_back).performClick();
        assertTrue(host.waitFor(() -> host.top() instanceof GuoxueMainActivity, 5000));

        host.settle();
        host.top().findViewById(R.id.btn3).performClick();
        // Requiring a different instance from search rules out the old, closed screen still being
        // counted.
        assertTrue(host.waitFor(() -> host.top() instanceof SearchActivity && host.top() != search, 5000));
        SearchActivity again = (SearchActivity) host.top();
        assertEquals(View.VISIBLE, again.clear_history.getVisibility());
        assertEquals(View.GONE, again.empty.getVisibility());
        assertTrue(rows(again.tagviewHistory).contains("Sonnet"));

        host.settle();
        again.clear_history.performClick();
        // Checked right after the click with no waiting, so the clear must happen within the click
        // itself. "论语" must survive because only the WiFi history is cleared.
        assertEquals(0, LocalData.getWifiHistoryData().length);
        assertArrayEquals(new String[]{"论语"}, LocalData.getHistoryData());
        assertEquals(View.VISIBLE, again.empty.getVisibility());
        assertEquals(View.GONE, again.clear_history.getVisibility());
    }
}
