/*
 * Lists ColumnItemInfo titles in the adapter_playlist layout and highlights one row. The
 * highlighted row gets the item_selected colour and the selected icon; every other row gets the
 * "more" icon. The list and the selected index are both set from outside, and a null list is
 * treated as empty.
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
import com.dorlevel.idujing.wifi.pojo.ColumnItemInfo;

import java.util.ArrayList;

public class FavoriteListAdapter extends BaseAdapter {
    private ArrayList<ColumnItemInfo> columnList;
    private Activity context;
    private LayoutInflater inflater;
    /**
     * -1 means no row is highlighted, since positions start at 0.
     */
    private int selectedPosition = -1;
    private int cSelect = 0;

    public FavoriteListAdapter(Activity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        cSelect = ContextCompat.getColor(context, R.color.item_selected);
    }

    public ArrayList<ColumnItemInfo> getColumnList() {
        return columnList;
    }

    public void setColumnList(ArrayList<ColumnItemInfo> columnList) {
        this.columnList = columnList;
    }

    @Override
    public int getCount() {
        // With no list yet set, the adapter reports zero rows, so getView is not asked for any.
        return columnList == null ? 0 : columnList.size();
    }

    @Override
    public Object getItem(int position) {
        return columnList == null ? null : columnList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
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
        if (columnList != null) {
            ColumnItemInfo listViewItem = columnList.get(position);
            if (holder.tvTitle != null) {
                holder.tvTitle.setText(listViewItem.title);
            }
            if (selectedPosition == position) {
                holder.rlContainer.setBackgroundColor(cSelect);
                holder.imgType.setImageResource(R.drawable.playlist_selected);
            } else {
                // A fully transparent colour clears the highlight.
                holder.rlContainer.setBackgroundColor(Color.TRANSPARENT);
                holder.imgType.setImageResource(R.drawable.playlist_more);
            }
            // The row's item id is kept on the holder so it can be read back from the view's tag.
            holder.id = listViewItem.id;

        }
        return convertView;
    }

    public class ViewHolder {
        RelativeLayout rlContainer;
        TextView tvTitle;
        ImageView imgType;
        int id;
    }

    /**
     * Only stores the index. The highlight appears once the list redraws, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
}
