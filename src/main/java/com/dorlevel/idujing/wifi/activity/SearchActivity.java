/*
 * Shows a search screen with a text field, a result RecyclerView and a history tag view, and
 * delegates the work to SearchListPresenter. The presenter is built after view binding and set up
 * in onCreate. The go and clear buttons call the presenter, and it reads the query back through
 * getInputInfo.
 */
package com.dorlevel.idujing.wifi.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.widget.tag.TagListView;
import com.dorlevel.idujing.wifi.btpresenter.SearchPresenter;
import com.dorlevel.idujing.wifi.wifipresenter.SearchListPresenter;

/**
 * It implements the SearchPresenter.SearchInput interface, which gives the presenter a way to read
 * the query.
 */
public class SearchActivity extends BaseActivity implements SearchPresenter.SearchInput {

	private SearchListPresenter presenter;

	@BindView(R.id.search_et_search) public EditText etSearch;

    @BindView(R.id.search_listview) public RecyclerView rv;

    @BindView(R.id.viewHistory) public View viewHistory;
    @BindView(R.id.tagview_history) public TagListView tagviewHistory;
    @BindView(R.id.empty)
	public View empty;
    @BindView(R.id.clear_history) public View clear_history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_search);
		ButterKnife.bind(this);
		presenter = new SearchListPresenter(this);
        presenter.doOnCreate();

		findViewById(R.id.search_back).setOnClickListener(oc);
		findViewById(R.id.search_img_go).setOnClickListener(oc);
        // Back, go and clear all go through btnOnClick.
        clear_history.setOnClickListener(oc);
	}

	@Override
	public void btnOnClick(View v) {
		super.btnOnClick(v);
		switch (v.getId()) {
		case R.id.search_back:
			finish();
			break;
		case R.id.search_img_go:
			presenter.doSearchClick();
			break;
        case R.id.clear_history:
            presenter.doClearHistory();
            break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.doOnDestroy();
	}

	@Override
	public String getInputInfo() {
		return etSearch.getText().toString().trim();
	}
}
