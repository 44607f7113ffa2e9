/*
 * Drives HuaceActivity under Robolectric with a picture-book code in the "str" extra, and checks
 * the page against the player: which item is current, the title, the lyric lines, the picture
 * viewer and the page list. Each test resets AppRun and brings up its server and host in setUp.
 * The tests then move time forward themselves, through AppRun.idle, the main looper's shadow and
 * AppRun.waitFor polls. The showing helper is the common gate: the title and PlayerUtil's current
 * id must agree before a test takes its next step, so every click acts on a page whose item is
 * loaded.
 */
package com.dorlevel.idujing.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.ImageA;
import com.dorlevel.idujing.MainActivity;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.playutil.service.PlayerUtil;

import org.junit.Before;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picture book of a scanned QR code (PB001 on the stand-in server: 小星星, 两只老虎). */
@RunWith(RobolectricTestRunner.class)
public class HuaceActivityTest {
    /**
     * Set by each test that starts the book; title() and showing() read it, so neither may be
     * called before a test assigns it.
     */
    private HuaceActivity book;

    @Before
    public void setUp() {
        AppRun.reset();
        AppRun.server();
        AppRun.host();
        CloudFragmentTest.longTracks();
    }

    /**
     * Idles before the click so it falls well after any earlier one, then idles briefly so the
     * work the click posts has run before the caller asserts.
     */
    private static void click(View view) {
        AppRun.idle(550);
        view.performClick();
        AppRun.idle(50);
    }

    private String title() {
        return ((TextView) book.findViewById(R.id.tvTitle)).getText().toString();
    }

    /**
     * True once the title and the player's current item both match; false if AppRun.waitFor gives
     * up after the 10000 limit, which the callers turn into a failed assertTrue.
     */
    private boolean showing(String pic, String id) {
        return AppRun.waitFor(() -> pic.equals(title()) && PlayerUtil.getCurrent() != null
                && id.equals(PlayerUtil.getCurrent().id), 10000);
    }

    /**
     * Depth first: the view itself is checked before its children, and children in index order, so
     * the first exact text match wins; null when no TextView holds exactly that text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void thePictureBookPagesThroughItsItems() {
        book = AppRun.start(HuaceActivity.class, new Intent().putExtra("str", "PB001"));
        assertTrue(showing("小星星", "103001"));
        TextView line = book.findViewById(R.id.ceshi);
        TextView line2 = book.findViewById(R.id.ceshi2);
        // The lines follow the playing position, which moves as the clock does.
        assertTrue("the lyric lines", AppRun.waitFor(() -> {
            // Each poll steps the main looper 200 ms so the playing position, and with it the
            // lyric lines, can advance while waitFor keeps asking.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return line.getText().length() > 0 && line2.getText().length() > 0;
        }, 10000));

        click(book.findViewById(R.id.play_right));
        assertTrue(showing("两只老虎", "103002"));
        click(book.findViewById(R.id.image));
        // The tap on the picture only queues an intent on the application's shadow; nothing starts
        // until the test starts ImageA from that intent.
        Intent picture = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(ImageA.class.getName(), picture.getComponent().getClassName());
        // The url names the book code and the second page, matching 两只老虎, which play_right made
        // current.
        assertTrue(picture.getStringExtra("url").endsWith("/media/cover/pbPB001-2.png"));
        ImageA full = AppRun.start(ImageA.class, picture);
        click(full.findViewById(R.id.image));
        assertTrue("a tap closes the picture", full.isFinishing());

        click(book.findViewById(R.id.play_left));
        assertTrue(showing("小星星", "103001"));

        click(book.findViewById(R.id.play_list));
        // The page list is found by its fragment tag; if the tag differs, pages is null and the
        // assertNotNull stops the test.
        DialogFragment pages = (DialogFragment) book.getSupportFragmentManager().findFragmentByTag("playlistframent");
        assertNotNull(pages);
        View page2 = find(pages.getDialog().getWindow().getDecorView(), "两只老虎");
        assertNotNull(page2);
        click(page2);
        // The dialog row's click is followed by 100 ms of looper time so the switch it posts runs
        // before showing() polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(showing("两只老虎", "103002"));
    }

    @Test
    public void scanAgainLeavesTheBookAndScansFromTheHomeTab() {
        // MainActivity is started first so that scanning again has a home screen to return to; the
        // scan request is then read from main's shadow, not the book's.
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        book = AppRun.start(HuaceActivity.class, new Intent().putExtra("str", "PB001"));
        assertTrue(showing("小星星", "103001"));
        // Drops intents queued by earlier starts so the later checks see only what the play_type
        // tap caused.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        click(book.findViewById(R.id.play_type));
        assertTrue(book.isFinishing());
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(scan);
        assertEquals("com.dorlevel.idujing.ContinuousCaptureActivity", scan.intent.getComponent().getClassName());
        // Gives the finishing book 200 ms to stop the player before isPlaying is checked.
        AppRun.idle(200);
        assertFalse("the picture book stops with its screen", PlayerUtil.isPlaying());
    }

    @Test
    public void anUnknownCodeGivesTheServersWordAndNothingToPlay() {
        book = AppRun.start(HuaceActivity.class, new Intent().putExtra("str", "NOSUCH"));
        assertTrue(AppRun.waitFor(() -> "picture book not found".equals(ShadowToast.getTextOfLatestToast()), 10000));
        click(book.findViewById(R.id.play_right));
        // With nothing loaded for an unknown code, play_right has no item to move to and shows
        // player_list_empty instead.
        assertEquals(book.getString(R.string.player_list_empty), ShadowToast.getTextOfLatestToast());
    }
}
