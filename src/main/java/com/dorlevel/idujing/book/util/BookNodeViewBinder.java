/*
 * Binds rows of a two-level bookshelf tree. Level-0 nodes hold a String heading and show an arrow
 * that turns with the expanded state. Deeper nodes hold a DocumentInfo shown with a leading dot,
 * and audio entries (type "3") are greyed when CommonTools.isHasPower rejects their display value.
 * On toggle, a heading animates its arrow. A document, if bookIntent allows, loads the host
 * BookActivity's song list into the application and starts playback.
 */
package com.dorlevel.idujing.book.util;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.cloud.BookActivity;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.widget.treeview.TreeNode;
import com.dorlevel.idujing.widget.treeview.base.AbstractCheckableNodeViewBinder;

import java.util.List;

public class BookNodeViewBinder extends AbstractCheckableNodeViewBinder {
    private ImageView iv;
    private TextView tv;
    private View line;
    private View line2;
    private int cBlack=0,cGary=0;
    public BookNodeViewBinder(View itemView) {
        super(itemView);
        iv=(ImageView)itemView.findViewById(R.id.iv);
        tv=(TextView) itemView.findViewById(R.id.tv);
        line=itemView.findViewById(R.id.line);
        line2=itemView.findViewById(R.id.line2);
    }

    @Override
    public int getCheckableViewId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_book;
    }

    @Override
    public void bindView(TreeNode treeNode, int position) {

        // Both colours are looked up from resources whenever the cached black value is zero or
        // below.
        if(cBlack<=0){
            cBlack= ContextCompat.getColor(context,R.color.back49);
            cGary=ContextCompat.getColor(context,R.color.main_gray);
        }

        // Heading rows clear the dot drawable, since these views may have shown a child row
        // before. line2 is hidden only at position 0.
        if(treeNode.getLevel()==0){
            tv.setText((String)treeNode.getValue());
            line.setVisibility(View.GONE);
            tv.setCompoundDrawables(null,null,null,null);
            iv.setVisibility(View.VISIBLE);
            iv.setRotation(treeNode.isExpanded() ? 90F : 0F);
            iv.setImageResource(R.drawable.icon_more_3);
            line2.setVisibility(position==0?View.GONE:View.VISIBLE);
        }else{
            line2.setVisibility(View.GONE);
            if (position != 0) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
            }
            iv.setVisibility(View.INVISIBLE);

            Drawable d1 = ContextCompat.getDrawable(context, R.drawable.yuan);
            // setCompoundDrawables needs bounds set first; the drawable's minimum size is used.
            d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
            tv.setCompoundDrawables(d1, null, null, null);//在图片左边显示
            DocumentInfo info=((DocumentInfo)treeNode.getValue());
            tv.setText(info.title);
            // Only audio entries can turn grey; every other type stays black.
            if("3".equals(info.type)){//区分有声内容是否可点击
                if (CommonTools.isHasPower(null, info.display, false)) {
                    tv.setTextColor(cBlack);
                } else {
                    tv.setTextColor(cGary);
                }
            }else{
                tv.setTextColor(cBlack);
            }
        }
    }

    @Override
    public int getToggleTriggerViewId() {
        return R.id.iv;
    }

    @Override
    public void onNodeToggled(TreeNode treeNode, boolean expand,View v) {
        if(treeNode.getLevel()==0){
            if (expand) {
                iv.animate().rotation(90F).setDuration(200).start();
            } else {
                iv.animate().rotation(0F).setDuration(200).start();
            }
        }else{
            // The cast to BookActivity means this binder must run inside that activity. The whole
            // song list and this document's id go to setCurDocumentInfos before playMusic.
            DocumentInfo info=((DocumentInfo)treeNode.getValue());
            if(CommonTools.bookIntent(context,info)){
                List<DocumentInfo> list= ((BookActivity)context).getSongList();
                IDuJingApplication.getInstance().setCurDocumentInfos(list, false, 0, info.id);
                CommonTools.playMusic(context, 0);
            }
        }
    }
}
