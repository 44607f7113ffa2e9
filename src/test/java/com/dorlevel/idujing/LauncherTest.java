/*
 * Checks that the launcher shows the guide on a first run and that a later launch skips it, using
 * AppRun.launch to follow the screens the launcher hands on to.
 */
package com.dorlevel.idujing;

import android.app.Activity;
import android.view.View;

import com.dorlevel.idujing.util.ShareData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Before
    public void setUp() {
        AppRun.reset();
    }

    @Test
    public void firstRunShowsTheGuideAndALaterRunSkipsIt() {
        Activity guide = AppRun.launch();
        assertTrue(guide instanceof YindaoActivity);
        View next = guide.findViewById(R.id.next);
        View over = guide.findViewById(R.id.over);
        assertEquals(View.GONE, over.getVisibility());
        // Pages 2 to 4: each of the three clicks on next moves one page on, and only the fourth
        // page hides next and shows over.
        for (int page = 2; page <= 4; page++) {
            assertEquals(View.VISIBLE, next.getVisibility());
            next.performClick();
            AppRun.idle(50);
        }
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, over.getVisibility());
        // The FIRST flag is set only when over is clicked, so the second launch goes straight to
        // the login screen.
        assertFalse(ShareData.getShareBooleanData(ShareData.FIRST));

        over.performClick();
        assertTrue(guide.isFinishing());
        assertTrue(ShareData.getShareBooleanData(ShareData.FIRST));
        assertTrue(AppRun.next() instanceof LoginActivity);

        assertTrue(AppRun.launch() instanceof LoginActivity);
    }
}
