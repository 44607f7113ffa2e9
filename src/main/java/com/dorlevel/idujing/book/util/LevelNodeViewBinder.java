/*
 * Binds rows of an album's content tree whose node values are AlbumDocuItem. Non-audio items act
 * as folders with a rotating arrow. Audio items (type "3") show a menu icon and a colour set by
 * CommonTools.isHasPower, or red when their id matches PlayerUtil's current item. Top-level rows
 * get a leading dot, and indentation grows with depth. On toggle, a folder animates its arrow. The
 * menu icon opens or closes a single-song bottom menu tracked by adapter.openedposition. Any other
 * view plays the song using the song list of the host ChapterActivity or AlbumItemActivity.
 */
package com.dorlevel.idujing.book.util;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.book.AlbumItemActivity;
import com.dorlevel.idujing.book.ChapterActivity;
import com.dorlevel.idujing.book.pojo.AlbumDocuItem;
import com.dorlevel.idujing.player.bottomplayer.BottomMenuFragment;
import com.dorlevel.idujing.player.bottomplayer.BottomPlayerFragment;
import com.dorlevel.idujing.player.bottomplayer.MenuListener;
import com.dorlevel.idujing.player.pojo.MenuInfo;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.playutil.service.PlayerUtil;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.widget.treeview.TreeNode;
import com.dorlevel.idujing.widget.treeview.base.AbstractCheckableNodeViewBinder;

import java.util.ArrayList;
import java.util.List;

public class LevelNodeViewBinder extends AbstractCheckableNodeViewBinder {
    private ImageView iv;
    private TextView tv;
    private View line;
    private int cBlack=0,cGary=0,cRed=0;
    public LevelNodeViewBinder(View itemView) {
        super(itemView);
        iv=(ImageView)itemView.findViewById(R.id.iv);
        tv=(TextView) itemView.findViewById(R.id.tv);
        line=itemView.findViewById(R.id.line);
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
    public void bindView(TreeNode treeNode, int position) {
        // Colours are looked up from resources whenever the cached black value is zero or below.
        if(cBlack<=0){
            cBlack= ContextCompat.getColor(context, R.color.back49);
            cGary=ContextCompat.getColor(context,R.color.main_gray);
            cRed= ContextCompat.getColor(context,R.color.rb_check);
        }

        // Every node value in this tree must be an AlbumDocuItem, or this cast throws
        // ClassCastException.
        AlbumDocuItem info=(AlbumDocuItem) treeNode.getValue();

        tv.setText(info.title);
        if(treeNode.getLevel()==0){//视为一级标题
            // Top-level rows show the divider at every position except 0.
            if (position != 0) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
            }
            Drawable d1 = ContextCompat.getDrawable(context, R.drawable.yuan);
            d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
            tv.setCompoundDrawables(d1, null, null, null);//在图片左边显示
        }else{
            // Nested rows clear the divider and dot, since these views may have been bound to a
            // top-level row before.
            line.setVisibility(View.GONE);
            tv.setCompoundDrawables(null,null,null,null);
        }

        if("3".equals(info.type)){//声音
            // Resets any rotation left by a folder row, then shows the menu icon matching isShow.
            iv.setRotation(0F);
            iv.setImageResource(CommonTools.setSongMenuImage(info.isShow));
            if (CommonTools.isHasPower(null, info.display, false)) {
                tv.setTextColor(cBlack);
            } else {
                tv.setTextColor(cGary);
            }
            // The item PlayerUtil reports as current, matched by id, overrides either colour with
            // red.
            if (PlayerUtil.getCurrent() != null && PlayerUtil.getCurrent().id.equals(info.id)) {
                tv.setTextColor(cRed);
            }
        }else{
            // Folder rows point the arrow 90 degrees when expanded and are always black.
            iv.setRotation(treeNode.isExpanded() ? 90F : 0F);
            iv.setImageResource(R.drawable.icon_more_3);
            tv.setTextColor(cBlack);
        }

        int widht=CommonTools.formatDipToPx(context,20);
        int level=treeNode.getLevel();
        // Indentation example with widht = w: level 0 gives w*(1+0) = w, level 1 gives w*(2+1) =
        // 3w, and level 2 gives w*(2+2) = 4w.
        level=level==0?1:2;
        tv.setPadding(widht*(level+treeNode.getLevel()),0,0,0);
    }

    @Override
    public int getToggleTriggerViewId() {
        return R.id.iv;
    }

