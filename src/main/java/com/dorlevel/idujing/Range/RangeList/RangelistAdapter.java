package com.dorlevel.idujing.Range.RangeList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.CommonTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal cards of one ranking board (RangeListActivity). The play button queues the board from
 * that song and hands the tap to the screen (R.id.btn opens the player); download and like carry the
 * document id as tag and go to the screen too, which calls changeCollection once a like is done.
 * On the album board (position 2) a card opens its album and has no download or like.
 */
public class RangelistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private BaseActivity.Onclick oc;
    private int position;
    private List<DocumentInfo> list = new ArrayList<>();
    /**
     * Card whose like button was tapped last.
     */
    private int likePosition = -1;

    public RangelistAdapter(Context context, BaseActivity.Onclick oc, int position) {
        this.mContext = context;
        this.oc = oc;
        this.position = position;
    }

    public void setDate(List<DocumentInfo> list) {
        // Kept by reference, so play and changeCollection work on the caller's list.
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Flips the collected state of the card liked last.
     */
    public void changeCollection() {
        // Checked because the list may have been replaced after the tap.
        if (likePosition > -1 && likePosition < list.size()) {
            DocumentInfo info = list.get(likePosition);
            // Flips only the local state between 1 and 0 and redraws that card.
            info.setCollect(info.isCollect() ? 0 : 1);
            notifyItemChanged(likePosition);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rangelist_adapter, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int index) {
        final DocumentInfo info = list.get(index);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.tv)).setText(info.title);
        CommonTools.loadImageTag(mContext, info.cover_path, (ImageView) view.findViewById(R.id.image));
        TextView download = (TextView) view.findViewById(R.id.download);
        TextView like = (TextView) view.findViewById(R.id.like);
        // Board position 2 holds albums, which have no download or like.
        download.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
        like.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
        download.setTag(info.id);
        download.setOnClickListener(oc);
        like.setTag(info.id);
        like.setText(info.isCollect() ? R.string.lists_liked : R.string.lists_like);
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the tap is handed on, so changeCollection finds the card.
                likePosition = index;
                oc.onClick(v);
            }
        });
        view.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The board is queued only when bookIntent returns true.
                if (CommonTools.bookIntent(mContext, info)) {
                    // The whole board is queued without a power filter, starting at this song's
                    // id. If the id is missing, play starts at 0.
                    IDuJingApplication.getInstance().setCurDocumentInfos(list, false, 0, info.id);
                    oc.onClick(v);
                }
            }
        });
    }
}
