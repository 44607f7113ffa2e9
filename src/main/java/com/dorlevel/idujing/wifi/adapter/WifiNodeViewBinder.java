/*
 * Binds one row of a tree view of catalogue entries and their chapters, and reacts when a row is
 * toggled. bindView fills in the title, divider, arrow and indent from the node's level.
 * onNodeToggled rotates the arrow. For a level-0 node with no children, it also sends a request
 * built from that node's book and catalogue names and shows a loading indicator. The toggled node
 * and the last requested catalogue name are static fields, so all binder instances share them and
 * expose them through the getters.
 */
package com.dorlevel.idujing.wifi.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.widget.treeview.TreeNode;
import com.dorlevel.idujing.widget.treeview.base.AbstractCheckableNodeViewBinder;
import com.dorlevel.idujing.wifi.pojo.EventCatalogueItems;
import com.dorlevel.idujing.wifi.pojo.EventChapterItems;
import com.dorlevel.idujing.wifi.socket.CommonUtil;
import com.dorlevel.idujing.wifi.socket.ToolsCmdTurnToBytes;

public class WifiNodeViewBinder extends AbstractCheckableNodeViewBinder {

    private ImageView iv;
    private TextView tv;
    private View line;

    public WifiNodeViewBinder(View itemView) {
        super(itemView);
        iv = (ImageView) itemView.findViewById(R.id.iv);
        tv = (TextView) itemView.findViewById(R.id.tv);
        line = itemView.findViewById(R.id.line);
    }


    @Override
    public void bindView(TreeNode treeNode, int position) {

        // Level-0 values must be EventCatalogueItems and deeper values EventChapterItems, or the
        // casts fail.
        if (treeNode.getLevel() == 0) {
            EventCatalogueItems info = (EventCatalogueItems) treeNode.getValue();
            tv.setText(info.getTmpCatalogueName());

            if (position != 0) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
            }

            iv.setVisibility(View.VISIBLE);
            iv.setRotation(treeNode.isExpanded() ? 90 : 0);

        } else {
            EventChapterItems item = (EventChapterItems) treeNode.getValue();
            tv.setText(item.gettChName());

            iv.setVisibility(View.GONE);
        }

        //Level indent
        int widht = CommonTools.formatDipToPx(context, 15);
        int level = treeNode.getLevel();
        // The same indent rule as the list adapter applies, with 15dp per unit: level 0 gets 15dp
        // and level 1 gets 45dp.
        tv.setPadding(((level == 0 ? 1 : 2) + level) * widht, 0, 0, 0);
    }

    @Override
    public int getCheckableViewId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_wifi_right;
    }

    @Override
    public int getToggleTriggerViewId() {
        return 0;
    }

    //点击
    private static TreeNode treeNode = null;
    public TreeNode getTreeNode(){return treeNode;}

    private static String catalogueName = "";
    public String getCatalogueName(){return  catalogueName;}

    private byte[] sendByte = null;

    @Override
    public void onNodeToggled(TreeNode treeNode, boolean expand, View v) {
        // Recorded before the level check, so even toggles of chapter nodes replace the stored
        // node.
        WifiNodeViewBinder.treeNode = treeNode;

        if (treeNode.getLevel() == 0) {
            EventCatalogueItems info = (EventCatalogueItems) treeNode.getValue();

            if (expand) {
                iv.animate().rotation(90).setDuration(200).start();
            } else {
                iv.animate().rotation(0).setDuration(200).start();
            }

            //说明是点击操作，而不是展开
            if (treeNode.getChildren().size() <= 0) {
                sendData(info);
            }

        }
    }

    //发送数据
    private void sendData(EventCatalogueItems info) {
        // Stored before sending, so getCatalogueName already reports the requested catalogue while
        // loading runs.
        catalogueName = info.getTmpCatalogueName();
        CommonTools.log("ssssssss:" + catalogueName);
        sendByte = ToolsCmdTurnToBytes.getNums(info.getTmpBookName(), info.getTmpCatalogueName());
        CommonUtil.sendIntent(sendByte,context);

        // The loading indicator is shown after the request intent has gone out.
        CommonUtil.startLoading(context ,false,"加载中...",true);
    }

}
