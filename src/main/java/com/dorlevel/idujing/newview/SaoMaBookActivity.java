/*
 * Shows a book found by a scanned bar code taken from the "code" extra: its name, cover and
 * description in a header, and below it one of two audio lists, oendocu or document, picked with
 * btn1 and btn2. load sends the request, and the reply arrives on MyHandler as message 0. It fills
 * the header and, when either list has items, clicks btn1 so the oendocu list shows first. The
 * header lives inside SongsAdapter, and setData reserves position 0 for it. Player callbacks and
 * returning to this screen redraw the list through refreshAdapter.
 */
package com.dorlevel.idujing.newview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.book.AlbumItemActivity;
import com.dorlevel.idujing.cloud.pojo.Book;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.newview.adapter.SongsAdapter;
import com.dorlevel.idujing.player.pojo.MenuInfo;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ProgressUtil;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SaoMaBookActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.recycler_view)
    RecyclerView rv;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout swipe;
    private TextView name;
    private TextView description;
    private ImageView image;
    private View btn1;
    private SongsAdapter adapter;
    /**
     * shownList records which list is showing: -1 means neither, 0 means oendocu (btn1), 1 means
     * document (btn2). A click on the list already showing does nothing.
     */
    private int shownList = -1;
    /**
     * Starts as an empty Book so list clicks before the reply still have an object to read.
     */
    private Book book = new Book();
    private MyHandler handler = new MyHandler(this);
    /**
     * True until the first onResume, so that call skips the redraw the initial load already
     * handles.
     */
    private boolean isCreate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_album);
        ButterKnife.bind(this);
        isCreate = true;
        init();
    }

    private void handleMessage(Message msg) {
        // Hidden before anything else, so the progress dialog closes on success and on error
        // alike.
        ProgressUtil.hide();
        ResponseBody body = (ResponseBody) msg.obj;
        // A non-200 reply shows the server's message and closes the screen.
        if ("200".equals(body.base.code)) {
            switch (msg.what) {
                case 0://加载书本信息
                    try {
                        // The cast holds because load asks NetTask to parse the reply as
                        // Book.class.
                        book = (Book) body;
                        if (book != null) {
                            setTitleValue(book.bookname);
                            name.setText(book.bookname);
                            CommonTools.loadImageTag(this, book.cover, image);
                            description.setText(book.docs);
                            if ((book.oendocu != null && book.oendocu.size() != 0) || (book.document != null && book.document.size() != 0)) {
                                // Routes through onClick's btn1 case; shownList is still -1 here,
                                // so the oendocu list is loaded.
                                btn1.performClick();
                            } else {
                                CommonTools.showToast(this, R.string.no_books);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        } else {
            CommonTools.showToast(this, body.base.message);
            finish();
        }
    }

    /**
     * 初始化
     */
    private void init() {
        findViewById(R.id.back).setOnClickListener(oc);
        setTitleValue("");
        // The header's views are looked up in this inflated view, not in the activity layout, and
        // it is handed to the adapter as its header.
        View top = LayoutInflater.from(this).inflate(R.layout.item_saomabook_head, null);
        image = (ImageView) top.findViewById(R.id.image);
        name = (TextView) top.findViewById(R.id.name);
        description = (TextView) top.findViewById(R.id.description);
        btn1 = top.findViewById(R.id.btn1);
        btn1.setOnClickListener(this);
        top.findViewById(R.id.btn2).setOnClickListener(this);
        rv.setLayoutManager(new WrapContentLinearLayoutManager(this));
        adapter = new SongsAdapter(this, "saomiaobook");
        adapter.setHeaderView(top);
        adapter.attachRecyclerView(rv);
        findViewById(R.id.bottom_player).setVisibility(View.VISIBLE);
        showBottomPlayer();//更新播放器信息
        load();//加载图书信息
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

    /**
     * 加载书本信息
     * param	uid	用户id
     * param	bar_code	条形码
     * url	Api/PicAlbum/book
     */
    private void load() {
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            // uid comes from LocalData and the bar code from the intent's "code" extra.
            params.params = ("uid=" + LocalData.getUserId() + "&" + "bar_code=" + getIntent().getStringExtra("code"));
            params.url = "Api/PicAlbum/book";
            CommonTools.log(params.toString());
            ProgressUtil.show(this, "");
            new NetTask(handler.obtainMessage(0), params, Book.class).execution();
        } else {
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    private void setData(List<DocumentInfo> list) {
        // Entry 0 is a blank placeholder for the header, so a list of 3 items yields 4 entries and
        // a total count of 4.
        List<DocumentInfo> ls = new ArrayList<>();
        ls.add(new DocumentInfo());//头部占位
        if (list != null) {
            ls.addAll(list);
        }
        adapter.setList(ls);
        adapter.setTotalCount(ls.size());
    }

    @Override
    public void onClick(View view) {
        int pos;
        int type;
        switch (view.getId()) {
            case R.id.bottomView://播放区
                // pos indexes the adapter's list, whose entry 0 is the header placeholder, so
                // getItem(pos) returns the tapped item.
                pos = Integer.valueOf(String.valueOf(view.getTag(R.id.tag_first)));
                type = Integer.valueOf(String.valueOf(view.getTag(R.id.tag_second)));
                if (MenuInfo.CHAKANZHAUNJI == type) {
                    DocumentInfo info = adapter.getItem(pos);
                    // An item with an empty root has no album to open, so only a toast is shown.
                    if (!TextUtils.isEmpty(info.root)) {
                        startActivity(new Intent(this, AlbumItemActivity.class).putExtra("docu_id", info.root));
                    } else {
                        CommonTools.showToast(this, "该音频不存在专辑");
                    }
                }
                break;
            case R.id.btn1:
                if (shownList != 0) {
                    shownList = 0;
                    // A null or empty list falls back to setData(null), leaving only the header
                    // placeholder.
                    if (book.oendocu != null && book.oendocu.size() > 0) {
                        setData(book.oendocu);
                    } else {
                        setData(null);
                    }
                }
                break;
            case R.id.btn2:
                if (shownList != 1) {
                    shownList = 1;
                    if (book.document != null && book.document.size() > 0) {
                        setData(book.document);
                    } else {
                        setData(null);
                    }
                }
                break;
        }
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
     * Only the oendocu list (shownList 0) is redrawn on player changes. The refresh is skipped when
     * this activity isn't in front.
     */
    private void refreshAdapter() {
        // Skipped when another activity is in front; the onResume redraw covers that case when the
        // user returns.
        if (IDuJingApplication.isActivityTop(this)) {
            if (shownList == 0) {
                adapter.notifyDataSetChanged();//更新列表
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onCreate directly, before the book is loaded, so only later
        // resumes redraw.
        if (isCreate) {
            isCreate = false;
        } else {
            refreshAdapter();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonTools.closeHandler(handler);
    }

    private static class MyHandler extends Handler {
        private final WeakReference<SaoMaBookActivity> activityRef;

        MyHandler(SaoMaBookActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected, in which case the reply is dropped.
            SaoMaBookActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
}
