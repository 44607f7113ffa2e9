/*
 * Builds the pages of a tab-linked ViewPager with one page per remote music folder, picking the
 * folder source from the global playback mode. setData must come first. It stores the activity,
 * pager and presenter, links the TabLayout to the pager and builds the pages. setListener should
 * be called before setData, because the listener is only handed to pages as they are built.
 * refresh compares the remembered mode with ControlFragment.mMode and rebuilds everything when the
 * mode changed. Otherwise it asks each existing page to reload itself.
 */
package com.dorlevel.idujing.control.util;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.actions.ibluz.manager.BluzManagerData;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.base.BasePagerAdapter;
import com.dorlevel.idujing.control.BluetoothBottomFolderFragment;
import com.dorlevel.idujing.control.BluetoothFolderFragment;
import com.dorlevel.idujing.control.ControlFragment;
import com.dorlevel.idujing.control.base.AbstractRemoteMusicPresenter;
import com.dorlevel.idujing.control.base.RomoteMusicListener;
import com.dorlevel.idujing.widget.treeview.TreeNode;

import java.util.ArrayList;
import java.util.List;

//更多歌单

public class ControlPlayListMoreFragment {

	private AbstractRemoteMusicPresenter mRemoteMusicPresenter;
	private List<Fragment> fragmentList = new ArrayList<>();
	private ViewPager viewPager;
	private BasePagerAdapter adapter;
	private int preMode=-1;//用与判断模式是否改变(0:a2dp,1:TF卡,2:U盘)
	private RomoteMusicListener listener;
	private Activity activity;

	public ControlPlayListMoreFragment() {
	}

	/**
	 * Returns an empty instance; setData must be called before refresh, which relies on the pager
	 * stored there.
	 */
	public static ControlPlayListMoreFragment newIntance() {
		return new ControlPlayListMoreFragment();
	}

	/**
	 * The activity must be a BaseActivity, since initView casts it to reach its support fragment
	 * manager.
	 */
	public void setData(Activity activity, TabLayout tabLayout, ViewPager viewPager, AbstractRemoteMusicPresenter mRemoteMusicPresenter) {
		this.activity = activity;
		this.viewPager = viewPager;
		this.mRemoteMusicPresenter = mRemoteMusicPresenter;
		// Tab labels come from the page titles that initView passes to the adapter.
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		initView();
	}

	public void setListener(RomoteMusicListener listener) {
		this.listener = listener;
	}

	/**
	 * Titles and fragments are filled in step, so title i labels page i. In any mode other than
	 * card or USB, such as A2DP (0), both stay empty and the pager shows no pages.
	 */
	private void initView() {
		String[] mTitleNames = new String[]{};
		fragmentList.clear();
		//记录当前播放模式
		preMode=ControlFragment.mMode;
		if(ControlUtil.isCard(preMode)){
			TreeNode treeNode=BluetoothFolderFragment.root;
			if (treeNode==null){
				// The folder tree is not loaded yet: no pages now, and the next refresh builds them.
				preMode=-1;
				treeNode=TreeNode.root();
			}
			int listSize=treeNode.getChildren().size();
			// A limit equal to the folder count keeps every page alive while swiping; for example,
			// 4 folders give a limit of 4.
			viewPager.setOffscreenPageLimit(listSize);
			mTitleNames=new String[listSize];
			int i=0;
			String name;
			for(TreeNode folderNode : treeNode.getChildren()){
				name= (String) folderNode.getValue();
				mTitleNames[i]=name;
				BluetoothBottomFolderFragment folderFragment=BluetoothBottomFolderFragment.getInstance();
				folderFragment.setData(folderNode,mRemoteMusicPresenter);
				folderFragment.setListener(listener);
				fragmentList.add(folderFragment);
				i++;
			}
		}else if(ControlUtil.isUsb(preMode)){
			List<BluzManagerData.RemoteMusicFolder> folderList=mRemoteMusicPresenter.getAllFolders();
			int listSize=folderList.size();
			viewPager.setOffscreenPageLimit(listSize);
			mTitleNames=new String[listSize];
			String name;
			int i=0;
			for(BluzManagerData.RemoteMusicFolder folder:folderList){
				name=folder.name;
				mTitleNames[i]=name;
				// Each page gets the presenter's selection for its folder at build time, not at
				// display time.
				ControlPlayListUsbFragment playUsbFragment=ControlPlayListUsbFragment.newIntance(mRemoteMusicPresenter.selectFolderForUsb(folder));
				playUsbFragment.setListener(listener);
				fragmentList.add(playUsbFragment);
				i++;
			}

		}
		// A fresh adapter replaces the old one on each rebuild, so pages and titles change
		// together.
		adapter = new BasePagerAdapter(((BaseActivity) activity).getSupportFragmentManager(), fragmentList, mTitleNames);
		viewPager.setAdapter(adapter);
	}

	/**
	 * 刷新数据
	 */
	public void refresh(){
		// A mode change needs a full rebuild, because card and USB pages come from different
		// sources.
		if(preMode!=ControlFragment.mMode){
			initView();
			return;
		}
		for(Fragment fragment :fragmentList){
			if(fragment instanceof BluetoothBottomFolderFragment){
				((BluetoothBottomFolderFragment)fragment).refresh();
			}else if(fragment instanceof ControlPlayListUsbFragment){
				((ControlPlayListUsbFragment)fragment).refresh();
			}
		}
	}

}
