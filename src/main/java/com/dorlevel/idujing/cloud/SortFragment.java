/*
 * Shows the category tab of CloudFragment by requesting the assortment endpoint on view creation
 * and on pull-to-refresh. sortData turns the Sort reply into a category header row followed by one
 * row per audioset that has details, and also saves the category to LocalData. As in the sibling
 * tabs, the parent's top view is the adapter header, gallery URLs given to setTopData are replayed
 * in init(), and replies arrive through a weakly bound handler.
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
import com.dorlevel.idujing.base.BaseFragment;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.sort.MyAdGallery;
import com.dorlevel.idujing.sort.adapter.SortAdapter;
import com.dorlevel.idujing.sort.pojo.Audioset;
import com.dorlevel.idujing.sort.pojo.Sort;
import com.dorlevel.idujing.sort.pojo.SortItem;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ShareData;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SortFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener{
    private CloudFragment fragment;
    @BindView(R.id.refresh_layout) SwipeRefreshLayout swipe;
    @BindView(R.id.recycler_view) RecyclerView rv;
    private SortAdapter adapter;
    private MyAdGallery adgallery;
    private LinearLayout ovalLayout;
    private String[] urlTop;
    private View top;
    private MyHandler handler = new MyHandler(this);
    @Override
    public void onRefresh() {
        fragment.isloadLunbo();
        load();
    }
    private void handleMessage(Message msg){
        CommonTools.changeSwipeRefreshLayout(swipe, false);
        ResponseBody body = (ResponseBody) msg.obj;
        if ("200".equals(body.base.code)) {
            // The cast matches the Sort.class that load() passes to NetTask.
            sortData((Sort) body);
        } else CommonTools.showToast(mContext, body.base.message);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.bind(this, view);
        fragment = (CloudFragment) getParentFragment();
        init();
        // Unlike the sibling tabs, the refresh indicator and the first load are started here,
        // after init(), rather than inside it.
        CommonTools.changeSwipeRefreshLayout(swipe, true);
        load();
        return view;
    }
    private void init(){
        swipe.setOnRefreshListener(this);
        CommonTools.setSwipe(swipe);
        rv.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        adapter=new SortAdapter(mContext);
        // top is fetched from the parent only while it is null, so it is reused across view
        // recreation.
        if(top==null) top = fragment.getTop();
        adgallery = (MyAdGallery) top.findViewById(R.id.adgallery);
        ovalLayout = (LinearLayout) top.findViewById(R.id.ovalLayout);
        // Replays gallery URLs that arrived before adgallery was looked up.
        if(urlTop!=null) setTopData(urlTop);
        adapter.setHeaderView(top);
        rv.setAdapter(adapter);
    }
    public void setTopData(String[] urlTop){
        this.urlTop = urlTop;
        if(adgallery!=null)
            adgallery.start(mContext, urlTop, 7000, ovalLayout,
                    R.drawable.oval, R.drawable.lunbo_normal);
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
            // This request sets its own domain on ClientParams, while the other list requests here
            // leave it unset.
            params.domain="https://app.audio-service.example/";
            String[] arrayToSort={ShareData.getOnline()};
            params.params =CommonTools.sortStringArray(arrayToSort);
            params.url = "Api/Assortment/index";
            CommonTools.log(params.toString());
            new NetTask(handler.obtainMessage(0), params, Sort.class).execution();
        }else{
            CommonTools.changeSwipeRefreshLayout(swipe, false);
            CommonTools.showToast(mContext,"请检查您的网络");
        }
    }
    /**
     * A category header row is added only when category is present, and each audioset needs a
     * non-empty detail list. For example, a category plus audiosets with 2, 0 and 5 details give
     * [TOP, LIST, LIST].
     */
    private void sortData(Sort data){
        List<SortItem> list = new ArrayList<>();
        if(data.category!=null) {
            // The category is saved to LocalData before its row is added, on every successful
            // load.
            LocalData.saveCategory(data.category);
            list.add(new SortItem(data.category, SortItem.TOP));
        }
        for (Audioset audioset : data.audioset) {
            if (audioset.detail.size() > 0)
                list.add(new SortItem(audioset, SortItem.LIST));
        }
        adapter.setData(list);
    }

    @Override
    public void onDestroyView() {
        // The handler is passed to closeHandler before super.onDestroyView().
        CommonTools.closeHandler(handler);
        super.onDestroyView();
    }

    private static class MyHandler extends Handler{
        private final WeakReference<SortFragment> fragmentRef;
        MyHandler(SortFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            SortFragment fragment = fragmentRef.get();
            if (fragment != null) fragment.handleMessage(msg);
        }
    }
}
