/*
 * Runs a keyword search screen: on start it asks the server for hot keywords and shows stored
 * search history as tappable tags, and a typed search or a tapped tag asks the server for pages of
 * ten results. Each request goes out through NetTask carrying a Message obtained from the
 * activity's handler, and replies come back into handleMessage as what 0 (results, page in arg1)
 * or what 1 (hot keywords). pageNumber and isloading are shared by refresh, load-more and the
 * reply handler, which keep them in step.
 */
package com.dorlevel.idujing.album;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.album.adpater.SearchNewAdapter;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;
import com.dorlevel.idujing.widget.loadmore.LoadMoreScrollListener;
import com.dorlevel.idujing.widget.loadmore.OnLoadMoreListener;
import com.dorlevel.idujing.widget.tag.Tag;
import com.dorlevel.idujing.widget.tag.TagListView;
import com.dorlevel.idujing.widget.tag.TagView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 *
 */

public class SearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    /**
     * Read from the intent in init; when true each search sends type=3, otherwise an empty type,
     * and the adapter is built with it too.
     */
    private boolean isOnlySong = false;

    @BindView(R.id.et)
    EditText et;
    @BindView(R.id.tagview_hot)
    TagListView tagviewHot;
    @BindView(R.id.view_hot)
    View viewHot;
    @BindView(R.id.tagview_history)
    TagListView tagviewHistory;
    @BindView(R.id.view_history)
    View viewHistory;
    @BindView(R.id.recycler_view)
    RecyclerView rv;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout swipe;
    @BindView(R.id.fragment_list)
    View fragment_list;
    @BindView(R.id.empty)
    View empty;
    @BindView(R.id.tv_del)
    View tv_del;
    private SearchNewAdapter adapter;
    /**
     * Page last asked for, starting at 1; it moves before a request is sent and is rolled back
     * when a later page fails or cannot be sent.
     */
    private int pageNumber = 1;
    /**
     * True from sending a result request until its reply is handled; onLoadMore skips while it is
     * set so the same page is not asked for twice.
     */
    private boolean isloading = false;
    /**
     * Receives every network reply; each NetTask is given a message obtained from it.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * Taken from the intent and only passed on to the adapter.
     */
    private String listid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        isOnlySong = getIntent().getBooleanExtra("isOnlySong", false);
        listid=getIntent().getStringExtra("listid");
        findViewById(R.id.back).setOnClickListener(oc);
        findViewById(R.id.tvTitle_right).setOnClickListener(oc);
        tv_del.setOnClickListener(oc);
        swipe.setOnRefreshListener(this);
        CommonTools.setSwipe(swipe);
        adapter = new SearchNewAdapter(this, isOnlySong,listid);
        rv.setLayoutManager(new WrapContentLinearLayoutManager(this));
        adapter.attachRecyclerView(rv);
        rv.addOnScrollListener(new LoadMoreScrollListener(rv));
        adapter.setLoadMoreListener(this);
        CommonTools.changeSwipeRefreshLayout(swipe, true);

        // The hot-keyword request is sent before history is drawn, and its reply arrives later
        // through the handler. Stored history fills the history tags only when non-empty;
        // otherwise the empty view is shown in place of the delete button.
        searchKeys();
        String[] data = LocalData.getHistoryData();
        if (data.length > 0) {
            empty.setVisibility(View.GONE);
            tv_del.setVisibility(View.VISIBLE);
            setUpData(data, false);
        } else {
            tv_del.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // flag is cleared before reloading so the refresh runs once, and page 1 is reloaded only
        // when results are on screen and the adapter has items.
        if (flag) {
            flag = false;
            if (fragment_list.getVisibility() == View.VISIBLE && adapter.getItemCount() > 0) {
                CommonTools.changeSwipeRefreshLayout(swipe, false);
                onRefresh();
            }
        }
    }

    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        switch (v.getId()) {
            case R.id.back: {
                finish();
            }
            break;
            case R.id.tvTitle_right: {
                // An empty query shows a hint and returns, so nothing is stored or sent; a
                // non-empty one is stored in history before page 1 is requested. The history tags
                // are not redrawn here.
                String edtString = CommonTools.getEdtString(et);
                if (TextUtils.isEmpty(edtString)) {
                    CommonTools.showToast(this, R.string.search_empty_hint);
                    return;
                }
                LocalData.saveHistoryData(edtString);
                CommonTools.changeSwipeRefreshLayout(swipe, false);
                onRefresh();
            }
            break;
            case R.id.tv_del: {
                // Clears stored history, hides its tags and shows the empty view in place of the
                // delete button.
                LocalData.deleteHistoryData();
                tagviewHistory.setVisibility(View.GONE);
                tv_del.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    @Override
    public void onRefresh() {
        // Any new search restarts at page 1, which makes fillListData replace the list and makes
        // replies for older pages stale.
        pageNumber = 1;
        load();
    }

    @Override
    public void onLoadMore() {
        // pageNumber rises before load so the request carries the next page; with page 2 shown, a
        // load-more asks for page 3.
        if (!isloading) {
            pageNumber++;
            load();
        }
    }


    /**
     * Every reply kept, success or not, stops the spinner and clears isloading first, so a failed page
     * never blocks later load-more. what 0 is a result page and what 1 is the hot-keyword list. A
     * result page carries its page in arg1 (the hot keywords 0): a page asked for before a refresh
     * is dropped, and a later page that failed is asked for again by the next load-more.
     */
    private void handleMessage(Message msg) {
        if (msg.arg1 > 0 && msg.arg1 != pageNumber) {
            return;
        }
        CommonTools.changeSwipeRefreshLayout(swipe, false);
        isloading = false;
        ResponseBody rb = (ResponseBody) msg.obj;
        // The status code is compared as a string.
        if ("200".equals(rb.base.code)) {
            switch (msg.what) {
                case 0: {
                    viewHot.setVisibility(View.GONE);
                    viewHistory.setVisibility(View.GONE);
                    fragment_list.setVisibility(View.VISIBLE);
                    fillListData(rb.base.count, rb.list);
                }
                break;
                case 1: {
                    // Hot keywords come as a JSON string array inside base.info rather than in
                    // list, which is why searchKeys gives NetTask no list type.
                    List<String> list = new Gson().fromJson(rb.base.info, new TypeToken<List<String>>() {
                    }.getType());
                    String[] data = new String[list.size()];
                    data = list.toArray(data);
                    setUpData(data, true);
                }
                break;
                default:
                    break;
            }
        } else {
            // The arg1 > 1 test keeps a failed first page from pushing pageNumber down to 0.
            if (msg.arg1 > 1) {
                pageNumber--;
            }
            CommonTools.showToast(this, rb.base.message);
        }
    }

    private void fillListData(String strTotalNumber, List<DocumentInfo> list) {
        // pageNumber here equals the reply's page, since handleMessage dropped any result page
        // that differs. An empty first page shows a toast yet still replaces the list, clearing
        // earlier results.
        if (pageNumber == 1 && (null == list || list.isEmpty())) {
            CommonTools.showToast(this, "该条件没有搜索到数据");
        }
        switch (pageNumber) {
            case 1: {
                // Page 1 replaces the list and records the query text and the total parsed from
                // the count string; every later page is appended instead.
                int totalNumber = CommonTools.getCount(strTotalNumber);
                adapter.setList(list);
                adapter.setName(CommonTools.getEdtString(et));
                adapter.setTotalCount(totalNumber);
            }
            break;
            default:
                adapter.appendList(list);
                break;
        }
    }

    private void setUpData(String[] data, boolean ishot) {
        View maskView;
        TagListView tagview;
        int textColor;
        int bg;
        if (ishot) {
            maskView = viewHot;
            tagview = tagviewHot;
            textColor = ContextCompat.getColor(this, R.color.zongse);
            bg = R.drawable.zongse_bian_bg_45;
        } else {
            maskView = viewHistory;
            tagview = tagviewHistory;
            textColor = ContextCompat.getColor(this, R.color.search_gray);
            bg = R.drawable.search_gray_bian_bg_45;
        }
        // && binds tighter than ||, so this reads (data non-empty) || history: the history section
        // is always drawn, while an empty hot list hides its section.
        if (null != data && data.length != 0 || !ishot) {
            tagview.setOnTagClickListener(new TagListView.OnTagClickListener() {

                @Override
                public void onTagClick(TagView textview, Tag tag) {
                    // A tag click puts its title in the box and loads page 1 directly, without
                    // saving it to history as the search button does.
                    et.setText(tag.getTitle());
                    pageNumber = 1;
                    load();
                }
            });
            maskView.setVisibility(View.VISIBLE);
            List<Tag> mTags = new ArrayList<>();
            int horizontalPadding = CommonTools.formatDipToPx(this, 13);
            int verticalPadding = CommonTools.formatDipToPx(this, 3);
            for (int i = 0, j = data.length; i < j; i++) {
                Tag tag = new Tag();
                // Ids are the tag's index in data, so the third keyword gets "2".
                tag.setId("" + i);
                tag.setChecked(true);
                tag.setTitle(data[i]);
                tag.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                tag.setTagViewTextColor(textColor);
                tag.setBackgroundResId(bg);
                mTags.add(tag);
            }
            tagview.setTags(mTags);
        } else {
            maskView.setVisibility(View.GONE);
        }

    }

    private void load() {
        if (CommonTools.isNetWorkConnected(this)) {
            isloading = true;
            ClientParams clientParams = new ClientParams();
            // rows=10 asks for ten results per page; the title is read from the box at send time,
            // so text typed after a search changes what later pages ask for.
            String[] request = {
                    "rows=10",
                    "page=" + pageNumber,
                    "title=" + CommonTools.getEdtString(et),
                    "type=" + (isOnlySong?"3":"")
            };
            clientParams.params = CommonTools.sortStringArray(request);
            clientParams.url = "Api/Search/search_book";
            // The message carries what 0 and the page in arg1, which handleMessage uses to drop
            // stale replies; results are parsed as a list of DocumentInfo.
            new NetTask(handler.obtainMessage(0, pageNumber, 0), clientParams, new TypeToken<List<DocumentInfo>>() {
            }.getType()).execution();
        } else {
            // Offline, isloading is never set; no request went out, so the next load-more asks for
            // this page again.
            if (pageNumber > 1) {
                pageNumber--;
            }
            CommonTools.changeSwipeRefreshLayout(swipe, false);
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    private void searchKeys() {
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams clientParams = new ClientParams();
            String[] request = {
            };
            clientParams.params = CommonTools.sortStringArray(request);
            clientParams.url = "Api/Search/search_keys";
            // what 1 with arg1 0 passes the page check in handleMessage, so the hot-keyword reply
            // is never dropped as stale.
            new NetTask(handler.obtainMessage(1), clientParams, null).execution();
        } else {
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    @Override
    protected void onDestroy() {
        // The handler is closed before super.onDestroy, since network replies may still be pending
        // when the screen is left.
        CommonTools.closeHandler(handler);
        super.onDestroy();
    }

    /**
     * Static and holding only a weak reference, so pending network replies do not keep a finished
     * activity in memory; a reply arriving after the activity is collected is ignored.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<SearchActivity> activityRef;

        MyHandler(SearchActivity activity) {
            activityRef = new WeakReference<SearchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
}
