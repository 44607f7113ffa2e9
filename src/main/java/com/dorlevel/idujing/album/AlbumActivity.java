/*
 * Shows one paged document list whose source is picked by the "type" extra. An empty type is a
 * book list that can be added to and trimmed; "collect", "hot", "song_more" and "getDocumentByTag"
 * are server lists; "recentlyplayed" is read from the device. load() builds a request for the
 * current pageNumber and posts it through MyHandler with its page in arg1. handleMessage() drops
 * stale pages and routes replies into fillListData(), or into row removal after a delete.
 * pageNumber, pageCount, isloading, position and id are shared by the click, load and reply paths
 * and are only touched on the main thread.
 */
package com.dorlevel.idujing.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.album.adpater.AlbumNewAdapter;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.book.pojo.CategoryItem1;
import com.dorlevel.idujing.book.pojo.DocuList;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.player.recent.SongLoader;
import com.dorlevel.idujing.player.pojo.MenuInfo;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.Constant;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ShareData;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;
import com.dorlevel.idujing.widget.loadmore.LoadMoreScrollListener;
import com.dorlevel.idujing.widget.loadmore.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class AlbumActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    @BindView(R.id.recycler_view)
    RecyclerView rv;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout swipe;

    private AlbumNewAdapter adapter;
    /**
     * Replies from NetTask come back as Messages on this handler; it holds the activity weakly,
     * and onDestroy closes it.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * One-based page of 10 rows last requested. load-more raises it, refresh resets it to 1, and a
     * failure lowers it again.
     */
    private int pageNumber = 1;
    /**
     * Number of pages on the server. It is only set from a page-1 reply and decides whether a
     * deletion needs a full reload.
     */
    private int pageCount = 1;
    /**
     * Set while a list request is in flight so scrolling does not raise pageNumber twice. It is
     * cleared by any reply that is not dropped.
     */
    private boolean isloading = false;
    /**
     * Null or empty means a book list identified by listid. The other values pick an endpoint in
     * load() and the delete path in onClick().
     */
    private String type;
    private String listid = "";
    private String tagid = "";
    private String aid = "";
    private String categoryId = "";
    private AlbumBroadcastReceiver albumReceiver;
    /**
     * Set by AlbumBroadcastReceiver when another screen adds to this same book list; onResume
     * consumes it and reloads from page 1.
     */
    public boolean isAlbum = false;

    /**
     * Lets onResume skip the adapter redraw on the first resume, since init() has just loaded the
     * list.
     */
    private boolean isCreate = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_album);
        ButterKnife.bind(this);
        isCreate=true;
        init();
    }

    private void init() {
        listid = getIntent().getStringExtra("listid");
        tagid = getIntent().getStringExtra("tagid");
        aid = getIntent().getStringExtra("aid");
        categoryId = getIntent().getStringExtra("category_id");
        String name = getIntent().getStringExtra("name");
        type = getIntent().getStringExtra("type");
        swipe.setOnRefreshListener(this);
        CommonTools.setSwipe(swipe);
        findViewById(R.id.back).setOnClickListener(this);
        setTitleValue(name);
        if (TextUtils.isEmpty(type)) {//我的收藏页面不需要加号图片
            ImageView view = (ImageView) findViewById(R.id.tvTitle_right_image);
            view.setVisibility(View.VISIBLE);
            view.setImageResource(R.drawable.icon_add_right);
            int value = CommonTools.formatDipToPx(this, 11);
            view.setPadding(value, value, value, value);
            view.setOnClickListener(this);

            // The receiver is only created on this branch, so for every non-empty type
            // albumReceiver stays null when onDestroy passes it on.
            albumReceiver = new AlbumBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.dorlevel.idujing.add_to_album");
            registerReceiver(albumReceiver, intentFilter);
        }
        adapter = new AlbumNewAdapter(this, type);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new WrapContentLinearLayoutManager(this));
        adapter.attachRecyclerView(rv);
        rv.addOnScrollListener(new LoadMoreScrollListener(rv));
        adapter.setLoadMoreListener(this);
        // The spinner is turned on before the first load; the reply, or the no-network branch of
        // load(), turns it off.
        CommonTools.changeSwipeRefreshLayout(swipe, true);
        load();

        findViewById(R.id.bottom_player).setVisibility(View.VISIBLE);
        showBottomPlayer();
    }

    @Override
    protected void onDestroy() {
        // The receiver and handler are released before super.onDestroy(), so no late reply or
        // broadcast reaches a torn-down activity.
        CommonTools.unRegisterBroadcastReceiver(this, albumReceiver);
        CommonTools.closeHandler(handler);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tvTitle_right_image:
                // Request code 1; onActivityResult reloads on RESULT_OK whatever the code was.
                startActivityForResult(new Intent(this, AddToAlbumActivity.class).putExtra("listid", listid), 1);
                break;
            case R.id.bottomView:
                // The row view carries its adapter position under tag_first and a MenuInfo action
                // under tag_second. Position and id are saved in fields so the reply handler knows
                // which row to remove.
                position = Integer.valueOf(v.getTag(R.id.tag_first) + "");
                id = adapter.getChildId(position);
                int num = Integer.valueOf(v.getTag(R.id.tag_second) + "");
                if (MenuInfo.DEL == num || MenuInfo.CANCELCOLLECT == num) {
                    if (TextUtils.isEmpty(type)) {//删除书单中的书籍
                        if (LocalData.isLogin(this, true))
                            operationBook();
                    } else if ("collect".equals(type)) {//删除我的收藏的书籍
                        if (LocalData.isLogin(this, true))
                            collection();
                    }else if("recentlyplayed".equals(type)){//最近播放
                        // Recent plays are removed on the device at once, with no server call and
                        // no reply message.
                        SongLoader.removeRecentList(this,id);
                        adapter.del(position);
                    }
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts from page 1, and fillListData then replaces the list instead of
        // appending to it.
        pageNumber = 1;
        load();
    }

    @Override
    public void onLoadMore() {
        if (!isloading) {
            pageNumber++;
            load();
        }
    }

    /**
     * Adapter position of the row whose deletion is pending; handleMessage removes it when the
     * server confirms.
     */
    private int position = 0;

    /**
     * Static, so a queued reply does not keep the activity reachable. A reply that arrives after
     * the activity has been collected is ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<AlbumActivity> activityRef;

        MyHandler(AlbumActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AlbumActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Every reply kept clears the spinner and the loading flag first, even on an error code. msg.what
     * selects the request: 0 is a generic list, 1 removes from a book list, 2 removes from the
     * collection, 3 is a tag list and 4 is a category list. A list request carries its page in
     * arg1 (the others 0): a page asked for before a refresh is dropped, and a later page that
     * failed is asked for again by the next load-more.
     */
    private void handleMessage(Message msg) {
        // For example, page 4 is requested (arg1 = 4) and the user then refreshes, so pageNumber =
        // 1. The page-4 reply fails 4 != 1 and is dropped, and the refresh's own reply later
        // clears the spinner. Delete replies carry arg1 = 0 and always pass.
        if (msg.arg1 > 0 && msg.arg1 != pageNumber) {
            return;
        }
        CommonTools.changeSwipeRefreshLayout(swipe, false);
        isloading = false;
        ResponseBody body = ((ResponseBody) msg.obj);
        if ("200".equals(body.base.code)) {
            switch (msg.what) {
                case 0:
                    fillListData(body.base.count, body.list);
                    break;
                case 1:
                    CommonTools.showToast(this, body.base.message);
                    adapter.del(position);
                    // With pages still on the server, deleting a row shifts every later page by
                    // one, so the list reloads from page 1. On the last page, the total becomes
                    // just the rows now held.
                    if (pageNumber < pageCount) {
                        CommonTools.changeSwipeRefreshLayout(swipe, true);
                        onRefresh();
                    } else {
                        adapter.setTotalCount(adapter.getItemRealCount());
                    }
                    break;
                case 2:
                    CommonTools.showToast(this, body.base.message);
                    adapter.del(position);
                    if (pageNumber < pageCount) {
                        CommonTools.changeSwipeRefreshLayout(swipe, true);
                        onRefresh();
                    } else {
                        adapter.setTotalCount(adapter.getItemRealCount());
                    }
                    // Keeps the locally stored collection count in step with the removal.
                    LocalData.delColCount();
                    break;
                case 3:
                    DocuList docuList = (DocuList) body;
                    fillListData(docuList.docucount, docuList.docuinfo);
                    break;
                case 4:
                    CategoryItem1 categoryItem1 = (CategoryItem1) body;
                    fillListData(categoryItem1.categorycount, categoryItem1.categoryinfo);
                    break;
            }
        } else {
            // Page 1 is never lowered below 1. For example, a failed page 3 sets pageNumber back
            // to 2, so the next load-more asks for 3 again.
            if (msg.arg1 > 1) {
                pageNumber--;
            }
            CommonTools.showToast(this, body.base.message);
        }
    }

    private void fillListData(String count, List<DocumentInfo> data) {
        // The count string is parsed only for page 1, which sets the total and pageCount; later
        // pages just append their rows.
        switch (pageNumber) {
            case 1:
                int itemCount = CommonTools.getCount(count);
                adapter.setList(data);
                adapter.setTotalCount(itemCount);
                pageCount = CommonTools.getPageCount(itemCount, 10);
                break;
            default:
                adapter.appendList(data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When flag is set it is cleared, and only the three server-sorted list types reload.
        if (flag) {
            flag = false;
            if ("hot".equals(type) || "song_more".equals(type) || "getDocumentByTag".equals(type)) {
                CommonTools.changeSwipeRefreshLayout(swipe, true);
                onRefresh();
            }
        }
        if (isAlbum) {
            isAlbum = false;
            CommonTools.changeSwipeRefreshLayout(swipe, true);
            onRefresh();
        }

        // Every resume after the first redraws the rows in place, without a network request.
        if(isCreate){
            isCreate=false;
        }else {
            refreshAdapter();
        }

    }

    private void load() {
        // Recent plays come from the device in one piece: the whole list is set and the spinner
        // stops. isloading is never set here.
        if("recentlyplayed".equals(type)){
            List<DocumentInfo> list=SongLoader.getRecentList(this);
            adapter.setList(list);
            adapter.setTotalCount(list.size());
            CommonTools.changeSwipeRefreshLayout(swipe, false);
        }else if(CommonTools.isNetWorkConnected(this)){
            isloading = true;
            ClientParams params = new ClientParams();
            params.domain = "https://app.reader.example/";
            if ("collect".equals(type)) {
                // Each endpoint names its paging keys differently (pagenum, pagenumber, page with
                // rows). The array is ordered by sortStringArray before it is sent.
                String[] array = {"pagesize=10", "pagenum=" + pageNumber, ShareData.getOnline()};
                params.params = CommonTools.sortStringArray(array);
                params.url = "Api/Recommend/mycollect";// 我的收藏
            } else if ("hot".equals(type)) {
                String[] array = {
                        "pagesize=10",
                        "pagenum=" + pageNumber,
                        ShareData.getOnline()
                };
                params.params = CommonTools.sortStringArray(array);
                params.url = "Api/Recommend/hot";// 热门
            } else if ("song_more".equals(type)) {
                // song_more and getDocumentByTag reply with their own body classes under codes 4
                // and 3, so they send here and return instead of reaching the generic request
                // below.
                String[] array = {"pagesize=10", "pagenumber=" + pageNumber, "category_id=" + categoryId, ShareData.getOnline()};
                params.params = CommonTools.sortStringArray(array);
                params.url = "Api/Ads/getCategoryInfoList";
                CommonTools.log(params.toString());
                new NetTask(handler.obtainMessage(4, pageNumber, 0), params, CategoryItem1.class).execution();
                return;
            } else if ("getDocumentByTag".equals(type)) {
                String[] array = {"aid=" + aid, "tagsid=" + tagid, "pagesize=10", "pagenumber=" + pageNumber};
                params.params = CommonTools.sortStringArray(array);
                params.url = "Api/Ads/getDocumentByTag";
                new NetTask(handler.obtainMessage(3, pageNumber, 0), params, DocuList.class).execution();
                return;
            } else {
                String[] array = {
                        "listid=" + listid,
                        "rows=10",
                        "page=" + pageNumber,
                        ShareData.getOnline()
                };
                params.params = CommonTools.sortStringArray(array);
                params.url = "Api/BookList/my_booklist_content";
            }
            // The collection, hot and book-list branches share this request: code 0, the page in
            // arg1, and a List<DocumentInfo> body read into body.list.
            new NetTask(handler.obtainMessage(0, pageNumber, 0), params, new TypeToken<List<DocumentInfo>>() {
            }.getType()).execution();
        }else {
            // No request went out, so the next load-more asks for this page again.
            if (pageNumber > 1) {
                pageNumber--;
            }
            CommonTools.changeSwipeRefreshLayout(swipe, false);
            CommonTools.showToast(this, Constant.NETWORK_IS_NOT_OK);
        }

    }

    /**
     * Document id of the pending deletion, taken from the adapter at the same time as position.
     */
    private String id = "";

    /**
     * Sends type=2 with the book list and document ids. The reply comes under code 1 with arg1 =
     * 0, so it is never dropped as a stale page.
     */
    private void operationBook() {
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            params.domain = "https://app.reader.example/";
            String[] array = {
                    "type=2",
                    "base_id=" + listid,
                    "docu_id=" + id
            };
            params.params = CommonTools.sortStringArray(array);
            params.url = "Api/BookList/operation_book";
            new NetTask(handler.obtainMessage(1), params, ResponseBody.class).execution();
        } else {
            CommonTools.showToast(this, Constant.NETWORK_IS_NOT_OK);
        }

    }

    /**
     * Sends only docu_id. The reply, under code 2, removes the row and lowers the local collection
     * count.
     */
    private void collection() {
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            params.domain = "https://app.reader.example/";
            String[] array = {"docu_id=" + id};
            params.params = CommonTools.sortStringArray(array);
            params.url = "Api/Ads/toCollection";
            new NetTask(handler.obtainMessage(2), params, ResponseBody.class).execution();
        } else {
            CommonTools.showToast(this, Constant.NETWORK_IS_NOT_OK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result triggers a reload from page 1, with the spinner shown until the reply
        // arrives.
        if (resultCode == RESULT_OK) {
            CommonTools.changeSwipeRefreshLayout(swipe, true);
            onRefresh();
        }
    }


    private class AlbumBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();
                if ("com.dorlevel.idujing.add_to_album".equals(action)) {
                    String cartId = intent.getStringExtra("listid");
                    // Only an add to the book list shown here marks it for reload; the reload
                    // itself waits until onResume.
                    if (cartId.equals(listid)) {
                        isAlbum = true;
                    }
                }
            }
        }
    }

    /**
     * Both BaseActivity callbacks redraw the rows through refreshAdapter, so they have no effect
     * while another activity is on top.
     */
    @Override
    public void onReset() {
        super.onReset();
        refreshAdapter();
    }

    @Override
    public void onFirstChange() {
        super.onFirstChange();
        refreshAdapter();
    }

    private void refreshAdapter() {
        // The redraw only happens while this activity is the top one; onResume covers the return
        // to it.
        if (IDuJingApplication.isActivityTop(this)) {
            adapter.notifyDataSetChanged();
        }
    }
}
