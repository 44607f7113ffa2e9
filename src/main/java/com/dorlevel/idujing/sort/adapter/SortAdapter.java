/*
 * Binds every row with one section layout and rebuilds that row's cells on each bind. TOP rows
 * hide the header and list category cells. Every other row shows the set's title and a "more"
 * link, with one cell per document. A document tap asks CommonTools.bookIntent, and when that
 * returns true it replaces the current play list with this one document and starts playback at
 * index 0. Finished cells go to RecommendNewAdapter.addCells for layout.
 */
package com.dorlevel.idujing.sort.adapter;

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
import com.dorlevel.idujing.book.CategoryActivity;
import com.dorlevel.idujing.book.TagsActivity;
import com.dorlevel.idujing.cloud.adapter.RecommendNewAdapter;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.sort.pojo.Category;
import com.dorlevel.idujing.sort.pojo.SortItem;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.widget.loadmore.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the sort tab (SortFragment): the TOP row is the category grid, each cell opening
 * CategoryActivity; a LIST row is one audio set with its documents as cells and "more" opening
 * TagsActivity for the set.
 */
public class SortAdapter extends LoadMoreAdapter<SortItem> {

    public SortAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces the whole row list through setList.
     */
    public void setData(List<SortItem> data) {
        setList(data);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        return new SectionHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recommend_new, parent, false));
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int index) {
        SectionHolder h = (SectionHolder) holder;
        final SortItem item = getItem(index);
        // Holders are reused, so cells from the row bound earlier are removed before new ones are
        // added.
        h.container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        List<View> cells = new ArrayList<>();
        // Any type other than TOP is treated as an audio-set row and needs item.audioset.
        if (item.type == SortItem.TOP) {
            // TOP rows have no title or "more" link.
            h.linear.setVisibility(View.GONE);
            for (final Category category : item.category) {
                View cell = inflater.inflate(R.layout.item_recommend_new_album, h.container, false);
                CommonTools.loadImageTag(mContext, category.imgurl, (ImageView) cell.findViewById(R.id.image));
                ((TextView) cell.findViewById(R.id.tv)).setText(category.title);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // CategoryActivity gets the category's id and title as "category_id" and
                        // "name".
                        mContext.startActivity(new Intent(mContext, CategoryActivity.class)
                                .putExtra("category_id", category.id)
                                .putExtra("name", category.title));
                    }
                });
                cells.add(cell);
            }
        } else {
            h.linear.setVisibility(View.VISIBLE);
            h.tv.setText(item.audioset.title);
            // Set again on every bind so the link opens the set of the row now shown.
            h.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, TagsActivity.class)
                            .putExtra("aid", item.audioset.id)
                            .putExtra("name", item.audioset.title));
                }
            });
            for (final DocumentInfo info : item.audioset.detail) {
                View cell = inflater.inflate(R.layout.item_recommend_new_album, h.container, false);
                CommonTools.loadImageTag(mContext, info.cover_path, (ImageView) cell.findViewById(R.id.image));
                ((TextView) cell.findViewById(R.id.tv)).setText(info.title);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When bookIntent returns false, nothing more happens here.
                        if (CommonTools.bookIntent(mContext, info)) {
                            List<DocumentInfo> list = new ArrayList<>();
                            list.add(info);
                            // The current list becomes just this document, passed with true, 0 and
                            // its id; playMusic then starts at index 0, which is this document.
                            IDuJingApplication.getInstance().setCurDocumentInfos(list, true, 0, info.id);
                            CommonTools.playMusic(mContext, 0);
                        }
                    }
                });
                cells.add(cell);
            }
        }
        // addCells places the collected cells into the container.
        RecommendNewAdapter.addCells(h.container, cells);
    }

    /**
     * Caches the section views so bind does not search for them again.
     */
    private static class SectionHolder extends RecyclerView.ViewHolder {
        View linear;
        TextView tv, more;
        LinearLayout container;

        SectionHolder(View itemView) {
            super(itemView);
            linear = itemView.findViewById(R.id.linear);
            tv = (TextView) itemView.findViewById(R.id.tv);
            more = (TextView) itemView.findViewById(R.id.more);
            container = (LinearLayout) itemView.findViewById(R.id.container);
        }
    }
}
