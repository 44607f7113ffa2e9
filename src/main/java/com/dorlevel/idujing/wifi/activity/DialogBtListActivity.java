/*
 * Device-list screen whose view only forwards work to DialogBtListPresenter. Item taps, onPause
 * and onDestroy are each passed to the presenter, which is built from this activity after the
 * views are bound.
 */
package com.dorlevel.idujing.wifi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.wifi.btpresenter.DialogBtListPresenter;

public class DialogBtListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private DialogBtListPresenter presenter;
	@BindView(R.id.progressBar)
	public ProgressBar progressBar;
	@BindView(R.id.device_list)
	public ListView deviceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);
		// Touching outside the window does not close it, so the list only ends through the
		// presenter or the back key.
		setFinishOnTouchOutside(false);
		ButterKnife.bind(this);
		// Built after ButterKnife.bind, so the bound fields are set before the presenter receives
		// this activity.
		presenter = new DialogBtListPresenter(this);
		deviceList.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.doOnDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		presenter.doOnItemClick(position);
	}

	@Override
	public void onPause() {
		super.onPause();
		presenter.doOnPause();
	}
}
