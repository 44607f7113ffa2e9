/*
 * Shows a list of City titles, one TextView per row, for the province and city pickers.
 * onCreateViewHolder gives every row the page's listener once, and onBindViewHolder puts the row's
 * City on its tag, so the page reads the tapped City from the view it is handed. setData replaces
 * the whole list and redraws.
 */
package com.dorlevel.idujing.mine.personnal;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.mine.personnal.pojo.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份列表；每行R.id.city带着City，点击交给页面
 */
public class ProVinceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private View.OnClickListener oc;
    /**
     * Starts empty so getItemCount is 0 before setData is called.
     */
    private List<City> list = new ArrayList<>();

    public ProVinceAdapter(Activity activity, View.OnClickListener oc) {
        this.activity = activity;
        this.oc = oc;
    }

    public void setData(List<City> list) {
        // The caller's list is kept as given, not copied.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_pro_vince, parent, false);
        // Set once per view; because the City is put on the tag at each bind, a recycled row
        // reports its current city.
        view.setOnClickListener(oc);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        City city = list.get(position);
        ((TextView) holder.itemView).setText(city.title);
        holder.itemView.setTag(city);
    }
}
