package com.dorlevel.idujing.album.adpater;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
 * Document rows of AlbumActivity. A song row plays the list's songs from that song; an album or
 * folder row opens its screen. The menu button opens BottomMenuFragment; its entries "delete" (a
 * user's book list, recently played) and "uncollect" (collect) come back to the host activity's
 * onClick as R.id.bottomView with tag_first = list index and tag_second = MenuInfo type.
 */
public class AlbumNewAdapter extends LoadMoreAdapter<DocumentInfo> {

    /**
     * "" or null is a user's book list; "recentlyplayed" and "collect" are the other lists that
     * add their own menu entries.
     */
    protected String type;

    public AlbumNewAdapter(Context context, String type) {
        super(context);
        this.type = type;
    }

    public String getChildId(int index) {
        return list.get(index).id;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_album_new, parent, false));
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int index) {
        Holder holder = (Holder) viewHolder;
        final DocumentInfo info = list.get(index);
        holder.tv.setText(info.title);
        holder.tvSub.setText(info.description);
        CommonTools.loadImageTag(mContext, info.cover_path, holder.image);
        int color = CommonTools.getPowerTextColor(info.display);
        // The song playing now is highlighted in place of its power color.
        if (PlayerUtil.getCurrent() != null && PlayerUtil.getCurrent().id.equals(info.id)) {
            color = R.color.rb_check;//正在播放
        }
        holder.tv.setTextColor(ContextCompat.getColor(mContext, color));
        final List<MenuInfo> menu = getMenu(info);
        // With an empty menu, for example a non-song row in a list of another type, the button is
        // hidden.
        holder.iv.setVisibility(menu.size() > 0 ? View.VISIBLE : View.GONE);
        holder.iv.setImageResource(CommonTools.setSongMenuImage(info.isShow));
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(menu, info, index);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(info);
            }
        });
    }

    /**
     * Songs get info, collect, add to album and download; the list type adds delete or uncollect.
     */
    protected List<MenuInfo> getMenu(DocumentInfo info) {
        List<MenuInfo> menu = new ArrayList<>();
        // Type "3" is a song. Only songs get these entries.
        if ("3".equals(info.type)) {
            menu.add(new MenuInfo(MenuInfo.INFO));
            // The collect list offers uncollect instead.
            if (!"collect".equals(type)) {
                menu.add(new MenuInfo(MenuInfo.COLLECT, info.is_collection));
            }
            menu.add(new MenuInfo(MenuInfo.ADDTOALBUM));
            menu.add(new MenuInfo(MenuInfo.DOWN));
        }
        // An empty type also counts as a deletable user list.
        if (TextUtils.isEmpty(type) || "recentlyplayed".equals(type)) {
            menu.add(new MenuInfo(MenuInfo.DEL));
        } else if ("collect".equals(type)) {
            menu.add(new MenuInfo(MenuInfo.CANCELCOLLECT, MenuInfo.COLLECTED));
        }
        return menu;
    }

    private void showMenu(List<MenuInfo> menu, DocumentInfo info, int index) {
        BottomMenuFragment menuFragment = BottomMenuFragment.newIntance(menu, info, index);
        menuFragment.setMenuListener(new MenuListener() {
            @Override
            public void del(View v) {
                // Delete reaches the host only if it implements OnClickListener. Otherwise the tap
                // is dropped.
                if (mContext instanceof View.OnClickListener) {
                    ((View.OnClickListener) mContext).onClick(v);
                }
            }

            @Override
            public void collected(int position, int collect) {
                // Only the data is changed. The row is not redrawn here.
                if (position > -1 && position < list.size()) {
                    list.get(position).setCollect(collect);
                }
            }

            @Override
            public void onDismiss() {
            }
        });
        // mContext must be a FragmentActivity.
        menuFragment.showDialog((FragmentActivity) mContext, "menuframent");
    }

    /**
     * Albums and folders open their screen; a song the user may hear becomes the play queue's
     * start, the queue being every song of this list.
     */
    protected void play(DocumentInfo info) {
        play(mContext, getSongList(), info);
    }

    /**
     * Opens an album or folder, or plays songs from info on: through the screen's bottom player
     * when it has one, else in the player screen.
     */
    public static void play(Context context, List<DocumentInfo> songs, DocumentInfo info) {
        if (CommonTools.bookIntent(context, info)) {
            // songs is not power-filtered. If info.id is not among them, play starts at 0.
            IDuJingApplication.getInstance().setCurDocumentInfos(songs, false, 0, info.id);
            // A screen without a bottom player, or a context that is not a BaseActivity, opens the
            // player screen at index 0.
            BottomPlayerFragment fragment = context instanceof BaseActivity ? ((BaseActivity) context).fragment : null;
            if (fragment != null) {
                fragment.onSelfPlay();
            } else {
                CommonTools.playMusic(context, 0);
            }
        }
    }

    /**
     * The songs of the list; blank placeholder rows (no id) are left out.
     */
    protected List<DocumentInfo> getSongList() {
        List<DocumentInfo> songs = new ArrayList<>();
        for (DocumentInfo info : list) {
            // Rows that are not songs and rows with a blank id are left out, so the queue index
            // matches songs only.
            if ("3".equals(info.type) && !TextUtils.isEmpty(info.id)) {
                songs.add(info);
            }
        }
        return songs;
    }

    protected static class Holder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView tv;
        public TextView tvSub;
        public ImageView iv;

        public Holder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            tv = (TextView) itemView.findViewById(R.id.tv);
            tvSub = (TextView) itemView.findViewById(R.id.tv_sub);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }
    }
}
