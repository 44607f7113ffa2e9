/*
 * Binds each song row from DocumentInfo: its number, a title coloured by access and by current
 * playback, the more icon for type "3" only, and an optional action word chosen by the list type.
 * A row tap goes to play, which lets CommonTools.bookIntent decide, collects the type "3" songs
 * into a queue for the application starting at the tapped id, then starts playback through the
 * bottom player fragment or CommonTools.playMusic. The more icon sets isShow on the item while a
 * BottomMenuFragment is open and clears it on dismiss, and collect changes from that menu are
 * written back into the list.
 */
package com.dorlevel.idujing.newview.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.player.bottomplayer.BottomMenuFragment;
import com.dorlevel.idujing.player.bottomplayer.BottomPlayerFragment;
import com.dorlevel.idujing.player.bottomplayer.MenuListener;
import com.dorlevel.idujing.player.pojo.MenuInfo;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.playutil.service.PlayerUtil;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.widget.loadmore.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Numbered song rows of SongsActivity, ZhuanQuItemActivity and SaoMaBookActivity. Index 0 of the
 * list is the blank DocumentInfo those screens put there for the header row, so it is drawn empty
 * and song n sits at index n. A tap plays the song (albums and folders open through
 * CommonTools.bookIntent), the more icon opens the song menu, and the action word of the row (delete
 * for recently played, remove for the collection, the album for a scanned book) goes to the
 * screen's onClick as R.id.bottomView with the index and the MenuInfo type as tags.
 */
public class SongsAdapter extends LoadMoreAdapter<DocumentInfo> {

    /**
     * The list type string passed by the screen; getMenuType maps it to the row action word.
     */
    private String type;
    /**
     * Resolved once: black for songs the user may play, gray for those they may not, red for the
     * song now playing.
     */
    private int cBlack, cGary, cRed;

    public SongsAdapter(Context context, String type) {
        super(context);
        this.type = type;
        cBlack = ContextCompat.getColor(context, R.color.back49);
        cGary = ContextCompat.getColor(context, R.color.main_gray);
        cRed = ContextCompat.getColor(context, R.color.rb_check);
    }

    /**
     * Index 0 is the placeholder, so real songs start at index 1.
     */
    public String getChildId(int index) {
        return getItem(index).id;
    }

