/*
 * Takes one album through the ilisten screens against the local server. It is created after an
 * empty name is refused, filled with a song from the favourites, opened, renamed with a gallery
 * cover, and deleted after a confirmation; the screens, the toasts and the server's record are
 * checked at each step. Robolectric does not run activities started for a result, so the helpers
 * take the recorded intent, start that screen by hand and pass its result back with receiveResult.
 * Rows are found by walking the view tree for a clickable direct child of a RecyclerView that
 * shows a given text.
 */
package com.dorlevel.idujing.ilisten;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.MainActivity;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.album.AddToAlbumActivity;
import com.dorlevel.idujing.album.AlbumActivity;
import com.dorlevel.idujing.album.RecentlyPlayedActivity;
import com.dorlevel.idujing.mine.MineRun;
import com.dorlevel.idujing.newview.BianJiZhuanJiActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IlistenTest {
    @Before
    public void setUp() {
        AppRun.reset();
        AppRun.server();
        AppRun.host();
        // Logs in by calling the server and saving the user directly, without the login screens.
        MineRun.login("13800000001", "123456");
    }

    @Test
    public void anAlbumIsCreatedFilledRenamedAndDeletedThroughTheScreens() {
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        main.findViewById(R.id.ilisten_btn).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.find(main, "新建专辑") != null, 5000));
        // Own-album count read from the list's heading, so the test can check that it rises by one
        // and falls back.
        int albums = ownAlbums(main);
        // The & and = in the name separate key=value pairs in form bodies, so the later server
        // check shows the name arrives whole; the time-based suffix varies the name between runs.
        String name = "早&晚=路上听" + System.nanoTime() % 10000;

        // create: refused without a name; then straight on to adding songs to it
        AppRun.find(main, "新建专辑").performClick();
        BianJiZhuanJiActivity create = open(main);
        // Submitting with no name is refused with a toast and leaves the screen open.
        MineRun.tap(create.findViewById(R.id.tvTitle_right));
        assertEquals("请输入专辑名称", ShadowToast.getTextOfLatestToast());
        done(main, create, name);
        assertNotNull(AppRun.find(main, name));
        assertEquals(albums + 1, ownAlbums(main));
        // Creating an album goes straight on to AddToAlbumActivity, whose listid extra is the new
        // album's id on the server.
        AddToAlbumActivity addTo = (AddToAlbumActivity) AppRun.next();
        String id = addTo.getIntent().getStringExtra("listid");
        assertEquals(name, MineRun.get("Rbapi/Albums/" + id).getAsJsonObject("data").getAsJsonObject("album")
                .get("album_name").getAsString());
        // The favourites row opens RecentlyPlayedActivity for a result, and the test starts that
        // screen by hand.
        row(addTo, "我的收藏").performClick();
        IntentForResult picked = opened(addTo, RecentlyPlayedActivity.class);
        RecentlyPlayedActivity songs = AppRun.start(RecentlyPlayedActivity.class, picked.intent);
        assertTrue(AppRun.waitFor(() -> AppRun.find(songs, "小星星") != null, 5000));
        songs.findViewById(R.id.tvTitle_right).performClick();
        // Confirming with no song picked is refused.
        assertEquals("请选择曲目", ShadowToast.getTextOfLatestToast());
        row(songs, "小星星").performClick();
        songs.findViewById(R.id.tvTitle_right).performClick();
        assertTrue(AppRun.waitFor(songs::isFinishing, 5000));
        assertEquals("已添加到专辑", ShadowToast.getTextOfLatestToast());
        // Passes the song screen's result to AddToAlbumActivity, which must then answer RESULT_OK
        // when back is pressed.
        shadowOf(addTo).receiveResult(picked.intent, shadowOf(songs).getResultCode(), shadowOf(songs).getResultIntent());
        addTo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(addTo).getResultCode());

        row(main, name).performClick();
        // Clicking the album row starts AlbumActivity, which must list the song just added.
        Activity album = AppRun.next();
        assertTrue(album instanceof AlbumActivity);
        assertTrue(AppRun.waitFor(() -> AppRun.find(album, "小星星") != null, 5000));

        // rename, with a cover from the gallery
        row(main, name).findViewById(R.id.edit).performClick();
        BianJiZhuanJiActivity rename = open(main);
        MineRun.tap(rename.findViewById(R.id.image));
        MineRun.pictureFromGallery(rename);
        assertTrue(AppRun.waitFor(() -> "图片已更新".equals(ShadowToast.getTextOfLatestToast()), 5000));
        String renamed = name + "改";
        done(main, rename, renamed);
        assertNull(AppRun.find(main, name));
        assertNotNull(AppRun.find(main, renamed));
        JsonObject kept = MineRun.get("Rbapi/Albums/" + id).getAsJsonObject("data").getAsJsonObject("album");
        assertEquals(renamed, kept.get("album_name").getAsString());
        // The cover stored on the server now points into its upload area.
        assertTrue(kept.get("cover").getAsString().contains("media/upload/"));

        // delete, after a confirmation
        row(main, renamed).findViewById(R.id.delBtn).performClick();
        // Lets the confirmation fragment attach before its view is read.
        AppRun.idle(100);
        View hint = main.getSupportFragmentManager().findFragmentByTag("hintframent").getView();
        assertEquals("确定删除“" + renamed + "”吗？", ((TextView) hint.findViewById(R.id.content)).getText().toString());
        // btn2 confirms the deletion; the album leaves the list, the count returns to where it
        // was, and the server answers the GET with an error status, which MineRun.get turns into
        // null.
        hint.findViewById(R.id.btn2).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.find(main, renamed) == null, 5000));
        assertEquals(albums, ownAlbums(main));
        assertNull(MineRun.get("Rbapi/Albums/" + id));
    }

    /** The album screen the list opened for a result. */
    private static BianJiZhuanJiActivity open(MainActivity main) {
        // Starts the edit screen from the intent the list sent for a result.
        return AppRun.start(BianJiZhuanJiActivity.class, opened(main, BianJiZhuanJiActivity.class).intent);
    }

    /** Names the album, sends it and hands the screen's answer back to the list. */
    private static void done(MainActivity main, BianJiZhuanJiActivity edit, String name) {
        ((EditText) edit.findViewById(R.id.name)).setText(name);
        MineRun.tap(edit.findViewById(R.id.tvTitle_right));
        assertTrue(AppRun.waitFor(edit::isFinishing, 5000));
        // The edit screen must finish with RESULT_OK; that result is passed to the list, which
        // then shows the new name.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(main).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        AppRun.idle(100);
    }

    /** The screen of that class the activity started last. */
    private static IntentForResult opened(Activity activity, Class<?> cls) {
        IntentForResult opened;
        do {
            // Takes the recorded started-for-result intents oldest first, dropping those for other
            // classes until one matches.
            opened = shadowOf(activity).getNextStartedActivityForResult();
        } while (!cls.getName().equals(opened.intent.getComponent().getClassName()));
        return opened;
    }

    /** The shown list row that shows text and takes clicks. */
    private static View row(Activity activity, String text) {
        View row = row(activity.getWindow().getDecorView(), text);
        if (row == null) {
            throw new AssertionError("no row " + text);
        }
        return row;
    }

    private static View row(View view, String text) {
        // A hidden view and everything under it are skipped.
        if (!view.isShown()) {
            return null;
        }
        // A row is a direct child of a RecyclerView that has a click listener; the text may be on
        // any view below it and must match exactly.
        if (view.getParent() instanceof RecyclerView && view.hasOnClickListeners() && shows(view, text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = row(((ViewGroup) view).getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int ownAlbums(Activity activity) {
        for (String text : AppRun.texts(activity)) {
            // Only a text that is wholly the heading counts; for example, 自建专辑（3个） gives 3.
            Matcher m = Pattern.compile("自建专辑（(\\d+)个）").matcher(text);
            if (m.matches()) {
                return Integer.parseInt(m.group(1));
            }
        }
        throw new AssertionError("no count of own albums");
    }
}
