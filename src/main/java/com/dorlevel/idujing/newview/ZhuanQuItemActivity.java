/*
 * Shows a zone's documents as a paged list with pull-to-refresh and load-more. Each load() sends a
 * NetTask whose reply comes back through MyHandler to handleMessage, tagged with the page it asked
 * for. The page-1 reply builds the header once: either a cover with a count and play buttons, or a
 * grid of tag columns. Opening a column shows its child tags in a panel, and picking one rewrites
 * that column's entry in tagList and reloads page 1 filtered by tag_id. pageNumber is shared by
 * the load, reply and error paths, and they use it to drop stale replies and to roll back pages
 * that failed.
 */
package com.dorlevel.idujing.newview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.book.pojo.ChildTagInfo;
import com.dorlevel.idujing.book.pojo.TagInfo;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.newview.adapter.SongsAdapter;
import com.dorlevel.idujing.newview.adapter.ZhuanQuTagsAdapter;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.pojo.RecommendSinglesInfo;
import com.dorlevel.idujing.pojo.ZonesDocList;
import com.dorlevel.idujing.pojo.ZonesInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.ProgressUtil;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;
import com.dorlevel.idujing.widget.loadmore.LoadMoreScrollListener;
import com.dorlevel.idujing.widget.loadmore.OnLoadMoreListener;
import com.dorlevel.idujing.widget.tag.Tag;
import com.dorlevel.idujing.widget.tag.TagListView;
import com.dorlevel.idujing.widget.tag.TagView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ZhuanQuItemActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, AdapterView.OnItemClickListener {
    /**
     * Page to ask for next. It starts at 1, is set back to 1 on refresh and on a tag change, and
     * goes up on each load-more.
     */
    private int pageNumber = 1;

    /**
     * Set by load() and cleared by each reply that is handled, so onLoadMore does not start a
     * second request while one is in flight.
     */
    private boolean isloading = false;

    @BindView(R.id.recycler_view)
    RecyclerView rv;

    private SongsAdapter adapter;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout swipe;

    private String id, name;

    /**
     * True while the child-tag panel under the grid is visible. onItemClick toggles it and
     * onDisapear clears it.
     */
    private boolean isShow = false;

    @BindView(R.id.linearTags)
    View linearTags;
    @BindView(R.id.tagview)
    TagListView tagview;

    private List<TagInfo> tags = new ArrayList<>();

    private int tagPaddingHorizontal;
    private int tagPaddingVertical;

    private TextView num;
    private ZhuanQuTagsAdapter zqtAdapter;
    /**
     * Grid column whose child tags are in the panel. It stays -1 until the first column is opened,
     * and closing the panel leaves it unchanged.
     */
    private int openColumn = -1;
    /**
     * Text colour and background for an unselected child tag. The next three fields hold the same
     * pair for the selected tag.
     */
    private int color;
    private int drawable;
    private int colorChecked;
    private int drawableChecked;
    /**
     * Lets onResume skip the refresh on the first resume after onCreate, since init has just
     * started a load.
     */
    private boolean isCreate = true;
    private MyHandler handler = new MyHandler(this);
    /**
     * One entry per top-level tag, in the same order as tags, holding that column's current
     * choice. An empty id means no filter for that column.
     */
    private List<ChildTagInfo> tagList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuanqu_item);
        ButterKnife.bind(this);
        isCreate = true;
        init();
    }

    /**
     * Reads the zone id and title from the intent extras, sets up the list and its load-more
     * listener, and shows the refresh spinner before the first load.
     */
    private void init() {
        id = getIntent().getStringExtra("aid");

        color = ContextCompat.getColor(this, R.color.zongse);
        drawable = R.drawable.zongse_bian_bg_45;

        colorChecked = ContextCompat.getColor(this, R.color.white);
        drawableChecked = R.drawable.zongse_bg_45;

        tagPaddingHorizontal = CommonTools.formatDipToPx(this, 13);
        tagPaddingVertical = CommonTools.formatDipToPx(this, 3);

        swipe.setOnRefreshListener(this);
        CommonTools.setSwipe(swipe);

        findViewById(R.id.back).setOnClickListener(this.oc);
        linearTags.setOnClickListener(oc);

        name = getIntent().getStringExtra("name");
        setTitleValue(name);

        adapter = new SongsAdapter(this, "getDocumentByTag");

        rv.setHasFixedSize(true);
        rv.setLayoutManager(new WrapContentLinearLayoutManager(this));

        adapter.attachRecyclerView(rv);
        rv.addOnScrollListener(new LoadMoreScrollListener(rv));
        adapter.setLoadMoreListener(this);

        // The spinner is turned on here by hand, because a load that is not started by a swipe
        // would otherwise show no progress.
        CommonTools.changeSwipeRefreshLayout(swipe, true);
        this.load();

        findViewById(R.id.bottom_player).setVisibility(View.VISIBLE);
        showBottomPlayer();
    }

    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.linearTags:
                onDisapear(-1, "");
                break;
            case R.id.linear:
                CommonTools.playAll(this, getSongList());
                break;
            case R.id.most_choice:
                CommonTools.selectMusic(this, getSongList(), name);
                break;
        }
    }

    /**
     * Copies the adapter's list minus index 0, the blank DocumentInfo that page 1 inserts to stand
     * for the header, so only real documents are played or selected.
     */
    private List<DocumentInfo> getSongList() {
        List<DocumentInfo> list = new ArrayList<>();
        list.addAll(adapter.getList());
        list.remove(0);
        return list;
    }

    /**
     * Hides the tag panel. A negative pos calls the two-argument setFlag and does not touch a
     * column title. Otherwise the column at pos is shown with tagName.
     */
    private void onDisapear(int pos, String tagName) {
        isShow = false;
        linearTags.setVisibility(View.GONE);
        if (pos < 0) {
            zqtAdapter.setFlag(isShow, pos);
        } else {
            zqtAdapter.setFlag(isShow, pos, tagName);
        }
    }

    @Override
    public void onRefresh() {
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

    private void handleMessage(Message msg) {
        // A reply carries its page in arg1: a page asked for before a refresh or a tag change is
        // dropped, and a later page that failed is asked for again by the next load-more.
        if (msg.arg1 > 0 && msg.arg1 != pageNumber) {
            return;
        }
        CommonTools.changeSwipeRefreshLayout(swipe, false);
        isloading = false;
        ProgressUtil.hide();
        final ResponseBody body = (ResponseBody) msg.obj;
        if ("200".equals(body.base.code)) {
            switch (msg.what) {
                case 1:
                    final ZonesDocList data = (ZonesDocList) body;
                    List<DocumentInfo> ls = new ArrayList<>();
                    if (pageNumber == 1) {
                        // Only the page-1 reply replaces tags and builds the header. Later pages
                        // carry documents only.
                        tags = data.tags;
                        setTop(data.zones);
                        if (num != null) {
                            num.setText("(" + data.pagination.total + ")");
                        }
                        // A blank entry at index 0 lines up with the header view. getSongList
                        // strips it back out.
                        ls.add(0, new DocumentInfo());
                    }
                    for (RecommendSinglesInfo info : data.documents) {
                        ls.add(new DocumentInfo(info));
                    }
                    fillListData(data.pagination.total, ls);
                    break;
            }
        } else {
            // A failed page 1 keeps pageNumber at 1. A failed later page rolls back one, so that
            // page is asked for again.
            if (msg.arg1 > 1) {
                pageNumber--;
            }
            CommonTools.showToast(this, body.base.message);
        }
    }

    /**
     * Page 1 replaces the whole list and sets the total parsed from totalNumber. Every other page
     * is appended after the rows already shown.
     */
    private void fillListData(String totalNumber, List<DocumentInfo> list) {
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
            StringBuffer sb = new StringBuffer();
            // Joins the non-empty column choices with a leading comma, then drops the first
            // character. For example, choices "5", "" and "9" give ",5,9", which becomes "5,9".
            // With no choices, tag_id is sent empty.
            for (ChildTagInfo info : tagList) {
                if (!TextUtils.isEmpty(info.id)) {
                    sb.append("," + info.id);
                }
            }
            String tagIds = "";
            if (!TextUtils.isEmpty(sb.toString())) {
                tagIds = sb.toString().substring(1);
            }
            ClientParams params = new ClientParams();
            String[] arrayToSort = {"tag_id=" + tagIds};

            params.http_method = "GET";
            params.isRestFul = true;
            // REST path: zone id, then the page number, then a fixed "100" segment, then the
            // sorted query string.
            params.url = "Rbapi/Zones/" + id + "/" + pageNumber +
                    "/100?" + CommonTools.sortStringArray(arrayToSort);

            CommonTools.log(params.toString());
            // what=1 selects the ZonesDocList branch in handleMessage, and arg1 records the page
            // so that stale replies can be told apart.
            new NetTask(handler.obtainMessage(1, pageNumber, 0), params, ZonesDocList.class).execution();
        } else {
            // With no network, the refresh spinner is stopped here, because no reply will come to
            // stop it, and the next load-more asks for this page again. isloading is left untouched.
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

    /**
     * Builds the header only when none is attached yet, so later page-1 reloads (a refresh or a
     * tag change) keep the same header and tagList is filled only once.
     */
    private void setTop(ZonesInfo zones) {
        if (pageNumber == 1 && !adapter.isHasHeaderView()) {
            View top;
            // A "list" zone gets a cover image, a total-count label (kept in num for later page-1
            // replies) and the play-all and select buttons. Any other view_type gets the tag grid.
            if (TextUtils.equals("list", zones.view_type)) {
                top = LayoutInflater.from(this).inflate(R.layout.item_songs_head, null);
                ImageView image = (ImageView) top.findViewById(R.id.image);
                CommonTools.loadImageTag(this, zones.cover.full_url, image);
                num = (TextView) top.findViewById(R.id.num);
                top.findViewById(R.id.tv).setVisibility(View.GONE);
                top.findViewById(R.id.line).setVisibility(View.GONE);
                top.findViewById(R.id.linear).setOnClickListener(oc);
                top.findViewById(R.id.most_choice).setOnClickListener(oc);
            } else {
                top = LayoutInflater.from(this).inflate(R.layout.item_tags_head, null);
                GridView gv = (GridView) top.findViewById(R.id.gv);

                // There is one grid column per top-level tag, and tagList is filled in the same
                // order as tags, so a grid position, openColumn, indexes both lists.
                gv.setNumColumns(tags.size());
                for (TagInfo info : tags) {
                    tagList.add(new ChildTagInfo(info.id, info.tag_name));
                }
                zqtAdapter = new ZhuanQuTagsAdapter(this, tagList);
                gv.setAdapter(zqtAdapter);
                gv.setOnItemClickListener(this);
            }
            adapter.setHeaderView(top);
        }
    }

    /**
     * Rebuilds the panel's child tags for openColumn and installs a click listener that applies a
     * choice. Each call replaces the listener and the whole tag set.
     */
    private void setUpData(List<ChildTagInfo> list) {

        // 标签处理
        tagview.setOnTagClickListener(new TagListView.OnTagClickListener() {

            @Override
            public void onTagClick(TagView tagView, Tag tag) {
                // Tapping the tag that is already selected for column openColumn clears it. The id
                // becomes empty, so load() leaves it out of tag_id, and the column title goes back
                // to the parent tag's name.
                if (TextUtils.equals(tagList.get(openColumn).id, tag.getId())) {
                    tagList.get(openColumn).id = "";
                    tagList.get(openColumn).tag_name = tags.get(openColumn).tag_name;
                } else {
                    tagList.get(openColumn).id = tag.getId();
                    tagList.get(openColumn).tag_name = tag.getTitle();
                }
                // A new filter always restarts from page 1, and the reply's arg1 then makes any
                // reply for an older page be dropped.
                pageNumber = 1;
                load();
                // Closes the panel and shows the new choice, or the parent's name after a clear,
                // as that column's title.
                onDisapear(openColumn, tagList.get(openColumn).tag_name);
            }
        });

        // -----------------standard_tag----------------------
        List<Tag> mTags = new ArrayList<Tag>();
        int n = list.size();
        for (int i = 0; i < n; i++) {
            ChildTagInfo info = list.get(i);
            Tag tag = new Tag();
            tag.setId(info.id);
            // Every tag is marked checked, so selection is shown only through the colour and
            // background chosen below.
            tag.setChecked(true);
            tag.setTitle(info.tag_name);
            tag.setPadding(tagPaddingHorizontal, tagPaddingVertical, tagPaddingHorizontal,
                    tagPaddingVertical);

            // openColumn must already point at a valid column. This call comes only from onItemClick,
            // which sets openColumn first. A child whose id matches the current choice in that column is
            // drawn checked.
            if (info.id.equals(tagList.get(openColumn).id)) {
                tag.setTagViewTextColor(colorChecked);
                tag.setBackgroundResId(drawableChecked);
            } else {
                tag.setTagViewTextColor(color);
                tag.setBackgroundResId(drawable);
            }
            mTags.add(tag);
        }
        tagview.setTags(mTags);
    }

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
     * Redraws the rows without reloading, and only while this activity is on top.
     */
    private void refreshAdapter() {
        if (IDuJingApplication.isActivityTop(this)) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        // Repaints on every resume after the first, so rows reflect playback that changed while
        // another screen was shown.
        super.onResume();
        if (isCreate) {
            isCreate = false;
        } else {
            refreshAdapter();
        }
    }

    /**
     * Holds the activity weakly, so a reply that arrives after the activity is collected is
     * dropped instead of keeping it alive.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ZhuanQuItemActivity> activityRef;

        MyHandler(ZhuanQuItemActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ZhuanQuItemActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        // Opening the panel loads the child tags of the tapped column. Closing it, by tapping any
        // column, just hides the panel and leaves openColumn unchanged.
        if (!isShow) {
            openColumn = position;
            setUpData(tags.get(openColumn).childtags);
        }
        isShow = !isShow;
        linearTags.setVisibility(!isShow ? View.GONE : View.VISIBLE);
        // The grid adapter is told the panel state and which column was tapped, so it can mark
        // that column as open or closed.
        zqtAdapter.setFlag(isShow, position);
    }

    @Override
    protected void onDestroy() {
        // The handler is closed before super.onDestroy so replies still queued are not passed to a
        // destroyed activity.
        CommonTools.closeHandler(handler);
        super.onDestroy();
    }
}
