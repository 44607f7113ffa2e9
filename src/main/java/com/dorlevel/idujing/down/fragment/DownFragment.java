/*
 * List page for downloads loaded with the true flag. When the view is created, it sets up a
 * pull-to-refresh RecyclerView, starts an asynchronous load and registers a receiver that reloads
 * on the taskdowned broadcast. Each load reads the download map in the background and builds the
 * song list from it. Both go to the main thread through a handler that holds the fragment only
 * weakly, which fills the adapter and stops the spinner. The receiver and handler are released in
 * onDestroyView, matching their setup in onCreateView.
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
import com.dorlevel.idujing.down.adapter.DownAdapter;
import com.dorlevel.idujing.player.downmusic.DownloadDbEntity;
import com.dorlevel.idujing.player.recent.SongLoader;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

/**
 * 下载
 */
public class DownFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout swipe;
    @BindView(R.id.recycler_view)
    RecyclerView rv;

    private DownAdapter adapter;

    /**
     * Set from the host activity in onAttach.
     */
    public DownCallBackValue callBackValue;

    /**
     * The handler keeps only a weak reference, so a queued message does not hold on to a discarded
     * fragment.
     */
    private MyHandler handler = new MyHandler(this);
    private DownBroadcastReceiver dbr;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement DownCallBackValue, or this cast throws ClassCastException.
        callBackValue = (DownCallBackValue) getActivity();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.bind(this, view);
        initView();
        return view;
    }

    private void initView() {
        swipe.setOnRefreshListener(this);
        CommonTools.setSwipe(swipe);
        adapter = new DownAdapter(mContext, this);
        rv.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        rv.setHasFixedSize(true);
        rv.setAdapter(adapter);
        // The spinner stays on until the first load's message reaches handleMessage.
        CommonTools.changeSwipeRefreshLayout(swipe, true);
        reloadAdapter();
        dbr = new DownBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dorlevel.idujing.taskdowned");
        // Registered once per created view and unregistered in onDestroyView.
        mContext.registerReceiver(dbr, intentFilter);
    }

    /**
     * Runs on the main thread, since the adapter may only be changed and notified there; obj holds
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
    public void onDestroyView() {
        // The receiver is unregistered and the handler closed before the view is torn down.
        CommonTools.unRegisterBroadcastReceiver(mContext, dbr);
        CommonTools.closeHandler(handler);
        super.onDestroyView();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        reloadAdapter();
    }

    /**
     * 刷新数据
     */
    public void reloadAdapter() {
        // Loads off the main thread; the adapter takes the data and notifies the list later via
        // the handler.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            // These fields belong to each task instance, so overlapping reloads never share or mix
            // results.
            private Map<String, DownloadDbEntity> downloadList;
            private ArrayList<DocumentInfo> downloadedSongList = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... params) {
                // true selects this page's downloads; DowningFragment passes false for its list.
                downloadList = SongLoader.getDownList(mContext, true);
                // With no downloads the list stays empty, so a list emptied elsewhere shows empty.
                if (downloadList.size() > 0) {
                    downloadedSongList = SongLoader.getDownMusicList(mContext, downloadList);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The handler ignores the what value (1), so every message it gets is treated as a
                // load result.
                handler.obtainMessage(1, new Object[]{downloadedSongList, downloadList}).sendToTarget();
            }
        };
        task.execute();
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
            if ("com.dorlevel.idujing.taskdowned".equals(action)) {//下载完成
                // Reloads the whole list from storage instead of adding the single finished item.
                reloadAdapter();
            }
        }
    }


    /**
     * 回调接口
     */
    public interface DownCallBackValue {
        void sendMessageValue();
    }

    /**
     * Routes messages to the fragment only while it still exists.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<DownFragment> activityRef;

        MyHandler(DownFragment activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has been collected, the message is dropped.
            DownFragment activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }


}
