/*
 * Shows an album's directory as an expandable tree. load asks the server for the children of
 * docu_id, and the reply comes back through MyHandler to handleMessage. setData then rebuilds the
 * tree and swaps it into the container. While the tree is built, every item of type "3" is
 * numbered and collected into songList, which getSongList hands out. Later resumes and playback
 * callbacks only redraw the existing tree rather than fetching it again.
 */
package com.dorlevel.idujing.book;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.book.pojo.AlbumDocuItem;
import com.dorlevel.idujing.book.util.MyNodeViewFactory;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ProgressUtil;
import com.dorlevel.idujing.widget.treeview.TreeNode;
import com.dorlevel.idujing.widget.treeview.TreeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 专辑目录
 */
public class ChapterActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.container)
    ViewGroup viewGroup;
    private String docuId = "";
    private TreeView treeView;
    private TreeNode root;
    private List<DocumentInfo> songList = new ArrayList<>();
    /**
     * Lets onResume skip its first call, since init has already started a load.
     */
    private boolean isCreate = true;
    /**
     * Cleared by initTreeNode on any item whose type is not "3" and never set back to true here;
     * setData reads it after building to choose the factory argument.
     */
    private boolean isOnlySongs = true;

    private MyHandler handler = new MyHandler(this);
    private boolean isdefaultexpand = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chaper);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        docuId = getIntent().getStringExtra("docu_id");
        String name = getIntent().getStringExtra("name");
        findViewById(R.id.back).setOnClickListener(this);
        setTitleValue(name);
        load();
        findViewById(R.id.bottom_player).setVisibility(View.VISIBLE);
        showBottomPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // flag is inherited from BaseActivity: when set, it is cleared and the directory is
        // fetched again; otherwise every resume after the first only redraws the current tree.
        if (flag) {
            flag = false;
            load();
        } else {
            if (isCreate) {
                isCreate = false;
            } else {
                refreshAdapter();
            }
        }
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
        load();
    }

    private void handleMessage(Message msg) {
        // Hides the progress that load showed before the result is checked, so it also closes on
        // failure.
        ProgressUtil.hide();
        ResponseBody body = (ResponseBody) msg.obj;
        if ("200".equals(body.base.code)) {
            // body.list holds the List<AlbumDocuItem> that load's TypeToken asked NetTask to
            // parse.
            setData(body.list);
        } else {
            CommonTools.showToast(this, body.base.message);
        }
    }

    private void load() {
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            params.domain = "https://api.audiobook.example/";
            String[] arrayToSort = {"pid=" + docuId};
            params.params = CommonTools.sortStringArray(arrayToSort);
            params.url = "Api/Ads/getChildren";
            CommonTools.log(params.toString());
            // The reply is posted as message 0 on handler, which was created on the main thread,
            // so handleMessage runs there; without network neither the progress nor a request is
            // started.
            ProgressUtil.show(this, "");
            new NetTask(handler.obtainMessage(0), params, new TypeToken<List<AlbumDocuItem>>() {
            }.getType()).execution();
        } else {
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    private void setData(List<AlbumDocuItem> list) {
        // Read on each rebuild, so a changed setting applies to the next load; every new node
        // starts expanded or collapsed by it.
        isdefaultexpand = LocalData.isDefaultExpand();
        root = TreeNode.root();
        buildTree(list);
        // The factory gets 3 when every item seen had type "3", otherwise 0.
        treeView = new TreeView(root, this, new MyNodeViewFactory(isOnlySongs ? 3 : 0));
        View view = treeView.getView();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewGroup.removeAllViews();
        viewGroup.addView(view);
        View top = LayoutInflater.from(this).inflate(R.layout.layout_songnum, null);
        TextView tvCount = (TextView) top.findViewById(R.id.tv_count);
        // The count is the number of top-level items in the reply, not of songs in songList; with
        // none, the header's linear part is hidden.
        tvCount.setText("小节" + "  " + list.size());
        if (list.size() == 0)
            top.findViewById(R.id.linear).setVisibility(View.GONE);
        treeView.setHeaderView(top);
    }

    private void buildTree(List<AlbumDocuItem> list) {
        // Cleared first so a reload numbers songs from 1 again instead of appending to the old
        // list.
        songList.clear();
        for (AlbumDocuItem item : list) {
            initTreeNode(root, item, 0);
        }
    }

    /**
     * Builds depth first: a node's whole subtree is attached before the node is added to its
     * parent, and level rises by one per step down. Songs get num in visiting order, starting at
     * 1: top items A (type "1", children s1 and s2) then s3 give s1=1, s2=2, s3=3, and songList
     * becomes [s1, s2, s3].
     */
    private void initTreeNode(TreeNode tree, AlbumDocuItem item, int level) {
        TreeNode treeNode = new TreeNode(item);
        treeNode.setLevel(level);
        treeNode.setExpanded(isdefaultexpand);
        if ("3".equals(item.type)) {
            treeNode.num = songList.size() + 1;
            songList.add(item);
        } else {
            isOnlySongs = false;
        }
        List<AlbumDocuItem> list = item._child;
        for (AlbumDocuItem info : list) {
            initTreeNode(treeNode, info, level + 1);
        }
        tree.addChild(treeNode);
    }

    public List<DocumentInfo> getSongList() {
        return songList;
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

    private void refreshAdapter() {
        // Redraws only while this activity is on top; before the first reply treeView is still
        // null and nothing is done.
        if (!IDuJingApplication.isActivityTop(this)) {
            return;
        }
        if (treeView != null)
            treeView.refreshTreeView();
    }

    @Override
    protected void onDestroy() {
        CommonTools.closeHandler(handler);
        super.onDestroy();
    }

    /**
     * Forwards network replies through a weak reference, so a pending request does not keep a
     * finished activity in memory; a reply arriving after it is collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ChapterActivity> activityRef;

        MyHandler(ChapterActivity baseActivity) {
            activityRef = new WeakReference<>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChapterActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
}
