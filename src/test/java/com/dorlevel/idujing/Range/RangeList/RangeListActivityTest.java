package com.dorlevel.idujing.Range.RangeList;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.LoginActivity;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.album.ListRun;
import com.dorlevel.idujing.book.AlbumItemActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RangeListActivityTest {
    @Before
    public void setUp() {
        AppRun.reset();
        AppRun.server();
        // An empty id leaves the user logged out, so the first like below is sent to
        // LoginActivity.
        ListRun.login("");
    }

    private static RangeListActivity board(String name) {
        return AppRun.start(RangeListActivity.class,
                new Intent(AppRun.app(), RangeListActivity.class).putExtra("name", name));
    }

    private static TextView like(RecyclerView cards, int position) {
        return ListRun.row(cards, position).findViewById(R.id.like);
    }

    @Test
    public void likeTogglesTheServerCollectionAndDownloadOffersTheSongsFiles() {
        // Starts song 101005 uncollected for user 2, whatever an earlier run left.
        ListRun.setCollected("2", "101005", false);
        RangeListActivity board = board("经典排行榜");
        RecyclerView cards = board.findViewById(R.id.recycler_view);
        assertEquals(4, ListRun.rows(cards, 4));
        assertEquals("收藏", like(cards, 1).getText().toString());

        ListRun.click(like(cards, 1));
        assertEquals(LoginActivity.class.getName(), ListRun.started().getComponent().getClassName());

        // After the login each click is awaited for up to 10 s, because the label flips only once
        // the server has answered; ListRun.collected then confirms the server side.
        ListRun.login("2");
        ListRun.click(like(cards, 1));
        assertTrue(AppRun.waitFor(() -> "已收藏".equals(like(cards, 1).getText().toString()), 10000));
        assertTrue(ListRun.collected("2", "101005"));
        ListRun.click(like(cards, 1));
        assertTrue(AppRun.waitFor(() -> "收藏".equals(like(cards, 1).getText().toString()), 10000));
        assertTrue(!ListRun.collected("2", "101005"));

        ListRun.click(ListRun.row(cards, 0).findViewById(R.id.download));
        // The dialog is looked up by its tag once it exists. The extra idle gives its list time to
        // fill before the count, which expects one file for the first card's song.
        assertTrue(AppRun.waitFor(() -> board.getSupportFragmentManager().findFragmentByTag("downframent") != null, 10000));
        AppRun.idle(100);
        DialogFragment files = (DialogFragment) board.getSupportFragmentManager().findFragmentByTag("downframent");
        ListView list = files.getDialog().findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void albumBoardCardsOpenTheirAlbumWithoutDownloadOrLike() {
        RangeListActivity board = board("专辑排行榜");
        RecyclerView cards = board.findViewById(R.id.recycler_view);
        // On an album board both buttons are gone, and btn starts AlbumItemActivity with the
        // album's id, 101 for the first card.
        assertEquals(4, ListRun.rows(cards, 4));
        View card = ListRun.row(cards, 0);
        assertEquals(View.GONE, card.findViewById(R.id.download).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.like).getVisibility());
        assertTrue(ListRun.texts(card).contains("三字经"));
        card.findViewById(R.id.btn).performClick();
        Intent album = ListRun.started();
        assertEquals(AlbumItemActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("101", album.getStringExtra("docu_id"));
    }
}
