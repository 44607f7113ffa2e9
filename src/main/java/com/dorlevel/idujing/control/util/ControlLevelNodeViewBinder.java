/*
 * Binds rows of a tree with two kinds of node. Nodes with key 1 hold a remote music folder and
 * show an expand arrow; other nodes hold a playlist entry. Folders are highlighted when their name
 * matches BluetoothChapterFragment.folderStr, and entries when their index equals
 * BluetoothChapterFragment.index. Tapping an entry in card mode selects it on the owning
 * ControlFragment and starts playback; outside card mode it only shows a toast.
 */
package com.dorlevel.idujing.control.util;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.control.BluetoothChapterFragment;
import com.dorlevel.idujing.control.ControlFragment;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.widget.treeview.TreeNode;
import com.dorlevel.idujing.widget.treeview.base.AbstractCheckableNodeViewBinder;

/**
 * 注释：蓝牙文件夹及音频视图
 */

public class ControlLevelNodeViewBinder extends AbstractCheckableNodeViewBinder {
    private TextView tv;
    private ImageView iv;
    private View line;
    private View bottomView;
    private ControlFragment fragment;

    private int cPank=0;
    private int cWhite=0;

    public ControlLevelNodeViewBinder(View itemView, Fragment fragment) {
        super(itemView);

        iv = itemView.findViewById(R.id.iv);
        tv = itemView.findViewById(R.id.tv);
        line = itemView.findViewById(R.id.line);
        bottomView = itemView.findViewById(R.id.bottomView);
        // Because of this cast, the binder must be given the ControlFragment itself, unlike the
        // folder binder, which takes one of its child fragments.
        this.fragment = (ControlFragment)fragment;

    }

    @Override
    public int getCheckableViewId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_newslist;
    }

    @Override
    public void bindView( TreeNode treeNode ,int position) {
        if (cPank <= 0) {
            cPank = ContextCompat.getColor(context, R.color.pank_bg);
            cWhite = ContextCompat.getColor(context, R.color.white);
        }

        // key 1 marks a folder node and any other key is treated as a playlist entry, so getValue
        // must hold the matching type or the cast fails.
        if (treeNode.key == 1) {
            BluzManagerData.RemoteMusicFolder info = (BluzManagerData.RemoteMusicFolder) treeNode.getValue();
            tv.setText(CommonTools.getFolderName(info.name));
            iv.setVisibility(View.VISIBLE);
            iv.setRotation(treeNode.isExpanded() ? 90 : 0);
            iv.setImageResource(R.drawable.icon_more_3);

            if (CommonTools.isTextSame(info.name,BluetoothChapterFragment.folderStr)) {
                bottomView.setBackgroundColor(cPank);
            } else {
                bottomView.setBackgroundColor(cWhite);
            }
        }

        else
        {
            BluzManagerData.PListEntry info = (BluzManagerData.PListEntry) treeNode.getValue();
            tv.setText(info.name);
            iv.setVisibility(View.GONE);


            if (info.index==BluetoothChapterFragment.index) {
                bottomView.setBackgroundColor(cPank);
            } else {
                bottomView.setBackgroundColor(cWhite);
            }
        }

        // Only top-level rows get a divider, and the first row does not.
        if (treeNode.getLevel()==0) {
            line.setVisibility(position!=0? View.VISIBLE:View.GONE);
        }
        else
        {
            line.setVisibility(View.GONE);
        }

        tv.setCompoundDrawables(null,null,null,null);

        int widht = CommonTools.formatDipToPx(context,20);
        int level = treeNode.getLevel();
        // Level 0 is indented 20dp. Deeper levels use (level+2)·20dp, so level 1 gets 60dp and
        // level 2 gets 80dp.
        tv.setPadding((level==0?1:2+level)*widht,0,0,0);

    }

    @Override
    public void onNodeToggled(TreeNode treeNode, boolean expand, View v) {
        if (treeNode.key==1) {

            if (expand){
                iv.animate().rotation(90).setDuration(200).start();
            } else {
                iv.animate().rotation(0).setDuration(200).start();
            }

        } else {

            if (!ControlUtil.isCard(ControlFragment.mMode)){
                CommonTools.showToast(context,R.string.is_not_card);
            }
            else
            {
                BluzManagerData.PListEntry info = (BluzManagerData.PListEntry)treeNode.getValue();
                CommonTools.log("音频点击gson:"+info.toString()+":"+info.index);
                // The list position is parsed from the view's tag through CommonTools.getCount, so
                // the tag must hold that position.
                int position = CommonTools.getCount(String.valueOf(v.getTag()));
                // The entry is selected on the fragment before playMusic starts playback.
                this.fragment.selectMusic(CommonTools.getMusicEntry(info),position);

                CommonTools.playMusic(context,1);
            }

        }
    }


    @Override
    public int getToggleTriggerViewId() {
        return R.id.iv;
    }





}
