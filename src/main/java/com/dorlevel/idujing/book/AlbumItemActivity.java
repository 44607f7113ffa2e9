/*
 * Shows one album's table of contents as an expandable tree and lets the user collect or uncollect
 * the album. init reads the album id from the intent and calls load. Its reply comes back through
 * the weakly held MyHandler as what 1 and goes to setData, which rebuilds the tree and header and
 * refills songList. The collect toggle replies as what 2. songList feeds the play-all,
 * multi-select and song-count actions and is filled only after a successful load.
 */
package com.dorlevel.idujing.book;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.book.pojo.AlbumDocuInfo;
import com.dorlevel.idujing.book.pojo.AlbumDocuItem;
import com.dorlevel.idujing.book.util.MyNodeViewFactory;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.newview.ZhuanJiBriefActivity;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ProgressUtil;
import com.dorlevel.idujing.util.ShareData;
import com.dorlevel.idujing.widget.treeview.TreeNode;
import com.dorlevel.idujing.widget.treeview.TreeView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 专辑目录页
 */
public class AlbumItemActivity extends BaseActivity {
    @BindView(R.id.container)
    ViewGroup viewGroup;
    @BindView(R.id.tvTitle_right_image)
    ImageView tvTitle_right_image;
    /**
     * Null until the first successful load, which is why refreshAdapter checks it.
     */
    private TreeView treeView;
    private String docuId = "";
    private TreeNode root;
    /**
     * Entries of type "3" in tree pre-order; cleared and refilled by each setData, so it is empty
     * before the first reply.
     */
    private List<DocumentInfo> songList = new ArrayList<>();
    /**
     * Replaced by setData; it is passed to the brief screen and gives the title for multi-select,
     * and stays an empty object until a load succeeds.
     */
    private DocumentInfo docuinfo = new DocumentInfo();
    /**
     * Set from the server in setData and flipped after each successful toggle; it picks the
     * request collect sends and whether back sets a result.
     */
    private boolean isCollect = false;
    /**
     * Taken from the intent; when true, the collection broadcast is not sent.
     */
    private boolean isilistion = false;
    /**
     * Lets the first onResume after onCreate skip refreshing, since init has just started a load.
     */
    private boolean isCreate = true;
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chaper);
        ButterKnife.bind(this);
        isCreate = true;
        init();
    }

    private void init() {
        docuId = getIntent().getStringExtra("docu_id");
        isilistion = getIntent().getBooleanExtra("isilistion", false);
        findViewById(R.id.back).setOnClickListener(oc);
        tvTitle_right_image.setVisibility(View.VISIBLE);
        tvTitle_right_image.setOnClickListener(oc);
        load();
        findViewById(R.id.bottom_player).setVisibility(View.VISIBLE);
        showBottomPlayer();
    }


    @Override
    public void onResume() {
        super.onResume();
        // flag is inherited from BaseActivity; when set it is consumed once and the whole album is
        // fetched again.
        if (flag) {
            flag = false;
            load();
        } else if (isCreate) {
            isCreate = false;
        } else if (!isCreate) {
            // Any later resume only redraws the existing tree.
            refreshAdapter();
        }
    }


    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        Intent intent;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.back:
                back();
                break;
            case R.id.linear:
                CommonTools.playAll(this, songList);
                break;
            case R.id.iv:
                intent = new Intent(this, ZhuanJiBriefActivity.class);
                bundle = new Bundle();
                bundle.putParcelable("data", docuinfo);
                startActivity(intent.putExtras(bundle));
                break;
            case R.id.most_choice:
                CommonTools.selectMusic(this, songList, docuinfo.title);
                break;
            case R.id.tvTitle_right_image:
                collect();
                break;
        }
    }

    private void handleMessage(Message msg) {
        // Hidden for every reply, success or not, matching the ProgressUtil.show in load and
        // collect.
        ProgressUtil.hide();
        ResponseBody body = (ResponseBody) msg.obj;
        if ("200".equals(body.base.code)) {
            switch (msg.what) {
                case 1:
                    setData((AlbumDocuInfo) body);
                    break;
                case 2:
                    // Flips the local state instead of reading it from the reply; the icon and
                    // toast follow the new value.
                    isCollect = !isCollect;
                    tvTitle_right_image.setImageResource(isCollect ? R.drawable.icon_zhuanji_like : R.drawable
                            .icon_zhuanji_unlike);
                    CommonTools.showToast(this, isCollect ? R.string.collection_success : R.string.cancel_collection_success);
                    if (isCollect) {
                        // The analytics event is sent only when collecting, not when uncollecting.
                        MobclickAgent.onEvent(this, "5");
                    }
                    // Sent on both collect and uncollect unless the intent set isilistion.
                    if (!isilistion) {
                        sendBroadcast(new Intent("com.dorlevel.idujing.collect_album"));
                    }

                    break;
            }

        } else {
            // On a non-"200" code the server message is shown and no state changes.
            CommonTools.showToast(this, body.base.message);
        }
    }


    private void load() {
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            params.domain = "https://api.example/";
            // The id and the entry from ShareData.getOnline go through CommonTools.sortStringArray
            // before they become the request parameters.
            String[] arrayToSort = {"docu_id=" + docuId, ShareData.getOnline()};
            params.params = CommonTools.sortStringArray(arrayToSort);
            params.url = "Api/Public/getDocumentInfo";
            CommonTools.log(params.toString());
            ProgressUtil.show(this, "");
            // The reply is parsed as AlbumDocuInfo and posted as what 1.
            new NetTask(handler.obtainMessage(1), params, AlbumDocuInfo.class)
                    .execution();
        } else {
            CommonTools.showToast(this, "请检查您的网络");
        }
    }


    private void collect() {
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            params.isRestFul = true;
            // Not collected: album_id is sent to the collection endpoint. Collected: a DELETE goes
            // to a path built from the user id and album id, with no parameters.
            if (!isCollect) {
                String[] arrayToSort = {"album_id=" + docuId};
                params.params = CommonTools.sortStringArray(arrayToSort);
                params.url = "Rbapi/Collection/Album";
            } else {
                params.http_method = "DELETE";
                params.url = "Rbapi/Collection/Album/" + LocalData.getUserId() + "/" + docuId;
            }
            CommonTools.log(params.toString());
            ProgressUtil.show(this, "");
            // Parsed as a plain ResponseBody and posted as what 2.
            new NetTask(handler.obtainMessage(2), params, ResponseBody.class).execution();
        } else {
            CommonTools.showToast(this, "请检查您的网络");
        }
    }


    private void setData(AlbumDocuInfo info) {
        docuinfo = info.docuinfo;
        isCollect = info.docuinfo.isCollect();
        tvTitle_right_image.setImageResource(isCollect ? R.drawable.icon_zhuanji_like : R.drawable.icon_zhuanji_unlike);
        // Read on every load, so a changed preference applies after the next reload.
        isdefaultexpand = LocalData.isDefaultExpand();
        root = TreeNode.root();
        // Must run before the count text below, which uses songList.size().
        buildTree(info.list);
        treeView = new TreeView(root, this, new MyNodeViewFactory(3));
        View view = treeView.getView();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Clearing first makes a reload replace the old tree instead of stacking a second one.
        viewGroup.removeAllViews();
        viewGroup.addView(view);
        setTitleValue(info.docuinfo.title);
        View top = LayoutInflater.from(this).inflate(R.layout.item_zhuanji_head, null);
        ImageView image = (ImageView) top.findViewById(R.id.image);
        top.findViewById(R.id.iv).setOnClickListener(oc);
        TextView num = (TextView) top.findViewById(R.id.num);
        top.findViewById(R.id.most_choice).setOnClickListener(oc);
        top.findViewById(R.id.linear).setOnClickListener(oc);
        CommonTools.loadImageTag(this, info.docuinfo.cover_path, image);
        num.setText(getString(R.string.song_count, "" + songList.size()));
        top.findViewById(R.id.linear).setOnClickListener(oc);
        // Play-all is hidden when the album has no top-level entries.
        if (info.list.size() == 0) {
            top.findViewById(R.id.linear).setVisibility(View.GONE);
        }
        treeView.setHeaderView(top);
    }

    private void buildTree(List<AlbumDocuItem> list) {
        // Cleared so a reload does not duplicate entries and numbering restarts at 1.
        songList.clear();
        for (AlbumDocuItem info : list) {
            initTreeNode(root, info, 0);
        }
    }

    /**
     * Depth-first: the node is made and numbered if its type is "3", its children are attached
     * recursively, and then it is added to its parent. Numbering follows pre-order. Example: a
     * chapter not of type "3" holding songs A and B, then a top-level song C, gives A=1, B=2, C=3,
     * with levels 1, 1 and 0.
     */
    private void initTreeNode(TreeNode tree, AlbumDocuItem info, int level) {
        TreeNode treeNode = new TreeNode(info);
        treeNode.setLevel(level);
        treeNode.setExpanded(isdefaultexpand);
        if ("3".equals(info.type)) {
            treeNode.num = songList.size() + 1;
            songList.add(info);
        }
        List<AlbumDocuItem> list = info._child;
        for (AlbumDocuItem docu : list) {
            initTreeNode(treeNode, docu, level + 1);
        }
        tree.addChild(treeNode);
    }


    /**
     * Returns the field itself, so callers see later refills.
     */
    public List<DocumentInfo> getSongList() {
        return songList;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key goes through back() so the result is set before finishing.
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
        }
        return false;
    }

    private void back() {
        // RESULT_OK with the original intent is set only when the album ends up not collected;
        // otherwise no result is set and the caller gets Android's default.
        if (!isCollect) {
            setResult(Activity.RESULT_OK, getIntent());
        }
        finish();
    }

    /**
     * 重置后刷新列表
     */
    @Override
    public void onReset() {
        super.onReset();
        refreshAdapter();
    }

    /**
     * 数据第一次改变后刷新列表
     */
    @Override
    public void onFirstChange() {
        super.onFirstChange();
        refreshAdapter();
    }

    private void refreshAdapter() {
        // Redraws only when IDuJingApplication reports this activity on top and a tree has been
        // built.
        if (IDuJingApplication.isActivityTop(this)) {
            if (treeView != null) {
                treeView.refreshTreeView();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonTools.closeHandler(handler);
    }

    /**
     * Holds the activity weakly so pending NetTask replies do not keep a finished activity alive;
     * a reply that arrives after collection is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<AlbumItemActivity> ref;

        MyHandler(AlbumItemActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AlbumItemActivity ac = ref.get();
            if (ac != null) {
                ac.handleMessage(msg);
            }
        }
    }

    /**
     * Read in setData and applied as the expanded state of every node.
     */
    private boolean isdefaultexpand = false;
}
