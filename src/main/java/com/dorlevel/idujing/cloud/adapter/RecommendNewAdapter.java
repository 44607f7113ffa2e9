/*
 * Builds each recommend section's rows or cells at bind time from that item's rsList, since the
 * items themselves are held by LoadMoreAdapter through setList. getItemType maps TOP to view type
 * 1, which gets an empty holder that onBindItemViewHolder skips; every other item gets a
 * SectionHolder whose container is cleared and refilled on each bind. Single rows start playback
 * with the whole section as the list. Album cells go through CommonTools.bookIntent and are laid
 * out by addCells. The "more" link and all children capture the bound item, so a recycled holder
 * never acts on an earlier section.
 */
package com.dorlevel.idujing.cloud.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.cloud.pojo.RecommendItem;
import com.dorlevel.idujing.newview.ZhuanJiActivity;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.sort.NewListActivity;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.widget.loadmore.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Sections of the recommend tab: the recommended singles as rows, the newest, hot and children's
 * albums as cells. The TOP item at index 0 only holds the place of the banner header and is drawn
 * empty. "More" opens NewListActivity for the singles and ZhuanJiActivity for the albums.
 */
public class RecommendNewAdapter extends LoadMoreAdapter<RecommendItem> {

    public RecommendNewAdapter(Context context) {
        super(context);
    }

    public void setData(List<RecommendItem> data) {
        setList(data);
    }

    @Override
    protected int getItemType(int index) {
        // Only TOP maps to type 1; onCreateItemViewHolder uses this mapping to decide between the
        // empty placeholder and a SectionHolder.
        return getItem(index).type == RecommendItem.TOP ? 1 : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // The placeholder is a bare View with nothing to bind; the instanceof check in
            // onBindItemViewHolder leaves it alone.
            return new RecyclerView.ViewHolder(new View(mContext)) {
            };
        }
        return new SectionHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recommend_new, parent, false));
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int index) {
        if (!(holder instanceof SectionHolder)) {
            return;
        }
        SectionHolder h = (SectionHolder) holder;
        final RecommendItem item = getItem(index);
        h.tv.setText(item.str);
        // The listener is set again on every bind so it captures this item rather than whatever
        // item the recycled holder showed before.
        h.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                more(item);
            }
        });
        // Holders are recycled, so the old children must go first; without this, rows from a
        // previously bound section would stay and new ones would pile up after them.
        h.container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (item.type == RecommendItem.WEININTUIJING) {
            // An empty rsList leaves only the title and the "more" link in the section.
            for (final DocumentInfo info : item.rsList) {
                View row = inflater.inflate(R.layout.item_recommend_new_song, h.container, false);
                ((TextView) row.findViewById(R.id.tv)).setText(info.title);
                ((TextView) row.findViewById(R.id.description)).setText(info.description);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing the whole section list rather than the single song lets playback
                        // go on through the other singles.
                        play(item.rsList, info);
                    }
                });
                h.container.addView(row);
            }
        } else {
            // Cells are gathered first because addCells needs the full list to group them into
            // rows and to pad the last row.
            List<View> cells = new ArrayList<>();
            for (final DocumentInfo info : item.rsList) {
                View cell = inflater.inflate(R.layout.item_recommend_new_album, h.container, false);
                CommonTools.loadImageTag(mContext, info.cover_path, (ImageView) cell.findViewById(R.id.image));
                ((TextView) cell.findViewById(R.id.tv)).setText(info.title);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonTools.bookIntent(mContext, info);
                    }
                });
                cells.add(cell);
            }
            addCells(h.container, cells);
        }
    }

    /**
     * Nothing is set or played unless bookIntent returns true. Otherwise the application gets the
     * section's song list together with the tapped song's id, and then playMusic starts playback.
     */
    private void play(List<DocumentInfo> songs, DocumentInfo info) {
        if (CommonTools.bookIntent(mContext, info)) {
            IDuJingApplication.getInstance().setCurDocumentInfos(songs, false, 0, info.id);
            CommonTools.playMusic(mContext, 0);
        }
    }

    /**
     * For album sections the "type" extra is "new" for ZUIXINSHANGJIA, "hot" for REMENZHANJI and
     * "mengxue" for any other type; the section title goes in as "name".
     */
    private void more(RecommendItem item) {
        if (item.type == RecommendItem.WEININTUIJING) {
            mContext.startActivity(new Intent(mContext, NewListActivity.class));
        } else {
            String type = item.type == RecommendItem.ZUIXINSHANGJIA ? "new"
                    : item.type == RecommendItem.REMENZHANJI ? "hot" : "mengxue";
            mContext.startActivity(new Intent(mContext, ZhuanJiActivity.class)
                    .putExtra("type", type)
                    .putExtra("name", item.str));
        }
    }

    /**
     * Lays the cells out three to a row in the vertical container.
     */
    public static void addCells(LinearLayout container, List<View> cells) {
        // Example with 7 cells: rows are created at i = 0, 3 and 6, so the third row holds one
        // cell. The padding loop then starts at 7 % 3 = 1 and adds spacers for i = 1 and 2. With 6
        // cells it starts at 0, and the i > 0 test adds nothing.
        LinearLayout row = null;
        for (int i = 0; i < cells.size(); i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(container.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                container.addView(row);
            }
            // row is never null here, because index 0 always creates a row first. An empty list
            // skips both loops, so the null row is never touched. Width 0 with weight 1 gives
            // every child an equal third of the row.
            row.addView(cells.get(i), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        for (int i = cells.size() % 3; i > 0 && i < 3; i++) {
            // Zero-height spacers with weight 1 keep the last cells at a third of the width
            // instead of stretching across the row.
            row.addView(new View(container.getContext()), new LinearLayout.LayoutParams(0, 0, 1));
        }
    }

    /**
     * Caches the title, "more" link and child container of item_recommend_new so that binding does
     * no lookups.
     */
    private static class SectionHolder extends RecyclerView.ViewHolder {
        TextView tv, more;
        LinearLayout container;

        SectionHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv);
            more = (TextView) itemView.findViewById(R.id.more);
            container = (LinearLayout) itemView.findViewById(R.id.container);
        }
    }
}
