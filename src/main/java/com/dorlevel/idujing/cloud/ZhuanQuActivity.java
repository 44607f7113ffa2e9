/*
 * Shows a three-column staggered grid of zones fetched from the "Rbapi/Zones" REST endpoint, with
 * swipe-to-refresh and load-more paging. A refresh resets pageNumber to 1 and a load-more advances
 * it, and both then call load(). load() starts a NetTask whose reply arrives as a Message through
 * the weakly held MyHandler into handleMessage. isloading is set when a request starts and cleared
 * on the reply, which blocks onLoadMore while a request is in flight. fillListData replaces the
 * adapter's list on page 1 and appends to it on any later page.
 */
package com.dorlevel.idujing.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.base.SpacesItemDecorationForFenLei;
import com.dorlevel.idujing.cloud.adapter.ZhuanQuAdapter;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.pojo.ZonesInfo;
import com.dorlevel.idujing.pojo.ZonesList;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.widget.loadmore.LoadMoreScrollListener;
import com.dorlevel.idujing.widget.loadmore.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class ZhuanQuActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

	@BindView(R.id.recycler_view)
	RecyclerView rv;

	@BindView(R.id.refresh_layout)
	SwipeRefreshLayout swipe;

	@BindView(R.id.list_view)
	View listView;
	/**
	 * Created with the field initialisers, so it already exists when init() sends the first
	 * request; onDestroy passes it to CommonTools.closeHandler.
	 */
	private MyHandler handler = new MyHandler(this);
	private ZhuanQuAdapter adapter;
	private int pageNumber = 1;
	private boolean isloading = false;
	/**
	 * Holds the activity only through a WeakReference, so a reply that arrives after the activity
	 * has been collected is dropped and the pending message does not keep the activity alive.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ZhuanQuActivity> activityRef;

		MyHandler(ZhuanQuActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ZhuanQuActivity activity = activityRef.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_to_album);
		ButterKnife.bind(this);
		init();
	}

	/**
	 * The spinner is switched on before the first load() and switched off again in handleMessage,
	 * or in load() itself when there is no network.
	 */
	private void init() {
		swipe.setOnRefreshListener(this);
		CommonTools.setSwipe(swipe);
		findViewById(R.id.back).setOnClickListener(oc);
		setTitleValue(R.string.zhuanqu);
		adapter = new ZhuanQuAdapter(this);
		rv.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
		rv.addItemDecoration(new SpacesItemDecorationForFenLei(CommonTools.formatDipToPx(this,5)));
		listView.setBackgroundResource(R.color.white);
		adapter.attachRecyclerView(rv);
		rv.addOnScrollListener(new LoadMoreScrollListener(rv));
		adapter.setLoadMoreListener(this);
		CommonTools.changeSwipeRefreshLayout(swipe, true);
		load();
		findViewById(R.id.bottom_player).setVisibility(View.VISIBLE);
		showBottomPlayer();
	}

	@Override
	public void btnOnClick(View view) {
		super.btnOnClick(view);
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		pageNumber = 1;
		load();
	}


	@Override
	public void onLoadMore() {
		// While a request is running the page is not advanced, so repeated scroll callbacks during
		// one request do not skip pages.
		if (!isloading) {
			pageNumber++;
			load();
		}

	}
	private void handleMessage(Message msg){
		// The spinner is stopped and isloading cleared for every reply, successful or not, before
		// the body is inspected.
		CommonTools.changeSwipeRefreshLayout(swipe, false);
		isloading = false;
		ResponseBody body = (ResponseBody) msg.obj;
		// Only the code "200" counts as success. The cast to ZonesList matches the ZonesList.class
		// given to NetTask in load(); any other code shows base.message as a toast.
		if ("200".equals(body.base.code)) {
			ZonesList zonesList = (ZonesList) body;
			// The total is the size of this reply's list, turned into a string: for example, 12
			// zones gives "12".
			fillListData(zonesList.zones.size()+"", zonesList.zones);
		} else {
			CommonTools.showToast(ZhuanQuActivity.this, body.base.message);
		}
	}

	private void fillListData(String totalNumber, List<ZonesInfo> list) {
		// Page 1, which covers the first load and every refresh, replaces both the list and the
		// total count; page 2 or higher only appends.
		switch (pageNumber) {
			case 1:
				int total = CommonTools.getCount(totalNumber);
				adapter.setList(list);
				adapter.setTotalCount(total);
				break;
			default:
				adapter.appendList(list);
				break;
		}
	}
	private void load() {
		// Without a network no request is sent and isloading keeps its value; only the spinner is
		// stopped and a toast is shown.
		if (CommonTools.isNetWorkConnected(this)) {
			isloading = true;
			ClientParams params = new ClientParams();
			params.url = "Rbapi/Zones";
			params.http_method = "GET";
			params.isRestFul = true;
			CommonTools.log(params.toString());
			// The message from obtainMessage(0) is the one NetTask fills with the parsed ZonesList
			// and delivers back to MyHandler.
			new NetTask(handler.obtainMessage(0), params, ZonesList.class).execution();
		} else {
			CommonTools.changeSwipeRefreshLayout(swipe, false);
			CommonTools.showToast(this, "请检查您的网络");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonTools.closeHandler(handler);
	}
}
