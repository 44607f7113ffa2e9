/*
 * Shows the signed-in user's own albums and collected albums as one sectioned list, and lets the
 * user delete an own album or uncollect a collected one. The list comes from a REST GET on the
 * user record. A successful response is cached in HistoryStore, and that cache is shown instead
 * when the device is offline or the server rejects the load. Network replies and the confirm
 * dialog all report back as Messages to one weakly-referencing Handler, and handleMessage
 * dispatches on msg.what. A delete runs in two steps: setAlbumValue stores the clicked row in info
 * and position, and only the later confirm message (-1) sends the request that uses them.
 */
package com.dorlevel.idujing.ilisten;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.album.AddToAlbumActivity;
import com.dorlevel.idujing.album.SearchActivity;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.base.BaseFragment;
import com.dorlevel.idujing.cloud.pojo.AlbumInfo;
import com.dorlevel.idujing.ilisten.adapter.IlistenAdapter;
import com.dorlevel.idujing.ilisten.pojo.IlistenItem;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.player.provider.HistoryStore;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.pojo.RecommendSinglesInfo;
import com.dorlevel.idujing.pojo.UserInfo;
import com.dorlevel.idujing.pojo.UserItem;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ProgressUtil;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的听
 */

public class IlistenFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Key under which load caches the last good user response and from which historyData reads it
     * back.
     */
    private final int TYPE = 12;
    @BindView(R.id.tvTitle_right_image)
    ImageView tvTitle_right_image;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.recycler_view)
    RecyclerView rv;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout swipe;
    private IlistenAdapter adapter;
    private AlbumBroadcastReceiver abr;
    /**
     * Set by AlbumBroadcastReceiver and cleared by resumeData when it reloads.
     */
    private boolean isCollectAlbum = false;

    public static IlistenFragment getInstance() {
        return new IlistenFragment();
    }


    /**
     * Message codes: -1 means the delete dialog was confirmed, 2 is the reply to a delete or
     * uncollect, 3 is the reply to the user load.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Holds the fragment weakly, so a late network reply does not keep it alive; once it has been
     * collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<IlistenFragment> fragmentRef;

        MyHandler(IlistenFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            IlistenFragment fragment = fragmentRef.get();
            if (fragment != null) fragment.handleMessage(msg);
        }
    }

    /**
     * info and position are overwritten on each delete-button click. They are read twice: when the
     * dialog is confirmed, and again when the server reply removes the row.
     */
    private IlistenItem info = new IlistenItem();
    private int position = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_add_to_album, container, false);
        ButterKnife.bind(this, view);
        view.findViewById(R.id.back).setVisibility(View.INVISIBLE);
        init();
        return view;
    }

    private void init() {
        tvTitle.setText(R.string.ilisten);
        tvTitle_right_image.setVisibility(View.VISIBLE);
        tvTitle_right_image.setOnClickListener(this);
        tvTitle_right_image.setImageResource(R.drawable.icon_big_search);
        swipe.setOnRefreshListener(this);
        CommonTools.setSwipe(swipe);
        adapter = new IlistenAdapter(mContext, this, rv, swipe, this);
        rv.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        rv.setAdapter(adapter);
        load();

        abr = new AlbumBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dorlevel.idujing.collect_album");
        // Registered on mContext here and unregistered in onDestroy, so the receiver lives exactly
        // as long as this fragment.
        mContext.registerReceiver(abr, filter);
    }

    @Override
    public void resumeData() {
        super.resumeData();
        // A collect-album broadcast or a login change only sets a flag; the list is reloaded on
        // the next resume. Otherwise only row 0 is refreshed.
        if (isCollectAlbum || flag) {
            isCollectAlbum = false;
            flag = false;
            load();
        } else adapter.notifyItemChanged(0);
    }

    @Override
    public void onDestroy() {
        CommonTools.unRegisterBroadcastReceiver(mContext, abr);
        super.onDestroy();
        CommonTools.closeHandler(handler);
    }

    /**
     * Flattens the user record into list rows: a TOP header, one ALBUM row per own album, a
     * COLLECTALBUMFLAG header, then one COLLECTALBUM row per collected album. For example, 2 own
     * albums and 1 collected give 5 rows: header, album, album, header, collected, at indices 0 to
     * 4.
     */
    private void sortData(UserInfo userInfo) {
        // Stores the count of single collections as a string, although those items are not listed
        // here.
        LocalData.saveColCount(userInfo.single_collection.size() + "");
        List<IlistenItem> dataSource = new ArrayList<>();
        int num_album = userInfo.albums.size();
        // The header text embeds the count, so 3 own albums produce "自建专辑（3个）".
        dataSource.add(new IlistenItem("自建专辑（" + num_album + "个）", IlistenItem.TOP));
        for (AlbumInfo ai : userInfo.albums) {
            dataSource.add(new IlistenItem(ai, IlistenItem.ALBUM));
        }
        int num_collection = userInfo.album_collection.size();
        dataSource.add(new IlistenItem("收藏专辑（" + num_collection + "个）", IlistenItem.COLLECTALBUMFLAG));
        for (RecommendSinglesInfo rsi : userInfo.album_collection) {
            DocumentInfo documentInfo = new DocumentInfo(rsi);
            dataSource.add(new IlistenItem(documentInfo, IlistenItem.COLLECTALBUM));
        }
        // The two section counts are passed along with the flat list.
        adapter.setData(dataSource, num_album, num_collection);
    }

    private void setAlbumValue(View v) {
        info = (IlistenItem) v.getTag();
        // The position tag goes through String.valueOf and then Integer.valueOf, so a missing tag
        // (printed "null") or a non-numeric tag throws NumberFormatException.
        position = Integer.valueOf(String.valueOf(v.getTag(R.id.tag_first)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTitle_right_image:
                startActivity(new Intent(mContext, SearchActivity.class));
                break;
            case R.id.delBtn:
                setAlbumValue(v);
                ((BaseActivity) mContext).showHinit(R.string.hint, getString(R.string.del_album_hint, (IlistenItem.ALBUM == info.type) ? info.albumInfo
                                .album_name : info.documentInfo.title),
                        handler.obtainMessage(-1));
                break;
        }
    }

    @Override
    public void onRefresh() {
        load();
    }

    private void handleMessage(Message msg) {
        if (msg.what == -1) {
            // Type ALBUM deletes an own album on the server; any other type is treated as a
            // collected album and uncollected.
            if (IlistenItem.ALBUM == info.type)
                delAlum();
            else collect();
        } else {
            // Every network reply, whichever request it answers, hides the progress dialog and
            // stops the refresh spinner.
            ProgressUtil.hide();
            CommonTools.changeSwipeRefreshLayout(swipe, false);
            ResponseBody body = (ResponseBody) msg.obj;
            // Success is only the string code "200"; anything else goes to the error branch.
            if ("200".equals(body.base.code)) {
                switch (msg.what) {
                    case 2:
                        CommonTools.showToast(mContext, R.string.cancel_collection_success);
                        // Removes the row at the position saved when the delete button was
                        // clicked; the boolean tells the adapter whether it was an own album.
                        adapter.delAlbum((IlistenItem.ALBUM == info.type), position);
                        break;
                    case 3:
                        UserItem userItem = (UserItem) body;
                        // The whole UserItem is cached as JSON before sorting, so the offline
                        // fallback rebuilds exactly this list.
                        HistoryStore.getInstance(mContext).addData(TYPE, CommonTools.gson.toJson(userItem));
                        sortData(userItem.user);
                        break;
                }
            } else {
                // A failed load falls back to the cached list before the server message is shown;
                // a failed delete only shows the message.
                if (3 == msg.what)
                    historyData();
                CommonTools.showToast(mContext, body.base.message);
            }
        }
    }

    /**
     * With no cached JSON, nothing is set and the list keeps its current rows.
     */
    private void historyData() {
        String json = HistoryStore.getInstance(mContext).getData(TYPE);
        if (!TextUtils.isEmpty(json)) {
            UserItem userItem = CommonTools.gson.fromJson(json, UserItem.class);
            sortData(userItem.user);
        }
    }

    private void delAlum() {
        if (CommonTools.isNetWorkConnected(mContext)) {
            ClientParams params = new ClientParams();
            // The single parameter is "id=<album id>", run through sortStringArray like other
            // signed parameter lists.
            String[] arrayToSort = {"id=" + info.albumInfo.id,};
            params.params = CommonTools.sortStringArray(arrayToSort);
            params.url = "Api/BookList/del_listbook";
            ProgressUtil.show(mContext, "");
            new NetTask(handler.obtainMessage(2), params, ResponseBody.class).execution();
        } else CommonTools.showToast(mContext, "请检查您的网络");
    }

    private void collect() {
        if (CommonTools.isNetWorkConnected(mContext)) {
            ClientParams params = new ClientParams();
            // RESTful DELETE with the user id and the document id in the path, e.g.
            // Rbapi/Collection/Album/<userId>/<documentId>.
            params.isRestFul = true;
            params.http_method = "DELETE";
            params.url = "Rbapi/Collection/Album/" + LocalData.getUserId() + "/" + info
                    .documentInfo.id;
            CommonTools.log(params.toString());
            ProgressUtil.show(mContext, "");
            new NetTask(handler.obtainMessage(2), params, ResponseBody.class).execution();
        } else CommonTools.showToast(mContext, "请检查您的网络");
    }

    private void load() {
        if (CommonTools.isNetWorkConnected(mContext)) {
            CommonTools.changeSwipeRefreshLayout(swipe, true);
            ClientParams params = new ClientParams();
            // The empty parameter array still goes through sortStringArray, and its result is
            // appended after "?".
            String[] arrayToSort = {};
            params.http_method = "GET";
            params.isRestFul = true;
            params.url = "Rbapi/Users/" + LocalData.getUserId() + "?" + CommonTools
                    .sortStringArray(arrayToSort);
            CommonTools.log(params.toString());
            new NetTask(handler.obtainMessage(3), params,
                    UserItem.class).execution();
        } else {
            // Offline: stop the spinner, warn the user, and show the cached list instead.
            CommonTools.changeSwipeRefreshLayout(swipe, false);
            CommonTools.showToast(mContext, "请检查您的网络");
            historyData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the data Intent is read without a null check. pos defaults to 0 when
        // absent. Request 1 adds a newly created album and opens AddToAlbumActivity with its id, 2
        // replaces the album at pos, 3 removes the collected album at pos.
        if (resultCode == Activity.RESULT_OK) {
            AlbumInfo info = (AlbumInfo) data.getSerializableExtra("data");
            int pos = data.getIntExtra("pos", 0);
            switch (requestCode) {
                case 1:
                    adapter.addAlbum(info);
                    startActivity(new Intent(mContext, AddToAlbumActivity.class).putExtra
                            ("listid", info.id));
                    break;
                case 2:
                    adapter.updateAlbum(info, pos);
                    break;
                case 3:
                    adapter.unCollectAlbum(pos);
                    break;
            }
        }
    }

    /**
     * Only raises isCollectAlbum; the reload itself waits for the next resumeData.
     */
    private class AlbumBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("com.dorlevel.idujing.collect_album".equals(action)) {
                    isCollectAlbum = true;
                }
            }
        }
    }
}
