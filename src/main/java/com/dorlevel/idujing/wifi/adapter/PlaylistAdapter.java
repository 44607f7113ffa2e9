/*
 * Feeds a ListView from one of two lists, chosen by the public isChapter flag: catalogue entries
 * when it is false, chapter entries when it is true. Callers fill columnList or chapterItems, set
 * isChapter and selectedPosition, then refresh the list. getCount, getItem and getView all read
 * the same flag, so they agree on which list is shown. The row at selectedPosition gets a
 * highlight colour and a selected icon.
 */
package com.dorlevel.idujing.wifi.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.wifi.pojo.EventCatalogueItems;
import com.dorlevel.idujing.wifi.pojo.EventChapterItems;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：播放列表adapter
 */

public class PlaylistAdapter extends BaseAdapter {
    public ArrayList<EventCatalogueItems> columnList;//直接显示的列表
    public List<EventChapterItems> chapterItems;//应该播放的内容
    /**
     * -1 matches no row position, so nothing is highlighted until a caller sets one.
     */
    public int selectedPosition = -1;
    public boolean isShowArrow = true;
    /**
     * Picks the list for count, item and row binding; switch it together with a refresh so row
     * positions come from the list being counted.
     */
    public boolean isChapter = false;
    private int cSelect = 0;
    private Activity context;
    private LayoutInflater inflater;

    public PlaylistAdapter(Activity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.columnList = new ArrayList<>();
        this.chapterItems = new ArrayList<>();
        // Resolved once here so getView reuses the colour instead of looking it up per row.
        cSelect = ContextCompat.getColor(context, R.color.item_selected);
    }

    @Override
    public int getCount() {
        return !isChapter ? columnList.size() : chapterItems.size();
    }

    @Override
    public Object getItem(int position) {
        return !isChapter ? columnList.get(position) : chapterItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A row is inflated and its views cached in a ViewHolder tag only when no recycled row is
        // passed in.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_playlist, null);
            holder.rlContainer = (RelativeLayout) convertView.findViewById(R.id.item_playlist_rl);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.item_playlist_title);
            holder.imgType = (ImageView) convertView.findViewById(R.id.item_playlist_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the background and icon, so a recycled row never keeps the highlight
        // of its previous position.
        if (selectedPosition == position) {
            holder.rlContainer.setBackgroundColor(cSelect);
            holder.imgType.setImageResource(R.drawable.playlist_selected);
        } else {
            holder.rlContainer.setBackgroundColor(Color.TRANSPARENT);
            holder.imgType.setImageResource(R.drawable.playlist_more);
        }

        if (!isChapter) {
            EventCatalogueItems listViewItem = columnList.get(position);
            holder.tvTitle.setText(listViewItem.getTmpCatalogueName());
            holder.imgType.setVisibility(View.VISIBLE);
        }
        //章节
        else {
            EventChapterItems chapterItem = chapterItems.get(position);
            holder.tvTitle.setText(chapterItem.gettChName());
            // Chapter rows hide the icon, so the selected or more icon set above shows only in
            // catalogue mode.
            holder.imgType.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {
        RelativeLayout rlContainer;
        TextView tvTitle;
        ImageView imgType;
    }
}
