/*
 * Shows a paged list of albums of one kind, "mengxue", "new" or "hot", taken from the "type"
 * intent extra, ten per page. load sends a REST GET for pageNumber and tags the message with that
 * page. MyHandler hands the reply to handleMessage, which passes the albums to fillListData to
 * replace the list on page 1 or append later pages. Pull-to-refresh returns to page 1, and
 * load-more asks for the next page while no request is out.
 */
package com.dorlevel.idujing.newview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.newview.adapter.ZhuanJiAdapter;
import com.dorlevel.idujing.pojo.AlbumInfo;
import com.dorlevel.idujing.pojo.ChildrenList;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;
import com.dorlevel.idujing.widget.loadmore.LoadMoreScrollListener;
import com.dorlevel.idujing.widget.loadmore.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class ZhuanJiActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    private String type;
    private int pageNumber = 1;
    /**
     * True from the moment a request goes out until a matching reply arrives; onLoadMore does
     * nothing while it is set.
     */
    private boolean isloading = false;

    private ZhuanJiAdapter adapter;
    private MyHandler handler = new MyHandler(this);


    @BindView(R.id.recycler_view)
    RecyclerView rv;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout swipe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_album);
        ButterKnife.bind(this);
        init();
    }

    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private void init() {
        type = getIntent().getStringExtra("type");
        String name = getIntent().getStringExtra("name");
        setTitleValue(name);
        swipe.setOnRefreshListener(this);
        CommonTools.setSwipe(swipe);
        findViewById(R.id.back).setOnClickListener(oc);

        // The adapter is attached and given the load-more listener before the first load, so the
        // reply has a list to fill.
        adapter = new ZhuanJiAdapter(this);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new WrapContentLinearLayoutManager(ZhuanJiActivity.this));
        adapter.attachRecyclerView(rv);
        rv.addOnScrollListener(new LoadMoreScrollListener(rv));
        adapter.setLoadMoreListener(this);
        CommonTools.changeSwipeRefreshLayout(swipe, true);
        load();
        findViewById(R.id.bottom_player).setVisibility(View.VISIBLE);
        showBottomPlayer();
    }

    @Override
    public void onRefresh() {
        // Resets to page 1 so the reply replaces the list; an older page reply still pending is
        // then dropped by handleMessage.
        pageNumber = 1;
        load();
    }

    @Override
    public void onLoadMore() {
        // Raises the page only when no request is out, so pages are requested one after another.
        if (!isloading) {
            pageNumber++;
            load();
        }
    }

    private void handleMessage(Message msg) {
        // A reply carries its page in arg1: a page asked for before a refresh is dropped, and a
        // later page that failed is asked for again by the next load-more.
        if (msg.arg1 > 0 && msg.arg1 != pageNumber) {
            return;
        }
        CommonTools.changeSwipeRefreshLayout(swipe, false);
        isloading = false;
        ResponseBody body = (ResponseBody) msg.obj;
        if ("200".equals(body.base.code)) {
            switch (msg.what) {
                case 2://专辑列表
                    // Only a ChildrenList body carries the albums and pagination; any other body
                    // is ignored.
                    if (body instanceof ChildrenList) {
                        ChildrenList data = (ChildrenList) body;
                        fillListData(data.pagination.total, data.albums);
                    }
                    break;
            }

        } else {
            // A failed page after the first steps pageNumber back; a failed page 1 stays at 1.
            if (msg.arg1 > 1) {
                pageNumber--;
            }
            CommonTools.showToast(this, body.base.message);
        }
    }

    /**
     * Page 1 replaces the albums and sets the total from the server's pagination; later pages are
     * only appended, and the total from page 1 is kept.
     */
    private void fillListData(String totalNumber, List<AlbumInfo> list) {
        switch (pageNumber) {
            case 1:
                int count = CommonTools.getCount(totalNumber);
                adapter.setList(list);
                adapter.setTotalCount(count);
                break;
            default:
                adapter.appendList(list);
                break;
        }
    }

    private void load() {
        if (CommonTools.isNetWorkConnected(this)) {
            isloading = true;
            ClientParams params = new ClientParams();
            String[] arrayToSort = {};

            params.http_method = "GET";
            params.isRestFul = true;

            // The type picks the endpoint, each with page number and a page size of 10 in the
            // path, so page 2 of "hot" asks "Rbapi/Documents/Albums/Hottest/2/10?" followed by the
            // sorted empty parameter string.
            if (TextUtils.equals(type, "mengxue")) {
                params.url = "Rbapi/Documents/Albums/Children/" + pageNumber + "/10?" + CommonTools.sortStringArray(arrayToSort);
            } else if (TextUtils.equals(type, "new")) {
                params.url = "Rbapi/Documents/Albums/Newest/" + pageNumber + "/10?" + CommonTools.sortStringArray(arrayToSort);
            } else if (TextUtils.equals(type, "hot")) {
                params.url = "Rbapi/Documents/Albums/Hottest/" + pageNumber + "/10?" + CommonTools.sortStringArray(arrayToSort);
            }

            CommonTools.log(params.toString());
            // arg1 holds the page this request is for, which handleMessage compares with
            // pageNumber.
            new NetTask(handler.obtainMessage(2, pageNumber, 0), params, ChildrenList.class).execution();
        } else {
            // No request went out, so the next load-more asks for this page again.
            if (pageNumber > 1) {
                pageNumber--;
            }
            CommonTools.changeSwipeRefreshLayout(swipe, false);
            CommonTools.showToast(this, "请检查您的网络");
        }
    }


    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonTools.closeHandler(handler);
    }

    /**
     * Delivers replies on the main thread while holding the activity weakly; once the activity is
     * collected, its replies are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ZhuanJiActivity> activityRef;

        MyHandler(ZhuanJiActivity activity) {
            super();
            this.activityRef = new WeakReference<ZhuanJiActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ZhuanJiActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
}
