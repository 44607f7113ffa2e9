/*
 * Shows one list of songs, picked by the "type" intent extra: a ranking, the boutique list, the
 * user's collection or recently played tracks, with a header row above the songs. init builds the
 * header and one of two adapters, chosen by "isHasNum", then load fetches page 1 from the network
 * or, for recently played, from SongLoader. Network replies come back through MyHandler into
 * handleMessage, which fills or extends the adapter through fillListData. Pull-to-refresh goes
 * back to page 1 and load-more asks for the next page. Row menus delete a song from the collection
 * through a server request, or from recently played at once.
 */
package com.dorlevel.idujing.newview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.NetTaskCollect;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.newview.adapter.SongsAdapter;
import com.dorlevel.idujing.newview.adapter.SongsNoNumAdapter;
import com.dorlevel.idujing.player.recent.SongLoader;
import com.dorlevel.idujing.player.pojo.MenuInfo;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.pojo.JingPinList;
import com.dorlevel.idujing.pojo.RecommendSinglesInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ProgressUtil;
import com.dorlevel.idujing.util.ShareData;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;
import com.dorlevel.idujing.widget.loadmore.LoadMoreScrollListener;
import com.dorlevel.idujing.widget.loadmore.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SongsActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    /**
     * Ranking index 0, 1 or 2, set from the ranking name in init; load maps it to
     * Api/Ranking/single, jingdian or album, and other types leave it at 0.
     */
    private int position;
    private String type;
    /**
     * Page last requested, starting at 1; load-more raises it before the request, and a failed or
     * unsent request lowers it again.
     */
    private int pageNumber = 1;
    /**
     * Page total reported by the server, set only when page 1 arrives; the collection delete reply
     * compares it with pageNumber.
     */
    private int pageCount = 1;
    /**
     * True while a network page request is out, so load-more does not send a second one; the local
     * recently played load never sets it.
     */
    private boolean isloading = false;

    /**
     * Header text showing the song count in brackets, which never includes the header placeholder
     * row.
     */
    private TextView num;
    private String name;

    /**
     * Chooses the adapter: exactly one of adapter and noNumAdapter is created, so every use checks
     * this flag first.
     */
    private boolean isHasNum = false;
    private SongsAdapter adapter;
    private SongsNoNumAdapter noNumAdapter;
    /**
     * Lets onResume skip the first resume after onCreate, when init has just loaded the data.
     */
    private boolean isCreate = true;

    private MyHandler handler = new MyHandler(this);

    /**
     * id and pos hold the song id and row of the last menu click; the delete reply in
     * handleMessage removes whatever row pos holds when it arrives.
     */
    private String id = "";
    private int pos = 0;

    @BindView(R.id.recycler_view)
    RecyclerView rv;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout swipe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_album);
        ButterKnife.bind(this);
        isCreate = true;
        init();
    }

    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.linear://播放全部
                CommonTools.playAll(this, getSongList());
                break;
            case R.id.most_choice:
                CommonTools.selectMusic(this, getSongList(), name);
                break;
        }
    }

    /**
     * Copies the current rows and drops index 0, the blank placeholder standing for the header, so
     * only real songs are played or selected.
     */
    private List<DocumentInfo> getSongList() {
        List<DocumentInfo> list = new ArrayList<>();
        if (isHasNum) {
            list.addAll(adapter.getList());
        } else {
            list.addAll(noNumAdapter.getList());
        }
        list.remove(0);
        return list;
    }

    private void init() {
        type = getIntent().getStringExtra("type");
        isHasNum = getIntent().getBooleanExtra("isHasNum", false);
        swipe.setOnRefreshListener(this);
        CommonTools.setSwipe(swipe);
        findViewById(R.id.back).setOnClickListener(oc);
        name = getIntent().getStringExtra("name");
        // Rankings share one title and map the name to position, for example "经典排行榜" gives 1;
        // every other type uses the name as its title.
        if ("range".equals(type)) {
            setTitleValue(R.string.ranking_list);
            if ("单曲排行榜".equals(name)) {
                position = 0;
            } else if ("经典排行榜".equals(name)) {
                position = 1;
            } else if ("专辑排行榜".equals(name)) {
                position = 2;
            }
        } else {
            setTitleValue(name);
        }

        // num and the play-all button are looked up in this header below, so the type must be one
        // of the four handled by the two branches.
        View top = null;
        if ("range".equals(type) || "jingpin".equals(type)) {
            top = LayoutInflater.from(this).inflate(R.layout.item_songs_head, null);
            ImageView image = (ImageView) top.findViewById(R.id.image);
            if ("jingpin".equals(type)) {
                image.setImageResource(R.drawable.jingpin);
            } else {
                CommonTools.loadImageTag(this, getIntent().getStringExtra("imgurl"),
                        image);
            }
            TextView tv = (TextView) top.findViewById(R.id.tv);
            // Drops the character "榜" from the name, for example "单曲排行榜" becomes "单曲排行".
            tv.setText(name.replace("榜", ""));
            View view = top.findViewById(R.id.view);
            // The extra view shows only for position 0, which is also the value for jingpin
            // because it never sets position.
            view.setVisibility((position == 0) ? View.VISIBLE : View.GONE);
            top.findViewById(R.id.most_choice).setOnClickListener(oc);
        }
        if ("collect".equals(type)
                || "recentlyplayed".equals(type)) {
            top = LayoutInflater.from(this).inflate(R.layout.item_songs_head_noimage, null);
        }
        num = (TextView) top.findViewById(R.id.num);
        top.findViewById(R.id.linear).setOnClickListener(oc);

        rv.setHasFixedSize(true);
        rv.setLayoutManager(new WrapContentLinearLayoutManager(SongsActivity.this));
        rv.addOnScrollListener(new LoadMoreScrollListener(rv));
        // The header becomes the adapter's header view; the adapter exists before load runs
        // because load writes into it.
        if (isHasNum) {
            adapter = new SongsAdapter(SongsActivity.this, type);
            adapter.attachRecyclerView(rv);
            adapter.setLoadMoreListener(this);
            adapter.setHeaderView(top);
        } else {
            noNumAdapter = new SongsNoNumAdapter(SongsActivity.this, type);
            noNumAdapter.attachRecyclerView(rv);
            noNumAdapter.setLoadMoreListener(this);
            noNumAdapter.setHeaderView(top);
        }

        // Shows the refresh spinner for the first load; handleMessage or the offline branch of
        // load hides it.
        CommonTools.changeSwipeRefreshLayout(swipe,
                true);
        load();
        findViewById(R.id.bottom_player).setVisibility(View.VISIBLE);
        showBottomPlayer();
    }

    @Override
    public void onRefresh() {
        // Back to page 1 so load replaces the list instead of appending; a reply still pending for
        // a higher page is then dropped by handleMessage.
        pageNumber = 1;
        load();
    }

    @Override
    public void onLoadMore() {
        // Skipped while a request is out, so pages are requested one at a time.
        if (!isloading) {
            pageNumber++;
            load();
        }
    }

    /**
     * Runs on the main thread through MyHandler. what 1 is a ranking or collection page, 2 is a
     * boutique page, and 3 is a delete from the collection. Clearing isloading here lets the next
     * onLoadMore go ahead. A page carries its number in arg1 (the delete 0): a page asked for
     * before a refresh is dropped, and a later page that failed is asked for again by the next
     * load-more.
     */
    private void handleMessage(Message msg) {
        if (msg.arg1 > 0 && msg.arg1 != pageNumber) {
            return;
        }
        // Every accepted reply, success or error, stops the spinner and the progress dialog.
        CommonTools.changeSwipeRefreshLayout(swipe, false);
        isloading = false;
        ProgressUtil.hide();
        ResponseBody body = (ResponseBody) msg.obj;
        if ("200".equals(body.base.code)) {
            switch (msg.what) {
                case 1://排行榜、收藏
                    int count;
                    // A ranking counts the rows received; the other lists take the total from the
                    // response base.
                    if ("range".equals(type)) {
                        count = body.list.size();
                    } else {
                        count = CommonTools.getCount(body.base.count);
                    }

                    // Only page 1 sets the shown count and puts a blank DocumentInfo at index 0
                    // for the header; with 250 songs it shows "(250)" and the total passed on is
                    // 251, which includes that row.
                    if (pageNumber == 1) {
                        num.setText("(" + count + ")");
                        body.list.add(0, new DocumentInfo());
                    }

                    // For pages after the first, fillListData ignores the total passed here.
                    fillListData("" + (count + 1), body.list);
                    break;

                case 2://精品
                    JingPinList data = (JingPinList) body;
                    List<DocumentInfo> ls = new ArrayList<>();
                    // Same header placeholder as case 1, but the boutique total is passed on as
                    // the server gives it.
                    if (pageNumber == 1) {
                        num.setText("(" + data.pagination.total + ")");
                        ls.add(0, new DocumentInfo());
                    }
                    // Boutique items arrive as RecommendSinglesInfo and are wrapped into
                    // DocumentInfo rows for the shared adapters.
                    for (RecommendSinglesInfo info : data.documents) {
                        ls.add(new DocumentInfo(info));
                    }
                    fillListData(data.pagination.total, ls);
                    break;

                case 3:
                    //从收藏歌单删除
                    CommonTools.showToast(this, body.base.message);
                    if (isHasNum) {
                        // The row is removed only now, after the server has answered the delete.
                        adapter.del(pos);
                    } else {
                        noNumAdapter.del(pos);
                    }
                    // While pages remain unloaded the list reloads from page 1; otherwise the
                    // total becomes the rows now held and the count leaves out the header, so 42
                    // rows show "(41)".
                    if (pageNumber < pageCount) {
                        CommonTools.changeSwipeRefreshLayout(swipe,
                                true);
                        onRefresh();
                    } else {
                        int size;
                        if (isHasNum) {
                            size = adapter.getItemRealCount();
                            adapter.setTotalCount(size);
                        } else {
                            size = noNumAdapter.getItemRealCount();
                            noNumAdapter.setTotalCount(size);
                        }
                        num.setText("(" + (size - 1) + ")");
                    }
                    // The stored collection count changes only for the collection list.
                    if ("collect".equals(type)) {
                        LocalData.delColCount();
                    }
                    break;
            }

        } else {
            // Only a failed later page steps back so load-more retries it; a failed page 1 or
            // delete, with arg1 1 or 0, leaves pageNumber alone.
            if (msg.arg1 > 1) {
                pageNumber--;
            }
            CommonTools.showToast(this, body.base.message);
        }
    }

    /**
     * Page 1 replaces the rows and sets the total and pageCount, which uses a page size of 100 to
     * match the requests and counts the header row; later pages are only appended.
     */
    private void fillListData(String totalNumber, List<DocumentInfo> list) {
        switch (pageNumber) {
            case 1:
                int count = CommonTools.getCount(totalNumber);
                pageCount = CommonTools.getPageCount(count, 100);
                if (isHasNum) {
                    adapter.setList(list);
                    adapter.setTotalCount(count);
                } else {
                    noNumAdapter.setList(list);
                    noNumAdapter.setTotalCount(count);
                }
                break;
            default:
                if (isHasNum) {
                    adapter.appendList(list);
                } else {
                    noNumAdapter.appendList(list);
                }
                break;
        }
    }

    private void load() {
        // Recently played comes from SongLoader with no network or paging: the whole list is set
        // at once with the placeholder at index 0.
        if ("recentlyplayed".equals(type)) {
            List<DocumentInfo> list = SongLoader.getRecentList(this);
            list.add(0, new DocumentInfo());
            if (isHasNum) {
                adapter.setList(list);
                adapter.setTotalCount(list.size());
            } else {
                noNumAdapter.setList(list);
                noNumAdapter.setTotalCount(list.size());
            }
            num.setText("(" + (list.size() - 1) + ")");

            CommonTools.changeSwipeRefreshLayout(swipe, false);
        } else {
            if (CommonTools.isNetWorkConnected(SongsActivity.this)) {
                isloading = true;
                ClientParams params = new ClientParams();
                // Boutique uses a REST GET with page number and size in the path, so page 3 asks
                // "Rbapi/Documents/Boutiques/3/100?" followed by the sorted empty parameter
                // string.
                if ("jingpin".equals(type)) {//精品
                    params.http_method = "GET";
                    params.isRestFul = true;
                    String[] arrayToSort = {};
                    params.url = "Rbapi/Documents/Boutiques/" + pageNumber + "/100?" + CommonTools.sortStringArray(arrayToSort);
                    CommonTools.log(params.toString());
                    new NetTask(handler.obtainMessage(2, pageNumber, 0), params, JingPinList.class).execution();
                } else {
                    if ("collect".equals(type)) {//收藏
                        // The collection sends page size, page number and the
                        // ShareData.getOnline() entry as sorted parameters.
                        String[] arrayToSort = {"pagesize=100", "pagenum="
                                + pageNumber, ShareData.getOnline()};
                        params.params = CommonTools.sortStringArray(arrayToSort);
                        params.url = "Api/Recommend/mycollect";
                    } else if ("range".equals(type)) {//排行榜
                        // Rankings send no page parameters, only the ShareData.getOnline() entry.
                        String[] arrayToSort = {ShareData.getOnline()};
                        params.params = CommonTools.sortStringArray(arrayToSort);
                        if (position == 0) {
                            params.url = "Api/Ranking/single";
                        } else if (position == 1) {
                            params.url = "Api/Ranking/jingdian";
                        } else if (position == 2) {
                            params.url = "Api/Ranking/album";
                        }
                    }
                    CommonTools.log(params.toString());
                    // arg1 carries the page this request is for, so handleMessage can match the
                    // reply against pageNumber.
                    new NetTask(handler.obtainMessage(1, pageNumber, 0), params,
                            new TypeToken<List<DocumentInfo>>() {
                            }
                                    .getType()).execution();
                }
            } else {
                // No request went out, so the next load-more asks for this page again.
                if (pageNumber > 1) {
                    pageNumber--;
                }
                CommonTools.changeSwipeRefreshLayout(swipe,
                        false);
                CommonTools.showToast(SongsActivity.this, "请检查您的网络");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottomView:
                // The row's tags hold its position (tag_first) and the menu action (tag_second),
                // read back as integers through their string form.
                pos = Integer.valueOf(String.valueOf(v.getTag(R.id.tag_first)));
                if (isHasNum) {
                    id = adapter.getChildId(pos);
                } else {
                    id = noNumAdapter.getChildId(pos);
                }
                int key = Integer.valueOf(String.valueOf(v.getTag(R.id.tag_second)));
                // Delete and cancel-collect both remove the song; any other menu action is ignored
                // here.
                if (MenuInfo.DEL == key || MenuInfo.CANCELCOLLECT == key) {
                    if ("collect".equals(type)) {//收藏删除
                        // A collection delete needs a logged-in user and goes through the server;
                        // the row only goes when the reply arrives as what 3.
                        if (LocalData.isLogin(SongsActivity.this, true)) {
                            collection();
                        }
                    } else if ("recentlyplayed".equals(type)) {//最近播放删除
                        // A recently played delete is local: the stored list, the row and the
                        // count all change at once.
                        SongLoader.removeRecentList(SongsActivity.this,
                                id);
                        int size;
                        if (isHasNum) {
                            adapter.del(pos);
                            size = adapter.getItemRealCount();
                            adapter.setTotalCount(size);
                        } else {
                            noNumAdapter.del(pos);
                            size = noNumAdapter.getItemRealCount();
                            noNumAdapter.setTotalCount(size);
                        }
                        num.setText("(" + (size - 1) + ")");
                    }
                }
                break;
        }
    }

    /**
     * Sends the chosen id to the collection endpoint on its own domain; the message has what 3 and
     * arg1 0, so handleMessage never drops it as a stale page.
     */
    private void collection() {
        if (CommonTools.isNetWorkConnected(SongsActivity.this)) {
            ClientParams params = new ClientParams();
            params.domain = "https://api.example/";
            String[] arrayToSort = {"docu_id=" + id};
            params.params = CommonTools.sortStringArray(arrayToSort);
            params.url = "Api/Ads/toCollection";
            new NetTaskCollect(handler.obtainMessage(3), params,
                    ResponseBody.class).execution();
        } else {
            CommonTools.showToast(SongsActivity.this, "请检查您的网络");
        }
    }

    /**
     * Both BaseActivity callbacks redraw the rows through refreshAdapter.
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

    /**
     * Redraws the rows only when this activity is on top.
     */
    private void refreshAdapter() {
        if (IDuJingApplication.isActivityTop(SongsActivity.this)) {
            if (isHasNum) {
                adapter.notifyDataSetChanged();
            } else {
                noNumAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes redraw the rows, since data shown here may have changed on another screen.
        if (isCreate) {
            isCreate = false;
        } else {//从别的界面回到本界面时刷新
            refreshAdapter();
        }
    }

    @Override
    protected void onDestroy() {
        CommonTools.closeHandler(handler);
        super.onDestroy();
    }

    /**
     * Delivers network replies on the thread that built it, the main thread here, and holds the
     * activity only weakly, so a pending message does not keep a closed activity reachable; once
     * the activity is collected, replies are dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<SongsActivity> activityRef;

        MyHandler(SongsActivity activity) {
            super();
            this.activityRef = new WeakReference<SongsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SongsActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

}
