/*
 * Shows a ranking list screen that requests the ranking endpoint on creation and on every
 * pull-to-refresh. The parsed Range reply comes back through a weakly bound handler into
 * handleMessage, which turns up to three present entries into adapter rows. The refresh indicator
 * is switched on before the first request and off when a reply arrives or the offline branch runs.
 * The back button finishes the activity, and onDestroy passes the handler to
 * CommonTools.closeHandler.
 */
package com.dorlevel.idujing.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.Range.OutName;
import com.dorlevel.idujing.Range.Range;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.cloud.adapter.RangeAdapter;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.ShareData;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RangeActvity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener{
    @BindView(R.id.refresh_layout) SwipeRefreshLayout swipe;
    @BindView(R.id.recycler_view) RecyclerView rv;
    private RangeAdapter adapter;
    private MyHandler handler = new MyHandler(this);
    @Override
    public void onRefresh() {
        load();
    }
    /**
     * Runs for each reply on the handler's thread. A body whose base code is not "200" only shows
     * the server message and leaves the current rows in place.
     */
    private void handleMessage(Message msg){
        CommonTools.changeSwipeRefreshLayout(swipe, false);
        ResponseBody body = (ResponseBody) msg.obj;
        if ("200".equals(body.base.code)) {
            Range range = (Range) body;
            if(range==null) return;
            // Rows follow a fixed order (single, jingdian, album), and null entries are skipped.
            // For example, a reply with jingdian null yields two rows, single then album; one with
            // all three null sets an empty list.
            List<OutName> list = new ArrayList<>();
            if(range.single!=null) list.add(range.single);
            if(range.jingdian!=null) list.add(range.jingdian);
            if(range.album!=null) list.add(range.album);
            adapter.setDate(list);
        } else CommonTools.showToast(RangeActvity.this, body.base.message);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_album);
        ButterKnife.bind(this);
        init();
    }

    /**
     * The adapter must be attached before load(), because the reply handler writes its rows into
     * it.
     */
    private void init(){
        swipe.setOnRefreshListener(this);
        CommonTools.setSwipe(swipe);
        findViewById(R.id.back).setOnClickListener(oc);
        setTitleValue(R.string.ranking_list);
        rv.setLayoutManager(new WrapContentLinearLayoutManager(this));
        rv.setBackgroundResource(R.color.white);
        adapter=new RangeAdapter(this);
        rv.setAdapter(adapter);
        CommonTools.changeSwipeRefreshLayout(swipe, true);
        load();
    }
    private void load(){
        if(CommonTools.isNetWorkConnected(this)){
            ClientParams params = new ClientParams();
            // The request parameters come from a one-element array holding ShareData.getOnline(),
            // passed through sortStringArray.
            String[] arrayToSort={ShareData.getOnline()};
            params.params =CommonTools.sortStringArray(arrayToSort);
            params.url = "Api/Ranking/index";
            CommonTools.log(params.toString());
            // The message carries what=1, but handleMessage never checks it, so any reply is
            // treated as a Range.
            new NetTask(handler.obtainMessage(1), params, Range.class).execution();
        }else{
            CommonTools.changeSwipeRefreshLayout(swipe, false);
            CommonTools.showToast(this,"请检查您的网络");
        }
    }
    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonTools.closeHandler(handler);
    }

    /**
     * Holds the activity through a WeakReference, so a queued reply does not keep a finished
     * activity reachable. If the activity has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler{
        private final WeakReference<RangeActvity> activityRef;
        MyHandler(RangeActvity activity){
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            RangeActvity activity = activityRef.get();
            if (activity != null) activity.handleMessage(msg);
        }
    }
}