    @Override
    public void onNodeToggled(TreeNode treeNode, boolean expand,View v) {
        AlbumDocuItem info=(AlbumDocuItem) treeNode.getValue();
        // Folder rows only animate their arrow here.
        if(!"3".equals(info.type)){//文件夹
            if (expand) {
                iv.animate().rotation(90F).setDuration(200).start();
            } else {
                iv.animate().rotation(0F).setDuration(200).start();
            }
        }else{//播放
            switch (v.getId()){
                case R.id.iv:
                    // The clicked view's tag must hold the item's data position; a missing or
                    // non-numeric tag makes Integer.valueOf throw NumberFormatException.
                    int p=Integer.valueOf(String.valueOf(v.getTag()));
                    if("3".equals(info.type)){//歌曲
                        info.isShow=!info.isShow;
                        if(info.isShow){
                            // Only one song menu is tracked at a time. The previously opened
                            // item's isShow is flipped back and its row redrawn before
                            // openedposition moves to p.
                            if(adapter.openedposition>-1){
                                AlbumDocuItem item =(AlbumDocuItem)adapter.getData(adapter.openedposition);
                                item.isShow=item.isShow?false:true;
                                // The header count is added as an offset between data positions and adapter
                                // item positions.
                                adapter.notifyItemChanged(adapter.openedposition+adapter.getHeaderCount());
                            }
                            // This must be set before showMenu, which reads the item at
                            // openedposition.
                            adapter.openedposition=p;
                            showMenu();//弹出menu
                        }else{
                            adapter.openedposition=-1;
                        }
                        // Redraws the tapped row in both cases, so its icon follows the new
                        // isShow.
                        adapter.notifyItemChanged(adapter.getHeaderCount()+p);
                    }
                    break;
                // Any other view in an audio row plays it, if bookIntent allows.
                default:
                    if(CommonTools.bookIntent(context,info)){
                        List<DocumentInfo> list=new ArrayList<>();
                        BottomPlayerFragment fragment=null;
                        // Under any host other than these two activities, the list stays empty and
                        // the fragment null.
                        if(context instanceof ChapterActivity){
                            list= ((ChapterActivity)context).getSongList();
                            fragment=((ChapterActivity)context).fragment;
                        }else if(context instanceof AlbumItemActivity){
                            list=((AlbumItemActivity)context).getSongList();
                            fragment=((AlbumItemActivity)context).fragment;
                        }
                        IDuJingApplication.getInstance().setCurDocumentInfos(list, false, 0, info.id);
                        if(fragment!=null){
                            fragment.onSelfPlay();
                        }else {//如果没有底部栏，只能用此
                            CommonTools.playMusic(context, 0);
                        }
                    }
                    break;
            }

        }
    }

    /**
     * Fixed single-song menu entries in order: INFO, COLLECT, ADDTOALBUM, DOWN.
     */
    private List<MenuInfo> getMenu(){
        List<MenuInfo> list=new ArrayList<>();
        list.add(new MenuInfo(MenuInfo.INFO));
        list.add(new MenuInfo(MenuInfo.COLLECT));
        list.add(new MenuInfo(MenuInfo.ADDTOALBUM));
        list.add(new MenuInfo(MenuInfo.DOWN));
        return list;
    }

    /**
     * Opens the bottom menu for the item at adapter.openedposition, so that field must already be
     * set. Closing it runs dismiss, and a collect choice runs collect. The context must be a
     * BaseActivity.
     */
    private void showMenu() {
        AlbumDocuItem info=(AlbumDocuItem)adapter.getData(adapter.openedposition);
        BottomMenuFragment menuFragment = BottomMenuFragment.newIntance(getMenu(), info, adapter.openedposition);// 点击更多，展开单首歌曲的菜单
        menuFragment.setMenuListener(new MenuListener() {
            @Override
            public void del(View v) {}

            @Override
            public void onDismiss() {
                dismiss();
            }

            @Override
            public void collected(final int position, final int collect){
                collect(position,collect);
            }
        });
        menuFragment.showDialog((BaseActivity)context, "menuframent");
    }

    private void collect(final int position, final int collect){
        // Positions outside 0 to getDataCount()-1 are ignored; for example, with 5 items, position
        // 5 does nothing.
        if (position > -1 && position< adapter.getDataCount()) {
            AlbumDocuItem info = (AlbumDocuItem)adapter.getData( position);
            info.setCollect(collect);
        }
    }

    /**
     * Runs when the menu closes. If a position is still open, its isShow is flipped back and its
     * row redrawn, then the open state is cleared to -1. After a second tap on the icon,
     * openedposition is already -1, so nothing is flipped.
     */
    private void dismiss(){
        if(adapter.openedposition>-1) {
            AlbumDocuItem item = (AlbumDocuItem) adapter.getData(adapter.openedposition);
            item.isShow = item.isShow ? false : true;
            adapter.notifyItemChanged(adapter.openedposition + adapter.getHeaderCount());
        }
        adapter.openedposition=-1;
    }
}