    @Override
    protected int getItemType(int index) {
        // Type 1 marks the header placeholder at index 0; every other index is a song row of type
        // 0.
        return index == 0 ? 1 : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {//头部占位
            // An empty View with no content stands in for the header row.
            return new RecyclerView.ViewHolder(new View(mContext)) {
            };
        }
        return new SongHolder(LayoutInflater.from(mContext).inflate(R.layout.item_songs_adapter, parent, false));
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int index) {
        // The placeholder holder has nothing to bind.
        if (!(holder instanceof SongHolder)) {
            return;
        }
        SongHolder h = (SongHolder) holder;
        DocumentInfo info = getItem(index);
        // The index is shown directly because the placeholder takes index 0, so the song at index
        // 1 is numbered "1".
        h.num.setText("" + index);
        h.tv.setText(info.title);
        // The access colour is set first and red then overrides it, so a gray song that is playing
        // still shows in red.
        if (CommonTools.isHasPower(null, info.display, false)) {
            h.tv.setTextColor(cBlack);
        } else {
            h.tv.setTextColor(cGary);
        }
        if (PlayerUtil.getCurrent() != null && PlayerUtil.getCurrent().id.equals(info.id)) {
            h.tv.setTextColor(cRed);
        }
        // Only type "3" rows show the more icon, and setSongMenuImage picks its image from isShow.
        h.iv.setVisibility("3".equals(info.type) ? View.VISIBLE : View.GONE);
        h.iv.setImageResource(CommonTools.setSongMenuImage(info.isShow));
        int menuType = getMenuType();
        // A menuType of -1 hides the action word for lists with no row action.
        if (menuType > 0) {
            h.bottomView.setVisibility(View.VISIBLE);
            h.bottomView.setText(menuType == MenuInfo.DEL ? R.string.home_menu_del
                    : menuType == MenuInfo.CANCELCOLLECT ? R.string.home_menu_uncollect : R.string.home_menu_album);
            // The screen reads the row index and the action from these tags; the Context must
            // implement View.OnClickListener for the cast below.
            h.bottomView.setTag(R.id.tag_first, index);
            h.bottomView.setTag(R.id.tag_second, menuType);
            h.bottomView.setOnClickListener((View.OnClickListener) mContext);
        } else {
            h.bottomView.setVisibility(View.GONE);
        }
        // New listeners are made at every bind so each captures the row's current index.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(index);
            }
        });
        h.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(index);
            }
        });
    }

    /**
     * The row action each list type hands to its screen; -1 for none.
     */
    private int getMenuType() {
        // Example: the "collect" list gets CANCELCOLLECT, so each row shows the uncollect word;
        // any type not named here returns -1.
        if ("recentlyplayed".equals(type)) {
            return MenuInfo.DEL;
        } else if ("collect".equals(type)) {
            return MenuInfo.CANCELCOLLECT;
        } else if ("saomiaobook".equals(type)) {
            return MenuInfo.CHAKANZHAUNJI;
        }
        return -1;
    }

    /**
     * Queues the songs of the list (the header placeholder left out) from the tapped one.
     */
    private void play(int index) {
        DocumentInfo info = getItem(index);
        // The queue is built and played only when bookIntent returns true; on false nothing more
        // happens here.
        if (CommonTools.bookIntent(mContext, info)) {
            List<DocumentInfo> songs = new ArrayList<>();
            // Starts at 1 to skip the placeholder and keeps only type "3" entries; e.g.
            // placeholder, song A, a folder, song B gives the queue A, B.
            for (int i = 1; i < list.size(); i++) {
                if ("3".equals(list.get(i).type)) {
                    songs.add(list.get(i));
                }
            }
            // The tapped song's id tells the application where in the new queue to start.
            IDuJingApplication.getInstance().setCurDocumentInfos(songs, false, 0, info.id);
            // mContext must be a BaseActivity for this cast; its fragment is used when the screen
            // has a bottom player.
            BottomPlayerFragment fragment = ((BaseActivity) mContext).fragment;
            if (fragment != null) {
                fragment.onSelfPlay();
            } else {//如果没有底部栏，只能用此
                CommonTools.playMusic(mContext, 0);
            }
        }
    }

    private void showMenu(final int index) {
        final DocumentInfo info = getItem(index);
        // isShow switches the row's icon through setSongMenuImage on the next redraw, until
        // onDismiss clears it.
        info.isShow = true;
        notifyDataSetChanged();
        List<MenuInfo> menus = new ArrayList<>();
        menus.add(new MenuInfo(MenuInfo.INFO));
        // The song's current collection state is passed so the collect entry opens in the right
        // state.
        menus.add(new MenuInfo(MenuInfo.COLLECT, info.is_collection));
        menus.add(new MenuInfo(MenuInfo.ADDTOALBUM));
        menus.add(new MenuInfo(MenuInfo.DOWN));
        // The index is handed to the menu and comes back as the position in collected.
        BottomMenuFragment menuFragment = BottomMenuFragment.newIntance(menus, info, index);// 点击更多，展开单首歌曲的菜单
        menuFragment.setMenuListener(new MenuListener() {
            @Override
            public void del(View v) {
            }

            @Override
            public void collected(int position, int collect) {
                // The position is bounds-checked against the list before the collect state is
                // written into that item.
                if (position > -1 && position < list.size()) {
                    getItem(position).setCollect(collect);
                }
            }

            @Override
            public void onDismiss() {
                // Cleared on dismiss so the row's icon returns to its normal image.
                info.isShow = false;
                notifyDataSetChanged();
            }
        });
        // The Context is cast to BaseActivity to show the dialog, under the tag "menuframent".
        menuFragment.showDialog((BaseActivity) mContext, "menuframent");
    }

    /**
     * Static holder that only caches the row's four views; all binding happens in
     * onBindItemViewHolder.
     */
    private static class SongHolder extends RecyclerView.ViewHolder {
        TextView num, tv, bottomView;
        ImageView iv;

        SongHolder(View itemView) {
            super(itemView);
            num = (TextView) itemView.findViewById(R.id.num);
            tv = (TextView) itemView.findViewById(R.id.tv);
            bottomView = (TextView) itemView.findViewById(R.id.bottomView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }
    }
}
