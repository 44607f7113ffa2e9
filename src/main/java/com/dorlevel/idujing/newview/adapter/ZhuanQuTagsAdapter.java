package com.dorlevel.idujing.newview.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.book.pojo.ChildTagInfo;

import java.util.List;

/**
 * Tag column headers of a zone (ZhuanQuItemActivity's GridView). Each column shows its chosen tag
 * name; the column whose panel is open is drawn in the checked colour.
 */
public class ZhuanQuTagsAdapter extends BaseAdapter {

    private Context mContext;
    private List<ChildTagInfo> list;
    private boolean isShow = false;
    /**
     * -1 means no column is marked. A column is drawn as checked only while isShow is also true.
     */
    private int position = -1;

    public ZhuanQuTagsAdapter(Context context, List<ChildTagInfo> list) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * Marks column pos open (isShow) or closes the panel; a negative pos marks no column.
     */
    public void setFlag(boolean isShow, int pos) {
        this.isShow = isShow;
        this.position = pos;
        notifyDataSetChanged();
    }

    /**
     * As setFlag(boolean, int), and column pos now shows tagName.
     */
    public void setFlag(boolean isShow, int pos, String tagName) {
        // pos must be a valid index here. The name is written into the caller's own list object,
        // so it stays after redraws.
        list.get(pos).tag_name = tagName;
        setFlag(isShow, pos);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_zhuanqu_tags_adapter, parent, false);
        }
        // The root of item_zhuanqu_tags_adapter must be a TextView.
        TextView tv = (TextView) convertView;
        tv.setText(list.get(position).tag_name);
        // The colour is set on every call because recycled views keep the colour of the column
        // they showed before.
        boolean checked = isShow && position == this.position;
        tv.setTextColor(ContextCompat.getColor(mContext, checked ? R.color.zongse : R.color.main_black));
        return convertView;
    }
}
