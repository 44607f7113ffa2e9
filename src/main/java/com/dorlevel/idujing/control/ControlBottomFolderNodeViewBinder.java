/*
 * Binds each row of the bottom folder tree. Folder nodes (key 1) show a name, a rotatable arrow
 * and a divider; other nodes show an audio entry's name. Highlighting reads static state in
 * BluetoothFolderFragment: a folder row turns pink when its name appears in folderStr, and an
 * audio row when its index equals the stored index. Tapping the arrow animates it for nodes with
 * children. For leaf nodes it shows a toast unless ControlUtil.isCard accepts
 * ControlFragment.mMode; otherwise it converts the entry and passes it to selectMusic.
 */
package com.dorlevel.idujing.control;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.control.util.ControlUtil;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.widget.treeview.TreeNode;
import com.dorlevel.idujing.widget.treeview.base.AbstractCheckableNodeViewBinder;

/**
 * 底部文件夹treeview
 */
public class ControlBottomFolderNodeViewBinder extends AbstractCheckableNodeViewBinder {
    /**
     * 选中
     */
    private int cPank = 0;
    private int cWhite = 0;
    private ImageView iv;
    private TextView tv;
    /**
     * Indent unit in pixels, converted from 20dp in bindView.
     */
    private int widht;
    private View line;
    private View bottomView;
    private Fragment fragment;

    public ControlBottomFolderNodeViewBinder(View itemView, Fragment fragment) {
        super(itemView);
        iv = itemView.findViewById(R.id.iv);
        tv = itemView.findViewById(R.id.tv);
        line=itemView.findViewById(R.id.line);
        bottomView=itemView.findViewById(R.id.bottomView);
        this.fragment = fragment;
    }

    @Override
    public int getCheckableViewId() {
        // Returning 0 means the row has no checkable view.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_newslist;
    }

    @Override
    public void bindView(TreeNode treeNode, int position) {
        // Colors and indent width need the context, so they are looked up here while cPank is
        // still unset.
        if (cPank <= 0) {
            cPank = ContextCompat.getColor(context, R.color.pank_bg);
            cWhite = ContextCompat.getColor(context, R.color.white);
            widht = CommonTools.formatDipToPx(context, 20);
        }
        String name;

        if (treeNode.key == 1) { //文件夹
            name = (String) treeNode.getValue();
            tv.setText(name);
            // The divider is hidden on the first row so the list does not start with a line.
            line.setVisibility(position==0?View.GONE:View.VISIBLE);
            iv.setVisibility(View.VISIBLE);
            // Rows are reused, so the arrow angle is reset from the node's expansion state; 90
            // matches the angle used by the toggle animation.
            iv.setRotation(treeNode.isExpanded() ? 90 : 0);
            iv.setImageResource(R.drawable.icon_more_3);
            // The name is wrapped in commas so it matches as a whole delimited entry of folderStr,
            // not as part of a longer name.
            if (!TextUtils.isEmpty(BluetoothFolderFragment.folderStr) && CommonTools.getTextIndex(BluetoothFolderFragment.folderStr, "," + name + ",") != -1) {
                bottomView.setBackgroundColor(cPank);
            } else {
                bottomView.setBackgroundColor(cWhite);
            }
        } else { //音频
            BluzManagerData.PListEntry info = (BluzManagerData.PListEntry) treeNode.getValue();
            tv.setText(info.name);
            if (info.index == BluetoothFolderFragment.index) {
                bottomView.setBackgroundColor(cPank);
            } else {
                bottomView.setBackgroundColor(cWhite);
            }
            // INVISIBLE rather than GONE keeps the arrow's space, so audio names stay aligned with
            // folder names.
            iv.setVisibility(View.INVISIBLE);
        }
        tv.setCompoundDrawables(null, null, null, null);
        int level = treeNode.getLevel();
        // Indent grows with depth: at level 2 it is 20dp × 2 × 2 = 80dp, expressed in pixels.
        tv.setPadding(widht * 2 * level, 0, 0, 0);
    }

    @Override
    public int getToggleTriggerViewId() {
        // Only taps on the arrow view toggle the node.
        return R.id.iv;
    }

    @Override
    public void onNodeToggled(TreeNode treeNode, boolean expand, View v) {
        // 有下一级，可以展开或关闭
        if (treeNode.hasChild()) {
            if (expand) {
                iv.animate().rotation(90).setDuration(200).start();
            } else {
                iv.animate().rotation(0).setDuration(200).start();
            }
        } else {
            // 没下一级，要播放
            if (!ControlUtil.isCard(ControlFragment.mMode)) {
                CommonTools.showToast(context, R.string.is_not_card);
            } else if (fragment instanceof BluetoothBottomFolderFragment && treeNode.getValue() instanceof BluzManagerData.PListEntry) {
                BluzManagerData.PListEntry info = (BluzManagerData.PListEntry) treeNode.getValue();
                CommonTools.log("音频点击gson:" + info.toString() + ":" + info.index);
                ((BluetoothBottomFolderFragment) fragment).selectMusic(CommonTools.getMusicEntry(info));
            }
        }
    }
}
