/*
 * Draws the rows of a tree list whose level-0 nodes hold catalogue entries and whose deeper nodes
 * hold chapters, highlighting the row that matches what is playing. Before each row is bound,
 * setbg reads songName from the hosting GuoxueMainActivity and splits it into book, subbook and
 * chapter parts. getConvertView then compares those parts with the row's own names to pick the
 * background colour. The constructor hands the nodes, default expand level and icons to
 * AbstractTreeListViewAdapter.
 */
package com.dorlevel.idujing.wifi.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.tree.AbstractTreeListViewAdapter;
import com.dorlevel.idujing.util.tree.Node;
import com.dorlevel.idujing.wifi.activity.GuoxueMainActivity;
import com.dorlevel.idujing.wifi.pojo.EventCatalogueItems;
import com.dorlevel.idujing.wifi.pojo.EventChapterItems;

import java.util.List;

public class RightAdapter extends AbstractTreeListViewAdapter {

    /**
     * Must be a GuoxueMainActivity, because setbg casts it to read songName.
     */
    private Context context;
    /**
     * Shared by every inflated row, fixing each row's height at 70dp converted to pixels.
     */
    private AbsListView.LayoutParams lp;
    private int selectedBgColor;
    private int normalBgColor;

    private String bookName = "";
    private String subbookName = "";
    private String chapterName = "";
    private String lastSongName = "";

    class ViewHolder {
        ImageView iv;
        TextView tv;
        View line;
    }

    public RightAdapter(ListView mTree, Context context, List<Node> datas, int defaultExpandLevel, int iconOpen, int iconClose) {
        super(mTree, context, datas, defaultExpandLevel, iconOpen, iconClose);
        this.context = context;
        lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, CommonTools.formatDipToPx(context, 70));

        selectedBgColor = ContextCompat.getColor(context, R.color.pank_bg);
        normalBgColor = ContextCompat.getColor(context, R.color.white);
    }

    @Override
    public View getConvertView(Node node, final int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder holder;
        // A row is inflated and its views cached in the tag only when no recycled view is passed
        // in; the layout params are set once at inflation.
        if (convertView == null) {
            v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_wifi_right, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) v.findViewById(R.id.iv);
            holder.tv = (TextView) v.findViewById(R.id.tv);
            holder.line = v.findViewById(R.id.line);
            v.setTag(holder);
            v.setLayoutParams(lp);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        // Runs for every row, so each bind sees the current songName, even though the parse
        // repeats when the name is unchanged.
        setbg();

        if (node.getLevel() == 0) {
            EventCatalogueItems info = (EventCatalogueItems) node.bean;
            holder.tv.setText(info.getTmpCatalogueName());

            // The divider is hidden only for the top row, so separators appear between catalogue
            // entries.
            if (position != 0) {
                holder.line.setVisibility(View.VISIBLE);
            } else {
                holder.line.setVisibility(View.GONE);
            }
            holder.iv.setRotation(node.isExpand() ? 90 : 0);

            // A level-0 node marked isSong is itself playable, so it is matched against the
            // chapter part; otherwise it is a book heading matched against the book part. Example:
            // songName "A/B" gives bookName A and chapterName B, so a heading named A is
            // highlighted.
            if (node.isSong) {
                if (chapterName.equals(info.getTmpCatalogueName())) {
                    v.setBackgroundColor(selectedBgColor);
                } else {
                    v.setBackgroundColor(normalBgColor);
                }
            } else {
                if (bookName.equals(info.getTmpCatalogueName())) {
                    v.setBackgroundColor(selectedBgColor);
                } else {
                    v.setBackgroundColor(normalBgColor);
                }
            }

        } else {
            EventChapterItems item = (EventChapterItems) node.bean;
            // Ungrouped chapters match on chapter name alone. Grouped chapters show as
            // "(group)name" and need both the group and the chapter to match the subbook and
            // chapter parts, so "A/G/C" highlights only the row "(G)C".
            if (TextUtils.isEmpty(item.getGroupName())) {
                holder.tv.setText(item.gettChName());
                if (chapterName.equals(item.gettChName())) {
                    v.setBackgroundColor(selectedBgColor);
                } else {
                    v.setBackgroundColor(normalBgColor);
                }
            } else {
                holder.tv.setText("(" + item.getGroupName() + ")" + item.gettChName());
                if (chapterName.equals(item.gettChName()) && subbookName.equals(item.getGroupName())) {
                    v.setBackgroundColor(selectedBgColor);
                } else {
                    v.setBackgroundColor(normalBgColor);
                }
            }
        }

        // Playable nodes show no expand arrow.
        if (node.isSong) {
            holder.iv.setVisibility(View.GONE);
        } else {
            holder.iv.setVisibility(View.VISIBLE);
        }

        //Level indent
        int widht = CommonTools.formatDipToPx(context, 15);
        int level = node.getLevel();
        // The indent is level+1 units at level 0 and level+2 units deeper, at 15dp per unit: level
        // 0 gets 15dp, level 1 gets 45dp and level 2 gets 60dp.
        holder.tv.setPadding(((level == 0 ? 1 : 2) + level) * widht, 0, 0, 0);

        return v;
    }

    private void setbg(){

        // songName: chapter, book/chapter or book/subbook/chapter

        String name = ((GuoxueMainActivity)context).songName;
        if (!lastSongName.equals(name)) {
            lastSongName = name;

        }

        if(!TextUtils.isEmpty(name)){
            // One part maps to the chapter, two to book/chapter and three to book/subbook/chapter.
            // Any other count leaves the previous parts in place, as does an empty name.
            String[] s = name.split("/");
            switch (s.length){
                case 1:
                    bookName = "";
                    subbookName = "";
                    chapterName = s[0];
                    break;
                case 2:
                    bookName = s[0];
                    subbookName = "";
                    chapterName = s[1];
                    break;
                case 3:
                    bookName = s[0];
                    subbookName = s[1];
                    chapterName = s[2];
                    break;
            }
        }

    }
}
