/*
 * Shows one album's content for aid, fetched page by page. load sends the current pageNumber along
 * in the reply message, and handleMessage uses it to drop stale replies. It then picks a view from
 * the reply's view_type: "tags" gives a linear list in TagsAdapter, and anything else gives a
 * two-column staggered grid in TagsListNewAdapter with load-more paging. The RecyclerView is set
 * up only on the first successful reply, guarded by isFirst. pageNumber and isloading are shared
 * by refresh, load-more and the reply handler.
 */
package com.dorlevel.idujing.book;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.base.SpacesItemDecoration;
import com.dorlevel.idujing.book.adapter.TagsAdapter;
import com.dorlevel.idujing.book.adapter.TagsListNewAdapter;
import com.dorlevel.idujing.book.pojo.DocumentItem;
import com.dorlevel.idujing.book.pojo.TagInfo;
import com.dorlevel.idujing.book.pojo.TagItem;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.ShareData;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;
import com.dorlevel.idujing.widget.loadmore.LoadMoreScrollListener;
import com.dorlevel.idujing.widget.loadmore.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 专辑正文
 */
public class TagsActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {


    @BindView(R.id.recycler_view)
    RecyclerView rv;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout swipe;
    @BindView(R.id.list_view)
    View listView;
    private String aid = "";

    private TagsAdapter adapter;
    private TagsListNewAdapter listAdapter;
    /**
     * Stays true until a reply succeeds, so if the first reply fails, the layout setup is left for
     * the next one.
     */
    private boolean isFirst = true;

    /**
     * Page asked for next, starting at 1; refresh resets it to 1, load-more raises it, and a
     * failed later page lowers it again.
     */
    private int pageNumber = 1;
    /**
     * Set by each request and cleared by each reply that is not dropped; it gates load-more only,
     * not refresh.
     */
    private boolean isloading = false;
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_album);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        swipe.setOnRefreshListener(this);
        CommonTools.setSwipe(swipe);
        aid = getIntent().getStringExtra("aid");
        String name = getIntent().getStringExtra("name");
        findViewById(R.id.back).setOnClickListener(this);
        setTitleValue(name);
        adapter = new TagsAdapter(this, aid);
        listAdapter = new TagsListNewAdapter(this);
        // Paired with the false calls in handleMessage and in load's offline branch.
        CommonTools.changeSwipeRefreshLayout(swipe, true);
        load();
        findViewById(R.id.bottom_player).setVisibility(View.VISIBLE);
        showBottomPlayer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh ignores isloading; any reply still in flight for a later page no longer matches
        // pageNumber and is dropped.
        pageNumber = 1;
        load();
    }

    @Override
    public void onLoadMore() {
        // While a page is in flight, further load-more callbacks are ignored, so two page requests
        // are not started from here at once.
        if (isloading) {
            return;
        }
        pageNumber += 1;
        load();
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
            // NetTask was given TagItem.class, so the parsed body is a TagItem; ptags is a JSON
            // string parsed a second time into the list type that view_type calls for.
            TagItem info = (TagItem) body;
            if ("tags".equals(info.view_type)) {
                if (isFirst) {
                    rv.setLayoutManager(new WrapContentLinearLayoutManager(this));
                    rv.setAdapter(adapter);
                }
                List<TagInfo> list = new Gson().fromJson(info.ptags, new TypeToken<List<TagInfo>>() {
                }.getType());
                adapter.setData(list, info.cover_path);
            } else {
                if (isFirst) {
                    // The decoration, scroll listener and load-more listener are added only here,
                    // once; adding them on every page would stack them.
                    rv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                    rv.addItemDecoration(new SpacesItemDecoration(CommonTools.formatDipToPx(this,10),false));
                    listView.setBackgroundResource(R.color.white);
                    listAdapter.attachRecyclerView(rv);
                    rv.addOnScrollListener(new LoadMoreScrollListener(rv));
                    listAdapter.setLoadMoreListener(this);
                }
                List<DocumentItem> list = new Gson().fromJson(info.ptags, new TypeToken<List<DocumentItem>>() {
                }.getType());
                fillListData(info.alistcount, list);
            }
            isFirst = false;
        } else {
            if (msg.arg1 > 1) {
                // Example: page 3 failing turns pageNumber from 3 into 2, so the next load-more
                // asks for 3 again; a failed page 1 leaves it at 1.
                pageNumber--;
            }
            CommonTools.showToast(this, body.base.message);
        }
    }

    private void fillListData(String totalcount, List<DocumentItem> list) {
        // Page 1 replaces the list and sets the total parsed from alistcount; any later page is
        // appended to what is already shown.
        switch (pageNumber) {
            case 1:
                int count = CommonTools.getCount(totalcount);
                listAdapter.setList(list);
                listAdapter.setTotalCount(count);
                break;
            default:
                listAdapter.appendList(list);
                break;
        }
    }

    private void load() {
        if (CommonTools.isNetWorkConnected(this)) {
            isloading = true;
            ClientParams params = new ClientParams();
            params.url = "Api/Ads/getAudiosetInfo";
            // Ten items per page; the strings are sorted by CommonTools before sending, and
            // ShareData.getOnline adds one more parameter.
            String[] arrayToSort = {"aid=" + aid, "pagesize=10", "pagenumber=" + pageNumber, ShareData.getOnline()};
            params.params = CommonTools.sortStringArray(arrayToSort);
            CommonTools.log(params.toString());
            // arg1 carries the page this request is for, which handleMessage compares with
            // pageNumber when the reply arrives.
            new NetTask(handler.obtainMessage(0, pageNumber, 0), params, TagItem.class).execution();
        } else {
            // No reply will arrive, so the refresh spinner is stopped here and the next load-more
            // asks for this page again. isloading stays unchanged.
            if (pageNumber > 1) {
                pageNumber--;
            }
            CommonTools.changeSwipeRefreshLayout(swipe, false);
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    @Override
    protected void onDestroy() {
        CommonTools.closeHandler(handler);
        super.onDestroy();
    }
    /**
     * Holds the activity weakly so a reply for a closed screen is dropped instead of keeping it in
     * memory.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<TagsActivity> activityRef;

        MyHandler(TagsActivity baseActivity) {
            activityRef = new WeakReference<>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            TagsActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
}
