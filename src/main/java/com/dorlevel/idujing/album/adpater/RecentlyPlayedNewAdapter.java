/*
 * Shows songs with a check box each and keeps the set of ticked ids. Tapping a row toggles its id
 * and its box, and getCheckId returns the ticked ids of the loaded songs as one comma-separated
 * string.
 */
package com.dorlevel.idujing.album.adpater;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.widget.loadmore.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 可勾选的曲目列表，勾选的曲目加入专辑
 */
public class RecentlyPlayedNewAdapter extends LoadMoreAdapter<DocumentInfo> implements View.OnClickListener {
    /**
     * Keyed by id, so ticks survive rebinding, and every row sharing an id shows the same tick.
     */
    private Set<String> checkIds = new HashSet<>();

    public RecentlyPlayedNewAdapter(Context context) {
        super(context);
    }

    /**
     * 勾选曲目的id，以逗号分隔；没有勾选时为""
     */
    public String getCheckId() {
        // Follows list order rather than tick order: ticking b and then a in the list [a, b, c]
        // gives "a,b". A ticked id that isn't in the loaded list is left out, and an id listed
        // twice appears twice.
        List<String> ids = new ArrayList<>();
        for (DocumentInfo info : list) {
            if (checkIds.contains(info.id)) {
                ids.add(info.id);
            }
        }
        return TextUtils.join(",", ids);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recently_played_new, parent, false);
        view.setOnClickListener(this);
        return new ItemHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int index) {
        ItemHolder h = (ItemHolder) holder;
        DocumentInfo info = getItem(index);
        h.name.setText(info.title);
        h.check.setChecked(checkIds.contains(info.id));
        h.itemView.setTag(info);
    }

    @Override
    public void onClick(View v) {
        DocumentInfo info = (DocumentInfo) v.getTag();
        // remove returns false when the id wasn't ticked, so one call both tests and toggles. The
        // holder stored under tag_first then updates the box right away.
        if (!checkIds.remove(info.id)) {
            checkIds.add(info.id);
        }
        ((ItemHolder) v.getTag(R.id.tag_first)).check.setChecked(checkIds.contains(info.id));
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        CheckBox check;
        TextView name;

        ItemHolder(View view) {
            super(view);
            check = (CheckBox) view.findViewById(R.id.check);
            name = (TextView) view.findViewById(R.id.name);
            // Stores the holder on its own view so onClick can reach the check box.
            view.setTag(R.id.tag_first, this);
        }
    }
}
