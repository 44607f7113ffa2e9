/*
 * Shows the recommend tab of CloudFragment using a GET request that carries recently played ids
 * and returns a RecommendInfo. sortData turns that into a header row plus one row per non-empty
 * section, and writes it to HistoryStore as JSON. When offline, or when the server answers with a
 * code other than "200", historyData rebuilds the list from that stored JSON, so the last good
 * page stays visible. Replies arrive through a weakly bound handler. The parent's top view serves
 * as the adapter header, and resumeData reloads when the login state differs from isLoginStart.
 */
package com.dorlevel.idujing.cloud;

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
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseFragment;
import com.dorlevel.idujing.cloud.adapter.RecommendNewAdapter;
import com.dorlevel.idujing.cloud.pojo.RecommendInfo;
import com.dorlevel.idujing.cloud.pojo.RecommendItem;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.player.provider.HistoryStore;
import com.dorlevel.idujing.player.recent.SongLoader;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.pojo.RecommendSinglesInfo;
import com.dorlevel.idujing.sort.MyAdGallery;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecommendNewFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {
    @BindView(R.id.refresh_layout) SwipeRefreshLayout swipe;
    @BindView(R.id.recycler_view) RecyclerView rv;
    private MyAdGallery adgallery;
    private LinearLayout ovalLayout;
    private RecommendNewAdapter adapter;
    private CloudFragment fragment;
    private String[] urlTop;
    private View top;
    // Cache key of the recommend page in HistoryStore
    private final int TYPE = 10;
    private MyHandler handler = new MyHandler(this);

    public static RecommendNewFragment newInstance(){
        return new RecommendNewFragment();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.bind(this, view);
        fragment = (CloudFragment) getParentFragment();
        init();
        return view;
    }
    private void init(){
        swipe.setOnRefreshListener(this);
        CommonTools.setSwipe(swipe);
        adapter=new RecommendNewAdapter(mContext);
        rv.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        // Fetched only while top is null, so the header view survives view recreation.
        if(top==null) top = fragment.getTop();
        adgallery = (MyAdGallery) top.findViewById(R.id.adgallery);
        ovalLayout = (LinearLayout) top.findViewById(R.id.ovalLayout);
        // Starts the gallery with URLs that setTopData received before the views were looked up.
        if(urlTop!=null) setTopData(urlTop);
        adapter.setHeaderView(top);
        rv.setAdapter(adapter);
        CommonTools.changeSwipeRefreshLayout(swipe, true);
        load();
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
        boolean isLogin = LocalData.isLogin();
        // isLoginStart is inherited. When it differs from LocalData.isLogin(), it is updated and
        // the page is reloaded, so logging in or out elsewhere refreshes this tab on return. An
        // unchanged state skips the request.
        if(isLogin!=isLoginStart){
            isLoginStart = isLogin;
            CommonTools.changeSwipeRefreshLayout(swipe, true);
            load();
        }
        if(adgallery!=null) adgallery.startTimer();
        // Adapter position 1 is refreshed on every resume, whether or not a reload happened.
        adapter.notifyItemChanged(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adgallery!=null) adgallery.stopTimer();
    }

    @Override
    public void onRefresh() {
        fragment.isloadLunbo();
        load();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * On success, only what==3 with a RecommendInfo body builds rows; other replies are ignored.
     * On a failure code, the cached page is shown before the toast.
     */
    private void handleMessage(Message msg){
        CommonTools.changeSwipeRefreshLayout(swipe, false);
        ResponseBody body = (ResponseBody) msg.obj;
        if ("200".equals(body.base.code)) {
            switch (msg.what){
                case 3:
                    if(body instanceof RecommendInfo)
                        sortData((RecommendInfo) body);
                    break;
                default:
                    break;
            }
        } else {
            historyData();
            CommonTools.showToast(mContext, body.base.message);
        }
    }
    private void historyData(){
        // TextUtils.isEmpty covers both null and "". In either case nothing is cached yet, and the
        // current list stays as it is.
        String data = HistoryStore.getInstance(mContext).getData(TYPE);
        if(!TextUtils.isEmpty(data)){
            RecommendInfo info=CommonTools.gson.fromJson(data, RecommendInfo.class);
            sortData(info);
        }
    }
    /**
     * Writes to the cache before building rows, so a page restored by historyData is saved again.
     * The TOP row always comes first, followed by each non-empty section in a fixed order. For
     * example, empty singles, two latest, zero popular and one children album give [TOP, new(2),
     * mengxue(1)].
     */
    private void sortData(RecommendInfo body){
        HistoryStore.getInstance(mContext).addData(TYPE, CommonTools.gson.toJson(body));
        List<RecommendItem> list = new ArrayList<>();
        list.add(new RecommendItem("", RecommendItem.TOP));
        if(body.recommend_singles.size()>0)
            list.add(new RecommendItem(mContext.getString(R.string.recommend_tuijian), zhuanhua(body.recommend_singles), RecommendItem.WEININTUIJING));
        if(body.latest_albums.size()>0)
            list.add(new RecommendItem(mContext.getString(R.string.recommend_new), zhuanhua(body.latest_albums), RecommendItem.ZUIXINSHANGJIA));
        if(body.popular_albums.size()>0)
            list.add(new RecommendItem(mContext.getString(R.string.recommend_hot), zhuanhua(body.popular_albums), RecommendItem.REMENZHANJI));
        if(body.children_albums.size()>0)
            list.add(new RecommendItem(mContext.getString(R.string.recommend_mengxue), zhuanhua(body.children_albums), RecommendItem.MENGXUEJINGDIAN));
        adapter.setData(list);
    }
    /**
     * Wraps each element in a DocumentInfo, one for one and in the same order. An empty input
     * gives an empty list.
     */
    private List<DocumentInfo> zhuanhua(List<RecommendSinglesInfo> ls) {
        List<DocumentInfo> list = new ArrayList<>();
        for (RecommendSinglesInfo info : ls) {
            list.add(new DocumentInfo(info));
        }
        return list;
    }
    private void load(){
        if(CommonTools.isNetWorkConnected(mContext)){
            ClientParams params = new ClientParams();
            // The only query parameter is "ids=" followed by SongLoader.getRecentIds. It goes
            // through sortStringArray and is appended to the path after "?".
            String[] arrayToSort={"ids="+ SongLoader.getRecentIds(mContext)};
            // Unlike the ranking and sort requests, which fill params.params, this one is a
            // RESTful GET with its query in the URL.
            params.http_method = "GET";
            params.isRestFul = true;
            params.url = "Rbapi/Documents/Albums/Home?"+CommonTools.sortStringArray(arrayToSort);
            CommonTools.log(params.toString());
            new NetTask(handler.obtainMessage(3), params, RecommendInfo.class).execution();
        }else{
            CommonTools.changeSwipeRefreshLayout(swipe, false);
            CommonTools.showToast(mContext,"请检查您的网络");
            // Offline, the toast is followed by the cached page, if one exists.
            historyData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CommonTools.closeHandler(handler);
    }

    private static class MyHandler extends Handler{
        private final WeakReference<RecommendNewFragment> fragmentRef;
        MyHandler(RecommendNewFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            RecommendNewFragment fragment = fragmentRef.get();
            if (fragment != null) fragment.handleMessage(msg);
        }
    }
}
