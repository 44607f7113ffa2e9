/*
 * Backs an ExpandableListView in which groupNames fixes the order of the group headers and map
 * holds each group's child chapters under that name. Group rows show the name with a down-arrow
 * icon. Child rows hide the icon and show the chapter name indented. Both kinds use the
 * adapter_playlist layout and the same holder class. Callers fill both public collections and must
 * keep them consistent.
 */
package com.dorlevel.idujing.wifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.wifi.pojo.EventChapterItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayExListAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    public List<String> groupNames;
    /**
     * Every name in groupNames needs a list here: getChild, getChildrenCount and getChildView
     * dereference map.get(key) without a null check.
     */
    public Map<String, List<EventChapterItems>> map;

    public PlayExListAdapter(Context con) {
        inflater = LayoutInflater.from(con);

        groupNames = new ArrayList<String>();
        map = new HashMap<String, List<EventChapterItems>>();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String key = groupNames.get(groupPosition);
        List<EventChapterItems> childList = map.get(key);
        return childList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids and group ids are all 0, and hasStableIds reports false.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder childHolder = null;
        if (convertView == null) {
            childHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_playlist, null);
            childHolder.imgv = (ImageView) convertView.findViewById(R.id.item_playlist_img);
            childHolder.tv = (TextView) convertView.findViewById(R.id.item_playlist_title);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ViewHolder) convertView.getTag();
        }

        String key = groupNames.get(groupPosition);
        List<EventChapterItems> childList = map.get(key);
        EventChapterItems items = childList.get(childPosition);
        // The icon is hidden and the left padding set to 80 pixels on every bind, so child rows
        // stay indented under their group while the top, right and bottom padding keep their
        // layout values.
        childHolder.imgv.setVisibility(View.GONE);
        childHolder.tv.setText(items.gettChName());
        childHolder.tv.setPadding(80, childHolder.tv.getPaddingTop(), childHolder.tv.getPaddingRight(), childHolder.tv.getPaddingBottom());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String key = groupNames.get(groupPosition);
        List<EventChapterItems> childList = map.get(key);
        return childList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolder parentHolder = null;
        if (convertView == null) {
            parentHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_playlist, null);
            parentHolder.imgv = (ImageView) convertView.findViewById(R.id.item_playlist_img);
            parentHolder.tv = (TextView) convertView.findViewById(R.id.item_playlist_title);
            convertView.setTag(parentHolder);
        } else {
            parentHolder = (ViewHolder) convertView.getTag();
        }

        // isExpanded is not consulted; the arrow_down icon is shown whether the group is open or
        // closed.
        parentHolder.imgv.setVisibility(View.VISIBLE);
        parentHolder.imgv.setImageResource(R.drawable.arrow_down);
        String key = groupNames.get(groupPosition);
        parentHolder.tv.setText(key);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected, so child click callbacks are delivered.
        return true;
    }

    class ViewHolder {
        ImageView imgv;
        TextView tv;
        RelativeLayout rl;
    }

}
