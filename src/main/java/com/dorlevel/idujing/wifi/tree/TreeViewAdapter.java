/*
 * Shows a flat list of tree nodes in a ListView, one row for each entry of the visible list. A
 * second list is only stored and handed back by its getter. Each row's text is indented by the
 * node's level, colored and ringed by its selection state, and has an expand or collapse arrow
 * only when the node has children. Drawables, the indent unit and both colors are resolved once in
 * the constructor, and rows are reused through a ViewHolder kept in the view tag.
 */
package com.dorlevel.idujing.wifi.tree;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.idujing.R;

import java.util.ArrayList;

public class TreeViewAdapter extends BaseAdapter {
    /**
     * Visible rows; getCount, getItem and getView read only this list, so expanding or collapsing
     * means changing it and then calling notifyDataSetChanged.
     */
    private ArrayList<Element> elements;

    // 用户保存全部的数据，显示和不显示的
    private ArrayList<Element> elementsData;

    private Drawable expandedArrow;

    private Drawable collapsedArrow;

    private LayoutInflater inflater;

    static class ViewHolder {
        ImageView arrow;

        ImageView choiced;

        TextView contentText;
    }

    /**
     * Indent unit in pixels from the interval10 dimension; level 1 rows get one unit and level 2
     * rows get four.
     */
    private int indentionBase;

    /**
     * Index 0 is the selected text color and index 1 is the default one.
     */
    private int[] color = new int[2];

    public TreeViewAdapter(ArrayList<Element> elements,
                           ArrayList<Element> elementsData, Context ctx) {
        this.elements = elements;

        this.elementsData = elementsData;

        inflater = LayoutInflater.from(ctx);

        expandedArrow = ContextCompat.getDrawable(ctx,R.drawable.more_down) ;

        collapsedArrow = ContextCompat.getDrawable(ctx,R.drawable.more_right) ;

        indentionBase = ctx.getResources().getDimensionPixelSize(R.dimen.interval10);

        // 选中时的颜色值
        color[0] = ContextCompat.getColor(ctx,R.color.pink);

        // 默认颜色值
        color[1] = ContextCompat.getColor(ctx,R.color.main_black);
    }

    public ArrayList<Element> getElements() {
        return this.elements;
    }

    public ArrayList<Element> getElementsData() {
        return this.elementsData;
    }

    public int getCount() {
        return elements.size();
    }

    public Object getItem(int position) {
        return elements.get(position);
    }

    /**
     * The id is the position itself, so ids shift whenever rows are inserted or removed above.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_treeview_item, null);

            holder.contentText =  convertView.findViewById(R.id.contentText);
            holder.choiced =  convertView.findViewById(R.id.choiced_ring);
            holder.arrow =  convertView.findViewById(R.id.stretch_arrow);

            // The holder is stored as the tag so a recycled row skips the three findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Element element = elements.get(position);
        int level = element.getLevel();

        // Left padding is set for each known level because a recycled row keeps its old padding;
        // with a 20 px unit a level 2 row gets 80 px, and levels above 2 keep whatever the reused
        // view had.
        if (level == 0) {
            holder.contentText.setPadding(0, holder.contentText.getPaddingTop(),
                    holder.contentText.getPaddingRight(),
                    holder.contentText.getPaddingBottom());
        } else if (level == 1) {
            holder.contentText.setPadding(indentionBase, holder.contentText
                            .getPaddingTop(), holder.contentText.getPaddingRight(),
                    holder.contentText.getPaddingBottom());
        } else if (level == 2) {
            holder.contentText.setPadding(indentionBase * 4, holder.contentText
                            .getPaddingTop(), holder.contentText.getPaddingRight(),
                    holder.contentText.getPaddingBottom());
        }

        holder.contentText.setText(element.getContentText());
        // A selected parent gets the selected text color but no ring; only a selected leaf shows
        // the ring.
        if (element.isChoiced()) {
            // 被选中
            if (!element.isHasChildren()) {
                holder.choiced.setVisibility(View.VISIBLE);
            } else {
                holder.choiced.setVisibility(View.INVISIBLE);
            }
            holder.contentText.setTextColor(color[0]);
        } else {
            holder.choiced.setVisibility(View.INVISIBLE);
            holder.contentText.setTextColor(color[1]);
        }

        if (element.isExpanded()) {
            holder.arrow.setImageDrawable(expandedArrow);
        } else {
            holder.arrow.setImageDrawable(collapsedArrow);
        }
        // 判断该条目是否是父项
        if (element.isHasChildren()) {
            holder.arrow.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so leaf rows reserve no space for the arrow.
            holder.arrow.setVisibility(View.GONE);
        }
        return convertView;
    }

}
