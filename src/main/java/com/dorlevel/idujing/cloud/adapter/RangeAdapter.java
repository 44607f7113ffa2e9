/*
 * Binds each OutName board into a row showing its cover, its title and a numbered preview of at
 * most its first three songs. A tap opens SongsActivity with type range, numbering on, and the
 * board's title and image url. setDate only forwards to setList.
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
import com.dorlevel.idujing.Range.OutName;
import com.dorlevel.idujing.newview.SongsActivity;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.widget.loadmore.LoadMoreAdapter;

import java.util.List;

/**
 * Ranking boards (RangeFragment, RangeActvity): cover, board name and its first songs; a board
 * opens the numbered song list of SongsActivity (type "range"), which picks the board by its name.
 */
public class RangeAdapter extends LoadMoreAdapter<OutName> {

    public RangeAdapter(Context context) {
        super(context);
    }

    public void setDate(List<OutName> data) {
        setList(data);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new BoardHolder(LayoutInflater.from(mContext).inflate(R.layout.item_range_adapter, parent, false));
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int index) {
        BoardHolder h = (BoardHolder) holder;
        final OutName board = getItem(index);
        CommonTools.loadImageTag(mContext, board.imgurl, h.image);
        h.tv.setText(board.title);
        StringBuilder sb = new StringBuilder();
        if (board.list != null) {
            // The loop stops at three songs or at the end of the list, whichever comes first; a
            // null list leaves the preview empty.
            for (int i = 0; i < board.list.size() && i < 3; i++) {
                // Lines are joined by newlines and numbered from 1; for example, songs A, B, C and
                // D give the three lines "1  A", "2  B" and "3  C".
                sb.append(i == 0 ? "" : "\n").append(i + 1).append("  ").append(board.list.get(i).title);
            }
        }
        h.description.setText(sb.toString());
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the board's title and image go to SongsActivity, not the preview songs
                // shown here.
                mContext.startActivity(new Intent(mContext, SongsActivity.class)
                        .putExtra("type", "range")
                        .putExtra("isHasNum", true)
                        .putExtra("name", board.title)
                        .putExtra("imgurl", board.imgurl));
            }
        });
    }

    /**
     * Looks up the cover, title and preview views once per holder.
     */
    private static class BoardHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView tv, description;

        BoardHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            tv = (TextView) itemView.findViewById(R.id.tv);
            description = (TextView) itemView.findViewById(R.id.description);
        }
    }
}
