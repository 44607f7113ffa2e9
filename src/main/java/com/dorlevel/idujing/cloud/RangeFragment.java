/*
 * Shows the same ranking list as a tab inside CloudFragment, with the parent's top view (an ad
 * gallery plus indicator layout) installed as the adapter header. The list loads on view creation
 * and on pull-to-refresh; a refresh also calls the parent's isloadLunbo. Replies reach
 * handleMessage through a weakly bound handler and fill the adapter with up to three rows. Gallery
 * URLs may arrive through setTopData before or after the views exist, and the gallery timer is
 * started in resumeData and stopped in onPause.
 */
package com.dorlevel.idujing.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.Range.OutName;
import com.dorlevel.idujing.Range.Range;
import com.dorlevel.idujing.base.BaseFragment;
import com.dorlevel.idujing.cloud.adapter.RangeAdapter;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.sort.MyAdGallery;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.ShareData;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RangeFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener{
    /**
     * Assigned in onCreateView before init() reads getTop() from it. The cast throws
     * ClassCastException if the parent fragment is of another type.
     */
    private CloudFragment fragment;
    @BindView(R.id.refresh_layout) SwipeRefreshLayout swipe;
    @BindView(R.id.recycler_view) RecyclerView rv;
    private RangeAdapter adapter;
    private MyAdGallery adgallery;
    private LinearLayout ovalLayout;
    private String[] urlTop;
    private View top;
    private MyHandler handler = new MyHandler(this);
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.bind(this, view);
        fragment = (CloudFragment) getParentFragment();
        init();
        return view;
    }

    private void init(){
        swipe.setOnRefreshListener(this);
        CommonTools.setSwipe(swipe);
        rv.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        adapter=new RangeAdapter(mContext);
        // top is fetched only while it is null, so when the view is recreated the same header view
        // is reused instead of being requested again.
        if(top==null) top = fragment.getTop();
        adgallery = (MyAdGallery) top.findViewById(R.id.adgallery);
        ovalLayout = (LinearLayout) top.findViewById(R.id.ovalLayout);
        // Replays URLs that setTopData stored while adgallery was still null, so an early call is
        // not lost.
        if(urlTop!=null) setTopData(urlTop);
        adapter.setHeaderView(top);
        rv.setAdapter(adapter);
        CommonTools.changeSwipeRefreshLayout(swipe, true);
        load();
    }
    /**
     * Always keeps the URLs. The gallery is started now only if init() has already looked it up;
     * otherwise init() starts it later from the stored array.
     */
    public void setTopData(String[] urlTop){
        this.urlTop = urlTop;
        if(adgallery!=null)
            adgallery.start(mContext, urlTop, 7000, ovalLayout,
                R.drawable.oval, R.drawable.lunbo_normal);
    }
    @Override
    public void onRefresh() {
        fragment.isloadLunbo();
        load();
    }
    @Override
    public void resumeData() {
        super.resumeData();
        if(adgallery!=null) adgallery.startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adgallery!=null) adgallery.stopTimer();
    }

    private void load(){
        if(CommonTools.isNetWorkConnected(mContext)){
            ClientParams params = new ClientParams();
            String[] arrayToSort={ShareData.getOnline()};
            params.params =CommonTools.sortStringArray(arrayToSort);
            params.url = "Api/Ranking/index";
            CommonTools.log(params.toString());
            // The message carries what=0; handleMessage does not check it.
            new NetTask(handler.obtainMessage(0), params, Range.class).execution();
        }else{
            CommonTools.changeSwipeRefreshLayout(swipe, false);
            CommonTools.showToast(mContext,"请检查您的网络");
        }
    }
    /**
     * Clears the refresh indicator first. A non-"200" code only shows the server message;
     * otherwise rows are built in the order single, jingdian, album, skipping null entries.
     */
    private void handleMessage(Message msg){
        CommonTools.changeSwipeRefreshLayout(swipe, false);
        ResponseBody body = (ResponseBody) msg.obj;
        if ("200".equals(body.base.code)) {
            Range range = (Range) body;
            if(range==null) return;
            List<OutName> list = new ArrayList<>();
            if(range.single!=null) list.add(range.single);
            if(range.jingdian!=null) list.add(range.jingdian);
            if(range.album!=null) list.add(range.album);
            adapter.setDate(list);
        } else CommonTools.showToast(mContext, body.base.message);
    }

    @Override
    public void onDestroyView() {
        // The handler is handed to closeHandler before super.onDestroyView() runs.
        CommonTools.closeHandler(handler);
        super.onDestroyView();
    }

    /**
     * The weak reference lets a pending reply be dropped, instead of delivered, once the fragment
     * has been collected.
     */
    private static class MyHandler extends Handler{
        private final WeakReference<RangeFragment> fragmentRef;
        MyHandler(RangeFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            RangeFragment fragment = fragmentRef.get();
            if (fragment != null) fragment.handleMessage(msg);
        }
    }
}
