/*
 * List page for downloads loaded with the false flag. Like DownFragment, it loads the download map
 * and song list in the background and delivers them to the adapter through a weakly referencing
 * handler. Its receiver listens for five actions. Progress updates move one row's bar, and
 * state-change and completion broadcasts call the adapter's change. An added task only sets a
 * flag, so the list reloads the next time the page becomes visible. The receiver is unregistered
 * in onDestroy, and the handler is closed in onDestroyView.
 */
package com.dorlevel.idujing.down.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseFragment;
import com.dorlevel.idujing.down.adapter.DowningAdapter;
import com.dorlevel.idujing.player.downmusic.DownloadDbEntity;
import com.dorlevel.idujing.player.recent.SongLoader;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

/**
 * 下载中
 */
public class DowningFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout swipe;
    @BindView(R.id.recycler_view)
    RecyclerView rv;

    /**
     * Set from the host activity in onAttach.
     */
    public DownIngCallBackValue callBackValue;

    private DowningAdapter adapter;
    private DownBroadcastReceiver dbr;

    /**
     * Set when a downtaskadd broadcast arrives and cleared when setUserVisibleHint consumes it
     * with one reload.
     */
    private boolean isAdd = false;
    private MyHandler handler = new MyHandler(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement DownIngCallBackValue, or this cast throws ClassCastException.
        callBackValue = (DownIngCallBackValue) getActivity();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.bind(this, view);
        initView(view);
        return view;
    }

    private void initView(View v) {
        swipe.setOnRefreshListener(this);
        CommonTools.setSwipe(swipe);
        adapter = new DowningAdapter(mContext, this);
        rv.setHasFixedSize(true);
        // A zero change duration lets frequent progress updates redraw rows without the item
        // animator's change animation.
        rv.getItemAnimator().setChangeDuration(0);
        rv.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        rv.setAdapter(adapter);
        CommonTools.changeSwipeRefreshLayout(swipe, true);
        reloadAdapter();

        dbr = new DownBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // taskstart is received but does nothing in onReceive.
        intentFilter.addAction("com.dorlevel.idujing.taskstart");
        intentFilter.addAction("com.dorlevel.idujing.updatedown");
        intentFilter.addAction("com.dorlevel.idujing.taskchanges");
        intentFilter.addAction("com.dorlevel.idujing.taskdowned");
        intentFilter.addAction("com.dorlevel.idujing.downtaskadd");
        mContext.registerReceiver(dbr, intentFilter);
    }

    /**
     * Runs on the main thread, where the progress broadcasts also change the adapter; obj holds
     * the loaded song list and download map.
     */
    @SuppressWarnings("unchecked")
    private void handleMessage(Message msg) {
        Object[] data = (Object[]) msg.obj;
        // Index 0 is the song list and index 1 the map, in the order onPostExecute packs them.
        adapter.setData((ArrayList<DocumentInfo>) data[0], (Map<String, DownloadDbEntity>) data[1]);
        adapter.notifyDataSetChanged();
        CommonTools.changeSwipeRefreshLayout(swipe, false);
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered in onDestroy, not in onDestroyView where the handler is
        // closed.
        CommonTools.unRegisterBroadcastReceiver(mContext, dbr);
        super.onDestroy();
    }


    @Override
    public void onRefresh() {
        reloadAdapter();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads only when the page becomes visible with additions pending. For example, a task
        // added while the other tab is shown sets isAdd, and showing this page triggers one reload
        // and resets the flag.
        if (isVisibleToUser) {
            if (isAdd) {
                isAdd = false;
                reloadAdapter();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 刷新数据
     */
    public void reloadAdapter() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private Map<String, DownloadDbEntity> downloadingList;
            private ArrayList<DocumentInfo> downloadingSonglist = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... params) {
                // false selects this page's downloads, as opposed to DownFragment's true.
                downloadingList = SongLoader.getDownList(mContext, false);
                // With nothing downloading the list stays empty and the old rows go.
                if (downloadingList.size() > 0) {
                    downloadingSonglist = SongLoader.getDownMusicList(mContext, downloadingList);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Packs the song list first and the map second, matching the casts in
                // handleMessage.
                handler.obtainMessage(1, new Object[]{downloadingSonglist, downloadingList}).sendToTarget();
            }
        };
        task.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Here the handler is closed after super.onDestroyView, while DownFragment closes it
        // before.
        CommonTools.closeHandler(handler);
    }

    /**
     * 广播
     */
    private class DownBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored rather than read.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("com.dorlevel.idujing.downtaskadd".equals(action)) {//下载列表增加
                isAdd = true;
            } else if ("com.dorlevel.idujing.taskstart".equals(action)) {//开始下载，无需处理
            } else if ("com.dorlevel.idujing.updatedown".equals(action)) {//更新进度
                // id and taskid identify the row, and completesize falls back to 0 when the extra
                // is missing.
                String id = intent.getStringExtra("id");
                String taskid = intent.getStringExtra("taskid");
                long size = intent.getLongExtra("completesize", 0);
                // Only the matching row's progress changes; nothing is reloaded from storage.
                adapter.setPbNum(id, size, taskid);
            } else if ("com.dorlevel.idujing.taskchanges".equals(action) || "com.dorlevel.idujing.taskdowned".equals(action)) {//状态改变
                // Both state changes and completion go to the adapter's change method, with no
                // reload from storage here.
                adapter.change();
            }
        }
    }

    /**
     * 回调接口
     */
    public interface DownIngCallBackValue {
        void sendMessageValue();
    }

    /**
     * Routes messages to the fragment only while it still exists.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<DowningFragment> activityRef;

        MyHandler(DowningFragment activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has been collected, the message is dropped.
            DowningFragment activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

}
