/*
 * Shows one category in a grid where rows of view type 3 sit two per line and other rows span the
 * width, with header rows and a recommended-songs block before the albums. Each load chains two
 * requests: loadSong fetches the recommended songs, and its reply stores them in item before load
 * fetches the album page for pageNumber. Refresh resets pageNumber to 1, load-more raises it, and
 * failures or a lost network roll it back. Replies return through the weakly held MyHandler tagged
 * with their page.
 */
package com.dorlevel.idujing.book;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.base.CategoryDecoration;
import com.dorlevel.idujing.book.adapter.CategoryNewAdapter;
import com.dorlevel.idujing.book.pojo.CategoryInfo;
import com.dorlevel.idujing.book.pojo.CategoryItem;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.ShareData;
import com.dorlevel.idujing.widget.loadmore.LoadMoreScrollListener;
import com.dorlevel.idujing.widget.loadmore.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseActivity implements
            View.OnClickListener,
            SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
    @BindView(R.id.recycler_view)
    RecyclerView rv;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout swipe;
    private CategoryNewAdapter adapter;
    private String categoryId = "";

    /**
     * Last recommended-songs reply; sortData reads it when page 1 is filled.
     */
    private CategoryItem item;
    /**
     * 1-based page of the album list last asked for.
     */
    private int pageNumber = 1;
    /**
     * Set when either request goes out and cleared when a reply passes the page check in
     * handleMessage.
     */
    private boolean isloading = false;
    private MyHandler handler = new MyHandler(this);
    /**
     * Number of rows sortData put before the albums, used for the adapter offset and the total
     * count.
     */
    private int headerCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_album);
        ButterKnife.bind(this);
        init();
    }


    private void init() {
        categoryId = getIntent().getStringExtra("category_id");
        String name = getIntent().getStringExtra("name");
        swipe.setOnRefreshListener(this);
        CommonTools.setSwipe(swipe);
        findViewById(R.id.back).setOnClickListener(this);
        setTitleValue(name);
        findViewById(R.id.list_view).setBackgroundResource(R.color.white);
        adapter = new CategoryNewAdapter(this, categoryId, name);
        // Two spans per row; getSpanSize below decides how many each row takes.
        final GridLayoutManager gridMagager = new GridLayoutManager(this, 2);
        rv.setLayoutManager(gridMagager);
        rv.addItemDecoration(new CategoryDecoration(CommonTools.formatDipToPx(this, 4)));
        gridMagager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                // View type 3 takes one of the two spans, so two sit side by side; every other
                // type fills the row.
                return type == 3 ? 1 : 2;
            }
        });
        adapter.attachRecyclerView(rv);
        rv.addOnScrollListener(new LoadMoreScrollListener(rv));
        adapter.setLoadMoreListener(this);
        // Shows the spinner for the first load started just below.
        CommonTools.changeSwipeRefreshLayout(swipe, true);
        loadSong();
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
        // The chain starts again from loadSong, so the recommended songs are fetched again too.
        pageNumber = 1;
        loadSong();
    }


    @Override
    public void onLoadMore() {
        // Skipped while a request is running, up to the reply of the chained load.
        if (!isloading) {
            pageNumber++;
            loadSong();
        }
    }


    /**
     * Replies are chained: what 1 stores the recommended songs in item and then calls load, whose
     * reply is what 0 and fills the list. Both carry the page in arg1: a page asked for before a
     * refresh is dropped, and a later page that failed is asked for again by the next load-more.
     */
    private void handleMessage(Message msg) {
        if (msg.arg1 > 0 && msg.arg1 != pageNumber) {
            return;
        }
        // Done for any reply that passes the check, including what 1, after which load sets
        // isloading again at once.
        CommonTools.changeSwipeRefreshLayout(swipe, false);
        isloading = false;
        ResponseBody body = (ResponseBody) msg.obj;
        if ("200".equals(body.base.code)) {
            CategoryItem info = (CategoryItem) body;
            switch (msg.what) {
                case 0:
                    fillListData(info.categorycount, info.categoryinfo);
                    break;
                case 1:
                    // Stored before load is called, so sortData has it when the album reply
                    // arrives.
                    item = info;
                    load();
                    break;
            }
        } else {
            if (msg.arg1 > 1) {
                pageNumber--;
            }
            CommonTools.showToast(this, body.base.message);
        }
    }

    /**
     * 填充数据
     */
    private void fillListData(String totalNumber, List<CategoryInfo> list) {
        // Page 1 replaces the list with headers added; later pages append the albums as they come,
        // with no headers.
        switch (pageNumber) {
            case 1:
                adapter.setList(sortData(list));
                adapter.setNum(headerCount);
                // Example: totalNumber "25" with both header blocks gives headerCount 3 and a
                // total of 28, so the adapter's total matches the rows it shows.
                int count = CommonTools.getCount(totalNumber) + headerCount;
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
            // Album pages are fetched 10 at a time.
            String[] arrayToSort = {"pagesize=10", "pagenumber="
                        + pageNumber, "category_id=" + categoryId};
            params.params = CommonTools.sortStringArray(arrayToSort);
            params.url = "Api/Ads/getCategoryInfo";
            CommonTools.log(params.toString());
            // arg1 carries the page this reply belongs to, for the stale check in handleMessage.
            new NetTask(handler.obtainMessage(0, pageNumber, 0), params, CategoryItem.class).execution();
        } else {
            // No request went out, so the next load-more asks for this page again.
            if (pageNumber > 1) {
                pageNumber--;
            }
            CommonTools.changeSwipeRefreshLayout(swipe, false);
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    private void loadSong() {
        if (CommonTools.isNetWorkConnected(this)) {
            isloading = true;
            ClientParams params = new ClientParams();
            params.domain = "https://api.example/";
            // Always asks for the first 3 recommended songs whatever pageNumber is; the page only
            // travels in arg1.
            String[] arrayToSort = {"pagesize=3", "pagenumber=" + 1, "category_id=" +
                        categoryId, ShareData.getOnline()};
            params.params = CommonTools.sortStringArray(arrayToSort);
            params.url = "Api/Ads/getCategoryInfoList";
            CommonTools.log(params.toString());
            new NetTask(handler.obtainMessage(1, pageNumber, 0), params, CategoryItem.class).execution();
        } else {
            // No request went out, so the next load-more asks for this page again.
            if (pageNumber > 1) {
                pageNumber--;
            }
            CommonTools.changeSwipeRefreshLayout(swipe, false);
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    // 在专辑前加入分组标题和推荐曲目
    private List<CategoryInfo> sortData(List<CategoryInfo> albums) {
        // Reset on each call and counts rows, not albums: 2 when item has songs (title plus song
        // block) and 1 more when albums is not empty. Both present gives 3; only albums gives 1.
        headerCount = 0;
        List<CategoryInfo> list = new ArrayList<>();
        if (item.categoryinfo.size() > 0) {
            list.add(new CategoryInfo(getString(R.string.tj_song), 1));
            headerCount++;
            // The whole recommended reply becomes one row of type 2.
            list.add(new CategoryInfo(item, 2));
            headerCount++;
        }
        if (albums.size() > 0) {
            list.add(new CategoryInfo(getString(R.string.jd_album), 1));
            headerCount++;
            list.addAll(albums);
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        CommonTools.closeHandler(handler);
        super.onDestroy();
    }

    /**
     * Holds the activity weakly so replies for a destroyed screen are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CategoryActivity> ref;

        MyHandler(CategoryActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CategoryActivity ac = ref.get();
            if (ac != null) {
                ac.handleMessage(msg);
            }
        }
    }

}
