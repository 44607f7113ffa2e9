/*
 * Shows a favourites list in which one row can be highlighted. On creation it fills the adapter
 * with nine generated titles. A tap stores the position as the adapter's selection and invalidates
 * the list so the rows redraw with the new highlight. The back button closes the screen.
 */
package com.dorlevel.idujing.wifi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.wifi.adapter.FavoriteListAdapter;
import com.dorlevel.idujing.wifi.pojo.ColumnItemInfo;

import java.util.ArrayList;

public class FavoriteListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	@BindView(R.id.favoritelist_lv)
	ListView lvColumn;

	private FavoriteListAdapter adapter = null;
	/**
	 * The list handed to the adapter; only initView adds to it.
	 */
	private ArrayList<ColumnItemInfo> columnList = new ArrayList<ColumnItemInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favoritelist);
		ButterKnife.bind(this);
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		findViewById(R.id.back).setOnClickListener(oc);
		setTitleValue("收藏");
		adapter = new FavoriteListAdapter(this);
		lvColumn.setAdapter(adapter);
		// Adds nine entries titled 收藏曲目1 through 收藏曲目9.
		for (int i = 0; i < 9; i++) {
			ColumnItemInfo item = new ColumnItemInfo();
			item.title = "收藏曲目" + (i + 1);
			columnList.add(item);
		}
		adapter.setColumnList(columnList);
		adapter.notifyDataSetChanged();
		lvColumn.setOnItemClickListener(this);

	}

	@Override
	public void btnOnClick(View v) {
		super.btnOnClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stores the tapped position as the selection. notifyDataSetInvalidated then makes the
		// list rebuild its rows so the highlight moves.
		adapter.setSelectedPosition(position);
		adapter.notifyDataSetInvalidated();
	}

}
