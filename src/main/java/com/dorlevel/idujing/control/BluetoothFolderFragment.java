/*
 * Shows a folder hierarchy read from the bundled folder.xml as a tree, for a type chosen through
 * setName, and marks the branch that holds the playing folder. LoadTask parses the XML with
 * DomService in the background into the static root and fills the static map from each leaf value
 * to that value wrapped in commas. The handler then hides the progress dialog and setData draws
 * the TreeView. showPlayingFolder stores the playing folder, and setFolder with getParentName
 * turns it into a comma-joined path kept in folderStr. root, map, index and folderStr are static,
 * so every instance shares them.
 */
package com.dorlevel.idujing.control;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseFragment;
import com.dorlevel.idujing.base.BaseTask;
import com.dorlevel.idujing.control.util.ControlNodeViewFactory;
import com.dorlevel.idujing.control.util.DomService;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.ProgressUtil;
import com.dorlevel.idujing.widget.treeview.TreeNode;
import com.dorlevel.idujing.widget.treeview.TreeView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BluetoothFolderFragment extends BaseFragment implements View.OnClickListener {

	public static TreeNode root;
	public static String folderStr = "";
	public static int index;
	/**
	 * Maps each leaf value to a comma-wrapped string. getParentName searches these strings, and
	 * clickFolder passes the entry to the parent. Emptying it makes the next setName reload.
	 */
	public static Map<String, String> map = new HashMap<>();
	/**
	 * Playing folder still waiting to be converted; setData turns it into folderStr once a tree
	 * exists.
	 */
	private String playingFolder = "";
	@BindView(R.id.container)
	ViewGroup viewGroup;
	@BindView(R.id.tvTitle)
	TextView tvTitle;
	@BindView(R.id.tvTitle_right_image)
	ImageView tvTitleRightImage;
	private String dujingjiName = "";
	private ControlFragment fragment;
	private TreeView treeView;
	/**
	 * Type handed to DomService.getFolders; 0 until setName stores one.
	 */
	private int dujingjiType = 0;
	private ControlNodeViewFactory mControlNodeViewFactory;
	private MyHandler handler = new MyHandler(this);
	private static class MyHandler extends Handler {
		private final WeakReference<BluetoothFolderFragment> fragmentRef;

		MyHandler(BluetoothFolderFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			BluetoothFolderFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			fragment.handleMessage(msg);
		}
	}
	public static BluetoothFolderFragment getInstance() {
		return new BluetoothFolderFragment();
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_chaper, container, false);
		ButterKnife.bind(this, view);

		fragment = (ControlFragment) getParentFragment();
		init(view);
		return view;
	}

	private void init(View view) {
		view.findViewById(R.id.back).setOnClickListener(this);
		tvTitleRightImage.setVisibility(View.VISIBLE);
		tvTitleRightImage.setImageResource(R.drawable.icon_bofang);
		tvTitleRightImage.setOnClickListener(this);
		tvTitle.setText(dujingjiName);
		// Starts from an empty root. A load runs only if setName already gave a title, and the
		// progress dialog is shown only while visible.
		root = TreeNode.root();
		if (!TextUtils.isEmpty(dujingjiName)) {
			if (isVisible()) {
				ProgressUtil.show(mContext, "");
			}
			new LoadTask().execution();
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

	private void setData() {
		mControlNodeViewFactory = new ControlNodeViewFactory(1,this);
		// Converts a playing folder that arrived before the tree existed.
		if (!TextUtils.isEmpty(playingFolder)) {
			folderStr = setFolder(playingFolder);
		}
		treeView = new TreeView(root, mContext, mControlNodeViewFactory);
		View view = treeView.getView();
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		viewGroup.removeAllViews();
		viewGroup.addView(view);
	}

	//是否含有子类
	private void isHasChild(TreeNode node) {
		// Recurses to the leaves, and only leaves get map entries; node values are cast to String.
		if (node.hasChild()) {
			for (TreeNode info : node.getChildren()) {
				isHasChild(info);
			}
		} else {
			map.put((String) node.getValue(), "," + node.getValue() + ",");
		}
	}

	private void setMap(TreeNode node) {
		String key = (String) node.getParent().getValue();
		String str = "";
		if (map.get(key) != null) {
			str = map.get(key);
		}
		map.put(key, str + "," + node.getValue() + ",");
	}

	public void clickFolder(String name) {
		CommonTools.log("222222222222222222");
		// Folders that are not leaves have no map entry, so null is passed for them.
		fragment.click(name, map.get(name));
	}

	/**
	 * Reloads when the type changes, or the map was cleared by a lost link, while the view exists.
	 * Otherwise the type is stored and the load happens in init.
	 */
	public void setName(String title, int type) {
		dujingjiName = title;
		if (tvTitle != null) {
			tvTitle.setText(dujingjiName);
			if (type != dujingjiType || map.isEmpty()) {
				dujingjiType = type;
				clearData();
				ProgressUtil.show(mContext, "");
				new LoadTask().execution();
			}
		}
		// The type is stored even before views bind, so init's load uses it.
		dujingjiType = type;
	}

	@Override
	public void resumeData() {
		super.resumeData();
		fragment.showPlayingFolder();
		tvTitleRightImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		tvTitleRightImage.setVisibility(View.GONE);
	}

	// 设置将要播放的内容
	public void showPlayingFolder(int index, String folder) {
		// An empty or unchanged folder string is ignored. The string is kept in playingFolder for
		// the next setData when no tree exists yet.
		if (!TextUtils.isEmpty(folder) && !folderStr.equals(folder)) {
			this.playingFolder = folder;
			BluetoothFolderFragment.index = index;
			if (treeView != null) {
				folderStr = setFolder(folder);
				treeView.getAdapter().notifyDataSetChanged();
			}
		}
	}

	private String setFolder(String folderStr) {
		// Example: folder A becomes the key ",A,".
		String key = "," + folderStr + ",";
		return getParentName(root,key);
	}

	/**
	 * Depth first, returning at the first match. A leaf whose map string contains the key yields
	 * the leaf wrapped in commas, and each ancestor on the way up appends its own wrapped value.
	 * Example: root, then X, then leaf Y with key ",Y,": Y yields ",Y," and X makes it ",Y,,X,".
	 * An empty string means no leaf matched.
	 */
	private String getParentName(TreeNode node,String key) {
		for (TreeNode tree : node.getChildren()) {
			if (tree.hasChild()) {
				String name = getParentName(tree,key);
				if (!TextUtils.isEmpty(name)) {
					return name + "," + tree.getValue() + ",";
				}
			} else {
				String str = map.get(tree.getValue());
				if (CommonTools.getTextIndex(str, key) != -1) {
					return "," + tree.getValue() + ",";
				}
			}
		}
		return "";
	}


	public void showImagePlay(boolean isPlay) {
		if(tvTitleRightImage != null){
			CommonTools.showContralGif(mContext, tvTitleRightImage, isPlay);
		}
	}

	private void handleMessage(Message msg) {
		// The dialog shown by setName or init is hidden before the tree is drawn.
		ProgressUtil.hide();
		setData();
	}

	public void resetData() {
		// Only after a tree was drawn: resets the markers, empties the map and collapses all
		// nodes, keeping root. The empty map makes the next setName reload.
		if (treeView != null) {
			clearData();
			treeView.collapseAll();
		}
	}

	private void clearData() {
		playingFolder = "";
		folderStr = "";
		map.clear();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		CommonTools.closeHandler(handler);
	}

	private class LoadTask extends BaseTask {
		@Override
		protected Void doInBackground(Void... args) {
			// Reads the XML from the classpath path /assets/folder.xml.
			InputStream inStream = getClass().getResourceAsStream("/assets/folder.xml");
			try {
				// Replaces the static root; if parsing throws, the trace is printed and root keeps
				// the tree it had.
				root = DomService.getFolders(inStream, dujingjiType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The map is filled before the handler's setData runs, so path lookups there can find
			// leaves.
			for (TreeNode node : root.getChildren()) {
				isHasChild(node);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			handler.sendEmptyMessage(1);
		}
	}

}
