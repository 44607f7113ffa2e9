/*
 * Binds one row of a folder tree whose node values are folder-name strings. bindView sets the
 * name, shows a rotatable arrow and divider for nodes with children, highlights rows whose name is
 * listed in BluetoothFolderFragment.folderStr, and indents by tree level. onNodeToggled animates
 * the arrow for parent nodes. For leaves it passes the folder name to
 * BluetoothFolderFragment.clickFolder, first switching the parent ControlFragment to mode 1 when
 * not in card mode.
 */
package com.dorlevel.idujing.control.util;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.control.BluetoothFolderFragment;
import com.dorlevel.idujing.control.ControlFragment;
import com.dorlevel.idujing.control.SelectModeResultListener;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.widget.treeview.TreeNode;
import com.dorlevel.idujing.widget.treeview.base.AbstractCheckableNodeViewBinder;

/**
 * 注释：蓝牙文件夹视图
 */

public class ControlFolderNodeViewBinder extends AbstractCheckableNodeViewBinder {
    private TextView tv;
    private ImageView iv;
    private View line;
    private View bottomView;
    /**
     * cPank and cWhite are the highlight and normal background colors, resolved from resources in
     * bindView.
     */
    private int cPank=0;
    private int cWhite=0;
    private Fragment fragment;

    /**
     * The fragment is expected to be a child of a ControlFragment, because leaf clicks outside
     * card mode cast its parent fragment to that type.
     */
    public ControlFolderNodeViewBinder(View itemView,Fragment fragment) {
        super(itemView);

        iv = itemView.findViewById(R.id.iv);
        tv = itemView.findViewById(R.id.tv);
        line = itemView.findViewById(R.id.line);
        bottomView = itemView.findViewById(R.id.bottomView);

        this.fragment = fragment;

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

        String name = (String) treeNode.getValue();
                tv.setText(name);


                if (treeNode.hasChild()) {
                    // The divider appears only above parent nodes that are not in the first
                    // position.
                    line.setVisibility(position!=0? View.VISIBLE:View.GONE);
                    iv.setVisibility(View.VISIBLE);
                    iv.setRotation(treeNode.isExpanded() ? 90 : 0);
                    iv.setImageResource(R.drawable.icon_more_3);
                } else {
                    line.setVisibility(View.GONE);
                    iv.setVisibility(View.INVISIBLE);
                }


                // folderStr is searched for the name wrapped in commas, so its entries are
                // comma-delimited and only whole names match. For example, ",Music,Story," matches
                // "Story" but not "Stor". getTextIndex returning -1 means no match.
                if (!TextUtils.isEmpty(BluetoothFolderFragment.folderStr)&&CommonTools.getTextIndex(BluetoothFolderFragment.folderStr,","+name+",")!=-1) {
                    bottomView.setBackgroundColor(cPank);
                } else {
                    bottomView.setBackgroundColor(cWhite);
                }

                tv.setCompoundDrawables(null,null,null,null);

                int widht = CommonTools.formatDipToPx(context,20);
                int level = treeNode.getLevel();
                // The indent is (2·level+1)·20dp: 20dp at level 0, 60dp at level 1 and 100dp at
                // level 2.
                tv.setPadding((level*2+1)*widht,0,0,0);

    }

    @Override
    public void onNodeToggled(TreeNode treeNode, boolean expand, View v) {
        if (treeNode.hasChild()) {

            if (expand){
                iv.animate().rotation(90).setDuration(200).start();
            } else {
                iv.animate().rotation(0).setDuration(200).start();
            }

        } else {
            // Outside card mode the mode switch runs first and the folder click waits for its
            // result callback. In card mode the click happens at once.
            if (!ControlUtil.isCard(ControlFragment.mMode)){
                ((ControlFragment) fragment.getParentFragment()).setMode(1, new SelectModeResultListener() {
                    @Override
                    public void onResult() {
                        if (fragment instanceof BluetoothFolderFragment) {//选择文件夹模式
                            ((BluetoothFolderFragment) fragment).clickFolder((String)treeNode.getValue());
                        }
                    }
                });
            }else if (fragment instanceof BluetoothFolderFragment) {//选择文件夹模式
                ((BluetoothFolderFragment) fragment).clickFolder((String)treeNode.getValue());
            }

        }
    }


    @Override
    public int getToggleTriggerViewId() {
        return R.id.iv;
    }





}
