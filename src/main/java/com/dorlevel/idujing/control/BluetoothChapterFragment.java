/*
 * Shows a device's music folders and songs as an expandable tree, under a title bar with a play
 * button, inside a ControlFragment parent. Data arrives in two ways. setName parses a JSON list of
 * folders with their songs and builds the tree at once. setOnlyChanpterData stores remote folder
 * and song lists, and once views exist a LoadTask builds the tree off the main thread and posts to
 * the handler, whose setData replaces the container's content with a new TreeView. The static
 * index and folderStr hold the playing position and folder string; showPlayingFolder changes them,
 * and clearData resets them on init, reset and destroy.
 */
package com.dorlevel.idujing.control;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.actions.ibluz.manager.BluzManagerData.PListEntry;
import com.actions.ibluz.manager.BluzManagerData.RemoteMusicFolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseFragment;
import com.dorlevel.idujing.base.BaseTask;
import com.dorlevel.idujing.control.pojo.FolderChapterInfo;
import com.dorlevel.idujing.control.util.ControlNodeViewFactory;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.ProgressUtil;
import com.dorlevel.idujing.widget.treeview.TreeNode;
import com.dorlevel.idujing.widget.treeview.TreeView;

import java.lang.ref.WeakReference;
import java.util.List;

public class BluetoothChapterFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Static, so every instance shares it; showPlayingFolder writes it and clearData empties it.
	 */
	public static String folderStr = "";
	/**
	 * Static and shared; setOnlyChanpterData and showPlayingFolder write it, and clearData sets it
	 * back to 0.
	 */
	public static int index;
	@BindView(R.id.container)
	ViewGroup viewGroup;
	@BindView(R.id.tvTitle)
	TextView tvTitle;
	@BindView(R.id.tvTitle_right_image)
	ImageView tvTitleRightImage;
	private String name = "";// 文件夹名字
	private List<RemoteMusicFolder> folderList;
	private List<PListEntry> songList;
	private TreeView treeView;
	/**
	 * Initial expanded state of every node built here; false leaves folders collapsed.
	 */
	private boolean isdefaultexpand = false;
	private TreeNode root;
	private ControlFragment fragment;
	private ControlNodeViewFactory mControlNodeViewFactory;
	/**
	 * The handler reaches the fragment through a weak reference, and a message whose fragment has
	 * been collected is dropped.
	 */
	private MyHandler handler = new MyHandler(this);
	private static class MyHandler extends Handler {
		private final WeakReference<BluetoothChapterFragment> fragmentRef;

		MyHandler(BluetoothChapterFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			BluetoothChapterFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			fragment.handleMessage(msg);
		}
	}
	public static BluetoothChapterFragment getInstance() {
		return new BluetoothChapterFragment();
	}

	@Override
	public void onDestroy() {
		// Resets the shared static playing markers before the handler is closed.
		clearData();
		CommonTools.closeHandler(handler);
		super.onDestroy();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_chaper, container, false);
		ButterKnife.bind(this, view);

		// The parent must be a ControlFragment, because back, play and node clicks are routed to
		// it.
		fragment = (ControlFragment) getParentFragment();
		init(view);
		return view;
	}

	private void init(View view) {
		clearData();
		view.findViewById(R.id.back).setOnClickListener(this);
		tvTitleRightImage.setVisibility(View.VISIBLE);
		tvTitleRightImage.setImageResource(R.drawable.icon_bofang);
		tvTitleRightImage.setOnClickListener(this);
		tvTitle.setText(name);
		// With folders, the tree is drawn only if setName or setOnlyChanpterData already set root.
		// Without folders and no root, a loading dialog appears while music is still loading, and
		// the early return skips showImagePlay.
		if (ControlFragment.isHasfolder) {
			if (root != null) {
				setData();
			}
		} else {
			if (root == null) {
				if (ControlFragment.isLoadingMusic) {
					ProgressUtil.show(mContext, "正在加载...");
					return;
				}
			} else {
				setData();
			}
		}
		showImagePlay(ControlFragment.isPlay);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				fragment.back();
				break;
			case R.id.tvTitle_right_image:
				CommonTools.playMusic(mContext, 1);
				break;
			default:
				break;
		}
	}


	private void handleMessage(Message msg) {
		// A message that arrives while the fragment is hidden or before views bind is ignored;
		// root keeps the built tree, and init draws it later.
		if (!isVisible() || tvTitle == null) {
			return;
		}
		setData();
	}

	private void setData() {
		// Each call builds a new factory and TreeView over the current root and empties the
		// container first, so repeated calls don't stack views.
		mControlNodeViewFactory = new ControlNodeViewFactory(0, fragment);
		treeView = new TreeView(root, mContext, mControlNodeViewFactory);
		View view = treeView.getView();
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		viewGroup.removeAllViews();
		viewGroup.addView(view);
	}

	/**
	 * With folders, each folder takes its own songs out of the shared song list; with no folders,
	 * every song goes straight under the tree at level 0.
	 */
	private void buildTree(TreeNode tree, List<RemoteMusicFolder> folderList, List<PListEntry> songList) {
		if (folderList.size() > 0) {
			for (RemoteMusicFolder item : folderList) {
				initTreeNode(tree, item, songList, 0);
			}
		} else {
			for (PListEntry item : songList) {
				initTreeNode(tree, item, 0);
			}
		}
	}

	private void initTreeNode(TreeNode tree, RemoteMusicFolder folder, List<PListEntry> songList, int level) {
		TreeNode treeNode = new TreeNode(folder);
		treeNode.setLevel(level);
		// Folder nodes get key 1; song nodes built by the other overload don't set it.
		treeNode.key = 1;
		treeNode.setExpanded(isdefaultexpand);

		int length = songList.size() - 1;
		int startIndex = songList.get(0).index;
		// songList must hold at least one entry. Consecutive indexes make the index difference
		// between last and first equal to the list's last position. Indexes 5, 6, 8 give 8 - 5 = 3
		// against 2, so the binary search branch is taken.
		if (songList.get(length).index - startIndex != length) {
			// For gaps in the indexes, a binary search finds the folder's first song (or the first
			// one after musicBeginIndex), then songs are added until one passes musicEndIndex.
			int startPosition = search(songList, folder.musicBeginIndex);
			int n = songList.size();
			for (int i = startPosition; i < n; i++) {
				PListEntry entry = songList.get(i);
				if (entry.index > folder.musicEndIndex) {
					break;
				}
				initTreeNode(treeNode, entry, level + 1);
			}
		} else {
			// Consecutive indexes let position equal index minus the first index: songs indexed 5
			// to 14 and a folder spanning 7 to 9 give positions 2 to 4.
			int startPosition = folder.musicBeginIndex - startIndex;
			int endPosition = folder.musicEndIndex - startIndex;
			for (int i = startPosition; i <= endPosition; i++) {
				initTreeNode(treeNode, songList.get(i), level + 1);
			}
		}
		tree.addChild(treeNode);
	}

	/**
	 * Song leaf at the given level; it gets no key.
	 */
	private void initTreeNode(TreeNode tree, PListEntry item, int level) {
		TreeNode treeNode = new TreeNode(item);
		treeNode.setLevel(level);
		treeNode.setExpanded(isdefaultexpand);
		tree.addChild(treeNode);
	}


	// 如果找到了则返回该key的索引位置 如果没找到则返回第一个大于key的位置
	private int search(List<PListEntry> entries, int key) {
		// Example: indexes 5, 6, 8 and key 7. Middle 1 holds 6, so low becomes 2; middle 2 holds
		// 8, so high becomes 1; the loop ends and 2, the position of index 8, is returned.
		int low = 0;
		int high = entries.size() - 1;
		int middle;
		while (low <= high) {
			// For example, low 0 and high 9 give middle 4.
			middle = (low + high) / 2;
			if (key < entries.get(middle).index) {
				high = middle - 1;
			} else if (key > entries.get(middle).index) {
				low = middle + 1;
			} else {
				return middle;
			}
		}
		// A key above every index returns the list size, so the caller's loop adds no songs.
		return low;
	}

	// 一个目录
	public void setName(String name, String data, boolean isSame) {
		this.name = name;
		List<FolderChapterInfo> list = new Gson().fromJson(data, new TypeToken<List<FolderChapterInfo>>() {
		}.getType());
		root = TreeNode.root();
		// With isSame and a single folder, its songs go at level 0 with no folder node. Otherwise
		// each folder becomes a level-0 node with its songs at level 1.
		if (isSame && list.size() == 1) {
			for (PListEntry item : list.get(0).list) {
				initTreeNode(root, item, 0);
			}
		} else {
			for (FolderChapterInfo info : list) {
				initTreeNode(root, info, 0);
			}
		}
		// Before views bind, only root and name are stored, and init draws them later.
		if (tvTitle != null) {
			tvTitle.setText(name);
			setData();
		}
	}

	// 多个目录
	public void setOnlyChanpterData(List<RemoteMusicFolder> folderList, List<PListEntry> songList, String name, int plistPosition) {
		this.folderList = folderList;
		this.songList = songList;
		this.name = name;
		// plistPosition goes into the static index that showPlayingFolder compares against.
		index = plistPosition;
		// A fresh root makes any LoadTask still running see a different root and discard its
		// result.
		root = TreeNode.root();
		if (tvTitle != null) {
			new LoadTask().execution();
			tvTitle.setText(name);
		}
	}

	// 一个目录
	private void initTreeNode(TreeNode tree, FolderChapterInfo info, int level) {
		TreeNode treeNode = new TreeNode(info.folder);
		treeNode.setLevel(level);
		treeNode.key = 1;
		treeNode.setExpanded(isdefaultexpand);
		for (PListEntry item : info.list) {
			initTreeNode(treeNode, item, level + 1);
		}
		tree.addChild(treeNode);
	}

	@Override
	public void resumeData() {
		super.resumeData();
		// Without folders, a loading dialog is shown while music is still loading; otherwise the
		// parent is asked to showChapter.
		if (!ControlFragment.isHasfolder) {
			if (ControlFragment.isLoadingMusic) {
				ProgressUtil.show(mContext, "正在加载...");
			} else {
				fragment.showChapter();
			}
		}
		fragment.showPlayingFolder();
		tvTitleRightImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The play icon is hidden while paused and shown again in resumeData.
		tvTitleRightImage.setVisibility(View.GONE);
	}

	// 设置将要播放的内容
	public void showPlayingFolder(int index, String folderStr) {
		// Only a changed index updates both markers and redraws rows; the same index with a
		// different folder string is ignored.
		if (BluetoothChapterFragment.index != index) {
			BluetoothChapterFragment.index = index;
			BluetoothChapterFragment.folderStr = folderStr;
			if (treeView != null) {
				treeView.getAdapter().notifyDataSetChanged();
			}
		}
	}

	public void showImagePlay(boolean isPlay) {
		if (tvTitleRightImage != null) {
			CommonTools.showContralGif(mContext, tvTitleRightImage, isPlay);
		}
	}

	public void resetData() {
		// Does nothing before views bind. Afterwards it empties the root and title, resets the
		// markers and draws the empty tree.
		if (tvTitle != null) {
			root = TreeNode.root();
			name = "";
			tvTitle.setText(name);
			clearData();
			setData();
		}
	}

	private void clearData(){
		index = 0;
		folderStr = "";
	}

	/**
	 * Builds the tree apart from the shown root and puts it in place on the main thread, unless
	 * the root was set again meanwhile.
	 */
	private class LoadTask extends BaseTask {
		/**
		 * Captures the root that was current when the task was created, so onPostExecute can tell
		 * whether setOnlyChanpterData replaced it meanwhile.
		 */
		private final TreeNode target = root;
		private final TreeNode tree = TreeNode.root();

		@Override
		protected Void doInBackground(Void... args) {
			buildTree(tree, folderList, songList);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// An identity comparison: a newer root makes this result be dropped without touching
			// the view.
			if (root == target) {
				root = tree;
				// The message's what value is not read; any message leads to setData.
				handler.sendEmptyMessage(1);
			}
		}
	}

}
