/*
 * Builds a fixed seven-row side menu. Each row's icon and highlight colour come from three
 * parallel arrays indexed by position, and one row at a time is selected. Tapping a row's
 * bottomView makes it the selected row, redraws the list and forwards the click to the hosting
 * activity. The activity reads the tapped position from the view's tag_first tag.
 */
package com.dorlevel.idujing.wifi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.util.CommonTools;

public class LeftAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * image, imageDown and colors each hold seven entries in the same order. getCount uses
     * image.length, so all three must stay the same length.
     */
    private int[] image = {R.drawable.zhongwenjingdian, R.drawable.zhongwengudianyinyue, R.drawable.xinfangjingdian,
            R.drawable.xifanggudianxinyue, R.drawable.waiwenjingdian, R.drawable.mingshijiangtang, R.drawable.wodeshoucang};
    private int[] imageDown = {R.drawable.zhongwenjingdian_down, R.drawable.zhongwengudianyinyue_down, R.drawable.xinfangjingdian_down,
            R.drawable.xifanggudianxinyue_down, R.drawable.waiwenjingdian_down, R.drawable.mingshijiangtang_down, R.drawable.wodeshoucang_down};
    private int[] colors;
    private AbsListView.LayoutParams layoutParams;
    /**
     * Index of the selected row; 0 highlights the first row before any tap.
     */
    private int pos = 0;
    private OnClickListener oc;

    public LeftAdapter(Activity context) {
        // The hosting activity must implement View.OnClickListener, or this cast throws
        // ClassCastException.
        oc = (OnClickListener) context;
        inflater = LayoutInflater.from(context);
        colors = new int[]{R.color.c1, R.color.c2, R.color.c3, R.color.c4, R.color.c5, R.color.c6, R.color.c7};
        // Every row is 70 dip tall, converted to pixels once by CommonTools.formatDipToPx.
        layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                CommonTools.formatDipToPx(context, 70));
    }

    @Override
    public int getCount() {
        return image.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolder holder;
        if (convertView == null) {
            holder = new MyHolder();
            convertView = inflater.inflate(R.layout.item_wifi_left, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.image);
            holder.bottomView = convertView.findViewById(R.id.bottomView);
            convertView.setTag(holder);
            convertView.setLayoutParams(layoutParams);
        } else {
            holder = (MyHolder) convertView.getTag();
        }

        // Set on every bind, because a recycled row may have held a different position.
        holder.bottomView.setTag(R.id.tag_first, position);
        // A new listener is made on each bind so that it captures this row's current position.
        // Updating pos before the redraw means the tapped row is highlighted and the previous one
        // cleared.
        holder.bottomView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pos = position;
                notifyDataSetChanged();
                oc.onClick(v);
            }
        });
        if (position == pos) {
            holder.iv.setImageResource(imageDown[position]);
            holder.bottomView.setBackgroundResource(colors[position]);
        } else {
            holder.iv.setImageResource(image[position]);
            holder.bottomView.setBackgroundResource(R.color.body_bg);
        }
        return convertView;
    }

    public class MyHolder {
        public ImageView iv;
        public View bottomView;
    }
}
