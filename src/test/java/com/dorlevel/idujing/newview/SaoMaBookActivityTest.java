/*
 * Opens the scanned-book screen with a "code" extra and checks what it lists and what its rows do,
 * against the data the class comment names. click idles 550 ms before each tap and 50 ms after it,
 * and find searches a view tree depth-first for a TextView with exactly the given text, which
 * serves inside dialog windows, where no activity is at hand. The first test runs one flow in
 * order: singles tab, album link, collecting through the row menu, playing, then the albums tab.
 * The second checks that an unknown code closes the screen with the server's message.
 */
package com.dorlevel.idujing.newview;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.MainActivity;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.book.AlbumItemActivity;
import com.dorlevel.idujing.cloud.CloudFragmentTest;
import com.dorlevel.idujing.playutil.service.PlayerUtil;
import com.dorlevel.idujing.util.ShareData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The book of a scanned bar code (9787000000011 on the stand-in server: two singles, album 101). */
@RunWith(RobolectricTestRunner.class)
public class SaoMaBookActivityTest {
    @Before
    public void setUp() {
        AppRun.reset();
        AppRun.server();
    }

    private static void click(View view) {
        AppRun.idle(550);
        view.performClick();
        AppRun.idle(50);
    }

    /**
     * Returns the first match in child order, or null; the text must match whole, so a TextView
     * that merely contains it is passed over.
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
    public void theBookShowsItsSinglesAndAlbumsAndPlaysASingle() {
        AppRun.host();
        CloudFragmentTest.longTracks();
        // The home screen under it binds the player service.
        AppRun.start(MainActivity.class, new Intent());
        SaoMaBookActivity book = AppRun.start(SaoMaBookActivity.class, new Intent().putExtra("code", "9787000000011"));
        assertTrue(AppRun.waitFor(() -> AppRun.find(book, "人之初") != null, 10000));
        assertNotNull(AppRun.find(book, "扫码收听本书配套音频。"));
        assertNotNull(AppRun.find(book, "苟不教"));
        // Album rows appear only after their tab is chosen, so the album title is absent at first.
        assertNull("the albums wait for their tab", AppRun.find(book, "三字经"));

        // A single's 查看专辑 opens the album it belongs to.
        View row = (View) AppRun.find(book, "人之初").getParent();
        click(row.findViewById(R.id.bottomView));
        Intent album = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(AlbumItemActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("101", album.getStringExtra("docu_id"));

        // The row menu collects the single, and the row then knows it is collected.
        ShareData.setShareStringData("user_id", "1");
        click(row.findViewById(R.id.iv));
        // The menu is looked up by the tag "menuframent", spelled exactly as the screen registers
        // it.
        DialogFragment menu = (DialogFragment) book.getSupportFragmentManager().findFragmentByTag("menuframent");
        click(find(menu.getDialog().getWindow().getDecorView(), "收藏"));
        assertTrue(AppRun.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Dismissing and idling before the row is tapped again makes the lookup below return the
        // new menu instead of this one.
        menu.dismiss();
        AppRun.idle(50);
        click(row.findViewById(R.id.iv));
        menu = (DialogFragment) book.getSupportFragmentManager().findFragmentByTag("menuframent");
        // Once the single is collected, the reopened menu offers the opposite entry.
        assertNotNull(find(menu.getDialog().getWindow().getDecorView(), "取消收藏"));
        menu.dismiss();
        AppRun.idle(50);

        click((View) AppRun.find(book, "苟不教").getParent());
        // Tapping the second single's row plays that song, 101003.
        assertTrue(AppRun.waitFor(() -> PlayerUtil.getCurrent() != null && "101003".equals(PlayerUtil.getCurrent().id), 10000));

        click(book.findViewById(R.id.btn2));
        assertNotNull(AppRun.find(book, "三字经"));
        RecyclerView rows = book.findViewById(R.id.recycler_view);
        AppRun.idle(50);
        // The same RecyclerView now shows the albums, so the single's title is gone from it.
        assertNull("the singles gave way to the album", find(rows, "苟不教"));
        click((View) AppRun.find(book, "三字经").getParent());
        Intent opened = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(AlbumItemActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("101", opened.getStringExtra("docu_id"));
    }

    @Test
    public void anUnknownBarCodeClosesWithTheServersWord() {
        // A code the server has no book for closes the screen, and the server's message is shown
        // as a toast.
        SaoMaBookActivity book = AppRun.start(SaoMaBookActivity.class, new Intent().putExtra("code", "0000000000000"));
        assertTrue(AppRun.waitFor(book::isFinishing, 10000));
        assertEquals("没有找到这本书", ShadowToast.getTextOfLatestToast());
    }
}
