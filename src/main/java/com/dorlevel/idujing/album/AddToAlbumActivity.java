/*
 * Builds a fixed list for AddToAlbumAdapter: two header rows, then recent plays, downloads and
 * collection, each with its count. init reads listid from the intent, gives it to the adapter and
 * fills the list through sortData. Results from child activities set isAdd, and back reports
 * RESULT_OK on exit only if at least one child returned RESULT_OK.
 */
package com.dorlevel.idujing.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.album.adpater.AddToAlbumAdapter;
import com.dorlevel.idujing.album.pojo.AlbumItem;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.player.recent.SongLoader;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class AddToAlbumActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced in init by the listid extra, which is null if the intent lacks it.
     */
    private String listid = "";
    @BindView(R.id.recycler_view)
    RecyclerView rv;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout swipe;
    private AddToAlbumAdapter adapter;
    /**
     * Set by onActivityResult on any RESULT_OK and read once, in back.
     */
    private boolean isAdd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_album);
        ButterKnife.bind(this);
        init();

    }



    private void init(){
        listid = getIntent().getStringExtra("listid");
        findViewById(R.id.back).setOnClickListener(this);
        setTitleValue(R.string.add_to_album);
        setTitleCo(R.color.white);
        // Pull-to-refresh is turned off; the list is built once from local counts.
        swipe.setEnabled(false);
        adapter = new AddToAlbumAdapter(this,listid);
        rv.setLayoutManager(new WrapContentLinearLayoutManager(this));
        rv.setAdapter(adapter);
        sortData();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                back();
                break;
        }
    }

    /**
     * Builds five rows in fixed order: a TOP row with empty text, a FLAG header, then the recent,
     * download and collection rows with their counts. The counts are read only here, so they stay
     * as they were when the screen opened; for example, 3 recent songs give the recent row a count
     * of 3.
     */
    private void sortData(){
        int numRecent = SongLoader.getRecentCount(this);
        int numDown = SongLoader.getDownListCount(this,true);
        int numCol = LocalData.getColCount();
        List<AlbumItem> list = new ArrayList<>();
        list.add(new AlbumItem("",AlbumItem.TOP));
        list.add(new AlbumItem(getString(R.string.add_to_album_flag1), AlbumItem.FLAG));
        list.add(new AlbumItem(getString(R.string.recently_played),AlbumItem.RECENTLY_PLAYED,numRecent));
        list.add(new AlbumItem(getString(R.string.download_list1),AlbumItem.DOWNLOADE_LIST,numDown));
        list.add(new AlbumItem(getString(R.string.collection1),AlbumItem.COLLECTION,numCol));
        adapter.setData(list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // One successful child add is enough to report a change on exit.
        if (RESULT_OK == resultCode){
            isAdd = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled; repeats from a held key and all other keys return
        // false without going to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        } else
            return false;
    }

    private void back(){
        // With no change, no result is set, so the caller gets the default RESULT_CANCELED.
        if (isAdd)
            setResult(RESULT_OK,getIntent());
        finish();
    }
}
