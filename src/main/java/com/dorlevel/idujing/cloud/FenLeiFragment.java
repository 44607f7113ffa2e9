/*
 * Shows a three-column grid of categories loaded from the "Rbapi/Categorys" endpoint, under a
 * header view that the parent CloudFragment owns and that holds an image gallery with its dot
 * indicators. onCreateView binds the views, takes the parent and calls init, which builds the
 * adapter and grid and then calls load. The network reply reaches handleMessage through MyHandler.
 * On success the list is shown and its JSON is cached in HistoryStore under TYPE. On a failed
 * reply or with no connection, the cached JSON is shown instead. The gallery timer starts in
 * resumeData and stops in onPause.
 */
package com.dorlevel.idujing.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import com.dorlevel.idujing.base.SpacesItemDecorationForFenLei;
import com.dorlevel.idujing.cloud.adapter.FenLeiAdapter;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.player.provider.HistoryStore;
import com.dorlevel.idujing.pojo.CategorysList;
import com.dorlevel.idujing.sort.MyAdGallery;
import com.dorlevel.idujing.util.CommonTools;

import java.lang.ref.WeakReference;

public class FenLeiFragment extends BaseFragment {

    /**
     * Key for this screen's category list in HistoryStore, used for both writing and reading the
     * cache.
     */
    private final int TYPE = 11;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout swipe;
    @BindView(R.id.recycler_view)
    RecyclerView rv;

    /**
     * Taken from getParentFragment in onCreateView, so this fragment must be a child of a
     * CloudFragment; init reads the header view from it.
     */
    private CloudFragment fragment;

    private MyAdGallery adgallery;
    private LinearLayout ovalLayout; // 放所有圆形图标的容器
    private View top;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.bind(this, view);
        fragment = (CloudFragment) getParentFragment();
        init();
        return view;
    }

    private FenLeiAdapter adapter;

    private MyHandler handler = new MyHandler(this);

    /**
     * Holds the gallery URLs so that a call to setTopData made before init can be replayed once
     * the gallery view exists.
     */
    private String[] urlTop;

    /**
     * Always stores the URLs, but starts the gallery only when it has already been looked up in
     * init.
     */
    public void setTopData(String[] url) {
        urlTop = url;
        if (adgallery != null) {
            adgallery.start(mContext, urlTop, 7000, ovalLayout, R.drawable.oval,
                    R.drawable.lunbo_normal);
        }
    }

    private void init() {
        // Pull-to-refresh is off; the layout serves only as a loading indicator through
        // changeSwipeRefreshLayout.
        swipe.setEnabled(false);
        adapter = new FenLeiAdapter(mContext);
        // The header view is fetched once and kept, so a recreated view reuses the same header
        // instance.
        if (top == null) {
            top = fragment.getTop();
        }
        adgallery = top.findViewById(R.id.adgallery);
        ovalLayout = top.findViewById(R.id.ovalLayout);
        if (urlTop != null) {
            setTopData(urlTop);
        }
        adapter.setHeaderView(top);
        // Items of view type 0 take one of three spans, so three fit in a row; every other type,
        // such as the header, takes all three and fills the width.
        final GridLayoutManager gridMagager = new GridLayoutManager(mContext, 3);
        gridMagager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                int spansize;
                switch (type) {
                    case 0:
                        spansize = 1;
                        break;
                    default:
                        spansize = 3;
                        break;
                }
                return spansize;
            }
        });
        rv.setLayoutManager(gridMagager);
        rv.addItemDecoration(new SpacesItemDecorationForFenLei(CommonTools.formatDipToPx(
                mContext, 5), true));
        rv.setBackgroundResource(R.color.white);
        rv.setAdapter(adapter);
        CommonTools.changeSwipeRefreshLayout(swipe, true);
        load();
    }

    @Override
    public void resumeData() {
        super.resumeData();
        if(adgallery != null){
            adgallery.startTimer();
        }
        adapter.notifyItemChanged(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adgallery != null) {
            adgallery.stopTimer();
        }
    }

    /**
     * Runs on the main thread through MyHandler. The reply is cast to CategorysList because load
     * asked NetTask for that class, and a "200" code both shows the list and overwrites the cache.
     */
    private void handleMessage(Message msg) {
        CommonTools.changeSwipeRefreshLayout(swipe, false);
        ResponseBody body = (ResponseBody) msg.obj;
        if ("200".equals(body.base.code)) {
            CategorysList categorysList = (CategorysList) body;
            adapter.setData(categorysList.categorys);
            HistoryStore.getInstance(mContext).addData(TYPE, CommonTools.gson.toJson(categorysList));
        } else {
            historyData();
            CommonTools.showToast(mContext, body.base.message);
        }
    }

    /**
     * A null or empty cache string leaves the adapter's current data as it is.
     */
    private void historyData(){
        String str = HistoryStore.getInstance(mContext).getData(TYPE);
        if(!TextUtils.isEmpty(str)){
            CategorysList categorysList = CommonTools.gson.fromJson(str, CategorysList.class);
            adapter.setData(categorysList.categorys);
        }
    }

    private void load() {
        if (CommonTools.isNetWorkConnected(mContext)) {
            ClientParams params = new ClientParams();
            params.http_method = "GET";
            params.isRestFul = true;
            params.url = "Rbapi/Categorys";
            CommonTools.log(params.toString());
            // The reply comes back as message 0 on handler, which forwards it to handleMessage.
            new NetTask(handler.obtainMessage(0), params, CategorysList.class).execution();
        } else {
            CommonTools.changeSwipeRefreshLayout(swipe, false);
            CommonTools.showToast(mContext, "请检查您的网络");
            historyData();
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the handler before the view goes away, so a late network reply does not update
        // views that are gone.
        CommonTools.closeHandler(handler);
        super.onDestroyView();
    }

    /**
     * Holds the fragment only through a weak reference, so a pending reply does not keep it in
     * memory; the message is dropped once the fragment has been collected.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<FenLeiFragment> fragmentRef;

        MyHandler(FenLeiFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FenLeiFragment fragment = fragmentRef.get();
            if (fragment != null)
                fragment.handleMessage(msg);
        }
    }
}
