/*
 * Flattens tag groups into one list of rows: the cover image first, then each group's title
 * followed by its child tags. The view type is read from the kind of object in each row, so rows
 * and types always agree. setData rebuilds every row on each call. Only tag rows are clickable; a
 * tag opens AlbumActivity with the adapter's aid and the tag's id and name.
 */
package com.dorlevel.idujing.book.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.album.AlbumActivity;
import com.dorlevel.idujing.book.pojo.ChildTagInfo;
import com.dorlevel.idujing.book.pojo.TagInfo;
import com.dorlevel.idujing.util.CommonTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag groups of an audioset (TagsActivity, view_type "tags"): the cover, then each group's title
 * and its tags. A tag opens AlbumActivity type getDocumentByTag.
 */
public class TagsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_COVER = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_TAG = 2;

    private Context mContext;
    private String aid;
    /**
     * Starts empty and is replaced on each setData call.
     */
    private String coverPath = "";
    /**
     * Flattened rows: null for the cover, a TagInfo for a group title, a ChildTagInfo for a tag.
     */
    private List<Object> rows = new ArrayList<>();

    public TagsAdapter(Context context, String aid) {
        this.mContext = context;
        this.aid = aid;
    }

    public void setData(List<TagInfo> list, String coverPath) {
        this.coverPath = coverPath;
        rows.clear();
        // The cover row is added even for a null list, so after setData there is always at least
        // one row.
        rows.add(null);
        if (list != null) {
            for (TagInfo info : list) {
                rows.add(info);
                // For example, two groups with 3 and 2 tags give the rows cover, title, 3 tags,
                // title, 2 tags, which is 8 in all.
                rows.addAll(info.childtags);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        if (row == null) {
            return TYPE_COVER;
        }
        return row instanceof TagInfo ? TYPE_TITLE : TYPE_TAG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_COVER) {
            // The cover is built in code as a full-width, 160dp-high image, with no layout file.
            view = new ImageView(mContext);
            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    CommonTools.formatDipToPx(mContext, 160)));
        } else {
            view = LayoutInflater.from(mContext).inflate(viewType == TYPE_TITLE ? R.layout.item_category_new_title
                    : R.layout.item_tags_adapter, parent, false);
        }
        // An anonymous holder is enough, because binding reads holder.itemView directly.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row == null) {
            CommonTools.loadImageTag(mContext, coverPath, (ImageView) holder.itemView);
            return;
        }
        // Both the title and tag layouts are cast to TextView at their root, so those layouts must
        // remain a single TextView.
        TextView tv = (TextView) holder.itemView;
        if (row instanceof TagInfo) {
            tv.setText(((TagInfo) row).tag_name);
            return;
        }
        final ChildTagInfo info = (ChildTagInfo) row;
        tv.setText(info.tag_name);
        // Title rows set no listener. Tag rows set theirs again on every bind, so a recycled
        // holder opens its current tag.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, AlbumActivity.class)
                        .putExtra("type", "getDocumentByTag")
                        .putExtra("aid", aid)
                        .putExtra("tagid", info.id)
                        .putExtra("name", info.tag_name));
            }
        });
    }
}
