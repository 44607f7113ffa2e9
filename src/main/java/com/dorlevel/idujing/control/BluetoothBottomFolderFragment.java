/*
 * Builds and shows a folder tree from a source TreeNode and a presenter handed in through setData.
 * reloadAdapter copies the source tree into a fresh root on a background thread. For each folder
 * without subfolders it asks the presenter for songs as JSON and adds them as child nodes. Back on
 * the main thread, the no-argument setData wraps the root in a TreeView and replaces the
 * container's content. The copy starts from setData when the view already exists, or from
 * onCreateView when the data came first, so either order of calls works.
 */
package com.dorlevel.idujing.control;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.actions.ibluz.manager.BluzManagerData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseFragment;
import com.dorlevel.idujing.control.base.AbstractRemoteMusicPresenter;
import com.dorlevel.idujing.control.base.RomoteMusicListener;
import com.dorlevel.idujing.control.pojo.FolderChapterInfo;
import com.dorlevel.idujing.control.util.ControlNodeViewFactory;
import com.dorlevel.idujing.widget.treeview.TreeNode;
import com.dorlevel.idujing.widget.treeview.TreeView;

import java.util.List;

public class BluetoothBottomFolderFragment extends BaseFragment {


    @BindView(R.id.container)
    ViewGroup viewGroup;

    /**
     * 这是树状结构的根
     */
    private TreeNode root;
    /**
     * 为每个节点生成视图的工厂
     */
    private ControlNodeViewFactory mControlNodeViewFactory;

    private RomoteMusicListener listener;
    private TreeView treeView;

    private TreeNode treeNode;
    private AbstractRemoteMusicPresenter mRemoteMusicPresenter;

    public static BluetoothBottomFolderFragment getInstance() {

        return new BluetoothBottomFolderFragment();
    }

    public void setListener(RomoteMusicListener listener) {
        this.listener = listener;
    }

    public void setData(TreeNode treeNode, AbstractRemoteMusicPresenter mRemoteMusicPresenter) {
        this.treeNode = treeNode;
        this.mRemoteMusicPresenter = mRemoteMusicPresenter;
        // viewGroup is null until onCreateView binds the views; data set before then is built from
        // onCreateView instead.
        if (viewGroup != null) {
            reloadAdapter();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentRoot = inflater.inflate(R.layout.fragment_root, container, false);
        ButterKnife.bind(this, fragmentRoot);
        if (treeNode != null) {
            reloadAdapter();
        }

        return fragmentRoot;
    }

    /**
     * description: 利用数据生成一个树结构
     **/
    public void reloadAdapter() {
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {

                // A new root is created on every run, so the previous tree is discarded rather
                // than merged.
                root = TreeNode.root();
                if (treeNode != null) {
                    // The source node itself is not copied: its children become the top level at
                    // level 0.
                    List<TreeNode> childList = treeNode.getChildren();
                    int size = childList.size();
                    for (int i = 0; i < size; i++) {
                        initTreeNode(root, childList.get(i), 0);
                    }
                }



                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                setData();
            }
        }.execute();

    }

    private void setData() {
        mControlNodeViewFactory = new ControlNodeViewFactory(2, this);
        // 绘制树结构
        treeView = new TreeView(root, mContext, mControlNodeViewFactory);
        View view = treeView.getView();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Clearing first makes a reload replace the earlier tree view instead of stacking a second
        // one beneath it.
        viewGroup.removeAllViews();
        viewGroup.addView(view);
    }


    /**
     * description: 初始化树结构
     **/
    private void initTreeNode(TreeNode root, TreeNode t, int level) {

        // Every copied folder node gets key 1; song nodes made by the PListEntry overload leave
        // key unset.
        TreeNode child = new TreeNode(t.getValue());
        child.setLevel(level);
        child.key = 1;
        List<TreeNode> childList = t.getChildren();
        int size = childList.size();
        // Folders with children recurse at level + 1, and folders without children get their
        // songs. For example, a source A containing an empty B gives A at level 0, B at level 1
        // and B's songs at level 2.
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                initTreeNode(child, childList.get(i), level + 1);

            }
        } else {


            // This runs inside doInBackground, so the presenter call and the JSON parsing happen
            // off the main thread.
            loadSongs(child);



        }

        root.addChild(child);
    }

    /**
    * description: 为没有子目录的节点加载其下的歌曲
    **/
    private void loadSongs(TreeNode node) {

        // The node value is wrapped in commas: for example, a value "music" becomes ",music,".
        String json = mRemoteMusicPresenter.getAllFoldersAndSongs("," + node.getValue() + ",");

        List<FolderChapterInfo> folders = new Gson().fromJson(json, new TypeToken<List<FolderChapterInfo>>() {
        }.getType());

        // Songs are added only when the reply parses to exactly one FolderChapterInfo; zero or
        // several entries leave the folder without songs.
        if (folders.size() == 1) {
            List<BluzManagerData.PListEntry> list = folders.get(0).list;

            for (BluzManagerData.PListEntry bean : list) {
                initTreeNode(node, bean, node.getLevel() + 1);

            }


        }
    }

    /**
     * A song node is a leaf: it is added under the given parent at the given level, with no
     * recursion.
     */
    private void initTreeNode(TreeNode root, BluzManagerData.PListEntry t, int level) {

        TreeNode child = new TreeNode(t);
        child.setLevel(level);
        root.addChild(child);
    }

    /**
     * Does nothing when no listener has been set; otherwise the chosen entry goes unchanged to the
     * listener.
     */
    public void selectMusic(final BluzManagerData.MusicEntry musicEntry) {
        if (listener != null) {

            listener.paly(musicEntry);


        }
    }

    /**
     * Has no effect until the first tree has been drawn by setData().
     */
    public void refresh() {
        if (treeView != null) {
            treeView.refreshTreeView();
        }
    }


}
