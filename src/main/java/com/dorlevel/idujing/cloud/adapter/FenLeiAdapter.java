/*
 * Fills each cell with its category's cover and title from LoadMoreAdapter's list, and on a tap
 * opens CategoryActivity with the category id and title. setData only hands the list to setList.
 */
package com.dorlevel.idujing.cloud.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.book.CategoryActivity;
import com.dorlevel.idujing.pojo.CategorysInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.widget.loadmore.LoadMoreAdapter;

import java.util.List;

/**
 * Category cells of the category tab (view type 0, three to a row under the banner header); a
 * cell opens CategoryActivity for its category.
 */
public class FenLeiAdapter extends LoadMoreAdapter<CategorysInfo> {

    public FenLeiAdapter(Context context) {
        super(context);
    }

    public void setData(List<CategorysInfo> data) {
        // Replaces the loaded list through setList.
        setList(data);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new CellHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recommend_new_album, parent, false));
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int index) {
        CellHolder h = (CellHolder) holder;
        final CategorysInfo info = getItem(index);
        // info.cover must not be null, since its full_url is read directly.
        CommonTools.loadImageTag(mContext, info.cover.full_url, h.image);
        h.tv.setText(info.title);
        // The listener is set again on every bind, so a recycled cell opens its current category.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, CategoryActivity.class)
                        .putExtra("category_id", info.id)
                        .putExtra("name", info.title));
            }
        });
    }

    /**
     * Looks up the image and title views once per holder.
     */
    static class CellHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView tv;

        CellHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            tv = (TextView) itemView.findViewById(R.id.tv);
        }
    }
}
