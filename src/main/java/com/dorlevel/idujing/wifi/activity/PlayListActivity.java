/*
 * Shows a titled play list in a ListView and an ExpandableListView and leaves loading and item
 * handling to PlayListPresenter. The presenter runs its setup after the views are bound, and it
 * refreshes in onResume after super. A list item tap passes only its position on, and Back
 * finishes the screen.
 */
package com.dorlevel.idujing.wifi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.wifi.wifipresenter.PlayListPresenter;

public class PlayListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private PlayListPresenter presenter;

	@BindView(R.id.tvTitle) public TextView tvTitle;

	@BindView(R.id.playlist_lv) public ListView lvColumn;
	@BindView(R.id.playlist_exlv) public ExpandableListView exList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playlist_main);
		ButterKnife.bind(this);
		// Created after binding, because doOnCreate receives this activity and its bound views.
		presenter = new PlayListPresenter(this);

		presenter.doOnCreate();

		findViewById(R.id.back).setOnClickListener(oc);

		// Only the flat list gets a click listener here; the expandable list has none in this
		// class.
		lvColumn.setOnItemClickListener(this);
	}

	@Override
	public void btnOnClick(View v) {
		super.btnOnClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.doOnDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		presenter.doOnResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		presenter.doOnItemClick(position);
	}
}
